/*
 * Builds the request addresses used by the user module and holds a fixed table of country entries
 * for phone-number input. The protocol getters append a fixed suffix to
 * BaseConfig.getProtocolUrl(). The two SMS-code getters choose between two BaseChannelConfig bases
 * based on AppInfo.isPrerelease(). The country table is a static HashMap filled once when the
 * class is initialized, and its display names come from Android string resources through
 * ComiUser.APP_CONTEXT. That context must therefore be set before anything first touches this
 * class. Three lookups read the table: by key with a CN fallback, by a linear scan over the
 * values, and as a freshly sorted list.
 */
package com.fentera.comi.user;

import com.fentera.comi.BaseChannelConfig;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.model.CountryInfo;
import com.fentera.user.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and no instance state. Every getter calls its base source again on each
 * call, so whatever BaseConfig or AppInfo report at that moment goes into the result, and nothing
 * here needs resetting when those values change.
 */
public class UserConfig {

    /**
     * Path suffixes are appended verbatim to the protocol base, with no slash or other separator
     * added in between. The final URL is exactly base plus suffix, so any separator has to come
     * from the base string. The suffixes are case-sensitive parts of that URL.
     */
    private static final String AUTHOR_FOLLOW_PROTOCOL    = "follow";
    private static final String ACCOUNT_REG_PROTOCOL      = "userreg";
    private static final String ACCOUNT_LOGIN_PROTOCOL    = "userlogin";
    private static final String ACCOUNT_SYNC_PROTOCOL    = "userdatasync2";
    private static final String USER_INFO_EDIT_PROTOCOL   = "user_info_edit";
    private static final String USER_INFO_QUERY_PROTOCOL  = "user_info_query";
    private static final String VIP_CHECKIN            ="vip_checkin";
    private static final String PHONE_BIND_PROTOCOL       = "phone_bind"; //手机号绑定

    /**
     * Concatenates at call time: for a base b the result is b + "follow", so a base ending in "/"
     * gives ".../follow". There is no null check, and Java string concatenation would turn a null
     * base into the literal text "nullfollow" instead of throwing.
     */
    public static String getAuthorFollowProtocolURL() {
        return BaseConfig.getProtocolUrl() + AUTHOR_FOLLOW_PROTOCOL;
    }

    /**
     * Same pattern with "userreg". Registration, login and sync all take the same base, so a
     * change to that base moves all three addresses together.
     */
    public static String getAccountRegProtocolURL() {
        return BaseConfig.getProtocolUrl() + ACCOUNT_REG_PROTOCOL;
    }

    /**
     * Returns base + "userlogin". Like every protocol getter, it builds a new String per call and
     * keeps no cached copy.
     */
    public static String getAccountLoginProtocolURL() {
        return BaseConfig.getProtocolUrl() + ACCOUNT_LOGIN_PROTOCOL;
    }

    /**
     * Returns base + "userdatasync2". The trailing digit is part of the suffix constant and
     * reaches the URL unchanged.
     */
    public static String getAccountSyncProtocolURL() {
        return BaseConfig.getProtocolUrl() + ACCOUNT_SYNC_PROTOCOL;
    }

    /**
     * Edit and query (below) differ only in suffix, so both always point at the same host and base
     * path.
     */
    public static String getUserInfoEditURL() {
        return BaseConfig.getProtocolUrl() + USER_INFO_EDIT_PROTOCOL;
    }

    /**
     * Returns base + "user_info_query", built the same way as the edit address above.
     */
    public static String getUserInfoQueryURL() {
        return BaseConfig.getProtocolUrl() + USER_INFO_QUERY_PROTOCOL;
    }

    /**
     * Returns base + "vip_checkin". The constant is declared with different spacing from its
     * neighbours, but the getter uses it the same way.
     */
    public static String getVipCheckinURL() {
        return BaseConfig.getProtocolUrl() + VIP_CHECKIN;
    }

