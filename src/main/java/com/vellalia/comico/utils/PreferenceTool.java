/*
 * Stores and reads app settings as typed key-value pairs in one private SharedPreferences file,
 * and every method opens that file by the same name. Each method first checks the context copied
 * from ToolBox when the class is initialized. Without that context, save and remove methods do
 * nothing, loads return their default and containValue returns false. Writes go through apply(),
 * so the in-memory values change at once and the disk write happens in the background. Keys lists
 * the key strings callers pass in, while removeUnuse and deleteAll act on the whole file.
 */
package com.vellalia.comico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceTool {
	/**
	 * The string values, not the constant names, are what gets stored on disk, so changing a value
	 * leaves data saved under the old string unreachable. Values ending in "_" are prefixes that
	 * need a suffix joined on before they form a full key.
	 */
	public interface Keys{
		String UNREAD_MSG_COUNT = "unread_msg_count";
		String SETTED_CHANNEL = "setted_channel";  //设备登陆过的渠道信息
		String SEE_ALL_SET = "see_all_set"; //##### 新手引导（过程中）
		String COMMUNITY_GUIDE_SHOW = "community_guide_show"; //#### 新手引导 - 社区 guide
		String DETAILSPAGE_GUIDE_SHOW = "detailspage_guide_show"; //#### 新手引导 - 阅读  guide
		String IS_NIGHT_MODE = "is_night_mode";//阅读模式
		String NEED_SHOW_BACK_GUIDE = "need_show_back_guide_v2";
	
		/** 默认的对外发布版端口号 */
		String PRERELEASE_PORT = "prelease_port";
		/** 记录当前访问的域名 */
		String INPUT_URL = "input_url";
		/** 记录当前协议接口地址 */
		String BASE_PROTOCOL_URL = "base_protocol_host";
		String BASE_PROTOCOL_URL_BACKUP = "base_protocol_bak";
		String BASE_IMG_URL = "base_img_host";
		/** 记录当前灰度id */
		String GRAY_SUFFIX = "gray_suffix";
		/** 记录当前灰度比例 */
		String GRAY_PERCENT = "gray_percent";
		/** 黑名单 启用标识 */
		String BLACK_ACTIVE = "black_enable";
		/** 黑名单id 字符串 */
		String BLACK_LIST = "black_list_info";
		String RANKS = "ranks"; //## 排名 新版排名弹窗
		/** 是否有使用过用户自己标注的阅读方向 */
		String USER_PREFER_READ_ORIENTION = "user_prefer_read_orientioin";
		/** 数据库清理的更新时间 */
		String DBCLEAR_UPDATE_TIME = "dbclear_update_time";
		/** 开屏图片信息json */
		String SPLASH_INFO_JSON = "splashinfojson";
		/***.阅读模式. 2G网络显示图片大小 ***/
		String READ_IMAGE_LEVEL_MOBILE="read_image_level_2g";
		/***.阅读模式. 无线网络显示图像大小 ***/
		String READ_IMAGE_LEVEL_WIFI="read_image_level_wifi";
		/***.阅读模式.查看弹幕的开关 ***/
		String READ_DANMUKA_FLAG="read_danmukua_flag";

		String READER_USE_SELECT_MODE = "reader_user_mode";

		/***.阅读模式.是否已经显示新版的阅读界面引导图 ***/
		String READ_GUIDE_HAD_SHOW = "read_guide_v2_state";
		String READER_VOL_KEY_PAGE = "reader_vol_key_page"; //音量键翻页

		String UIL_DISK_CACHE_PATH = "uil_disk_cache_path"; //UIL缓存地址

		/** 动画观看记录同步标记，键名前缀 */
		String ANIME_MARK_SYNC_TIME = "anime_mark_sync_time_";
		/** 漫画书签同步标记，键名前缀 */
		String BOOKMARK_SYNC_TIME = "bookmark_sync_time_";
		/** 从定期同步标记  */
		String FAVORITES_SYNC_TIME = "favorites_sync_time_";
		/** 从定期同步动画标记  */
		String ANIME_FAVOR_SYNC_TIME = "anime_favor_sync_time_";

		/** 播放器广告是否静音版 */
		String PLAYER_IS_ADVERTISE_MUTE = "player_is_advertise_mute";

		/***.入口金刚位 事务信息内容. **/
		String INTRO_EVENTS = "intro_events";
		/***.入口金刚位 事务信息 的更新时间. **/
		String INTRO_EVENTS_UPDATETIME = "intro_event_updatetime";
		/***.app使用时间 使用日期统计json. **/
		String APP_USE_DATA_JSON = "app_use_data_json";
		String HAVE_SHOW_STARTUP_USER_LABEL_GUIDE = "have_show_startup_label_guide";
		String LAST_VERSION_CODE = "last_version_code";
		/** 请求圈子新推荐增加提示语 */
		String NEW_REC_REFRESH_INTRO = "new_rec_refresh_intro";
		String SDCARD_CHOOSE = "sdcard_selected"; // 用户所选择的sd卡路径
		/** 阅读器中-顶部发评论输入框-左侧距离 */
		String READ_DANMAKU_SEND_BTN_LEFT = "read_danmakua_send_btn_left";
		/** 阅读器中-顶部发评论输入框-顶部距离 */
		String READ_DANMAKU_SEND_BTN_TOP = "read_danmakua_send_btn_top";
		String READ_DANMAKU_SEND_BTN_LEAGUELEFT = "read_danmaku_send_league_left";
		/** 同款评论-吐槽-引导提示-显示未标识 */
		String COMMENT_SEND_WEIBO_ACTIVE = "comment_send_weibo_active";
		/** 漫战排名页提示气泡 ，是否提示过*/
		String LEAGUE_BET_NOTIFY = "league_bet_notify";
		/** 在线阅读 - 屏幕亮度 - 当前设备值 */
		String READER_SAVED_BRIGHT = "reader_saved_bright";
		/** 在线阅读 - 屏幕亮度 - 跟随系统-设备开关*/
		String READER_BRIGHT_AUTO_WITHSYS = "reader_bright_autho_withsys";
		/** 用户的互娱账号信息，根据设备存储。 */
		String VIP_INFO_DEVICE = "vip_Info_device";

		String ANNIVERSARY_BEGIN_TIME ="anniversary_begin_time"; //周年庆开始时间
		String ANNIVERSARY_END_TIME = "anniversary_end_time"; //周年庆结束时间

		String SEND_REPLY_GUIDE_VERSION = "preference_key_send_replyguide_version";

		/** 手动获取一个新的deviceid */
		String DEVICE_ID_RANDOM = "device_id_random";
		String VIDEO_PLAY_LEVEL_WIFI="video_play_level_wifi";
		String VIDEO_PLAY_LEVEL_2G="video_play_level_2g";
		String NOVEL_COOKIE = "novel_cookie";
		/** 播放窗口手势提示 */
		String VIDEO_PLAY_HAVE_SHOW_GUESTURE_GUIDE = "video_play_have_show_guide";


	}

	/**
	 * Name of the single preferences file behind every method here; SPUtil instead opens a
	 * separate file named after each key.
	 */
	private static final String PREFERENCE_NAME = "FENTERA_PREFERENCE" ;
	private static final String TAG = "PreferenceTool";
	/**
	 * Copied once during class initialization and never reassigned here, so if ToolBox.APP_CONTEXT
	 * is still null at that moment, every method stays in its fallback path for the rest of the
	 * process.
	 */
	private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

	private PreferenceTool() {

	}

	/**
	 * The only readiness test, run first by every public method; nothing else here checks the
	 * context.
	 */
	private static boolean isInitSuccess(){
		return APP_CONTEXT != null;
	}

	/**
	 * 存储String类型键值对
	 * @param key 键名称
	 * @param value 值，当值为null或空, 则该键名称会被删除。
	 */
	public static void saveString(String key, String value){
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// An empty string is turned into null, and putString with null removes the key: after
		// saveString(k, ""), loadString(k, "d") returns "d" and containValue(k) is false.
		editor.putString(key, TextUtils.isEmpty(value) ? null : value);
		editor.apply();
	}

	/**
	 * 加载字符串类型键值
	 * @param key 键名
	 * @param defaultV 在查询不到键值对或未初始化时返回的值
	 * @return 返回相应的键值
	 */
	public static String loadString(String key, String defaultV) {
		if(!isInitSuccess()){
			return defaultV;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException when the key holds a value of another type,
		// so a key must be saved and loaded with the same type; the same holds for every other
		// load method here.
		return preferences.getString(key, defaultV);
	}

	/**
	 * 加载字符串类型键值
	 * @param key 键名
	 * @return 返回键值，默认为null。
	 */
	public static String loadString(String key) {
		// Returns null both for a missing key and for a missing context, since saveString never
		// stores an empty string.
		return loadString(key, null);
	}

	/**
	 *存储一个整型键值
	 * @param key 键名
	 * @param value 值。
	 */
	public static void saveInt(String key, int value){
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit() ;
		editor.putInt(key, value) ;
		editor.apply();
	}

	/**
	 * 加载整型键值
	 * @param key 键名
	 * @param defaultV 在查询不到键值对或未初始化时返回的值
	 * @return 返回键值。
	 */
	public static int loadInt(String key, int defaultV) {
		if(!isInitSuccess()){
			return defaultV;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultV);
	}

	/**
	 * 加载整型键值
	 * @param key 键名
	 * @return 返回键值，默认为-1。
	 */
	public static int loadInt(String key) {
		// A stored -1 and a missing key look the same here; use containValue when the difference
		// matters.
		return loadInt(key, -1);
	}

	/**
	 * 存储布尔型键值
	 * @param key 键名
	 * @param value 布尔值。
	 */
	public static void saveBoolean(String key, boolean value){
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit() ;
		editor.putBoolean(key, value) ;
		editor.apply();
	}

	/**
	 * 加载布尔型键值
	 * @param key 键名
	 * @param defaultV 在查询不到键值对或未初始化时返回的值
	 * @return 返回键值。
	 */
	public static boolean loadBoolean(String key, boolean defaultV) {
		if(!isInitSuccess()){
			return defaultV;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultV);
	}

	/**
	 * 加载布尔型键值
	 * @param key 键名
	 * @return 返回键值,默认为false。
	 */
	public static boolean loadBoolean(String key) {
		return loadBoolean(key, false);
	}

	/**
	 * 存储long型数值。
	 * @param key 键名
	 * @param value 存储的数值
	 */
	public static void saveLong(String key, long value){
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit() ;
		editor.putLong(key, value) ;
		editor.apply();
	}

	/**
	 * 取出键值对为long的变量
	 * @param key 键名
	 * @param defaultV 默认值
	 * @return 返回键对应的值。
	 */
	public static long loadLong(String key, long defaultV) {
		if(!isInitSuccess()){
			return defaultV;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultV);
	}

	/**
	 * 判断存储中，是否含有键为key的数据。
	 */
	public static boolean containValue(String key){
		if(!isInitSuccess()){
			return false;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// True only for keys that hold a value; keys written with an empty string were removed and
		// report false.
		return preferences.contains(key);
	}


	/**
	 * 取出键值对为long的变量
	 * @param key 键名
	 * @return 返回键对应的值，默认为0。
	 */
	public static long loadLong(String key) {
		// The default here is 0, while loadInt and loadFloat default to -1, so absent values read
		// differently across types.
		return loadLong(key, 0);
	}

	/**
	 * 设置浮点型键值
	 * @param key 键名
	 * @param value 需要存储的值
	 */
	public static void saveFloat(String key, float value){
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit() ;
		editor.putFloat(key, value) ;
		editor.apply();
	}

	/**
	 * 取出浮点型键值
	 * @param key 键名
	 * @param defaultV 默认键值
	 * @return 返回键值。
	 */
	public static float loadFloat(String key, float defaultV) {
		if(!isInitSuccess()){
			return defaultV;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getFloat(key, defaultV);
	}

	/**
	 * 取出浮点型键值，默认值为-1
	 * @param key 键名
	 * @return 返回键值。
	 */
	public static float loadFloat(String key) {
		return loadFloat(key, -1f);
	}

	/**
	 * 删除已不再使用的键值
	 */
	public static void removeUnuse() {
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit() ;

		// These literal key strings are not listed in Keys; removing an absent key has no effect,
		// so calls after the first change nothing.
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


		// All removals go into one editor and are applied together in a single write.
		editor.apply();
	}

	public static void deleteAll() {
		if(!isInitSuccess()){
			return ;
		}
		SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit() ;
		// clear() empties this whole file, every Keys value included, before apply writes it;
		// other preference files are untouched.
		editor.clear();
		editor.apply();
	}
}
