/*
 * Loads the category list for one target (category_for), first from a JSON blob stored in the DB
 * and then from the server. doRun always posts two events, a from-DB event and then a from-net
 * event, and doEventMainThread passes each to the listener with its matching list. Both lists go
 * through the same filter, which drops unusable entries, sets category_for and sorts by
 * category_order. A newer server response is written back to the DB, and a completed request
 * reports its network time.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.stat.BaseStat;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryTask extends ComiTaskBase {

    private static final String TAG                                   = "CategoryTask" ;

    /**
     * The callback's first argument is an event type (FROM_DB or FROM_NET) and its second a code
     * (UPDATED, OLD or the base SUC and FAL); the two groups share numbers but are read
     * separately.
     */
    public static final int    CATEGORY_EVENT_CODE_UPDATED            = 501 ;
    public static final int    CATEGORY_DATA_FROM_DB                  = 501 ;
    public static final int    CATEGORY_DATA_FROM_NET                 = 502 ;
    public static final int    CATEGORY_EVENT_CODE_OLD                = 502 ;

    /***********************************************************
     * Protocol class to obtain category list
     ***********************************************************/
    private static class CategoryResult extends ProtocolResult {
        public int                  ret ;
        public String               msg ;
        public long                 update_time     = 0 ;
        public List<CategoryContent> category_list  = null ;
    }
    public class CategoryBody extends ProtocolBody {
        public int                  category_for ;
        public long                 update_time     = 0 ;

        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + update_time + ";fentera") ;
            return ComiParser.toProtocolRequestBody(this);
        }
    }
    /**
     * Sorted ascending by category_order.
     */
    public static class CategoryContent extends CategoryInfo implements Comparable<CategoryContent>  {
        /**
         * 0: indicates category item style is horizontal style
         */
        public static final int     STYLE_HORIZONTAL                  = 0 ;
        /**
         * 1: indicates category item style is vertical style
         */
        public static final int     STYLE_VERTICAL                    = 1 ;

        public int                  category_order                    = 0 ;
        /**
         * category cover URL
         */
        public String               category_cover_url ;
        /**
         * category item style
         * 0: Horizontal style、1: Vertical style
         */
        public int                  category_style                    = STYLE_HORIZONTAL ;
        /**
         * category comic count
         */
        public int                  category_comic_count              = 0 ;
        /**
         * category for HomePage or Anime
         */
        public int                  category_for ;

        /**
         * category_for is not copied here; filterCategoryItemList sets it from the request.
         */
        public CategoryContent(CategoryContent rightInfo) {
            if (rightInfo != null) {
                category_id             = rightInfo.category_id ;
                category_order          = rightInfo.category_order ;
                category_title          = rightInfo.category_title ;
                category_cover_url      = rightInfo.category_cover_url ;
                category_comic_count    = rightInfo.category_comic_count ;
                category_style          = rightInfo.category_style ;
            }
        }
        @Override
        public int compareTo(@NonNull CategoryContent another) {
            // Example: order 3 against order 5 gives -1, so 3 sorts first.
            if (category_order == another.category_order) {
                return 0 ;
            }
            else if (category_order < another.category_order) {
                return -1 ;
            }
            return 1 ;
        }
    }

    /***********************************************************
     * Listener definition
     ***********************************************************/
    public interface CategoryTaskListener {
        /**
         * Category data from DB cache or from network
         *
         * @param   event       Event type: DB or Net
         * @param   evCode      Parse result code
         * @param   items       Category Item data
         */
        void onCategroyTaskDataObtain(int event, int evCode, List<CategoryContent> items) ;
    }

    /***********************************************************
     * API for volley task
     ***********************************************************/
    public static void requestCategorys(int for_what, CategoryTaskListener lis, Object requestTag) {

        CategoryTask mTask ;
        ComiTaskExecutor categoryExecutor ;

        mTask = new CategoryTask(for_what) ;
        mTask.mLis = lis ;

        if (requestTag != null) {
            mTask.setTag(requestTag) ;
        }

        categoryExecutor = ComiTaskExecutor.defaultExecutor() ;
        categoryExecutor.execute(mTask) ;
    }

    /***********************************************************
     * Data member definition
     ***********************************************************/
    // request para
    private CategoryBody                        mBody               = new CategoryBody() ;
    private CategoryTaskListener                mLis                = null ;
    // task local cache
    private List<CategoryContent>               mCategoryListDB     = null  ;
    private List<CategoryContent>               mCategoryListNet    = null  ;

    /***********************************************************
     * Constructor
     ***********************************************************/
    private CategoryTask(int for_what) {
        mBody.category_for = for_what ;
    }

    /***********************************************************
     * Private method
     ***********************************************************/
    @Override
    protected void doRun() {
        ProtocolRequest.Builder request;
        ProtocolRequest protocolRequest;

        CategoryResult categoryResult = null;
        CategoryResult dbResult = null ;

        boolean networkFinish   = false ;
        boolean needUpdate      = false ;
        int     event           = CATEGORY_DATA_FROM_NET ;
        int     evCode          = EVENT_CODE_FAL ;

        // read local category data first (content type 14 for anime, 2 otherwise)
        if (mBody.category_for != 2) {
            dbResult = ComiParser.fromJson(BaseDB.loadJsonContent(2), CategoryResult.class);
        }
        else {
            dbResult = ComiParser.fromJson(BaseDB.loadJsonContent(14), CategoryResult.class);
        }

        if (dbResult != null) {
            // The cached update_time is sent with the request and later compared with the server's
            // time.
            mBody.update_time = dbResult.update_time;
            mCategoryListDB = dbResult.category_list;
        }
        // Gives null when there is no cache and an empty list when every cached entry is dropped,
        // so the DB event is FAL only in the first case.
        mCategoryListDB = filterCategoryItemList(mCategoryListDB);
        event = CATEGORY_DATA_FROM_DB;
        evCode = (mCategoryListDB != null ) ? EVENT_CODE_SUC : EVENT_CODE_FAL;
        // The DB event is always posted first, even for an empty cache.
        postEvent(event, evCode);

        request = new ProtocolRequest.Builder<>(BaseConfig.getCategoryListProtocolURL(), CategoryResult.class);
        protocolRequest = request.setMethod(Request.Method.POST).setProtocolBody(mBody).build();

        try {
            categoryResult = (CategoryResult) performVolley(protocolRequest).result;
            // Set only when performVolley returns without throwing.
            networkFinish = true ;
        }
        catch (VolleyError error) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            error.printStackTrace();
        }

        event   = CATEGORY_DATA_FROM_NET ;

        if (networkFinish && categoryResult != null && categoryResult.ret == 0) {
            // Entries without a cover are dropped and the rest copied, then filtered; the result
            // is null when the server list is null, empty or fully dropped, which is reported as
            // OLD.
            mCategoryListNet = filterCategoryItemList(createCategoryItemList(categoryResult.category_list)) ;
            if (mCategoryListNet == null) {
                evCode = CATEGORY_EVENT_CODE_OLD ;
            } else if (mBody.update_time == 0
                    || categoryResult.update_time > mBody.update_time) {
                evCode = CATEGORY_EVENT_CODE_UPDATED ;
                needUpdate = true ;
            }
            else {
                evCode = CATEGORY_EVENT_CODE_OLD ;
            }
        }
        else {
            // Cleared so no network time is reported for a null result or a nonzero ret.
            networkFinish = false ;
            evCode = EVENT_CODE_FAL;
        }

        postEvent(event, evCode) ;

        if (needUpdate) {
            if (mBody.category_for != 2) {
                // The raw server response is stored, including entries the filter dropped, and is
                // filtered again when loaded on the next run.
                BaseDB.insertJsonContent(2,
                        ComiParser.toJson(categoryResult));
            }
            else {
                BaseDB.insertJsonContent(14,
                        ComiParser.toJson(categoryResult));
            }
        }

        if (networkFinish) {
            // mNetworkTimeMs comes from the ProtocolResult and is cast to int.
            BaseStat.reportCategoryListNetworkTime((int)categoryResult.mNetworkTimeMs) ;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Without a listener both events are dropped.
        if (mLis != null) {
            switch (event.mEventType) {
            case CATEGORY_DATA_FROM_DB:
                mLis.onCategroyTaskDataObtain(event.mEventType, event.mEventCode, mCategoryListDB);
                break ;
            case CATEGORY_DATA_FROM_NET:
                mLis.onCategroyTaskDataObtain(event.mEventType, event.mEventCode, mCategoryListNet);
                break ;
            }
        }
    }

    /*******************************************************
     * Create By Business data
     ******************************************************/
    private List<CategoryContent> createCategoryItemList(List<CategoryContent> items) {
        List<CategoryContent> tmpItems = null ;
        if (items != null) {
            tmpItems = new ArrayList<>() ;
            for(CategoryContent item : items) {
                if (TextTool.isEmpty(item.category_cover_url)) {
                    continue ;
                }
                tmpItems.add(new CategoryContent(item)) ;
            }
        }
        return tmpItems ;
    }

    private List<CategoryContent> filterCategoryItemList(List<CategoryContent> items) {
        Set<Long>   categoryIDSet = null ;
        List<CategoryContent> tmpItems = null ;

        if (items != null && items.size() > 0) {
            tmpItems = new ArrayList<>() ;
            categoryIDSet = new HashSet<>() ;

            for(CategoryContent item : items) {
                // Keeps the first entry for each category_id and requires a title, a cover and a
                // positive comic count.
                if (categoryIDSet.contains(item.category_id)
                        || TextTool.isEmpty(item.category_title)
                        || TextTool.isEmpty(item.category_cover_url)
                        || item.category_comic_count <= 0) {
                    continue ;
                }

                item.category_for = mBody.category_for ;

                tmpItems.add(item) ;
                categoryIDSet.add(item.category_id) ;
            }

            // Collections.sort is stable, so entries with equal category_order keep their input
            // order.
            Collections.sort(tmpItems);
        }

        return tmpItems;
    }

}
