/*
 * Turns app and UI events into analytics reports through static methods that share no state with
 * each other and need no call order. Most methods check their inputs, fill an UmengEventParams
 * key-value map and pass its mKeyValues to UmengStat.onStatEvent, or to onStatEventValue when a
 * count or duration goes along as the event's numeric value. A few methods build an
 * EventReportBody payload instead, wrap it in an EventReportTask with an event name and hand it to
 * ComiTaskExecutor's default executor, so those reports run later and off the caller's path.
 * Invalid input makes a method return without sending anything; some of them log an error first
 * and some return silently.
 */
package com.fentera.comi.support.stat;

import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.stat.EventReportTask;
import com.fentera.comi.stat.UmengEventParams;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

public class ComiStat {
    /**
     * Process-wide public statics that start at zero. Any caller may overwrite them at any time,
     * and no method in this class resets them.
     */
    public static long APP_COLD_LAUNCH = 0, APP_HOT_LAUNCH = 0;
    /**
     * The _LAST pair are a second pair of values of the same kind. They also start at zero and are
     * left to callers to update.
     */
    public static long APP_COLD_LAUNCH_LAST = 0, APP_HOT_LAUNCH_LAST = 0;

    /**
     * 作品详情页进入
     * @param statInfo 统计点信息
     */
    public static void reportDetailsPageEnter(StatInfo statInfo) {
        // All three are required: a non-null info plus non-empty stat_from and stat_from_name. The
        // check runs before the debug log, so logging never dereferences a null statInfo.
        if (statInfo == null || TextTool.isEmpty(statInfo.stat_from) || TextTool.isEmpty(statInfo.stat_from_name)) {
            ComiLog.logError("ComiStat", "func reportDetailsPageEnter : params is null");
            return;
        }

        ComiLog.logDebug("ComiStat", "func reportDetailsPageEnter : from = " + statInfo.stat_from + " , name = " + statInfo.stat_from_name);
        UmengEventParams params = new UmengEventParams();
        params.put("from", statInfo.stat_from);
        params.put("area_title", statInfo.stat_from_name);
        // A zero or negative algorithm_type leaves the key out of the event entirely rather than
        // reporting 0.
        if (statInfo.algorithm_type > 0) {
            params.put("algorithm_type", statInfo.algorithm_type);
        }
        // source_id is optional, so the event carries two, three or four keys depending on what
        // the StatInfo holds.
        if (!TextTool.isEmpty(statInfo.source_id)) {
            params.put("source_id", statInfo.source_id);
        }
        UmengStat.onStatEvent("detailspage_enter", params.mKeyValues);
    }

