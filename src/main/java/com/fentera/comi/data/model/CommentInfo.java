/*
 * Carries one comment or danmaku through sending and display. It holds identity and content
 * fields, the sender's account fields added before sending, and fields received from the server
 * such as avatar, level and VIP info. A submission is prepared with fillDefaultSubmit and
 * fillAccount. The copy constructor copies every field but shares the vip object.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.TextTool;

public class CommentInfo implements IUnProguardComi {

    public static final int COMMENT_SEND_FAIL = 1;
    public static final int COMMENT_SEND_WAIT = 2;
    public static final int COMMENT_DELETE = 3;
    public static final int COMMENT_TYPE_DANMAKU = 3;

    public static final String INCLUDE_DANMAKU = "danmaku";

    /**
     * fillDefaultSubmit sets this to 1 for a new submission.
     */
    public int operate_type; // 数据库标识 这个字段有效一是标识 发送成功的留言，
    public long comment_id;
    public long comic_id;
    public long ep_id;
    public int comment_type;
    public String comment_txt;
    public long comment_time;

    // 发送前，将字段放置到后面
    public String ccid;
    public String ccpwd;
    public int user_type;
    public String nickname;
    public String icon;

    // 这些字段接收于服务器
    public String avatar;  // base64编码的头像数据
    public int level;       // 等级
    public VipInfo vip;     // VIP - 0：不是VIP，「1」：普通VIP，「2」：终身VIP

    // 识别数据是否来源于服务器
    public String include = INCLUDE_DANMAKU;

    // 客户端颜色值；使用HEX RGB，例如：ffffff；当此值为空时，使用黑色
    public String color;

    // 适用于非弹幕评论  当为true时，点亮状态
    public int comment_praise = 0;

    // 非弹幕评论的点赞数量
    public int comment_praise_count;

    // 弹幕专用参数 标识弹幕的位置
    public int mark_pos;

    // 弹幕， 适用于弹幕
    // 0：普通人气弹幕，「1」：超级人气弹幕的后半段，「2」：VIP终身会员赠送(4连终身会员获得的弹幕），「3」：超级会员赠送
    public int high_quality;

    // 缓存数据库自增ID
    public long db_id;

    public CommentInfo() {
    }

    public CommentInfo(CommentInfo src) {
        if (null != src) {
            operate_type = src.operate_type;
            comment_id = src.comment_id;
            comic_id = src.comic_id;
            ep_id = src.ep_id;
            comment_type = src.comment_type;
            comment_txt = src.comment_txt;
            comment_time = src.comment_time;
            ccid = src.ccid;
            ccpwd = src.ccpwd;
            user_type = src.user_type;
            nickname = src.nickname;
            icon = src.icon;
            avatar = src.avatar;
            include = src.include;
            color = src.color;
            comment_praise = src.comment_praise;
            comment_praise_count = src.comment_praise_count;
            mark_pos = src.mark_pos;
            high_quality = src.high_quality;
            db_id = src.db_id;
            level = src.level;
            vip = src.vip;
        }
    }

    public void fillDefaultSubmit(String include) {
        // The time is in whole seconds, so 5250 ms becomes 5. A new submission also gets
        // comment_id 0, operate_type 1 and the given include value.
        long  curTime = System.currentTimeMillis() / 1000;
        comment_id = 0;
        comment_time = curTime;
        operate_type = 1;
        this.include = include;
    }

    /**
     * Sets the sender fields that are sent along with the comment.
     */
    public void fillAccount(String ccid, String ccpwd, int userType, String icon, String nickName) {
        this.ccid = ccid;
        this.ccpwd = ccpwd;
        user_type = userType;
        this.icon = icon;
        nickname = nickName;
    }

    /**
     * Only the text is checked; ids and account fields are not.
     */
    public boolean isIntect() {
        return !TextTool.isEmpty(comment_txt);
    }
}
