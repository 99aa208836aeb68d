/*
 * Loads the recommendation feed on a background executor and reports it to a listener on the main
 * thread. For a first page (content id 0), it reads cached JSON from BaseDB slot 11 and reports it
 * if any list has items. It then sends a signed request to the server, filters and numbers the
 * returned items, and posts a success or error event. The static entry points fill a fresh task's
 * fields. doRun writes results into fields that doEventMainThread later hands to the listener, so
 * the two phases share state through the instance. A first page from the network is written back
 * to the same cache slot after its event is posted. A second task type copies read flags from a
 * caller's list onto the cached first page and saves it again.
 */
package com.fentera.comi.task.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.BaseContent;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @brief Fetch new recommended contents, including content_list, entrance_list, banner_list, etc.
 */
public class NewRecTask extends ComiTaskBase {
    private static final String TAG = "NewRecTask";

    // task type
    private static final int TASK_TYPE_REQUEST_DATA = 4;
    private static final int TASK_TYPE_SAVE_READ_STATE = 5;

    // notify main thread event type
    private static final int EVENT_TYPE_CACHE_OBTAIN = 1;
    private static final int EVENT_TYPE_NET_OBTAIN = 2;
    private static final int EVENT_TYPE_NET_ERR = 3;

    /**
     * Values of content_style. Style 0 is the default and is replaced in filterContents by a
     * concrete style chosen from content_type.
     */
    public static final int STYLE_BY_CONTENT_TYPE = 0;
    public static final int STYLE_LARGE_POSTER_1080_640 = 1;
    public static final int STYLE_LARGE_POSTER_1080_520 = 2;
    public static final int STYLE_POST = 3;

    /**
     * Set only by the static factory methods before the task is queued.
     */
    private int mTaskType;

    /**
     * Source of have_read flags, matched to loaded items by content_id. On a first page with no
     * caller list, it is replaced by the cached content_list.
     */
    private List<NewRecContent> mFirstContents = null;

    /**
     * Parsed from cache slot 11 and handed to onCacheObtain.
     */
    private NewRecResult mDBContents = null;

    /**
     * Stays null when the request throws, which routes doRun to the error event.
     */
    private NewRecResult mNetContents = null;

    /**
     * A value of 0 marks a first page: it enables the cache read, the read-state fill, the sorting
     * and the cache write.
     */
    private long mReqContentID = 0;  // request parameter
    private int mPageSize = 0;       // request parameter
    private int mPageDirection = 2;
    /**
     * Number of items the caller already holds. New items are numbered from mCurrentSize + 1.
     */
    private int mCurrentSize;

    private INewRecTaskListener mListener = null;

    /**
     * Set only when the filtered network content list is null or empty.
     */
    private boolean isEnd = false;
    /**
     * Taken from the cache's last_content_id or from the last kept network item. Otherwise it
     * keeps its earlier value, which is 0 or the cached id.
     */
    private long mLastContentID = 0;



    public interface INewRecTaskListener {
        /**
         * @brief obtain results from cache.
         * @param rsp : result, see NewRecResult for description
         * @param max_content_id : last content id for current result
         */
        void onCacheObtain(NewRecResult rsp, long max_content_id);

        /**
         * @brief obtain more recommended contents from server
         * @param is_success : true means the request succeeded
         * @param content_id : request parameter
         * @param isEnd      : true means there has no more results
         * @param rsp        : result, see NewRecResult for description
         * @param max_content_id : last content id for current result
         */
        void onMoreRecObtain(boolean is_success, long content_id, boolean isEnd,
                             NewRecResult rsp, long max_content_id);
    }

    /**
     * @brief new recommended contents
     */
    public static class NewRecContent extends BaseContent {
        /**
         * @brief : praise count
         */
        public int content_praise_count;

        /**
         * @brief content style
         */
        public int content_style = STYLE_BY_CONTENT_TYPE;

        /**
         * One-based position assigned in doRun. With currentSize 20, the first new item gets 21.
         */
        public int index;

        /**
         * @brief user has praised for this content or not
         */
        public int content_praise = 0;

        // for task
        public boolean have_read;

        public int content_post_count;

        public String post_title;

        public ArrayList<PostInfo.PostRich> post_rich;

