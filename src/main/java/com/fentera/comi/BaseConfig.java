package com.fentera.comi;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.SDCardTool;
import com.fentera.comi.toolbox.TextTool;

import java.io.File;

/**
 * Hosts and request URLs. The protocol, backup and image hosts start from BaseChannelConfig and are
 * replaced by the ones the handshake returns, which are kept in the preferences. Every endpoint URL
 * is the protocol host followed by the endpoint's name.
 *
 * When the system property "comi.server" is set (to a base URL such as http://127.0.0.1:8080), the
 * scheme and host of every URL built here are replaced by it, so the whole app talks to that server.
 */
public class BaseConfig {
    /** The system property that points every host at one server. */
    public static final String SERVER_PROPERTY = "comi.server";

    private static final String HANDSHAKE_PROTOCOL = "handshake";
    private static final String SPLASH_INFO_PROTOCOL = "splash_info";
    private static final String UPDATE_INFO_PROTOCOL = "update_info";
    private static final String BLACK_LIST_PROTOCOL = "blacklist";
    private static final String LEVEL_CONFIG_PROTOCOL = "level_config";
    private static final String EVENT_REPORT_PROTOCOL = "event_report";
    private static final String ANIME_DETAILS_PROTOCOL = "anime_details";
    private static final String BET_PROTOCOL = "bet";
    private static final String BET_STATE_PROTOCOL = "bet_state";
    private static final String CATEGORY_LIST_PROTOCOL = "category_list";
    private static final String COMIC_INFO_LIST_PROTOCOL = "content_infos";
    private static final String CONTENT_REFRESH_INFO_LIST_PROTOCOL = "content_refresh_infos";
    private static final String COMMENT_OBTAIN_PROTOCOL = "getcommentlist";
    private static final String COMMENT_SUBMIT_PROTOCOL = "commentcommit";
    private static final String DETAIL_PAGE_PROTOCOL = "detailpage";
    private static final String DUTY_LIST_PROTOCOL = "duty_list";
    private static final String DUTY_REPORT_PROTOCOL = "duty_report";
    private static final String WEALTH_LIST_PROTOCOL = "wealth_list";
    private static final String EPISODE_LIST_PROTOCOL = "episode_list";
    private static final String EVENT_LIST_PROTOCOL = "event_list";
    private static final String EXT_INFO_OBTAIN_PROTOCOL = "episode_ext_info";
    private static final String FRAME_LIST_PROTOCOL = "framelist";
    private static final String FULL_COMIC_PROTOCOL = "content_list";
    private static final String HOT_SEARCH_PROTOCOL = "hot_search";
    private static final String SEARCH_PROTOCOL = "search";
    private static final String LABEL_GUIDE_PROTOCOL = "label_guide";
    private static final String LEAGUE_PROTOCOL = "league";
    private static final String NEW_REC_PROTOCOL = "new_rec";
    private static final String PRAISE_PROTOCOL = "praise";
    private static final String VOTE_STATE_PROTOCOL = "vote_state";
    private static final String PRODUCT_BUY_PROTOCOL = "product_buy";
    private static final String RANKS_PROTOCOL = "ranks";
    private static final String RECHARGE_PAGE_PROTOCOL = "recharge_page";
    private static final String RECHARGE_PAY_PROTOCOL = "recharge_pay";
    private static final String RECHARGE_PAY_QUERY_PROTOCOL = "recharge_pay_query";
    private static final String TIME_LINE_PROTOCOL = "timeline";
    private static final String USER_HOME_PAGE_PROTOCOL = "user_homepage";
    private static final String VIP_PAGE_PROTOCOL = "vip_page";
    private static final String VIP_BIND_PROTOCOL = "vip_bind";

    /** The H5 pages (share links) live on this site. */
    private static final String H5_BASE_URL = "http://m.mangasite.example/";

    private static final String COMIC_DIR_NAME = "fentera";
    private static final String OFFLINE_DIR_NAME = "fentera/offline";

