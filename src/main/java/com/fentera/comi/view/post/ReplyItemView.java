/*
 * Fills one reply row in a post's detail list from a PostReplyInfo and its author's UserInfo:
 * floor, time, praise count, author badges, quoted text, body text and an optional image shown
 * through PostLongImageView. updateReplyInfo stores the reply, post id and author for the click
 * handlers, so it must run before any click is handled; setCurrentTime should come first because
 * the time label is computed from it. Clicks open the author's home page, toggle praise locally
 * while a PraiseTask is issued, or pass the reply to the adapter listener; a long press opens a
 * delete or report dialog. Storage-permission requests from the image view are forwarded to the
 * same adapter listener.
 */
package com.fentera.comi.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.PostReportActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.adapter.PostDetailAdapter;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseAnimEvent;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.widget.NetNinePatchView;
import com.fentera.comi.widget.UserAvatarView;
import com.fentera.comi.widget.dialog.VerticalChoiceDialog;
import com.fentera.skin.manager.loader.SkinManager;

public class ReplyItemView extends RelativeLayout implements View.OnLongClickListener, View.OnClickListener {
    private static final String TAG = "ReplyItemView";

    private Context mContext;
    private PostReplyInfo mReplyInfo;
    /**
     * Sent with praise tasks and to the report page.
     */
    private long mPostId;
    private PostDetailAdapter.PostDetailAdapterListener mListener;

    /**
     * When set, a line showing the author ccid and reply id is shown, and a long press copies it.
     */
    private boolean mShowHideID;

    @BindView(R.id.post_reply_praise_img)
    ImageView mImgPraise;
    @BindView(R.id.post_reply_author)
    TextView mTvUserName;
    @BindView(R.id.post_reply_hide_id)
    TextView mTxtHideID;
    @BindView(R.id.post_reply_floor)
    TextView mTvFloor;
    @BindView(R.id.post_reply_avatar)
    UserAvatarView mUserAvatarView;
    @BindView(R.id.post_reply_iv_identity)
    ImageView mIvIdentity;
    @BindView(R.id.post_reply_level)
    TextView mTvLevel;
    @BindView(R.id.post_reply_author_vip)
    ImageView mIvVip;
    @BindView(R.id.post_reply_bg)
    NetNinePatchView mIvLevelBorder;

    @BindView(R.id.post_reply_praise)
    TextView mTvPraise;
    @BindView(R.id.post_reply_time)
    TextView mTvReplyTime;
    @BindView(R.id.post_reply_replyinfo)
    TextView mTvReplyRefInfo;
    @BindView(R.id.post_reply_txt)
    TextView mTvReplyTxt;
    @BindView(R.id.post_reply_iv_image)
    PostLongImageView mIvImage;

    private UserInfo mUserInfo;
    private String mUserName;
    /**
     * Reference time that reply times are formatted against.
     */
    private long mSessionCurrTime;

    public ReplyItemView(Context context) {
        super(context);

        initView(context);
    }

