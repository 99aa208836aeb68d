/*
 * Fetches the blacklist from the server, sending the last known update time. On success it saves
 * the raw response and the active flag in preferences, collects the blacklisted comic ids into
 * BaseCache and posts a BlackListActiveEvent. On a failed or nonzero result nothing is saved and
 * no event is posted. The constructor is public, so the caller decides how the task is run.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseCache;
import com.fentera.comi.event.BlackListActiveEvent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.HashSet;
import java.util.List;

public class BlackListTask extends ComiTaskBase {
    private static final String TAG                               = "BlackListTask";

    public static final  int    BLACK_TYPE_COMIC                  = 1 ;
    public static final  int    BLACKLIST_ACTIVE_DISABLE          = 0 ;
    public static final  int    BLACKLIST_ACTIVE_ENABLE           = 1 ;
    /**
     * Default before the constructor sets the value passed in.
     */
    public static final  int    BLACKLIST_ACTIVE_UNKNOW           = -1 ;

    public static class BlackList {
        public int              black_type                        = 0 ;
        public long             black_id                          = 0 ;
    }

    public  static  class BlackListResult extends ProtocolResult {
        public int            ret;
        public String         msg;
        public long           update_time                       = 0 ;
        public List<BlackList>black_list                        = null ;
    }

    public class BlackListBody extends ProtocolBody {
        public long update_time                     = 0;

        @Override
        public byte[] getBody() {
            // update_time is part of the signed string, so the sign covers the time that is sent.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + update_time + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }
    // request para
    private BlackListBody mBody = new BlackListBody() ;
    private int           mActive = BLACKLIST_ACTIVE_UNKNOW;

    public BlackListTask(long updateTime, int active) {
        mBody.update_time = updateTime ;
        mActive = active ;
    }

    @Override
    protected void doRun() {
        ProtocolRequest.Builder request;
        ProtocolRequest protocolRequest;

        BlackListResult homePageResult = null;

        request = new ProtocolRequest.Builder<>(BaseConfig.getBlackListProtocolURL(), BlackListResult.class);

        protocolRequest = request.setMethod(Request.Method.POST).setProtocolBody(mBody).build();

        try {
            homePageResult = (BlackListResult) performVolley(protocolRequest).result;
        }
        catch (VolleyError error) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            error.printStackTrace();
        }

        if (homePageResult != null && homePageResult.ret == 0) {
            // The whole response is saved as JSON before the in-memory cache is updated.
            PreferenceTool.saveString("black_list_info", ComiParser.toJson(homePageResult));
            PreferenceTool.saveInt("black_enable", mActive);
            BlackListActiveEvent event ;
            // Stays null when the server omits black_list, and null is what BaseCache then
            // receives.
            HashSet<Long> blackIDs = null ;

            if (homePageResult.black_list != null) {
                blackIDs = new HashSet<>() ;
                for (BlackList black : homePageResult.black_list) {
                    // Only entries of the comic type are kept; other types are ignored.
                    if (black.black_type == BLACK_TYPE_COMIC) {
                        blackIDs.add(black.black_id) ;
                    }
                }
            }

            event = new BlackListActiveEvent() ;
            // Only BLACKLIST_ACTIVE_ENABLE gives true; disable and unknown both give false.
            event.mBlackListUpdate = mActive == BLACKLIST_ACTIVE_ENABLE ;
            BaseCache.setBlackListActive(event.mBlackListUpdate) ;
            BaseCache.setBlackComicList(blackIDs) ;
            EventCenter.post(event) ;
        }
    }
}
