/*
 * Builds and sends the reader screen's analytics events. Most methods check their inputs, fill an
 * UmengEventParams map with only the keys that have usable values, and pass its mKeyValues to
 * UmengStat.onStatEvent under an ID from EventID. reportReaderPageFrame sends a numeric value
 * instead, and reportReaderResult posts an EventReportTask through ComiTaskExecutor and is skipped
 * in debug mode. The nested interfaces hold event IDs, parameter keys and fixed parameter values,
 * so each string there is what gets recorded. No state is kept between calls, so the methods can
 * be called in any order.
 */
package com.fentera.comi.reader.stat;

import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.stat.EventReportTask;
import com.fentera.comi.stat.UmengEventParams;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

public class ReaderStat {

    /**
     * 上报阅读器result
     *
     * @param comic_id
     * @param ep_id
     * @param frame_id
     * @param isFinisehd
     * @param stat_info
     */
    public static void reportReaderResult(long comic_id, long ep_id, long frame_id, boolean isFinisehd, StatInfo stat_info) {
        // Only sent outside debug mode. read_finish encodes true as 1 and false as 2, so 0 never
        // appears; the report is an EventReportTask named read_result, handed to the default
        // executor rather than sent through UmengStat.
        if (!AppInfo.isDebugMode()) {
            EventReportBody.ParamReadResult param_read_data = new EventReportBody.ParamReadResult();
            param_read_data.comic_id = comic_id;
            param_read_data.ep_id = ep_id;
            param_read_data.frame_id = frame_id;
            param_read_data.read_finish = isFinisehd ? 1 : 2;
            param_read_data.stat_info = stat_info;
            EventReportTask read_result = new EventReportTask<>("read_result", param_read_data);
            ComiTaskExecutor.defaultExecutor().execute(read_result);
        }
    }

    /**
     * 上报读阅读器读取的帧数（点击第几章进入阅读器，该章阅读到第几帧）
     *
     * @param frame
     */
    public static void reportReaderPageFrame(int frame) {
        ComiLog.logDebug("ComiStat", "func reportReaderPageFrame : frame = " + frame);

        // Zero and negative frames are logged as errors and not reported; a positive frame goes
        // out as the event's numeric value, under the same name as EventID.READERPAGE_FRAME, with
        // no extra parameters.
        if (frame > 0) {
            UmengStat.onStatEventValue("readerpage_frame", null, frame);
        } else {
            ComiLog.logError("ComiStat", "func reportReaderPageFrame : frame count is 0");
        }
    }

    /**
     * 阅读器的自定义事件（阅读完成、退出阅读器章数 ）
     * @param isFinisehd
     * @param type
     * @param epCount
     * @param stat_info
     */
    public static void reportReadEndType(boolean isFinisehd, String type, int epCount, StatInfo stat_info) {
        ComiLog.logDebug("ComiStat", "func reportReadEndType : haveReadToEnd = " + isFinisehd);

        UmengEventParams umengEventParams = new UmengEventParams();
        // type is always sent; ep_count is added only when type equals READ_END_TYPE_EXIT, so a
        // READ_END_TYPE_CHANGEEP report carries no chapter count.
        umengEventParams.put("type", type);

        if (TextTool.isSame(type, Values.READ_END_TYPE_EXIT)) {
            umengEventParams.put(Keys.READ_EP_COUNT, epCount);
        }
        // Source fields match reportReaderPageEnter: from, area_title, root_from and
        // root_from_name are always put, algorithm_type only when positive and source_id only when
        // non-empty. A null stat_info just leaves them out.
        if (stat_info != null) {
            umengEventParams.put("from", stat_info.stat_from);
            umengEventParams.put("area_title", stat_info.stat_from_name);
            umengEventParams.put("root_from", stat_info.root_from);
            umengEventParams.put("root_from_name", stat_info.root_from_name);
            if (stat_info.algorithm_type > 0) {
                umengEventParams.put("algorithm_type", stat_info.algorithm_type);
            }
            if (!TextTool.isEmpty(stat_info.source_id)) {
                umengEventParams.put("source_id", stat_info.source_id);
            }
        }

        // The finish flag picks between two event IDs instead of adding a parameter, so the same
        // params go to READER_FINISH_LEAVE or READER_UNFINISH_LEAVE.
        if (isFinisehd) {
            UmengStat.onStatEvent(EventID.READER_FINISH_LEAVE, umengEventParams.mKeyValues);
        } else {
            UmengStat.onStatEvent(EventID.READER_UNFINISH_LEAVE, umengEventParams.mKeyValues);
        }
    }

