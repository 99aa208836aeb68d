/*
 * Converts raw values into display forms: dp and px sizes through the display density of a stored
 * application context, byte counts into B/KB/MB/GB text, second-based timestamps into relative
 * text, dates or weekday characters, hex strings to and from ARGB ints, and large counts into 万/亿
 * or capped badge text. Every method is static and independent; only the size conversions read the
 * shared context. The time methods take seconds and multiply by 1000 before building Date or
 * Calendar objects, which use the default time zone and locale.
 */
package com.vellalia.comico.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 数据转换工具
 */
public class ConvertTool {

	/**
	 * Copied from ToolBox.APP_CONTEXT once, when this class is initialized; if that value was null
	 * then, this field stays null and the density conversions keep returning 0.
	 */
	private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;


	private ConvertTool() {

	}

	private static boolean isInitSuccess() {
		return APP_CONTEXT != null;
	}

	/**
	 * DP转PX
	 */
	public static int convertDP2PX(float dip) {
		if (!isInitSuccess()) {
			return 0;
		}
		// Non-positive input returns 0. Rounding is upward, so 10dp at density 2.75 is 27.5 and
		// becomes 28px.
		if (dip > 0) {
			dip = dip * APP_CONTEXT.getResources().getDisplayMetrics().density;
			return (int) Math.ceil(dip);
		}

		return 0;
	}

	/**
	 * PX转DP
	 */
	public static int convertPX2DP(float px) {
		if (!isInitSuccess()) {
			return 0;
		}
		if (px > 0) {
			// Same upward rounding: 25px at density 2 gives 12.5, returned as 13.
			px = px / APP_CONTEXT.getResources().getDisplayMetrics().density;
			return (int) Math.ceil(px);
		}
		return 0;
	}

	/**
	 * PX转DP（不检查数值是否大于0）
	 */
	public static float convertPX2DPNonCheck(float px) {
		if (!isInitSuccess()) {
			return 0;
		}

		// Negative px is accepted here; Math.ceil moves it toward zero, so -25px at density 2
		// gives -12.5 and returns -12.
		float dip = px / APP_CONTEXT.getResources().getDisplayMetrics().density;
		return (float) Math.ceil(dip);

	}
	
	/**
	 * Binary units: each step is 1024 times the previous one.
	 */
	public static final long sKB = 1024;
	public static final long sMB = sKB * 1024;
	public static final long sGB = sMB * 1024;
	
	private static final String sUnitB = "B";
	private static final String sUnitKB = "KB";
	private static final String sUnitMB = "MB";
	private static final String sUnitGB = "GB";
	
	private static final DecimalFormat sFormat = new DecimalFormat("#.0");
	
	/**
	 * 将字节数转换为可阅读的格式，如KB、MB、GB等
	 * @param bytes
	 * @return
	 */
	public static String convertBytes2HumanSize(long bytes) {
		String result = bytes + sUnitB;
		// Comparisons are strict, so exactly 1024 stays "1024B", while 1536 gives 1.5 and prints
		// "1.5KB". Each value formatted with "#.0" exceeds 1, so the integer part is always
		// printed.
		if (bytes > sGB) 
			result = sFormat.format(1f * bytes / sGB) + sUnitGB;
		else if (bytes > sMB) 
			result = sFormat.format(1f * bytes / sMB) + sUnitMB;
		else if (bytes > sKB) 
			result = sFormat.format(1f * bytes / sKB) + sUnitKB;
		return result;
	}
	
	
	/**
	 * 将时间戳转换为期望的时间格式（转换为*天以前、YYYY.MM.DD之类）
	 * 
	 * @param nowtime
	 *            当前时间戳（秒）
	 * @param time
	 *            时间戳（秒）
	 * @return
	 */

	@SuppressWarnings("deprecation")
    public static String convertTimeToShowFormat(long nowtime, long time) {

		String timestr = "";

		// A non-positive time returns the empty string; a non-positive nowtime skips the relative
		// text and prints the full yyyy.MM.dd date.
		if (time > 0) {
			// 这个是当前时间戳
			
			if(nowtime > 0)
			{
				// 两个时间戳的差（单位：秒）
				long sec = nowtime - time;

				// Buckets are checked in order: 90 seconds gives "1分钟以前", 7200 gives "2小时以前",
				// 172800 gives "2天以前"; from 15 days (1296000 seconds) on, a date is printed
				// instead.
				if (sec <= 0) // 发布事件大于当前时间
				{
					timestr = "刚刚";
				} else if (sec < 60) // 一分钟以内
				{
					timestr = sec % 60 + "秒以前";
				} else if (sec < 3600) // 一小时以内
				{
					timestr = sec / 60 + "分钟以前";
				} else if (sec < 3600 * 24) // 一天以内
				{
					timestr = sec / 3600 + "小时以前";
				} else if (sec < 3600 * 24 * 15) // 15天以内
				{
					timestr = sec / (3600 * 24) + "天以前";
				} else // 发布于
				{
					// 当前时间
					Calendar c = Calendar.getInstance();
					// Both years come from the same Calendar in the default time zone; subtracting
					// 1900 from each leaves their comparison unchanged.
					c.setTimeInMillis(nowtime*1000);
					// 当前时间 - 1900 得到当前年
					int currntYear = c.get(Calendar.YEAR) - 1900;
					
					// 发布时间
					c.setTimeInMillis(time*1000);
					// 发布时间 - 1900 得到发布时间年
					int postingYear = c.get(Calendar.YEAR) - 1900;

					Date d = new Date(time*1000);

					// 判断发布年和当前年是否为同一年，同一年显示 月日，不同年显示 年月日
					if (postingYear == currntYear) {
						
						SimpleDateFormat sf = new SimpleDateFormat("MM.dd",
								Locale.getDefault());
						timestr = sf.format(d);
					} else {

						SimpleDateFormat sf = new SimpleDateFormat(
								"yyyy.MM.dd", Locale.getDefault());
						timestr = sf.format(d);
					}
				}

			}
			else
			{
				
				Date d = new Date(time*1000);
				
				SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd",Locale.getDefault());
			
				timestr = sf.format(d);
				
				
			}
			
			
		}

		return timestr;
	}