    /**
     * The URL with its scheme and host replaced by the "comi.server" property when that is set;
     * the path is kept. Other URLs (and every URL while the property is unset) come back as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextTool.isEmpty(server) || !TextTool.isValidHttpUrl(url)) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return pathStart < 0 ? server + "/" : server + url.substring(pathStart);
    }

    /** A host as used for joining: served through {@link #serverUrl} and ending with '/'. */
    private static String host(String url) {
        url = serverUrl(url);
        if (!TextTool.isEmpty(url) && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * The protocol host: the one from the last handshake, else the channel's default. A prerelease
     * package uses the review host, on the port set in the developer tools when one is.
     */
    public static String getProtocolUrl() {
        if (AppInfo.isPrerelease()) {
            String url = BaseChannelConfig.BASE_PROTOCOL_URL_DEFAULT_PRE_RELEASE;
            int port = PreferenceTool.loadInt(PreferenceTool.Keys.PRERELEASE_PORT, -1);
            if (port > 0) {
                url = url + ":" + port;
            }
            return host(url);
        }
        return host(PreferenceTool.loadString(PreferenceTool.Keys.BASE_PROTOCOL_URL,
                BaseChannelConfig.BASE_PROTOCOL_URL_DEFAULT));
    }

    public static String getProtocolBackupUrl() {
        if (AppInfo.isPrerelease()) {
            return host(BaseChannelConfig.BASE_PROTOCOL_URL_BACKUP_DEFAULT_PRE_RELEASE);
        }
        return host(PreferenceTool.loadString(PreferenceTool.Keys.BASE_PROTOCOL_URL_BACKUP,
                BaseChannelConfig.BASE_PROTOCOL_URL_BACKUP_DEFAULT));
    }

    public static String getBaseImageUrl() {
        return host(PreferenceTool.loadString(PreferenceTool.Keys.BASE_IMG_URL,
                BaseChannelConfig.BASE_IMG_URL_DEFAULT));
    }

    /** Stores a host from the handshake; an empty or non-http value keeps the current one. */
    public static void setBaseProtocolUrl(String url) {
        saveHost(PreferenceTool.Keys.BASE_PROTOCOL_URL, url);
    }

    public static void setBaseProtocolBackupUrl(String url) {
        saveHost(PreferenceTool.Keys.BASE_PROTOCOL_URL_BACKUP, url);
    }

    public static void setBaseImageUrl(String url) {
        saveHost(PreferenceTool.Keys.BASE_IMG_URL, url);
    }

    private static void saveHost(String key, String url) {
        if (TextTool.isValidHttpUrl(url)) {
            PreferenceTool.saveString(key, url);
        }
    }

    public static String getUploadImageUrl() {
        return host(BaseChannelConfig.UP_IMG_URL);
    }

    public static String getUploadAvatarUrl() {
        return host(BaseChannelConfig.UP_UA_IMG_URL);
    }

    /**
     * Two image URLs name the same image when their paths match, whatever host each was built
     * with (the image host can change between requests).
     */
    public static boolean isSameImageUrl(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        }
        return url1.equals(url2) || imagePath(url1).equals(imagePath(url2));
    }

    private static String imagePath(String url) {
        if (TextTool.isValidHttpUrl(url)) {
            int pathStart = url.indexOf('/', url.indexOf("://") + 3);
            return pathStart < 0 ? "/" : url.substring(pathStart);
        }
        return url.startsWith("/") ? url : "/" + url;
    }

    /** The handshake URL on the protocol host, or on the backup host. */
    public static String getHandshakeProtocolURL(boolean backup) {
        return (backup ? getProtocolBackupUrl() : getProtocolUrl()) + HANDSHAKE_PROTOCOL;
    }

    public static String getSplashInfoProtocolURL() { return getProtocolUrl() + SPLASH_INFO_PROTOCOL; }
    public static String getUpdateInfoProtocolURL() { return getProtocolUrl() + UPDATE_INFO_PROTOCOL; }
    public static String getBlackListProtocolURL() { return getProtocolUrl() + BLACK_LIST_PROTOCOL; }
    public static String getLevelConfigProtocolURL() { return getProtocolUrl() + LEVEL_CONFIG_PROTOCOL; }
    public static String getEventReportProtocolURL() { return getProtocolUrl() + EVENT_REPORT_PROTOCOL; }
    public static String getAnimeDetailsProtocolURL() { return getProtocolUrl() + ANIME_DETAILS_PROTOCOL; }
    public static String getBetProtocolURL() { return getProtocolUrl() + BET_PROTOCOL; }
    public static String getBetStateProtocolURL() { return getProtocolUrl() + BET_STATE_PROTOCOL; }
    public static String getCategoryListProtocolURL() { return getProtocolUrl() + CATEGORY_LIST_PROTOCOL; }
    public static String getComicInfoListProtocolURL() { return getProtocolUrl() + COMIC_INFO_LIST_PROTOCOL; }
    public static String getContentRefreshInfoListProtocolURL() { return getProtocolUrl() + CONTENT_REFRESH_INFO_LIST_PROTOCOL; }
    public static String getCommentObtainProtocolURL() { return getProtocolUrl() + COMMENT_OBTAIN_PROTOCOL; }
    public static String getCommentSubmitProtocolURL() { return getProtocolUrl() + COMMENT_SUBMIT_PROTOCOL; }
    public static String getDetailPageProtocolURL() { return getProtocolUrl() + DETAIL_PAGE_PROTOCOL; }
    public static String getDutyListProtoclURL() { return getProtocolUrl() + DUTY_LIST_PROTOCOL; }
    public static String getDutyReportProtocolURL() { return getProtocolUrl() + DUTY_REPORT_PROTOCOL; }
    public static String getWealthListProtocolURL() { return getProtocolUrl() + WEALTH_LIST_PROTOCOL; }
    public static String getEpisodeListProtocolURL() { return getProtocolUrl() + EPISODE_LIST_PROTOCOL; }
    public static String getEventListProtocolURL() { return getProtocolUrl() + EVENT_LIST_PROTOCOL; }
    public static String getExtInfoObtainProtocolURL() { return getProtocolUrl() + EXT_INFO_OBTAIN_PROTOCOL; }
    public static String getFramelistProtocolURL() { return getProtocolUrl() + FRAME_LIST_PROTOCOL; }
    public static String getFullComicProtocolURL() { return getProtocolUrl() + FULL_COMIC_PROTOCOL; }
    public static String getHotSearchProtocolURL() { return getProtocolUrl() + HOT_SEARCH_PROTOCOL; }
    public static String getSearchProtocolURL() { return getProtocolUrl() + SEARCH_PROTOCOL; }
    public static String getLabelGuideProtocolURL() { return getProtocolUrl() + LABEL_GUIDE_PROTOCOL; }
    public static String getLeagueProtocolURL() { return getProtocolUrl() + LEAGUE_PROTOCOL; }
    public static String getNewRecProtocolURL() { return getProtocolUrl() + NEW_REC_PROTOCOL; }
    public static String getPraiseProtocolURL() { return getProtocolUrl() + PRAISE_PROTOCOL; }
    public static String getVoteStateProtocolURL() { return getProtocolUrl() + VOTE_STATE_PROTOCOL; }
    public static String getProductBuyProtocolURL() { return getProtocolUrl() + PRODUCT_BUY_PROTOCOL; }
    public static String getRanksProtocolURL() { return getProtocolUrl() + RANKS_PROTOCOL; }
    public static String getRechargePageProtocolURL() { return getProtocolUrl() + RECHARGE_PAGE_PROTOCOL; }
    public static String getRechargePayProtocolURL() { return getProtocolUrl() + RECHARGE_PAY_PROTOCOL; }
    public static String getRechargePayQueryProtocolURL() { return getProtocolUrl() + RECHARGE_PAY_QUERY_PROTOCOL; }
    public static String getTimeLineProtocolURL() { return getProtocolUrl() + TIME_LINE_PROTOCOL; }
    public static String getUserHomePageProtocolURL() { return getProtocolUrl() + USER_HOME_PAGE_PROTOCOL; }
    public static String getVipPageProtocolURL() { return getProtocolUrl() + VIP_PAGE_PROTOCOL; }
    public static String getVipBindProtocolURL() { return getProtocolUrl() + VIP_BIND_PROTOCOL; }

    /**
     * The app's own folder: on the external storage when it is there, else in the private files
     * folder.
     */
    public static String getComicExternalDir() {
        String root = FileTool.getExternalDir();
        if (TextTool.isEmpty(root) && AppInfo.getApplicationContext() != null) {
            root = AppInfo.getApplicationContext().getFilesDir().getPath();
        }
        return FileTool.mergePath(root, COMIC_DIR_NAME);
    }

    public static String getLocalSkinPath() {
        return FileTool.mergePath(getComicExternalDir(), "skin");
    }

    /** A splash image's file: named after the MD5 of its URL, so each URL is fetched once. */
    public static String makeSplashLocalPath(String url) {
        return FileTool.mergePath(FileTool.mergePath(getComicExternalDir(), "splash"), TextTool.MD5(url));
    }

    /** The offline download folder below a storage root. */
    public static String mergeOfflineDownloadPath(String root) {
        return FileTool.mergePath(root, OFFLINE_DIR_NAME);
    }

    /**
     * The offline download folder on the storage the user picked in the settings
     * ("sdcard_selected"), by default on the primary storage, or in the private files folder when
     * there is no external storage.
     */
    public static String getOfflineDownloadPath() {
        String root = PreferenceTool.loadString(PreferenceTool.Keys.SDCARD_CHOOSE);
        if (TextTool.isEmpty(root) || !new File(root).exists()) {
            root = SDCardTool.getPrimarySDCard();
        }
        if (TextTool.isEmpty(root) && AppInfo.getApplicationContext() != null) {
            root = AppInfo.getApplicationContext().getFilesDir().getPath();
        }
        return mergeOfflineDownloadPath(root);
    }

    public static String makeH5DetailsPageUrl(long comicId) {
        return serverUrl(TextTool.appendUrlPararm(H5_BASE_URL + "comic.html", "comic_id", String.valueOf(comicId)));
    }

    public static String makeH5ReadPageUrl(long comicId, long episodeId, String from) {
        String url = TextTool.appendUrlPararm(H5_BASE_URL + "read.html", "comic_id", String.valueOf(comicId));
        url = TextTool.appendUrlPararm(url, "ep_id", String.valueOf(episodeId));
        url = TextTool.appendUrlPararm(url, "from", from);
        return serverUrl(url);
    }

    public static String makeH5PostPageUrl(long postId) {
        return serverUrl(TextTool.appendUrlPararm(H5_BASE_URL + "post.html", "post_id", String.valueOf(postId)));
    }
}
