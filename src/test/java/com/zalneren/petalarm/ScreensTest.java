/*
 * Drives the help, floating-window help and "more" screens through Robolectric, and checks their
 * texts and the intents their buttons start. The device model and manufacturer are changed with
 * ShadowBuild before an activity is opened, because each screen reads them while it is created.
 * Started intents are taken one at a time from the application shadow's queue. So each check also
 * asserts that nothing else was started in between.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.petalarm.activity.AlertWinHelpActivity;
import com.zalneren.petalarm.activity.HelpActivity;
import com.zalneren.petalarm.activity.MoreActivity;
import com.zalneren.petalarm.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/**
	 * Each call removes one intent from the application's started-activity queue and gives null
	 * when the queue is empty.
	 */
	private static Intent nextStarted() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/**
	 * The app-details settings screen, with the data URI naming the application package.
	 */
	private static void assertAppSettings(Intent intent) {
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:com.zalneren.pet", intent.getDataString());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void helpShowsModelOpensSettingsAndGoesBack() throws Exception {
		ShadowBuild.setModel("MI 4LTE");
		// With "from" set to 1, the model is shown as given and nothing starts on open. Back then
		// returns to SettingActivity as well as finishing.
		HelpActivity help = Host.open(HelpActivity.class, new Intent(Host.app(), HelpActivity.class).putExtra("from", 1));
		assertEquals("未弹出悬浮窗", text(help, R.id.tv_title));
		assertEquals("MI 4LTE", text(help, R.id.tv_phonetype));
		assertNull(nextStarted());
		help.findViewById(R.id.tv_step5).performClick();
		assertAppSettings(nextStarted());
		help.findViewById(R.id.btn_back).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(help.isFinishing());

		ShadowBuild.setModel("HM NOTE 1S");
		// Without the extra, this model is mapped to a fixed display sentence, and opening the
		// screen starts app settings at once. Back then only finishes and starts nothing.
		HelpActivity redmi = Host.open(HelpActivity.class, new Intent(Host.app(), HelpActivity.class));
		assertEquals("您当前使用手机为:红米手机", text(redmi, R.id.tv_phonetype));
		assertAppSettings(nextStarted());
		redmi.findViewById(R.id.btn_back).performClick();
		assertNull(nextStarted());
		assertTrue(redmi.isFinishing());
	}

	@Test
	public void alertWinHelpFromSettingsOpensAppSettings() throws Exception {
		SettingActivity setting = Host.open(SettingActivity.class, new Intent(Host.app(), SettingActivity.class));
		setting.findViewById(R.id.rl_alertwinsetting).performClick();
		AlertWinHelpActivity help = (AlertWinHelpActivity) Host.openNext();
		assertEquals("悬浮窗设置", text(help, R.id.tv_title));
		help.findViewById(R.id.tv_alert_setting).performClick();
		assertAppSettings(nextStarted());
		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void alertWinHelpByManufacturer() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		// For this manufacturer the hint text comes from R.string.alertwin, and the button goes to
		// the app's own settings.
		AlertWinHelpActivity mi = Host.open(AlertWinHelpActivity.class, new Intent());
		assertEquals(Host.app().getString(R.string.alertwin), text(mi, R.id.tv_tishi));
		assertEquals("进入大白设置", text(mi, R.id.tv_alert_setting));
		mi.findViewById(R.id.tv_alert_setting).performClick();
		assertAppSettings(nextStarted());

		// The manager component is registered with a label and a MAIN/LAUNCHER filter, so the
		// package manager can resolve it. The button text is built from that label.
		ComponentName manager = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.MainActivity");
		ActivityInfo info = shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(manager);
		info.nonLocalizedLabel = "手机管家";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(manager, launcher);
		ShadowBuild.setManufacturer("HUAWEI");
		AlertWinHelpActivity hw = Host.open(AlertWinHelpActivity.class, new Intent());
		assertEquals(Host.app().getString(R.string.hw_alertwin), text(hw, R.id.tv_tishi));
		assertEquals("进入手机管家", text(hw, R.id.tv_alert_setting));
		hw.findViewById(R.id.tv_alert_setting).performClick();
		// The click must launch exactly that component with the launcher category, and nothing
		// else (checked by the null that follows).
		Intent started = nextStarted();
		assertEquals(manager, started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertNull(nextStarted());
	}

	@Test
	public void moreShowsNineEntriesInThreeColumns() throws Exception {
		MoreActivity more = Host.open(MoreActivity.class, new Intent());
		GridView grid = (GridView) more.findViewById(R.id.gv_more);
		assertEquals(3, grid.getNumColumns());
		assertEquals(9, grid.getAdapter().getCount());
		// Position 4 is the middle cell of the 3×3 grid. A fresh cell view is built from the
		// adapter to check its drawable.
		ImageView cell = (ImageView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.img_gv);
		assertEquals(R.drawable.plan, shadowOf(cell.getDrawable()).getCreatedFromResId());
	}
}
