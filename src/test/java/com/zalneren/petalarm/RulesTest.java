/*
 * Checks the rules that turn Chinese date-and-time phrases into reminder times, and the alarm
 * table's read, query and enable paths. Phrase tests compare getRemindDate() with strings built by
 * at() from today's calendar, so they hold on any run day. DAO tests write rows through the ORM
 * DAO, read them back through AlarmDao or BaseDao, and check the alarms the Robolectric alarm
 * manager shadow holds. Every test starts from Host.boot(). The count assertions rely on the alarm
 * table being empty at that point.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.bean.RemindDate;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.dao.BaseDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.xunfei.AchieveDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	private static RemindDate parse(String text) {
		return AchieveDate.getLateDay(text);
	}

	/**
	 * Builds the exact string getRemindDate() is expected to return: today shifted by days, with
	 * seconds always ":00". For example, at(1, 9, 0) run on 2024-03-31 gives "2024-04-01
	 * 09:00:00", because Calendar.add rolls over the month.
	 */
	private static String at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())
				+ String.format(" %02d:%02d:00", hour, minute);
	}

	/**
	 * Earlier printed lines are ignored, and "\r?\n" also splits CRLF output.
	 */
	private static String lastLine(String out) {
		String[] lines = out.trim().split("\r?\n");
		return lines[lines.length - 1];
	}

	@Test
	public void mainPrintsTodayAt1120InProcessAndAsPlainJava() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The finally block restores the real stdout even if main throws, so later tests are not
		// left printing into the buffer.
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			AchieveDate.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals(at(0, 11, 20), lastLine(out.toString("UTF-8")));

		// The classes root is found by cutting the relative class path off the resource's file
		// path. For example, ".../classes/com/zalneren/petalarm/xunfei/AchieveDate.class" becomes
		// ".../classes/", which serves as the classpath of a plain JVM with no Robolectric.
		String cls = "com/zalneren/petalarm/xunfei/AchieveDate.class";
		String classes = new File(ClassLoader.getSystemResource(cls).toURI()).getPath();
		classes = classes.substring(0, classes.length() - cls.length());
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Duser.timezone=Asia/Shanghai", "-cp", classes, "com.zalneren.petalarm.xunfei.AchieveDate")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Stdout is read to the end before waitFor, and stderr is discarded, so a full pipe cannot
		// stall the child process.
		String printed = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, java.waitFor());
		assertEquals(at(0, 11, 20), lastLine(printed));
	}

	@Test
	public void dayWordsAndTimesOfDay() throws Exception {
		// Defaults when only a period word is given: 早上 gives 6:00, 上午 9:00, 中午 11:00 and 晚上
		// 20:00. With an hour after 晚上, the hour is moved into the evening, so 9 becomes 21. A day
		// word alone gives midnight.
		assertEquals(at(0, 15, 30), parse("今天下午3点半").getRemindDate());
		assertEquals(at(1, 6, 0), parse("明天早上").getRemindDate());
		assertEquals(at(1, 9, 0), parse("明天上午").getRemindDate());
		assertEquals(at(1, 11, 0), parse("明天中午").getRemindDate());
		assertEquals(at(2, 20, 0), parse("后天晚上").getRemindDate());
		assertEquals(at(2, 21, 0), parse("后天晚上9点").getRemindDate());
		assertEquals(at(1, 9, 0), parse("明天上午9点").getRemindDate());
		assertEquals(at(1, 0, 0), parse("明天").getRemindDate());
	}

	@Test
	public void hourAndMinuteUnits() throws Exception {
		// Both 点 and 时 mark the hour, "7:05" takes a colon, and 分 after the minutes is optional.
		// 半, 一刻 and 三刻 give 30, 15 and 45 minutes. Without a period word the hour is kept as
		// written, so 三点半 is 03:30. Chinese numerals include 十 and 二十.
		assertEquals(at(0, 8, 0), parse("今天8点去").getRemindDate());
		assertEquals(at(0, 8, 0), parse("今天八时去").getRemindDate());
		assertEquals(at(0, 7, 5), parse("今天7:05起床").getRemindDate());
		assertEquals(at(0, 9, 20), parse("今天9点20分").getRemindDate());
		assertEquals(at(0, 9, 20), parse("今天9点20开会").getRemindDate());
		assertEquals(at(0, 3, 30), parse("今天三点半").getRemindDate());
		assertEquals(at(0, 3, 15), parse("今天三点一刻").getRemindDate());
		assertEquals(at(0, 3, 45), parse("今天三点三刻").getRemindDate());
		assertEquals(at(0, 20, 0), parse("今天二十点").getRemindDate());
		assertEquals(at(0, 10, 0), parse("今天十点").getRemindDate());
		assertEquals(at(1, 11, 0), parse("明天十一点").getRemindDate());
		assertEquals(at(0, 23, 0), parse("今天晚上十一点").getRemindDate());
	}

	@Test
	public void weekdaysInAnyPhoneLanguageAndNoDate() throws Exception {
		// The default locale is changed first, so the weekday expectations must not depend on
		// localized day names.
		Locale.setDefault(Locale.US);
		// Turns DAY_OF_WEEK (Sunday=1 … Saturday=7) into a Monday-based index: Monday 2→0, Friday
		// 6→4, Sunday 1→6. Adding 7 before the modulo keeps the day offset non-negative. On a
		// Wednesday (index 2), 周五 is (4-2+7)%7 = 2 days ahead, and on a Friday it is 0, meaning
		// today.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertEquals(at((4 - today + 7) % 7, 15, 0), parse("周五下午3点").getRemindDate());
		assertEquals(at((6 - today + 7) % 7, 8, 0), parse("星期天8点出发").getRemindDate());
		assertEquals(at(0, 10, 0), parse("我10点去").getRemindDate());
		// Text with no day or time word, and a greeting that contains only a period word, must
		// both give null, not a time.
		assertNull(parse("你好"));
		assertNull(parse("早上好"));
		assertEquals(at(0, 0, 0), parse("今天").getRemindDate());
	}

	@Test
	public void afternoonWithoutHourAndSpokenTwo() throws Exception {
		// 下午 alone defaults to 15:00, while 两 is read as 2 and shifted into the afternoon, giving
		// 14:00.
		assertEquals(at(1, 15, 0), parse("明天下午").getRemindDate());
		assertEquals(at(1, 14, 0), parse("明天下午两点").getRemindDate());
	}

	/**
	 * Builds a one-shot alarm with fixed values in every column, so the read-back test can compare
	 * each field exactly. createdate is fixed so it can be checked to the millisecond.
	 */
	private static Alarm alarm(String name, int type, String enable, long firsttime) {
		Alarm a = new Alarm();
		a.setName(name);
		a.setAlarmtype(type);
		a.setEnable(enable);
		a.setIsrepeating("0");
		a.setFirsttime(firsttime);
		a.setMessage(name + "!");
		a.setBellurl("2131099649");
		a.setVibrate(0);
		a.setSilent(1);
		a.setCreatedate(1234567890123L);
		return a;
	}

	/**
	 * Ids are compared as ordered lists, so the DAO queries must return rows in creation order.
	 */
	private static List<Long> ids(List<Alarm> alarms) {
		List<Long> ids = new ArrayList<Long>();
		for (Alarm a : alarms) {
			ids.add(a.getAlarmid());
		}
		return ids;
	}

	@Test
	public void alarmDaoReadsRowsByIdTypeAndEnable() throws Exception {
		Dao<Alarm, Integer> orm = DatabaseHelper.getDatabaseHelper().getAlarmDao();
		long soon = System.currentTimeMillis() + 3600000L;
		Alarm normal = alarm("起床", 0, "1", soon);
		Alarm waterOff = alarm("喝水", 1, "0", soon + 1000);
		Alarm waterOn = alarm("喝水2", 1, "1", soon + 2000);
		orm.create(normal);
		orm.create(waterOff);
		orm.create(waterOn);
		AlarmDao dao = new AlarmDao(orm);

		List<Alarm> all = dao.getAllAlarm();
		assertEquals(3, all.size());
		Alarm read = all.get(0);
		assertEquals(normal.getAlarmid(), read.getAlarmid());
		assertEquals("起床", read.getName());
		assertEquals("起床!", read.getMessage());
		assertEquals(soon, read.getFirsttime());
		assertEquals(1234567890123L, read.getCreatedate());
		assertEquals("2131099649", read.getBellurl());
		// alarm() never sets a bell name, so this value has to come from the read path for this
		// bell URL.
		assertEquals("默认铃声", read.getBellname());
		assertEquals("0", read.getIsrepeating());
		assertEquals(0, read.getVibrate());
		assertEquals(1, read.getSilent());

		assertEquals("喝水!", dao.getAlarmById(waterOff.getAlarmid()).getMessage());
		// An id that matches no row gives null, not an exception.
		assertNull(dao.getAlarmById(999));
		assertEquals(ids(List.of(waterOff, waterOn)), ids(dao.getAlarmByType(1)));
		// Enable is stored as the strings "0"/"1" but queried with an int.
		assertEquals(ids(List.of(waterOff)), ids(dao.getAlarmByEnable(0)));
		assertEquals(ids(List.of(normal, waterOn)), ids(dao.getAlarmByEnable(1)));
	}

	/**
	 * Target type for BaseDao.query, with starting values that show which fields the query
	 * overwrites: the boxed Long and the Date keep their starting values, while the int is filled
	 * from the row.
	 */
	public static class Row {
		public String name;
		public Long firsttime = 7L;
		public Date createdate;
		public int alarmtype = -1;
	}

	@Test
	public void baseDaoKeepsDefaultsForUnknownTypes() throws Exception {
		Dao<Alarm, Integer> orm = DatabaseHelper.getDatabaseHelper().getAlarmDao();
		orm.create(alarm("起床", 2, "1", 5000L));
		// The table and the column prefix are passed in by the caller. The single row read here is
		// the one the ORM wrote above.
		List<Row> rows = BaseDao.query(Row.class, "pet_alarm", "p_", null);
		assertEquals(1, rows.size());
		assertEquals("起床", rows.get(0).name);
		assertEquals(Long.valueOf(7L), rows.get(0).firsttime);
		assertNull(rows.get(0).createdate);
		assertEquals(2, rows.get(0).alarmtype);
	}

	@Test
	public void updateByActionEnablesAndSchedulesThenDisablesAndCancels() throws Exception {
		Dao<Alarm, Integer> orm = DatabaseHelper.getDatabaseHelper().getAlarmDao();
		long soon = System.currentTimeMillis() + 3600000L;
		orm.create(alarm("喝水", 1, "0", soon));
		orm.create(alarm("喝水2", 1, "0", soon + 60000));
		Alarm normal = alarm("起床", 0, "0", soon);
		orm.create(normal);
		AlarmDao dao = new AlarmDao(orm);

		// Enabling type 1 must flip both type-1 rows and schedule each of them at its firsttime,
		// while the type-0 row stays disabled and unscheduled. Trigger times are checked with
		// contains, so the order in the schedule list does not matter.
		dao.updateAlarmByAlarmAction(1, 1);
		assertEquals(2, dao.getAlarmByEnable(1).size());
		assertEquals("0", dao.getAlarmById(normal.getAlarmid()).getEnable());
		assertEquals(2, Host.alarms().getScheduledAlarms().size());
		List<Long> times = new ArrayList<Long>();
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm s : Host.alarms().getScheduledAlarms()) {
			times.add(s.triggerAtTime);
		}
		assertTrue(times.contains(soon) && times.contains(soon + 60000));

		// Disabling must also cancel every pending alarm, leaving all three rows disabled and the
		// schedule empty.
		dao.updateAlarmByAlarmAction(1, 0);
		assertEquals(3, dao.getAlarmByEnable(0).size());
		assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
	}
}
