/*
 * Stands in for the Android system around the app under Robolectric, with boot resetting static
 * state before each test and the other helpers draining what Robolectric only queues. runServices
 * and openNext pull started services and activities off the application shadow and build them.
 * fireNextAlarm sends a scheduled PendingIntent and then runs whatever services that started. idle
 * and waitFor pump the main looper while real time passes for the app's own threads.
 */
package com.zalneren.petalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.stubserver.StubServer;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.MyMediaPlay;
import com.zalneren.petalarm.util.VibratorHelper;
import com.zalneren.petalarm.view.FloatWindowBigView;
import com.zalneren.petalarm.xunfei.AnalyticalListener;
import com.zalneren.petalarm.xunfei.OffLineSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the start and the tests: what Android would do for the app and what
 * Robolectric only records (starting the services and screens it asked for, firing its alarms,
 * granting the manifest's permissions), with the replacement server up.
 */
public class Host {
	/**
	 * Holds the controllers of services already created, keyed by class name, so a later start
	 * reuses the same instance; boot empties it between tests.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	public static PetApplication app() {
		return (PetApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * A new device: the server up, the manifest's permissions granted, the bells playable, and
	 * nothing left of the app's singletons from an earlier run in this JVM.
	 */
	public static void boot() throws Exception {
		ShadowLog.stream = System.out;
		StubServer.start();
		services.clear();
		// Each pair names a class and one of its static fields. Setting these to null drops
		// instances cached by an earlier test, so each test builds its own.
		for (String[] field : new String[][] { { DatabaseHelper.class.getName(), "helper" },
				{ MyWindowManager.class.getName(), "myWindowManager" }, { MyMediaPlay.class.getName(), "mInstance" },
				{ VibratorHelper.class.getName(), "myInstance" }, { OffLineSpeech.class.getName(), "offLineSpeech" },
				{ AnalyticalListener.class.getName(), "mInstance" },
				{ AnalyticalListener.class.getName(), "anim_view" } }) {
			Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Consts.isShowSmall = false;
		FloatWindowBigView.isFirstIn = true;
		// Grants every permission the manifest requests, reading the list back through the package
		// manager.
		String[] permissions = app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app()).grantPermissions(permissions);
		// From here on, calls made in an invalid state on any new media player are ignored
		// silently instead of failing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
		});
	}

	/** Makes a file or raw resource playable, as the media framework would. */
	public static void playable(String path) {
		// An all-digit path is taken as a raw resource id and turned into an android.resource URI
		// of this package; any other path is used as given.
		DataSource source = path.matches("\\d+")
				? DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + path)
				: DataSource.toDataSource(path);
		// Registers a duration of 1000 ms with no preparation delay, so preparing this source
		// succeeds.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts every service the app asked for: created once, then given each start command. */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Intent intent;
		// Loops until the queue is empty, so services started from within a start command are run
		// too.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				// A service is created only on its first start; later starts reuse it and only
				// deliver the intent.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	public static Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		// Returns null when runServices never started that service.
		return controller == null ? null : controller.get();
	}

	/** Opens a screen as Android would for this intent. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the next screen the app asked for, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity openNext() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Lets real time pass for the app's timers and threads, running what they post to the main thread. */
	public static void idle(long millis) throws InterruptedException {
		// The loop body runs at least once, so idle(0) still drains the main looper before the
		// final idle.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 10 s) until the condition holds, running the main thread meanwhile. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds of about 20 ms each, giving roughly the 10 s limit; the
		// condition is checked once more for the result.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle(20);
		}
		return condition.getAsBoolean();
	}

	/** The floating windows on screen. */
	public static List<View> windows() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// Copies the views, so the returned list does not change as windows are added or removed.
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
	}

	public static <T extends View> T window(Class<T> cls) {
		for (View view : windows()) {
			if (cls.isInstance(view)) {
				return cls.cast(view);
			}
		}
		return null;
	}

	/** The app's alarm table, as the app reads and writes it. */
	public static AlarmDao dao() {
		// Builds a new AlarmDao over the app's current DatabaseHelper on every call.
		return new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
	}

	/** Alarm id -> trigger time of every alarm AlarmManager holds. */
	public static Map<Long, Long> scheduled() {
		Map<Long, Long> map = new HashMap<Long, Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Keys each entry by the "alarmid" extra of the saved intent, using -1 when it is
			// absent. If two alarms share an id, only the last one seen is kept.
			map.put(shadowOf(alarm.operation).getSavedIntent().getLongExtra("alarmid", -1), alarm.triggerAtTime);
		}
		return map;
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm clock goes off: the next scheduled alarm's broadcast is sent, and the services it starts run. */
	public static void fireNextAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// Removes the alarm before sending, so the app can schedule the same alarm again while
		// handling it without the next call picking up the old entry.
		alarms().getScheduledAlarms().remove(alarm);
		alarm.operation.send();
		// Runs the broadcast's receivers on the main looper first, so the services they start are
		// queued before runServices drains them.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}
}
