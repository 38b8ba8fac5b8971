/*
 * Static helpers that format dates, describe weekly timer schedules, and convert between clock
 * times, Date values and five-element int arrays. formatDate, dataToStringByFormat and
 * parseTimeByTimeZone render a Date through SimpleDateFormat, with the device locale, the device
 * zone or a named zone respectively. parseTime goes the other way, reading a fixed English
 * pattern. dataToIntArryTime and intArryToDate share one array layout: year, 1-based month, day,
 * hour, minute. getZeroZoneTime turns a daily hour and minute into the epoch seconds of its next
 * occurrence.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @description: 时间工具类
 */
public class TimeUtil {
	/**
	 * 时间格式化
	 * 
	 * @param date
	 *            待格式化的日期
	 * @param patternStr
	 *            时间格式
	 * @return 格式了的时间字符串
	 */
	public static String formatDate(Date date, String patternStr) {
		DateFormat format = new SimpleDateFormat(patternStr, Locale.getDefault());
		return format.format(date);
	}

	/**
	 * 根据周定时信息获取周定时信息字符串
	 * 
	 * @param context
	 *            用于获取字符串资源
	 * @param timmingType
	 *            定时类型
	 * @param dayInWeekFlag
	 *            周标志
	 * @return 周定时字符串 例如在周一到周五执行 则返回字符串为 “周一 周二 周三 周四 周五 ”
	 */
	public static String getWeeklyInfo(Context context, byte timmingType,
			byte dayInWeekFlag) {
		String str = "";
		// Bit i of the day mask picks entry i here, from bit 0 for Sunday to bit 6 for Saturday;
		// bit 7 is never read by the loop below.
		int[] arrTemp = new int[] { R.string.sunday_temp, R.string.monday_temp,
				R.string.tuesday_temp, R.string.wednesday_temp,
				R.string.thursday_temp, R.string.friday_temp,
				R.string.saturday_temp };

		// 根据定时类型确定定时字符串
		if ((timmingType != 1)
				&& (dayInWeekFlag != 0)) {
			if (dayInWeekFlag != 0x00) {
				// All seven day bits set means every day, whether or not bit 7 is also set.
				if (((dayInWeekFlag & 0x7F) != 127)
						&& ((dayInWeekFlag & 0xFF) != 255)) {
					// Both values have exactly bits 1–5 set (Monday through Friday), one with bit
					// 7 and one without, and both get the working-day label.
					if ((dayInWeekFlag == (byte) 0xBE)
							|| (dayInWeekFlag == 62)) {
						str = context.getResources().getString(
								R.string.working_day);
					} else {
						for (int i = 0; i < 7; i++) {
							// Example: mask 0x41 sets bits 0 and 6, giving the Sunday and Saturday
							// strings, each followed by a space.
							if (((dayInWeekFlag >> i) & 0x01) != 0) {
								str += context.getResources().getString(
										arrTemp[i])
										+ " ";
							}
						}
					}
				} else {
					str = context.getResources().getString(R.string.everyday);
				}

			}
		} else {
			// Reached when the timer type is 1 or the day mask is empty.
			str = context.getResources().getString(R.string.once_timming);
		}
		return str;
	}

	/**
	 * 根据当地时区获取零时区的时间
	 * 
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @return 获取时区时间
	 */
	public static long getZeroZoneTime(int hour, int minute) {
		GLog.v("LZP", "hour:" + hour + " minus:" + minute);
		long answerGMT;
		long currentTimeUTC = System.currentTimeMillis();
		GLog.v("LZP", "currentTimeUTC" + currentTimeUTC);
		Date data = new Date(currentTimeUTC);
		GregorianCalendar cl = new GregorianCalendar();
		cl.setTime(data);
		// Today's date at the given hour and minute in the device zone, with seconds and
		// milliseconds at zero.
		GregorianCalendar clTemp = new GregorianCalendar(cl.get(Calendar.YEAR),
				cl.get(Calendar.MONTH), cl.get(Calendar.DATE), hour, minute, 0);
		GLog.v("LZP", "cl " + cl.get(Calendar.YEAR) + " "
				+ cl.get(Calendar.MONTH) + " " + cl.get(Calendar.DATE) + " "
				+ cl.get(Calendar.HOUR_OF_DAY) + " "
				+ cl.get(Calendar.MINUTE) + " " + cl.get(Calendar.SECOND));
		GLog.v("LZP", "clTemp " + clTemp.get(Calendar.YEAR) + " "
				+ clTemp.get(Calendar.MONTH) + " " + clTemp.get(Calendar.DATE)
				+ " " + clTemp.get(Calendar.HOUR_OF_DAY) + " "
				+ clTemp.get(Calendar.MINUTE) + " "
				+ clTemp.get(Calendar.SECOND));
		// dateTemp only feeds the log line below; the result comes from clTemp.
		Date dateTemp = new Date();
		dateTemp.setDate(clTemp.getTime().getDate());
		dateTemp.setHours(hour);
		dateTemp.setMinutes(minute);
		GLog.v("LZP", "data " + data.getYear() + " " + data.getMonth() + " "
				+ data.getDay() + " " + data.getHours() + " "
				+ data.getMinutes() + " " + 0);
		GLog.v("LZP", "dateTemp " + dateTemp.getYear() + " "
				+ dateTemp.getMonth() + " " + dateTemp.getDay() + " "
				+ dateTemp.getHours() + " " + dateTemp.getMinutes() + " " + 0);
		answerGMT = clTemp.getTime().getTime();
		GLog.v("LZP", "currentTimeGMT:" + currentTimeUTC + " answer:"
				+ answerGMT);
		// A time already past today moves to tomorrow: at 15:00, asking for 09:30 yields
		// tomorrow's 09:30, returned in epoch seconds.
		if (answerGMT < currentTimeUTC) {
			answerGMT = answerGMT + 1000 * 3600 * 24;
		}
		GLog.v("LZP", "answerGMT/1000" + answerGMT / 1000);
		return answerGMT / 1000;
	}