	/**
	 * 将时间戳（秒）转换为格式(YYYY-MM-dd HH:mm)
	 * 
	 * @param time
	 *            时间戳
	 * @return
	 */
	public static String convertMillisecondsToDateTime(long time) {

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		// The millisecond product is passed as a Number, which SimpleDateFormat formats as epoch
		// milliseconds.
		return sf.format(time*1000);
	}
	

	/**
	 * 把十六进制字符串转换成彩色值
	 *  转换方式可转换为Long类型，也可为int保存的最大值范围内（相关字段请参考Java规则），注意此处，当字符串长度超过6，则表示包含透明度，反之则不包含透明度 如：#80000FFF的值为0x80000FFF，方便使用者直接复制Photoshop提取出来的相关值
	 * @param hex
	 *            十六进制的字符串
	 * @param defaultColor 默认颜色
	 * @return
	 */
	public static int convertHexToColor(String hex, int defaultColor) {
		
		
		if(TextUtils.isEmpty(hex))
		{
			return defaultColor;
		}

		// Long.decode reads 0x, 0X and # prefixes as hex, a leading 0 as octal and anything else
		// as decimal, so an unprefixed "ffffff" throws and returns defaultColor.
		try {
			
			//自动适配十六进制的表示法，如（0xffffff/#ffffff）
			long longhex = Long.decode(hex);
			
			//不含透明度的表达方式（如0xffffff/#ffffff），按RGB颜色来对待
			if(((hex.startsWith("0x") || hex.startsWith("0X")) && hex.length() <= 8) || (hex.startsWith("#") && hex.length() <= 7) || (hex.length() <= 6))
			{
				//添加透明度，保证不会出现全透明的情况
				return (int)(0XFF000000 | longhex);
			}
			
			// Reached by strings longer than the RGB limits, taken as including alpha: "#80000FFF"
			// becomes 0x80000FFF. Shorter forms above get 0xFF alpha ORed in, so "#00FF00" gives
			// 0xFF00FF00 and "#FFF" gives 0xFF000FFF.
			return (int)longhex;

		} catch (NumberFormatException e) {
			// 不是一个十六进制的字符串，则捕获该异常并返回默认颜色
			e.printStackTrace();
		}
		return  defaultColor;
	}
	
	
	
	/**
	 * 把彩色值转换为十六进制字符串
	 * @param color
	 * @return
	 */
	public static String convertColorToHex(int color)
	{
		// toHexString drops leading zeros, so 0x0000FF prints "0xff", which convertHexToColor
		// would read back with 0xFF alpha added.
		return "0x"+ Integer.toHexString(color);
	}
	
	
	public static String covertColorToStringColor(int color)
	{
		return "#" + Integer.toHexString(color);
	}

	public static String convertLargeNumber(int number) {
		String str = "0";
		// Zero or negative prints "0". Otherwise at most one decimal in the default locale: 123456
		// gives "12.3万", 150000000 gives "1.5亿", 9999 stays "9999".
		if (number > 0) {
			if (number >= 100000000) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
				str = nf.format((double) number / 100000000) + "亿";
			} else if (number >= 10000) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
				str = nf.format((double) number / 10000) + "万";
			} else {
				str = String.valueOf(number);
			}
		}
		return str;
	}
	
	
	public static String convertToTwoDigit(int number){
		
		if(number > 99){
			return "99+";
		}else{
			return  String.valueOf(number);
		}
		
	}
	
	
	
    /**
     * 将时间戳（秒）转换为日期（MM月dd日）
     * @param time
     * @return
     */
    public static String convertUpdateDate(long time){

        // Returns null, not an empty string, for a non-positive time.
        if(time > 0){
            Date d = new Date(time*1000);

            SimpleDateFormat sf = new SimpleDateFormat("MM月dd日",Locale.getDefault());
            return sf.format(d);
        }else {
            return null;
        }
    }


    /**
     * 将时间戳（秒）转换为星期（一、二、三、四、五、六、日）
     * @param time
     * @return
     */
    public static String convertUpdateDayOfWeek(long time){
        if(time > 0){

            Date date = new Date(time*1000);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Calendar numbers days from 1 for Sunday to 7 for Saturday, so 1 maps to 日 and 2 to
            // 一.
            int i = calendar.get(Calendar.DAY_OF_WEEK);
            switch (i){
                case 1:
                    return "日";
                case 2:
                    return "一";
                case 3:
                    return "二";
                case 4:
                    return "三";
                case 5:
                    return "四";
                case 6:
                    return "五";
                case 7:
                    return "六";
            }
            return null;

        }else{
            return null;
        }
    }

}