    public ReplyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public void setListener(PostDetailAdapter.PostDetailAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before updateReplyInfo, which reads this value to format the reply time.
     */
    public void setCurrentTime(long time) {
        mSessionCurrTime = time;
    }

    /**
     * Every branch below sets both visibility and content, so a recycled row never shows badges,
     * text or image left over from a previous reply.
     */
    public void updateReplyInfo(int floor, long postId, PostReplyInfo replyInfo, UserInfo authorInfo, String landlordCCID,
                                CharSequence replyRefInfo, boolean showHideID) {
        mReplyInfo = replyInfo;
        mPostId = postId;
        mShowHideID = showHideID;

        mUserInfo = authorInfo;

        mTvPraise.setText(ConvertTool.convertLargeNumber(mReplyInfo.praise_count));
        mTvReplyTime.setText(ConvertTool.convertTimeToShowFormat(mSessionCurrTime, mReplyInfo.time));
        mTvFloor.setText(getResources().getString(R.string.post_reply_floor, floor));
        updatePraiseUi();

        // Kept for the row-click callback, and null when no author info is given.
        mUserName = mUserInfo != null ? mUserInfo.nickname : null;

        if (mUserInfo != null) {
            // The post author's own reply shows the landlord label instead of the nickname, while
            // mUserName still holds the nickname.
            if (TextTool.isSame(landlordCCID, mUserInfo.ccid)) {
                mTvUserName.setText(R.string.landlord);
            } else {
                mTvUserName.setText(mUserName);
            }
        } else {
            mTvUserName.setText(mUserName);
        }

        mUserAvatarView.setIsAuthor(mUserInfo != null && mUserInfo.author_id != 0);
        if (mUserInfo != null) {
            mUserAvatarView.loadAvatarByKey(mUserInfo.avatar, mUserInfo.icon,
                    (mUserInfo.level_info != null ? mUserInfo.level_info.level : 0));
        } else {
            mUserAvatarView.loadAvatarByKey(null, null, 0);
        }

        if (TextTool.isEmpty(replyRefInfo)) {
            mTvReplyRefInfo.setVisibility(GONE);
            mTvReplyRefInfo.setText(null);
        } else {
            mTvReplyRefInfo.setVisibility(VISIBLE);
            mTvReplyRefInfo.setText(replyRefInfo);
        }

        if (mShowHideID) {
            mTxtHideID.setVisibility(VISIBLE);
            // The author ccid falls back to 0 when author info is missing.
            mTxtHideID.setText(String.format(getResources().getString(R.string.dev_hide_id),
                    (mUserInfo != null ? mUserInfo.ccid : 0),
                    String.valueOf(mReplyInfo.reply_id)
            ));
        } else {
            mTxtHideID.setVisibility(GONE);
            mTxtHideID.setText(null);
        }

        if (mUserInfo != null) {
            // Identity codes 1, 2 and 4 each map to their own badge; any other value hides it and
            // drops the old drawable.
            if (mUserInfo.identity == 1) {
                mIvIdentity.setVisibility(VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_author);
            } else if (mUserInfo.identity == 2) {
                mIvIdentity.setVisibility(VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_offical);
            } else if (mUserInfo.identity == 4) {
                mIvIdentity.setVisibility(VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_actor);
            } else {
                mIvIdentity.setVisibility(GONE);
                mIvIdentity.setImageDrawable(null);
            }

            if (mUserInfo.level_info != null && mUserInfo.level_info.level > 0) {
                mTvLevel.setVisibility(VISIBLE);
                mTvLevel.setText(String.valueOf(mUserInfo.level_info.level));
            } else {
                mTvLevel.setVisibility(GONE);
            }

            // Only valid VIP type 3 gets the badge.
            if (VipInfo.getValidVipType(mUserInfo.vip) == 3) {
                mIvVip.setVisibility(VISIBLE);
                mIvVip.setImageResource(R.drawable.vip_icon_comicool);
            } else {
                mIvVip.setImageResource(0);
                mIvVip.setVisibility(GONE);
            }
        } else {
            mTvLevel.setVisibility(GONE);
            mIvIdentity.setVisibility(GONE);
            mIvIdentity.setImageDrawable(null);
            mIvVip.setImageResource(0);
            mIvVip.setVisibility(GONE);
        }

        // Without a background image the previous one is freed before hiding, so a recycled row
        // does not hold or show it.
        if (TextTool.isEmpty(mReplyInfo.bg_image)) {
            mIvLevelBorder.freeImage();
            mIvLevelBorder.setVisibility(GONE);
        } else {
            mIvLevelBorder.setVisibility(VISIBLE);
            mIvLevelBorder.loadNinePatchUrl(
                    ImageUrlCalculator.makeSuitableWidthBaseImageUrl(
                            mReplyInfo.bg_image, 0, true), 3, 30);
        }

        PostInfo.PostRich imgInfo = mReplyInfo.getImageRich();
        String replyText = mReplyInfo.getTextContent();

        // Type 2 marks a deleted reply: its text is replaced by a placeholder in the secondary
        // colour, and both clicking and long-pressing the row are disabled elsewhere, while an
        // attached image is still handled below.
        if (mReplyInfo.type == 2) {
            mTvReplyTxt.setText(R.string.post_reply_deleted);
            mTvReplyTxt.setVisibility(VISIBLE);
            mTvReplyTxt.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no2));
        } else {
            mTvReplyTxt.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no1));

            if (TextTool.isEmpty(replyText)) {
                mTvReplyTxt.setText("");
                mTvReplyTxt.setVisibility(GONE);
            } else {
                mTvReplyTxt.setText(replyText);
                mTvReplyTxt.setVisibility(VISIBLE);
            }
        }

        if (imgInfo == null) {
            mIvImage.clear();
            mIvImage.setVisibility(GONE);
        } else {
            mIvImage.setVisibility(VISIBLE);

            int deviceWidth = DeviceInfo.getScreenWidth();
            // The view width is the smaller of screen and image widths; on a 1080 screen a
            // 720-wide image keeps 720, while a 1440-wide one gets 1080 and is scaled down by
            // PostLongImageView.
            int viewWidth = deviceWidth < imgInfo.img_width ? deviceWidth : imgInfo.img_width;
            boolean isGif = TextTool.isSame(imgInfo.mime, PostInfo.MINE_GIF);
            mIvImage.displayImage(imgInfo.img_url, imgInfo.img_width, imgInfo.img_height, viewWidth, isGif);
        }
    }

    /**
     * Redraws count and icon from mReplyInfo; the praise click calls this after changing them
     * locally.
     */
    private void updatePraiseUi() {
        if (mReplyInfo == null) {
            return;
        }

        mTvPraise.setText(ConvertTool.convertLargeNumber(mReplyInfo.praise_count));
        if (mReplyInfo.praise != BaseData.PRAISED_ALREADY) {
            mImgPraise.setImageResource(R.drawable.selector_btn_praise_no);
        } else {
            mImgPraise.setImageResource(R.drawable.selector_btn_praise);
        }
    }

    private void initView(Context context) {
        mContext = context;

        // The layout is inflated into this view, and binding must follow it, otherwise the bound
        // fields below would still be null.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.post_detail_reply_item_view, this);

        ButterKnife.bind(this);

        rootView.findViewById(R.id.layout_post_reply_praise).setOnClickListener(this);
        rootView.findViewById(R.id.layout_post_reply_root).setOnClickListener(this);
        rootView.findViewById(R.id.layout_post_reply_root).setOnLongClickListener(this);
        rootView.findViewById(R.id.post_reply_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.layout_post_reply_author).setOnClickListener(this);

        // If no adapter listener is set, the save runnable is never run and the image's save
        // dialog cannot open.
        mIvImage.setListener(new PostLongImageView.LongImageViewListener() {
            @Override
            public void onRequestStoragePermissioin(Runnable runnable) {
                if (mListener != null){
                    mListener.onRequestStoragePermissioin(runnable);
                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.layout_post_reply_root: {
                // Deleted replies offer no delete or report dialog and leave the long press
                // unconsumed.
                if (mReplyInfo.type == 2) {
                    return false;
                }

                if (mShowHideID && mTxtHideID != null) {
                    // The shown hide ID line is copied to the clipboard before the dialog appears.
                    ThirdPartTool.copyToClipboard("HideID", mTxtHideID.getText());
                }

                showMoreDlg();
                return true;
            }

            default:
                break;
        }


        return false;
    }

    public void showMoreDlg() {
        final VerticalChoiceDialog dialog = new VerticalChoiceDialog(getContext(), 1);

        // A reply is the current user's when its ccid equals the cached current ccid; the single
        // choice then becomes delete, otherwise report.
        final boolean isOwn = TextTool.isSame(mReplyInfo.ccid, UserCache.getCurrentCCID());
        if (isOwn) {
            dialog.setChoice1(getResources().getString(R.string.delete),
                    R.drawable.post_detail_icon_delete, 0);
        } else {
            dialog.setChoice1(getResources().getString(R.string.report),
                    R.drawable.post_detail_icon_report, 0);
        }

        dialog.setListener(new VerticalChoiceDialog.IVerticalChoiceDialogListener() {
            @Override
            public void onChoice1Click() {
                dialog.dismiss();
                if (mReplyInfo != null) {
                    if (isOwn) {
                        if (mListener != null) {
                            // Deletion itself is left to the adapter listener, identified by reply
                            // id.
                            mListener.onDeleteReplyClick(mReplyInfo.reply_id);
                        }
                    } else {
                        getContext().startActivity(new ComiIntent.Builder(getContext(), PostReportActivity.class)
                                .putPostReportPageParams(mPostId, mReplyInfo.reply_id).build());
                    }
                }
            }

            @Override
            public void onChoice2Click() {

            }

            @Override
            public void onChoice3Click() {

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // No reply bound yet means there is nothing to open or praise.
        if (mReplyInfo == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.layout_post_reply_author:
            case R.id.post_reply_avatar: {
                mContext.startActivity(new ComiIntent.Builder(mContext, UserHomePageActivity.class)
                        .putUserPageParams(Long.parseLong(mReplyInfo.ccid),
                                mUserInfo != null ? mUserInfo.nickname : "",
                                0)
                        .putStatInfo("\u5e16\u5b50\u8be6\u60c5", "\u5e16\u5b50\u8be6\u60c5")
                        .build());
                break;
            }

            case R.id.layout_post_reply_praise: {
                // A reply id of 0 cannot be praised, so the tap is ignored.
                if (mReplyInfo.reply_id== 0) {
                    return;
                }

                // Praise is toggled optimistically: the task is started and the local state and
                // count change at once without waiting for its result; a reply praised with count
                // 5 becomes unpraised with 4.
                if (mReplyInfo.praise == BaseData.PRAISED_ALREADY) {
                    PraiseTask.cancelPraiseReply(mPostId, mReplyInfo.reply_id, UserCache.getCurrentCCID(),
                                            UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                    mReplyInfo.praise = BaseData.PRAISED_CANCEL;
                    mReplyInfo.praise_count--;
                } else {
                    PraiseTask.praiseReply(mPostId, mReplyInfo.reply_id, UserCache.getCurrentCCID(),
                                            UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                    mReplyInfo.praise = BaseData.PRAISED_ALREADY;
                    mReplyInfo.praise_count++;
                    if (mImgPraise != null) {
                        // The praise icon's screen position is posted so a praise animation can
                        // start from it.
                        PraiseAnimEvent praiseAnimEvent = new PraiseAnimEvent();
                        praiseAnimEvent.locations = new int[2];
                        praiseAnimEvent.tag = "PostDetailActivity";

                        mImgPraise.getLocationOnScreen(praiseAnimEvent.locations);
                        EventCenter.post(praiseAnimEvent);
                    }
                }

                updatePraiseUi();
                break;
            }

            case R.id.layout_post_reply_root: {
                // A row tap passes the reply id and author name to the listener, except for
                // deleted replies.
                if (mListener != null && mReplyInfo.type != 2) {
                    mListener.onReplyItemClick(mReplyInfo.reply_id, mUserName);
                }
                break;
            }

            default:
                break;
        }
    }

}