    /**
     * 进入阅读器页面统计
     */
    public static void reportReaderPageEnter(StatInfo stat_info) {
        ComiLog.logDebug("ComiStat", "func reportReaderPageEnter");
        // Unlike reportReadEndType, a missing stat_info, stat_from or stat_from_name drops the
        // whole event after an error log.
        if (null == stat_info || TextTool.isEmpty(stat_info.stat_from)
                || TextTool.isEmpty(stat_info.stat_from_name)) {
            ComiLog.logError("ComiStat", "func reportReaderPageEnter : params is null");
            return;
        }

        UmengEventParams umengEventParams = new UmengEventParams();
        umengEventParams.put("from", stat_info.stat_from);
        umengEventParams.put("area_title", stat_info.stat_from_name);
        umengEventParams.put("root_from", stat_info.root_from);
        umengEventParams.put("root_from_name", stat_info.root_from_name);
        if (stat_info.algorithm_type > 0) {
            umengEventParams.put("algorithm_type", stat_info.algorithm_type);
        }
        if (!TextTool.isEmpty(stat_info.source_id)) {
            umengEventParams.put("source_id", stat_info.source_id);
        }
        UmengStat.onStatEvent(EventID.READERPAGE_ENTER, umengEventParams.mKeyValues);
    }

    /**
     * 阅读器工具条按钮点击统计
     *
     * @param clickPos
     */
    public static void reportReadBarAction(String clickPos) {
        ComiLog.logDebug("ComiStat", "func reportReadBarAction : clickPos = " + clickPos);
        UmengEventParams params = new UmengEventParams();
        // An empty or null clickPos still sends the event, just without click_pos.
        if (!TextTool.isEmpty(clickPos)) {
            params.put("click_pos", clickPos);
        }
        UmengStat.onStatEvent(EventID.READER_BAR_ACTION, params.mKeyValues);
    }

    /**
     * 阅读器通栏或者底部收藏或取消收藏弹框提示点击统计
     *
     * @param clickType
     */
    public static void reportReadFavTip(String clickType) {
        ComiLog.logDebug("ComiStat", "func reportReadFavTip : clickType = " + clickType);
        /* 点击位置，当用户点击了订阅，填入“订阅” */
        UmengEventParams params = new UmengEventParams();
        // Same pattern as reportReadBarAction under the key click_tip_key;
        // Values.READ_FAV_TIP_SUBSCRIBE holds the subscribe label.
        if (!TextTool.isEmpty(clickType)) {
            params.put("click_tip_key", clickType);
        }
        UmengStat.onStatEvent(EventID.READ_FAV_DLG_TIP, params.mKeyValues);
    }

    /**
     * 阅读器奖励展现统计
     * @param info
     */
    public static void reportReadRewardShow(FrameListTask.ReadRewardInfo info) {
        // Null info returns before logging, so nothing at all is recorded.
        if (info == null) {
            return;
        }
        ComiLog.logDebug("ComiStat", "func reportReadRewardShow ");

        UmengEventParams params = new UmengEventParams();
        // reward_type read_embed maps to REWARD_TYPE_EMBED and read_float to REWARD_TYPE_FLOAT;
        // any other value is sent as the literal text unkown.
        if (TextTool.isSame(info.reward_type, "read_embed")) {
            params.put("type", Values.REWARD_TYPE_EMBED);
        } else if (TextTool.isSame(info.reward_type, "read_float")) {
            params.put("type", Values.REWARD_TYPE_FLOAT);
        }else {
            params.put("type", "unkown");
        }
        // REWARD_STATUS_PRIZED is reported as REWARD_STATUS_NOT_RECEIVE and REWARD_STATUS_RECEIVED
        // as REWARD_STATUS_RECEIVED; any other status becomes unkown.
        if (info.reward_status == FrameListTask.ReadRewardInfo.REWARD_STATUS_PRIZED) {
            params.put("status", Values.REWARD_STATUS_NOT_RECEIVE);
        } else if (info.reward_status == FrameListTask.ReadRewardInfo.REWARD_STATUS_RECEIVED) {
            params.put("status", Values.REWARD_STATUS_RECEIVED);
        } else {
            params.put("status", "unkown");
        }
        UmengStat.onStatEvent(EventID.READ_REWARD_SHOW, params.mKeyValues);
    }

