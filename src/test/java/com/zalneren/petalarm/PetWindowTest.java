/*
 * Checks the pet's floating windows. The launcher path starts FloatWindowService, which puts up
 * FloatWindowBigView, and the tests then tap, double-tap, drag and hide it through touch events
 * and clicks, advancing the main looper's clock so animations and delays can run. showPet starts
 * the service directly and waits until the big window appears.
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
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.activity.MainActivity;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.view.FloatWindowBigView;
import com.zalneren.petalarm.view.FloatWindowSmallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PetWindowTest {
	/**
	 * These are the drawables a single tap may switch to. Which one is picked is not fixed, so the
	 * test only checks membership.
	 */
	private static final List<Integer> TAP_ANIMATIONS = Arrays.asList(R.drawable.anim_dabai_wuliao,
			R.drawable.anim_dabai_shuijiao2, R.drawable.anim_dabai_tiaowu, R.drawable.anim_dabai_heshui,
			R.drawable.anim_dabai_daiji2, R.drawable.anim_dabai_meigui);

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	@Test
	public void launcherStartsServiceOpensHomeAndShowsPet() throws Exception {
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		MainActivity main = Host.open(MainActivity.class, launcher);
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Opening the launcher screen records in the "pet" preferences that the first run is over.
		assertFalse(Host.app().getSharedPreferences("pet", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		Host.runServices();
		assertTrue(Host.openNext() instanceof HomeActivity);
		// The window is polled for rather than expected at once after the service runs.
		assertTrue(Host.waitFor(() -> Host.window(FloatWindowBigView.class) != null));
	}

	@Test
	public void tapPlaysAnimationDoubleTapMenuHideAndBringBack() throws Exception {
		FloatWindowBigView big = showPet();
		View anim = big.findViewById(R.id.anim_view);
		View menu = big.findViewById(R.id.ll_menu);

		anim.performClick();
		// About 100 ms after a tap the idle animation still shows; by 400 ms one of the tap
		// animations has replaced it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(R.drawable.anim_dabai_daiji, drawableOf(anim));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(TAP_ANIMATIONS.contains(drawableOf(anim)));
		assertEquals(View.GONE, menu.getVisibility());
		// Lets the tap animation run out, so the next two clicks start from the idle state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		// Two clicks with no time passing between them count as a double tap, which opens the menu
		// and returns to the idle animation.
		anim.performClick();
		anim.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(R.drawable.anim_dabai_daiji, drawableOf(anim));

		big.findViewById(R.id.btn_hidepet).performClick();
		assertNull(Host.window(FloatWindowBigView.class));
		FloatWindowSmallView small = Host.window(FloatWindowSmallView.class);
		assertNotNull(small);
		// Lets real time pass so any delayed re-show would have run; the big window must stay
		// hidden.
		Host.idle(600);
		assertNull(Host.window(FloatWindowBigView.class));

		// A move of two pixels and one pixel still counts as a tap on the small window, which
		// swaps it back for the big one.
		touch(small, MotionEvent.ACTION_DOWN, 50, 50);
		touch(small, MotionEvent.ACTION_UP, 52, 51);
		assertNull(Host.window(FloatWindowSmallView.class));
		assertNotNull(Host.window(FloatWindowBigView.class));
	}

	@Test
	public void dragMovesWindowAndAlarmButtonOpensHome() throws Exception {
		FloatWindowBigView big = showPet();
		View anim = big.findViewById(R.id.anim_view);
		Resources res = Host.app().getResources();
		int statusBar = res.getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));

		touch(anim, MotionEvent.ACTION_DOWN, 100, 100);
		touch(anim, MotionEvent.ACTION_MOVE, 300, 400);
		touch(anim, MotionEvent.ACTION_UP, 300, 400);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) big.getLayoutParams();
		// The window follows the finger: x = 300 − 100 = 200, and y is 400 − 100 less the status
		// bar height.
		assertEquals(200, params.x);
		assertEquals(300 - statusBar, params.y);

		big.findViewById(R.id.btn_alarm).performClick();
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity, as here from a window.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private FloatWindowBigView showPet() throws Exception {
		Host.app().startService(new Intent(Host.app(), FloatWindowService.class));
		Host.runServices();
		assertTrue(Host.waitFor(() -> Host.window(FloatWindowBigView.class) != null));
		return Host.window(FloatWindowBigView.class);
	}

	private static int drawableOf(View anim) {
		return shadowOf(((android.widget.ImageView) anim).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View view, int action, float x, float y) {
		// Uses the same uptime for both the down time and the event time of each synthetic event.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
