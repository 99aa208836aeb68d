/*
 * Renders the lower section of a post detail page: the post time, a link to the related comic or
 * anime, the price and buy button of a paid post, the reward area with buyer avatars and a tip
 * line, and the comment header with its sort tabs. A host calls setCurrentTime before
 * updatePostInfo, because post times are formatted against that stored time. It also registers a
 * listener that receives buy, reward and sort-change clicks. After a sort change the host reads
 * getSortType to learn the new order. startLoading and finishLoading swap the buy button for a
 * spinner while a purchase runs.
 */
package com.fentera.comi.view.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.AnimeActivity;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.adapter.PostDetailAdapter;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.stat.UmengEventParams;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.task.business.PostReplyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.widget.UserAvatarView;

import java.util.List;

public class PostInfoBottomView extends LinearLayout {

    @BindView(R.id.post_detail_comic_title)
    TextView        mTvComicTitle;
    @BindView(R.id.post_detail_comic_subtitle)
    TextView        mTvComicSubtitle;

    @BindView(R.id.post_detail_time)
    TextView        mTvPostTime;

    @BindView(R.id.post_detail_comic_layout)
    View            mLayoutComic;

    @BindView(R.id.post_detail_product_info)
    RelativeLayout  mLayoutProduct;

    @BindView(R.id.post_detail_price)
    TextView        mTxtPrice;
    @BindView(R.id.post_detail_sold)
    TextView        mTxtSold;
    @BindView(R.id.post_detail_btn_buy)
    Button          mBtnBuy;
    @BindView(R.id.post_detail_loading)
    ImageView       mImgLoading;

    @BindView(R.id.layout_comment_header)
    ViewGroup       mLayoutCommentHeader;
    @BindView(R.id.layout_comment_header_gap)
    View            mLayoutCommentHeaderGap;

    @BindView(R.id.tv_reply_count)
    TextView        mTvReplyCount;

    @BindView(R.id.layout_comment_sort_default)
    ViewGroup       mLayoutCommentSortDefault;
    @BindView(R.id.layout_comment_sort_hot)
    ViewGroup       mLayoutCommentSortHot;
    @BindView(R.id.tv_comment_sort_default)
    TextView        mTvCommentSortDefault;

    @BindView(R.id.post_detail_layout_rewardbtn)
    View mLayoutRewardBtn;
    @BindView(R.id.post_detail_tv_reward_title)
    TextView mTvRewardTitle;
    @BindView(R.id.post_detail_tv_reward_price)
    TextView mTvRewardPrice;
    @BindView(R.id.post_detail_layout_reward_users)
    LinearLayout mLayoutRewardUsers;
    /**
     * Ten avatar slots; their count caps how many reward buyers can ever be shown.
     */
    @BindViews({R.id.post_detail_reward_user1, R.id.post_detail_reward_user2, R.id.post_detail_reward_user3,
                R.id.post_detail_reward_user4, R.id.post_detail_reward_user5, R.id.post_detail_reward_user6,
                R.id.post_detail_reward_user7, R.id.post_detail_reward_user8, R.id.post_detail_reward_user9, R.id.post_detail_reward_user10})
    List<UserAvatarView> mAvatarViews;

    @BindView(R.id.post_detail_tv_reward_tip)
    TextView mTvRewardTip;

    private Context                     mContext;
    /**
     * Reference time for relative post times; it stays 0 if setCurrentTime is never called.
     */
    private long                        mSessionCurrTime;
    private PostInfo                    mPostInfo;
    /**
     * May stay null; every click path checks it before calling.
     */
    private PostDetailAdapter.PostDetailAdapterListener mListener = null;
    /**
     * Starts in time-ascending order, matching the default sort tab that initView marks as
     * selected.
     */
    private String                      mSortType               = PostReplyTask.PostReplyGetBody.SORT_TIME_ASC;

    public PostInfoBottomView(Context context) {
        super(context);
        initView(context);
    }

    public PostInfoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setCurrentTime(long currentTime) {
        mSessionCurrTime = currentTime;
    }

    public void setPostDetailListener(PostDetailAdapter.PostDetailAdapterListener listener) {
        mListener = listener;
    }

    public void startLoading() {
        // The button is made INVISIBLE rather than GONE, so it keeps its space and the spinner
        // appears without shifting the layout. Disabling it also blocks repeat taps while loading.
        mImgLoading.setImageResource(R.drawable.loading_circle_dialog);
        mImgLoading.setVisibility(View.VISIBLE);
        mBtnBuy.setEnabled(false);
        mBtnBuy.setVisibility(INVISIBLE);
    }