    /**
     * 阅读器奖励点击统计
     * @param info
     */
    public static void reportReadRewardClick(FrameListTask.ReadRewardInfo info) {
        // Logs before the null check, unlike reportReadRewardShow; the type and status mapping
        // below repeats that method's and has to be changed together with it.
        ComiLog.logDebug("ComiStat", "func reportReadRewardClick  ");
        if (info == null) {
            return;
        }
        UmengEventParams params = new UmengEventParams();
        if (TextTool.isSame(info.reward_type, "read_embed")) {
            params.put("type", Values.REWARD_TYPE_EMBED);
        } else if (TextTool.isSame(info.reward_type, "read_float")) {
            params.put("type", Values.REWARD_TYPE_FLOAT);
        }else {
            params.put("type", "unkown");
        }
        if (info.reward_status == FrameListTask.ReadRewardInfo.REWARD_STATUS_PRIZED) {
            params.put("status", Values.REWARD_STATUS_NOT_RECEIVE);
        } else if (info.reward_status == FrameListTask.ReadRewardInfo.REWARD_STATUS_RECEIVED) {
            params.put("status", Values.REWARD_STATUS_RECEIVED);
        } else {
            params.put("status", "unkown");
        }
        UmengStat.onStatEvent(EventID.READ_REWARD_CLICK, params.mKeyValues);
    }

    /**
     * 阅读器奖励弹窗点击统计
     * @param clickType
     */
    public static void reportReadRewardDlgClick(String clickType) {
        ComiLog.logDebug("ComiStat", "func reportReadRewardDlgClick : clickType = " + clickType);

        UmengEventParams params = new UmengEventParams();
        // type is omitted when clickType is empty; Values.REWARD_DLG_CLICK_VIEW and
        // REWARD_DLG_CLICK_CLOSE hold the two defined labels.
        if (!TextTool.isEmpty(clickType)) {
            params.put("type", clickType);
        }
        UmengStat.onStatEvent(EventID.READ_REWARD_DLG_CLICK, params.mKeyValues);
    }

    /**
     * 广告展现统计
     * @param content_id
     * @param platform
     */
    public static void reportAdShow(long content_id, String platform) {
        ComiLog.logDebug("ComiStat", "func reportAdShow : content_id = " + content_id);

        UmengEventParams params = new UmengEventParams();
        // content_id is always sent, even when it is 0; platform only when non-empty.
        params.put("content_id", content_id);

        if (!TextTool.isEmpty(platform)) {
            params.put("platform", platform);
        }

        UmengStat.onStatEvent(EventID.READ_AD_SHOW, params.mKeyValues);
    }

    /**
     * 广告点击统计
     * @param content_id
     * @param platform
     */
    public static void reportAdClick(long content_id, String platform) {
        ComiLog.logDebug("ComiStat", "func reportAdClick : content_id = " + content_id);

        UmengEventParams params = new UmengEventParams();
        // Same parameters as reportAdShow, sent under READ_AD_CLICK.
        params.put("content_id", content_id);

        if (!TextTool.isEmpty(platform)) {
            params.put("platform", platform);
        }

        UmengStat.onStatEvent(EventID.READ_AD_CLICK, params.mKeyValues);
    }

    /**
     * 切换模式事件
     * @param type
     * @param from
     */
    public static void reportNightModeChange(String type, String from) {
        // Both fields are required; if either is empty the event is dropped without any log.
        if (TextTool.isEmpty(type) || TextTool.isEmpty(from)) {
            return;
        }
        UmengEventParams params = new UmengEventParams();
        params.put("type", type);
        params.put("from", from);
        UmengStat.onStatEvent(EventID.NIGHT_MODE_CHANGE, params.mKeyValues);
    }

