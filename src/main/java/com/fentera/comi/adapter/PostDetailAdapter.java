/*
 * Builds the row sequence of a list screen that shows one post and its replies. When the post
 * reports complete info, the rows are a header, one row per title/text/image piece, a bottom row,
 * the replies, a loading bar and a trailing placeholder; otherwise only the reply, loading-bar and
 * placeholder rows remain. setPostInfo flattens the post's rich content into mPostRichList, and
 * addReplyInfo appends replies with duplicate ids skipped and records users by ccid. getCount,
 * getItemViewType, getPostRichItem, getPostReplyByPosition and getView all rely on the same offset
 * of rich count plus two, so they must change together. getView recycles each row type and passes
 * the image and loading-bar callbacks on to the listener set through setListener.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.post.PostInfoBottomView;
import com.fentera.comi.view.post.PostInfoHeaderView;
import com.fentera.comi.view.post.PostLongImageView;
import com.fentera.comi.view.post.ReplyItemView;
import com.fentera.comi.widget.ListLoadingItemView;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostDetailAdapter extends BaseAdapter implements ListLoadingItemView.IListLoadingItemListener, PostLongImageView.LongImageViewListener {

    /**
     * Platform line separator, or a fixed fallback when the property is empty; setPostInfo hands
     * it to String.split, which reads it as a regular expression.
     */
    private static final String LINE_SPERATOR = TextTool.isEmpty(System.getProperty("line.separator")) ? "/n" : System.getProperty("line.separator");

    /**
     * One of the BOTTOM_STATE_* values, set from outside; it picks the loading-bar mode in getView
     * and also decides in getItemViewType whether an empty reply list shows a tip row.
     */
    private int mBottomState;

    public static final int BOTTOM_STATE_GETMORE = 0x00;
    public static final int BOTTOM_STATE_LOADING = 0x01;
    public static final int BOTTOM_STATE_GETERROR = 0x02;
    public static final int BOTTOM_STATE_END = 0x03;

    public interface PostDetailAdapterListener {
        void onDeleteReplyClick(long reply_id);

        void onReplyItemClick(long reply_id, String ccid);

        void onNeedRetry();

        void onSortTypeChange(PostInfoBottomView view);

        void onRewardClick(PostInfoBottomView view);

        void onBuyClick(PostInfoBottomView view);

        void onRequestStoragePermissioin(Runnable runnable);
    }

    /**
     * Replies in arrival order, so a reply's index plus one is the floor number shown in quotes;
     * addReplyInfo keeps reply_id unique here.
     */
    private ArrayList<PostReplyInfo> mReplyList;
    /**
     * Keyed by ccid; a later UserInfo with the same ccid replaces the earlier one.
     */
    private Map<String, UserInfo> mUserInfoMap;

    /**
     * Epoch seconds captured once in the constructor and given to every reply and bottom row, so
     * all rows measure time against the same moment.
     */
    private long mSessionCurrTime;

    private PostDetailAdapterListener mListener;

    private boolean mShowHideID;
    /**
     * Rows between the header and the bottom row: an optional title piece first, then the text and
     * image pieces kept by setPostInfo.
     */
    private final ArrayList<PostInfo.PostRich> mPostRichList = new ArrayList<PostInfo.PostRich>();
    private PostInfo mPostInfo;
    private UserInfo mPostUserInfo;
    //  颜色变换
    private ForegroundColorSpan mRefFloorTxtColor;
    private Context mContext;

    public PostDetailAdapter(Context context) {
        mReplyList = new ArrayList<PostReplyInfo>();
        mUserInfoMap = new HashMap<String, UserInfo>();
        mBottomState = BOTTOM_STATE_GETMORE;

        mContext = context;
        // session time in seconds
        mSessionCurrTime = System.currentTimeMillis();
        // Only divides when the clock reads positive, so a zero or negative value is kept as is.
        if (mSessionCurrTime > 0) {
            mSessionCurrTime /= 1000;
        }

        // One span instance is shared by all reply rows; getView attaches it to a new
        // SpannableString each time.
        mRefFloorTxtColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.post_item_orange));

        mShowHideID = PreferenceTool.loadBoolean("see_all_set");
    }

    public void setBottomState(int state) {
        mBottomState = state;
    }

    public void setListener(PostDetailAdapterListener listener) {
        mListener = listener;
    }

    /**
     * The rich list is rebuilt from scratch on each call; this does not call notifyDataSetChanged,
     * so the caller must do so for the list to refresh.
     */
    public void setPostInfo(PostInfo post_info, UserInfo user_info) {
        mPostInfo = post_info;
        mPostUserInfo = user_info;

        ArrayList<PostInfo.PostRich> post_rich_list = null;
        if (mPostInfo != null && mPostInfo.post_rich != null) {
            post_rich_list = new ArrayList<>();
            for (PostInfo.PostRich rich : mPostInfo.post_rich) {
                // A piece is kept when the post is paid for or free as a whole, or when the piece
                // itself is marked CONTENT_FREE; null pieces are dropped.
                if (rich != null && (mPostInfo.isPaidOrFree() ||
                        rich.is_charge == PostInfo.CONTENT_FREE)) {
                    // Text rewriting below works on these new PostRich objects rather than on the
                    // ones held in mPostInfo.post_rich.
                    PostInfo.PostRich clone_rich = new PostInfo.PostRich(rich);
                    post_rich_list.add(clone_rich);
                }
            }
        }

        mPostRichList.clear();
        // The title becomes a synthetic piece of type "title" so it renders through the same text
        // row as body text.
        if (mPostInfo != null && !TextTool.isEmpty(mPostInfo.post_title)) {
            PostInfo.PostRich rich = new PostInfo.PostRich();
            rich.content_type = POST_RICH_TITLE;
            rich.text = mPostInfo.post_title;
            mPostRichList.add(rich);
        }

        if (mPostInfo != null && post_rich_list != null) {
            for (PostInfo.PostRich rich : post_rich_list) {
                // Every single line break becomes a double one, for example "a\nb" becomes
                // "a\n\nb"; split drops trailing empty pieces, so "a\n\n" ends as "a", while
                // "a\n\nb" gives ["a","","b"] and four breaks between a and b.
                if (TextTool.isSame(rich.content_type, "text") && !TextTool.isEmpty(rich.text)) {
                    String[] spilt_txt = rich.text.split(LINE_SPERATOR);
                    StringBuilder spilt_buffer = new StringBuilder(rich.text.length() + spilt_txt.length);

                    for (int k = 0; k < spilt_txt.length; ++k) {
                        spilt_buffer.append(spilt_txt[k]);
                        if (k < spilt_txt.length - 1) {
                            spilt_buffer.append(LINE_SPERATOR);
                            spilt_buffer.append(LINE_SPERATOR);
                        }
                    }

                    rich.text = spilt_buffer.toString();

                    mPostRichList.add(rich);
                } else if (TextTool.isSame(rich.content_type, "img")) {
                    mPostRichList.add(rich);
                }
            }
        }
    }

    public int getBottomState() {
        return mBottomState;
    }

    /**
     * Each reply is checked against the whole list by a linear scan, so a reply_id already
     * present, including one in the same batch, is ignored.
     */
    public void addReplyInfo(List<PostReplyInfo> replies, List<UserInfo> users) {

        if (replies != null) {
            for (PostReplyInfo reply : replies) {
                PostReplyInfo old_reply = getPostReply(reply.reply_id);
                if (old_reply == null) {
                    mReplyList.add(reply);
                }
            }
        }

        if (users != null) {
            for (UserInfo user : users) {
                mUserInfoMap.put(user.ccid, user);
            }
        }
    }

    /**
     * The reply is kept in place and only its type is set to 2, so the list size, later positions
     * and floor numbers stay unchanged; an unknown id does nothing.
     */
    public void removeReplyInfo(long reply_id) {
        for (int i = 0; i < mReplyList.size(); ++i) {
            PostReplyInfo reply = mReplyList.get(i);
            if (reply.reply_id == reply_id) {
                mReplyList.get(i).type = 2;
                break;
            }
        }
    }

    /**
     * Returns the reply_id of the most recently appended reply, or 0 when the list is empty.
     */
    public long getLastReplyId() {
        if (mReplyList.size() > 0) {
            return mReplyList.get(mReplyList.size() - 1).reply_id;
        } else {
            return 0;
        }
    }

    /**
     * Replaces the reward on the held PostInfo and redraws; ignored until setPostInfo has supplied
     * a post.
     */
    public void upatePostRewardInfo(ProductInfo reward_info) {
        if (mPostInfo != null) {
            mPostInfo.reward_info = reward_info;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops only the replies; the user map, post info and rich list stay.
     */
    public void clear() {
        mReplyList.clear();
    }

    private static final String POST_RICH_TITLE = "title";

    private static final int ITEM_TYPE_POST_HEADER = 2;
    private static final int ITEM_TYPE_POST_BOTTOM = 3;
    private static final int ITEM_TYPE_POST_TEXT = 0;
    private static final int ITEM_TYPE_POST_IMAGE = 1;
    private static final int ITEM_TYPE_POST_REPLY = 4;
    private static final int ITEM_TYPE_BOTTOM = 5;
    private static final int ITEM_TYPE_BOTTOM_PLACEHOLDER = 6;

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // First list position of the reply section; stays 0 when the post header, rich rows and
        // bottom row are not shown.
        int pre_offset = 0;

        int  post_item_count = mPostRichList.size();

        if (mPostInfo != null && mPostInfo.isIntectInfo()) {

            // 1. PostHeader
            if (position == 0) {
                return ITEM_TYPE_POST_HEADER;
            }

            // 2. PostBottom
            if (position == post_item_count + 1) {
                return ITEM_TYPE_POST_BOTTOM;
            }

            // 3. PostText & PostImage
            if (position < post_item_count + 1) {
                PostInfo.PostRich post_rich = mPostRichList.get(position - 1);
                if (TextTool.isSame(post_rich.content_type, "img"))  {
                    return ITEM_TYPE_POST_IMAGE;
                } else if (TextTool.isSame(post_rich.content_type, "text") ||
                    TextTool.isSame(post_rich.content_type,POST_RICH_TITLE)) {
                    return ITEM_TYPE_POST_TEXT;
                }
            }

            // Replies start after header, N rich rows and bottom row, for example N=3 gives an
            // offset of 5.
            pre_offset = post_item_count + 2;
        }

        // 4. Bottom placeholder
        if (position == getCount() - 1) {
            return ITEM_TYPE_BOTTOM_PLACEHOLDER;
        }

        int reply_count = mReplyList.size();
        // With no replies, one reply-type row is reserved for the empty tip; while loading or
        // after an error none is reserved, so the loading bar takes that slot instead.
        if (reply_count == 0 && mBottomState != BOTTOM_STATE_GETERROR && mBottomState != BOTTOM_STATE_LOADING) {
            reply_count = 1;
        }

        // 5. 回复列表
        if (position >= pre_offset && position < pre_offset + reply_count) {
            return ITEM_TYPE_POST_REPLY;
        }

        // 6. 底部加载条
        if (position == (pre_offset + reply_count)) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_BOTTOM_PLACEHOLDER;
        }
    }

    @Override
    public int getCount() {
        // Without complete post info only the trailing placeholder counts from the post side.
        int post_item_count = 1; // placeholder
        if (mPostInfo != null && mPostInfo.isIntectInfo()) {
            post_item_count = 3 + mPostRichList.size(); // header & bottom & placeholder & items
        }

        if (mReplyList.size() > 0) {
            // Gives N+R+4 rows for a complete post with N rich items and R replies: header, N
            // rich, bottom, placeholder, R replies and the loading bar.
            return post_item_count + mReplyList.size() + 1; // replies & loading bar
        } else {
            // The one extra row is the empty tip or, while loading or after an error, the loading
            // bar; getItemViewType decides which.
            return post_item_count + 1; // 回复Tip
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int item_type = getItemViewType(position);

        PostRichTextView post_text_view = null;
        PostLongImageView post_image_view = null;
        PostInfoHeaderView post_header_view = null;
        PostInfoBottomView post_bottom_view = null;
        ReplyItemView reply_item_view = null;
        EmptyView empty_view = null;
        ListLoadingItemView loading_item_view = null;

        switch (item_type) {
            case ITEM_TYPE_POST_TEXT:
                final View display_text = convertView;
                if (display_text instanceof PostRichTextView) {
                    post_text_view = (PostRichTextView)display_text;
                    convertView = post_text_view;
                } else {
                    post_text_view = new PostRichTextView(mContext);
                    convertView = post_text_view;
                }

                // Position 1 maps to index 0 of mPostRichList because position 0 is the header.
                PostInfo.PostRich rich = getPostRichItem(position);
                if (rich != null) {
                    post_text_view.setDisplayItem(rich);
                }
                break;

            case ITEM_TYPE_POST_IMAGE:
                post_image_view = null;
                final View display_image_view = convertView;
                PostInfo.PostRich post_rich = getPostRichItem(position);
                if (display_image_view instanceof PostLongImageView) {
                    post_image_view = (PostLongImageView)display_image_view;
                    convertView = post_image_view;
                } else {
                    post_image_view = new PostLongImageView(mContext);
                    convertView = post_image_view;
                    // The listener is attached only on creation; a recycled view keeps the adapter
                    // as its listener.
                    post_image_view.setListener(this);
                }

                if (post_rich != null) {
                    // The screen width is passed as the display width, and the last argument marks
                    // GIF content by comparing the mime field to PostInfo.MINE_GIF.
                    post_image_view.displayImage(post_rich.img_url, post_rich.img_width, post_rich.img_height, DeviceInfo.getScreenWidth(), TextTool.isSame(post_rich.mime, PostInfo.MINE_GIF));
                } else {
                    post_image_view.clear();
                }

                break;

            case ITEM_TYPE_POST_HEADER:
                post_header_view = null;
                final View display_header = convertView;
                if (display_header instanceof PostInfoHeaderView) {
                    post_header_view = (PostInfoHeaderView)display_header;
                    convertView = post_header_view;
                } else {
                    post_header_view = new PostInfoHeaderView(mContext);
                    convertView = post_header_view;
                }

                if (mPostInfo != null) {
                    post_header_view.updatePostInfo(mPostInfo, mPostUserInfo);
                }
                break;
            case ITEM_TYPE_POST_BOTTOM:
                post_bottom_view = null;
                final View display_bottom = convertView;
                if (display_bottom instanceof PostInfoBottomView) {
                    post_bottom_view = (PostInfoBottomView)display_bottom;
                    convertView = post_bottom_view;
                } else {
                    post_bottom_view = new PostInfoBottomView(mContext);
                    convertView = post_bottom_view;
                }

                // The reply count is pushed to the bottom row only once replies exist; the bottom
                // row only appears for a complete post.
                if (mReplyList.size() > 0) {
                    post_bottom_view.updateReplyCount(mPostInfo.reply_count);
                }

                post_bottom_view.setCurrentTime(mSessionCurrTime);
                // Set on every bind so a listener given later through setListener reaches recycled
                // bottom rows too.
                post_bottom_view.setPostDetailListener(mListener);

                if (mPostInfo != null) {
                    post_bottom_view.updatePostInfo(mPostInfo);
                }

                break;
            case ITEM_TYPE_POST_REPLY:
                // With no replies this row shows the empty tip; its height and text are set only
                // when the view is created.
                if (mReplyList.size() <= 0) {
                    final View display_empty = convertView;

                    if (display_empty instanceof EmptyView) {
                        empty_view = (EmptyView) display_empty;
                        convertView = empty_view;
                    } else {
                        empty_view = new EmptyView(mContext);
                        empty_view.setSpecHeight(ConvertTool.convertDP2PX(300));
                        convertView = empty_view;
                        empty_view.setText(R.string.post_reply_empty_tip, -1);
                    }
                } else {
                    reply_item_view = null;
                    final View display_reply = convertView;

                    if (display_reply instanceof ReplyItemView) {
                        reply_item_view = (ReplyItemView) display_reply;
                        convertView = reply_item_view;

                    } else {
                        reply_item_view = new ReplyItemView(mContext);
                        convertView = reply_item_view;
                    }

                    reply_item_view.setCurrentTime(mSessionCurrTime);
                    reply_item_view.setListener(mListener);

                    PostReplyInfo reply_info = getPostReplyByPosition(position);

                    if (reply_info != null) {
                        UserInfo user_info = mUserInfoMap.get(reply_info.ccid);
                        SpannableString ref_info = null;
                        // ref_id points at another reply; the label uses that reply's index plus
                        // one as its floor and an empty nickname when its user is not in the map.
                        if (reply_info.ref_id != 0) {
                            for (int i = 0; i < mReplyList.size(); ++i) {
                                PostReplyInfo ref_reply = mReplyList.get(i);
                                if (ref_reply.reply_id == reply_info.ref_id) {
                                    UserInfo ref_user = mUserInfoMap.get(ref_reply.ccid);
                                    String ref_nickname = ref_user != null ? ref_user.nickname : "";
                                    String real_ref_info = mContext.getString(R.string.post_reply_ref_info, i + 1, ref_nickname);
                                    // The colour span covers from character 3 up to the first
                                    // space found at or after index 3 of the formatted string.
                                    int ref_nickname_end = real_ref_info.indexOf(" ", 3);
                                    ref_info = new SpannableString(real_ref_info);
                                    ref_info.setSpan(mRefFloorTxtColor, 3, ref_nickname_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    break;
                                }
                            }
                        }

                        // Recomputes the reply-section offset used by getPostReplyByPosition, so
                        // with N=2 rich rows the first reply at position 4 is shown as floor 1.
                        int pre_offset = (mPostInfo != null && mPostInfo.isIntectInfo()) ? mPostRichList.size() + 2 : 0;
                        reply_item_view.updateReplyInfo(position - pre_offset + 1, mPostInfo.post_id, reply_info, user_info, mPostInfo.ccid, ref_info, mShowHideID);
                    }
                }

                break;
            case ITEM_TYPE_BOTTOM:
                final View display_loading = convertView;
                if (display_loading instanceof ListLoadingItemView) {
                    loading_item_view = (ListLoadingItemView)display_loading;
                    convertView = loading_item_view;
                } else {
                    loading_item_view = new ListLoadingItemView(mContext);
                    convertView = loading_item_view;
                }

                // Set on every bind so a recycled loading bar still sends retry taps to this
                // adapter's onRetry.
                loading_item_view.setListListener(this);

                // Any value outside the four BOTTOM_STATE_* constants leaves the bar in whatever
                // mode it last had.
                switch (mBottomState) {
                    case BOTTOM_STATE_GETMORE:
                        loading_item_view.setScrollTip();
                        break;
                    case BOTTOM_STATE_END:
                        loading_item_view.setEnd();
                        break;
                    case BOTTOM_STATE_LOADING:
                        loading_item_view.setLoading();
                        break;
                    case BOTTOM_STATE_GETERROR:
                        loading_item_view.setRetry();
                        break;
                }
                break;

            case ITEM_TYPE_BOTTOM_PLACEHOLDER:
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated without a parent, so layout params from the root of place_holder are
                // not applied against the list.
                convertView = inflater.inflate(R.layout.place_holder, null);
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public void onRequestStoragePermissioin(Runnable runnable) {
        if (mListener != null) {
            mListener.onRequestStoragePermissioin(runnable);
        }
    }

    /**
     * Takes a list position, not a list index; the header, or any position past the rich rows,
     * gives null.
     */
    private PostInfo.PostRich getPostRichItem(int item) {
        int rich_pos = item - 1;

        if (rich_pos >= 0 && rich_pos < mPostRichList.size()) {
            return mPostRichList.get(rich_pos);
        } else {
            return null;
        }
    }

    /**
     * Positions outside the stored replies, including the empty-tip row, give null.
     */
    private PostReplyInfo getPostReplyByPosition(int position) {
        int pre_offset = 0;
        if (mPostInfo != null && mPostInfo.isIntectInfo()) {
            pre_offset = mPostRichList.size() + 2;
        }

        if (position >= pre_offset && position < mReplyList.size() + pre_offset) {
            return mReplyList.get(position - pre_offset);
        } else {
            return null;
        }
    }

    private PostReplyInfo getPostReply(long reply_id) {
        for (PostReplyInfo reply_info : mReplyList) {
            if (reply_id == reply_info.reply_id) {
                return reply_info;
            }
        }

        return null;
    }

    @Override
    public void onRetry() {
        if (mListener != null) {
            mListener.onNeedRetry();
        }
    }

    /*
    *  文章显示内容
    * */
    private static class PostRichTextView extends LinearLayout {

        /**
         * Padding and text settings live on this inner view; the outer layout only carries the
         * background and side margins.
         */
        private TextView mTextView;

        public PostRichTextView(Context context) {
            super(context);
            initView(context);
        }

        public PostRichTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        /**
         * Both branches set size, bold and padding because one recycled view can show the title on
         * one bind and body text on the next.
         */
        public void setDisplayItem(PostInfo.PostRich item) {
            mTextView.setText(item.text);
            Resources res = getContext().getResources();
            if (TextTool.isSame(item.content_type, POST_RICH_TITLE)) {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.common_font_size_16));
                mTextView.getPaint().setFakeBoldText(true);
                mTextView.setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.common_gap));
            } else {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.common_font_size_15));
                mTextView.getPaint().setFakeBoldText(false);
                mTextView.setPadding(0, 0, 0, 0);
            }
        }

        // -------------------------------------------------------------------- //
        // private methods
        // -------------------------------------------------------------------- //
        private void initView(Context context) {
            // Skin colours are read once here, so a view created before a skin change keeps the
            // older colours.
            setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
            mTextView = new TextView(context, null);
            Resources res = context.getResources();
            mTextView.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no1));

            // Adds no extra spacing and multiplies line height by 1.35 to spread lines apart.
            mTextView.setLineSpacing(0f, 1.35f);
            mTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(res.getDimensionPixelSize(R.dimen.list_item_side_padding), 0, res.getDimensionPixelSize(R.dimen.list_item_side_padding), 0);
            mTextView.setLayoutParams(textParams);

            addView(mTextView);
        }
    }
}
