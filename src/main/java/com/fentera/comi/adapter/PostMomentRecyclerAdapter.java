/*
 * Shows a feed of activity on the user's posts (replies, praises, rewards and featured or pinned
 * entries) as a RecyclerView list. addPostMoment merges posts, users and replies into lookup
 * tables keyed by id and appends moment entries; each moment row resolves its texts, images and
 * user block at bind time by looking up ids in those tables. The row order is an optional
 * unread-praise header at position 0 when the unread count is above zero, then one row per moment,
 * then a loading footer whose look follows setBottomState. A footer retry is forwarded to the
 * registered listener, a header click clears the count and opens the praise page, and a moment
 * click opens the post's detail page.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.PostDetailActivity;
import com.fentera.comi.activity.PraiseMomentActivity;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostMomentInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.viewholder.ListLoadingHolder;
import com.fentera.comi.widget.PostItemThreeImages;
import com.fentera.comi.widget.UserAvatarView;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostMomentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListLoadingHolder.IListLoadingListener {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; only the moment type is public.
     */
    private final static int ITEM_TYPE_PRAISE_CNT = 0;
    private final static int ITEM_TYPE_BOTTOM    = 1;
    public final static int ITEM_TYPE_MOMENT      = 2;

    /**
     * Footer states, mapped in onBindViewHolder to setLoadMore, setLoading, setRetry and setEnd on
     * the footer holder; a value outside these four leaves the footer as it was last bound.
     */
    public final static int BOTTOM_STATE_GETMORE = 0;
    public final static int BOTTOM_STATE_LOADING = 1;
    public final static int BOTTOM_STATE_GETERROR= 2;
    public final static int BOTTOM_STATE_END     = 3;

    private Context                               mContext;
    private int                                   mBottomState = BOTTOM_STATE_GETMORE;
    private PostMomentRecyclerAdapterListener     mListener;

    /**
     * Lookup tables filled by addPostMoment and read by moment rows at bind time; a later entry
     * with the same id replaces the earlier one, and nothing in this class removes entries.
     */
    private LongSparseArray<PostInfo>             mPostMap = new LongSparseArray<>();
    private Map<String,UserInfo>                  mUserMap = new HashMap<>();
    private LongSparseArray<PostReplyInfo>        mReplyMap = new LongSparseArray<>();
    private ArrayList<PostMomentInfo>             mPostMomentList = new ArrayList<>();
    /**
     * Above zero, this adds the header row at position 0 and shifts every moment row down by one.
     */
    private int                                   mUnReadPraise = 0;
    private long                                  mSessionCurrTime;

    public PostMomentRecyclerAdapter(Context ctx) {
        mContext = ctx;
        // Taken once per adapter, so every row's relative time is computed against the same
        // instant rather than the moment each row is bound.
        mSessionCurrTime = System.currentTimeMillis();
        if (mSessionCurrTime > 0) {
            mSessionCurrTime /= 1000;   //到秒
        }
    }

    /**
     * Gives the idx field of the most recently appended moment, or 0 when no moment has been added
     * yet.
     */
    public int getLastMomentIdx() {
        if (mPostMomentList != null && mPostMomentList.size() > 0) {
            return mPostMomentList.get(mPostMomentList.size() -1).idx;
        }
        return 0;
    }

    /**
     * Ids of every post gathered across all addPostMoment calls, in the ascending key order
     * LongSparseArray keeps.
     */
    public List<Long> getPostIds() {
        if (mPostMap == null) {
            return null;
        }

        List<Long> ids = new ArrayList<>();
        for (int i = 0 ; i < mPostMap.size(); ++i) {
            ids.add(mPostMap.keyAt(i));
        }
        return ids;
    }

    /**
     * Ids of every reply gathered so far, ascending, built the same way as getPostIds.
     */
    public List<Long> getReplyIds() {
        if (mReplyMap == null) {
            return null;
        }

        List<Long> ids = new ArrayList<>();
        for (int i = 0 ; i < mReplyMap.size(); ++i) {
            ids.add(mReplyMap.keyAt(i));
        }
        return ids;
    }

    /**
     * User ids gathered so far; HashMap iteration gives no defined order.
     */
    public List<String> getUserIds() {
        if (mUserMap == null) {
            return null;
        }

        List<String> ids = new ArrayList<>();
        for (Map.Entry<String,UserInfo> entry : mUserMap.entrySet()) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    /**
     * Notifies the whole list so the footer is rebound with the new state.
     */
    public void setBottomState(int state) {
        mBottomState = state;
        notifyDataSetChanged();
    }

    public void setListener(PostMomentRecyclerAdapterListener l) {
        mListener = l;
    }

    /**
     * No notify is sent here, yet the count changes getItemCount and the position of every moment
     * row, so the caller must notify the adapter afterwards.
     */
    public void setUnReadPraiseCount(int cnt) {
        mUnReadPraise = cnt;
    }

    /**
     * Null list arguments and null entries are skipped, map entries with a repeated id are
     * overwritten, and moments are appended without any duplicate check. No notify is sent, so the
     * caller refreshes the list.
     */
    public void addPostMoment(List<PostInfo> posts, List<PostMomentInfo> moments,List<UserInfo> users,List<PostReplyInfo> replys) {
        if (posts != null) {
            for (PostInfo info : posts) {
                if (info != null) {
                    mPostMap.put(info.post_id, info);
                }
            }
        }

        if (users != null) {
            for (UserInfo info : users) {
                if (info != null) {
                    mUserMap.put(info.ccid, info);
                }
            }
        }

        if (replys != null) {
            for (PostReplyInfo info : replys) {
                if (info != null) {
                    mReplyMap.put(info.reply_id,info);
                }
            }
        }

        if (moments != null) {
            mPostMomentList.addAll(moments);
        }
    }

    public int getPostMomentCount() {
        return mPostMomentList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the three constants falls through and returns null.
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case ITEM_TYPE_PRAISE_CNT: {
                result = new PraiseCntItemHolder(LayoutInflater.from(mContext).inflate(R.layout.post_moment_item_prasiecnt,parent,false));
            }break;
            case ITEM_TYPE_MOMENT : {
                result = new PostMomentItemHolder(LayoutInflater.from(mContext).inflate(R.layout.post_moment_item_view,parent,false));
            }break;
            case ITEM_TYPE_BOTTOM : {
                ListLoadingHolder bottomHolder = new ListLoadingHolder(LayoutInflater.from(mContext).inflate(R.layout.list_loading_view,parent,false));
                result = bottomHolder;
                // The footer calls back into onRetry on this adapter.
                bottomHolder.setListListener(this);
            }break;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case ITEM_TYPE_PRAISE_CNT : {
                if (holder instanceof PraiseCntItemHolder) {
                    ((PraiseCntItemHolder)holder).setUnReadCount(mUnReadPraise);
                }
            }break;
            case ITEM_TYPE_MOMENT : {
                if (holder instanceof PostMomentItemHolder) {
                    // Removes the header offset. Example: unread count 3 with two moments gives
                    // positions 0 header, 1 and 2 moments 0 and 1, and 3 footer, so position 2
                    // becomes index 1.
                    if (mUnReadPraise > 0) {
                        position -= 1;
                    }

                    // Guards the index so a position that does not map to a moment binds nothing.
                    if (position >= 0 && position < mPostMomentList.size()) {
                        PostMomentInfo moment = mPostMomentList.get(position);
                        ((PostMomentItemHolder)holder).updateMoment(moment,mSessionCurrTime);
                    }
                }
            }break;
            case ITEM_TYPE_BOTTOM : {
                if (holder instanceof ListLoadingHolder) {
                    ListLoadingHolder bottomHolder = (ListLoadingHolder)holder;
                    // Set again on every bind as well as at creation, so a recycled footer still
                    // reports to this adapter.
                    bottomHolder.setListListener(this);

                    switch (mBottomState) {
                        case BOTTOM_STATE_GETMORE: {
                            bottomHolder.setLoadMore();
                        } break;
                        case BOTTOM_STATE_GETERROR: {
                            bottomHolder.setRetry();
                        } break;
                        case BOTTOM_STATE_LOADING: {
                            bottomHolder.setLoading();
                        }break;
                        case BOTTOM_STATE_END: {
                            bottomHolder.setEnd();
                        }break;
                    }
                }
            }break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: five moments give 7 rows with unread praises and 6 without.
        if (mUnReadPraise > 0) {
            return mPostMomentList.size() + 2;  //moment size + 底部loading + 未读赞

        } else {
            return mPostMomentList.size() + 1;  //moment size + 底部loading
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with no moments and a positive count position 0 is the
        // header and position 1 the footer; with a count of zero position 0 is the footer.
        if (mUnReadPraise > 0 && position == 0) {
            return ITEM_TYPE_PRAISE_CNT;
        } else if (position == getItemCount() - 1) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_MOMENT;
        }
    }

    /**
     * Called by footer holders that registered this adapter as their listener; does nothing until
     * setListener supplies a listener.
     */
    @Override
    public void onRetry() {
        if (mListener != null) {
            mListener.onPostMomentRetry();
        }
    }

    /**
     * Header row showing the unread praise count; it reads and clears the outer adapter's count.
     */
    private class PraiseCntItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView  mTvCnt;

        public PraiseCntItemHolder(View itmView) {
            super(itmView);
            mTvCnt = (TextView)itmView.findViewById(R.id.post_moment_item_tv_praisecnt);
            mTvCnt.setOnClickListener(this);
        }

        public void setUnReadCount(int cnt) {
            // Fills the count into the formatted string resource.
            mTvCnt.setText(mTvCnt.getResources().getString(R.string.post_moment_unread_praise,cnt));
        }

        @Override
        public void onClick(View v) {
            //view handle
            mUnReadPraise = 0;
            // Clearing the count removes the header and moves every moment up one position, so the
            // whole list is refreshed before the praise page opens.
            notifyDataSetChanged();

            //jump to praise page
            mTvCnt.getContext().startActivity(new ComiIntent.Builder(mTvCnt.getContext(), PraiseMomentActivity.class)
                    .build());
        }
    }

    /**
     * Moment row; it reads the outer adapter's post, user and reply tables and keeps the bound
     * post for its click handler.
     */
    private class PostMomentItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context            mContext;
        private PostInfo           mPostInfo;
        private UserAvatarView     mAvatarView;
        private TextView           mTvNickName;
        private ImageView          mIvIdentity;
        private View               mLayoutUserInfo;
        private TextView           mTvSourceContent;
        private TextView           mTvMsgContent;
        private PostItemThreeImages mImages;
        private TextView           mTvUpdateTime;

        public PostMomentItemHolder(View itmView) {
            super(itmView);
            mContext = itmView.getContext();
            mAvatarView = (UserAvatarView)itmView.findViewById(R.id.post_moment_item_user_avatar);
            mTvNickName = (TextView)itmView.findViewById(R.id.post_moment_item_usernick);
            mIvIdentity = (ImageView)itmView.findViewById(R.id.post_moment_item_iv_identity);
            mLayoutUserInfo = itmView.findViewById(R.id.post_moment_layout_userinfo);
            mTvSourceContent = (TextView)itmView.findViewById(R.id.post_moment_item_tv_source_content);
            mTvMsgContent = (TextView)itmView.findViewById(R.id.post_moment_item_tv_msg_content);
            mImages = (PostItemThreeImages)itmView.findViewById(R.id.post_moment_item_images);
            mTvUpdateTime = (TextView)itmView.findViewById(R.id.post_moment_item_tv_update_time);
            itmView.findViewById(R.id.post_moment_item_layout).setOnClickListener(this);
        }

        public void updateMoment(PostMomentInfo info,long currTime) {
            // Holders are recycled, so images, the user block and the praise drawable from the
            // previous moment are cleared first; without this, a row that returns early or has no
            // user would show stale content.
            mAvatarView.freeImage();
            mImages.freeImages();
            mImages.setVisibility(View.GONE);
            mLayoutUserInfo.setVisibility(View.GONE);
            mTvMsgContent.setCompoundDrawables(null,null,null,null);
            mPostInfo = null;

            if (info == null) {
                return;
            }

            // A moment whose post is not in the table stays as the blank, reset row.
            PostInfo postInfo = mPostMap.get(info.post_id);
            if (postInfo == null) {
                return;
            }
            // Set only once a post is found. An early return above leaves it null, so a blank
            // row opens nothing.
            mPostInfo = postInfo;

            String sourceContentStr = null;
            String messageStr = null;
            UserInfo userInfo = null;

            Resources res = mContext.getResources();
            // A type not listed here leaves both strings null, which clears both text views below.
            switch (info.type) {
                case "reply2post" : {
                    //我的楼主：标题 or 内容 or 图
                    if (!TextTool.isEmpty(postInfo.post_title)) {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix) + postInfo.post_title;
                    } else if (!TextTool.isEmpty(postInfo.getRichText())) {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix) + postInfo.getRichText();
                    } else {
                        // Used when the post has neither a title nor rich text: only the prefix is
                        // shown, and the post's images are shown instead.
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix);
                        mImages.setVisibility(View.VISIBLE);
                        mImages.updatePostImages(postInfo);
                    }

                    // The reply's author fills the user block; if the reply is not in the table,
                    // the message and user block stay empty.
                    PostReplyInfo reply = mReplyMap.get(info.reply_id);
                    if (reply != null) {
                        messageStr = reply.getTextContent();
                        userInfo = mUserMap.get(reply.ccid);
                    }
                }break;
                case "reply2reply" : {
                    //回复楼中楼，显示我的楼中楼
                    PostReplyInfo reply = mReplyMap.get(info.reply_id);
                    if (reply != null) {
                        messageStr = reply.getTextContent();
                        // ref_id is resolved in the same reply table; when the quoted reply was
                        // not loaded, the source line stays null while the message still shows.
                        PostReplyInfo refReply = mReplyMap.get(reply.ref_id);
                        if (refReply != null) {
                            sourceContentStr = res.getString(R.string.post_moment_myreply_prefix) + refReply.getTextContent();
                        }

                        userInfo = mUserMap.get(reply.ccid);
                    }
                }break;
                // No message is set here; the praise branch below supplies it only when the
                // praising user has a nickname.
                case "praise2reply" : {
                    PostReplyInfo reply = mReplyMap.get(info.reply_id);
                    if (reply != null) {
                        sourceContentStr = res.getString(R.string.post_moment_myreply_prefix) + reply.getTextContent();
                    }
                }break;
                case "praise2post" :
                case "reward2post" : {
                    //主贴title非空，显示主贴Title,msg
                    //主贴title为空，显示主贴内容，msg
                    //主贴都是图片，显示msg，主贴图片
                    if (!TextTool.isEmpty(postInfo.post_title)) {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix) + postInfo.post_title;
                    } else if (!TextTool.isEmpty(postInfo.getRichText())) {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix) + postInfo.getRichText();
                    } else {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix);
                        mImages.setVisibility(View.VISIBLE);
                        mImages.updatePostImages(postInfo);
                    }
                    // The moment's own update_txt is the message for praises and rewards on a
                    // post.
                    messageStr = info.update_txt;
                }break;
                case "extract" :
                case "top" :
                case "finepic" : {
                    //精华加入，置顶加入，快照加入，显示过程信息，主贴标题、内容或图
                    if (!TextTool.isEmpty(postInfo.post_title)) {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix) + postInfo.post_title;
                    } else if (!TextTool.isEmpty(postInfo.getRichText())) {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix) + postInfo.getRichText();
                    } else {
                        sourceContentStr = res.getString(R.string.post_moment_mypost_prefix);
                        mImages.setVisibility(View.VISIBLE);
                        mImages.updatePostImages(postInfo);
                    }
                    messageStr = info.update_txt;
                }break;
            }

            // Shows the post's update_time relative to the session time in seconds, not a time
            // taken from the moment itself.
            mTvUpdateTime.setText(String.format(mContext.getString(R.string.post_item_last_reply_time),
                    ConvertTool.convertTimeToShowFormat(currTime,postInfo.update_time)));

            mTvSourceContent.setText(sourceContentStr);
            mTvMsgContent.setText(messageStr);

            // For praise types the message becomes the nickname plus update_txt. Example: nickname
            // Ann gives blue for characters 0 to 3 and the skin text color from 3 to the end,
            // space included. Without a nickname the message set in the switch stays.
            if (TextTool.isSame(info.type,"praise2post") || TextTool.isSame(info.type,"praise2reply")) {
                // xx赞了 x
                UserInfo extraUserInfo = mUserMap.get(info.ccid);
                if (extraUserInfo != null && !TextTool.isEmpty(extraUserInfo.nickname)) {
                    SpannableString spanStr = new SpannableString(extraUserInfo.nickname + " " + info.update_txt);
                    spanStr.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_blue)), 0, extraUserInfo.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.common_text_no1)),
                            extraUserInfo.nickname.length(), spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvMsgContent.setText(spanStr);
                }
                // Adds the praise icon on the right even when no nickname was found; the reset at
                // the start of updateMoment removes it on the next bind.
                mTvMsgContent.setCompoundDrawablesWithIntrinsicBounds(null,null,res.getDrawable(R.drawable.praise_rose_normal),null);
                mTvMsgContent.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.common_gap));
            } else if (TextTool.isSame(info.type,"reward2post")) {
                // xx打赏 xx
                UserInfo extraUserInfo = mUserMap.get(info.ccid);
                // Same two-color message as for praises but without the icon.
                if (extraUserInfo != null && !TextTool.isEmpty(extraUserInfo.nickname)) {
                    SpannableString spanStr = new SpannableString(extraUserInfo.nickname + " " + info.update_txt);
                    spanStr.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_blue)), 0, extraUserInfo.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.common_text_no1)),
                            extraUserInfo.nickname.length(), spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvMsgContent.setText(spanStr);
                }
            }

            //更新userinfo
            if (userInfo != null) {
                // Only the reply2post and reply2reply branches set userInfo, so the user block
                // stays hidden for all other types.
                mLayoutUserInfo.setVisibility(View.VISIBLE);
                // Identity values 1, 2 and 4 pick a badge drawable; any other value hides the
                // badge and drops its image.
                if (userInfo.identity == 1) {
                    mIvIdentity.setVisibility(View.VISIBLE);
                    mIvIdentity.setImageResource(R.drawable.identity_author);
                } else  if (userInfo.identity == 2) {
                    mIvIdentity.setVisibility(View.VISIBLE);
                    mIvIdentity.setImageResource(R.drawable.identity_offical);
                } else  if (userInfo.identity == 4) {
                    mIvIdentity.setVisibility(View.VISIBLE);
                    mIvIdentity.setImageResource(R.drawable.identity_actor);
                } else {
                    mIvIdentity.setVisibility(View.GONE);
                    mIvIdentity.setImageDrawable(null);
                }
                mAvatarView.setIsAuthor(userInfo.author_id != 0);
                // A missing level_info is passed as level 0.
                mAvatarView.loadAvatarByKey(userInfo.avatar, userInfo.icon, userInfo.level_info != null ? userInfo.level_info.level : 0);
                //昵称与"回复了你"分段着色
                SpannableString spanStr = new SpannableString(userInfo.nickname + res.getString(R.string.post_moment_replyed_you));
                spanStr.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.common_text_no1)), 0, userInfo.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The blue span covers the three characters after the nickname. Example: nickname
                // Ann of length 3 gives blue for 3 to 6 and text color from 6 to the end.
                spanStr.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_blue)), userInfo.nickname.length(), userInfo.nickname.length() + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.common_text_no1)),
                        userInfo.nickname.length() + 3, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvNickName.setText(spanStr);
            }
        }

        @Override
        public void onClick(View v) {
            //view action
            switch (v.getId()) {
                // Only the row layout registers this holder as its click listener.
                case R.id.post_moment_item_layout : {
                    //跳转主贴
                    if (mPostInfo != null && mPostInfo.post_id != 0) {
                        // The author comes from the user table by the post's ccid, with the
                        // signed-in account as a fallback when that account wrote the post.
                        UserInfo  author = mUserMap.get(mPostInfo.ccid);
                        if (author == null) {
                            ComiAccountInfo account = UserCache.getCurrentAccount();
                            if (account != null && TextTool.isSame(account.mUserID,mPostInfo.ccid)) {
                                author = account.toUserInfo();
                            }
                        }

                        //jump to post detail page
                        if (author != null) {
                            // With a known author the detail page gets the full post and its
                            // author; otherwise only the post id is passed and the post and author
                            // are null.
                            mContext.startActivity(new ComiIntent.Builder(mContext, PostDetailActivity.class)
                                    .putPostDetailPageParams(mPostInfo, author,mPostInfo.post_id)
                                    .putStatInfo(null,"帖子提醒")
                                    .build());
                        } else {
                            mContext.startActivity(new ComiIntent.Builder(mContext, PostDetailActivity.class)
                                    .putPostDetailPageParams(null,null,mPostInfo.post_id)
                                    .putStatInfo(null,"帖子提醒")
                                    .build());
                        }
                    }
                }break;
            }
        }
    }

    /**
     * Callback for the footer's retry action, fired through onRetry.
     */
    public interface PostMomentRecyclerAdapterListener {
        void onPostMomentRetry();
    }
}
