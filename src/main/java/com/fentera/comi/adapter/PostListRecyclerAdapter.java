/*
 * Feeds a RecyclerView with a list of posts. When there are posts, the rows are an optional head
 * bar, an optional extract row, one row per post and a trailing loading or end row; when there are
 * none, there is a single empty-state row. Callers change the data through updatePosts,
 * updateUsers, removePosts, updatePraise, updatePost, clearPosts, updateExtractCount and the state
 * setters, none of which notify the view, and then call notifyDataChange to stamp the time and
 * redraw. getItemCount, getItemViewType and getPostInfo each work out the same row layout from
 * mInclude, mExtractCount, the post count and the flags, so a change to one must be made in all
 * three.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.PostListActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.viewholder.AbstractPostItemHolder;
import com.fentera.comi.viewholder.EmptyViewHolder;
import com.fentera.comi.viewholder.ListLoadingHolder;
import com.fentera.comi.viewholder.SimpleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TODO 注意对应的item种类增加时更改getItemCount()
 */
public class PostListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ITEM_TYPE_END is 0, which is also the starting value of viewType in getItemViewType.
     * ITEM_TYPE_POST_VIEW1 is public so that callers can pass it as the constructor's viewType.
     */
    private final static int ITEM_TYPE_END = 0;
    private final static int ITEM_TYPE_LOADING = 1;
    public final static int ITEM_TYPE_POST_VIEW1 = 2;
    private final static int ITEM_TYPE_EMPTY = 3;
    private final static int ITEM_TYPE_EXTRACT = 4;
    private final static int ITEM_TYPE_HEADBAR = 5;

    /**
     * Posts in display order. mPostIDs holds the same post ids so that updatePosts can skip
     * duplicates, and updatePosts and removePosts change both together. clearPosts empties the two
     * of them along with mUserMap.
     */
    private final List<PostInfo> mPostList = new ArrayList<>();
    private final Set<Long> mPostIDs = new HashSet<>();
    /**
     * Authors keyed by ccid. onBindViewHolder pairs each post with an author through this map.
     */
    private final Map<String, UserInfo> mUserMap = new HashMap<>();

    /**
     * Only setEnd, setLoading and setRetry write these flags, and setting any one to true clears
     * the other two, so at most one of them is true at a time.
     */
    private boolean isEnd = false; // 加载是否完成
    private boolean isLoading = false; // 是否正在加载
    private boolean isRetry = false; // 是否重试
    /**
     * Every post row gets this type. onCreateViewHolder builds holders only for the six ITEM_TYPE
     * constants.
     */
    private int mViewType = ITEM_TYPE_POST_VIEW1;
    private ListLoadingHolder.IListLoadingListener mListLoadingLis = null;
    private AbstractLinkageScrollListener mLinkageScrollLis = null;
    private int mEmptyViewHeight = 0;
    /**
     * Time of the last notifyDataChange call, in seconds. It is passed to every post holder on
     * bind.
     */
    private long mCurrentTime = 0;

    private PostFragment.AbstractPostFragmentListener mFragmentInnerLis = null;
    /**
     * Selects the list variant. "community" adds the head bar row, and the value also decides
     * whether comic links show, which empty text appears and whether the empty row has a button.
     */
    private String mInclude = null;

    private String mOrderType = null;
    private String mStatFrom;
    private String mStatFromName;

    private EmptyViewHolder.AbstractEmptyViewListener mEmptyViewLis = null;

    /**
     * When above zero, one extract row appears before the posts. Each post position then shifts
     * down by one.
     */
    private int mExtractCount = 0;
    private String mHonor = null;
    /**
     * Given to each post holder as the userId argument of updatePostData.
     */
    private long mAuthorIdOfComico;

    // 记录全局设置中是否是查看全部
    private boolean mSeeAll = false;

    /**
     * The preference is read once, here. A later change to it does not reach this adapter, and the
     * value fixes whether post holders show the hide-ID line.
     */
    public PostListRecyclerAdapter(int viewType, String inclue, String postType, String honor) {
        super();

        mViewType = viewType;
        mInclude = inclue;
        mOrderType = postType;
        mHonor = honor;
        mSeeAll = PreferenceTool.loadBoolean("see_all_set");
    }

    public void setAuthorIdOfComico(long authorId) {
        mAuthorIdOfComico = authorId;
    }

    /**
     * Maps an adapter position to a post index by taking off one for the "community" head bar and
     * one for the extract row. For example, with both present, position 2 gives index 0. Returns
     * null for the head bar, extract, trailing and out-of-range positions.
     */
    private PostInfo getPostInfo(int position) {
        int newPosition = position;

        if (TextTool.isSame(mInclude, "community")) {
            newPosition--;
        }
        if (mExtractCount > 0) {
            newPosition--;
        }

        if (newPosition >= 0 && newPosition < mPostList.size()) {
            return mPostList.get(newPosition);
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder result = null;

        switch (type) {
        case ITEM_TYPE_END: {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_end_view, viewGroup, false);
            result = new SimpleViewHolder(view);
            break;
        }
        case ITEM_TYPE_LOADING: {
            View view = View.inflate(viewGroup.getContext(), R.layout.list_loading_view, null);
            result = new ListLoadingHolder(view);
            break;
        }
        case ITEM_TYPE_POST_VIEW1: {
            // Comic links are enabled only for the "community", "hot", "discuss", "user" and
            // "send" variants.
            boolean showLink = false;

            if (!TextTool.isEmpty(mInclude)) {
                switch (mInclude) {
                case "community":
                case "hot":
                case "discuss":
                case "user":
                case "send":
                    showLink = true;
                    break;
                default:
                    break;
                }
            }
            View view = View.inflate(viewGroup.getContext(), R.layout.post_item_view1, null);
            PostItemHolder1 holder1 = new PostItemHolder1(view, showLink, mSeeAll, mInclude);
            // Passes the RecyclerView's measured width as it stands when the holder is built.
            holder1.updateParentWidth(viewGroup.getMeasuredWidth());
            // The divider line is hidden only in the "league" variant.
            holder1.setLineVisible(!"league".equals(mInclude));
            result = holder1;
            break;
        }
        case ITEM_TYPE_EMPTY: {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_view, viewGroup, false);
            result = new EmptyViewHolder(view);
            break;
        }
        case ITEM_TYPE_EXTRACT: {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_item_extract, viewGroup, false);
            result = new PostItemExtract(view);
            break;
        }
        case ITEM_TYPE_HEADBAR: {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_list_head_community_bar, viewGroup, false);
            result = new PostHeadBarHolder(view);
            break;
        }
        }

        return result;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
        case ITEM_TYPE_LOADING:
            if (holder instanceof ListLoadingHolder) {
                ListLoadingHolder holder1 = (ListLoadingHolder) holder;
                // Loading takes precedence over retry. The listener is set on every bind, so a
                // recycled holder always gets the current one.
                if (isLoading) {
                    holder1.setLoading();
                } else if (isRetry) {
                    holder1.setRetry();
                } else {
                    holder1.setEmpty();
                }
                holder1.setListListener(mListLoadingLis);
            }
            break;
        case ITEM_TYPE_POST_VIEW1:
            if (holder instanceof PostItemHolder1) {
                PostItemHolder1 holder1 = (PostItemHolder1) holder;
                UserInfo userInfo = null;

                // FIXME PostInfo可能返回null
                PostInfo postInfo = getPostInfo(position);
                if (postInfo != null && !TextTool.isEmpty(postInfo.ccid)) {
                    userInfo = mUserMap.get(postInfo.ccid);
                }

                // Each value is set again on every bind because holders are recycled across posts.
                holder1.updatePostData(postInfo, userInfo, mCurrentTime, mOrderType, mHonor, mAuthorIdOfComico);
                holder1.updateStatInfo(mStatFrom, mStatFromName);
                holder1.setLinkageScrollListener(mLinkageScrollLis);
                holder1.setFragmentListener(mFragmentInnerLis);
            }
            break;
        case ITEM_TYPE_EMPTY:
            if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder holder1 = (EmptyViewHolder) holder;
                holder1.setImage(R.drawable.empty_view_face_normal);

                // Picks the first line of empty text from the variant. A null, empty or unknown
                // mInclude falls back to the "hot" text.
                if (!TextTool.isEmpty(mInclude)) {
                    switch (mInclude) {
                    case "hot":
                    case "community":
                        holder1.setText(R.string.empty_post_list_line1_hot, -1);
                        break;
                    case "discuss":
                        holder1.setText(R.string.empty_post_list_line1_discuss, -1);
                        break;
                    case "send":
                        holder1.setText(R.string.empty_post_list_line1_send, -1);
                        break;
                    case "comic":
                        holder1.setText(R.string.empty_post_list_line1_comic, -1);
                        break;
                    case "user":
                        holder1.setText(R.string.empty_post_list_line1_author, -1);
                        break;
                    case "league":
                        holder1.setText(R.string.empty_post_list_line1_league, -1);
                        break;
                    case "user_send":
                        holder1.setText(R.string.empty_post_list_line1_user_send, -1);
                        break;
                    default:
                        holder1.setText(R.string.empty_post_list_line1_hot, -1);
                        break;
                    }
                } else {
                    holder1.setText(R.string.empty_post_list_line1_hot, -1);
                }

                holder1.updateViewHeight(mEmptyViewHeight);
                holder1.setEmptyBackground(R.color.common_background_no1);
                // Only the "send" and "discuss" variants show a button. In every other case the
                // listener is reset to null, so a recycled holder does not keep an earlier one.
                if ("send".equals(mInclude)) {
                    holder1.setButtonText(R.string.post_empty_btn_send);
                    holder1.setButtonVisible(true);
                    holder1.setEmptyViewListener(mEmptyViewLis, mInclude);
                } else if ("discuss".equals(mInclude)) {
                    holder1.setButtonText(R.string.post_empty_btn_discuss);
                    holder1.setButtonVisible(true);
                    holder1.setEmptyViewListener(mEmptyViewLis, mInclude);
                } else {
                    holder1.setButtonVisible(false);
                    holder1.setEmptyViewListener(null, null);
                }
            }
            break;

        case ITEM_TYPE_EXTRACT:
            if (holder instanceof PostItemExtract) {
                PostItemExtract holder1 = (PostItemExtract) holder;
                // Rebinds the count and listener each time so that a count changed by
                // updateExtractCount shows after notifyDataChange.
                holder1.updateExtractCount(mExtractCount);
                holder1.setFragmentListener(mFragmentInnerLis);
            }
        }
    }

    @Override
    public int getItemCount() {
        int result = 1;

        if (mPostList.size() > 0) {
            int extra = 0;
            if (TextTool.isSame(mInclude, "community")) {
                extra++;
            }
            // The trailing row exists only while loading, retrying or after the end.
            if (isEnd || isLoading || isRetry) {
                extra++;
            }
            if (mExtractCount > 0) {
                extra++;
            }

            result = mPostList.size() + extra;
        }

        return result;
    }

    /**
     * Row layout when posts exist: an optional "community" head bar at 0, then an extract row if
     * mExtractCount > 0, then the posts, then one trailing loading or end row. With "community", 2
     * extracts and 10 posts: 0 is the head bar, 1 the extract, 2 to 11 posts, and 12 the trailer
     * when loading, retrying or ended, 13 rows in all.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        // With no posts every position is the empty row, which matches the count of 1 from
        // getItemCount.
        if (mPostList.size() == 0) {
            viewType = ITEM_TYPE_EMPTY;
        } else {
            int offset = 0;
            if (TextTool.isSame(mInclude, "community")) {
                if (position == 0) {
                    // The head bar and extract rows return early, so only post and trailing
                    // positions reach the range check below.
                    return ITEM_TYPE_HEADBAR;
                }

                offset++;
            }

            if (mExtractCount > 0) {
                if (position == offset) {
                    return ITEM_TYPE_EXTRACT;
                }

                offset++;
            }

            // Outside the post range with neither loading, retry nor end set, viewType stays 0,
            // which equals ITEM_TYPE_END.
            if (position < offset || position >= mPostList.size() + offset) {
                if (isLoading || isRetry) {
                    viewType = ITEM_TYPE_LOADING;
                } else if (isEnd) {
                    viewType = ITEM_TYPE_END;
                }
            } else {
                viewType = mViewType;
            }
        }

        return viewType;
    }

    public void notifyDataChange() {
        // Converts milliseconds to seconds by integer division, so 1,500,999 ms becomes 1500. Call
        // this after the mutating methods, since they do not notify the view themselves.
        mCurrentTime = System.currentTimeMillis();
        if (mCurrentTime > 0) {
            // 单位为秒
            mCurrentTime /= 1000;
        }

        notifyDataSetChanged();
    }

    /**
     * @return 最后一个主题的ID, 列表为空时返回0
     */
    public long getLastPostID() {
        // Reads the last row of the list as it now stands, including any posts that updatePosts
        // prepended.
        long id = 0;
        if (mPostList.size() > 0) {
            id = mPostList.get(mPostList.size() - 1).post_id;
        }

        return id;
    }

    /**
     * Leaves the flags, extract count and listeners untouched and does not notify the view.
     */
    public void clearPosts() {
        mPostList.clear();
        mPostIDs.clear();
        mUserMap.clear();
    }

    /**
     * Returns how many posts were actually added, skipping ids that are already present, including
     * repeats within the same batch. With reverse set, the caller's list is reversed in place and
     * each post is then put at the front, so the batch ends up on top in its original order. For
     * example, existing [X] with [A,B,C] becomes [C,B,A] after the reverse, then [C,X], then
     * [B,C,X], then [A,B,C,X].
     */
    public int updatePosts(List<PostInfo> posts, boolean reverse) {
        int size = 0;

        if (posts != null && posts.size() > 0) {
            if (reverse) {
                Collections.reverse(posts);
            }

            for (PostInfo post : posts) {
                if (!mPostIDs.contains(post.post_id)) {
                    if (reverse) {
                        mPostList.add(0, post);
                    } else {
                        mPostList.add(post);
                    }
                    mPostIDs.add(post.post_id);
                    size++;
                }
            }
        }

        return size;
    }

    /**
     * Keeps the first UserInfo seen for each ccid. A later entry with the same ccid does not
     * replace it.
     */
    public void updateUsers(List<UserInfo> users) {
        if (users != null && users.size() > 0) {

            for (UserInfo user : users) {
                if (!mUserMap.containsKey(user.ccid)) {
                    mUserMap.put(user.ccid, user);
                }
            }
        }
    }

    /**
     * For each given post, scans the list for the first entry with the same post_id and removes it
     * along with its id. Authors stay in mUserMap. The cost grows with the number of given posts
     * times the list length.
     */
    public void removePosts(List<PostInfo> posts) {
        if (posts != null && posts.size() > 0) {
            for (PostInfo info : posts) {
                PostInfo existInfo = null;

                for (PostInfo pinfo : mPostList) {
                    if (pinfo.post_id == info.post_id) {
                        existInfo = pinfo;
                        break;
                    }
                }

                if (existInfo != null) {
                    mPostIDs.remove(existInfo.post_id);
                    mPostList.remove(existInfo);
                }
            }
        }
    }

    /**
     * Acts only on successful events and stops at the first matching post. The count rises for
     * PRAISED_ALREADY and falls for PRAISED_CANCEL; any other praise value is stored without
     * changing the count.
     */
    public void updatePraise(PraiseEvent event) {
        if (event != null && event.mOptResult) {
            for (PostInfo info : mPostList) {
                if (info.post_id == event.mPostID) {
                    info.praise = event.mPraise;
                    switch (info.praise) {
                    case BaseData.PRAISED_ALREADY:
                        info.praise_count++;
                        break;
                    case BaseData.PRAISED_CANCEL:
                        info.praise_count--;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies into the object already in the list, so the list keeps the same instance. Only the
     * first post with a matching id is updated.
     */
    public void updatePost(PostInfo postInfo) {
        if (postInfo != null) {
            for (PostInfo info : mPostList) {
                if (info.post_id == postInfo.post_id) {
                    info.deepCopy(postInfo);
                    break;
                }
            }
        }
    }

    /**
     * A change across zero adds or removes the extract row and shifts every post position. Call
     * notifyDataChange afterwards.
     */
    public void updateExtractCount(int extractCount) {
        mExtractCount = extractCount;
    }

    /**
     * Setting true clears the loading and retry flags; setting false changes only this flag.
     */
    public void setEnd(boolean end) {
        isEnd = end;
        if (isEnd) {
            isLoading = false;
            isRetry = false;
        }
    }

    /**
     * Setting true clears the retry and end flags so that the trailing row shows loading.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (isLoading) {
            isRetry = false;
            isEnd = false;
        }
    }

    /**
     * Setting true clears the loading and end flags so that the trailing row shows retry.
     */
    public void setRetry(boolean retry) {
        isRetry = retry;
        if (isRetry) {
            isLoading = false;
            isEnd = false;
        }
    }

    public void setStatInfo(String statFrom, String statFromName) {
        mStatFrom = statFrom;
        mStatFromName = statFromName;
    }

    public void setListLoadingListener(ListLoadingHolder.IListLoadingListener listener) {
        mListLoadingLis = listener;
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener listener) {
        mLinkageScrollLis = listener;
    }

    public void setEmptyViewListener(EmptyViewHolder.AbstractEmptyViewListener listener) {
        mEmptyViewLis = listener;
    }

    /**
     * True when no posts are held, which is also when the adapter shows its single empty row.
     */
    public boolean isEmpty() {
        return mPostList.size() <= 0;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setEmptyViewHeight(int height) {
        mEmptyViewHeight = height;
    }

    public void setFragmentListener(PostFragment.AbstractPostFragmentListener fragmentInnerLis) {
        mFragmentInnerLis = fragmentInnerLis;
    }

    /**
     * Head bar row with two zones. Each zone opens PostListActivity with a fixed page key, zero
     * ids and a title taken from resources.
     */
    private static class PostHeadBarHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public PostHeadBarHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.item_headbar_comicool_zone).setOnClickListener(this);
            itemView.findViewById(R.id.item_headbar_pic_zone).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.item_headbar_comicool_zone:
                itemView.getContext().startActivity(new ComiIntent.Builder(itemView.getContext(), PostListActivity.class)
                        .putPostListPageParams("offical", 0L, 0L, 0L, 0L,
                                itemView.getResources().getString(R.string.post_offical), null).build());
                break;
            case R.id.item_headbar_pic_zone:
                itemView.getContext().startActivity(new ComiIntent.Builder(itemView.getContext(), PostListActivity.class)
                        .putPostListPageParams("finepic_area", 0L, 0L, 0L, 0L,
                                itemView.getResources().getString(R.string.post_finepic), null).build());
                break;
            }
        }
    }

    private static class PostItemExtract extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Taken from the item view at construction and used to format the title text.
         */
        @NonNull
        Context mContext;
        private RelativeLayout mLayout;
        private TextView mTxtTitle;
        private PostFragment.AbstractPostFragmentListener mFragmentInnerLis = null;

        public PostItemExtract(View itemView) {
            super(itemView);

            mContext = itemView.getContext();
            mLayout = (RelativeLayout) itemView.findViewById(R.id.post_item_extract_layout);
            mTxtTitle = (TextView) itemView.findViewById(R.id.post_item_extract_title);

            mLayout.setOnClickListener(this);
        }

        /**
         * Negative counts show as 0. The count goes through ConvertTool.convertLargeNumber before
         * it is put into the formatted title.
         */
        public void updateExtractCount(int count) {
            if (count < 0) {
                count = 0;
            }

            mTxtTitle.setText(String.format(mContext.getString(R.string.post_extract_txt), ConvertTool.convertLargeNumber(count)));
        }

        public void setFragmentListener(PostFragment.AbstractPostFragmentListener fragmentInnerLis) {
            mFragmentInnerLis = fragmentInnerLis;
        }

        @Override
        public void onClick(View v) {
            if (mFragmentInnerLis != null) {
                mFragmentInnerLis.onExtractItemClick();
            }
        }
    }

    /**
     * Post row holder. It builds on the inherited binding to add an optional hide-ID line, adjust
     * the title style, show or hide the comic link and refresh the images. It also routes clicks
     * on the link, avatar and author area and copies the hide ID to the clipboard on a long click.
     */
    public static class PostItemHolder1 extends AbstractPostItemHolder implements View.OnLongClickListener {
        private boolean mShowLink = false;
        private boolean mShowHideID = false;

        private TextView mLinkComicTitle;
        private TextView mLinkComicSubtitle;
        private ImageView mLinkIcon;
        private LinearLayout mLinkLayout;
        private LinearLayout mLayoutPostAuthor;
        private TextView mTxtHideID;

        public PostItemHolder1(View itemView, boolean showLink, boolean showHideID, String include) {
            super(itemView, include);
            mShowLink = showLink;
            mShowHideID = showHideID;

            mLinkComicTitle = (TextView) itemView.findViewById(R.id.post_item_comic_title);
            mLinkComicSubtitle = (TextView) itemView.findViewById(R.id.post_item_comic_subtitle);
            mLinkIcon = (ImageView) itemView.findViewById(R.id.post_item_link);
            mLinkLayout = (LinearLayout) itemView.findViewById(R.id.post_item_link_layout);
            mTxtHideID = (TextView) itemView.findViewById(R.id.post_item_hide_id);
            mLayoutPostAuthor = (LinearLayout) itemView.findViewById(R.id.layout_post_author);

            // Visibility is fixed once, when the holder is created, from the adapter's see-all
            // preference.
            mTxtHideID.setVisibility(mShowHideID ? View.VISIBLE : View.GONE);

            // Clicks on these views go to onClick, and ids it does not handle go on to the
            // inherited onClick.
            mLinkIcon.setOnClickListener(this);
            mLinkComicTitle.setOnClickListener(this);
            mLayout.setOnLongClickListener(this);
            mUserAvatar.setOnClickListener(this);
            mLayoutPostAuthor.setOnClickListener(this);
        }

        @Override
        public void updatePostData(PostInfo post, UserInfo user, long currentTime, String postType, String honor, long userId) {
            // Runs the inherited binding first, then reads mPostInfo and mUserInfo for the extra
            // views.
            super.updatePostData(post, user, currentTime, postType, honor, userId);

            // The color is set back to common_text_no6 on every bind because onLongClick changes
            // it to common_text_no1. The text stays empty unless both the user and the post are
            // present.
            if (mShowHideID) {
                if (mUserInfo != null && mPostInfo != null) {
                    mTxtHideID.setText(String.format(mContext.getString(R.string.dev_hide_id),
                            !TextTool.isEmpty(mUserInfo.ccid) ? mUserInfo.ccid : "",
                            String.valueOf(mPostInfo.post_id)));
                    mTxtHideID.setTextColor(mContext.getResources().getColor(R.color.common_text_no6));
                } else {
                    mTxtHideID.setText(null);
                }
            } else {
                mTxtHideID.setText(null);
            }

            updatePostTitle();

            // The title is bold at the 15 size when content is shown, and regular at the 14 size
            // when it is not.
            boolean showContent = updatePostContent();
            if (showContent) {
                mTxtTitle.getPaint().setFakeBoldText(true);
                mTxtTitle.getPaint().setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.common_font_size_15));
            } else {
                mTxtTitle.getPaint().setFakeBoldText(false);
                mTxtTitle.getPaint().setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.common_font_size_14));
            }


            // The link row shows only when links are enabled and the post has either a comic title
            // or a nonzero comic_id.
            if (!mShowLink
                    || (mPostInfo == null
                        || (TextTool.isEmpty(mPostInfo.comic_title) && mPostInfo.comic_id == 0))) {
                mLinkComicTitle.setVisibility(View.GONE);
                mLinkComicSubtitle.setVisibility(View.GONE);
                mLinkIcon.setVisibility(View.GONE);
                mLinkLayout.setVisibility(View.GONE);
            } else {
                mLinkComicTitle.setText(mPostInfo.comic_title);
                mLinkComicTitle.setVisibility(View.VISIBLE);
                if (!TextTool.isEmpty(mPostInfo.comic_subtitle)) {
                    mLinkComicSubtitle.setText(String.format(mContext.getString(R.string.post_item_subtitle), mPostInfo.comic_subtitle));
                    mLinkComicSubtitle.setVisibility(View.VISIBLE);
                } else {
                    mLinkComicSubtitle.setVisibility(View.GONE);
                }
                mLinkIcon.setVisibility(View.VISIBLE);
                mLinkLayout.setVisibility(View.VISIBLE);
            }

            updatePostImages();
        }

        @Override
        public void onClick(View v) {
            // When the linkage listener reports that something outside the list handles the click,
            // every click here is ignored, including the inherited handling.
            if (mLinkageScrollLis != null && mLinkageScrollLis.isOutsideListHandleClick()) {
                return;
            }

            switch (v.getId()) {
            case R.id.post_item_comic_title:
            case R.id.post_item_link:
                // A comic_id of 0 means there is nothing to open.
                if (mPostInfo != null && mPostInfo.comic_id != 0) {
                    mContext.startActivity(new ComiIntent.Builder(mContext, ComicDetailsActivity.class)
                            .putDetailsPageParams(mPostInfo.comic_id).putStatInfo(mStatFrom, mStatFromName).build());
                }
                break;
            case R.id.post_item_user_avatar:
            case R.id.layout_post_author:
                // Nothing opens unless mPostInfo.ccid holds a decimal long.
                if (mPostInfo != null && !TextTool.isEmpty(mPostInfo.ccid)) {
                    long ccid;
                    try {
                        ccid = Long.parseLong(mPostInfo.ccid);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // When no author is known, the nickname passed on is the empty string.
                    mContext.startActivity(new ComiIntent.Builder(mContext, UserHomePageActivity.class)
                            .putUserPageParams(ccid, mUserInfo != null ? mUserInfo.nickname : "", 0)
                            .putStatInfo("\u793e\u533a\u5e16\u5b50\u5217\u8868", "\u793e\u533a\u5e16\u5b50\u5217\u8868").build());
                }
                break;

            default:
                super.onClick(v);
                break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Copies the current hide-ID text under the label "HideID" and marks it with
            // common_text_no1 until the next bind. It returns false when the line is off, so the
            // long press is not consumed.
            if (mShowHideID && mTxtHideID != null) {
                mTxtHideID.setTextColor(mContext.getResources().getColor(R.color.common_text_no1));
                ThirdPartTool.copyToClipboard("HideID", mTxtHideID.getText());
                return true;
            }

            return false;
        }
    }
}
