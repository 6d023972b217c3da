/*
 * Checks AlarmUtil's time arithmetic and text helpers against moments built from the current day.
 * The helpers today and cycle turn the current day into its GMT+8 midnight and into a weekday
 * bitmask, so each expected alarm time can be worked out as that midnight plus whole minutes and
 * days.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalneren.petalarm.util.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {
	private static final long MIN = 60000L;
	private static final long DAY = 24 * 60 * MIN;

	private static Calendar today() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Sets one bit per day offset, wrapping at seven: with today as 2 and offsets 0 and 5, bits 2
	 * and 0 are set, giving "5".
	 */
	private static String cycle(int today, int... daysAhead) {
		int bits = 0;
		for (int ahead : daysAhead) {
			bits |= 1 << ((today + ahead) % 7);
		}
		return String.valueOf(bits);
	}

	@Test
	public void nextAlarmTimeIsTheNearestEnabledDay() {
		Calendar midnight = today();
		// Maps Calendar's Sunday=1…Saturday=7 to Monday=0…Sunday=6, the bit order the cycle
		// strings use: Monday gives (2+5)%7=0 and Sunday gives (1+5)%7=6.
		int weekday = (midnight.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		long start = midnight.getTimeInMillis();
		long now = System.currentTimeMillis();
		// Picks one moment halfway to the next midnight and one halfway since this midnight, then
		// cuts each down to its whole minute since midnight.
		long ahead = now + (start + DAY - now) / 2;
		long passed = start + (now - start) / 2;
		long aheadMinute = ahead - (ahead - start) % MIN;
		long passedMinute = passed - (passed - start) % MIN;

		// When little of the day is left, the whole minute of the later moment can fall at or
		// before now, so this check is only made while that minute is still ahead.
		if (aheadMinute > now) {
			assertEquals(aheadMinute, AlarmUtil.getNextAlarmTime(cycle(weekday, 0), ahead));
		}
		// Today's minute has already passed and today is the only enabled day, so the next ring is
		// a full week later.
		assertEquals(passedMinute + 7 * DAY, AlarmUtil.getNextAlarmTime(cycle(weekday, 0), passed));
		assertEquals(passedMinute + DAY, AlarmUtil.getNextAlarmTime(cycle(weekday, 1, 5), passed));
		assertEquals(passedMinute + 2 * DAY, AlarmUtil.getNextAlarmTime(cycle(weekday, 0, 2, 5), passed));
		assertEquals(passedMinute + 5 * DAY, AlarmUtil.getNextAlarmTime(cycle(weekday, 5), passed));
		assertEquals(aheadMinute + 6 * DAY, AlarmUtil.getNextAlarmTime(cycle(weekday, 6), ahead));
		assertEquals(0, AlarmUtil.getNextAlarmTime("每天", passed));
	}

	@Test
	public void alarmCycleNamesPresetsOrDays() {
		assertEquals("每天", AlarmUtil.getAlarmCycle("127"));
		assertEquals("周末", AlarmUtil.getAlarmCycle("96"));
		assertEquals("工作日", AlarmUtil.getAlarmCycle("31"));
		assertEquals("周一 周三 ", AlarmUtil.getAlarmCycle("5"));
		assertEquals("周一 周日 ", AlarmUtil.getAlarmCycle("65"));
		assertEquals("周六 ", AlarmUtil.getAlarmCycle("32"));
		assertEquals("", AlarmUtil.getAlarmCycle("x"));
	}

	@Test
	public void distanceKeepsTheTwoLargestUnits() {
		long now = System.currentTimeMillis();
		assertEquals("1天1小时1分", AlarmUtil.getDistanceNowTime(now + DAY + 61 * MIN + 30000));
		assertEquals("2小时5分", AlarmUtil.getDistanceNowTime(now + 125 * MIN + 30000));
		assertEquals("3分钟20秒", AlarmUtil.getDistanceNowTime(now + 3 * MIN + 20500));
		assertEquals("42秒", AlarmUtil.getDistanceNowTime(now + 42500));
		// A time under a second ahead, or already past, yields "-1" rather than a duration.
		assertEquals("-1", AlarmUtil.getDistanceNowTime(now + 500));
		assertEquals("-1", AlarmUtil.getDistanceNowTime(now - 5000));
	}

	@Test
	public void matchStringReadsWordMarkers() {
		// A leading \b ties the word to the start of the text and a trailing one to its end, and
		// trailing punctuation as in "你好。" still counts as the end.
		assertTrue(AlarmUtil.matchString("\\b你好\\b", "你好。"));
		assertFalse(AlarmUtil.matchString("\\b你好\\b", "你好吗"));
		assertTrue(AlarmUtil.matchString("天气\\b", "今天天气"));
		assertFalse(AlarmUtil.matchString("天气\\b", "天气怎么样"));
		assertTrue(AlarmUtil.matchString("\\b打开", "打开微信"));
		assertFalse(AlarmUtil.matchString("\\b打开", "帮我打开"));
		assertTrue(AlarmUtil.matchString("音乐", "放首音乐吧！"));
		assertFalse(AlarmUtil.matchString("音乐", "放歌"));
		assertFalse(AlarmUtil.matchString("音乐", ""));
	}
}
