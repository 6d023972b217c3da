/*
 * Robolectric tests of the screens reached from HomeActivity: the water-reminder form and the
 * settings screen. Each test opens HomeActivity after Host.boot, and openFromHome clicks a home
 * button and takes the activity it started through Host.openNext. Results are checked in three
 * places: the views, the alarm rows read back through Host.dao(), and Host.scheduled(), a map from
 * alarm id to its scheduled time that is compared before and after each change.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.petalarm.activity.AlertWinHelpActivity;
import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.activity.SettingActivity;
import com.zalneren.petalarm.activity.WaterActivity;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.service.AlarmService1;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class WaterSettingTest {
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		home = Host.open(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
	}

	/**
	 * The click only records the activity start under Robolectric, and Host.openNext returns the
	 * started screen for the test to use.
	 */
	private Activity openFromHome(int id) throws Exception {
		home.findViewById(id).performClick();
		return Host.openNext();
	}

	private TextView text(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	/**
	 * Images are compared by the resource id their drawable was created from, read through the
	 * Robolectric shadow.
	 */
	private static int drawable(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void waterFormThenCreateMakesSevenDailyAlarmsOnce() throws Exception {
		WaterActivity water = (WaterActivity) openFromHome(R.id.btn_drink_alert);
		water.findViewById(R.id.rl_gender).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		assertEquals("女", text(water, R.id.tv_gender).getText().toString());
		assertFalse(sheet.isShowing());

		water.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker must open twenty years before the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 20, picker.getDatePicker().getYear());
		// DatePickerDialog months count from 0, so 2 is March, and the field shows "1990-3-5" with
		// the month shifted by one and no zero padding.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets anything the positive button posted run before the field is read.
		Host.idle(0);
		assertEquals("1990-3-5", text(water, R.id.tv_birthday).getText().toString());

		// Each value is typed with a leading space, so " 170" must show as "170cm": the input is
		// trimmed before its unit is appended, and the dialog must close.
		String[][] inputs = { { "170", "170cm" }, { "60", "60kg" } };
		int[] rows = { R.id.rl_height, R.id.rl_weight }, shown = { R.id.tv_height, R.id.tv_weight };
		for (int i = 0; i < 2; i++) {
			water.findViewById(rows[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) ((LinearLayout) dialog.findViewById(R.id.ll_content)).getChildAt(0)).setText(" " + inputs[i][0]);
			dialog.findViewById(R.id.tv_rightbutton).performClick();
			assertEquals(inputs[i][1], text(water, shown[i]).getText().toString());
			assertFalse(dialog.isShowing());
		}

		// Finishing the form must close the screen and store seven enabled alarms of type 1, each
		// repeating with cycle "127".
		water.findViewById(R.id.tv_finish).performClick();
		assertTrue(water.isFinishing());
		List<Alarm> alarms = Host.dao().getAlarmByType(1);
		assertEquals(7, alarms.size());
		Map<Long, Long> scheduled = Host.scheduled();
		TreeSet<String> times = new TreeSet<String>();
		long now = System.currentTimeMillis();
		for (Alarm alarm : alarms) {
			assertEquals("1", alarm.getIsrepeating());
			assertEquals("127", alarm.getRepeatingcycle());
			assertEquals("1", alarm.getEnable());
			long at = scheduled.get(alarm.getAlarmid());
			// Each scheduled time must fall within the next 24 hours, as the next occurrence of a
			// daily time, and the set of clock times in the default time zone must match the list
			// below.
			assertTrue(at > now && at <= now + 24 * 3600 * 1000L);
			times.add(new SimpleDateFormat("HH:mm").format(at));
		}
		assertEquals(new TreeSet<String>(Arrays.asList("09:00", "10:00", "11:30", "13:30", "15:00", "18:00", "22:00")), times);

		// The schedule is emptied and the form finished again: the row count must stay at seven,
		// so no duplicates are stored, and the same ids must be rescheduled at the same times.
		Host.alarms().getScheduledAlarms().clear();
		openFromHome(R.id.btn_drink_alert).findViewById(R.id.tv_finish).performClick();
		assertEquals(7, Host.dao().getAlarmByType(1).size());
		assertEquals(scheduled, Host.scheduled());
	}

	@Test
	public void settingsSizesSwitchesAndWaterAlarms() throws Exception {
		// One water alarm of type 1 whose first time passed a minute ago and one non-repeating
		// alarm an hour ahead are stored and scheduled, which gives two entries.
		Alarm water = new Alarm();
		water.setAlarmtype(1);
		water.setIsrepeating("1");
		water.setRepeatingcycle("127");
		water.setEnable("1");
		water.setFirsttime(System.currentTimeMillis() - 60000);
		Host.dao().addAlarm(water);
		Alarm normal = new Alarm();
		normal.setIsrepeating("0");
		normal.setEnable("1");
		normal.setFirsttime(System.currentTimeMillis() + 3600000);
		Host.dao().addAlarm(normal);
		AlarmUtil.setAllAlarm(Host.app());
		Map<Long, Long> before = Host.scheduled();
		assertEquals(2, before.size());

		SettingActivity setting = (SettingActivity) openFromHome(R.id.img_opensetting);
		SharedPreferenceUtil sp = new SharedPreferenceUtil(Host.app(), "pet");
		int[] sizes = { R.id.btn_small_size, R.id.btn_middle_size, R.id.btn_big_size };
		for (int i = 0; i < 3; i++) {
			setting.findViewById(sizes[i]).performClick();
			// The size buttons store 1, 2 and 3, and only the clicked one shows the active radio
			// image.
			assertEquals(i + 1, sp.getPetSize());
			for (int j = 0; j < 3; j++) {
				Drawable left = ((Button) setting.findViewById(sizes[j])).getCompoundDrawables()[0];
				assertEquals(i == j ? R.drawable.radio_active : R.drawable.radio_normal, drawable(left));
			}
		}

		int[] switches = { R.id.img_yuyin, R.id.img_showinlockview, R.id.img_event, R.id.img_sport, R.id.img_weather,
				R.id.img_water };
		// All six switches must start on: the first pass turns each one off and the second turns
		// it back on, and the images and stored flags must follow.
		for (boolean on : new boolean[] { false, true }) {
			for (int id : switches) {
				ImageView img = (ImageView) setting.findViewById(id);
				img.performClick();
				assertEquals(on ? R.drawable.btn_alarm_on : R.drawable.btn_alarm_off, drawable(img.getDrawable()));
			}
			List<Boolean> flags = Arrays.asList(sp.getIsOpenVoice(), sp.getIsShowInLockView(), sp.getIsOpenEventAlarm(),
					sp.getIsOpenSportAlarm(), sp.getIsOpenWeatherAlarm(), sp.getIsOpenDrinkWaterAlarm());
			assertEquals(Arrays.asList(on, on, on, on, on, on), flags);
			// The water switch must also disable and unschedule the stored water alarm, then
			// enable and reschedule it, while the other alarm keeps its row and its scheduled
			// time.
			assertEquals(on ? "1" : "0", Host.dao().getAlarmById(water.getAlarmid()).getEnable());
			assertEquals("1", Host.dao().getAlarmById(normal.getAlarmid()).getEnable());
			assertEquals(on, Host.scheduled().containsKey(water.getAlarmid()));
			assertEquals(before.get(normal.getAlarmid()), Host.scheduled().get(normal.getAlarmid()));
		}
		// Turning the switches off and on again leaves the schedule exactly as it was at the
		// start, so the water alarm is rescheduled to the same time.
		assertEquals(before, Host.scheduled());
	}

	@Test
	public void settingsHelpCopyQqAndExit() throws Exception {
		SettingActivity setting = (SettingActivity) openFromHome(R.id.img_opensetting);
		setting.findViewById(R.id.rl_alertwinsetting).performClick();
		assertTrue(Host.openNext() instanceof AlertWinHelpActivity);

		setting.findViewById(R.id.rl_contactme).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The contact dialog shows this string resource; its right button must copy it to the
		// clipboard and close the dialog.
		String qq = Host.app().getString(R.string.contactme_qq);
		assertEquals(qq, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.tv_rightbutton).performClick();
		ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(qq, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(dialog.isShowing());

		// Earlier starts are cleared so the started service checked at the end can only come from
		// the exit.
		shadowOf(Host.app()).clearStartedServices();
		List<Integer> exits = new ArrayList<Integer>();
		// A security manager catches System.exit. checkPermission allows everything else,
		// including the reset below, and checkExit records the status and throws, so the JVM keeps
		// running and the exception leaves performClick.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		try {
			setting.findViewById(R.id.rl_exit).performClick();
			// Reached only when the click returned without calling System.exit.
			fail("System.exit not called");
		} catch (SecurityException e) {
			assertEquals(Arrays.asList(0), exits);
		} finally {
			// Removing the manager restores normal exit behaviour for the tests that follow.
			System.setSecurityManager(null);
		}
		// Because the throw stops the click handler at System.exit, finishing both screens,
		// stopping FloatWindowService and starting AlarmService1 must all happen before exit is
		// called.
		assertTrue(setting.isFinishing());
		assertTrue(home.isFinishing());
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(AlarmService1.class.getName(),
				shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}
}
