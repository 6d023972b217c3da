/*
 * Keeps the one Application instance, set in onCreate, and the list of open screens so that
 * finishActivity can close them all at once.
 */
package com.zalneren.petalarm.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，保存全局实例和已打开的界面
 */
public class PetApplication extends Application {

	/**
	 * This is null until onCreate runs, and callers such as NetUtil need it to be set by then.
	 */
	private static PetApplication mInstance;
	/** BaseActivity adds every screen here. */
	public List<Activity> activityList = new ArrayList<Activity>();

	public static PetApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	/**
	 * 关闭本应用已打开的界面
	 */
	public void finishActivity() {
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		// The list is emptied after the loop, so a second call finds nothing to finish.
		activityList.clear();
	}
}