	/**
	 * 将时间信息转化成'xx:xx'的String形式
	 * 
	 * @param h
	 * @param m
	 * @return String
	 */
	public static String timeConversion(int h, int m) {
		String timeStr = null;
		// Each part is padded only when below 10: h 7 and m 5 give "07:05", while h 12 and m 30
		// give "12:30".
		if (h / 10 == 0) {
			if (m / 10 == 0) {
				timeStr = "0" + Integer.toString(h) + ":0" + Integer.toString(m);
			} else {
				timeStr = "0" + Integer.toString(h) + ":" + Integer.toString(m);
			}
		} else {
			if (m / 10 == 0) {
				timeStr = Integer.toString(h) + ":0" + Integer.toString(m);
			} else {
				timeStr = Integer.toString(h) + ":" + Integer.toString(m);
			}
		}
		return timeStr;
	}

	/** 将时间数据转换成数组形式 **/
	public static void dataToIntArryTime(Date date, int[] cmdTime) {
		// A null argument or any array length other than 5 leaves the array untouched.
		if (date != null && cmdTime != null && cmdTime.length == 5) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cmdTime[0] = cal.get(Calendar.YEAR);
			cmdTime[1] = cal.get(Calendar.MONTH) + 1;
			cmdTime[2] = cal.get(Calendar.DAY_OF_MONTH);
			cmdTime[3] = cal.get(Calendar.HOUR_OF_DAY);
			cmdTime[4] = cal.get(Calendar.MINUTE);
		}
	}

	/** 时间转化为指定时区的Date **/
	public static Date intArryToDate(int[] cmdTime, String timeZone) {
		Date data = null;
		// Returns null unless the array has exactly five elements.
		if (cmdTime != null && cmdTime.length == 5) {
			Calendar cal = Calendar.getInstance();
			// set does not touch seconds or milliseconds, so the result keeps the current ones
			// taken from getInstance.
			cal.set(cmdTime[0], cmdTime[1] - 1, cmdTime[2], cmdTime[3],
					cmdTime[4]);
			cal.setTimeZone(TimeZone.getTimeZone(timeZone));
			data = cal.getTime();
			GLog.i("TimeUtil", "date:" + data.toString());
		}
		return data;
	}

	// 根据指定时区把时间按指定格式转换成字符串
	public static String parseTimeByTimeZone(Date data, String timeZone,
			String format) {
		// A null date yields this fixed placeholder in place of a formatted time.
		String curTime = "1970-01-01 00:00";
		SimpleDateFormat formatDate;
		if (data != null) {
			formatDate = new SimpleDateFormat(format);
			formatDate.setTimeZone(TimeZone.getTimeZone(timeZone));
			curTime = formatDate.format(data);
			GLog.i("TimeUtil", "curTime2:" + curTime);

		}
		return curTime;
	}

	// 把列如"Mon Sep 29 07:30:00 UTC 2014"字符串转换成date
	public static Date parseTime(String dataTime) {
		SimpleDateFormat sdf;
		Date data = null;
		try {
			// Locale.US keeps the English day and month names parseable on any device locale; a
			// string that doesn't match is logged and null is returned.
			sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
					Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			data = sdf.parse(dataTime);
			GLog.i("TimeUtil", "date:" + data.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;

	}

	// 根据指定格式把data转换成本地时区格式字符串
	public static String dataToStringByFormat(Date data, String format) {
		String curTime = "1970-01-01 00:00";
		SimpleDateFormat formatDate;
		if (data != null) {
			formatDate = new SimpleDateFormat(format);
			formatDate.setTimeZone(TimeZone.getDefault());
			curTime = formatDate.format(data);
			GLog.i("TimeUtil", "curTime1:" + curTime);

		}
		return curTime;
	}
}
