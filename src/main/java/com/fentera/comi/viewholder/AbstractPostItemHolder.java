/*
 * Binds one post row in a RecyclerView list. The constructor finds every child view once through
 * initView. updatePostData then stores the post and its author and fills the reply count, time,
 * nickname, avatar, identity, VIP and level badges, praise icon and bottom background. The
 * protected updatePostTitle, updatePostContent and updatePostImages read the stored mPostInfo, so
 * they show nothing until updatePostData has run. Clicks on the body go to the fragment listener,
 * and clicks on the praise area start a praise or cancel task, unless the linkage scroll listener
 * takes the click.
 */
package com.fentera.comi.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseAnimEvent;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.PostImageView;
import com.fentera.comi.widget.UserAvatarView;

public class AbstractPostItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @NonNull
    protected Context mContext;

    /**
     * List variant key from the constructor; the value "finepic_area" makes images non-square and
     * hides the title and content.
     */
    protected String        mInclude;
    protected String        mStatFrom;
    protected String        mStatFromName;

    protected RelativeLayout mRootLayout;
    protected RelativeLayout mLayout;
    protected UserAvatarView mUserAvatar;
    protected TextView mTxtNickname;
    protected TextView mTxtContent;
    protected TextView mTxtTitle;

    protected TextView mTxtPraiseCount;
    protected TextView mTxtReplyCount;

    protected PostImageView mImgLeft;
    protected PostImageView mImgMiddle;
    protected PostImageView mImgRight;

    protected ImageView mImgPraise;
    protected ImageView mImgExtract;

    protected View mImgLineTop;

    protected TextView mTxtTime;
    protected View mLayoutImg;
    protected LinearLayout mLayoutPraise;

    /**
     * Set only by updatePostData; onClick and the update helpers read it, so a click before the
     * first bind does nothing.
     */
    protected PostInfo mPostInfo = null;
    protected UserInfo mUserInfo = null;

    /**
     * When set and it reports that the outside list handles the click, onClick ignores every
     * click.
     */
    protected AbstractLinkageScrollListener mLinkageScrollLis = null;

    /**
     * Receives onPostItemClick for taps on the post body; without it those taps do nothing.
     */
    protected PostFragment.AbstractPostFragmentListener mFragmentInnerLis = null;
    protected int mParentWidth = 0;
    protected TextView mTvTitleIdentity;
    protected ImageView mIvIdentity;
    protected TextView mTvLevel;
    protected ImageView mIvVipIcon;
    protected ComiImageView mIvBottomBg;

    /**
     * initView runs inside the constructor, so mInclude must be assigned before it, because
     * initView reads it to pick the image shape.
     */
    public AbstractPostItemHolder(View view, String include) {
        super(view);
        mContext = view.getContext();
        mInclude = include;
        initView();
    }

    /**
     * Looks up all child views by id and wires clicks for only two of them, the post body and the
     * praise area. With "finepic_area" the three thumbnails are set non-square; every other
     * include value gets square ones.
     */
    protected void initView() {

        mRootLayout      = (RelativeLayout) itemView.findViewById(R.id.post_item_root);
        mLayout          = (RelativeLayout) itemView.findViewById(R.id.post_item_layout);
        mUserAvatar      = (UserAvatarView) itemView.findViewById(R.id.post_item_user_avatar);

        mTxtNickname     = (TextView) itemView.findViewById(R.id.post_item_nickname);
        mTxtPraiseCount  = (TextView) itemView.findViewById(R.id.post_item_praise_count);
        mTxtReplyCount   = (TextView) itemView.findViewById(R.id.post_item_reply_count);
        mTxtContent      = (TextView) itemView.findViewById(R.id.post_item_content);
        mTxtTime         = (TextView) itemView.findViewById(R.id.post_item_time);

        mImgPraise       = (ImageView) itemView.findViewById(R.id.post_item_praise);
        mLayoutPraise    = (LinearLayout) itemView.findViewById(R.id.post_item_praise_area);

        mLayoutImg       = itemView.findViewById(R.id.post_item_img_layout);
        mImgLeft         = (PostImageView) itemView.findViewById(R.id.post_item_img_left);
        mImgMiddle       = (PostImageView) itemView.findViewById(R.id.post_item_img_middle);
        mImgRight        = (PostImageView) itemView.findViewById(R.id.post_item_img_right);

        mTxtTitle        = (TextView) itemView.findViewById(R.id.post_item_title);

        mImgExtract      = (ImageView) itemView.findViewById(R.id.post_item_extract_icon);
        mImgLineTop      = itemView.findViewById(R.id.post_item_line_top);
        mTvTitleIdentity = (TextView) itemView.findViewById(R.id.post_item_iv_title_identity);
        mIvIdentity = (ImageView) itemView.findViewById(R.id.post_item_iv_identity);
        mTvLevel = (TextView) itemView.findViewById(R.id.post_item_level);
        mIvVipIcon = (ImageView) itemView.findViewById(R.id.post_item_iv_vip);
        mIvBottomBg = (ComiImageView) itemView.findViewById(R.id.post_item_bottom_bg);

        mLayout.setOnClickListener(this);
        mLayoutPraise.setOnClickListener(this);

        if (TextTool.isSame(mInclude, "finepic_area")) {
            mImgLeft.setIsSquare(false);
            mImgMiddle.setIsSquare(false);
            mImgRight.setIsSquare(false);
        } else {
            mImgLeft.setIsSquare(true);
            mImgMiddle.setIsSquare(true);
            mImgRight.setIsSquare(true);
        }
    }

    /**
     * Returns true only when a non-empty post_title is shown. The "finepic_area" variant and a
     * post without a title both hide the view and return false.
     */
    protected boolean updatePostTitle() {
        if (TextTool.isSame(mInclude, "finepic_area")) {
            mTxtTitle.setVisibility(View.GONE);
            return false;
        }
        if (mTxtTitle != null) {
            if (mPostInfo != null && !TextTool.isEmpty(mPostInfo.post_title)) {
                mTxtTitle.setText(mPostInfo.post_title);
                mTxtTitle.setVisibility(View.VISIBLE);
                return true;
            } else {
                mTxtTitle.setText(null);
                mTxtTitle.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Shows the first rich entry whose content_type is "text" and whose text is non-empty. For
     * example, entries [img, text "", text "hi"] display "hi". If no entry qualifies, the view is
     * hidden and cleared so a recycled row does not keep old text.
     */
    protected boolean updatePostContent() {
        if (TextTool.isSame(mInclude, "finepic_area")) {
            mTxtContent.setVisibility(View.GONE);
            return false;
        }
        if (mTxtContent != null) {
            String text = null;
            if (mPostInfo != null && mPostInfo.post_rich != null) {
                for (PostInfo.PostRich postRich : mPostInfo.post_rich) {
                    if ("text".equals(postRich.content_type) && !TextTool.isEmpty(postRich.text)) {
                        text = postRich.text;
                        break;
                    }
                }
            }
            if (!TextTool.isEmpty(text)) {
                mTxtContent.setText(text);
                mTxtContent.setVisibility(View.VISIBLE);
                return true;
            } else {
                mTxtContent.setVisibility(View.GONE);
                mTxtContent.setText(null);
            }
        }
        return false;
    }

    /**
     * Formats the count into the post_item_img_count string as an overlay label. A count of zero
     * or less clears the label, which is how the left and middle slots lose a count left over from
     * a recycled row.
     */
    private boolean updatePostImageCount(PostImageView imageView, int imgCount) {
        if (imageView != null) {
            if (imgCount > 0) {
                imageView.setImageCount(String.format(mContext.getResources().getString(R.string.post_item_img_count), imgCount));
                return true;
            } else {
                imageView.setImageCount(null);
            }
        }
        return false;
    }

    /**
     * Fills the three thumbnail slots and returns true when the image row is shown. One pass
     * counts all "img" entries, keeps the first three, and separately records the first and second
     * entries marked CONTENT_FREE. Two layouts follow, chosen by isPaidOrFree(). If no image is
     * found, or the post is null, the row is hidden.
     */
    protected boolean updatePostImages() {
        if (mLayoutImg != null) {
            if (mPostInfo != null) {

                PostInfo.PostRich postRichForPaid = null;
                PostInfo.PostRich richImage0 = null;
                PostInfo.PostRich richImage1 = null;
                PostInfo.PostRich richImage2 = null;
                PostInfo.PostRich richImage3 = null;
                int imgCount = 0;

                if (mPostInfo.post_rich != null) {
                    for (PostInfo.PostRich postRich : mPostInfo.post_rich) {
                        if ("img".equals(postRich.content_type)) {
                            imgCount++;
                            if (richImage0 == null) {
                                richImage0 = postRich;
                            } else if (richImage1 == null) {
                                richImage1 = postRich;
                            } else if (richImage2 == null) {
                                richImage2 = postRich;
                            }

                            // postRichForPaid takes the first CONTENT_FREE image and richImage3
                            // takes the second, so richImage3 is only ever set when
                            // postRichForPaid is set.
                            if (PostInfo.CONTENT_FREE == postRich.is_charge) {
                                if (postRichForPaid == null) {
                                    postRichForPaid = postRich;
                                } else {
                                    if (richImage3 == null) {
                                        richImage3 = postRich;
                                    }
                                }
                            }
                        }
                    }
                }

                // Locked case: free images fill the slots from the left, and the next slot gets
                // the lock drawable with the total count. With 5 images where images 2 and 4 are
                // free, left shows 2, middle shows 4, and right shows the lock with count 5. With
                // no free image, the lock sits on the left and middle and right are invisible.
                if (!mPostInfo.isPaidOrFree()) {

                    PostImageView showLockImgView = mImgLeft;
                    if (postRichForPaid != null) {
                        updatePostImage(mImgLeft, postRichForPaid);
                        updatePostImageCount(mImgLeft, 0);
                        mImgLeft.setVisibility(View.VISIBLE);
                        showLockImgView = mImgMiddle;
                    } else {
                        mImgMiddle.setVisibility(View.INVISIBLE);
                        mImgRight.setVisibility(View.INVISIBLE);
                    }

                    if (richImage3 != null) {
                        updatePostImage(mImgMiddle, richImage3);
                        updatePostImageCount(mImgMiddle, 0);
                        mImgMiddle.setVisibility(View.VISIBLE);
                        showLockImgView = mImgRight;
                    } else {
                        mImgRight.setVisibility(View.INVISIBLE);
                    }

                    // The tag is cleared before loading the lock drawable, so a gif or long tag
                    // left from a previous post does not appear on it.
                    showLockImgView.setImgTag(null);
                    showLockImgView.loadLocalResource(R.drawable.post_lock);
                    showLockImgView.setVisibility(View.VISIBLE);
                    updatePostImageCount(showLockImgView, imgCount);

                    mLayoutImg.setVisibility(View.VISIBLE);

                    return true;
                } else {
                    // Shows the first three images in order, and only the right slot carries a
                    // count, only when there are more than three. For example, 5 images put count
                    // 5 on the right, while 3 images show none. Slots with no image get a null
                    // entry and are hidden by updatePostImage.
                    if (imgCount > 0) {
                        mLayoutImg.setVisibility(View.VISIBLE);
                        updatePostImage(mImgLeft, richImage0);
                        updatePostImage(mImgMiddle, richImage1);
                        updatePostImage(mImgRight, richImage2);

                        updatePostImageCount(mImgLeft, 0);
                        updatePostImageCount(mImgMiddle, 0);

                        if (imgCount > 3) {
                            updatePostImageCount(mImgRight, imgCount);
                        } else {
                            updatePostImageCount(mImgRight, 0);
                        }

                        return true;
                    }
                }

                mLayoutImg.setVisibility(View.GONE);
            } else {
                mLayoutImg.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Loads one thumbnail, or hides the slot when the entry or its img_url is missing. The
     * finepic_area variant uses GONE, and other variants use INVISIBLE so the remaining slots keep
     * their positions.
     */
    private void updatePostImage(PostImageView postImageView, PostInfo.PostRich postRich) {
        if (mLayout == null || mLayoutImg == null) {
            return;
        }

        if (postImageView != null && postRich != null && !TextTool.isEmpty(postRich.img_url)) {

            // very narrow images are tagged as long images
            boolean longImage = false;
            // Both dimensions must be positive, which avoids dividing by zero. For example,
            // 300x1000 gives 0.3, which is below 0.33, so it is tagged as a long image.
            if (postRich.img_width > 0 && postRich.img_height > 0) {
                if ((float) postRich.img_width / postRich.img_height < 0.33f) {
                    longImage = true;
                }
            }

            mLayoutImg.invalidate();
            mLayout.getMeasuredWidth();

            postImageView.setVisibility(View.VISIBLE);
            // GIFs load their first-frame URL and always get the gif tag, even when the size ratio
            // is narrow enough for the long tag.
            if ("image/gif".equals(postRich.mime)) {
                postImageView.setImgTag(mContext.getString(R.string.post_img_tag_gif));
                postImageView.loadImage(ImageUrlCalculator.makeGifFirstFrameUrl(postRich.img_url));
            } else {
                if (longImage) {
                    postImageView.setImgTag(mContext.getString(R.string.post_img_tag_long));
                } else {
                    postImageView.setImgTag(null);
                }
                postImageView.loadImage(ImageUrlCalculator.makeUploadSqureCropImageUrl(postRich.img_url, 3));
            }
        } else {
            if (postImageView != null) {
                if (TextTool.isSame(mInclude, "finepic_area")) {
                    postImageView.setVisibility(View.GONE);
                } else {
                    postImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Stores the post and user, then fills every field that does not depend on the list variant. A
     * null post or user yields zeros, empty text or hidden badges rather than an error. The
     * serverTime value is passed to the time formatter together with the post time.
     */
    public void updatePostData(PostInfo postInfo, UserInfo userInfo, long serverTime, String sort, String include, long ccid) {

        mPostInfo = postInfo;
        mUserInfo = userInfo;

        if (mTxtReplyCount != null) {
            mTxtReplyCount.setText(ConvertTool.convertLargeNumber(mPostInfo != null ? mPostInfo.reply_count : 0));
        }

        if (mTxtTime != null) {
            // The "hot" sort shows the post time. Any other sort shows update_time inside the
            // last-reply-time format string.
            if ("hot".equals(sort)) {
                mTxtTime.setText(mPostInfo != null ? ConvertTool.convertTimeToShowFormat(serverTime, mPostInfo.post_time): "");
            } else {
                mTxtTime.setText(mPostInfo != null ? String.format(mContext.getString(R.string.post_item_last_reply_time), ConvertTool.convertTimeToShowFormat(serverTime, mPostInfo.update_time)) : "");
            }
        }

        if (mTxtNickname != null) {
            mTxtNickname.setText(mUserInfo != null ? mUserInfo.nickname: "");
        }

        if (mUserAvatar != null) {
            // The avatar gets the author mark for identity 1 or any positive author_id, and the
            // actor mark for identity 4. The level passed in defaults to 0 when level_info is
            // missing.
            mUserAvatar.setIsAuthor(mUserInfo != null && (mUserInfo.identity == 1 || mUserInfo.author_id > 0));
            mUserAvatar.setIsActor(mUserInfo != null && mUserInfo.identity == 4);
            mUserAvatar.loadAvatarByKey(mUserInfo != null ? mUserInfo.avatar : null , mUserInfo != null ? mUserInfo.icon : null , (mUserInfo != null && mUserInfo.level_info != null)? mUserInfo.level_info.level :0);
        }

        if (mImgExtract != null) {
            // Uses the include argument of this call, not mInclude. The icon is hidden in extract
            // lists, for a null post, or when the post is not an extract.
            mImgExtract.setVisibility(BaseData.isExtract(include) || mPostInfo == null || !mPostInfo.isExtract() ? View.GONE : View.VISIBLE);
        }

        // Identity 1 shows the author badge, and its title label appears only when author_id
        // equals ccid. Identity 2 shows the official badge without a label. Identity 4 shows the
        // actor badge with the label. Any other value clears and hides both views.
        if (mTvTitleIdentity != null && mIvIdentity != null) {
            if (mUserInfo != null && mUserInfo.identity == 1) {
                mIvIdentity.setVisibility(View.VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_author);
                if (mUserInfo.author_id == ccid) {
                    mTvTitleIdentity.setVisibility(View.VISIBLE);
                } else {
                    mTvTitleIdentity.setVisibility(View.GONE);
                }
            } else if (mUserInfo != null && mUserInfo.identity == 2) {
                mIvIdentity.setVisibility(View.VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_offical);
                mTvTitleIdentity.setVisibility(View.GONE);
            } else if (mUserInfo != null && mUserInfo.identity == 4) {
                mIvIdentity.setVisibility(View.VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_actor);
                mTvTitleIdentity.setVisibility(View.VISIBLE);
            } else {
                mIvIdentity.setVisibility(View.GONE);
                mIvIdentity.setImageDrawable(null);
                mTvTitleIdentity.setVisibility(View.GONE);
            }
        }

        if (mIvVipIcon != null) {
            if (mUserInfo != null) {
                // Only VIP type 3 shows the icon. Other types, and a missing user, clear the image
                // and hide it.
                if(VipInfo.getValidVipType(mUserInfo.vip) == 3) {
                    mIvVipIcon.setImageResource(R.drawable.vip_icon_comicool);
                    mIvVipIcon.setVisibility(View.VISIBLE);
                } else {
                    mIvVipIcon.setImageResource(0);
                    mIvVipIcon.setVisibility(View.GONE);
                }
            } else {
                mIvVipIcon.setImageResource(0);
                mIvVipIcon.setVisibility(View.GONE);
            }
        }

        if (mTvLevel != null) {
            // The level text appears only for a level above 0.
            if (mUserInfo != null && mUserInfo.level_info != null && mUserInfo.level_info.level > 0) {
                mTvLevel.setVisibility(View.VISIBLE);
                mTvLevel.setText(String.valueOf(mUserInfo.level_info.level));
            } else {
                mTvLevel.setVisibility(View.GONE);
            }
        }

        // A missing or empty bg_image frees the loaded image before hiding it, so a recycled row
        // does not keep a previous post's background.
        updatePraise();
        if(mPostInfo == null || TextTool.isEmpty(mPostInfo.bg_image)){
            mIvBottomBg.freeImage();
            mIvBottomBg.setVisibility(View.GONE);
        } else {
            mIvBottomBg.setVisibility(View.VISIBLE);
            mIvBottomBg.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mPostInfo.bg_image, 0, true));
        }
    }

    /**
     * Refreshes the praise count and picks the icon selector. Any praise value other than
     * BaseData.PRAISED_ALREADY, including a null post (treated as 0), shows the not-praised icon.
     */
    private void updatePraise() {
        if (mImgPraise != null) {
            if (mTxtPraiseCount != null) {
                mTxtPraiseCount.setText(ConvertTool.convertLargeNumber(mPostInfo != null ? mPostInfo.praise_count: 0));
            }

            int praise = mPostInfo != null ? mPostInfo.praise: 0;
            if (praise != BaseData.PRAISED_ALREADY) {
                mImgPraise.setImageResource(R.drawable.selector_btn_praise_no);
            } else {
                mImgPraise.setImageResource(R.drawable.selector_btn_praise);
            }
        }
    }

    /**
     * Stores the two stat values for this holder; nothing in this class reads them.
     */
    public void updateStatInfo(String statFrom, String statFromName) {
        mStatFrom = statFrom;
        mStatFromName = statFromName;
    }

    public void updateParentWidth(int width) {
        mParentWidth = width;
    }

    /**
     * Skipped when the layout has no post_item_root view.
     */
    public void updateRootPadding(int left, int top, int right, int bottom) {
        if (mRootLayout != null) {
            mRootLayout.setPadding(left, top, right, bottom);
        }
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener lis) {
        mLinkageScrollLis = lis;
    }

    public void setFragmentListener(PostFragment.AbstractPostFragmentListener listener) {
        mFragmentInnerLis = listener;
    }

    public void setLineVisible(boolean show) {
        if (mImgLineTop != null) {
            mImgLineTop.setVisibility(show ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * Dispatches by view id, and both ids need a bound post. This method does not change
     * mPostInfo.praise or the icon; updatePraise runs only from updatePostData, so the shown state
     * changes only on the next bind.
     */
    @Override
    public void onClick(View v) {

        if (mLinkageScrollLis != null && mLinkageScrollLis.isOutsideListHandleClick()) {
            // is linkage scroll, redirect the click event to outside view
            return;
        }

        switch (v.getId()) {
            case R.id.post_item_layout:
                if (mPostInfo != null && mFragmentInnerLis != null) {
                    mFragmentInnerLis.onPostItemClick(mPostInfo, mUserInfo);
                }
            break;

            case R.id.post_item_praise_area:
                if (mPostInfo == null) {
                    break;
                }

                int praise = mPostInfo.praise;
                // If the post is not yet praised, a praise task is sent with the current user's
                // credentials, and a PraiseAnimEvent tagged "PostFragment" is posted carrying the
                // icon's on-screen x,y position. If it is already praised, only the cancel task is
                // sent, with no event.
                if (praise != BaseData.PRAISED_ALREADY) {
                    PraiseTask.praisePost(mPostInfo.post_id, UserCache.getCurrentCCID(), UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), null);

                    if (mImgPraise != null) {
                        PraiseAnimEvent event = new PraiseAnimEvent();
                        event.locations = new int[2];
                        event.tag = "PostFragment";
                        mImgPraise.getLocationOnScreen(event.locations);
                        EventCenter.post(event);
                    }
                } else {
                    PraiseTask.cancelPraisePost(mPostInfo.post_id, UserCache.getCurrentCCID(), UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), null);
                }
            break;
        }
    }

}
