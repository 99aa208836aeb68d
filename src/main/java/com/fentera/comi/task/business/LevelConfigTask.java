/*
 * Keeps the level privilege table in a static field shared by all callers, filled from the local
 * store or from the server. loadLocalLevelConfigSync loads stored JSON and returns its update
 * time, and queryLevelConfig sends such a time so that the reply is kept only when newer. Accepted
 * replies are trimmed to four functions, stored, and then published. getPrivilege,
 * getPrivilegeImgUrl and getPrivilegeList read the static copy and return null until one of those
 * paths has filled it.
 */
package com.fentera.comi.task.business;

import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

public class LevelConfigTask extends ComiTaskBase {
    public static class LevelConfigBody extends ProtocolBody {
        public long update_time;

        @Override
        public byte[] getBody() {
            this.sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class LevelConfigResult extends ProtocolResult {
        public int                  ret;
        public String               msg;
        public long                 update_time;
        public List<PrivilegeInfo>  privilege;
    }

    public interface LevelConfigTaskListener {
        void onUpdateFinish();
    }

    private long                        mUpdateTime;
    private LevelConfigTaskListener     mListener;
    /**
     * Shared by every task and the static getters; the whole object is replaced once a newer reply
     * is stored.
     */
    private static LevelConfigResult    sLevelConfigResult;

    /**
     * Among the entries for the function, keeps the lowest level, and <= lets a later equal entry
     * win; for example, levels 3, 1, 1 return the second level-1 entry.
     */
    public static PrivilegeInfo getPrivilege(String function) {
        PrivilegeInfo retInfo = null;
        if (null != sLevelConfigResult && null != sLevelConfigResult.privilege) {
            for (PrivilegeInfo info : sLevelConfigResult.privilege) {
                if (TextTool.isSame(info.function, function)) {
                    if (null == retInfo || info.level <= retInfo.level) {
                        retInfo = info;
                    }
                }
            }
        }

        return retInfo;
    }

    /**
     * An empty stored entry leaves any earlier value in place; the return is 0 when nothing is
     * loaded, so the next query accepts any reply with a positive time.
     */
    public static long loadLocalLevelConfigSync() {
        String content = BaseDB.loadJsonContent(15);
        if (!TextTool.isEmpty(content)) {
            sLevelConfigResult = ComiParser.fromJson(content, LevelConfigResult.class);
        }

        return (null != sLevelConfigResult ? sLevelConfigResult.update_time : 0);
    }

    /**
     * Picks the highest entry level not above the given level. Because match starts at 0, level-0
     * entries never match, and ties keep the first entry. For example, levels 1, 3, 5 with level 4
     * return the level-3 url.
     */
    public static String getPrivilegeImgUrl(String function, int level) {
        String retUrl = null;
        int    match  = 0;
        if (null != sLevelConfigResult && null != sLevelConfigResult.privilege) {
            for (PrivilegeInfo info : sLevelConfigResult.privilege) {
                if (TextTool.isSame(info.function, function) && level >= info.level && info.level > match) {
                    retUrl = info.url;
                    match  = info.level;
                }
            }
        }
        return retUrl;
    }

    public static List<PrivilegeInfo> getPrivilegeList() {
        return null != sLevelConfigResult ? sLevelConfigResult.privilege : null;
    }

    /**
     * No listener is set here, so completion goes unreported.
     */
    public static void queryLevelConfig(long update_time) {
        LevelConfigTask task = new LevelConfigTask();

        task.mUpdateTime    = update_time;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void queryLevelConfig(LevelConfigTaskListener listener) {
        LevelConfigTask task = new LevelConfigTask();

        // Sends the time of the table already in memory, or 0 when none is loaded.
        task.mUpdateTime= (null != sLevelConfigResult ? sLevelConfigResult.update_time : 0);
        task.mListener  = listener;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {
        LevelConfigBody body = new LevelConfigBody();
        body.update_time = mUpdateTime;

        // 请求等级配置
        ProtocolRequest request = new ProtocolRequest
            .Builder<LevelConfigResult>(BaseConfig.getLevelConfigProtocolURL(), LevelConfigResult.class)
            .setMethod(1)
            .setProtocolBody(body)
            .build();

        LevelConfigResult result = null;
        try {
            result = (LevelConfigResult) this.performVolley(request).result;

        } catch (VolleyError err) {
            err.printStackTrace();
        }

        // A reply no newer than the sent time is ignored, and the current table stays.
        if (null != result && result.ret == 0 && result.update_time > mUpdateTime) {

            // 只保留客户端支持的特权
            if (null != result.privilege) {
                ArrayList<PrivilegeInfo> retList = new ArrayList<>();
                for (PrivilegeInfo info : result.privilege) {
                    if (TextTool.isSame(info.function, "avatar_border")
                            || TextTool.isSame(info.function, "post_reply_border")
                            || TextTool.isSame(info.function, "send_danmaku")
                            || TextTool.isSame(info.function, "custom_avatar")) {

                        retList.add(info);
                    }
                }
                result.privilege = retList;
            }

            // Stored under key 15, the entry loadLocalLevelConfigSync reads, before the static
            // field is swapped.
            BaseDB.insertJsonContent(15, ComiParser.toJson(result));

            sLevelConfigResult = result;
        }

        // Posted on every outcome, so the listener learns that the query finished but not whether
        // anything changed.
        postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (null != mListener) {
            mListener.onUpdateFinish();
        }
    }
}
