/*
 * Drives the alarm list screen through Robolectric. Alarms are written straight into the app's
 * table with store, HomeActivity is opened fresh, and its rows, toggles, long-press dialog and
 * tap-to-edit path are checked against the table and against what ShadowAlarmManager holds.
 * Host.boot in setUp gives each test a fresh start.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.activity.SetAlarmActivity;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.util.AlarmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/**
	 * Writes an alarm with a fixed bell and alarm type 2 through the app's DAO. The tests rely on
	 * addAlarm setting the id on this same returned object, which later lookups use.
	 */
	static Alarm store(String repeating, String cycle, long firsttime, String enable, String message) {
		Alarm alarm = new Alarm();
		alarm.setFirsttime(firsttime);
		alarm.setIsrepeating(repeating);
		alarm.setRepeatingcycle(cycle);
		alarm.setEnable(enable);
		alarm.setMessage(message);
		alarm.setBellname("车来了");
		alarm.setBellurl(String.valueOf(R.raw.car));
		alarm.setAlarmtype(2);
		Host.dao().addAlarm(alarm);
		return alarm;
	}

	private static HomeActivity home() {
		return Host.open(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
	}

	private static View row(HomeActivity home, int position) {
		// Runs pending main-thread work first so the list has laid out the latest adapter data; a
		// row that is out of view is built from the adapter instead.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) home.findViewById(R.id.lv_alarm);
		View child = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return child != null ? child : lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reports which drawable resource the toggle image was created from, so the on and off states
	 * can be told apart.
	 */
	private static int image(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_enable)).getDrawable()).getCreatedFromResId();
	}

	private static String hhmm(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** The app's databases still open: each read must close the one it opened. */
	@SuppressWarnings("unchecked")
	private static int openDatabases() throws Exception {
		// Reads SQLiteDatabase's private static registry of live databases by reflection and
		// counts the open ones, iterating over a copy of the keys.
		Field active = SQLiteDatabase.class.getDeclaredField("sActiveDatabases");
		active.setAccessible(true);
		int open = 0;
		for (SQLiteDatabase db : new ArrayList<SQLiteDatabase>(((Map<SQLiteDatabase, Object>) active.get(null)).keySet())) {
			if (db != null && db.isOpen()) {
				open++;
			}
		}
		return open;
	}

	private static List<ScheduledAlarm> scheduled() {
		return Host.alarms().getScheduledAlarms();
	}

	@Test
	public void listShowsStoredAlarmsOrTheEmptyText() throws Exception {
		HomeActivity empty = home();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_noalarmtext).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.lv_alarm).getVisibility());

		// Two days ahead, so the one-off alarm is still in the future and its date falls on a
		// later day.
		long t = System.currentTimeMillis() + 2 * DAY;
		store("1", "127", t, "1", "起床");
		store("1", "96", t, "1", "周末懒觉");
		store("1", "31", t, "1", "上班");
		store("1", "5", t, "0", "游泳");
		store("0", "0", t, "1", "看牙");
		// Opening the screen must leave the open-database count unchanged, so any database it
		// opens for reading has to be closed again.
		int open = openDatabases();
		HomeActivity home = home();
		assertEquals(open, openDatabases());
		assertEquals(View.GONE, home.findViewById(R.id.tv_noalarmtext).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lv_alarm).getVisibility());
		assertEquals(5, ((ListView) home.findViewById(R.id.lv_alarm)).getAdapter().getCount());
		// Rows come in insertion order. Cycle "5" (the Monday and Wednesday bits) shows day names,
		// and the non-repeating alarm shows its date instead of a cycle.
		String[][] expected = { { "每天", "起床" }, { "周末", "周末懒觉" }, { "工作日", "上班" }, { "周一 周三", "游泳" },
				{ new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)), "看牙" } };
		for (int i = 0; i < expected.length; i++) {
			View row = row(home, i);
			assertEquals(hhmm(t), text(row, R.id.tv_time));
			assertEquals(expected[i][0], text(row, R.id.tv_date).trim());
			assertEquals(expected[i][1], text(row, R.id.tv_label));
			// Only the fourth row, the one stored with enable "0", shows the off image.
			assertEquals(i == 3 ? R.drawable.btn_alarm_off : R.drawable.btn_alarm_on, image(row));
		}
	}

	@Test
	public void toggleSavesAndSchedulesOrCancels() throws Exception {
		// The alarm is stored disabled, so opening the screen schedules nothing until the toggle
		// is tapped.
		Alarm stored = store("1", "127", System.currentTimeMillis() + 2 * HOUR, "0", "喝药");
		HomeActivity home = home();
		assertTrue(scheduled().isEmpty());

		row(home, 0).findViewById(R.id.img_enable).performClick();
		assertEquals("1", Host.dao().getAlarmById(stored.getAlarmid()).getEnable());
		assertEquals(R.drawable.btn_alarm_on, image(row(home, 0)));
		assertEquals(1, scheduled().size());
		long next = scheduled().get(0).triggerAtTime;
		// A daily alarm two hours ahead must be scheduled within the next two hours, at the same
		// clock minute as its first time.
		assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 2 * HOUR);
		assertEquals(hhmm(stored.getFirsttime()), hhmm(next));

		row(home, 0).findViewById(R.id.img_enable).performClick();
		assertEquals("0", Host.dao().getAlarmById(stored.getAlarmid()).getEnable());
		assertEquals(R.drawable.btn_alarm_off, image(row(home, 0)));
		assertTrue(scheduled().isEmpty());
	}

	private static Dialog longPress(HomeActivity home, int position) {
		ListView lv = (ListView) home.findViewById(R.id.lv_alarm);
		// Calls the long-click listener directly; it must report the event as consumed and show
		// the confirm dialog.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row(home, position), position,
				lv.getAdapter().getItemId(position)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否删除该闹钟", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		return dialog;
	}

	@Test
	public void longPressDeletesAfterConfirmOnly() throws Exception {
		Alarm keep = store("1", "31", System.currentTimeMillis() + 3 * HOUR, "1", "留着");
		Alarm gone = store("0", "0", System.currentTimeMillis() + 5 * HOUR, "1", "删掉");
		// Schedules both stored alarms, so that deleting one can be seen to cancel it in
		// AlarmManager.
		AlarmUtil.setAllAlarm(Host.app());
		assertEquals(2, scheduled().size());
		HomeActivity home = home();

		// Position 1 is the one-off alarm stored second, and cancelling must leave both the table
		// and the schedule untouched.
		Dialog dialog = longPress(home, 1);
		TextView cancel = (TextView) dialog.findViewById(R.id.tv_leftbutton);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, Host.dao().getAllAlarm().size());
		assertEquals(2, scheduled().size());

		dialog = longPress(home, 1);
		TextView ok = (TextView) dialog.findViewById(R.id.tv_rightbutton);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		assertFalse(dialog.isShowing());
		assertNull(Host.dao().getAlarmById(gone.getAlarmid()));
		assertEquals(1, Host.dao().getAllAlarm().size());
		assertEquals(1, scheduled().size());
		assertEquals(1, ((ListView) home.findViewById(R.id.lv_alarm)).getAdapter().getCount());
		assertEquals("留着", text(row(home, 0), R.id.tv_label));

		// Deleting the last alarm empties the schedule and brings back the empty-list text.
		longPress(home, 0).findViewById(R.id.tv_rightbutton).performClick();
		assertNull(Host.dao().getAlarmById(keep.getAlarmid()));
		assertTrue(scheduled().isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_noalarmtext).getVisibility());
	}

	@Test
	public void tapOpensTheAlarmPrefilledAndSavesItAsAnUpdate() throws Exception {
		store("1", "127", System.currentTimeMillis() + DAY, "1", "别的");
		Alarm stored = store("1", "5", System.currentTimeMillis() + DAY + 7 * HOUR, "0", "游泳");
		HomeActivity home = home();
		ListView lv = (ListView) home.findViewById(R.id.lv_alarm);
		// Tapping a row finishes the list screen and asks for the edit screen, which Host.openNext
		// then builds from that intent.
		assertTrue(lv.performItemClick(row(home, 1), 1, lv.getAdapter().getItemId(1)));
		assertTrue(home.isFinishing());

		SetAlarmActivity edit = (SetAlarmActivity) Host.openNext();
		assertEquals("修改闹钟", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(hhmm(stored.getFirsttime()), ((TextView) edit.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("游泳", ((TextView) edit.findViewById(R.id.tv_label)).getText().toString());
		assertEquals("车来了", ((TextView) edit.findViewById(R.id.tv_bell)).getText().toString());
		int blue = edit.getResources().getColor(R.color.blue);
		int white = edit.getResources().getColor(R.color.white);
		int[] days = { R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday, R.id.tv_thursday, R.id.tv_friday,
				R.id.tv_saturday, R.id.tv_sunday };
		// Only Monday and Wednesday are highlighted, matching cycle "5"; none of the preset
		// buttons is, since "5" is none of the presets.
		for (int i = 0; i < days.length; i++) {
			assertEquals("day " + i, i == 0 || i == 2 ? blue : white,
					((TextView) edit.findViewById(days[i])).getCurrentTextColor());
		}
		for (int id : new int[] { R.id.tv_everyday, R.id.tv_weekend, R.id.tv_workday }) {
			assertEquals(white, ((TextView) edit.findViewById(id)).getCurrentTextColor());
		}

		// Adding Friday sets bit 4, so 5 + 16 = 21. Saving also enables the alarm and keeps its
		// message, bell and clock time.
		edit.findViewById(R.id.tv_friday).performClick();
		edit.findViewById(R.id.tv_finish).performClick();
		List<Alarm> all = Host.dao().getAllAlarm();
		assertEquals(2, all.size());
		Alarm saved = Host.dao().getAlarmById(stored.getAlarmid());
		assertEquals("21", saved.getRepeatingcycle());
		assertEquals("1", saved.getEnable());
		assertEquals("游泳", saved.getMessage());
		assertEquals(String.valueOf(R.raw.car), saved.getBellurl());
		assertEquals(hhmm(stored.getFirsttime()), hhmm(saved.getFirsttime()));
		// Exactly one alarm is scheduled after saving, at the edited alarm's clock minute.
		assertEquals(1, scheduled().size());
		assertEquals(hhmm(stored.getFirsttime()), hhmm(scheduled().get(0).triggerAtTime));
		// Saving closes the edit screen and asks for the list screen again.
		assertTrue(edit.isFinishing());
		assertTrue(Host.openNext() instanceof HomeActivity);
	}
}
