/*
 * Stores and reads typed values in one private SharedPreferences file named by PREFERENCE_NAME,
 * using a context copied once from ToolBox. Each method opens that file on its own. Without the
 * context, loads return their default, containValue returns false, and saves and removals do
 * nothing. Writes go through Editor.apply, which updates the in-memory values at once and writes
 * to disk in the background, so a load right after a save sees the new value. Keys holds the key
 * strings callers pass in, and removeUnuse and deleteAll remove entries in bulk.
 */
package com.fentera.comi.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>SharePeference存储载体，本身只提供键值增删改查方案，不包含具体业务</p>
 *
 */
public class PreferenceTool {
    
    /**
     * Every method here shares this one preference file; changing the name would leave earlier
     * stored values in the old file, where no method here reads them.
     */
    private static final String PREFERENCE_NAME = "FENTERA_PREFERENCE";
    
    private static final String TAG = "PreferenceTool";
    
    /**
     * This is copied once, when the class is initialized; if ToolBox.APP_CONTEXT is null at that
     * moment, this stays null and every method takes its no-context path.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;
    
    /**
     * Holds the key strings for the methods below; interface fields are implicitly public static
     * final. Stored entries are found by the string value, not the constant name, so a rename is
     * harmless but a changed value leaves earlier saved data unread.
     */
    public interface Keys {
      
      String INTRO_EVENTS = "intro_events"; //介绍中需要展示的活动
      String INTRO_EVENTS_UPDATETIME = "intro_event_updatetime"; //介绍中展示的活动的列表更新时间
      
      String READER_USE_SELECT_MODE = "reader_user_mode";
      String COMMENT_SEND_WEIBO_ACTIVE = "comment_send_weibo_active";
      
      String BLACK_ACTIVE = "black_enable";
      String BLACK_LIST = "black_list_info";
      
      String PLAYER_IS_ADVERTISE_MUTE = "player_is_advertise_mute";
      
      /*
       * ============= Api相关key ============
       */
      String PRERELEASE_PORT = "prelease_port";

      /*
       * ======== Vip ===============
       */ 
      String VIP_INFO_DEVICE = "vip_Info_device";
      
      /*
       * ======== 用户相关 ===============
       */
      String HAVE_SHOW_STARTUP_USER_LABEL_GUIDE = "have_show_startup_label_guide";
      
      /**
       * 用户偏好阅读方向
       */
      String USER_PREFER_READ_ORIENTION = "user_prefer_read_orientioin";
      
      String IS_NIGHT_MODE = "is_night_mode";
      
      String READER_BRIGHT_AUTO_WITHSYS = "reader_bright_autho_withsys";// 阅读器是否跟随系统亮度
      String READER_SAVED_BRIGHT =  "reader_saved_bright";// 阅读器保存的亮度
      String READER_VOL_KEY_PAGE =  "reader_vol_key_page";// 用音量键翻页
      
      String NEW_REC_REFRESH_INTRO = "new_rec_refresh_intro"; //首页“换一批”提示
      
      String DETAILSPAGE_GUIDE_SHOW = "detailspage_guide_show";
      
      String INPUT_URL = "input_url";
      
      String BASE_PROTOCOL_URL = "base_protocol_host";
      
      String VIDEO_PLAY_LEVEL_WIFI = "video_play_level_wifi";// 视频功能wifi自动播放

      String VIDEO_PLAY_LEVEL_2G = "video_play_level_2g";// 视频功能2g网络自动播放
      
      String VIDEO_PLAY_HAVE_SHOW_GUESTURE_GUIDE = "video_play_have_show_guide";// 视频播放是否展示过左右手势提示
      
      String NEED_SHOW_BACK_GUIDE = "need_show_back_guide_v2";// 点击返回是否需要展示提示动画，true展示

      /*
       * ======== 设备信息相关 ===============
       */
      String DEVICE_ID_RANDOM = "device_id_random";
      String LAST_VERSION_CODE = "last_version_code";

      /*
       * ======== 阅读器相关 ==================
       */
      String READ_DANMUKA_FLAG = "read_danmukua_flag";// 弹幕开关
      String READ_DANMAKU_SEND_BTN_TOP = "read_danmakua_send_btn_top";// 用户手动滑动阈顶部距离
      String READ_DANMAKU_SEND_BTN_LEAGUELEFT = "read_danmaku_send_league_left";// 漫客赛左侧距离
      String READ_DANMAKU_SEND_BTN_LEFT = "read_danmakua_send_btn_left";// 用户手动滑动阈左侧距离
      String READ_GUIDE_HAD_SHOW = "read_guide_v2_state";
      String READ_IMAGE_LEVEL_WIFI = "read_image_level_wifi";// 漫画加载清晰度
      String READ_IMAGE_LEVEL_MOBILE = "read_image_level_2g";// 漫画加载清晰度

      String COMMUNITY_GUIDE_SHOW = "community_guide_show";
      String LEAGUE_BET_NOTIFY = "league_bet_notify";

      /*
       * ======== 帖子相关 ===============
       */
      String SEND_REPLY_GUIDE_VERSION = "preference_key_send_replyguide_version";

