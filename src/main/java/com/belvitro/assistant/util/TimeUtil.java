/*
 * Formats millisecond timestamps in the device's default time zone. getTime picks a phrase by
 * whole minutes elapsed: 90 minutes gives 90 / 60 = 1 hour ago, and 1440 or more falls back to a
 * date. A future time gives negative minutes and shows as "刚刚".
 */
package com.belvitro.assistant.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 帖子时间：一分钟内为"刚刚"，一小时内为"N分钟前"，一天内为"N小时前"，否则为日期
	 */
	public static String getTime(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 完整日期时间
	 */
	public static String getALLTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 私信列表时间：当天只显示时分，否则显示月日
	 */
	public static String getLetterTime(long time) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		// Days are compared as date strings, so 23:59 yesterday shows month and day even one
		// minute later.
		if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(new Date(time));
		}
		return new SimpleDateFormat("MM-dd").format(new Date(time));
	}
}