        public ProductInfo product_info;
    }

    /**
     * @brief entrance
     */
    public static class NewRecEntrance extends BaseContent {
    }

    /**
     * @brief banner
     */
    public static class NewRecBanner extends BaseContent {

    }

    /**
     * @brief related
     */
    public static class NewRecRelated extends BaseContent {
        /**
         * @brief related content algorithm type
         */
        public int algorithm_type;
    }

    /**
     * @brief result for latest contents.
     */
    public class NewRecResult extends ProtocolResult {
        /**
         * For a first page, this list is sorted so that unread items come before read ones.
         */
        public List<NewRecContent> content_list;
        public List<NewRecEntrance> entrance_list;
        public List<NewRecBanner> banner_list;

        public List<AdContent> ad_list;
        public int related_rec_index;
        public String related_rec_title;
        public String related_rec_subtitle;
        public int related_rec_shuffle = 0;
        public List<NewRecRelated> related_rec_list;
        public int related_rec_max;
        public long related_rec_updatetime;
        public long entrance_updatetime;
        public long banner_updatetime;
        public int banner_index;
        public int entrace_index;
        public String msg;


        /**
         * @brief last content id of content list
         */
        public long last_content_id;
        /**
         * Only 0 counts as success. Any other value, like a null result, produces the error event.
         */
        public int ret;
    }

    /**
     * @brief request body of fetch new recommended contents
     */
    private class NewRecBody extends ProtocolBody {

        /**
         * A value of 0 asks for the first page.
         */
        public long content_id = 0;
        /**
         * @brief page_size fetch page_size items every time
         */
        public int page_size;
        public int page_direction;

