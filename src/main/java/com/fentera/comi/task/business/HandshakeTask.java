/*
 * Runs the app's startup handshake as a task: it posts device data and cached timestamps to the
 * handshake endpoint. If that fails it tries a backup endpoint, and a reply from the backup
 * supplies new hosts for one more try at the primary. On success the reply sets the image and
 * protocol hosts, may wipe all preferences and databases, and starts follow-up work such as
 * splash, level config and blacklist, chosen by comparing server timestamps with locally cached
 * ones. Intro tips from the reply are merged with the cached list and sorted by level. The outcome
 * is posted as an event and handed on the main thread to the listener with the result and the
 * request body.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseCache;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.event.BlackListActiveEvent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;

import java.util.Collections;
import java.util.List;

/*
 * 【握手接口】
 */
public class HandshakeTask extends ComiTaskBase {
    private static final String TAG = "HandshakeTask";

    /**
     * Holds the cached timestamps that doRun fills in before sending; it is also passed to the
     * listener, so the listener sees the values that were sent.
     */
    private final HandshakeBody mBody = new HandshakeBody();
    /**
     * Stays null unless a reply with status 200 arrives; doRun and the listener treat null as a
     * failed handshake.
     */
    private HandshakeResult     mResult;
    private HandshakeTaskListener mLis;

    public void setListener(HandshakeTaskListener listener) {
        mLis = listener;
    }

