/*
 * Turns network timings, network errors, database errors, shares and likes into analytics events.
 * Most methods check their string inputs for emptiness, put key/value pairs into a
 * UmengEventParams, and pass its mKeyValues map with an event ID from BaseStatConstants to
 * UmengStat; nothing is sent when a check fails. Timing reports go through convertUsedTime, which
 * combines the milliseconds and the current network type into one label, and a null label cancels
 * the report. reportShare instead queues an EventReportTask on the default ComiTaskExecutor, and
 * only outside debug mode.
 */
package com.fentera.comi.stat;

import com.fentera.comi.stat.BaseStatConstants.Values;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;

public class BaseStat{
	public static final String TAG = "ComiStat";

	public static void reportNetworkError(String error,String errorUrl,String type) {
		ComiLog.logDebug(TAG, "func reportNetworkError : type = " + error + " , url = " + errorUrl + " , error = " + type);

		// 当前无网络
		int networkType = DeviceInfo.getCurrentNetworkType();
		// Reports are dropped while the device is disconnected, so offline failures are not
		// counted.
		if (networkType == DeviceInfo.NETWORK_DISCONNECTED) {
			return;
		}

		if (!TextTool.isEmpty(error) && !TextTool.isEmpty(errorUrl) && !TextTool.isEmpty(type)) {
			UmengEventParams params = new UmengEventParams();

			// The error argument is stored under the TYPE key and the type argument under the
			// ERROR key.
			params.put(BaseStatConstants.Keys.TYPE, error)
				.put(BaseStatConstants.Keys.ERROR,type);

			// The URL can be stored twice: under TIMEOUT_PROTOCOL when type is TIMEOUT, and in
			// every case under PROTOCOL_URL when error is PROTOCOL, otherwise under URL.
			if (BaseStatConstants.Values.TIMEOUT.equals(type)) {
				params.put(BaseStatConstants.Keys.TIMEOUT_PROTOCOL,errorUrl);
			}

			if (BaseStatConstants.Values.PROTOCOL.equals(error)) {
				params.put(BaseStatConstants.Keys.PROTOCOL_URL,errorUrl);
			}
			else {
				params.put(BaseStatConstants.Keys.URL,errorUrl);
			}

			// Unlike convertUsedTime, this method tags the generic cellular state as MOBILE; a
			// network code that matches no case adds no network key.
			switch (networkType) {
				case DeviceInfo.NETWORK_DISCONNECTED: // 无网络
					break;
				case DeviceInfo.WIFI_ACTIVE: // wifi
					params.put(BaseStatConstants.Keys.NETWORK_TYPE,BaseStatConstants.Values.WIFI);
					break;
				case DeviceInfo.MOBILE_UNKNOW_ACTIVE: // 蜂窝网络
					params.put(BaseStatConstants.Keys.NETWORK_TYPE,BaseStatConstants.Values.MOBILE);
					break;
				case DeviceInfo.MOBILE_2G_ACTIVE: // 2g
					params.put(BaseStatConstants.Keys.NETWORK_TYPE,BaseStatConstants.Values.NETWORK_2G);
					break;
				case DeviceInfo.MOBILE_3G_ACTIVE: // 3g
					params.put(BaseStatConstants.Keys.NETWORK_TYPE,BaseStatConstants.Values.NETWORK_3G);
					break;
				case DeviceInfo.MOBILE_4G_ACTIVE: // 4g
					params.put(BaseStatConstants.Keys.NETWORK_TYPE,BaseStatConstants.Values.NETWORK_4G);
					break;
				case DeviceInfo.NETWORK_UNKONW_ACTIVE: // 其他网络
					params.put(BaseStatConstants.Keys.NETWORK_TYPE,BaseStatConstants.Values.NETWORK_OTHER);
					break;
			}

			UmengStat.onStatEvent(BaseStatConstants.EventID.NETWORK_ERROR,params.mKeyValues);
		}
	}