        @Override
        public byte[] getBody() {
            // The sign is set before serialization so that the serialized body includes it.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * @brief fetch new recommended contents
     * @param content_id: fetch contents more than content_id
     * @param page_size: items to fetch
     */
    public static void requestNewRec(long content_id, int page_size, int page_direction, INewRecTaskListener listener, List<NewRecContent> newrecContentList, int currentSize) {
        // Each call uses a fresh task. The listener gets a cache event only for content id 0 with
        // a non-empty cache, then exactly one network event, either success or error.
        NewRecTask task = new NewRecTask();
        task.mTaskType = TASK_TYPE_REQUEST_DATA;
        task.mReqContentID = content_id;
        task.mPageSize = page_size;
        task.mPageDirection=page_direction;
        task.mListener = listener;
        task.mFirstContents = newrecContentList;
        task.mCurrentSize = currentSize;
        ComiTaskExecutor.defaultExecutor().execute(task);

    }

    /**
     * Returns early because fillReadState changes nothing when the source list is null or empty.
     */
    public static void saveReadState(List<NewRecContent> newrecContentList) {
        if (newrecContentList == null || newrecContentList.size() <= 0) {
            return;
        }

        NewRecTask task = new NewRecTask();
        task.mTaskType = TASK_TYPE_SAVE_READ_STATE;
        task.mFirstContents = newrecContentList;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {
        switch (mTaskType) {
            case TASK_TYPE_REQUEST_DATA:
                // Only a first-page request consults the cache.
                if (mReqContentID == 0) {
                    mDBContents = ComiParser.fromJson(BaseDB.loadJsonContent(11),
                            NewRecResult.class);
                    if (mDBContents != null) {
                        // Tracks whether any cached list has items. The cache is reported only in
                        // that case.
                        boolean isNotNull = false;
                        if (mDBContents.banner_list != null && mDBContents.banner_list.size() > 0) {
                            isNotNull = true;
                        }
                        if (mDBContents.entrance_list != null
                                && mDBContents.entrance_list.size() > 0) {
                            isNotNull = true;
                        }
                        if (mDBContents.related_rec_list != null
                                && mDBContents.related_rec_list.size() > 0) {
                            isNotNull = true;
                        }

                        // A caller list overrides the cached read flags. Otherwise the cached list
                        // becomes the flag source for the network result, so cached flags carry
                        // over to the fresh first page.
                        if (mFirstContents != null && mFirstContents.size() != 0) {
                            fillReadState(mDBContents.content_list);
                        } else {
                            mFirstContents = mDBContents.content_list;
                        }

                        // Sorting runs after the fill so the flags are final. An empty or null
                        // list comes back as null.
                        mDBContents.content_list = sortFirstContents(mDBContents.content_list);

                        if (mDBContents.content_list != null
                                && mDBContents.content_list.size() > 0) {
                            isNotNull = true;
                        }
                        if (isNotNull) {
                            mLastContentID = mDBContents.last_content_id;
                            postEvent(EVENT_TYPE_CACHE_OBTAIN);
                        }
                    }
                }

                // The network request is sent whether or not the cache was reported.
                NewRecBody newrec_body = new NewRecBody();
                newrec_body.content_id = mReqContentID;
                newrec_body.page_size = mPageSize;
                newrec_body.page_direction = mPageDirection;
                ProtocolRequest request = new ProtocolRequest.Builder<>(
                        BaseConfig.getNewRecProtocolURL(), NewRecResult.class).setMethod(
                        1).setProtocolBody(newrec_body).build();
                try {
                    Response rsp = performVolley(request);
                    mNetContents = (NewRecResult) rsp.result;
                } catch (VolleyError e) {
                    // mNetContents stays null here, so the error event follows.
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                String json = null;
                if (mNetContents != null && mNetContents.ret == 0) {
                    // filterContents returns null for null or empty input.
                    mNetContents.banner_list = filterContents(mNetContents.banner_list);
                    mNetContents.entrance_list = filterContents(mNetContents.entrance_list);
                    mNetContents.related_rec_list =
                            filterContents(mNetContents.related_rec_list);

                    // Numbering happens before filtering, so dropped items leave gaps. With
                    // currentSize 10 and three items, they get 11, 12 and 13; if the second is
                    // invalid, the kept items are 11 and 13.
                    int index = mCurrentSize + 1;
                    if(mNetContents.content_list!=null) {
                        for (NewRecContent newRecContent : mNetContents.content_list) {
                            newRecContent.index = index++;
                        }
                        mNetContents.content_list = filterContents(mNetContents.content_list);
                    }



                    if (mNetContents.content_list != null
                            && mNetContents.content_list.size() > 0) {
                        // The content_id of the last kept item becomes max_content_id for the
                        // listener.
                        mLastContentID = mNetContents.content_list
                                .get(mNetContents.content_list.size() - 1).content_id;
                        mNetContents.last_content_id = mLastContentID;
                    }
                    // The result is serialized before sorting, so the cache keeps server order
                    // with read flags applied. Only the copy handed to the listener is sorted.
                    if (mReqContentID == 0) {
                        fillReadState(mNetContents.content_list);
                        json = ComiParser.toJson(mNetContents);
                        mNetContents.content_list = sortFirstContents(mNetContents.content_list);
                    }
                    // isEnd is judged after filtering, so a page whose items are all invalid also
                    // ends the list.
                    if (mNetContents.content_list == null
                            || mNetContents.content_list.size() <= 0) {
                        isEnd = true;
                    }
                    // This event is posted before the cache write below.
                    postEvent(EVENT_TYPE_NET_OBTAIN);

                    // json is non-null only on the first-page path.
                    if (!TextTool.isEmpty(json)) {
                        BaseDB.insertJsonContent(11, json);
                    }
                } else {
                    postEvent(EVENT_TYPE_NET_ERR);
                }
                break;
            case TASK_TYPE_SAVE_READ_STATE:
                // Reloads the cache, overlays flags from the caller's list and rewrites it.
                // Nothing is saved when the cache cannot be parsed.
                NewRecResult dbContents = ComiParser.fromJson(BaseDB.loadJsonContent(11),
                        NewRecResult.class);
                if (dbContents != null) {
                    fillReadState(dbContents.content_list);
                    String dataJson = ComiParser.toJson(dbContents);
                    BaseDB.insertJsonContent(11, dataJson);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Events are dropped when no listener was given.
        if (event == null || mListener == null) {
            return;
        }

        switch (event.mEventType) {
            case EVENT_TYPE_CACHE_OBTAIN:
                mListener.onCacheObtain(mDBContents, mLastContentID);
                break;
            case EVENT_TYPE_NET_OBTAIN:
                mListener.onMoreRecObtain(true, mReqContentID, isEnd, mNetContents, mLastContentID);
                break;
            case EVENT_TYPE_NET_ERR:
                // The error callback passes a null result but keeps mLastContentID, which may come
                // from the cache.
                mListener.onMoreRecObtain(false, mReqContentID, isEnd, null, mLastContentID);
                break;
        }
    }

    /**
     * @param dest_list
     * @brief 用mFirstContents来填充dest_list中曾经设置过have_read的内容的have_read值
     */
    private void fillReadState(List<NewRecContent> dest_list) {
        // For items with action type 7, 1 or 2, only the first item per comic ID looks up its
        // flag, and later items with the same comic ID are forced to read. For example, with A and
        // B both on comic 5, A copies its flag and B becomes read. Other items copy the flag of
        // the mFirstContents entry with the same content_id; items with no match keep their flag.
        if (dest_list != null && dest_list.size() > 0 && mFirstContents != null
                && mFirstContents.size() > 0) {
            // Holds the comic IDs already seen in dest_list during this pass.
            Set<Object> comicIdSet = new HashSet<Object>();
            for (NewRecContent destContent : dest_list) {
                if (destContent.getActionType() == 7
                        || destContent.getActionType() == 1
                        || destContent.getActionType() == 2) {
                    if (comicIdSet.contains(destContent.getComicID())) {
                        destContent.have_read = true;
                        continue;
                    } else {
                        comicIdSet.add(destContent.getComicID());
                    }
                }
                for (NewRecContent contentTemp : mFirstContents) {
                    if (contentTemp.content_id == destContent.content_id) {
                        destContent.have_read = contentTemp.have_read;
                        break;
                    }
                }
            }
        }
    }

    /**
     * @brief 已读内容排到最后
     */
    private List<NewRecContent> sortFirstContents(List<NewRecContent> src_list) {
        // A stable partition into a new list: unread items first, then read items, each group
        // keeping its order. Null or empty input returns null.
        if (src_list != null && src_list.size() > 0) {
            List<NewRecContent> result = new ArrayList<NewRecContent>();
            List<NewRecContent> unread_list = new ArrayList<NewRecContent>();
            List<NewRecContent> read_list = new ArrayList<NewRecContent>();
            for (NewRecContent content : src_list) {
                if (content.have_read) {
                    read_list.add(content);
                } else {
                    unread_list.add(content);
                }
            }
            if (unread_list.size() > 0) {
                result.addAll(unread_list);
            }
            if (read_list.size() > 0) {
                result.addAll(read_list);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * @brief 过滤无效内容
     */
    private <T extends BaseContent> List<T> filterContents(List<T> src_list) {
        // Drops null items and items whose isValid is false. A NewRecContent with an explicit
        // style 1 to 3 is kept; style 0 becomes 1080x520 for content_type 3 or 8, post for 9, and
        // 1080x640 otherwise. Any other style matches no case and is dropped.
        List<T> result = null;
        if (src_list != null && src_list.size() > 0) {
            result = new ArrayList<T>();
            for (T sub_content : src_list) {
                if (null != sub_content && sub_content.isValid()) {
                    if (sub_content instanceof NewRecContent) {
                        NewRecContent newRecContent = (NewRecContent) sub_content;
                        switch (newRecContent.content_style) {
                            case STYLE_LARGE_POSTER_1080_640:
                            case STYLE_LARGE_POSTER_1080_520:
                            case STYLE_POST:
                                result.add(sub_content);
                                break;
                            case STYLE_BY_CONTENT_TYPE:
                                // pick the style from the content type
                                switch (newRecContent.content_type) {
                                    case 3:
                                    case 8:
                                        newRecContent.content_style = STYLE_LARGE_POSTER_1080_520;
                                        result.add(sub_content);
                                        break;
                                    case 9:
                                        newRecContent.content_style = STYLE_POST;
                                        result.add(sub_content);
                                        break;
                                    default:
                                        newRecContent.content_style = STYLE_LARGE_POSTER_1080_640;
                                        result.add(sub_content);
                                        break;
                                }
                                break;
                        }
                    } else {
                        // Entrances, banners and related items only need to be non-null and valid.
                        result.add(sub_content);
                    }
                }
            }
        }
        // Returns null for null or empty input, and an empty list when no item passes.
        return result;
    }
}
