/*
 * Shows the author row of a post (avatar, nickname, identity badge, level, VIP mark) together with
 * the post's praise count and state, and lets the user open the author's home page or toggle
 * praise. The constructors inflate the layout and bind the annotated views. updatePostInfo then
 * stores the post and the user and fills the row; until it runs, onClick ignores both actions
 * because mPostInfo is null. A praise click changes mPostInfo's praise state and count in place,
 * sends the request through PraiseTask, and redraws through updatePraiseUi, which also posts a
 * PraiseNotifyEvent to EventCenter.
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
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseNotifyEvent;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.widget.UserAvatarView;

public class PostInfoHeaderView extends RelativeLayout {
    /**
     * Passed to PraiseTask as the last argument of each praise and cancel request.
     */
    private final static String TAG = "PostInfoHeaderView";

    @BindView(R.id.post_detail_avatar)
    UserAvatarView mAvatarView;
    @BindView(R.id.post_detail_author_title)
    TextView mTvAuthorName;
    @BindView(R.id.post_detail_author_vip)
    ImageView mIvVip;
    @BindView(R.id.post_detail_author_level)
    TextView mTvLevel;
    @BindView(R.id.post_detail_praise)
    TextView mTvPraiseCount;
    @BindView(R.id.post_detail_praise_img)
    ImageView mIvPraise;
    @BindView(R.id.post_detail_iv_identity)
    ImageView mIvIdentity;

    /**
     * Both are set only by updatePostInfo; mPostInfo is the caller's object, so the in-place
     * praise changes from clicks are visible to the caller too.
     */
    private UserInfo mUserInfo;
    private PostInfo mPostInfo;
    /**
     * Kept from construction and used to start the user home page activity.
     */
    private Context mContext;

    public PostInfoHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public PostInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * A null post returns at once and leaves the view and the stored post and user unchanged; a
     * null user is allowed, and it clears the name and hides the badge, the level and the VIP
     * mark.
     */
    public void updatePostInfo(PostInfo postInfo, UserInfo userInfo) {
        if (postInfo == null) {
            return;
        }
        mPostInfo = postInfo;
        mUserInfo = userInfo;

        mTvPraiseCount.setText(ConvertTool.convertLargeNumber(postInfo.praise));
        // The avatar's author marking depends only on a non-zero author_id, separately from the
        // identity badge below.
        mAvatarView.setIsAuthor(userInfo != null && userInfo.author_id != 0);
        mTvAuthorName.setText(userInfo != null ? userInfo.nickname : null);
        // Without level info the avatar is loaded with level 0.
        mAvatarView.loadAvatarByKey(userInfo != null ? userInfo.avatar : null,
                userInfo != null ? userInfo.icon : null,
                userInfo != null && userInfo.level_info != null ? userInfo.level_info.level : 0);

        if (userInfo != null) {
            // identity: 1 author, 2 official, 4 actor
            if (userInfo.identity == 1) {
                mIvIdentity.setVisibility(VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_author);
            } else if (userInfo.identity == 2) {
                mIvIdentity.setVisibility(VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_offical);
            } else if (userInfo.identity == 4) {
                mIvIdentity.setVisibility(VISIBLE);
                mIvIdentity.setImageResource(R.drawable.identity_actor);
            } else {
                mIvIdentity.setVisibility(GONE);
                mIvIdentity.setImageDrawable(null);
            }

            // A level of 0 or less hides the level text, so a user whose level_info holds level 0
            // shows no level.
            if (userInfo.level_info != null && userInfo.level_info.level > 0) {
                mTvLevel.setVisibility(VISIBLE);
                mTvLevel.setText(String.valueOf(userInfo.level_info.level));
            } else {
                mTvLevel.setVisibility(GONE);
            }

            // The VIP icon shows only when getValidVipType returns 3; any other result clears the
            // image resource before hiding it.
            if (VipInfo.getValidVipType(userInfo.vip) == 3) {
                mIvVip.setVisibility(VISIBLE);
                mIvVip.setImageResource(R.drawable.vip_icon_comicool);
            } else {
                mIvVip.setImageResource(0);
                mIvVip.setVisibility(GONE);
            }
        } else {
            mIvIdentity.setVisibility(GONE);
            mIvIdentity.setImageDrawable(null);
            mTvLevel.setVisibility(GONE);
            mIvVip.setImageResource(0);
            mIvVip.setVisibility(GONE);
        }

        // Runs last so the count and icon follow mPostInfo; it also posts an event on every
        // update, not only after a click.
        updatePraiseUi();
    }

    /**
     * Sets the count from praise_count and picks the icon from praise: only PRAISED_ALREADY shows
     * the praised selector, and every other value shows the unpraised one. The same state and
     * count are posted to EventCenter for its subscribers.
     */
    private void updatePraiseUi() {
        if (mPostInfo != null) {
            PraiseNotifyEvent event = new PraiseNotifyEvent();
            mTvPraiseCount.setText(ConvertTool.convertLargeNumber(mPostInfo.praise_count));
            // praise: 1 praised, 2 cancelled
            if (mPostInfo.praise != BaseData.PRAISED_ALREADY) {
                mIvPraise.setImageResource(R.drawable.selector_btn_praise_no);
                event.isPraise = false;
            } else {
                mIvPraise.setImageResource(R.drawable.selector_btn_praise);
                event.isPraise = true;
            }
            event.praiseCount = mPostInfo.praise_count;
            EventCenter.post(event);
        }
    }

    /**
     * All author views share one branch and the praise layout has its own; the praise layout is
     * bound for clicks only and has no field.
     */
    @OnClick({R.id.post_detail_avatar, R.id.post_detail_author_title, R.id.post_detail_author_vip,
            R.id.post_detail_author_level, R.id.post_detail_iv_identity, R.id.layout_post_detail_praise})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_detail_avatar:
            case R.id.post_detail_author_title:
            case R.id.post_detail_author_vip:
            case R.id.post_detail_author_level:
            case R.id.post_detail_iv_identity:
                // Nothing opens unless ccid holds a decimal long. When there is no user info, an
                // empty nickname is passed.
                if (mPostInfo == null || !String.valueOf(mPostInfo.ccid).matches("\\d+")) {
                    break;
                }
                // For example, ccid "12345" opens the home page of user 12345, with the stored
                // nickname and 0 as the last page parameter.
                mContext.startActivity(new ComiIntent.Builder(mContext, UserHomePageActivity.class)
                        .putUserPageParams(Long.parseLong(mPostInfo.ccid), mUserInfo != null ? mUserInfo.nickname : "", 0)
                        .putStatInfo("帖子详情", "帖子详情")
                        .build());
                break;
            case R.id.layout_post_detail_praise:
                // A post id of 0 blocks the toggle. Otherwise the local state flips right after
                // the call, and no result from PraiseTask is read; for example, praise_count 10
                // with PRAISED_ALREADY becomes 9 with PRAISED_CANCEL.
                if (mPostInfo != null && mPostInfo.post_id != 0) {
                    if (mPostInfo.praise == BaseData.PRAISED_ALREADY) {
                        PraiseTask.cancelPraisePost(mPostInfo.post_id,  UserCache.getCurrentCCID(),
                                UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                        mPostInfo.praise = BaseData.PRAISED_CANCEL;
                        mPostInfo.praise_count--;
                    } else {
                        PraiseTask.praisePost(mPostInfo.post_id,  UserCache.getCurrentCCID(),
                                UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                        mPostInfo.praise = BaseData.PRAISED_ALREADY;
                        mPostInfo.praise_count++;
                    }

                    // Redraws the icon and count and sends the new state out as an event.
                    updatePraiseUi();
                }
                break;
        }
    }

    /**
     * Inflates with this view as parent, so the bound views become its children; binding has to
     * follow inflation, or the ids would not be found.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.post_detail_info_header_view, this);
        ButterKnife.bind(this);
    }

}
