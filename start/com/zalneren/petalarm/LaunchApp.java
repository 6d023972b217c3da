/*
 * Runs the launch path once and prints the screen it reaches, with the no-alarm text when it is
 * visible, and every floating window whose class is in the com.zalneren packages; it asserts
 * nothing.
 */
package com.zalneren.petalarm;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as the launcher does, under Robolectric (the host here), with the
 * replacement server up, then shows what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Host.boot();
		// The intent comes from the package manager, as it does for a launcher tap.
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Host.open(MainActivity.class, launcher);
		Host.runServices();
		// MainActivity is expected to start HomeActivity; the cast fails if anything else was
		// started.
		HomeActivity home = (HomeActivity) Host.openNext();
		// The wait's result is ignored, so the listing is printed even when no window appeared.
		Host.waitFor(() -> !Host.windows().isEmpty());
		TextView empty = (TextView) home.findViewById(R.id.tv_noalarmtext);
		System.out.println("== on screen: " + home.getClass().getSimpleName()
				+ (empty.getVisibility() == View.VISIBLE ? ", \"" + empty.getText() + "\"" : ""));
		for (View window : Host.windows()) {
			if (window.getClass().getName().startsWith("com.zalneren")) {
				System.out.println("== floating window: " + window.getClass().getSimpleName());
			}
		}
	}
}
