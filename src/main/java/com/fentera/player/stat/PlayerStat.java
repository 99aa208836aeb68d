/*
 * Reports video player events to analytics. reportPlayerAction sends a player action label as a
 * Umeng event. reportPlayEnd builds an episode-end record, adds error details and a separate Umeng
 * error event when the end status is error, and hands an EventReportTask for that record to the
 * default task executor. All members are static, and the class keeps no state between calls.
 */
package com.fentera.player.stat;

import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.stat.EventReportTask;
import com.fentera.comi.stat.UmengEventParams;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;

public class PlayerStat {
    /**
     * Umeng event ids: reportPlayerAction sends PLAYER_ACTION, and reportPlayEnd sends
     * PLAYER_ERROR.
     */
    public static interface EventID {
        String PLAYER_ACTION = "video_player_action";
        String PLAYER_ERROR  = "video_play_error";
    }

    public static interface Keys {

    }

    public static interface Values {

    }

    // Player actions
    public static interface PlayerAction {
        /**
         * When one of these labels is passed to reportPlayerAction, it is sent unchanged as the
         * event's type value.
         */
        String KEY_EXIT         = "物理退出";           // 物理返回键
        String ICON_EXIT        = "返回退出";           // 后退返回
        String KEY_HALF_SCREEN  = "物理半屏";           // 物理播放器半屏
        String ICON_HALF_SCREEN = "返回半屏";           // 后退切换到半屏
        String SHARE            = "分享";
        String NEXT             = "下一集";
        String GESTURE_BRIGHT   = "手势亮度";           // 调整屏幕亮度
        String GESTURE_VOLUME   = "手势音量";           // 调整系统音量
        String GESTURE_PROGRESS = "手势进度";           // 调整视频进度
        String BAR_PROGRESS     = "工具条进度";          // 调整工具条进度
        String RESOLUTION       = "清晰度";             // 改变清晰度
        String PLAY             = "播放";
        String PAUSE            = "暂停";
        String LOCK             = "锁定";
        String UNLOCK           = "取消锁定";
        String EP_SELECT        = "选集";              // 选集播放
        String ICON_FULLSCREEN  = "全屏";              // 播放器全屏动作
        String FAVORITE         = "订阅";              // 订阅动作
        String SET_BRIGHT       = "设置亮度";
        String SET_VOLUME       = "设置音量";
        String SET_RESOLUTION   = "设置清晰度";
        String SET              = "设置";
        String AD_MUTE          = "广告静音";          // 广告时播放静音
        String AD_UNMUTE        = "广告取消静音";      // 广告时播放去掉静音

    }

    public static void reportPlayerAction(String action) {
        ComiLog.logDebug(TAG, "func reportPlayerAction : type = " + action);

        final UmengEventParams params = new UmengEventParams();
        // When TextTool.isEmpty reports the action as empty, the event is still sent, but without
        // a type entry.
        if (!TextTool.isEmpty(action)) {
            params.put("type", action);
        }

        UmengStat.onStatEvent(EventID.PLAYER_ACTION, params.mKeyValues);
    }

    public static void reportPlayEnd(long                   anime_id,
                                     long                   epId,
                                     String                 endType,
                                     String                 endStats,
                                     long                   cur,
                                     long                   duration,
                                     int                    error) {

        ComiLog.logDebug(TAG, "func reportPlayEnd : endType = " + endType + ", endStats:" + endStats + ", cur:" + cur + ", duration:" + duration + ", err:" + error);
        // An anime id of 0 ends the call right after logging, so neither the Umeng error event nor
        // the episode-end report is sent.
        if (0 == anime_id) {
            return;
        }

        final EventReportBody.VideoPlayEpEnd data = new EventReportBody.VideoPlayEpEnd();
        data.anime_id   = anime_id;
        data.ep_id      = epId;
        data.end_type   = endType;
        data.end_status = endStats;
        data.played_time = cur;
        data.duration = duration;
        // When TextTool.isSame matches endStats with "error", the error code, device model and ROM
        // version go into both the report body and a Umeng event.
        if (TextTool.isSame(endStats, "error")) {
            final EventReportBody.VideoPlayErrorInfo errorInfo = new EventReportBody.VideoPlayErrorInfo();
            errorInfo.error_code = error;
            errorInfo.device_model = DeviceInfo.getDeviceModel();
            errorInfo.rom_version = DeviceInfo.getRomVersion();
            data.error_info = errorInfo;

            // UMeng stat播放错误
            final UmengEventParams params = new UmengEventParams();
            // For example, error 1 yields a type such as "err:1; model:M, os:R, vercode:V", with
            // M, R and V taken from DeviceInfo.
            params.put("type", String.format("err:%d; model:%s, os:%s, vercode:%d",
                         error,
                         errorInfo.device_model,
                         errorInfo.rom_version,
                         DeviceInfo.getOSVersionCode()));
            UmengStat.onStatEvent(EventID.PLAYER_ERROR, params.mKeyValues);
        }

        // The record is reported under the name video_ep_played whether or not the play ended in
        // error, and running the task is left to the shared default executor.
        final EventReportTask<EventReportBody.VideoPlayEpEnd> osStat = new EventReportTask<>("video_ep_played", data);
        ComiTaskExecutor.defaultExecutor().execute(osStat);
    }

    /**
     * Tag for the debug logs; the methods above can use it because it is a static constant.
     */
    public static final String TAG = "PlayerStat";

}
