/*
 * Turns the app's codes for login, comic subscribe and comic unsubscribe into analytics events
 * sent through UmengStat. Each static method logs its raw input with ComiLog, maps the codes onto
 * report strings, puts them in a new UmengEventParams and passes its mKeyValues map on. The
 * methods keep no mutable state, so they can be called in any order. Input that cannot be mapped
 * is logged as an error instead of being sent, except in login reporting, where unknown account
 * types and genders are still sent as "unknow".
 */
package com.fentera.comi.user.stat;

import com.fentera.comi.stat.UmengEventParams;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

public class UserStat {
    /**
     * event : user_login
     */
    private static final String USER_LOGIN      = "user_login";
    private static final String LOGIN_TYPE      = "login_type";
    private static final String ACCOUNT_TYPE    = "account_type";
    private static final String USER_GENDER     = "user_gender";

    /**
     * UserStat.login_type
     */
    public static final String AUTO_LOGIN   = "auto_login";
    public static final String PHONE_LOGIN  = "phone_login";
    public static final String REG_LOGIN    = "reg_login";

    /**
     * UserStat.user_gender
     */
    private static final String MALE    = "male";
    private static final String FEMALE  = "female";

    /**
     * UserStat.account_type
     */
    private static final String WECHAT = "wechat";
    private static final String QQ = "qq";
    private static final String WEIBO = "weibo";
    private static final String PHONE = "phone";

    /**
     * operate_pos
     */
    private static final String OPERATE_POS = "operate_pos";
    /**
     * Values actually sent as operate_pos: the Chinese page labels below, not the English keys
     * that callers pass in.
     */
    private static final String OPERATE_POS_DETAIL_PAGE = "漫画详情页";
    private static final String OPERATE_POS_READ_PAGE_BTN = "阅读页订阅按钮";
    private static final String OPERATE_POS_READ_PAGE_DIALOG = "阅读结束弹窗";
    private static final String OPERATE_POS_BOOKMARK_PAGE = "阅读记录";
    private static final String OPERATE_POS_FAVOR_PAGE = "订阅列表";
    private static final String OPERATE_POS_SEARCH_PAGE = "搜索结果";
    private static final String OPERATE_POS_INTRO_PAGE = "启动引导";
    private static final String OPERATE_POS_JS = "页面调用";

    /**
     * comic_subscribe / comic_unsubscribe
     */
    private static final String COMIC_SUBSCRIBE = "comic_subscribe";
    private static final String COMIC_UNSUBSCRIBE = "comic_unsubscribe";

    /**
     * event : user_login
     * param : login_type
     *         account_type
     *         user_gender
     */
    public static void reportUserLogin(String loginType, int accountType, String userGender) {
        // The debug line is written before any check, so calls that end up sending nothing still
        // leave a trace.
        ComiLog.logDebug("ComiStat", "func reportUserLogin : login_type = " + loginType + " accountType = " + accountType + " , userGender = " + userGender);
        boolean sendFlag = false;

        // Only an empty or missing loginType blocks the event. Its value is forwarded as given and
        // is not checked against AUTO_LOGIN, PHONE_LOGIN or REG_LOGIN.
        if (!TextTool.isEmpty(loginType)) {
            String accountTypeStr = "unknow";
            // Maps the numeric account type to a report string: 4 gives "phone", while 0 or 5 fall
            // to default and keep "unknow", and the event is still sent.
            switch (accountType) {
                case 1:
                    accountTypeStr = WECHAT;
                    break;
                case 2:
                    accountTypeStr = QQ;
                    break;
                case 3:
                    accountTypeStr = WEIBO;
                    break;
                case 4:
                    accountTypeStr = PHONE;
                    break;
                default:
            }

            String userGenderStr = "unknow";
            if (!TextTool.isEmpty(userGender)) {
                // The match is case-sensitive: "m" gives "male", but "M" or "o" keep "unknow".
                switch (userGender) {
                    case "m":
                        userGenderStr = MALE;
                        break;
                    case "f":
                        userGenderStr = FEMALE;
                        break;
                    default:
                }
            }

            UmengEventParams params = new UmengEventParams();
            params.put("login_type", loginType);
            params.put("account_type", accountTypeStr);
            params.put("user_gender", userGenderStr);

            // No numeric value is attached here, unlike the subscribe events, which pass a count.
            UmengStat.onStatEvent(USER_LOGIN, params.mKeyValues);
            sendFlag = true;
        }

        // sendFlag stays false only when loginType was empty, so this error marks a dropped login
        // event.
        if (!sendFlag) {
            ComiLog.logError("ComiStat", "func reportUserLogin : params is null");
        }
    }

