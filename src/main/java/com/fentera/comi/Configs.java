/*
 * Collects app-wide constants and a few helpers: zero-valued id sentinels, a link scheme prefix,
 * poster width codes, help page addresses, ad view type codes and builders for server protocol
 * addresses. Each protocol getter joins the prefix from BaseConfig.getProtocolUrl() with a fixed
 * endpoint name, so changing that prefix moves every endpoint at once. The remaining helpers
 * choose a local folder for saved post images and build a league share link tagged with the
 * build's channel id.
 */
package com.fentera.comi;

import android.os.Environment;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

public class Configs {
    private final static String TAG = "Configs";
    /**
     * Zero marks an absent user id; the author and item sentinels below use the same value, so a 0
     * from a parser reads as "no id".
     */
    public static final long INVALID_USER_ID = 0;
    public static final long INVALID_AUTHOR_ID = 0;
    public static final long INVALID_COMICO_ID = 0;


    public static final String COMICOOL_BHO_PROTOCOL = "comicool://";
    private static final String HOMEPAGE_PROTOCOL = "homepage";
    private static final String POSTS_SEND_PROTOCOL = "postcommit";
    private static final String POSTS_OBTAIN_SINGLE_PROTOCOL = "getsinglepost";
    private static final String POSTS_OBTAIN_PROTOCOL = "getpostlist";
    private static final String POSTS_REPORT_PROTOCOL = "jubaopost";
    private static final String POST_REPLY_OBTAIN_PROTOCOL = "getreplylist";
    private static final String POST_REPLY_SEND_PROTOCOL = "replycommit";
    private static final String GET_POST_MOMENT_PROTOCOL = "getpostmoment2";
    private static final String GAME_CENTER_PROTOCOL = "games_center";
    private static final String THEME_PAGE_PROTOCOL = "theme_page";
    private static final String THEME_APPLY_PROTOCOL = "theme_apply";
    private static final String UPLOAD_TOKEN = "upload_token";

    /**
     * Poster width codes: the 1/2, 1/3 and 1/4 codes equal their denominators, full width is 1 and
     * original size is 0.
     */
    public static final int POSTER_LIMITE_PART_1_2_WIDTH = 2;
    public static final int POSTER_LIMITE_PART_1_3_WIDTH = 3;
    public static final int POSTER_LIMITE_PART_1_4_WIDTH = 4;
    public static final int POSTER_LIMITE_PART_FULL_WIDTH = 1;
    public static final int POSTER_LIMITE_PART_IMAGE_ORIGINAL = 0;//原尺寸
    /*发表区域的行距*/
    public static final float POST_CONTENT_LINE_SPACING = 1.35f;
    /**
     * 立即签约说明
     */
    public static final String SIGNED_INFO_URL = "http://m.mangasite.example/act/question/signed-author.html";
    /**
     * 常见问题
     */
    public static final String HELP_FAQ_URL = "http://m.mangasite.example/act/question/android.html";
    /**
     * 财富说明及等级特权
     */
    public static final String HELP_WEALTH_DETAIL = "http://m.mangasite.example/app-page/qb-description.html";
    public static final String HELP_LEVEL_DETAIL = "http://m.mangasite.example/app-page/privilege.html";

    /**
     * Unlike the neighbouring addresses this field is not final, so it can be reassigned at run
     * time.
     */
    public static String TERMS_OF_USE_URL = "http://m.mangaglobal.example/app-v1/legacy.html";
    public static final String VIP_PRIVILEGE_DETAIL = "http://m.mangasite.example/app-v1/vip-terms.html";

    /**
     * 首页协议列表
     */
    public static String getHomePageProtocolURL() {

        // Plain string concatenation with nothing inserted between the parts, so the trailing
        // character returned by BaseConfig.getProtocolUrl() decides how the endpoint name is
        // joined.
        return BaseConfig.getProtocolUrl() + HOMEPAGE_PROTOCOL;
    }

    public static String getPostsSendProtocolURL() {

        return BaseConfig.getProtocolUrl() + POSTS_SEND_PROTOCOL;
    }

    public static String getPostsObtainSingleProtocolURL() {

        return BaseConfig.getProtocolUrl() + POSTS_OBTAIN_SINGLE_PROTOCOL;
    }

    public static String getPostsObtainProtocolURL() {

        return BaseConfig.getProtocolUrl() + POSTS_OBTAIN_PROTOCOL;
    }


    public static String getPostsReportProtocolURL() {

        return BaseConfig.getProtocolUrl() + POSTS_REPORT_PROTOCOL;
    }


    public static String getPostReplyObtainProtocolURL() {

        return BaseConfig.getProtocolUrl() + POST_REPLY_OBTAIN_PROTOCOL;
    }

    public static String getPostReplySendProtocolURL() {

        return BaseConfig.getProtocolUrl() + POST_REPLY_SEND_PROTOCOL;
    }

    public static String getPostMomentProtocolURL() {

        return BaseConfig.getProtocolUrl() + GET_POST_MOMENT_PROTOCOL;
    }

    public static String getGameCenterProtocolURL() {

        return BaseConfig.getProtocolUrl() + GAME_CENTER_PROTOCOL;
    }

    public static String getThemePageProtocolURL() {

        return BaseConfig.getProtocolUrl() + THEME_PAGE_PROTOCOL;
    }

    public static String getThemeApplyProtocolURL() {

        return BaseConfig.getProtocolUrl() + THEME_APPLY_PROTOCOL;
    }

    public static String getUploadTokenURL() {
        // Follows the same prefix-plus-name pattern as the getters above; changing the protocol
        // base affects this endpoint too.
        return BaseConfig.getProtocolUrl() + UPLOAD_TOKEN;
    }


    /**
     * Ad view type codes run from 1 to 4 and form a separate numbering from the content type codes
     * in BaseData.
     */
    public static final int AD_VIEW_TYPE_GDT_READER_BOTTOM = 1;
    public static final int AD_VIEW_TYPE_ADMOB_READER_BOTTOM = 2;
    public static final int AD_VIEW_TYPE_GDT_BANNER = 3;
    public static final int AD_VIEW_TYPE_COMICOOL_IMG = 4;


    public static String getPostImageSaveLocalPath() {
        //需要申请写文件权限
        String  resultPath = null;
        // Prefers the public DCIM directory; only if its path comes back empty is the app's disk
        // cache directory from FileTool used.
        String folder_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        if(TextTool.isEmpty(folder_path)){
            folder_path = FileTool.getDiskCacheDir();
        }

        // Both branches end in the same subfolder name, joined onto the chosen base through
        // FileTool.mergePath.
        resultPath = FileTool.mergePath(folder_path,"comicool" );

        return resultPath;
    }

    public static String makeLeagueShareUrl(long league_id){
        String url =  "http://www.mangasite.example/league.html?league_id="+league_id;
        // Adds the channel id as a "ch" query parameter through TextTool.appendUrlPararm; for
        // example league id 42 gives the league page address with league_id=42 and then ch set to
        // the channel id.
        url = TextTool.appendUrlPararm(url,"ch", AppInfo.getChannelID() );


        return url;
    }

    /**
     * Returns one fixed cover image address regardless of which league is shared.
     */
    public static String makeLeagueCoverUrl(){
        return "http://cdn.mangasite.example/zhousai_banner_20150701.jpg";
    }
}