    /**
     * 主页面打开
     * @param type 统计类型
     */
    public static void reportMainPageOpen(String type) {
        // Logging happens before validation here, so an empty type still shows up in the debug log
        // even though nothing is sent.
        ComiLog.logDebug("ComiStat", "func reportMainPageOpen : type = " + type);

        if (TextTool.isEmpty(type)) {
            ComiLog.logError("ComiStat", "func reportMainPageOpen : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("type", type);
        UmengStat.onStatEvent("mainpage_open", params.mKeyValues);
    }

    /**
     * 分类统计点击
     * @param category 分类名称
     * @param categoryAnime 分类动画名称
     */
    public static void reportCategoryClick(String category, String categoryAnime) {
        ComiLog.logDebug("ComiStat", "func reportCategoryClick : category = " + category);

        if (TextTool.isEmpty(category)) {
            ComiLog.logError("ComiStat", "func reportCategoryClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        // category is already known to be non-empty at this point. categoryAnime is added only
        // when it has text, so the event carries category alone or category plus category_anime.
        if (!TextTool.isEmpty(category)) {
            params.put("category", category);
        }

        if (!TextTool.isEmpty(categoryAnime)) {
            params.put("category_anime", categoryAnime);
        }

        UmengStat.onStatEvent("category_click", params.mKeyValues);
    }

    /**
     * The overload picks the key from category_for: 1 sends category=title and 2 sends
     * category_anime=title, both under category_click. Any other value sends nothing, even with a
     * valid title. For example, (2, "X") reports category_anime=X.
     */
    public static void reportCategoryClick(int category_for, String category_title) {
        ComiLog.logDebug("ComiStat", "func reportCategoryClick : category_for = " + category_for + "  category_title" + category_title);

        if (TextTool.isEmpty(category_title)) {
            ComiLog.logError("ComiStat", "func reportCategoryClick : params is null");
            return;
        }

        if (category_for == 1) {
            UmengEventParams params = new UmengEventParams();
            params.put("category", category_title);
            UmengStat.onStatEvent("category_click", params.mKeyValues);
        } else if (category_for == 2) {
            UmengEventParams params = new UmengEventParams();
            params.put("category_anime", category_title);
            UmengStat.onStatEvent("category_click", params.mKeyValues);
        }
    }

    /**
     * 评分弹窗按钮点击
     * @param btnLabel 按钮标签
     * @param weekCount 星期计数
     */
    public static void reportScoreDialogClick(String btnLabel, int weekCount) {
        ComiLog.logDebug("ComiStat", "func reportScoreDialogClick ");

        // An empty label sends nothing and logs no error. put returns the params object, which is
        // why the two puts chain; weekCount is sent as given, zero or negative included.
        if (!TextTool.isEmpty(btnLabel)) {
            UmengEventParams params = new UmengEventParams();
            params.put("btn_label", btnLabel)
                    .put("week_count", weekCount);
            UmengStat.onStatEvent("score_dialog_click", params.mKeyValues);
        }
    }

    public static void reportAuthorPageEnter(StatInfo statInfo) {
        ComiLog.logDebug("ComiStat", "func reportAuthorPageEnter");
        // This uses the same required fields as the details-page check, but the event carries only
        // from and area_title, with no algorithm_type or source_id.
        if (statInfo == null || TextTool.isEmpty(statInfo.stat_from) || TextTool.isEmpty(statInfo.stat_from_name)) {
            ComiLog.logError("ComiStat", "func reportAuthorPageEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", statInfo.stat_from);
        params.put("area_title", statInfo.stat_from_name);
        UmengStat.onStatEvent("authorpage_enter", params.mKeyValues);
    }

    public static void reportLeaguePageEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportLeaguePageEnter : from = " + from);
        // Only a non-empty from is required, and it becomes the single key of leaguepage_enter.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportLeaguePageEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("leaguepage_enter", params.mKeyValues);
    }

    public static void reportTimeLineEnter(StatInfo statInfo) {
        // This is the same three-part check as the other StatInfo-based enter events. Failing it
        // logs an error and sends nothing.
        if (statInfo == null || TextTool.isEmpty(statInfo.stat_from) || TextTool.isEmpty(statInfo.stat_from_name)) {
            ComiLog.logError("ComiStat", "func reportTimeLineEnter : params is null");
            return;
        }

        ComiLog.logDebug("ComiStat", "func reportTimeLineEnter : from = " + statInfo.stat_from + " , name = " + statInfo.stat_from_name);
        UmengEventParams params = new UmengEventParams();
        params.put("from", statInfo.stat_from);
        params.put("area_title", statInfo.stat_from_name);
        UmengStat.onStatEvent("timeline_enter", params.mKeyValues);
    }

    public static void reportRankEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportRankEnter : from = " + from);
        // An empty from is rejected with an error log; otherwise rank_enter carries just the from
        // key.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportRankEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("rank_enter", params.mKeyValues);
    }

    public static void reportNormalClick(String clickType) {
        ComiLog.logDebug("ComiStat", "func reportNormalClick : clickType = " + clickType);
        // clickType is the only payload, sent as click_type under normal_click.
        if (TextTool.isEmpty(clickType)) {
            ComiLog.logError("ComiStat", "func reportNormalClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("click_type", clickType);
        UmengStat.onStatEvent("normal_click", params.mKeyValues);
    }

    public static void reportSplashClick(String url) {
        ComiLog.logDebug("ComiStat", "func reportSplashClick : url = " + url);
        // All three splash methods require a non-empty url. The url is sent verbatim as the url
        // key.
        if (TextTool.isEmpty(url)) {
            ComiLog.logError("ComiStat", "func reportSplashClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("url", url);
        UmengStat.onStatEvent("splash_click", params.mKeyValues);
    }

    public static void reportSplashSkipClick(String url, int elapsedTime) {
        ComiLog.logDebug("ComiStat", "func reportSplashSkipClick : url = " + url);
        if (TextTool.isEmpty(url)) {
            ComiLog.logError("ComiStat", "func reportSplashSkipClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("url", url);
        // elapsedTime goes in as a parameter without any range check, so zero or negative values
        // are reported as they are.
        params.put("elapsed_time", elapsedTime);
        UmengStat.onStatEvent("splash_skip_click", params.mKeyValues);
    }

    public static void reportSplashShow(String url) {
        ComiLog.logDebug("ComiStat", "func reportSplashShow : url = " + url);
        if (TextTool.isEmpty(url)) {
            ComiLog.logError("ComiStat", "func reportSplashShow : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("url", url);
        UmengStat.onStatEvent("splash_show", params.mKeyValues);
    }

    public static void reportLoginPageEnter(StatInfo statInfo) {
        // The login page uses the StatInfo pattern: null info or a missing stat_from or
        // stat_from_name means no event.
        if (statInfo == null || TextTool.isEmpty(statInfo.stat_from) || TextTool.isEmpty(statInfo.stat_from_name)) {
            ComiLog.logError("ComiStat", "func reportLoginPageEnter : params is null");
            return;
        }

        ComiLog.logDebug("ComiStat", "func reportLoginPageEnter : from = " + statInfo.stat_from + " , name = " + statInfo.stat_from_name);
        UmengEventParams params = new UmengEventParams();
        params.put("from", statInfo.stat_from);
        params.put("area_title", statInfo.stat_from_name);
        UmengStat.onStatEvent("loginpage_enter", params.mKeyValues);
    }

    public static void reportPostDetailPageEnter(String from, int price_kubi) {
        ComiLog.logDebug("ComiStat", "func reportPostDetailPageEnter : from = " + from + " , price_kubi = " + price_kubi);

        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportPostDetailPageEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);

        // price_kubi is included only when it is positive, so free posts (0) report just from.
        if (price_kubi > 0) {
            params.put("price_kubi", price_kubi);
        }
        UmengStat.onStatEvent("postdtail_page_enter", params.mKeyValues);
    }

    public static void reportPostSendResult(String result, int cutomTxtCount, int imgCount, int maxTitleLen, StatInfo statInfo) {
        ComiLog.logDebug("ComiStat", "func reportPostSendResult : result = " + result + " , txtCount = " + cutomTxtCount + " , imgCount = " + imgCount + " , titleLen = " + maxTitleLen);
        // An empty result returns silently, with no error log, after the debug line has already
        // been written.
        if (TextTool.isEmpty(result)) {
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("result", result);
        // Image count and title length are always included, even when zero. cutomTxtCount is not a
        // parameter at all: it travels as the numeric event value in onStatEventValue.
        params.put("post_img_count", imgCount);
        params.put("post_title_length", maxTitleLen);
        // Unlike the enter events, statInfo may be null here. It only contributes an optional
        // source_id.
        if (statInfo != null && !TextTool.isEmpty(statInfo.source_id)) {
            params.put("source_id", statInfo.source_id);
        }

        UmengStat.onStatEventValue("post_send_result", params.mKeyValues, cutomTxtCount);
    }

    public static void reportReplySendResult(String result, int cutomTxtCount) {
        // Only result becomes a parameter; cutomTxtCount is the numeric event value, and there is
        // no logging on any path.
        if (TextTool.isEmpty(result)) {
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("result", result);

        UmengStat.onStatEventValue("reply_send_result", params.mKeyValues, cutomTxtCount);
    }

    public static void reportSearchClick(String searchType) {
        // An empty searchType is dropped silently, with no log line either before or after.
        if (TextTool.isEmpty(searchType)) {
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("search_type", searchType);
        UmengStat.onStatEvent("search_click", params.mKeyValues);
    }

    public static void reportDeviceIDCalculate(String from, String serial, String androidID) {
        ComiLog.logDebug("ComiStat", "func reportDeviceIDCalculate : type = " + from + " , serial = " + serial + " , androidID = " + androidID);
        // from is the only required input; serial and androidID may be null or empty and are still
        // reported as a category.
        if (TextTool.isEmpty(from)) {
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("type", from);
        // The serial is reduced to a category instead of being sent: empty or null gives "empty",
        // the literal "unknown" gives "unknow", and anything else gives "normal". For example,
        // "ABC123" is reported as "normal". The raw value does appear in the debug log above.
        if (!TextTool.isEmpty(serial)) {
            if ("unknown".equals(serial)) {
                params.put("serial", "unknow");
            } else {
                params.put("serial", "normal");
            }
        } else {
            params.put("serial", "empty");
        }

        // androidID is also bucketed: empty gives "empty", one fixed literal is passed through
        // unchanged, and every other value gives "normal".
        if (!TextTool.isEmpty(androidID)) {
            if ("9774d56d682e549c".equals(androidID)) {
                params.put("android_id", "9774d56d682e549c");
            } else {
                params.put("android_id", "normal");
            }
        } else {
            params.put("android_id", "empty");
        }

        UmengStat.onStatEvent("device_id_calculate", params.mKeyValues);
    }

    public static void reportSearchPageEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportSearchPageEnter : from = " + from);

        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportSearchPageEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("searchpage_enter", params.mKeyValues);
    }

    public static void reportHomePageClicks(int contentFor, String clickPosHeader, int clickPosIndex) {
        // Accepted indexes are -3, -2, -1 and any positive number. Zero and anything below -3 are
        // rejected with an error log.
        if (TextTool.isEmpty(clickPosHeader) || clickPosIndex < -3 || clickPosIndex == 0) {
            ComiLog.logError("ComiStat", "func reportHomePageClicks : params error");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        // The suffix depends on the index. With header "H", -3 gives "H_换一换", -1 gives "H_更多", -2
        // leaves "H" unchanged, and 5 gives "H_位置5".
        switch (clickPosIndex) {
            case -3:
                clickPosHeader += "_换一换";
                break;
            case -2:
                // 保持原头不变
                break;
            case -1:
                clickPosHeader += "_更多";
                break;
            default: // 普通列表
                clickPosHeader += "_位置" + clickPosIndex;
                break;
        }

        ComiLog.logDebug("ComiStat", "func reportHomePageClicks : click pos = " + clickPosHeader + " , content_for = " + contentFor);
        // Only contentFor 2 routes to click_pos_anime. Every other value, including 0 and 1, uses
        // click_pos.
        if (contentFor != 2) {
            params.put("click_pos", clickPosHeader);
        } else {
            params.put("click_pos_anime", clickPosHeader);
        }
        UmengStat.onStatEvent("homepage_clicks", params.mKeyValues);
    }

    public static void reportDownloadUse(String from, long comic_id, int epCount) {
        ComiLog.logDebug("ComiStat", "func reportDownloadUse inner : from = " + from + " , comicID = " + comic_id + " , epCount = " + epCount);
        // The debug-mode check comes before validation, so in debug builds nothing is queued for
        // any input.
        if (AppInfo.isDebugMode()) {
            return;
        }

        // Requires a non-empty from, a non-zero comic_id and a positive episode count. A negative
        // comic_id passes this check.
        if (TextTool.isEmpty(from) || comic_id == 0 || epCount <= 0) {
            return;
        }

        EventReportBody.ParamDownloadUse paramDownloadUse = new EventReportBody.ParamDownloadUse();
        paramDownloadUse.from = from;
        paramDownloadUse.comic_id = comic_id;
        paramDownloadUse.ep_count = epCount;

        // The task is only queued here, so this method returns before the report is sent. The
        // event name matches the Umeng overload below, but the two paths are independent.
        EventReportTask task = new EventReportTask<>("download_use", paramDownloadUse);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * This overload reports to Umeng only and has no debug-mode check. epCount is sent as the
     * event value, not as a parameter.
     */
    public static void reportDownloadUse(String from, int epCount) {
        if (TextTool.isEmpty(from) || epCount <= 0) {
            ComiLog.logError("ComiStat", "func reportDownloadUse umeng : params error");
            return;
        }
        ComiLog.logDebug("ComiStat", "func reportDownloadUse umeng : from = " + from + " , epCount = " + epCount);

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEventValue("download_use", params.mKeyValues, epCount);
    }

    public static void reportIntroTip(String tipKey) {
        ComiLog.logDebug("ComiStat", "func reportIntroTip : tipKey = " + tipKey);
        UmengEventParams params = new UmengEventParams();
        // The event is sent even when tipKey is empty, in which case the parameter map has no
        // keys.
        if (!TextTool.isEmpty(tipKey)) {
            params.put("click_tip_key", tipKey);
        }
        UmengStat.onStatEvent("intro_tip", params.mKeyValues);
    }

    /**
     * 标签引导弹窗操作统计上报
     * @param operate_type 操作类型 {enter : 进入 ， close : 关闭}
     * @param gender 提交时的性别
     * @param from 弹窗来源 类型 {启动弹窗 ： startup_tip ， 书架订阅列表 : bookcase_fav}
     * @param label_ids 操作后的标签ID组
     * @param comic_ids 操作后的作品ID组
     */
    public static void reportLabelGuideOperate(String operate_type, String gender, String from,
                                               List<Long> label_ids, List<Long> comic_ids)
    {
        // Two independent reports follow. The server task runs only outside debug mode and with a
        // non-empty operate_type, while the Umeng event below is always sent, possibly with an
        // empty map.
        ComiLog.logDebug("ComiStat", "func reportLabelGuide : operateType = " + operate_type);

        // 调试模式不上报上报接口
        if (!AppInfo.isDebugMode() && !TextTool.isEmpty(operate_type)) {
            EventReportBody.LabelGuideOperation operation = new EventReportBody.LabelGuideOperation();
            operation.operate_type = operate_type;
            operation.gender = gender;
            operation.from = from;
            // The payload stores references to the caller's lists, so changing those lists before
            // the queued task runs can change what it sends.
            operation.label_ids = label_ids;
            operation.comic_ids = comic_ids;
            EventReportTask task = new EventReportTask<>("userlabel_guide", operation);
            ComiTaskExecutor.defaultExecutor().execute(task);
        }

        // 上报友盟统计
        UmengEventParams params = new UmengEventParams();
        // "enter" records the click type, an optional gender and the two list sizes, with a null
        // list counted as 0. For example, label_ids [3,7,9] and null comic_ids give choice_tag 3
        // and choice_comic 0.
        if (TextTool.isSame(operate_type, "enter")) {
            params.put("click_type", "进入");
            if (!TextTool.isEmpty(gender)) {
                params.put("user_gender", gender);
            }
            params.put("choice_tag", label_ids != null ? label_ids.size() : 0);
            params.put("choice_comic", comic_ids != null ? comic_ids.size() : 0);
        } else if (TextTool.isSame(operate_type, "close")) {
            params.put("click_type", "关闭");
        }

        // Only the two known sources are mapped to display labels. Any other from value is left
        // out of the event.
        if (TextTool.isSame(from, "startup_tip")) {
            params.put("from", "启动弹窗");
        } else if (TextTool.isSame(from, "bookcase_fav")) {
            params.put("from", "订阅列表");
        }
        UmengStat.onStatEvent("intro_choice", params.mKeyValues);
    }

    public static void reportSearchTypeUse(String useValue) {
        ComiLog.logDebug("ComiStat", "func reportSearchTypeUse : useValue = " + useValue);
        // 上报友盟统计
        UmengEventParams params = new UmengEventParams();
        // search_result_use is sent even with no value, which gives an empty parameter map.
        if (!TextTool.isEmpty(useValue)) {
            params.put("result_type", useValue);
        }
        UmengStat.onStatEvent("search_result_use", params.mKeyValues);
    }

    public static void reportNewRecPosterClick(int pos) {
        ComiLog.logDebug("ComiStat", "func reportNewRecPosterClick : pos = " + pos);

        // Positions start at 1, so zero and negative values are ignored without logging.
        if (pos <= 0) return;

        // Positions above 200 share one bucket to keep the number of distinct values bounded: 150
        // gives "位置150", and 201 or 999 give "位置200+".
        String pos_desc = pos > 200 ? "位置200+" : "位置" + pos;

        UmengEventParams params = new UmengEventParams();
        params.put("click_pos", pos_desc);
        UmengStat.onStatEvent("new_rec_poster_click", params.mKeyValues);
    }

    public static void reportNewRecBtnAllClick(int pos) {
        ComiLog.logDebug("ComiStat", "func reportNewRecBtnAllClick : pos = " + pos);

        // This uses the same 1-based position rule and 200+ bucketing as the poster click, under a
        // different event name.
        if (pos <= 0) return;

        String pos_desc = pos > 200 ? "位置200+" : "位置" + pos;

        UmengEventParams params = new UmengEventParams();
        params.put("click_pos", pos_desc);
        UmengStat.onStatEvent("new_rec_btn_all_click", params.mKeyValues);
    }

    public static void reportLevel1PageOpen(CharSequence type) {
        ComiLog.logDebug("ComiStat", "func reportLevel1PageOpen : type = " + type);

        // The check takes the CharSequence directly, and toString below turns it into the String
        // stored as type.
        if (TextTool.isEmpty(type)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("type", type.toString());

        UmengStat.onStatEvent("level1_page_open", params.mKeyValues);
    }

    public static void reportNewRecPageLeave(int pos) {
        ComiLog.logDebug("ComiStat", "func reportNewRecPageLeave : pos = " + pos);

        // The leave position follows the same rules and is stored under leave_pos rather than
        // click_pos.
        if (pos <= 0) return;

        String pos_desc = pos > 200 ? "位置200+" : "位置" + pos;

        UmengEventParams params = new UmengEventParams();
        params.put("leave_pos", pos_desc);
        UmengStat.onStatEvent("new_rec_leave", params.mKeyValues);
    }

    public static void reportSignedRankPageEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportSignedRankPageEnter : from = " + from);

        // An empty from returns silently, with no error log.
        if (TextTool.isEmpty(from)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("signed_rank_page_enter", params.mKeyValues);
    }

    public static void reportGameCenterEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportGameCenterEnter : from = " + from);

        // An empty from means no game_center_enter event and no error log.
        if (TextTool.isEmpty(from)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("game_center_enter", params.mKeyValues);
    }

    public static void reportGameCenterClick(String clickType) {
        ComiLog.logDebug("ComiStat", "func reportGameCenterClick : from = " + clickType);

        // clickType is sent as click_type; an empty value returns silently.
        if (TextTool.isEmpty(clickType)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("click_type", clickType);
        UmengStat.onStatEvent("game_center_btn_click", params.mKeyValues);
    }

    public static void reportBHOStart(String action) {
        ComiLog.logDebug("ComiStat", "func reportBHOStart : action = " + action);

        // An empty action returns silently; otherwise bho_start carries just the action key.
        if (TextTool.isEmpty(action)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("action", action);
        UmengStat.onStatEvent("bho_start", params.mKeyValues);
    }

    public static void reportRechargePageEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportRechargePageEnter : from = " + from);
        // An empty from is rejected with an error log before any params are built.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportRechargePageEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("recharge_page_enter", params.mKeyValues);
    }

    public static void reportRechargeCardClick(String cardName, String cardNameVip) {
        ComiLog.logDebug("ComiStat", "func reportRechargeCardClick : cardName = " + cardName + " , cardNameVip = " + cardNameVip);

        // The method returns only when both names are empty. Either one alone is enough, and each
        // non-empty name is sent under its own key.
        if (TextTool.isEmpty(cardName) && TextTool.isEmpty(cardNameVip)) {
            ComiLog.logError("ComiStat", "func reportRechargeCardClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        if (!TextTool.isEmpty(cardName)) {
            params.put("title", cardName);
        }
        if (!TextTool.isEmpty(cardNameVip)) {
            params.put("title_vip", cardNameVip);
        }
        UmengStat.onStatEvent("recharge_card_click", params.mKeyValues);
    }

    public static void reportRechargePayClick(String payType) {
        ComiLog.logDebug("ComiStat", "func reportRechargePayClick : payType = " + payType);
        // payType is sent under the key type.
        if (TextTool.isEmpty(payType)) {
            ComiLog.logError("ComiStat", "func reportRechargePayClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("type", payType);
        UmengStat.onStatEvent("recharge_pay_click", params.mKeyValues);
    }

    public static void reportWealthDetailPageEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportWealthDetailPageEnter : from = " + from);
        // from is the single key of wealth_detail_enter.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportWealthDetailPageEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("wealth_detail_enter", params.mKeyValues);
    }

    public static void reportCategoryEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportCategoryEnter : from = " + from);
        // An empty from is logged as an error and nothing is sent.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportCategoryEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("category_enter", params.mKeyValues);
    }

    public static void reportNewRecStableClick(String section, int pos, int index) {
        ComiLog.logDebug("ComiStat", "func reportNewRecStableClick : where = " + section + " , pos = " + pos + " , index = " + index);

        // Accepted positions are -2, -1 and any positive number; zero or anything below -2 returns
        // silently.
        if (TextTool.isEmpty(section) || pos < -2 || pos == 0) return;

        String pos_desc = "";
        // index matters only for -2. With section "S", -2 and index 4 give "S_作品4", -1 gives
        // "S_换一换", and 3 gives "S_位置3".
        switch (pos) {
            case -2:
                pos_desc = section + "_作品" + index;
                break;
            case -1:
                pos_desc = section + "_换一换";
                break;
            default:
                pos_desc = section + "_位置" + pos;
                break;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("click_pos", pos_desc);
        UmengStat.onStatEvent("new_rec_stable_click", params.mKeyValues);
    }

    public static void reportNewRecRefresh(String section) {
        ComiLog.logDebug("ComiStat", "func reportNewRecRefresh : type = " + section);
        // The section string is sent unchanged as click_pos.
        if (TextTool.isEmpty(section)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("click_pos", section);
        UmengStat.onStatEvent("new_rec_refresh", params.mKeyValues);
    }

    public static void reportAnimePageEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportAnimePageEnter : result = " + from);
        // An empty from returns silently, although the debug line labels the value as result.
        if (TextTool.isEmpty(from)) return;
        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("animepage_enter", params.mKeyValues);
    }

    public static void reportAppHotLaunch(int time) {
        ComiLog.logDebug("ComiStat", "func reportAppHotLaunch : time = " + time);
        // A zero or negative duration is dropped. The event has no parameters, only the time as
        // its numeric value.
        if (time <= 0) return;
        UmengStat.onStatEventValue("app_hot_launch", null, time);
    }

    public static void reportAppColdLaunch(int time) {
        ComiLog.logDebug("ComiStat", "func reportAppColdLaunch : time = " + time);
        // Same rule as the hot-launch report: only positive times are sent, with a null parameter
        // map.
        if (time <= 0) return;
        UmengStat.onStatEventValue("app_cold_launch", null, time);
    }

    public static void reportMsgTipBarDismiss(String result) {
        ComiLog.logDebug("ComiStat", "func reportMsgTipBarDismiss : result = " + result);
        // result is sent unchanged under the msg_tip_bar event.
        if (TextTool.isEmpty(result)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("result", result);
        UmengStat.onStatEvent("msg_tip_bar", params.mKeyValues);
    }

    public static void reportRelatedRecShow(String from) {
        ComiLog.logDebug("ComiStat", "func reportRelatedRecShow : type = " + from);
        // from is stored under the key type rather than from.
        if (TextTool.isEmpty(from)) return;

        UmengEventParams params = new UmengEventParams();
        params.put("type", from);
        UmengStat.onStatEvent("related_rec_show", params.mKeyValues);
    }

    public static void reportRelatedRecChange() {
        ComiLog.logDebug("ComiStat", "func reportRelatedRecChange");

        // There is no input to validate; every call sends the same fixed type value.
        UmengEventParams params = new UmengEventParams();
        params.put("type", "换一换");
        UmengStat.onStatEvent("related_rec_change", params.mKeyValues);
    }

    public static void reportRelatedRecClick(int index) {
        ComiLog.logDebug("ComiStat", "func reportRelatedRecClick : pos = " + index);
        // Positions start at 1. Here the position goes in as a number, unlike the new-rec events,
        // which send text labels.
        if (index <= 0) return;

        UmengEventParams params = new UmengEventParams();
        params.put("click_pos", index);
        UmengStat.onStatEvent("related_rec_click", params.mKeyValues);
    }

    public static void reportVipPaid(long paidComicID, long paidEpID) {
        // There is no validation or debug-mode check here, so every call queues a task, zero IDs
        // included.
        EventReportBody.ParamVipPaid paramVipPaid = new EventReportBody.ParamVipPaid();
        paramVipPaid.comic_id = paidComicID;
        paramVipPaid.ep_id = paidEpID;

        EventReportTask task = new EventReportTask<>("vip_paid", paramVipPaid);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void reportVipPageEnter(StatInfo statInfo) {
        // Only stat_from_name is required, and it is the value sent under the from key; stat_from
        // is not used.
        if (statInfo == null || TextTool.isEmpty(statInfo.stat_from_name)) {
            ComiLog.logError("ComiStat", "func reportVipPageEnter : params is null");
            return;
        }

        ComiLog.logDebug("ComiStat", "func reportVipPageEnter : name = " + statInfo.stat_from_name);
        UmengEventParams params = new UmengEventParams();
        params.put("from", statInfo.stat_from_name);
        UmengStat.onStatEvent("vip_page_enter", params.mKeyValues);
    }

    public static void reportKubiChargeSource(StatInfo statInfo) {
        // Here only stat_from is required and sent; stat_from_name is ignored.
        if (statInfo == null || TextTool.isEmpty(statInfo.stat_from)) {
            ComiLog.logError("ComiStat", "func reportKubiChargeSource : params is null");
            return;
        }

        ComiLog.logDebug("ComiStat", "func reportKubiChargeSource : from = " + statInfo.stat_from);
        UmengEventParams params = new UmengEventParams();
        params.put("from", statInfo.stat_from);
        UmengStat.onStatEvent("kubi_charge_source", params.mKeyValues);
    }

    public static void reportRecommendAdShow(long comicId, String adType) {
        ComiLog.logDebug("ComiStat", "func reportRecommendAdShow : content_id = " + comicId);

        UmengEventParams params = new UmengEventParams();
        // content_id is always included, even when it is 0. platform is added only when adType has
        // text.
        params.put("content_id", comicId);
        if (!TextTool.isEmpty(adType)) {
            params.put("platform", adType);
        }

        UmengStat.onStatEvent("recommend_ad_show", params.mKeyValues);
    }

    public static void reportRecommendAdClick(long comicId, String adType) {
        ComiLog.logDebug("ComiStat", "func reportRecommendAdClick : content_id = " + comicId);

        UmengEventParams params = new UmengEventParams();
        // This mirrors the show event under recommend_ad_click: content_id always, platform only
        // when present.
        params.put("content_id", comicId);
        if (!TextTool.isEmpty(adType)) {
            params.put("platform", adType);
        }

        UmengStat.onStatEvent("recommend_ad_click", params.mKeyValues);
    }

    public static void reportKubiCharge(int chargeType, long postId, long replyId,
                                        long comicID, long activityID, String cardID)
    {
        // Without a card ID no charge is reported, whatever the charge type.
        if (TextTool.isEmpty(cardID)) return;

        EventReportBody.ParamKubiCharge paramKubiCharge = null;
        // Each charge type sets source_info differently. Type 0 has none; type 1 needs both post
        // and reply IDs non-zero and sends "postId#replyId" (12 and 345 give "12#345"); types 2
        // and 3 need a non-zero comicID; type 4 sends activityID even when it is 0.
        switch (chargeType) {
            case 0:
                paramKubiCharge = new EventReportBody.ParamKubiCharge();
                paramKubiCharge.charge_type = chargeType;
                paramKubiCharge.card_id = cardID;
                break;
            case 1:
                if (postId != 0 && replyId != 0) {
                    paramKubiCharge = new EventReportBody.ParamKubiCharge();
                    paramKubiCharge.charge_type = chargeType;
                    paramKubiCharge.source_info = postId + "#" + replyId;
                    paramKubiCharge.card_id = cardID;
                }
                break;
            case 2:
            case 3:
                if (comicID != 0) {
                    paramKubiCharge = new EventReportBody.ParamKubiCharge();
                    paramKubiCharge.charge_type = chargeType;
                    paramKubiCharge.source_info = String.valueOf(comicID);
                    paramKubiCharge.card_id = cardID;
                }
                break;
            case 4:
                paramKubiCharge = new EventReportBody.ParamKubiCharge();
                paramKubiCharge.charge_type = chargeType;
                paramKubiCharge.source_info = String.valueOf(activityID);
                paramKubiCharge.card_id = cardID;
                break;
        }

        // A null payload means an unknown chargeType or failed ID checks, and then no task is
        // queued.
        if (paramKubiCharge != null) {
            EventReportTask task = new EventReportTask<>("kubi_charge", paramKubiCharge);
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    public static void reportPostOfficalEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportPostOfficalEnter : from = " + from);
        // An empty from is logged and dropped; otherwise post_offical_enter carries from.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportPostOfficalEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("post_offical_enter", params.mKeyValues);
    }

    public static void reportPostFinepicEnter(String from) {
        ComiLog.logDebug("ComiStat", "func reportPostFinepicEnter : from = " + from);
        // An empty from is logged and dropped; otherwise post_finepic_enter carries from.
        if (TextTool.isEmpty(from)) {
            ComiLog.logError("ComiStat", "func reportPostFinepicEnter : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        params.put("from", from);
        UmengStat.onStatEvent("post_finepic_enter", params.mKeyValues);
    }

    public static void reportVipWelfareClick(String content) {
        ComiLog.logDebug("ComiStat", "func reportVipWelfareClick : from = " + content);
        if (TextTool.isEmpty(content)) {
            ComiLog.logError("ComiStat", "func reportVipWelfareClick : params is null");
            return;
        }

        UmengEventParams params = new UmengEventParams();
        // The content argument is stored under the key from.
        params.put("from", content);
        UmengStat.onStatEvent("vip_welfare_click", params.mKeyValues);
    }
}