    /**
     * event : comic_subscribe
     * param : operate_pos
     *         source_id
     */
    public static void reportFavorOperate(String operatePos, int count, String sourceID) {
        ComiLog.logDebug("ComiStat", "func reportFavorOperate : operate_pos = " + operatePos + " , count = " + count + " , source_id = " + sourceID);
        // Stays null unless operatePos matches one of the keys below, and a null value routes to
        // the error branch instead of sending.
        String operatePosStr = null;

        if (!TextTool.isEmpty(operatePos)) {
            switch (operatePos) {
                case "detail_page":
                    operatePosStr = OPERATE_POS_DETAIL_PAGE;
                    break;
                case "read_page_btn":
                    operatePosStr = OPERATE_POS_READ_PAGE_BTN;
                    break;
                case "read_page_dialog":
                    operatePosStr = OPERATE_POS_READ_PAGE_DIALOG;
                    break;
                case "bookmark_page":
                    operatePosStr = OPERATE_POS_BOOKMARK_PAGE;
                    break;
                case "favor_page":
                    operatePosStr = OPERATE_POS_FAVOR_PAGE;
                    break;
                case "search_page":
                    operatePosStr = OPERATE_POS_SEARCH_PAGE;
                    break;
                case "intro_page":
                    operatePosStr = OPERATE_POS_INTRO_PAGE;
                    break;
                case "js_interface":
                    operatePosStr = OPERATE_POS_JS;
                    break;
            }
        }

        if (!TextTool.isEmpty(operatePosStr)) {
            UmengEventParams params = new UmengEventParams();
            params.put("operate_pos", operatePosStr);
            // source_id is optional and is only added when given, so events without it carry just
            // operate_pos.
            if (!TextTool.isEmpty(sourceID)) {
                params.put("source_id", sourceID);
            }

            // count travels as the event's numeric value. For example, subscribing 3 comics from
            // "favor_page" sends one comic_subscribe event with value 3.
            UmengStat.onStatEventValue(COMIC_SUBSCRIBE, params.mKeyValues, count);
        } else {
            ComiLog.logError("ComiStat", "func reportFavorOperate : params is null");
        }
    }

    /**
     * event : comic_unsubscribe
     * param : operate_pos
     */
    public static void reportUnfavorOperate(String operatePos, int count) {
        ComiLog.logDebug("ComiStat", "func reportUnfavorOperate : operate_pos = " + operatePos + " , count = " + count);
        String operatePosStr = null;

        if (!TextTool.isEmpty(operatePos)) {
            // "js_interface" has no case in this switch, so an unsubscribe reported with that
            // position is logged as an error and not sent.
            switch (operatePos) {
                case "detail_page":
                    operatePosStr = OPERATE_POS_DETAIL_PAGE;
                    break;
                case "read_page_btn":
                    operatePosStr = OPERATE_POS_READ_PAGE_BTN;
                    break;
                case "read_page_dialog":
                    operatePosStr = OPERATE_POS_READ_PAGE_DIALOG;
                    break;
                case "bookmark_page":
                    operatePosStr = OPERATE_POS_BOOKMARK_PAGE;
                    break;
                case "favor_page":
                    operatePosStr = OPERATE_POS_FAVOR_PAGE;
                    break;
                case "search_page":
                    operatePosStr = OPERATE_POS_SEARCH_PAGE;
                    break;
                case "intro_page":
                    operatePosStr = OPERATE_POS_INTRO_PAGE;
                    break;
            }
        }

        if (!TextTool.isEmpty(operatePosStr)) {
            UmengEventParams params = new UmengEventParams();
            params.put("operate_pos", operatePosStr);

            UmengStat.onStatEventValue(COMIC_UNSUBSCRIBE, params.mKeyValues, count);
        } else {
            ComiLog.logError("ComiStat", "func reportUnfavorOperate : params is null");
        }
    }
}
