/*
 * Loads the label-guide data (label titles, male and female label-to-comic lists, and comic info).
 * It caches the data as JSON in BaseDB slot 9 and can write guide operations to slot 10. A query
 * sends the cached update_time, falls back to the cache when the request fails or ret is non-zero,
 * and rewrites the cache only when update_time changes. notifyListener checks the result, removes
 * repeated comic ids and calls the listener. A successful startup query keeps its result in a
 * static field, and the next non-startup query consumes it without a network call.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.Iterator;
import java.util.List;

public class LabelGuideTask extends ComiTaskBase {
    private static final int    ACTION_QUERYLABELS          = 1;
    private static final int    ACTION_OPERATION_SAVEDB     = 2;

    private int                 mActionType;

    private LabelGuideTaskListener    mListener;
    private LabelGuideResult          mResult;
    private EventReportBody.LabelGuideOperation    mSaveDbOperation;

    private boolean                mIsFromStartup  = false;

    /**
     * Set only by a successful startup query, and cleared by the first non-startup query that uses
     * it.
     */
    private static LabelGuideResult sStartRequestResult;

    public static void queryLabelGuide(boolean from_startup,   LabelGuideTaskListener listener) {
        // The stored result is handed over once, on the caller's thread, with no worker task and
        // no new request.
        if(!from_startup && null != sStartRequestResult) {
            LabelGuideTask task = new LabelGuideTask(ACTION_QUERYLABELS);
            task.mResult    = sStartRequestResult;
            task.mListener  = listener;
            sStartRequestResult = null;
            task.notifyListener();
        } else {
            LabelGuideTask task = new LabelGuideTask(ACTION_QUERYLABELS);
            task.mListener      = listener;
            task.mIsFromStartup = from_startup;
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    public static void saveOperationToDb(EventReportBody.LabelGuideOperation operations) {
        LabelGuideTask task = new LabelGuideTask(ACTION_OPERATION_SAVEDB);
        task.mSaveDbOperation = operations;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public LabelGuideTask(int action_type) {
        mActionType = action_type;
    }

    @Override
    protected void doRun() {
        if(ACTION_QUERYLABELS == mActionType) {
            LabelGuideResult in_result  = null;
            long update_time            = 0;

            // Slot 9 holds the last stored result. Its update_time, or 0 when nothing is cached,
            // goes into the request.
            String cache_data = BaseDB.loadJsonContent(9);
            if(!TextTool.isEmpty(cache_data)) {
                in_result = ComiParser.fromJson(cache_data, LabelGuideResult.class);
            }
            if(null != in_result) {
                update_time = in_result.update_time;
            }
            LabelGuideBody      body = new LabelGuideBody();
            body.update_time    = update_time;
            ProtocolRequest.Builder<LabelGuideResult> result_builder = new ProtocolRequest.Builder<>(BaseConfig.getLabelGuideProtocolURL(), LabelGuideResult.class);
            ProtocolRequest request = result_builder.setMethod(Request.Method.POST).setProtocolBody(body).build();

            LabelGuideResult result  = null;
            try {
                result = (LabelGuideResult) performVolley(request).result;
            } catch (VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            // A failed request or a non-zero ret falls back to the cached result, which may be
            // null. A good result is stored only when there is no cache or its update_time
            // differs.
            if(null == result || 0 != result.ret) {
                result  = in_result;
            } else if(null == in_result || result.update_time != in_result.update_time) {
                // 存储
                BaseDB.insertJsonContent(9, ComiParser.toJson(result));
            }
            mResult = result;

            // post event
            postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);

        } else if(ACTION_OPERATION_SAVEDB == mActionType
                && null != mSaveDbOperation) {
            // The save path posts no event, so no listener is called.
            BaseDB.insertJsonContent(10, ComiParser.toJson(mSaveDbOperation));
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        notifyListener();
    }

    /**
     * Counts the entries equal to value in the list's current contents.
     */
    private int sizeOfValue(List<Long> list, Long value) {
        int ret = 0;
        for (Long _l : list) {
            if(_l.equals(value)) {
                ret++;
            }
        }
        return ret;
    }

    private void notifyListener() {
        // Any missing or empty list, or a non-zero ret, is reported as an error and skips the
        // de-duplication.
        if(null == mResult || 0 != mResult.ret || isEmptyList(mResult.female_labels)
                || isEmptyList(mResult.male_labels)
                || isEmptyList(mResult.comic_list)
                || isEmptyList(mResult.label_list)) {
            if (null != mListener) {
                mListener.onError();
            }
        } else {
            // 把相同的漫画去掉
            for(Label2CoimcItem item : mResult.male_labels) {
                Iterator<Long> item_it = item.comic_ids.iterator();
                while (item_it.hasNext()) {
                    Long comic_id = item_it.next();
                    if(sizeOfValue(item.comic_ids, comic_id) > 1) {
                        item_it.remove();
                    }
                }
            }

            for(Label2CoimcItem item : mResult.female_labels) {
                Iterator<Long> item_it = item.comic_ids.iterator();
                while (item_it.hasNext()) {
                    Long comic_id = item_it.next();
                    if(sizeOfValue(item.comic_ids, comic_id) > 1) {
                        item_it.remove();
                    }
                }
            }

            // Only a valid, de-duplicated startup result is kept for the next non-startup query.
            if(mIsFromStartup) {
                sStartRequestResult = mResult;
            }
            if(null != mListener) {
                mListener.onSucess(mResult);
            }
        }
    }

    private boolean isEmptyList(List in_list) {
        return null == in_list || in_list.size() <= 0;
    }

    /*****************************************************************************************************************
     * Inner class
     *****************************************************************************************************************/
    public static class LabelGuideBody extends ProtocolBody {
        public long             update_time;

        @Override
        public byte[] getBody() {
            // sign is computed before serialisation so that it is included in the body.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class LabelGuideResult extends ProtocolResult {
        public int                      ret;
        public String                   msg;
        public long                     update_time;
        public List<LabelInfoItem>      label_list;
        public List<Label2CoimcItem>    male_labels;
        public List<Label2CoimcItem>    female_labels;
        public List<ComicItem>          comic_list;
    }

    public static class LabelInfoItem implements IUnProguardComi {
        public long     label_id;
        public String   title;
    }

    public static class Label2CoimcItem implements IUnProguardComi {
        public long         label_id;
        public List<Long>   comic_ids;
    }

    public static class ComicItem implements IUnProguardComi {
        public long     comic_id;
        public String   title;
        public String   subtitle;
        public String   poster;
    }

    public interface LabelGuideTaskListener {
        void onSucess(LabelGuideResult result);
        void onError();
    }
}