    @Override
    protected void doRun() {
        // A version code higher than the stored one means the app was updated, so the gray-release
        // values are reset and the new code is stored, and the block runs once per update. For
        // example, stored 12 and running 13 resets once; on the next start 13 is not greater than
        // 13.
        int lastVersionCode = PreferenceTool.loadInt("last_version_code");
        if (AppInfo.getVersionCode() > lastVersionCode) {
            PreferenceTool.saveInt("gray_percent", 0);
            PreferenceTool.saveString("gray_suffix", "");
            PreferenceTool.removeUnuse();
            PreferenceTool.saveInt("last_version_code", AppInfo.getVersionCode());
            ComiLog.logDebug(TAG, "App Updated : from v" + lastVersionCode + " to v" + AppInfo.getVersionCode());
        }

        //load level config local cache if exist
        long localConfigTime = LevelConfigTask.loadLocalLevelConfigSync();
        // Checked before the request so a database wipe is only considered when a clear timestamp
        // was stored earlier; on a first run the server value is just recorded.
        boolean lastUpdate = PreferenceTool.containValue("dbclear_update_time");

        // Both cached timestamps go into the request body and are compared later with the reply to
        // decide what changed.
        mBody.dbclear_update_time = PreferenceTool.loadLong("dbclear_update_time");
        mBody.events_update_time = PreferenceTool.loadLong("intro_event_updatetime");

        ProtocolRequest request = new ProtocolRequest.Builder<>(
                BaseConfig.getHandshakeProtocolURL(false),
                HandshakeResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(mBody)
                .build();

        Response response = null;
        try {
            response = performVolley(request);
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        // A reply counts only if it parsed and carries status 200; anything else, including a
        // VolleyError that leaves response null, goes to the backup path.
        if (response != null && response.result != null && ((HandshakeResult)response.result).mStatusCode == 200) {
            mResult = (HandshakeResult) response.result;
        } else {
            ComiLog.logWarn(TAG, "handshake use backup to retry");
            request = new ProtocolRequest.Builder<>(
                    BaseConfig.getHandshakeProtocolURL(true),
                    HandshakeResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(mBody)
                    .build();

            try {
                response = performVolley(request);
            } catch (VolleyError e) {
                e.printStackTrace();
            }

            // The backup reply is used only for its host fields, and no status check is made on
            // it; it never becomes mResult itself.
            if (response != null) {
                HandshakeResult backup_result = (HandshakeResult)response.result;
                if (backup_result != null) {
                    BaseConfig.setBaseImageUrl(backup_result.base_img_host);
                    BaseConfig.setBaseProtocolUrl(backup_result.base_protocol_host);
                    BaseConfig.setBaseProtocolBackupUrl(backup_result.base_protocol_bak);
                    // Built only after BaseConfig has been given the backup's hosts, so this last
                    // try asks BaseConfig for the primary URL again.
                    request = new ProtocolRequest.Builder<>(
                            BaseConfig.getHandshakeProtocolURL(false),
                            HandshakeResult.class)
                            .setMethod(Request.Method.POST)
                            .setProtocolBody(mBody)
                            .build();
                    try {
                        response = performVolley(request);
                        if (response != null && response.result != null && ((HandshakeResult)response.result).mStatusCode == 200) {
                            // As with the primary URL, only a result with status code 200 is taken
                            // as the handshake result.
                            mResult = (HandshakeResult) response.result;
                        }
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        e.printStackTrace();
                    }
                }
            }
        }

        // These defaults mean no blacklist data: an update time of 0 never starts BlackListTask,
        // and a switch of -1 skips the switch update below, which is the path taken when the
        // handshake failed.
        long blackUpdateTime = 0;
        int blackSwitch = -1;
        if (mResult != null) {  //握手成功
            if (lastUpdate) {
                // A changed clear timestamp wipes all preferences and databases; the new timestamp
                // is saved right after, so it survives the wipe and the next start compares
                // against it.
                if (mBody.dbclear_update_time != mResult.dbclear_update_time) {
                    PreferenceTool.deleteAll();
                    BaseDB.clearAllDb();
                }
            }
            PreferenceTool.saveLong("dbclear_update_time", mResult.dbclear_update_time);
            //set host url
            BaseConfig.setBaseImageUrl(mResult.base_img_host);
            BaseConfig.setBaseProtocolUrl(mResult.base_protocol_host);
            BaseConfig.setBaseProtocolBackupUrl(mResult.base_protocol_bak);

            //splash info
            SplashInfoTask.SplashInfoResult lastResult = ComiParser.fromJson(
                    PreferenceTool.loadString("splashinfojson"),
                    SplashInfoTask.SplashInfoResult.class);
            // With no cached splash info the local time is 0, so any positive server time starts
            // SplashInfoTask.
            long localSplashUpdateTime = lastResult != null ? lastResult.update_time : 0;
            ComiLog.logDebug(TAG, "doRun mResult.splash_update_time value:" + mResult.splash_update_time + ", localSplashUpdateTime:" + localSplashUpdateTime);
            if (mResult.splash_update_time > localSplashUpdateTime) {
                SplashInfoTask task = new SplashInfoTask();
                ComiTaskExecutor.defaultExecutor().execute(task);
            }

            blackUpdateTime = mResult.blacklist_update_time;
            blackSwitch = mResult.blacklist_switch;

            //level config task
            if (localConfigTime == 0 || localConfigTime < mResult.levelconfig_update_time) {
                LevelConfigTask.queryLevelConfig(localConfigTime);
            }

            // A server percent of 0 leaves the stored one untouched. For example, stored 10 and
            // server 20 saves 20 and clears the suffix, while server 0 keeps 10.
            if (mResult.gray_percent != 0 && PreferenceTool.loadInt("gray_percent", 0) != mResult.gray_percent) {
                PreferenceTool.saveInt("gray_percent", mResult.gray_percent);
                PreferenceTool.saveString("gray_suffix", "");
            }

            PreferenceTool.saveString("vip_Info_device", ComiParser.toJson(mResult.device));

            // The cached tip list is read before it can be overwritten, so last-shown times can be
            // carried over to the new tips.
            ComiParser.ParseResult parseResult = ComiParser.fromJsonList(PreferenceTool.loadString("intro_events"), IntroTip.class);
            List<IntroTip> dbList =  null;
            if (parseResult != null) {
                dbList = (List<IntroTip>) parseResult.data;
            }
            // Differing update times mean the server list replaces the cache; equal times reuse
            // the cached list as the result's events.
            if (mBody.events_update_time != mResult.events_update_time) {
                ComiLog.logDebug(TAG, "use net");
                PreferenceTool.saveLong("intro_event_updatetime", mResult.events_update_time);
                if (mResult.events != null && !mResult.events.isEmpty()) {
                    //supplement the infomation from local cache
                    for (IntroTip introTip : mResult.events) {
                        // With no cached tips there is nothing to copy, so this ends the whole
                        // merge loop.
                        if (dbList == null || dbList.isEmpty()) {
                            break;
                        }

                        // valid() is checked on the new tip before its last-shown time is copied,
                        // so the check sees the time the server sent; only the first cached tip
                        // with the same key is used.
                        for (IntroTip dbEvent : dbList) {
                            //process display time
                            if (introTip.valid() && introTip.tip_key.equals(dbEvent.tip_key)) {
                                introTip.tip_last_show_time = dbEvent.tip_last_show_time;
                                break;
                            }
                        }
                    }
                }
                // The merged list is cached, so a later start with the same update time reuses it
                // along with the copied show times.
                PreferenceTool.saveString("intro_events", ComiParser.toJson(mResult.events));
            } else {
                ComiLog.logDebug(TAG, "use local");
                mResult.events = dbList;
            }

            if (mResult.events != null && !mResult.events.isEmpty()) {
                // Sorting uses IntroTip.compareTo, so tips end up in ascending tip_level.
                Collections.sort(mResult.events);
            }
        }

        //blacklist always run
        BlackListTask.BlackListResult lastResult = ComiParser.fromJson(
                PreferenceTool.loadString("black_list_info"),
                BlackListTask.BlackListResult.class);
        long localBlackUpdateTime = lastResult != null ? lastResult.update_time : 0;
        // A newer server blacklist time starts BlackListTask with the local time and the switch.
        // Otherwise a received switch is saved directly, where 1 means active, and the event is
        // posted only when the active state actually changes.
        if (blackUpdateTime > 0 && blackUpdateTime > localBlackUpdateTime) {
            BlackListTask task = new BlackListTask(localBlackUpdateTime, blackSwitch);
            ComiTaskExecutor.defaultExecutor().execute(task);
        } else if (blackSwitch != -1) {
            PreferenceTool.saveInt("black_enable", blackSwitch);
            boolean blackStatus = blackSwitch == 1;
            if (BaseCache.getBlackListActive() != blackStatus) {
                BaseCache.setBlackListActive(blackStatus);
                BlackListActiveEvent event = new BlackListActiveEvent();
                event.mBlackListUpdate = true;
                EventCenter.post(event);
            }
        }

        // Event type 499 carries code 499 on success and 498 on failure; doEventMainThread reacts
        // only to type 499.
        postEvent(499, (mResult != null) ? 499 : 498);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent evt) {
        // The listener gets a null result when the handshake failed.
        if (mLis != null && evt.mEventType == 499) {
            mLis.onHandshakeTaskFinish(evt.mEventCode, mResult, mBody);
        }
    }

    /**
     * Reply fields parsed from the handshake response; doRun compares its timestamps with values
     * cached in preferences.
     */
    public class HandshakeResult extends ProtocolResult {
        //成功或失败提示信息
        public String msg;
        public int ret;
        public String base_protocol_host;
        public String base_img_host;
        public String base_protocol_bak;
        //数据库清空最新时间戳
        public long dbclear_update_time;
        public UserInfo device;
        //引导说明事项
        public List<IntroTip> events;
        public long events_update_time;
        //黑名单更新时间
        public long blacklist_update_time;
        //等级配置更新时间
        public long levelconfig_update_time;
        //闪屏信息，闪屏更新时间
        public long splash_update_time;
        //黑名单是否开启 1-开启
        public int blacklist_switch;
        //灰度发布百分比值
        public int gray_percent;
        //版本更新时间
        public long version_update_time;
    }

    /**
     * Request body; doRun sets the two timestamps, and getBody fills the device fields before
     * signing.
     */
    public class HandshakeBody extends ProtocolBody {
        //App 启动标识
        public int start_type = 1;
        public String device_model;
        public String device_brand;
        public long dbclear_update_time;
        public int screen_width;
        public int screen_height;
        //引导说明事件修改时间
        public long events_update_time;

        @Override
        public byte[] getBody() {
            device_model = DeviceInfo.getDeviceModel();
            device_brand = DeviceInfo.getDeviceBrand();
            screen_width = DeviceInfo.getScreenWidth();
            screen_height = DeviceInfo.getScreenHeight();
            // Fields are set just above so the sign matches the values sent. With start_type 1 and
            // a 1080x1920 screen the signed text is the base sign followed by
            // ";1;<model>;<brand>;1080;1920;fentera".
            sign = TextTool.MD5ForProtocol( getBaseSign()+ ";" + start_type + ";" +
                    device_model + ";" +
                    device_brand + ";" +
                    screen_width + ";" +
                    screen_height +
                    ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * The first three are the values valid() accepts in tip_rule, and TIP_IMAGE is the only
     * tip_type it accepts.
     */
    public static final String TIP_ACTIVE_ONCE   = "active_once";
    public static final String TIP_ACTIVE_ALWAYS = "active_always";
    public static final String TIP_ACTIVE        = "active";
    public static final String TIP_IMAGE         = "image";
    /**
     * Intro tip from the handshake reply or the cached JSON; ordering is by tip_level.
     */
    public static class IntroTip implements IUnProguardComi, IContentActionListener, Comparable<IntroTip> {
        public String tip_key;
        //类型
        public String tip_type;
        //生效时间
        public long  tip_time_start;
        //失效时间
        public long  tip_time_end;
        //生效规则
        public String tip_rule;
        //确认标签
        public int tip_confirm;
        public int tip_level;
        public int content_type;
        public String content_action;
        public String tip_image;

        /**
         * Copied from the cached tip with the same key in doRun, and read by the active_once and
         * active rules in valid().
         */
        public long tip_last_show_time;

        /**
         * A tip passes only if it has a key, type and rule, is not confirmed, has type image, lies
         * in its time window and passes its rule; an unknown rule gives false.
         */
        public boolean valid() {
            if (TextTool.isEmpty(tip_key) || TextTool.isEmpty(tip_type)
                    || TextTool.isEmpty(tip_rule)) {
                return false;
            }

            if (tip_confirm == 1) {
                return false;
            }

            if (!TIP_IMAGE.equals(tip_type)) {
                return false;
            }

            long curTime = System.currentTimeMillis();
            // Start and end are multiplied by 1000 to compare with the millisecond clock, so they
            // are in seconds, and both ends are inclusive. For example, start 1000 and end 2000
            // accept clock values from 1000000 to 2000000.
            boolean availableTime = (curTime >= tip_time_start * 1000 && curTime <= tip_time_end * 1000);
            if (!availableTime) {
                return false;
            }

            boolean rule = false;
            switch (tip_rule) {
                case TIP_ACTIVE_ONCE:
                    // active_once passes only while the tip has no recorded show time.
                    rule = tip_last_show_time <= 0;
                    break;
                case TIP_ACTIVE_ALWAYS:
                    rule = true;
                    break;
                case TIP_ACTIVE:
                    // active passes at most once per day, judged by TimeTool.isSameDay against the
                    // last show time.
                    rule = !TimeTool.isSameDay(tip_last_show_time, curTime);
                default:
                    break;
            }

            return rule;
        }

        @Override
        public int getActionType() {
            return content_type;
        }

        @Override
        public long getComicID() {
            // Each ID or URL getter passes content_type and content_action to the matching
            // BaseData helper.
            return BaseData.getComicIDFromAction(content_type, content_action);
        }

        @Override
        public long getEpisodeID() {
            return BaseData.getEpisodeIDFromAction(content_type, content_action);
        }

        @Override
        public String getUrl() {
            return BaseData.getUrlFromAction(content_type, content_action);
        }

        @Override
        public long getAuthorID() {
            return BaseData.getAuthorIDFromAction(content_type, content_action);
        }

        @Override
        public long getLeagueID() {
            return BaseData.getLeagueIDFromAction(content_type, content_action);
        }

        @Override
        public long getPostID() {
            return BaseData.getPostIDFromAction(content_type, content_action);
        }

        @Override
        public boolean handleAction() {
            return false;
        }

        @Override
        public long getAnimeID() {
            return BaseData.getAnimeIDFromAction(content_type, content_action);
        }

        @Override
        public int compareTo(@NonNull IntroTip another) {
            // Ascending by tip_level: levels 3, 1, 2 sort to 1, 2, 3, and equal levels compare as
            // 0.
            return (tip_level < another.tip_level ? -1 : (tip_level == another.tip_level ? 0 : 1));
        }
    } //end class IntroTip

    public interface HandshakeTaskListener {
        /**
         * code is 499 on success or 498 on failure, and result is null on failure.
         */
        void onHandshakeTaskFinish(int code, HandshakeResult result, HandshakeBody body);
    }
}
