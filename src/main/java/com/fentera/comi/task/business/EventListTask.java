/*
 * Loads the list of promotional event banners, showing the locally cached copy first and then
 * replacing it when the server has a newer one. doRun reads the cached JSON and posts a DB event
 * if it has items. It then sends the cached update_time to the server, and caches and posts the
 * network result only when that result is newer. If neither source yields data, it posts a
 * failure. doEventMainThread sorts each list by event_order, drops expired or surplus items, and
 * hands the list to the listener, so the listener can be called twice per run.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description:         获取运营活动列表（图片+链接）的数据</p>
 */
public class EventListTask extends ComiTaskBase
{
    private static final String TAG = "EventListTask";

    /**
     * Values of EventItem.event_type.
     */
    public static final int EVENT_TYPE_WEBPAGE = 0;
    public static final int EVENT_TYPE_TOPIC = 1;

    /**
     * Event types posted by doRun and told apart in doEventMainThread.
     */
    private static final int EVENTLIST_DATA_FROM_DB = 501;  //如果数据库起到数据，直接显示一次
    private static final int EVENTLIST_DATA_FROM_NET = 502; //检查更新数据

    public interface EventListTaskListener
    {
        public void onGetEventList(List<EventItem> eventList);
        public void onGetEventListFail();
    }

    /**
     * Checked on the main thread when events arrive; if it is still null then, the results are
     * dropped.
     */
    private EventListTaskListener mListener;
    /**
     * Kept as fields because doRun fills them on the worker thread and doEventMainThread reads
     * them later.
     */
    private EventListResult mDbResult;
    private EventListResult mNetResult;

    public void setListener(EventListTaskListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void doRun()
    {
        EventListBody body = new EventListBody();
        long localTime = 0;
        boolean hasLocalData = false;

        // 读取本地缓存的活动列表
        mDbResult = ComiParser.fromJson(BaseDB.loadJsonContent(3), EventListResult.class);
        // With no cached result, localTime and the body's update_time both stay 0.
        if (mDbResult != null)
        {
            localTime = mDbResult.update_time;
            body.update_time = localTime;

            if (mDbResult.event_list != null && mDbResult.event_list.size() > 0)
            {
                // Posted before the network request so the cached list can be shown while the
                // request runs.
                postEvent(EVENTLIST_DATA_FROM_DB, EVENT_CODE_SUC);
                hasLocalData = true;
            }
        }

        ProtocolRequest request = new ProtocolRequest
                                        .Builder<>(BaseConfig.getEventListProtocolURL(), EventListResult.class)
                                        .setMethod(1)
                                        .setProtocolBody(body)
                                        .build();


        try
        {
            mNetResult = (EventListResult) performVolley(request).result;
        }
        catch (VolleyError e)
        {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        // A network result wins when it is newer or when no cache time exists; e.g. cached 100 and
        // server 100 keeps the cache and posts nothing more, while cached 0 accepts any reply.
        if (mNetResult != null && (mNetResult.update_time > localTime || localTime == 0))
        {
            // Slot 3 is the same one read at the start, so the next run compares against this
            // update_time.
            BaseDB.insertJsonContent(3, ComiParser.toJson(mNetResult));
            postEvent(EVENTLIST_DATA_FROM_NET, EVENT_CODE_SUC);
        }
        else if (!hasLocalData)
        {
            // Failure is reported only when no cached list was shown, so an existing cached list
            // is not followed by an error.
            postEvent(EVENTLIST_DATA_FROM_NET, EVENT_CODE_FAL);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event)
    {
        if (mListener == null)
        {
            return;
        }

        // mDbResult.event_list is non-empty here because doRun posts this event type only in that
        // case.
        if (event.mEventType == EVENTLIST_DATA_FROM_DB)
        {
            //首先再排序一次
            Collections.sort(mDbResult.event_list);
            // Filtering changes the list in place, after sorting, so the count cap keeps the items
            // with the lowest event_order.
            filterEventList(mDbResult.event_list);
            mListener.onGetEventList(mDbResult.event_list);
        }
        else if (event.mEventType == EVENTLIST_DATA_FROM_NET)
        {
            if (event.mEventCode == EVENT_CODE_SUC)
            {
                // The network list may be null; filterEventList also returns on null, so the
                // listener can receive null.
                if (mNetResult.event_list != null)
                {
                    Collections.sort(mNetResult.event_list);
                }
                filterEventList(mNetResult.event_list);
                mListener.onGetEventList(mNetResult.event_list);
            }
            else if (event.mEventCode == EVENT_CODE_FAL)
            {
                mListener.onGetEventListFail();
            }
        }
    }

    // 移除超出数量上限或不在有效期内的活动
    private void filterEventList(List<EventItem> eventList)
    {
        if (eventList == null)
        {
            return;
        }

        final int MAX_EVENT_COUNT_FOR_TEST = 20;
        // With SUPPORT_FULL_EVENT off, at most 20 items survive; e.g. 25 items lose the 21st to
        // 25th.
        int maxCount = AppInfo.SUPPORT_FULL_EVENT ? Integer.MAX_VALUE: MAX_EVENT_COUNT_FOR_TEST;
        int index = 0;

        for (Iterator<EventItem> it = eventList.iterator(); it.hasNext();)
        {
            // index counts positions in the original list, so expired items removed earlier still
            // use up places under the cap.
            ++index;
            final EventItem item = it.next();
            // Times are compared in seconds since the epoch.
            final long currTime = System.currentTimeMillis()/1000;

            // An item with a zero start or end time never expires; one with both set is removed
            // before its start or after its end, e.g. start 100 and end 200 at time 250.
            if (index > maxCount
                    || (item.event_start_time > 0 && item.event_end_time > 0 && (item.event_start_time > currTime || item.event_end_time < currTime)))
            {
                it.remove();
            }
        }
    }

    public static class EventItem implements IUnProguardComi, Comparable<EventItem>
    {
        public long event_id;
        public String event_title;
        public String event_desc;
        public String event_poster;         //活动海报url地址
        public String event_url;            //活动的url地址
        public int event_order;             //活动显示顺序，越小越在前面
        public int event_type;              //活动类型，0表示网址, 1表示漫画专题
        public long event_topic_id;         //活动为漫画专题时，所要显示的专题ID
        public long event_start_time;       //活动开始时间
        public long event_end_time;         //活动结束时间
        public String event_show_date;      //活动显示时间

        /**
         * Orders ascending by event_order; equal orders compare as 0, and Collections.sort is
         * stable, so ties keep the server order.
         */
        @Override
        public int compareTo(@NonNull EventItem another)
        {
            if (this.event_order < another.event_order)
            {
                return -1;
            }
            else if (this.event_order > another.event_order)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }

    /**
     * The sign covers update_time as well, so the body and its sign carry the same value.
     */
    public class EventListBody extends ProtocolBody
    {
        public long update_time;            //记录上次成功协议返回的update_time

        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + update_time + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Also the exact object cached as JSON in slot 3.
     */
    public class EventListResult extends ProtocolResult
    {
        public long update_time;
        public List<EventItem> event_list;
    }
}
