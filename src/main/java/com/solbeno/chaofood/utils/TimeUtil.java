/*
 * Static time helpers: reading the current time from a remote server's Date header or from the
 * device clock, formatting millisecond or second counts as date strings, parsing a date string
 * back to milliseconds, and splitting durations into days, hours, minutes and seconds for display.
 * Each formatter builds a new SimpleDateFormat per call, so the methods share no state. Where they
 * return a value, the network and parsing helpers catch failures, print the stack trace, and fall
 * back to 0 or null.
 */
package com.solbeno.chaofood.utils;

import android.content.Context;
import android.provider.Settings;

import com.solbeno.chaofood.data.RemainTime;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
	public static final String dateFormat = "yyyy-MM-dd";
	public static final String dateFormatHMS = "HH:mm:ss";
	public static final String dateFormatHMS1 = "MM-dd";
	public static final String dateFormatHMS2 = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormatHMS3 = "yyyy-MM-dd HH:mm";

	/**
	 * 联网获取时间
	 */
	public static void getNetTime() {
		// Only the server's Date response header is used; the printed time is formatted in the
		// device's default time zone.
		try {
			URL url = new URL("http://www.beijing-time.org");
			URLConnection uc = url.openConnection();
			uc.connect();
			long time = uc.getDate();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);

			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			System.out.println(formatter.format(calendar.getTime()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 联网获取时间
	 */
	public static long getNetWorkMs() {
		long date = 0;
		// Returns 0 when the connection fails, and URLConnection.getDate also gives 0 when the
		// reply has no Date header, so callers should treat 0 as unknown.
		try {
			URL url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();
			uc.connect();
			date = uc.getDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;

	}

	/**
	 * 获取系统当前的毫秒
	 * 
	 * @return
	 */
	public static String getAndroidSystemms() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 获取系统的12/24小时制设置
	 * 
	 * @return
	 */
	public static String getAndroidSystemTime(Context context) {
		// Reads the system's 12/24-hour setting as stored; the result may be null when the setting
		// has never been set.
		String strTimeFormat = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.TIME_12_24);
		return strTimeFormat;
	}

	/**
	 * 得到当前时间
	 * 
	 * @param format
	 *            要格式化的格式
	 * @return
	 */
	public static String getCurrentDate(String format) {
		String curDateTime = null;
		// An invalid pattern throws inside the try, so the method returns null in that case.
		try {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
			Calendar c = new GregorianCalendar();
			curDateTime = mSimpleDateFormat.format(c.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curDateTime;
	}

	public static String longFormat(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd");
		// SimpleDateFormat accepts a Number here and treats it as epoch milliseconds.
		return mSimpleDateFormat.format(time);
	}

	public static String longFormat2(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return mSimpleDateFormat.format(time);
	}
	
	public static String longFormat3(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return mSimpleDateFormat.format(time);
	}
	
	public static String longFormat4(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		return mSimpleDateFormat.format(time);
	}



	/**
	 * @param str
	 * @return 毫秒
	 */
	public static long getMs(String str) {
		long timeInMillis = 0;
		// The input must match yyyy-MM-dd HH:mm:ss and is read in the default time zone;
		// unparseable text returns 0.
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = formatter.parse(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			timeInMillis = calendar.getTimeInMillis();

		} catch (ParseException e) {
			e.printStackTrace();

		}
		return timeInMillis;
	}

	/**
	 * Splits ms into whole days and leftover hours and returns them as day-hour. A zero part
	 * becomes 00, but nonzero parts are not padded: 90000000 ms gives 1 day and 1 hour, so 1-1,
	 * and 3600000 ms gives 00-1.
	 */
	public static String remainTime(long ms) {
		long day = ms / (24 * 60 * 60 * 1000);
		long hour = (ms / (60 * 60 * 1000) - day * 24);
		long min = ((ms / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (ms / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		String daystr = "00";
		String hourstr = "00";

		if (day != 0) {
			daystr = String.valueOf(day);
		}
		if (hour != 0) {
			hourstr = String.valueOf(hour);
		}
		daystr = daystr + "-" + hourstr;
		System.out.println();
		return daystr;

	}

	/**
	 * 
	 * @param ms1
	 * @param ms2
	 *            (ms1-ms2)
	 * @return
	 */
	public static long getTimePoor(long ms1, long ms2) {
		return (ms1 - ms2);
	}

	/**
	 * Breaks ms into days, hours, minutes and seconds by successive subtraction, so 90061000 ms
	 * gives 1天1小时1 分钟 1 秒. The unit sizes fit in int because a day is 86400000 ms.
	 */
	public static String formatTime(long ms) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day + "";
		String strHour = hour + "";
		String strMinute = minute + "";
		String strSecond = second + "";
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond + ""
				: milliSecond + "";
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond + ""
				: strMilliSecond + "";
		return strDay + "天" + strHour + "小时" + strMinute + " 分钟 " + strSecond
				+ " 秒";
	}

	/**
	 * Only the largest nonzero unit is written, because the hour and minute checks need the buffer
	 * to still be empty. For example, 90061000 ms yields just 1天, and anything under one minute
	 * yields an empty string. A null argument throws on unboxing.
	 */
	public static String matTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0 && sb.length() <= 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0 && sb.length() <= 0) {
			sb.append(minute + "分");
		}
		return sb.toString();
	}
	
	/**
	 * Returns days and hours as two-digit strings, so 3 days and 5 hours of ms gives 03 and 05.
	 * The hour is a remainder within one day, so it is always below 24 and the one- and two-digit
	 * branches cover it.
	 */
	public static RemainTime getProjectFundingRemainTime(long ms){
		final long ND = 1000 * 24 * 60 * 60; //每天的时间毫秒数  
		final long NH = 1000 * 60 * 60;        //每小时的时间毫秒数  
		RemainTime remaintime = new RemainTime();
		long day = ms / ND;                //计算差多少天  
		long hour = ms % ND / NH;      //计算差多少小时
		if(day > 0){
			String mday = String.valueOf(day);
			int len = mday.length();
			if(len == 1){
				remaintime.setDay("0"+mday);
			}else if(len == 2){
				remaintime.setDay(mday);
			}
		}else{
			remaintime.setDay("00");
		}
		
		if(hour > 0){
			String mhour = String.valueOf(hour);
			int len = mhour.length();
			if(len == 1){
				remaintime.setHour("0"+mhour);
			}else if(len == 2){
				remaintime.setHour(String.valueOf(hour));
			}
		}else{
			remaintime.setHour("00");
		}
		return remaintime;
	}
	
	/**
	 * Takes seconds, not milliseconds, and multiplies by 1000 before formatting.
	 */
	public static String formatDate(long seconds) { 
			return new SimpleDateFormat("M月d日HH时mm分").format(new Date(seconds * 1000)); 
	 }
	
	public static String formatDateToMonthDay(long time) { 
		return new SimpleDateFormat("M月d日").format(time);
	}
	
	/**
	 * diff is in seconds, and zero units are left out: 90061 gives 1日1时1分1秒, 3600 gives 1时, and 0
	 * gives an empty string.
	 */
	public static String formatDiffDate(long diff) { 
		int days = (int) (diff / (60 * 60 * 24)); 
		int hours = (int) ((diff - days * (60 * 60 * 24)) / (60 * 60)); 
		int minutes = (int) ((diff - days * (60 * 60 * 24) - hours * (60 * 60)) / 60); 
		int seconds = (int) (diff - days * (60 * 60 * 24) - hours * (60 * 60) - minutes * 60); 
		String str = "";
		if (days > 0)
			str += days + "日";
		if (hours > 0)
			str += hours + "时";
		if (minutes > 0)
			str += minutes + "分";
		if (seconds > 0)
			str += seconds + "秒";
		return str; 
	 }
	
	
	/**
	 * Returns 0 for null or non-numeric text, so a failure cannot be told apart from a real zero.
	 */
	public static long parseLong(String text) { 
		try { 
			return Long.parseLong(text); 
		} catch (NumberFormatException e) { 
			e.printStackTrace(); } 
			return 0; 
	}

	
}
