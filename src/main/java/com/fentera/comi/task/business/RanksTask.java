/*
 * Fetches the rank lists from the server and keeps the last good reply in preferences under
 * "ranks". doRun first reads that cached copy and posts an event if it parsed with ret 0. It then
 * requests fresh data, filters the ranks and saves them back before posting success, or posts an
 * error. doEventMainThread turns the network events into onRanksObtain calls on the listener.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

public class RanksTask extends ComiTaskBase {

    /**
     * Event types for the cached and network results, dispatched in doEventMainThread.
     */
    private static final int EVENT_CODE_SUC_DB       = 501;
    private static final int EVENT_CODE_SUC_NET      = 502;

    private RanksResult     mResultDB   = null;
    private RanksResult     mResultNet  = null;
    private RanksTaskListener mRanksListener = null;

    public interface RanksTaskListener {
        void onRanksCacheObtain(List<RankInfo> ranks);
        void onRanksObtain(int code, List<RankInfo> ranks);
    }

    public static void requestRanks(RanksTaskListener listener){
        RanksTask task = new RanksTask();
        task.mRanksListener = listener;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {

        // load from preferences firstly
        mResultDB = ComiParser.fromJson(PreferenceTool.loadString("ranks"), RanksResult.class);
        // A missing or unparsable cache entry gives null and simply skips the cache event.
        if (mResultDB != null && mResultDB.ret == 0){
            postEvent(EVENT_CODE_SUC_DB);
        }

        RanksBody body = new RanksBody();

        ProtocolRequest request = new ProtocolRequest.Builder<>(BaseConfig.getRanksProtocolURL(), RanksResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        try {
            mResultNet = (RanksResult) performVolley(request).result;
        } catch (VolleyError volleyError) {
            volleyError.printStackTrace();
        }

        // Ranks are filtered before saving, so the cached copy is always already cleaned.
        if (mResultNet != null && mResultNet.ret == 0){
            mResultNet.ranks = filterRanks(mResultNet.ranks);
            PreferenceTool.saveString("ranks", ComiParser.toJson(mResultNet));
            postEvent(EVENT_CODE_SUC_NET);
        } else {
            postEvent(EVENT_BASE__ERROR);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (mRanksListener == null || event == null){
            return;
        }
        switch(event.mEventType){
            case EVENT_CODE_SUC_DB:{
                // cached ranks are not delivered to the listener
                if (mResultDB != null && mResultDB.ranks != null) {
                    mResultDB.ranks.size();
                }
                break;
            }
            case EVENT_CODE_SUC_NET:{
                // An empty list after filtering counts as failure, even though the server returned
                // ret 0.
                if (mResultNet != null && mResultNet.ranks != null && mResultNet.ranks.size() > 0){
                    mRanksListener.onRanksObtain(EVENT_CODE_SUC, mResultNet.ranks);
                }else{
                    mRanksListener.onRanksObtain(EVENT_CODE_FAL, null);
                }
                break;
            }
            case EVENT_BASE__ERROR:{
                mRanksListener.onRanksObtain(EVENT_CODE_FAL, null);
                break;
            }
        }
    }

    /**
     * Drops entries without list_type or rank_name and cuts order_type down to one value. It
     * returns null for a null or empty input, and the caller then reports failure.
     */
    private List<RankInfo> filterRanks(List<RankInfo> list){
        List<RankInfo> ranks;
        if (list != null && list.size() > 0){
            ranks = new ArrayList<RankInfo>();
            for (RankInfo info : list){
                if (TextTool.isEmpty(info.list_type) || TextTool.isEmpty(info.rank_name)){
                    continue;
                }
                if (!TextTool.isEmpty(info.order_type)){
                    // For example ";hot;new" splits into "", "hot" and "new", so order_type
                    // becomes "hot". ";;" splits into no parts, leaving order_type empty.
                    String[] orders = info.order_type.split(";");
                    info.order_type = "";
                    if (orders.length > 0){
                        for (String order : orders){
                            if (!TextTool.isEmpty(order)) {
                                info.order_type = order;
                                break;
                            }
                        }
                    }
                }
                ranks.add(info);
            }
        }else{
            ranks = null;
        }
        return ranks;
    }

    // ------------------------------------------------------------------
    public class RankInfo implements IUnProguardComi {
        /**
         * list_type         list type
         * rank_name         rank name
         * order_type        order type, first non-empty entry of a ';' separated list
         */
        public String list_type;
        public String rank_name;
        public String order_type;
    }

    private class RanksBody extends ProtocolBody {
        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private class RanksResult extends ProtocolResult {
        /**
         * ret               0 success, other faild
         * msg               desc
         * ranks             rank list
         */

        public int ret;
        public String msg;
        public List<RankInfo> ranks;
    }
}
