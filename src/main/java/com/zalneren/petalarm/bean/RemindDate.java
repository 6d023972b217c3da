/*
 * Collects the date and time parts recognised from speech as strings and turns them into a
 * Calendar when asked. getRemindDate and getLongRemindDate both rebuild that Calendar from the
 * current clock on every call, so the result depends on when they are called.
 */
package com.zalneren.petalarm.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 语音里解析出的提醒时间。各部分按说出的文字保存（如"3"、"06"、"15"），没说的部分为 null 或""：
 * 年月日默认为今天，时分默认为 0，秒总是 0；没有日而有星期（"周一"…"周日"）时取最近的这一天（今天算在内）。
 */
public class RemindDate {

	private String year;
	private String month;
	private String day;
	private String hour;
	private String minute;
	private String week;
	/**
	 * The caller sets this and reads it back.
	 */
	private int startIndex;// 日期文字之后的位置

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * 提醒时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public String getRemindDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(getCalendar().getTime());
	}

	/**
	 * 提醒时间的毫秒数
	 */
	public long getLongRemindDate() {
		return getCalendar().getTimeInMillis();
	}

	private Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		if (isEmpty(day) && !isEmpty(week)) {
			// 周一为 1 … 周日为 7，Calendar 的星期日为 1
			int target = "一二三四五六日".indexOf(week.charAt(week.length() - 1)) + 1;
			// For week "周三" the character is at index 2, so target is 3; if today is Friday,
			// DAY_OF_WEEK is 6 and today becomes 5, and (3 - 5 + 7) % 7 = 5 moves the date to the
			// next Wednesday.
			int today = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7
					: calendar.get(Calendar.DAY_OF_WEEK) - 1;
			// Adding 7 keeps the value non-negative before the modulo, and the same weekday gives
			// 0, so today counts.
			calendar.add(Calendar.DAY_OF_MONTH, (target - today + 7) % 7);
		}
		int y = toInt(year, calendar.get(Calendar.YEAR));
		int m = toInt(month, calendar.get(Calendar.MONTH) + 1);
		int d = toInt(day, calendar.get(Calendar.DAY_OF_MONTH));
		// Year, month and day are read before clear(), which wipes every field, so only the parts
		// set next remain and milliseconds end up as 0.
		calendar.clear();
		calendar.set(y, m - 1, d, toInt(hour, 0), toInt(minute, 0), 0);
		return calendar;
	}

	private static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	private static int toInt(String str, int defaultValue) {
		// A part that is not a number makes Integer.parseInt throw NumberFormatException, which
		// reaches the caller of getRemindDate.
		return isEmpty(str) ? defaultValue : Integer.parseInt(str);
	}

}