    /**
     * 获取手机验证码校验地址
     * @return 校验地址
     */
    public static String getCaptchaCheckURL() {
        // The prerelease flag is read on every call rather than stored, so calls made before and
        // after a flag change can return different bases.
        if (AppInfo.isPrerelease()) {
            // Both branches append the same "smscode/verify" path and only the base constant
            // differs. Switching environments therefore never changes the path part.
            return BaseChannelConfig.CAPTCHA_PROTOCOL_URL_PRE_RELEASE + "smscode/verify";
        } else {
            return BaseChannelConfig.CAPTCHA_PROTOCOL_URL + "smscode/verify";
        }
    }

    /**
     * 发送手机验证码
     * @return 发送验证码URL
     */
    public static String getCaptchaSendURL() {
        // Uses the same flag and the same two bases as getCaptchaCheckURL, with "smscode/send" as
        // the path. A send followed by a verify goes to the same environment as long as the flag
        // does not change between the two calls.
        if (AppInfo.isPrerelease()) {
            return BaseChannelConfig.CAPTCHA_PROTOCOL_URL_PRE_RELEASE + "smscode/send";
        } else {
            // Non-prerelease branch: the regular captcha base plus "smscode/send".
            return BaseChannelConfig.CAPTCHA_PROTOCOL_URL + "smscode/send";
        }
    }

    /**
     * 手机号绑定地址
     * @return 手机号绑定地址
     */
    public static String getPhoneBindURL() {
        // Uses the general protocol base like the account getters and does not go through the
        // AppInfo.isPrerelease() branch used by the two SMS-code getters. Any environment choice
        // for this address is whatever BaseConfig.getProtocolUrl() returns.
        return BaseConfig.getProtocolUrl() + PHONE_BIND_PROTOCOL;
    }