    public void finishLoading() {
        mBtnBuy.setVisibility(VISIBLE);
        // Clearing the drawable keeps the spinner image from being held while the view is hidden.
        mImgLoading.setImageDrawable(null);
        mImgLoading.setVisibility(GONE);
        mBtnBuy.setEnabled(true);
    }

    public void updatePostInfo(PostInfo info) {
        // A null info leaves the previously shown post untouched.
        if (info == null) {
            return;
        }

        // Stored for onClick, which needs the post type and ids when the comic row is tapped.
        mPostInfo = info;

        mTvPostTime.setText(ConvertTool.convertTimeToShowFormat(mSessionCurrTime, mPostInfo.post_time));

        // The comic row appears only when the post links a comic or an anime and is neither a
        // league nor a bet post. For example, a post with anime_id 5 and type "anime" shows it,
        // while the same ids on a "bet" post hide it.
        if ((mPostInfo.comic_id != 0 || mPostInfo.anime_id != 0) &&
                !"league".equals(mPostInfo.post_type) && !"bet".equals(mPostInfo.post_type)) {
            mLayoutComic.setVisibility(VISIBLE);
            mTvComicTitle.setText(mPostInfo.comic_title);
            if (TextTool.isEmpty(mPostInfo.comic_subtitle)) {
                // Cleared explicitly so a subtitle from a previously shown post does not remain.
                mTvComicSubtitle.setText("");
            } else {
                mTvComicSubtitle.setText(String.format(getResources().getString(R.string.post_item_subtitle), mPostInfo.comic_subtitle));
            }
        } else {
            mLayoutComic.setVisibility(GONE);
        }

        // The product block shows only when isPaidOrFree is false. Inside it, is_paid switches the
        // button between the refresh label and the buy label.
        if (!mPostInfo.isPaidOrFree()) {
            mBtnBuy.setText(mPostInfo.is_paid ? R.string.post_detail_refresh : R.string.buy);
            mTxtSold.setText(String.format(getResources().getString(R.string.post_detail_sold), mPostInfo.product_info.sold));
            // The price text is placed into the post_detail_price format. The result is then
            // searched for the "[icon]" marker and for the price text to position the spans.
            String priceString = getResources().getString(R.string.kubi_value, mPostInfo.product_info.price_kubi);
            String countString = String.format(getResources().getString(R.string.post_detail_price), priceString);
            SpannableString ss = new SpannableString(countString);

            Drawable drawable = null;
            try {
                // Loading and sizing the coin are guarded so that any failure, even an Error,
                // still leaves the price text showing, just without the icon.
                drawable = getResources().getDrawable(R.drawable.icon_coin);
                if (drawable != null) {
                    int width = ConvertTool.convertDP2PX(13.0f);
                    int height = ConvertTool.convertDP2PX(13.0f);

                    // ImageSpan draws the drawable within its bounds, so the coin gets an explicit
                    // 13dp square here.
                    drawable.setBounds(0, 0, width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            if (drawable != null) {
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // Covers the "[icon]" placeholder characters with the coin image, aligned to the
                // text baseline.
                ss.setSpan(span, countString.indexOf("[icon]"),
                        countString.indexOf("[icon]") + "[icon]".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Only the first occurrence of the price text within the formatted string is coloured.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.post_item_orange)), countString.indexOf(priceString), countString.indexOf(priceString) + priceString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTxtPrice.setText(ss);
            mLayoutProduct.setVisibility(VISIBLE);
        } else {
            mLayoutProduct.setVisibility(View.GONE);
        }

        int maxUserDisplay = mAvatarViews.size();
        if (mPostInfo.reward_info != null) {
            // One avatar slot takes the avatar size plus a margin on each side.
            int userViewWidth = getResources().getDimensionPixelSize(R.dimen.post_user_avatar_size)
                    + getResources().getDimensionPixelSize(R.dimen.post_detail_reward_user_margin) * 2;

            // Counts the whole slots that fit the view's width, capped at the number of avatar
            // views. For example, with a 50px slot and a 320px-wide view, 6 fit; with only 4
            // buyers, 4 are shown.
            int displayUsers = getWidth() / userViewWidth;
            displayUsers = Math.min(displayUsers, maxUserDisplay);
            if (displayUsers == 0) {
                // getWidth is 0 before the first layout pass, so the screen width is used in its
                // place.
                displayUsers = Math.min(DeviceInfo.getScreenWidth() / userViewWidth, maxUserDisplay);
            }
            if (mPostInfo.reward_info.buyers != null) {
                displayUsers = Math.min(displayUsers, mPostInfo.reward_info.buyers.size());
            } else {
                displayUsers = 0;
            }
            if (displayUsers == 0) { // 没有可显示的打赏用户时隐藏头像区域
                mLayoutRewardUsers.setVisibility(View.GONE);
            } else {
                mLayoutRewardUsers.setVisibility(VISIBLE);
                for (int i = 0; i < displayUsers; i++) {
                    mAvatarViews.get(i).setVisibility(View.VISIBLE);
                    // This bounds check repeats the limit applied above, so each visible slot gets
                    // a buyer.
                    if (mPostInfo.reward_info.buyers != null && i < mPostInfo.reward_info.buyers.size()) {
                        // The final copy lets the click listener open the home page of the buyer
                        // bound during this update.
                        final UserInfo userInfo = mPostInfo.reward_info.buyers.get(i);
                        mAvatarViews.get(i).loadAvatarByKey(userInfo.avatar, userInfo.icon);
                        mAvatarViews.get(i).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the mContext saved in initView; the buyer's ccid is parsed
                                // as a long for the user page parameters.
                                mContext.startActivity(new ComiIntent.Builder(mContext, UserHomePageActivity.class)
                                        .putUserPageParams(Long.parseLong(userInfo.ccid), userInfo.nickname, 0)
                                        .putStatInfo("帖子详情", "帖子详情")
                                        .build());
                            }
                        });
                    }
                }
                // Slots past the shown count are hidden, so avatars from an earlier, longer buyer
                // list do not linger.
                for (int i = displayUsers; i < maxUserDisplay; i++) {
                    mAvatarViews.get(i).setVisibility(View.GONE);
                }
            }

            mLayoutRewardBtn.setVisibility(VISIBLE);
            mTvRewardTip.setVisibility(VISIBLE);
            // Once the post has been rewarded at least once, the title switches to the
            // already-rewarded text and the reward count replaces the price.
            if (mPostInfo.reward_info.paid_times > 0) {
                mTvRewardTitle.setText(R.string.post_reward_already);
                mTvRewardPrice.setText(getResources().getString(R.string.post_reward_buy_times, mPostInfo.reward_info.paid_times));
            } else {
                mTvRewardTitle.setText(R.string.post_reward);
                mTvRewardPrice.setText(getResources().getString(R.string.post_reward_kubi_price, mPostInfo.reward_info.price_kubi));
            }

            ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
            // The post's author sees the income earned from rewards; other viewers see how many
            // users rewarded the post.
            if (accountInfo != null && TextTool.isSame(accountInfo.mUserID, mPostInfo.ccid)) {
                SpannableString income = new SpannableString(getResources().getString(R.string.post_reward_income_tip, mPostInfo.reward_info.sold_kubi));
                // The colour starts at character 3 and spans the digits of sold_kubi; for
                // sold_kubi 250 that is characters 3 to 6.
                income.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.post_reward_tip_yellow)),
                        3, 3 + String.valueOf(mPostInfo.reward_info.sold_kubi).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvRewardTip.setText(income);
            } else {
                String buyers = getResources().getString(R.string.post_reward_users_tip);
                // The buyer count is put in front of the tip text, so colouring from 0 to the
                // length minus the tip's length covers exactly the number; for sold 12 that is
                // characters 0 to 2.
                SpannableString buyerString = new SpannableString(String.valueOf(mPostInfo.reward_info.sold) + buyers);
                buyerString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.post_reward_tip_yellow)),
                        0, buyerString.length() - buyers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvRewardTip.setText(buyerString);
            }
        } else {
            // Without reward info, the reward button, avatar row and tip are all hidden.
            mLayoutRewardBtn.setVisibility(View.GONE);
            mLayoutRewardUsers.setVisibility(View.GONE);
            mTvRewardTip.setVisibility(View.GONE);
        }
    }

    public void updateReplyCount(int replyCount) {
        // Reveals the comment header and its gap on every call, then sets the count.
        mLayoutCommentHeaderGap.setVisibility(View.VISIBLE);
        mLayoutCommentHeader.setVisibility(View.VISIBLE);
        mTvReplyCount.setText(String.valueOf(replyCount));
    }

    /**
     * The listener reads this after onSortTypeChange to learn the order in which to load replies.
     */
    public String getSortType() {
        return mSortType;
    }

    @OnClick({R.id.post_detail_btn_buy, R.id.post_detail_comic_layout,
            R.id.post_detail_layout_rewardbtn,
            R.id.layout_comment_sort_default, R.id.layout_comment_sort_hot})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_detail_btn_buy:
                if (mListener != null) {
                    mListener.onBuyClick(this);
                }
                break;
            case R.id.post_detail_comic_layout:
                if (mPostInfo != null) {
                    // A post_type of "anime" opens the anime page only when an anime id is set and
                    // AppInfo.isSupportAnime allows it. Any other type opens the comic page when
                    // comic_id is set. With no usable id, the tap does nothing.
                    switch (mPostInfo.post_type) {
                        case "anime":
                            if (mPostInfo.anime_id != 0 && AppInfo.isSupportAnime()) {
                                getContext().startActivity(new ComiIntent.Builder(getContext(), AnimeActivity.class)
                                .putAnimePageParams(mPostInfo.anime_id, -1L)
                                .putStatInfo("post_detail", "帖子详情").build());
                            }
                            break;
                        default:
                            if (mPostInfo.comic_id != 0) {
                                getContext().startActivity(new ComiIntent.Builder(getContext(), ComicDetailsActivity.class)
                                .putDetailsPageParams(mPostInfo.comic_id)
                                .putStatInfo("post_detail", "帖子详情").build());
                            }
                            break;
                    }
                }
                break;
            case R.id.post_detail_layout_rewardbtn:
                if (mListener != null) {
                    mListener.onRewardClick(this);
                }
                break;
            case R.id.layout_comment_sort_default: {
                UmengEventParams params = new UmengEventParams();
                // On each tap, the default tab toggles between ascending and descending time. From
                // the hot order, it returns to ascending and moves the selected state back to
                // itself.
                if (PostReplyTask.PostReplyGetBody.SORT_TIME_ASC.equals(mSortType)) {
                    mSortType = PostReplyTask.PostReplyGetBody.SORT_TIME_DESC;
                    mTvCommentSortDefault.setText(R.string.post_comment_sort_default_desc);
                    params.put("sort_type", "1 最新评论");
                } else if (PostReplyTask.PostReplyGetBody.SORT_TIME_DESC.equals(mSortType)) {
                    mSortType = PostReplyTask.PostReplyGetBody.SORT_TIME_ASC;
                    mTvCommentSortDefault.setText(R.string.post_comment_sort_default_asc);
                    params.put("click_pos_anime", "0 默认评论");
                } else if (PostReplyTask.PostReplyGetBody.SORT_PRAISE_COUNT.equals(mSortType)) {
                    // The label needs no reset here, because choosing the hot order already set it
                    // to the ascending text.
                    mSortType = PostReplyTask.PostReplyGetBody.SORT_TIME_ASC;
                    mLayoutCommentSortHot.setSelected(false);
                    mLayoutCommentSortDefault.setSelected(true);
                    params.put("click_pos_anime", "0 默认评论");
                }
                // The stat event and the listener call fire on every tap of this tab, including
                // when the order only flips.
                UmengStat.onStatEvent("post_reply_sort_click", params.mKeyValues);
                if (mListener != null) {
                    mListener.onSortTypeChange(this);
                }
                break;
            }
            case R.id.layout_comment_sort_hot:
                // Tapping hot while it is already active does nothing, so no reload or stat event
                // is sent.
                if (!PostReplyTask.PostReplyGetBody.SORT_PRAISE_COUNT.equals(mSortType)) {
                    mSortType = PostReplyTask.PostReplyGetBody.SORT_PRAISE_COUNT;
                    // The default tab's label goes back to the ascending text, so the next tap on
                    // that tab starts from ascending time.
                    mTvCommentSortDefault.setText(R.string.post_comment_sort_default_asc);
                    mLayoutCommentSortDefault.setSelected(false);
                    mLayoutCommentSortHot.setSelected(true);

                    UmengEventParams params = new UmengEventParams();
                    params.put("click_pos_anime", "2 最热评论");
                    UmengStat.onStatEvent("post_reply_sort_click", params.mKeyValues);
                    if (mListener != null) {
                        mListener.onSortTypeChange(this);
                    }
                }
                break;
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.post_detail_info_bottom_view, this);
        // Binding runs after inflation because it looks up the child views by id; it also wires
        // onClick to the listed ids.
        ButterKnife.bind(this);
        mContext = context;

        // Marks the default tab selected to match the initial mSortType.
        mLayoutCommentSortDefault.setSelected(true);
    }
}
