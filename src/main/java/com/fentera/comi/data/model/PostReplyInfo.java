/*
 * Holds one reply to a post, with its rich content blocks, counters and a type that marks deleted
 * placeholders. It also picks out the text and the image shown for the reply from those blocks.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.CollectionTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;

/**
 * @ClassName: PostReplyInfo
 */
public class PostReplyInfo implements IUnProguardComi {

    public long             reply_id;
    public long             ref_id;
    public String           ccid;
    public long             time;
    public int              praise;
    public int              praise_count;
    // 评论内容类型，1为普通回复，2为已删除的回复占位
    public int              type;
    // 回复内容
    public ArrayList<PostInfo.PostRich>      reply_rich;

    // 评论背景url
    public String bg_image;

    // 常量
    public static final int TYPE_COMMON_REPLY   = 1; // 普通回复
    public static final int TYPE_DELTED         = 2; // 已删除的回复占位

    /**
     * 是否为完整的回复信息
     */
    public boolean isIntectInfo() {
        // A reply is complete only when it has a non-zero ID and at least one content block.
        return this.reply_id != 0 && !CollectionTool.isEmpty(reply_rich);
    }

    /**
     * 获取文本内容
     */
    public String getTextContent() {
        // Scans every text block without stopping, so the last non-empty text wins. Returns an
        // empty string, not null, when there is none.
        String textContent = "";
        if (reply_rich != null) {
            for (PostInfo.PostRich postRich : reply_rich) {
                if (TextTool.isSame(postRich.content_type, PostInfo.POST_RICH_TEXT) && !TextTool.isEmpty(postRich.text)) {
                    textContent = postRich.text;
                }
            }
        }
        return textContent;
    }

    /**
     * 获取图片内容
     */
    public PostInfo.PostRich getImageRich() {
        // Uses the same scan for image blocks that have a URL: the last one wins, and null means
        // no image.
        PostInfo.PostRich img = null;
        if (reply_rich != null) {
            for (PostInfo.PostRich postRich : reply_rich) {
                if (TextTool.isSame(postRich.content_type, PostInfo.POST_RICH_IMG) && !TextTool.isEmpty(postRich.img_url)) {
                    img = postRich;
                }
            }
        }
        return img;
    }
}
