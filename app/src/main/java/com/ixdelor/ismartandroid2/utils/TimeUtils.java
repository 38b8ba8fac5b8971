/*
 * Helpers for timestamps encoded as big-endian byte arrays and for moving clock times between time
 * zones. byteToTimeUTC and UTCTimeToByteArr are inverses for values that fit in four bytes.
 * getLocalTime rewrites an "HH:mm" time from a named zone into the device zone using each zone's
 * current offset, and dateTransformBetweenTimeZone shifts a Date by the difference of the raw
 * offsets.
 */
package com.ixdelor.ismartandroid2.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/** 将byte[]转化成utc time **/
	public static long byteToTimeUTC(byte[] byteTime) {
		long time = 0;
		int intTimeTmp;
		// Bytes are read as unsigned, most significant first: {0x01, 0x02} gives 258, and an empty
		// array gives 0.
		for (int i = 0; i < byteTime.length; i++) {
			if (byteTime[i] < 0) {
				intTimeTmp = byteTime[i] + 256; // 正负转换
			} else {
				intTimeTmp = byteTime[i];
			}
			time = time * 256 + intTimeTmp;
		}
		return time;
	}

	/** utctime转化成byte[] **/
	public static byte[] UTCTimeToByteArr(long time) {
		int location = 0;
		byte[] timeArrTemp = new byte[4];
		// Emits the fewest bytes, low byte first into the buffer and then reversed below, so 258
		// becomes {0x01, 0x02} and 0 becomes {0}. The four-byte buffer requires time below 2^32.
		while ((time / 256) > 0) {
			timeArrTemp[location++] = (byte) (time % 256);
			time /= 256;
		}
		timeArrTemp[location++] = (byte) (time % 256);
		GLog.v("LZP", " " + timeArrTemp[location - 1]);
		byte[] timeArr = new byte[location];
		for (int i = 0; i < location; i++) {
			timeArr[i] = timeArrTemp[location - i - 1];
		}
		return timeArr;
	}

	/** 获取当前时区 **/
	public static String getCurTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	/**
	 * 根据源时区时间 进行转换 目标时区时间
	 * 
	 * @param TimeZone
	 *            源时区
	 * @param time
	 *            源时区时间 依据24小时格式 例如 15:25
	 * @return 本地时间 24小时时间格式
	 */
	public static String getLocalTime(String TimeZone, String time) {
		String curTime = "";
		String curTimeZone = getCurTimeZone();
		if (TimeZone == null || TimeZone.isEmpty() || TimeZone.length() < 2
				|| curTimeZone.equals(TimeZone)) {
			curTime = time;
		} else {
			Time targetTime = new Time(TimeZone);
			targetTime.setToNow();
			Time curTimeTmp = new Time(curTimeZone);
			curTimeTmp.setToNow();
			String[] times = time.split(":");
			// A time without a colon leaves the result as an empty string.
			if (times.length > 1) {
				int mHour = Integer.parseInt(times[0]);
				int mMinute = Integer.parseInt(times[1]);

				// gmtoff is in seconds and includes any daylight saving now in effect. Example:
				// source +8h and device +1h give a diff of 25200, so 15:25 (55500 s) becomes 30300
				// s, which is 08:25; results outside one day wrap by 24 h.
				long diffTime = targetTime.gmtoff - curTimeTmp.gmtoff;
				long targetTimeSize = mHour * 3600 + mMinute * 60;
				long curTimeSize = targetTimeSize - diffTime;
				if (curTimeSize < 0) {
					curTimeSize += 24 * 3600;
				} else if (curTimeSize >= 24 * 3600) {
					curTimeSize -= 24 * 3600;
				}
				int curHour = (int) (curTimeSize / 3600);
				int curMinu = (int) ((curTimeSize % 3600) / 60);
				curTime = new StringBuilder()
						.append(String.format("%02d", curHour)).append(":")
						.append(String.format("%02d", curMinu)).toString();
			}
		}
		return curTime;
	}

	/**
	 * 时区转换工具方法
	 * 
	 * @param sourceDate
	 *            需要转换的时间
	 * @param sourceTimeZone
	 *            源时区
	 * @param targetTimeZone
	 *            目标时区
	 * @return 更改时区后的时间
	 */
	public static Date dateTransformBetweenTimeZone(Date sourceDate,
			TimeZone sourceTimeZone, TimeZone targetTimeZone) {

		// Raw offsets leave daylight saving out: going from UTC to a +8h zone adds 8 hours.
		Long targetTime = sourceDate.getTime() - sourceTimeZone.getRawOffset()
				+ targetTimeZone.getRawOffset();
		return new Date(targetTime);
	}

	/**
	 * 获取时间
	 * 
	 * @param date
	 * @param date_format
	 * @return string date
	 * */
	public static String getTime(Date date, String date_format) {
		SimpleDateFormat formatter = new SimpleDateFormat(date_format);
		return formatter.format(date);
	}

}
