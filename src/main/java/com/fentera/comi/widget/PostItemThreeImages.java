/*
 * Fills a row of three PostImageView cells from a post's rich content and hides the row when there
 * is nothing to show. updatePostImages scans the content once, keeping the first three images and
 * the first two free images. For paid-or-free posts it shows up to three images, with the total
 * count on the right cell when there are more than three. For other posts it shows the free images
 * followed by a lock cell that carries the total image count. updatePostImage and
 * updatePostImageCount fill a single cell, and freeImages releases all three.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.ui.R;

/**
 * 帖子子项三图像视图类
 */
public class PostItemThreeImages extends LinearLayout {
    /** 左图像 */
    private PostImageView mImgLeft = null;
    /** 中图像 */
    private PostImageView mImgMiddle = null;
    /** 右图像*/
    private PostImageView mImgRight = null;

    /**
     * 传统构造函数
     */
    public PostItemThreeImages(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 传统构造函数
     */
    public PostItemThreeImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 更新图片显示
     * @param post 帖子信息类
     */
    public boolean updatePostImages(PostInfo post) {
        // A null post, or a paid-or-free post without images, falls through to GONE and returns
        // false.
        if (post != null) {
            PostInfo.PostRich freeImgRich0       = null;
            PostInfo.PostRich freeImgRich1       = null;
            PostInfo.PostRich imgRich0           = null;
            PostInfo.PostRich imgRich1           = null;
            PostInfo.PostRich imgRich2           = null;
            int      globalImgCount     = 0;

            if (post.post_rich != null) {
                for (PostInfo.PostRich postContent : post.post_rich) {
                    // 统计所有的图片
                    if ("img".equals(postContent.content_type)) {
                        // Every image is counted, including those past the third, so the total can
                        // exceed the three cells.
                        globalImgCount += 1;
                        if (imgRich0 == null) {
                            imgRich0 = postContent;
                        } else if (imgRich1 == null) {
                            imgRich1 = postContent;
                        } else if (imgRich2 == null) {
                            imgRich2 = postContent;
                        }

                        // 统计免费图片
                        if (postContent.is_charge == PostInfo.CONTENT_FREE) {
                            // A free image also counts toward the first three; only the first two
                            // free images are kept.
                            if (freeImgRich0 == null) {
                                freeImgRich0 = postContent;
                            } else if (freeImgRich1 == null) {
                                freeImgRich1 = postContent;
                            }
                        }
                    }
                }
            }
            // 处理图片显示
            if (post.isPaidOrFree()) {
                if (globalImgCount > 0) {
                    // Slots left null are made invisible by updatePostImage, so one image shows
                    // only the left cell.
                    setVisibility(VISIBLE);
                    // 更新图片
                    updatePostImage(mImgLeft, imgRich0);
                    updatePostImage(mImgMiddle, imgRich1);
                    updatePostImage(mImgRight, imgRich2);
                    // 更新数量
                    updatePostImageCount(mImgLeft, 0);
                    updatePostImageCount(mImgMiddle, 0);
                    // Example: five images put a count of 5 on the right cell; with three or
                    // fewer, every count is cleared.
                    if (globalImgCount > 3) {
                        updatePostImageCount(mImgRight, globalImgCount);
                    } else {
                        updatePostImageCount(mImgRight, 0);
                    }
                    return true;
                }
            } else {
                // leftImg moves to the next empty cell as each free image is placed, and finally
                // receives the lock.
                PostImageView leftImg = mImgLeft;
                // 更新免费图片
                if (freeImgRich0 != null) {
                    updatePostImage(leftImg, freeImgRich0);
                    updatePostImageCount(leftImg, 0);
                    leftImg.setVisibility(View.VISIBLE);
                    leftImg = mImgMiddle;
                } else {
                    // With no free image the lock takes the left cell, and the middle and right
                    // cells are hidden.
                    mImgMiddle.setVisibility(View.INVISIBLE);
                    mImgRight.setVisibility(View.INVISIBLE);
                }
                if (freeImgRich1 != null) {
                    updatePostImage(leftImg, freeImgRich1);
                    updatePostImageCount(leftImg, 0);
                    leftImg.setVisibility(View.VISIBLE);
                    leftImg = mImgRight;
                } else {
                    // With one free image the lock lands in the middle cell and the right cell is
                    // hidden; with two, the lock takes the right cell.
                    mImgRight.setVisibility(View.INVISIBLE);
                }
                // 添加锁图标
                leftImg.setImgTag(null);
                // The tag is cleared first so a GIF or long-image tag from a reused cell doesn't
                // stay on the lock.
                leftImg.loadLocalResource(R.drawable.post_lock);
                leftImg.setVisibility(View.VISIBLE);
                // 更新数量
                updatePostImageCount(leftImg, globalImgCount);
                setVisibility(View.VISIBLE);
                // A post that is neither paid nor free always shows the row and returns true, even
                // with zero images.
                return true;
            }
        }

        setVisibility(View.GONE);
        return false;
    }

    /** 释放所有的图像资源 */
    public void freeImages() {
        // Each cell releases its own image, as with the layout's three views.
        mImgLeft.freeImage();
        mImgMiddle.freeImage();
        mImgRight.freeImage();
    }

    /** 视图初始化函数 */
    private void initView(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.post_item_three_images, this);
        // 初始化子视图
        mImgLeft = (PostImageView) findViewById(R.id.post_item_img_left);
        // The layout must contain these three ids as PostImageView; the casts fail otherwise.
        mImgMiddle = (PostImageView) findViewById(R.id.post_item_img_middle);
        mImgRight  = (PostImageView) findViewById(R.id.post_item_img_right);
    }

    /**
     * 更新帖子image视图
     * @param imgView 图片视图
     * @param richInfo 帖子富文本信息
     */
    private void updatePostImage(PostImageView imgView, PostInfo.PostRich richInfo) {
        // A missing rich entry or an empty URL hides the cell.
        if (imgView != null && richInfo != null && !TextTool.isEmpty(richInfo.img_url)) {
            invalidate();
            imgView.setVisibility(View.VISIBLE);
            // GIFs load their first-frame URL and carry the GIF tag.
            if ("image/gif".equals(richInfo.mime)) {
                imgView.setImgTag(getContext().getString(R.string.post_img_tag_gif));
                imgView.loadImage(ImageUrlCalculator.makeGifFirstFrameUrl(richInfo.img_url));
            } else {
                // 如果长图的话，添加长图的tag
                if (richInfo.isLongImage()) {
                    // Long images get their own tag; other images get it cleared so a reused cell
                    // drops an old tag.
                    imgView.setImgTag(getContext().getString(R.string.post_img_tag_long));
                } else {
                    imgView.setImgTag(null);
                }
                imgView.loadImage(ImageUrlCalculator.makeUploadSqureCropImageUrl(richInfo.img_url, 3));
            }
        } else {
            if (imgView != null) {
                // INVISIBLE rather than GONE keeps the cell's space, so the three-cell row keeps
                // its layout.
                imgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 更新帖子图片计数
     * @param imgView 图片视图
     * @param count 数量
     */
    private boolean updatePostImageCount(PostImageView imgView, int count) {
        if (imgView != null) {
            if (count > 0) {
                // The count is formatted into the string resource before being set as the badge
                // text.
                String tagImgCount = String.format(getContext().getResources().getString(R.string.post_item_img_count), count);
                imgView.setImageCount(tagImgCount);
                return true;
            } else {
                imgView.setImageCount(null);
            }
        }
        // Returns true only when a count was set; the callers here ignore the result.
        return false;
    }



}