      String ANIME_FAVOR_SYNC_TIME = "anime_favor_sync_time_"; // 收藏上一次同步时间
      String ANNIVERSARY_BEGIN_TIME = "anniversary_begin_time"; // 周年庆开始时间
      String ANNIVERSARY_END_TIME = "anniversary_end_time"; // 周年庆结束时间

      /*
       * ======== 数据更新相关 ==============
       */
      String UNREAD_MSG_COUNT = "unread_msg_count";
      String ANIME_MARK_SYNC_TIME = "anime_mark_sync_time_"; // 标签上一次同步时间
      String BOOKMARK_SYNC_TIME = "bookmark_sync_time_"; // 书签上一次同步时间
      String FAVORITES_SYNC_TIME = "favorites_sync_time_"; // 收藏上一次同步时间
      String APP_USE_DATA_JSON = "app_use_data_json";//应用使用数据字符串
      String DBCLEAR_UPDATE_TIME = "dbclear_update_time";
      String NOVEL_COOKIE = "novel_cookie";//网页小说cookie
      
      String SETTED_CHANNEL = "setted_channel";
      
      String RANKS = "ranks";
      
      String SEE_ALL_SET = "see_all_set";
      
      String  SPLASH_INFO_JSON = "splashinfojson";
      
      String BASE_PROTOCOL_URL_BACKUP = "base_protocol_bak";
      
      String GRAY_SUFFIX = "gray_suffix";
      
      String GRAY_PERCENT = "gray_percent";
      
      String SDCARD_CHOOSE = "sdcard_selected"; //用户选修sdcard,自定义路径
      String UIL_DISK_CACHE_PATH = "uil_disk_cache_path";
      String BASE_IMG_URL = "base_img_host";
    }
    
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private PreferenceTool() {
        ComiLog.logError(TAG, "PreferenceTool can not be create");
    }
    
    /**
     * 判断初始化是否成功
     * @return true - 初始化成功， false 失败
     */
    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }
    
    /**
     * A value that TextTool.isEmpty rejects is written as null. SharedPreferences treats putString
     * with null as removing the key, so a later loadString returns its default rather than an
     * empty string.
     */
    public static void saveString(String key, String value) {
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, TextTool.isEmpty(value) ? null : value);
        editor.apply();
    }
    
    public static String loadString(String key, String defaultVal) {
        if (!isInitSuccess()) {
            return defaultVal;
        }
        // If the key holds a value of another type, getString throws ClassCastException instead of
        // returning the default; the other typed loads behave the same way.
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        return sp.getString(key, defaultVal);
    }
    
    public static String loadString(String key) {
        // The default is null, so null means either absent or saved as empty through saveString.
        return loadString(key, null);
    }
    
    public static void saveInt(String key, int value) {
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    
    public static int loadInt(String key, int defaultVal) {
        if (!isInitSuccess()) {
            return defaultVal;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        return sp.getInt(key, defaultVal);
    }
    
    /**
     * The default is -1, so a stored -1 looks the same as a missing key; use containValue to tell
     * them apart.
     */
    public static int loadInt(String key) {
        return loadInt(key, -1);
    }
    
    public static void saveBoolean(String key, boolean value) {
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    
    public static boolean loadBoolean(String key, boolean defaultVal) {
        if (!isInitSuccess()) {
            return defaultVal;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultVal);
    }
    
    public static boolean loadBoolean(String key) {
        // A missing key reads as false.
        return loadBoolean(key, false);
    }
    
    public static void saveLong(String key, long value) {
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    
    public static long loadLong(String key, long defaultVal) {
        if (!isInitSuccess()) {
            return defaultVal;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        return sp.getLong(key, defaultVal);
    }
    
    /**
     * True when the key is present with a value of any type. This lets callers tell a stored value
     * from the fallback defaults that the one-argument loads return.
     */
    public static boolean containValue(String key){
        if (!isInitSuccess()) {
            return false;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        return sp.contains(key);
    }
    
    public static long loadLong(String key) {
        // A missing key reads as 0.
        return loadLong(key, 0);
    }
    
    public static void saveFloat(String key, float value) {
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }
    
    public static float loadFloat(String key, float defaultVal) {
        if (!isInitSuccess()) {
            return defaultVal;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultVal);
    }
    
    public static float loadFloat(String key) {
        // The default is -1, widened to -1.0f, with the same ambiguity as loadInt.
        return loadFloat(key, -1);
    }
    
    /**
     * Removes a fixed set of key strings, none of which appears in Keys, in one apply; keys that
     * are not present are ignored.
     */
    public static void removeUnuse(){
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("duty_comic_share_tip_time");
        editor.remove("duty_need_show_first_award");
        editor.remove("hot_post_first_page");
        editor.remove("league_guide_show");
        editor.remove("preference_key_mine_appshare_guide_showed");
        editor.remove("welcom_anim_showtime");
        editor.remove("intro_time_showtime");
        editor.remove("duty_tip_have_show");
        editor.remove("device_id_saved");
        editor.remove("welcom_anim_state");
        editor.remove("intro_tip");
        editor.apply();
    }
    
    /**
     * Clears every entry in this preference file only; other SharedPreferences files are not
     * touched.
     */
    public static void deleteAll(){
        if (!isInitSuccess()) {
            return;
        }
        SharedPreferences sp = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
