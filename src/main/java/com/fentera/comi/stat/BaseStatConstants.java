/*
 * Holds the string constants that BaseStat uses as analytics event IDs, parameter keys, parameter
 * values and database error identifiers. Fields in the nested interfaces are implicitly public
 * static final, so they are compile-time constants that BaseStat can use directly, including as
 * string switch labels.
 */
package com.fentera.comi.stat;

public class BaseStatConstants {
    /**
     * Each ID names one event passed to UmengStat, and the *_TIME events receive the bucketed
     * labels from BaseStat.convertUsedTime.
     */
    public interface EventID {
		// 网络访问时间
		String NETWORK_TIME		= "network_time_use";
		// 网络访问错误
		String NETWORK_ERROR 	= "network_error";
		// 友盟统计第三方分享次数
		String THIRDPART_SHARE  = "thirdpart_share";
		// 点赞次数
		String PRAISE_EXECUTE	= "praise_execute";
		// Duty第一栏进入访问时间
		String DUTY_TIME		= "duty_time_use";
		// 漫画列表 统计访问时间
		String ALL_COMIC_TIME   = "all_comic_time_use";
		// 帖子列表 统计访问时间
		String POST_LIST_TIME	= "post_list_time_use";
		// 分类页面 统计访问时间
		String CATEGORY_LIST_TIME	= "category_list_time_use";
		// 首页 统计访问时间
		String HOMEPAGE_TIME		= "homepage_time_use";
		// 漫画详情 统计访问时间
		String COMIC_DETAIL_TIME	= "comic_details_time_use";
		// 联盟页面 统计访问时间
		String LEAGUE_TIME			= "league_time_use";
		// search页面 统计访问时间
		String SEARCH_TIME			= "search_time_use";
		// 阅读器 统计访问所需获取章节信息
		String EP_INFO_TIME			= "ep_info_time_use";
    }

    /**
     * Parameter keys within an event; the list-timing reports build their keys at run time from a
     * "network_time_" prefix instead of using an entry here.
     */
    public interface Keys {
		// 标示url的访问
		String URL				= "url";
		// 标示是第三方sdk的地址请求错误
		String PROTOCOL_URL		= "protocol_url";
		// 标示请求时间消耗
		String USED_TIME		= "used_time";
		// 标示timeout的请求地址
		String TIMEOUT_PROTOCOL = "timeout_protocol";
		// 网络访问时间耗时事件中用来标识网络类型
		String NETWORK_TYPE 	= "network_type";
		// 标示网络访问时间耗时
		String NETWORK_TIME		= "network_time";
		// 标示网络访问错误的错误类型
		String TYPE				= "type";
		// 标示网络访问错误的原因
		String ERROR			= "error";
		// Duty第一栏进入的算法类型
        String ALGORITHM_TYPE	= "algorithm_type";
		// 漫画列表 第一次进入时 Duty第一栏代入的点击标签数
		String CLICK_TIP_KEY 	= "click_tip_key";
		// 漫画列表 记录走马灯点开的是第几个
		String CLICK_POS		= "click_pos";
		// 漫画列表 记录走马灯点开的是第几个
		String CLICK_POS_ANIME	= "click_pos_anime";
		// 标示是异常数据库ID的内容
		String CONTENT_ID		= "content_id";
		// 第三方平台
		String PLATFORM			= "platform";
		// 分享类型
		String SHARE_TYPE		= "share_type";
		// 点赞类型
		String PRAISE_TYPE		= "praise_type";
		// 对于好友页面来源
		String FROM				= "from";
		// 对于通知来源
		String ROOT_FROM		= "root_from";
		// 第一类主题来源
		String ROOT_FROM_NAME	= "root_from_name";
		// 本次页面的来源
		String FROM_NAME		= "area_title";
		// 点开漫画的id号
		String SOURCE_ID		= "source_id";
		// 针对章节加载情况报表
		String RESULT			= "result";
    }

    public interface Values {
		// 网络类型
        String WIFI              = "wifi";
		// 蜂窝网络
		String MOBILE			= "mobile";
        /**
         * Same text as WIFI: reportNetworkError uses WIFI and MOBILE, while convertUsedTime uses
         * the NETWORK_* names.
         */
        String NETWORK_WIFI              = "wifi";
        String NETWORK_2G                = "2g";
        String NETWORK_3G                = "3g";
        String NETWORK_4G                = "4g";
		// 其他网络类型
		String NETWORK_OTHER	= "other";
		// 网络访问时间
        String USED_TIME_100MS = "0.1秒内";
        /**
         * Each label marks an upper bound that convertUsedTime checks with <=, so exactly 300 ms
         * gets this label and 301 ms gets the next one.
         */
        String USED_TIME_300MS = "0.3秒内";
        String USED_TIME_500MS = "0.5秒内";
        String USED_TIME_1000MS = "1秒内";
        String USED_TIME_1500MS = "1.5秒内";
        String USED_TIME_2000MS = "2秒内";
        String USED_TIME_3000MS = "3秒内";
        String USED_TIME_5000MS = "5秒内";
        String USED_TIME_7000MS = "7秒内";
        String USED_TIME_10S	= "10秒内";
        String USED_TIME_MORE	= "超过10秒";
		// 网络访问错误类型,Err code
		String TIMEOUT			= "timeout";
		/**
		 * reportNetworkError compares TIMEOUT with its type argument and PROTOCOL with its error
		 * argument.
		 */
		String PROTOCOL			= "protocol";

		// 访问结果
		String SUCESS			= "sucess";
		String FAIL				= "fail";
		String UNKNOW			= "unknow";

		// 漫画详情开启是
		String OFFLINE_DOWNLOAD			= "offline_download";
		String OFFLINE_BOOKCASE			= "offline_bookcase";
		String OFFLINE_DOWNLOAD_SELECT	= "offline_download_select";
		// 虚拟币购买章节
		String EP_BUY					= "ep_buy";
		// 关闭窗口
		String CLOSE					= "关闭";
		// 联盟广告来源
		String LEAGUEPAGE				= "leaguepage";

		String WEBVIEW					= "webview";

		/**
		 * In reportPraiseExecute, TYPE_COMIC, TYPE_POSTS, TYPE_REPLY and TYPE_WEBPAGE serve both
		 * as case labels and as sent values; TYPE_DANMAKU is only sent, for the incoming "comment"
		 * type.
		 */
		String TYPE_COMIC		= "comic";
		String TYPE_POSTS		= "posts";
		String TYPE_REPLY		= "reply";
		String TYPE_DANMAKU		= "danmaku";
		String TYPE_WEBPAGE		= "webpage";

		String AD_PLATFORM_GDT		= "gdt";
		String AD_PLATFORM_COMICOOL	= "comicool";
		String AD_PLATFORM_BAIDU	= "baidu";
		String AD_PLATFORM_ADMOB	= "admob";

    }

    public interface ErrorInfo {
        /**
         * reportErrorInfoDatabase sends its single errorID/from pair under this event ID.
         */
        String EVENT_ID_ERROR_INFO_DATABASE	= "error_info_database";
		String ERROR_DATABASE_FULL			= "database_full";
		String ERROR_DATABASE_IO			= "database_io";
		String ERROR_DATABASE_LIST_IO		= "database_io_list";
		String ERROR_DATABASE_OTHER			= "database_other";
		String ERROR_DATABASE_OTHER_IO		= "database_io_other";
    }
}
