/*
 * Follows an alarm from the moment it goes off to how it ends. Alarms are stored through the DAO
 * and then either scheduled and fired through Host, which shows FloatWindowAlarmBell, or opened
 * directly as AlarmBellActivity. Each path is checked for speech (read from the TtsPlayer log),
 * vibration, the delayed bell, what happens to the stored alarm, and the snooze alarm it adds,
 * with looper time advanced to reach the automatic snooze deadlines.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.zalneren.petalarm.activity.AlarmBellActivity;
import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.service.AlarmService1;
import com.zalneren.petalarm.service.AlarmService2;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.MyMediaPlay;
import com.zalneren.petalarm.view.FloatWindowAlarmBell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RingTest {
	/**
	 * All digits, so Host.playable registers it as a raw resource id of this package.
	 */
	private static final String BELL = "2131099649";
	private static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		Host.playable(BELL);
	}

	/**
	 * Repeating alarms get cycle 127, every day. The stored row is read back by its first time so
	 * the returned alarm carries the id the DAO gave it.
	 */
	private Alarm store(String message, String repeating, int type, long firsttime) {
		Alarm alarm = new Alarm();
		alarm.setMessage(message);
		alarm.setIsrepeating(repeating);
		alarm.setRepeatingcycle(repeating.equals("1") ? "127" : "0");
		alarm.setAlarmtype(type);
		alarm.setEnable("1");
		alarm.setFirsttime(firsttime);
		alarm.setBellurl(BELL);
		Host.dao().addAlarm(alarm);
		return Host.dao().getAlarmByBellTime(firsttime);
	}

	private Alarm ringing(String message, String repeating, int type, long firsttime) {
		Alarm alarm = store(message, repeating, type, firsttime);
		AlarmUtil.setAlarm(Host.app(), alarm, false);
		return alarm;
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE));
	}

	private List<String> spoken() {
		List<String> texts = new ArrayList<String>();
		// The spoken text is taken from what was logged under the "TtsPlayer" tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TtsPlayer")) {
			texts.add(item.msg);
		}
		return texts;
	}

	private TextView text(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	/** The snooze is due delay after the snooze began, is scheduled, and bell and vibration have stopped. */
	private void assertSnoozed(Alarm snooze, long before, long delay) {
		// The snooze time must lie between delay after the snooze began and delay after now, and
		// AlarmManager must hold that same time for its id.
		assertTrue(snooze.getFirsttime() >= before + delay && snooze.getFirsttime() <= System.currentTimeMillis() + delay);
		assertEquals(Long.valueOf(snooze.getFirsttime()), Host.scheduled().get(snooze.getAlarmid()));
		assertFalse(MyMediaPlay.getInstance().isPlaying());
		assertFalse(vibrator().isVibrating());
	}

	@Test
	public void alarmRingsSpeaksVibratesBellsAfterFiveSecondsAndIsDisabled() throws Exception {
		// A type 0 one-off alarm due in a minute; firing it at once stands in for that time
		// arriving.
		Alarm alarm = ringing("开会", "0", 0, System.currentTimeMillis() + MINUTE);
		Host.fireNextAlarm();
		long rang = System.currentTimeMillis();
		FloatWindowAlarmBell bell = Host.window(FloatWindowAlarmBell.class);
		assertNotNull(bell);
		assertEquals("开会", text(bell, R.id.tv_label).getText().toString());
		assertTrue(spoken().contains("play: 主人您有一件事情要做，开会"));
		assertTrue(vibrator().isVibrating());
		// A one-off alarm is disabled and dropped from the schedule once it rings.
		assertEquals("0", Host.dao().getAlarmById(alarm.getAlarmid()).getEnable());
		assertFalse(Host.scheduled().containsKey(alarm.getAlarmid()));
		// The bell starts silent and only plays about five seconds after ringing, while the speech
		// and vibration start at once.
		assertFalse(MyMediaPlay.getInstance().isPlaying());
		assertTrue(Host.waitFor(() -> MyMediaPlay.getInstance().isPlaying()));
		assertTrue(System.currentTimeMillis() - rang >= 4500);

		// Cancel stops the bell and vibration and hides the snooze button, but the window stays
		// until it is closed.
		text(bell, R.id.tv_cancelAlarm).performClick();
		assertFalse(MyMediaPlay.getInstance().isPlaying());
		assertFalse(vibrator().isVibrating());
		assertEquals(View.GONE, bell.findViewById(R.id.tv_delayed).getVisibility());
		assertNotNull(Host.window(FloatWindowAlarmBell.class));
		bell.findViewById(R.id.img_close).performClick();
		assertNull(Host.window(FloatWindowAlarmBell.class));
	}

	@Test
	public void repeatingAlarmMovesOnAndSnoozedOneIsDeleted() throws Exception {
		long now = System.currentTimeMillis();
		// Stores a daily alarm a minute in the past and a type 3 snooze a minute ahead. The first
		// fire rings the snooze, which is deleted from the table as it rings.
		Alarm daily = ringing("喝水", "1", 0, now - MINUTE);
		Alarm snoozed = ringing("午睡", "0", 3, now + MINUTE);
		Host.fireNextAlarm();
		assertNull(Host.dao().getAlarmById(snoozed.getAlarmid()));
		assertTrue(spoken().contains("play: 主人您有一个推迟提醒事件，午睡"));
		PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(firstLock.isHeld());

		// Ringing again releases the earlier wake lock and takes a new one.
		Host.fireNextAlarm();
		assertFalse(firstLock.isHeld());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The daily alarm moves to its first time cut to the minute plus one day: a first time of
		// 10:29:41.500 becomes 10:29:00 on the next day.
		long next = (now - MINUTE) / MINUTE * MINUTE + DAY;
		assertEquals(next, Host.dao().getAlarmById(daily.getAlarmid()).getFirsttime());
		assertEquals("1", Host.dao().getAlarmById(daily.getAlarmid()).getEnable());
		assertEquals(Long.valueOf(next), Host.scheduled().get(daily.getAlarmid()));
		assertEquals("喝水", text(Host.window(FloatWindowAlarmBell.class), R.id.tv_label).getText().toString());
	}

	@Test
	public void snoozeAddsTypeThreeAlarmFiveMinutesAheadAndHomeClosesWindow() throws Exception {
		ringing("吃药", "0", 0, System.currentTimeMillis() + MINUTE);
		Host.fireNextAlarm();
		FloatWindowAlarmBell bell = Host.window(FloatWindowAlarmBell.class);
		long before = System.currentTimeMillis();
		// Snoozing from the window adds a type 3 alarm with the same message five minutes ahead
		// and hides the cancel button.
		bell.findViewById(R.id.tv_delayed).performClick();
		List<Alarm> added = Host.dao().getAlarmByType(3);
		assertEquals(1, added.size());
		Alarm snooze = added.get(0);
		assertEquals("吃药", snooze.getMessage());
		assertEquals("1", snooze.getEnable());
		assertSnoozed(snooze, before, 5 * MINUTE);
		assertEquals(View.GONE, bell.findViewById(R.id.tv_cancelAlarm).getVisibility());

		// Home closes the window and opens the list. After more than five seconds the bell must
		// still be silent, so the delayed start no longer plays.
		bell.findViewById(R.id.img_home).performClick();
		Intent home = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertNull(Host.window(FloatWindowAlarmBell.class));
		Host.idle(5200);
		assertFalse(MyMediaPlay.getInstance().isPlaying());
	}

	@Test
	public void ringingWindowLeftAloneSnoozesItselfAfterTwoMinutes() throws Exception {
		ringing("浇花", "0", 0, System.currentTimeMillis() + MINUTE);
		Host.fireNextAlarm();
		assertTrue(Host.waitFor(() -> MyMediaPlay.getInstance().isPlaying()));
		// Nothing is added after 119 s; the snooze appears when the looper reaches 120 s, and the
		// window closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertTrue(Host.dao().getAlarmByType(3).isEmpty());
		long before = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Alarm> added = Host.dao().getAlarmByType(3);
		assertEquals(1, added.size());
		Alarm snooze = added.get(0);
		assertEquals("浇花", snooze.getMessage());
		assertSnoozed(snooze, before, 5 * MINUTE);
		assertNull(Host.window(FloatWindowAlarmBell.class));
	}

	private ActivityController<AlarmBellActivity> bellScreen(Alarm alarm) {
		// Passes the alarm id as an int extra.
		return Robolectric.buildActivity(AlarmBellActivity.class,
				new Intent(Host.app(), AlarmBellActivity.class).putExtra("alarmid", (int) alarm.getAlarmid())).setup();
	}

	@Test
	public void bellScreenRingsAndSnoozesTenSecondsAhead() throws Exception {
		long now = System.currentTimeMillis();
		// A daily type 2 alarm. Opening the screen already moves it to tomorrow at the same minute
		// and schedules that time.
		Alarm alarm = store("起床", "1", 2, now - MINUTE);
		AlarmBellActivity screen = bellScreen(alarm).get();
		assertTrue(MyMediaPlay.getInstance().isPlaying());
		assertTrue(vibrator().isVibrating());
		assertTrue(text(screen.getWindow().getDecorView(), R.id.tv_time).getText().toString().endsWith("\n起床"));
		long next = (now - MINUTE) / MINUTE * MINUTE + DAY;
		assertEquals(next, Host.dao().getAlarmById(alarm.getAlarmid()).getFirsttime());
		assertEquals(Long.valueOf(next), Host.scheduled().get(alarm.getAlarmid()));

		long before = System.currentTimeMillis();
		// The bell-again button adds a snooze ten seconds ahead and closes the screen; the snooze
		// is found as the only alarm with another id.
		screen.findViewById(R.id.btn_bellagain).performClick();
		Alarm snooze = null;
		for (Alarm a : Host.dao().getAllAlarm()) {
			if (a.getAlarmid() != alarm.getAlarmid()) {
				snooze = a;
			}
		}
		assertNotNull(snooze);
		assertSnoozed(snooze, before, 10000);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bellScreenLeftAloneSnoozesItselfAfterSixMinutes() throws Exception {
		Alarm alarm = store("起床", "0", 0, System.currentTimeMillis() - MINUTE);
		AlarmBellActivity screen = bellScreen(alarm).get();
		// After 359 s the table is unchanged; the 360th second adds the snooze, which is read as
		// the second row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(359));
		assertEquals(1, Host.dao().getAllAlarm().size());
		long before = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, Host.dao().getAllAlarm().size());
		Alarm snooze = Host.dao().getAllAlarm().get(1);
		assertSnoozed(snooze, before, 10000);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bellScreenCancelStopsWithoutSnoozeButLeavingSnoozes() throws Exception {
		long now = System.currentTimeMillis();
		Alarm once = store("开会", "0", 0, now - MINUTE);
		ActivityController<AlarmBellActivity> controller = bellScreen(once);
		assertEquals("0", Host.dao().getAlarmById(once.getAlarmid()).getEnable());
		// Leaving the screen with no button pressed still adds a snooze for the one-off alarm.
		controller.pause().stop().destroy();
		assertEquals(2, Host.dao().getAllAlarm().size());

		// A type 3 alarm is deleted as soon as its screen opens. Cancelling and leaving that
		// screen adds nothing, so the count stays at the earlier two.
		Alarm snoozed = store("午睡", "0", 3, now - 2 * MINUTE);
		controller = bellScreen(snoozed);
		assertNull(Host.dao().getAlarmById(snoozed.getAlarmid()));
		controller.get().findViewById(R.id.btn_cancel_alarm).performClick();
		assertTrue(controller.get().isFinishing());
		assertFalse(MyMediaPlay.getInstance().isPlaying());
		assertFalse(vibrator().isVibrating());
		controller.pause().stop().destroy();
		assertEquals(2, Host.dao().getAllAlarm().size());
	}

	@Test
	public void bellScreenWithASongItCannotPlayStillRings() throws Exception {
		// The file path fails to load with an IOException, and the all-digit bell has no media
		// info registered.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/gone.mp3"), new IOException("No such file"));
		for (String bell : new String[] { "2131099999", "/sdcard/Music/gone.mp3" }) {
			if (!bell.matches("\\d+")) {
				// As on a device: start() on a player that never got its source throws.
				ShadowMediaPlayer.setCreateListener((player, shadow) -> {
					shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
				});
			}
			Alarm alarm = store("起床", "0", 0, System.currentTimeMillis() - MINUTE);
			alarm.setBellurl(bell);
			Host.dao().updateAlarmById(alarm);
			AlarmBellActivity screen = bellScreen(alarm).get();
			// Vibration runs even when the bell cannot play, and cancel stops it.
			assertTrue(vibrator().isVibrating());
			assertFalse(MyMediaPlay.getInstance().isPlaying());
			screen.findViewById(R.id.btn_cancel_alarm).performClick();
			assertTrue(screen.isFinishing());
			assertFalse(vibrator().isVibrating());
		}
	}

	@Test
	public void bootReschedulesEveryEnabledAlarmAndServicesRestartEachOther() throws Exception {
		long now = System.currentTimeMillis();
		// Stores a one-off alarm ahead, a daily alarm a minute ago, a disabled one-off, and a
		// one-off already past.
		Alarm once = store("开会", "0", 0, now + 60 * MINUTE);
		Alarm daily = store("喝水", "1", 1, now - MINUTE);
		Alarm off = store("关掉的", "0", 0, now + 90 * MINUTE);
		off.setEnable("0");
		Host.dao().updateAlarmById(off);
		Alarm past = store("过去的", "0", 0, now - 60 * MINUTE);

		// After the boot broadcast, the receiver's work and the services it starts are run, then
		// time passes for their threads.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle(0);
		Host.runServices();
		Host.idle(300);
		Map<Long, Long> scheduled = Host.scheduled();
		assertEquals(Long.valueOf(once.getFirsttime()), scheduled.get(once.getAlarmid()));
		// The past daily alarm is scheduled for the next day at the same minute. The disabled and
		// past one-off alarms are not scheduled, yet the past one stays in the table.
		assertEquals(Long.valueOf((now - MINUTE) / MINUTE * MINUTE + DAY), scheduled.get(daily.getAlarmid()));
		assertFalse(scheduled.containsKey(off.getAlarmid()));
		assertFalse(scheduled.containsKey(past.getAlarmid()));
		assertNotNull(Host.dao().getAlarmById(past.getAlarmid()));
		assertNotNull(Host.service(AlarmService1.class));
		assertNotNull(Host.service(AlarmService2.class));

		// Destroying either alarm service starts the other one again.
		shadowOf(Host.app()).clearStartedServices();
		Host.service(AlarmService2.class).onDestroy();
		assertEquals(AlarmService1.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		Host.service(AlarmService1.class).onDestroy();
		assertEquals(AlarmService2.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}
}