    /**
     * Labels for the click_pos parameter. The strings are the recorded data, so editing one
     * changes what is reported, while renaming a constant does not.
     */
    public interface ReadBarAction {
        String PULL_PREV = "下拉上一话";
        String PULL_NEXT = "上拉下一话";
        String BOTTOM_FAVOR = "订阅";
        String BOTTOM_UNFAVOR = "取消订阅";
        String BOTTOM_PRAISE = "点赞";
        String BOTTOM_PREV = "底部上一话";
        String BOTTOM_NEXT = "底部下一话";
        String BOTTOM_SHARE = "底部分享";
        String BAR_CATEGORY = "打开目录";
        String READ_LEVEL_SET = "图片质量";
        String OPEN_BRIGHT_PANEL = "打开亮度调节面板";
        String BRIGHT_SEEKBAR_STOPTRACK = "调节亮度";
        String BRIGHT_OPEN_NIGHT_MODE = "打开夜间模式";
        String BRIGHT_CLOSE_NIGHT_MODE = "关闭夜间模式";
        String BRIGHT_OPEN_AUTO_SYSTEM = "打开亮度跟随系统";
        String BRIGHT_CLOSE_AUTO_SYSTEM = "关闭亮度跟随系统";
        String TOOLBAR_SHARE = "工具条分享";
        String CLICK_CUT_SHARE = "截图分享";
        String CLICK_CUT_SAVE = "截图保存";
        String SEND_DANMAKU = "发送弹幕";
        String CLICK_POST_BTN = "贴吧";
        String OPEN_DETAIL_IN_CATALOG = "目录内全集";
        String CHANGE_EP_IN_CATALOG = "目录内切集";
        String CATALOG_SORT_POSITIVE = "切换正序";
        String CATALOG_SORT_REVERSE = "切换倒序";
        String CLICK_AREA_SHOW_BAR = "点击屏幕唤出工具条";
        String FLOAT_BTN_LEAGUE_BET = "周赛下注";
        String FLOAT_BTN_LEAGUE_ADD_BET = "周赛加注";
        String FLOAT_BTN_LEAGUE_VOTE = "周赛投票";
        String FLOAT_BTN_LEAGUE_UNVOTE = "周赛取消投票";
        String OPEN_DANMAKU = "打开弹幕";
        String CLOSE_DANMAKU = "关闭弹幕";
        String OPEN_VOLUME_KEY_READ = "打开音量键翻页";
        String CLOSE_VOLUME_KEY_READ = "关闭音量键翻页";
        String READ_MODE_SCROLL = "切换条漫模式";
        String READ_MODE_PAGE = "切换翻页模式";
        String SCREEN_TO_HORIZONTAL = "切换横屏";
        String SCREEN_TO_VERTICAL = "切换竖屏";
    }

    /**
     * Parameter keys; STATUS has the same text as the literal status key used by the reward
     * reports.
     */
    public interface Keys {
        String READ_EP_COUNT = "ep_count";
        String STATUS = "status";
    }

    /**
     * Fixed parameter values. READ_END_TYPE_EXIT is compared with the type passed to
     * reportReadEndType, and the REWARD_* entries are the texts the reward reports send.
     */
    public interface Values {
        String READ_END_TYPE_EXIT = "关闭阅读器";
        String READ_END_TYPE_CHANGEEP = "切集";

        String REWARD_STATUS_NOT_RECEIVE = "未领取";
        String REWARD_STATUS_RECEIVED = "已领取";

        String REWARD_TYPE_EMBED = "内嵌";
        String REWARD_TYPE_FLOAT = "浮窗";

        String REWARD_DLG_CLICK_VIEW = "查看";
        String REWARD_DLG_CLICK_CLOSE = "关闭";

        String READ_FAV_TIP_SUBSCRIBE = "订阅";

        String READERPAGE_RECOMMENT = "阅读页推荐";
        String READERPAGE_CATALOG = "阅读页目录";

        String READER_AD_NAME = "底部广告";
        String READERPAGE_NAME = "阅读页";

        String READER_AD = "reader_ad";

        String READERPAGE = "readerpage";

        String NIGHT = "night";
        String DAY = "day";
        String SEND_COMMENT = "send_comment";

        String SEND_COMMENT_NAME = "发送评论";
    }

    /**
     * Event names passed to UmengStat; READERPAGE_FRAME equals the literal used in
     * reportReaderPageFrame, so both must change together.
     */
    public interface EventID {
        String READERPAGE_FRAME = "readerpage_frame";
        String READERPAGE_ENTER = "readerpage_enter";
        String READER_FINISH_LEAVE = "read_finish_leave";
        String READER_UNFINISH_LEAVE = "read_unfinish_leave";
        String READER_BAR_ACTION = "reader_tabbar_action";
        String READ_FAV_DLG_TIP = "read_fav_dlg_tip";
        String READ_REWARD_SHOW = "reader_reward_show";
        String READ_REWARD_CLICK = "reader_reward_click";
        String READ_REWARD_DLG_CLICK = "reader_reward_popup_click";
        String READ_AD_SHOW = "read_ad_show";
        String READ_AD_CLICK = "read_ad_click";
        String NIGHT_MODE_CHANGE = "night_mode_change";
    }
}