    /**
     * Keyed by a two-letter code, which each entry also passes as its third constructor argument.
     * The map is private and final and is written only by the static block below; afterwards every
     * method here only reads it. The lookups return the stored CountryInfo objects themselves, not
     * copies.
     */
    private static final Map<String, CountryInfo> mCountryMap = new HashMap<String, CountryInfo>();
    static {
        // Runs once, during class initialization. Each entry checks ComiUser.APP_CONTEXT
        // separately. When it is null, the name argument is null, and because the block never runs
        // again that name stays null for the life of the process. Names come from getString, so
        // they reflect the resource configuration in effect at that moment and are not refreshed
        // after a later locale change.
        mCountryMap.put("AL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_al) : null, "+355", "AL", "A"));
        // Every put follows the same four-argument pattern: the name or null, a string starting
        // with '+', the key repeated, and a one-letter group. This DZ entry, for example, passes
        // the name, "+213", "DZ" and "A".
        mCountryMap.put("DZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_dz) : null, "+213", "DZ", "A"));
        mCountryMap.put("AF", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_af) : null, "+93", "AF", "A"));
        mCountryMap.put("AR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ar) : null, "+54", "AR", "A"));
        mCountryMap.put("IE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ie) : null, "+353", "IE", "A"));
        mCountryMap.put("EG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_eg) : null, "+20", "EG", "A"));
        mCountryMap.put("ET", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_et) : null, "+251", "ET", "A"));
        mCountryMap.put("EE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ee) : null, "+372", "EE", "A"));
        mCountryMap.put("AE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ae) : null, "+971", "AE", "A"));
        mCountryMap.put("AW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_aw) : null, "+297", "AW", "A"));
        mCountryMap.put("OM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_om) : null, "+968", "OM", "A"));
        mCountryMap.put("AD", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ad) : null, "+376", "AD", "A"));
        mCountryMap.put("AO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ao) : null, "+244", "AO", "A"));
        // Number strings can run to four digits after the '+', as in "+1264", so code reading them
        // cannot assume a fixed length.
        mCountryMap.put("AI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ai) : null, "+1264", "AI", "A"));
        mCountryMap.put("AG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ag) : null, "+1268", "AG", "A"));
        // AU's "+61" is repeated by the CC entry further down. The keys differ, so both stay in
        // the map, and getCountryInfoByISO tells them apart only by key.
        mCountryMap.put("AU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_au) : null, "+61", "AU", "A"));
        mCountryMap.put("AT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_at) : null, "+43", "AT", "A"));
        mCountryMap.put("AZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_az) : null, "+994", "AZ", "A"));
        // The letter switches from "A" to "B" here. The letter does not always match the key's
        // initial (PG, PK, PY and PA all sit under "B"), so the grouping comes only from this
        // argument.
        mCountryMap.put("BB", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bb) : null, "+1246", "BB", "B"));
        mCountryMap.put("PG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pg) : null, "+675", "PG", "B"));
        mCountryMap.put("BS", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bs) : null, "+1242", "BS", "B"));
        mCountryMap.put("BY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_by) : null, "+375", "BY", "B"));
        mCountryMap.put("BM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bm) : null, "+1441", "BM", "B"));
        mCountryMap.put("PK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pk) : null, "+92", "PK", "B"));
        mCountryMap.put("PY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_py) : null, "+595", "PY", "B"));
        mCountryMap.put("BH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bh) : null, "+973", "BH", "B"));
        mCountryMap.put("PA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pa) : null, "+507", "PA", "B"));
        mCountryMap.put("BG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bg) : null, "+359", "BG", "B"));
        mCountryMap.put("BR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_br) : null, "+55", "BR", "B"));
        mCountryMap.put("MP", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mp) : null, "+1670", "MP", "B"));
        mCountryMap.put("BJ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bj) : null, "+229", "BJ", "B"));
        mCountryMap.put("BE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_be) : null, "+32", "BE", "B"));
        mCountryMap.put("IS", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_is) : null, "+354", "IS", "B"));
        mCountryMap.put("BW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bw) : null, "+267", "BW", "B"));
        // "+1787" and the other four-digit strings beginning with "+1" are different strings from
        // the bare "+1" used by CA and US. String equality never treats them as the same.
        mCountryMap.put("PR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pr) : null, "+1787", "PR", "B"));
        mCountryMap.put("PL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pl) : null, "+48", "PL", "B"));
        mCountryMap.put("BO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bo) : null, "+591", "BO", "B"));
        mCountryMap.put("BZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bz) : null, "+501", "BZ", "B"));
        mCountryMap.put("BA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ba) : null, "+387", "BA", "B"));
        mCountryMap.put("BT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bt) : null, "+975", "BT", "B"));
        mCountryMap.put("BF", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bf) : null, "+226", "BF", "B"));
        mCountryMap.put("BI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bi) : null, "+257", "BI", "B"));
        mCountryMap.put("PE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pe) : null, "+51", "PE", "B"));
        // Only KP and GQ use "C", and no entry uses "I", "O", "Q", "U" or "V". Anything that
        // groups by this letter gets no entries for those five.
        mCountryMap.put("KP", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_kp) : null, "+850", "KP", "C"));
        mCountryMap.put("GQ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gq) : null, "+240", "GQ", "C"));
        mCountryMap.put("DK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_dk) : null, "+45", "DK", "D"));
        mCountryMap.put("DE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_de) : null, "+49", "DE", "D"));
        mCountryMap.put("TL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tl) : null, "+670", "TL", "D"));
        mCountryMap.put("TG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tg) : null, "+228", "TG", "D"));
        // "+1849" begins with the same "+1" as CA and US but is a distinct string. Only an exact
        // comparison against "+1849" itself can single out this entry.
        mCountryMap.put("DO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_do) : null, "+1849", "DO", "D"));
        mCountryMap.put("EC", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ec) : null, "+593", "EC", "E"));
        mCountryMap.put("ER", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_er) : null, "+291", "ER", "E"));
        // RU and KZ both pass "+7". Their keys and letters differ ("E" against "H"), so they
        // remain two separate entries.
        mCountryMap.put("RU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ru) : null, "+7", "RU", "E"));
        mCountryMap.put("FR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_fr) : null, "+33", "FR", "F"));
        mCountryMap.put("FO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_fo) : null, "+298", "FO", "F"));
        // VA passes "+39", the same string as the IT entry further down. The map holds both
        // because VA and IT are different keys.
        mCountryMap.put("VA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_va) : null, "+39", "VA", "F"));
        mCountryMap.put("PF", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pf) : null, "+689", "PF", "F"));
        mCountryMap.put("FJ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_fj) : null, "+679", "FJ", "F"));
        mCountryMap.put("PH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ph) : null, "+63", "PH", "F"));
        mCountryMap.put("FI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_fi) : null, "+358", "FI", "F"));
        mCountryMap.put("CV", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cv) : null, "+238", "CV", "F"));
        mCountryMap.put("FK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_fk) : null, "+500", "FK", "F"));
        mCountryMap.put("GM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gm) : null, "+220", "GM", "G"));
        mCountryMap.put("CG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cg) : null, "+242", "CG", "G"));
        mCountryMap.put("GL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gl) : null, "+299", "GL", "G"));
        mCountryMap.put("GD", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gd) : null, "+1473", "GD", "G"));
        mCountryMap.put("GE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ge) : null, "+995", "GE", "G"));
        mCountryMap.put("CO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_co) : null, "+57", "CO", "G"));
        mCountryMap.put("CR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cr) : null, "+506", "CR", "G"));
        mCountryMap.put("GU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gu) : null, "+1671", "GU", "G"));
        mCountryMap.put("CU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cu) : null, "+53", "CU", "G"));
        mCountryMap.put("GY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gy) : null, "+592", "GY", "G"));
        mCountryMap.put("HT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ht) : null, "+509", "HT", "H"));
        mCountryMap.put("KR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_kr) : null, "+82", "KR", "H"));
        mCountryMap.put("KZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_kz) : null, "+7", "KZ", "H"));
        mCountryMap.put("ME", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_me) : null, "+382", "ME", "H"));
        mCountryMap.put("NL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_nl) : null, "+31", "NL", "H"));
        mCountryMap.put("HN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_hn) : null, "+504", "HN", "H"));
        // CA passes "+1", as US does later. The two are filed under different letters, "J" here
        // and "M" for US.
        mCountryMap.put("CA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ca) : null, "+1", "CA", "J"));
        mCountryMap.put("GH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gh) : null, "+233", "GH", "J"));
        mCountryMap.put("KH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_kh) : null, "+855", "KH", "J"));
        mCountryMap.put("GA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ga) : null, "+241", "GA", "J"));
        mCountryMap.put("DJ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_dj) : null, "+253", "DJ", "J"));
        mCountryMap.put("CZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cz) : null, "+420", "CZ", "J"));
        mCountryMap.put("KG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_kg) : null, "+996", "KG", "J"));
        mCountryMap.put("KI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ki) : null, "+686", "KI", "J"));
        mCountryMap.put("ZW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_zw) : null, "+263", "ZW", "J"));
        mCountryMap.put("GN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gn) : null, "+224", "GN", "J"));
        mCountryMap.put("GW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gw) : null, "+245", "GW", "J"));
        mCountryMap.put("KY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ky) : null, "+1345", "KY", "K"));
        mCountryMap.put("CM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cm) : null, "+237", "CM", "K"));
        mCountryMap.put("QA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_qa) : null, "+974", "QA", "K"));
        // Shares "+61" with AU. It is filed under "K" while AU is under "A".
        mCountryMap.put("CC", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cc) : null, "+61", "CC", "K"));
        mCountryMap.put("HR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_hr) : null, "+385", "HR", "K"));
        mCountryMap.put("KM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_km) : null, "+269", "KM", "K"));
        mCountryMap.put("KE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ke) : null, "+254", "KE", "K"));
        mCountryMap.put("CI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ci) : null, "+225", "CI", "K"));
        mCountryMap.put("KW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_kw) : null, "+965", "KW", "K"));
        mCountryMap.put("CK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ck) : null, "+682", "CK", "K"));
        mCountryMap.put("LS", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ls) : null, "+266", "LS", "L"));
        mCountryMap.put("LA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_la) : null, "+856", "LA", "L"));
        mCountryMap.put("LV", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_lv) : null, "+371", "LV", "L"));
        mCountryMap.put("LB", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_lb) : null, "+961", "LB", "L"));
        mCountryMap.put("LR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_lr) : null, "+231", "LR", "L"));
        mCountryMap.put("LY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ly) : null, "+218", "LY", "L"));
        mCountryMap.put("LI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_li) : null, "+423", "LI", "L"));
        mCountryMap.put("LT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_lt) : null, "+370", "LT", "L"));
        mCountryMap.put("RO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ro) : null, "+40", "RO", "L"));
        mCountryMap.put("LU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_lu) : null, "+352", "LU", "L"));
        mCountryMap.put("RW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_rw) : null, "+250", "RW", "L"));
        mCountryMap.put("MG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mg) : null, "+261", "MG", "M"));
        mCountryMap.put("MV", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mv) : null, "+960", "MV", "M"));
        mCountryMap.put("MT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mt) : null, "+356", "MT", "M"));
        mCountryMap.put("MY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_my) : null, "+60", "MY", "M"));
        mCountryMap.put("MW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mw) : null, "+265", "MW", "M"));
        mCountryMap.put("ML", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ml) : null, "+223", "ML", "M"));
        mCountryMap.put("MU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mu) : null, "+230", "MU", "M"));
        mCountryMap.put("MR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mr) : null, "+222", "MR", "M"));
        mCountryMap.put("MK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mk) : null, "+389", "MK", "M"));
        mCountryMap.put("MH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mh) : null, "+692", "MH", "M"));
        mCountryMap.put("YT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_yt) : null, "+262", "YT", "M"));
        // US passes "+1" like CA. A scan that compares this string can match both entries, so its
        // result depends on iteration order.
        mCountryMap.put("US", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_us) : null, "+1", "US", "M"));
        mCountryMap.put("AS", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_as) : null, "+1684", "AS", "M"));
        mCountryMap.put("VI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_vi) : null, "+1340", "VI", "M"));
        mCountryMap.put("MN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mn) : null, "+976", "MN", "M"));
        mCountryMap.put("BD", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bd) : null, "+880", "BD", "M"));
        mCountryMap.put("MS", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ms) : null, "+1664", "MS", "M"));
        mCountryMap.put("MM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mm) : null, "+95", "MM", "M"));
        mCountryMap.put("MD", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_md) : null, "+373", "MD", "M"));
        mCountryMap.put("MA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ma) : null, "+212", "MA", "M"));
        mCountryMap.put("MZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mz) : null, "+258", "MZ", "M"));
        mCountryMap.put("MX", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mx) : null, "+52", "MX", "M"));
        mCountryMap.put("NA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_na) : null, "+264", "NA", "N"));
        mCountryMap.put("ZA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_za) : null, "+27", "ZA", "N"));
        mCountryMap.put("NR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_nr) : null, "+674", "NR", "N"));
        mCountryMap.put("NP", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_np) : null, "+977", "NP", "N"));
        mCountryMap.put("NI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ni) : null, "+505", "NI", "N"));
        mCountryMap.put("NE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ne) : null, "+227", "NE", "N"));
        mCountryMap.put("NG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ng) : null, "+234", "NG", "N"));
        mCountryMap.put("NO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_no) : null, "+47", "NO", "N"));
        mCountryMap.put("PT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_pt) : null, "+351", "PT", "P"));
        // JP, SE and CH form the "R" group. No entry uses "Q", so that letter group stays empty.
        mCountryMap.put("JP", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_jp) : null, "+81", "JP", "R"));
        mCountryMap.put("SE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_se) : null, "+46", "SE", "R"));
        mCountryMap.put("CH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ch) : null, "+41", "CH", "R"));
        mCountryMap.put("SV", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sv) : null, "+503", "SV", "S"));
        mCountryMap.put("RS", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_rs) : null, "+381", "RS", "S"));
        mCountryMap.put("SL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sl) : null, "+232", "SL", "S"));
        mCountryMap.put("SN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sn) : null, "+221", "SN", "S"));
        mCountryMap.put("CY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cy) : null, "+357", "CY", "S"));
        mCountryMap.put("SC", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sc) : null, "+248", "SC", "S"));
        mCountryMap.put("SA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sa) : null, "+966", "SA", "S"));
        mCountryMap.put("SM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sm) : null, "+378", "SM", "S"));
        mCountryMap.put("LK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_lk) : null, "+94", "LK", "S"));
        mCountryMap.put("SK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sk) : null, "+421", "SK", "S"));
        mCountryMap.put("SI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_si) : null, "+386", "SI", "S"));
        mCountryMap.put("SZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sz) : null, "+268", "SZ", "S"));
        mCountryMap.put("SD", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sd) : null, "+249", "SD", "S"));
        mCountryMap.put("SB", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sb) : null, "+677", "SB", "S"));
        mCountryMap.put("SO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_so) : null, "+252", "SO", "S"));
        mCountryMap.put("TH", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_th) : null, "+66", "TH", "T"));
        mCountryMap.put("TW", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tw) : null, "+886", "TW", "T"));
        mCountryMap.put("TJ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tj) : null, "+992", "TJ", "T"));
        mCountryMap.put("TO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_to) : null, "+676", "TO", "T"));
        mCountryMap.put("TZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tz) : null, "+255", "TZ", "T"));
        mCountryMap.put("TT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tt) : null, "+1868", "TT", "T"));
        mCountryMap.put("TR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tr) : null, "+90", "TR", "T"));
        mCountryMap.put("TM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tm) : null, "+993", "TM", "T"));
        mCountryMap.put("TN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_tn) : null, "+216", "TN", "T"));
        mCountryMap.put("GT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gt) : null, "+502", "GT", "W"));
        mCountryMap.put("VE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ve) : null, "+58", "VE", "W"));
        mCountryMap.put("BN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_bn) : null, "+673", "BN", "W"));
        mCountryMap.put("UG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ug) : null, "+256", "UG", "W"));
        mCountryMap.put("UA", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ua) : null, "+380", "UA", "W"));
        mCountryMap.put("UY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_uy) : null, "+598", "UY", "W"));
        mCountryMap.put("UZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_uz) : null, "+998", "UZ", "W"));
        // The "X" group begins here with ES and runs through SY. As elsewhere, the letter is
        // unrelated to the key's initial.
        mCountryMap.put("ES", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_es) : null, "+34", "ES", "X"));
        mCountryMap.put("GR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gr) : null, "+30", "GR", "X"));
        mCountryMap.put("SG", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sg) : null, "+65", "SG", "X"));
        mCountryMap.put("NZ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_nz) : null, "+64", "NZ", "X"));
        mCountryMap.put("HU", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_hu) : null, "+36", "HU", "X"));
        mCountryMap.put("SY", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_sy) : null, "+963", "SY", "X"));
        mCountryMap.put("JM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_jm) : null, "+1876", "JM", "Y"));
        mCountryMap.put("AM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_am) : null, "+374", "AM", "Y"));
        mCountryMap.put("YE", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ye) : null, "+967", "YE", "Y"));
        mCountryMap.put("IT", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_it) : null, "+39", "IT", "Y"));
        mCountryMap.put("IQ", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_iq) : null, "+964", "IQ", "Y"));
        mCountryMap.put("IR", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_ir) : null, "+98", "IR", "Y"));
        mCountryMap.put("IN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_in) : null, "+91", "IN", "Y"));
        mCountryMap.put("ID", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_id) : null, "+62", "ID", "Y"));
        mCountryMap.put("GB", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gb) : null, "+44", "GB", "Y"));
        mCountryMap.put("IL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_il) : null, "+972", "IL", "Y"));
        mCountryMap.put("JO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_jo) : null, "+962", "JO", "Y"));
        mCountryMap.put("VN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_vn) : null, "+84", "VN", "Y"));
        mCountryMap.put("ZM", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_zm) : null, "+260", "ZM", "Z"));
        mCountryMap.put("TD", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_td) : null, "+235", "TD", "Z"));
        mCountryMap.put("GI", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_gi) : null, "+350", "GI", "Z"));
        mCountryMap.put("CL", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cl) : null, "+56", "CL", "Z"));
        mCountryMap.put("CF", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cf) : null, "+236", "CF", "Z"));
        // getCountryInfoByISO falls back to this CN entry for any key it cannot find. Removing it
        // or changing its key would make those fallbacks return null.
        mCountryMap.put("CN", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_cn) : null, "+86", "CN", "Z"));
        mCountryMap.put("MO", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_mo) : null, "+853", "MO", "Z"));
        // Last entry. HashMap iteration order does not depend on the order of these put calls, and
        // getAllCountryInfo sorts its output, so new entries can go anywhere in the block. A put
        // with a key that is already present would silently replace the earlier entry.
        mCountryMap.put("HK", new CountryInfo(ComiUser.APP_CONTEXT != null ? ComiUser.APP_CONTEXT.getString(R.string.country_name_hk) : null, "+852", "HK", "Z"));

    }

    /**
     * Returns the entry for an exact, case-sensitive key, otherwise the CN entry. For example,
     * "US" gives the US entry, while "us", null or "XX" all give CN. CN is put in the static block
     * and nothing here removes entries, so this method never returns null.
     */
    public static CountryInfo getCountryInfoByISO(String isoCode) {
        // containsKey decides the branch. It agrees with a plain get because every stored value is
        // a newly built CountryInfo, never null. A null key simply fails containsKey, since the
        // map holds no null key.
        if (mCountryMap.containsKey(isoCode)) {
            return mCountryMap.get(isoCode);
        }
        return mCountryMap.get("CN");
    }

    /**
     * Linear scan over all the map's values, comparing the argument to each entry's mCountryCode
     * with String.equals. Matching is exact, with no trimming or case folding, and cost grows with
     * the size of the table.
     */
    public static CountryInfo getCountryInfoByCode(String countryCode) {
        // Input that TextTool.isEmpty rejects returns null before the scan. Unlike
        // getCountryInfoByISO, this method has no CN fallback, so callers must handle null.
        if (TextTool.isEmpty(countryCode)){
            return null;
        }

        // HashMap values come in no defined order. If several entries hold an equal mCountryCode,
        // this code does not fix which one is returned, and the choice can vary between Java
        // runtime implementations.
        Iterator<CountryInfo> iterator = mCountryMap.values().iterator();
        while (iterator.hasNext()) {
            CountryInfo ci = iterator.next();
            // countryCode is the receiver of equals and was already checked by the isEmpty test.
            // An entry whose mCountryCode is null just compares false rather than throwing.
            if (countryCode.equals(ci.mCountryCode)) {
                return ci;
            }
        }

        // Nothing matched, so the method returns null, not the CN entry.
        return null;
    }

    /**
     * Builds a new list on every call, so callers can add, remove or reorder its elements without
     * affecting the map. The elements are the stored CountryInfo objects, so the list and the map
     * share them.
     */
    public static List<CountryInfo> getAllCountryInfo() {
        List<CountryInfo> list = new ArrayList<CountryInfo>();
        // addAll copies references out of the values view in HashMap iteration order. The sort
        // below replaces that unspecified order.
        list.addAll(mCountryMap.values());
        // Requires CountryInfo to implement Comparable, and the final order is whatever its
        // compareTo defines. Collections.sort is stable, so entries that compare equal keep the
        // order in which the map's iteration produced them.
        Collections.sort(list);
        return list;
    }
}