	public static void reportNetworkTime(String url,int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(url) && !TextTool.isEmpty(convertTime)) {
			// 截取最后一个/开始的部分
			int index = url.contains("/") ? url.lastIndexOf("/") : 0;
			// lastIndexOf returns -1 when there is no slash, so the contains check falls back to 0
			// and keeps the whole string instead of throwing. With slashes, for example "a/b/c",
			// the result is "/c", leading slash included.
			url = url.substring(index);

			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.URL,url);
			params.put(BaseStatConstants.Keys.USED_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportNetworkTime url = " + url + " , time = " + usedTime + " , usedTime = " + convertTime);
			// The raw millisecond value is passed along with the bucketed label, so the event
			// carries both.
			UmengStat.onStatEventValue(BaseStatConstants.EventID.NETWORK_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Sends the bucketed time under NETWORK_TIME with event HOMEPAGE_TIME. A non-positive time or
	 * an unrecognised network type yields no label, and then nothing is sent. The timing reports
	 * below follow the same pattern with their own event IDs.
	 */
	public static void reportHomepageNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportHomepageNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.HOMEPAGE_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Same pattern, sent under event COMIC_DETAIL_TIME.
	 */
	public static void reportComicDetailNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportComicDetailNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.COMIC_DETAIL_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Same pattern, sent under event EP_INFO_TIME.
	 */
	public static void reportEPInfoNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportEPInfoNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.EP_INFO_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * The key is built per list type, and the date is put before the label. For example, type
	 * "hot" with date d gives key "network_time_hot" and value d + "_" + label, where the label
	 * itself starts with the network type.
	 */
	public static void reportComicListNetworkTime(String type,String date,int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(type) && !TextTool.isEmpty(date) && !TextTool.isEmpty(convertTime)) {
			String keyDate = "network_time_" + type;
			String valueDate = date + "_" + convertTime;
			UmengEventParams params = new UmengEventParams();
			params.put(keyDate,valueDate);
			ComiLog.logDebug(TAG, "func reportComicListNetworkTime , time = " + usedTime + " , timeKey = " + keyDate + " , timeValue = " + valueDate);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.ALL_COMIC_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Builds the key and value the same way as reportComicListNetworkTime, but sends them under
	 * POST_LIST_TIME.
	 */
	public static void reportPostListNetworkTime(String type,String date,int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(type) && !TextTool.isEmpty(date) && !TextTool.isEmpty(convertTime)) {
			String keyDate = "network_time_" + type;
			String valueDate = date + "_" + convertTime;
			UmengEventParams params = new UmengEventParams();
			params.put(keyDate,valueDate);
			ComiLog.logDebug(TAG, "func reportPostListNetworkTime , time = " + usedTime + " , timeKey = " + keyDate + " , timeValue = " + valueDate);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.POST_LIST_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Same pattern, sent under event LEAGUE_TIME.
	 */
	public static void reportLeagueNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportLeagueNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.LEAGUE_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Same pattern, sent under event SEARCH_TIME.
	 */
	public static void reportSearchNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportSearchNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.SEARCH_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Same pattern, sent under event DUTY_TIME.
	 */
	public static void reportDutyNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportDutyNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.DUTY_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * Same pattern, sent under event CATEGORY_LIST_TIME.
	 */
	public static void reportCategoryListNetworkTime(int usedTime) {
		String convertTime = convertUsedTime(usedTime);

		if (!TextTool.isEmpty(convertTime)) {
			UmengEventParams params = new UmengEventParams();
			params.put(BaseStatConstants.Keys.NETWORK_TIME,convertTime);
			ComiLog.logDebug(TAG, "func reportCategoryListNetworkTime , time = " + usedTime + " , usedTime = " + convertTime);

			UmengStat.onStatEventValue(BaseStatConstants.EventID.CATEGORY_LIST_TIME,params.mKeyValues,usedTime);
		}
	}

	/**
	 * errorID becomes the key and from the value, so each error kind appears as its own key under
	 * one event.
	 */
	public static void reportErrorInfoDatabase(String errorID,String from) {
		ComiLog.logDebug(TAG, "func reportErrorInfoDatabase : error = " + errorID + ", table = " + from);
		if (!TextTool.isEmpty(errorID) && !TextTool.isEmpty(from)) {
			UmengEventParams params = new UmengEventParams();
			params.put(errorID,from);
			UmengStat.onStatEvent(BaseStatConstants.ErrorInfo.EVENT_ID_ERROR_INFO_DATABASE,params.mKeyValues);
		}
	}

    /**
     * Skipped in debug mode and for comic IDs of 0 or below; the other fields are copied as given,
     * without emptiness checks. The task runs on the executor, so this method returns before
     * anything is sent.
     */
    public static void reportShare(long comic_id, long ep_id, String comic_title, String ep_title, String platform) {
        ComiLog.logDebug(TAG, "func reportShare ");

        if (!AppInfo.isDebugMode()) {
			if (comic_id > 0) {
				EventReportBody.ParamComiShare comiShare = new EventReportBody.ParamComiShare();
				comiShare.comic_id = comic_id;
				comiShare.ep_id = ep_id;
				comiShare.comic_title = comic_title;
				comiShare.ep_title = ep_title;
				comiShare.platform = platform;
				EventReportTask<EventReportBody.ParamComiShare> task = new EventReportTask<EventReportBody.ParamComiShare>("comic_share", comiShare);
				ComiTaskExecutor.defaultExecutor().execute(task);
			}
        }
    }
	
	// 友盟统计第三方分享次数
	public static void reportShareUmeng(String share_type, String platform, String source_id) {
		// share_type and platform are required, and source_id is added only when it is non-empty.
		ComiLog.logDebug(TAG, "func reportShareUmeng : share_type = " + share_type + " , platform = " + platform + " , source_id = " + source_id);
		if (!TextTool.isEmpty(share_type) && !TextTool.isEmpty(platform)) {
            UmengEventParams params = new UmengEventParams();
            params.put(BaseStatConstants.Keys.SHARE_TYPE,share_type);
            params.put(BaseStatConstants.Keys.PLATFORM,platform);

			if (!TextTool.isEmpty(source_id)) {
				params.put(BaseStatConstants.Keys.SOURCE_ID,source_id);
			}

			UmengStat.onStatEvent(BaseStatConstants.EventID.THIRDPART_SHARE,params.mKeyValues);
		}
	}

	// 友盟统计点赞的次数
	public static void reportPraiseExecute (String praise_type,String source_id) {
		ComiLog.logDebug(TAG, "func reportPraiseExecute : praise_type = " + praise_type + " , source_id = " + source_id);
		if (!TextTool.isEmpty(praise_type)) {
            UmengEventParams params = new UmengEventParams();
			String value = null;
			// Only the five listed praise types are reported. An incoming "comment" is sent as
			// TYPE_DANMAKU, and any other type leaves value null, so nothing is sent.
			switch (praise_type) {
				case Values.TYPE_COMIC:
					value = BaseStatConstants.Values.TYPE_COMIC;
					break;
				case Values.TYPE_POSTS:
					value = BaseStatConstants.Values.TYPE_POSTS;
					break;
				case Values.TYPE_REPLY:
					value = BaseStatConstants.Values.TYPE_REPLY;
					break;
				case "comment":
					value = BaseStatConstants.Values.TYPE_DANMAKU;
					break;
				case Values.TYPE_WEBPAGE:
					value = BaseStatConstants.Values.TYPE_WEBPAGE;
					break;
			}
			
			if (!TextTool.isEmpty(value)) {
				params.put(BaseStatConstants.Keys.PRAISE_TYPE,value);

				if (!TextTool.isEmpty(source_id)) {
					params.put(BaseStatConstants.Keys.SOURCE_ID,source_id);
				}

				UmengStat.onStatEvent(BaseStatConstants.EventID.PRAISE_EXECUTE,params.mKeyValues);
			}
		}
	}

	/**
	 * Returns "<network>_<bucket>" or null. A time of 0 or below gives null. Otherwise the first
	 * bound the time does not exceed picks the label: 250 ms passes 100 and lands in the 300
	 * bucket, and anything above 10000 gets USED_TIME_MORE.
	 */
	private static String convertUsedTime(int time) {
		String usedTime = null;

		if (time > 0) {
			// 转换usedTime
			if (time <= 100) {
				usedTime = Values.USED_TIME_100MS;
			}
			else if (time <= 300) {
				usedTime = Values.USED_TIME_300MS;
			}
			else if (time <= 500) {
				usedTime = Values.USED_TIME_500MS;
			}
			else if (time <= 1000) {
				usedTime = Values.USED_TIME_1000MS;
			}
			else if (time <= 1500) {
				usedTime = Values.USED_TIME_1500MS;
			}
			else if (time <= 2000) {
				usedTime = Values.USED_TIME_2000MS;
			}
			else if (time <= 3000) {
				usedTime = Values.USED_TIME_3000MS;
			}
			else if (time <= 5000) {
				usedTime = Values.USED_TIME_5000MS;
			}
			else if (time <= 7000) {
				usedTime = Values.USED_TIME_7000MS;
			}
			else if (time <= 10000) {
				usedTime = Values.USED_TIME_10S;
			}
			else {
				usedTime = Values.USED_TIME_MORE;
			}

			// 转换网络
			String networkType = null;
			// Here the generic cellular state maps to NETWORK_OTHER, unlike in reportNetworkError;
			// a disconnected or unlisted state sets no network type.
			switch (DeviceInfo.getCurrentNetworkType()){

				case DeviceInfo.WIFI_ACTIVE: // wifi
					networkType = Values.NETWORK_WIFI;
					break;
				case DeviceInfo.MOBILE_UNKNOW_ACTIVE: // 蜂窝网络
					networkType = Values.NETWORK_OTHER;
					break;
				case DeviceInfo.MOBILE_2G_ACTIVE: // 2g
					networkType = Values.NETWORK_2G;
					break;
				case DeviceInfo.MOBILE_3G_ACTIVE: // 3g
					networkType = Values.NETWORK_3G;
					break;
				case DeviceInfo.MOBILE_4G_ACTIVE: // 4g
					networkType = Values.NETWORK_4G;
					break;
				case DeviceInfo.NETWORK_UNKONW_ACTIVE: // 其他网络
					networkType = Values.NETWORK_OTHER;
					break;
			}

			// Without a network type the label is discarded and null is returned, which the
			// callers' emptiness checks reject, so no event is sent. For example, 250 ms on 4G
			// returns "4g_" followed by the 300 ms label.
			if (!TextTool.isEmpty(networkType)) {
				usedTime = networkType + "_" + usedTime;
			}
			else {
				usedTime = null;
			}
		}

		return usedTime;
	}
}
