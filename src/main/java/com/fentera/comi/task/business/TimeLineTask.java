/*
 * Builds the per-timeline comic lists for a listener, first from the database and then from the
 * server. doRun loads the stored timelines, posts them at once as the DB result, and sends each
 * stored timeline id with its update_time in a signed request. The response is merged into the
 * stored map, written back with BaseDB.insertTimeLineList, reloaded and posted as the network
 * result, so the listener can get onGetTimeLineFinish twice. fetchResultToList turns stored items
 * into sorted TimeLineDataItem lists, and doEventMainThread picks the list by event code. An error
 * event is posted when the server gives no usable timeline_list and the database held nothing.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.BriefComiItem;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeLineTask extends ComiTaskBase {
    private final static String TAG = "TimeLineTask";

    /**
     * color_style is copied unchanged into BriefComiItem.mStyle; these values are not checked in
     * this file.
     */
    public static final int STYLE_UNKOWN = 0;
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_STRONG = 2;
    public static final int STYLE_WEAK = 3;

    /**
     * A right_slogan equal to this marks a comic as up, but only on the timeline whose value
     * matches today's day of week.
     */
    public static final String RIGHT_SLOGAN_UP_TAG = "UP";

    /**
     * is_end is compared with COMIC_STATE_END to decide whether mEndTxt fills an empty left
     * slogan.
     */
    public static final int COMIC_STATE_SERIAL = 0;
    public static final int COMIC_STATE_END = 1;

    /**
     * Event codes telling doEventMainThread which of the two lists to deliver.
     */
    private static final int EVENT_FINISH_CODE_FROMDB = 501;
    private static final int EVENT_FINISH_CODE_FROMNET = 502;

    /**
     * Kept as two lists because fetchResultToList starts with clear(); filling the network list
     * therefore leaves the list already handed to the listener by the DB event unchanged.
     */
    private ArrayList<TimeLineDataItem> mNetTimelineList = new ArrayList<TimeLineDataItem>();
    private ArrayList<TimeLineDataItem> mDbTimelineList = new ArrayList<TimeLineDataItem>();
    private String mEndTxt = null;

    public interface GetTimeLineTaskListener
    {
        void onGetTimeLineFinish(ArrayList<TimeLineDataItem> timeline_list);
        void onGetTimeLineError(int error_code, String error_info);
    }

    private GetTimeLineTaskListener                         m_Listener;

    public TimeLineTask(GetTimeLineTaskListener listener, String end_txt) {
        mEndTxt = end_txt;
        m_Listener = listener;
    }

    @Override
    protected void doRun() {
        boolean volley_result = false;

        TimeLineBody rquestBody = new TimeLineBody();

        // Each stored timeline contributes its id and update_time to the request; with nothing
        // stored the body's timeline_list stays null.
        Map<Long, TimeLineResultItem> dbResultMap = BaseDB.loadTimeLineList();
        if (dbResultMap != null && dbResultMap.size() > 0) {

            for (TimeLineResultItem timeLineResultItem : dbResultMap.values()) {
                rquestBody.addTimeLineListItem(timeLineResultItem.timeline_id,
                        timeLineResultItem.update_time);
            }

            // The cached result is delivered before the network call, so the listener gets data
            // while the request runs.
            if(fetchResultToList(dbResultMap.values(), mDbTimelineList)) {
                postEvent(EVENT_BASE_FINISH, EVENT_FINISH_CODE_FROMDB);
            }
        }

        String url = BaseConfig.getTimeLineProtocolURL();
        ProtocolRequest request = new ProtocolRequest.Builder<TimeLineResult>(url, TimeLineResult.class)
                .setMethod(1)
                .setProtocolBody(rquestBody)
                .build();

        TimeLineResult volleyResult = null;
        try {
            Response response = performVolley(request);
            // A response without a parsed result counts as failure, the same as a VolleyError.
            if(response != null && response.result != null) {
                volley_result = true;
                volleyResult = (TimeLineResult)response.result;
            }
        } catch (VolleyError volleyError) {
            ComiLog.logError(TAG, "volley error");
            volleyError.printStackTrace();
        }

        if (volley_result && null != volleyResult) {
            // A response with no timeline_list is an error only when the database had nothing;
            // otherwise the DB result already posted stands and nothing is saved.
            if (volleyResult.timeline_list == null) {
                if (dbResultMap == null || dbResultMap.isEmpty()) {
                    // error
                    postEvent(EVENT_BASE__ERROR, EVENT_CODE_NET_FAL);
                }
                return;
            }

            // Merge rules per returned timeline: if the stored copy has the same update_time it is
            // kept, taking comic_order and praise_count from the server for each matching
            // comic_id, or taking the server's comi_list when the stored one is null. If
            // update_time differs or the id is new, the server item replaces it. Example: stored
            // id 5 at update_time 100 and server id 5 at 120 gives the server item. Stored
            // timelines the server did not return stay in the map.
            if (dbResultMap != null) {
                for (Iterator<TimeLineResultItem> it = volleyResult.timeline_list.iterator(); it.hasNext(); ) {
                    TimeLineResultItem result_item = it.next();

                    if (result_item == null) {
                        continue;
                    }

                    TimeLineResultItem db_item = dbResultMap.get(result_item.timeline_id);

                    // merge
                    if (db_item != null) {
                        if (result_item.update_time == db_item.update_time) {
                            // Each returned comic is matched against every stored comic, so both
                            // lists are scanned in full per timeline.
                            if ((result_item.comi_list != null) && (db_item.comi_list != null)) {
                                for (TimeLineComiItem result_comi_item : result_item.comi_list) {
                                    for (TimeLineComiItem db_comi_item : db_item.comi_list) {
                                        if (result_comi_item.comic_id == db_comi_item.comic_id) {
                                            db_comi_item.comic_order = result_comi_item.comic_order;
                                            db_comi_item.praise_count = result_comi_item.praise_count;
                                        }
                                    }
                                }
                            } else if (result_item.comi_list != null) {
                                // 数据库记录的列表是空的，更新成网络返回最新的
                                db_item.comi_list = result_item.comi_list;
                            }
                        }
                        else {
                            dbResultMap.put(result_item.timeline_id, result_item);
                        }
                    }
                    else {
                        dbResultMap.put(result_item.timeline_id, result_item);
                    }
                }
            }

            // 入库
            if(dbResultMap == null) {
                // dbResultMap is null only when loadTimeLineList returned null; then the server
                // list is written as is.
                BaseDB.insertTimeLineList(volleyResult.timeline_list);
            }
            else {
                BaseDB.insertTimeLineList(dbResultMap.values());
            }

            // 取数据库中更新的最新记录
            Map<Long, TimeLineResultItem> netResultMap = BaseDB.loadTimeLineList();
            // If the reload returns null the server list is used directly.
            if(fetchResultToList(netResultMap != null ? netResultMap.values() : volleyResult.timeline_list, mNetTimelineList)) {
                postEvent(EVENT_BASE_FINISH, EVENT_FINISH_CODE_FROMNET);
            }
            else {
                // error
                postEvent(EVENT_BASE__ERROR, volleyResult.mStatusCode);
            }
        }
        else {
            // A network failure with stored data posts nothing more, leaving the DB result as the
            // final one.
            if (dbResultMap == null || dbResultMap.isEmpty()) {
                // error
                postEvent(EVENT_BASE__ERROR, EVENT_CODE_NET_FAL);
            }
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (m_Listener == null) {
            return;
        }
        // EVENT_BASE_FINISH with any other code is ignored.
        if (event.mEventType == EVENT_BASE_FINISH) {
            if (event.mEventCode == EVENT_FINISH_CODE_FROMDB) {
                m_Listener.onGetTimeLineFinish(mDbTimelineList);
            }
            else if (event.mEventCode == EVENT_FINISH_CODE_FROMNET) {
                m_Listener.onGetTimeLineFinish(mNetTimelineList);
            }
        }
        else if (event.mEventType == EVENT_BASE__ERROR) {
            // error_code is EVENT_CODE_NET_FAL or the response's mStatusCode; error_info is always
            // "error".
            m_Listener.onGetTimeLineError(event.mEventCode, "error");
        }
    }

    public class TimeLineBody extends ProtocolBody {
        public List<TimeLineBodyItem> timeline_list;

        /**
         * Creates timeline_list on first use, so a body with no items keeps it null.
         */
        public void addTimeLineListItem(long id, long last_update_date) {
            if (null == timeline_list) {
                timeline_list = new ArrayList<TimeLineBodyItem>();
            }

            TimeLineBodyItem item = new TimeLineBodyItem();
            item.timeline_id = id;
            item.update_time = last_update_date;
            timeline_list.add(item);
        }

        @Override
        public byte[] getBody() {
            // Signed string is the base sign followed by ";fentera". timeline_list is not part of
            // it.
            StringBuffer sb = new StringBuffer(getBaseSign());
            sb.append(";").append("fentera");

            sign = TextTool.MD5ForProtocol(sb.toString());

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class TimeLineBodyItem implements IUnProguardComi {
        public long timeline_id;
        public long update_time;
    }

    public class TimeLineResult extends ProtocolResult {
        public List<TimeLineResultItem> timeline_list;
        public int ret;
        public String msg;
    }

    /**
     * timeline_value is compared with TimeTool.getDayOfWeek() and orders the timelines; values
     * above 7 are kept only when timeline_name is non-empty.
     */
    public static class TimeLineResultItem implements IUnProguardComi {
        public int timeline_value;
        public long timeline_id;
        public long update_time;
        public String timeline_name;
        public List<TimeLineComiItem> comi_list;
    }

    /**
     * Orders by comic_order ascending using comparisons rather than subtraction, so large values
     * cannot overflow; fetchResultToList sorts with it.
     */
    public static class TimeLineComiItem extends ComicInfo implements Comparable<TimeLineComiItem> {

        public int color_style;
        public String left_slogan;
        public String right_slogan;
        public int is_end = 0;
        public int max_article_num;
        public int praise_count;
        public int comic_order;

        @Override
        public int compareTo(@NonNull TimeLineComiItem o) {
            if (this.comic_order < o.comic_order) {
                return -1;
            } else if (this.comic_order > o.comic_order) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Orders timelines by mTimeLineValue ascending for the final sort in fetchResultToList.
     */
    public static class TimeLineDataItem implements IUnProguardComi, Comparable<TimeLineDataItem> {
        public String mTitle;
        public int mTimeLineValue;
        public ArrayList<BriefComiItem> mComiList;
        public long mUpdateTime;

        @Override
        public int compareTo(@NonNull TimeLineDataItem o) {
            if (this.mTimeLineValue < o.mTimeLineValue) {
                return -1;
            } else if (this.mTimeLineValue > o.mTimeLineValue) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Rebuilds fetchList from the given items and returns false only for a null collection. Items
     * with a null comi_list, or a timeline_value above 7 without a name, are skipped; each
     * remaining item becomes one TimeLineDataItem whose comics are sorted by comic_order and
     * filtered by isIntectInfo.
     */
    private boolean fetchResultToList(Collection<TimeLineResultItem> resultComiList, ArrayList<TimeLineDataItem> fetchList) {
        if (resultComiList == null) {
            return false;
        }

        fetchList.clear();
        int curDayOfWeek = TimeTool.getDayOfWeek();
        for (Iterator<TimeLineResultItem> it = resultComiList.iterator(); it.hasNext();) {
            TimeLineResultItem timeLineResultItem = it.next();

            if (timeLineResultItem.comi_list == null) {
                ComiLog.logError(TAG, "comi_list is null");
                continue;
            }
            if (timeLineResultItem.timeline_value > 7 && TextTool.isEmpty(timeLineResultItem.timeline_name)) {
                ComiLog.logError(TAG, "fetchResultToList timeline value gt than 7");
                continue;
            }

            TimeLineDataItem item = new TimeLineDataItem();
            item.mComiList = new ArrayList<BriefComiItem>();
            item.mUpdateTime = timeLineResultItem.update_time;
            item.mTitle = timeLineResultItem.timeline_name;
            item.mTimeLineValue = timeLineResultItem.timeline_value;
            // Nulls are removed before sorting because compareTo reads o.comic_order and would
            // throw on a null element; this also changes the source item's comi_list in place.
            timeLineResultItem.comi_list.removeAll(Collections.singleton(null));
            Collections.sort(timeLineResultItem.comi_list);
            for (TimeLineComiItem timeLineComiItem : timeLineResultItem.comi_list) {
                if (timeLineComiItem == null || !timeLineComiItem.isIntectInfo()) {
                    continue;
                }

                BriefComiItem comiItem = new BriefComiItem();
                comiItem.mComiId = timeLineComiItem.comic_id;
                comiItem.mTitle = timeLineComiItem.comic_title;
                comiItem.mDescribe = timeLineComiItem.comic_desc_lite;
                comiItem.mIconKey = timeLineComiItem.comic_cover_url;
                comiItem.mLastEpisode = timeLineComiItem.max_article_num;
                comiItem.mAuthor = timeLineComiItem.comic_auth;
                comiItem.mIsUpTag = timeLineComiItem.right_slogan != null && timeLineComiItem.right_slogan.equals(RIGHT_SLOGAN_UP_TAG);
                comiItem.mPraiseCount = timeLineComiItem.praise_count;
                comiItem.mStyle = timeLineComiItem.color_style;

                // The up tag is cleared off today's timeline, e.g. with today 3 a comic on
                // timeline 5 never shows it.
                if (timeLineResultItem.timeline_value != curDayOfWeek) {
                    comiItem.mIsUpTag = false;
                }

                comiItem.mLeftSlogan = timeLineComiItem.left_slogan;
                boolean is_end = timeLineComiItem.is_end == COMIC_STATE_END;
                // Finished comics (is_end 1) without their own left slogan get mEndTxt instead.
                if (TextTool.isEmpty(comiItem.mLeftSlogan) && is_end) {
                    comiItem.mLeftSlogan = mEndTxt;
                }

                item.mComiList.add(comiItem);
            }

            // A later timeline with the same timeline_value replaces the earlier one at its
            // position, so two items with value 2 leave only the second.
            int replace_idx = -1;
            for (int i = 0; i < fetchList.size(); ++i) {
                if (fetchList.get(i).mTimeLineValue == item.mTimeLineValue) {
                    replace_idx = i;
                    break;
                }
            }
            if (replace_idx != -1) {
                fetchList.set(replace_idx, item);
            }
            else {
                fetchList.add(item);
            }
        }

        // Sorted by timeline value ascending before returning true, whatever order the map or list
        // gave.
        Collections.sort(fetchList);
        return true;
    }

}
