/*
 * A Timer thread fires RefreshTask, which passes the check to the Handler, so window state is read
 * and changed only on the main thread where the Handler was created. One timer runs from the first
 * start until onDestroy.
 */
package com.zalneren.petalarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the pet on screen: every 500 ms, when neither the big nor the small window is shown, it
 * creates the small one if the pet is hidden (Consts.isShowSmall), else the big one.
 */
public class FloatWindowService extends Service {

	/**
	 * 在主线程中创建悬浮窗
	 */
	private Handler handler = new Handler();

	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 开启定时器，每隔0.5秒检查一次悬浮窗
		if (timer == null) {
			// Repeated starts reuse the running timer instead of adding a second one, because of
			// the null check above.
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Service被终止的同时也停止定时器继续运行
		if (timer != null) {
			timer.cancel();
			// Setting it to null lets a later onStartCommand on the same instance create a fresh
			// timer.
			timer = null;
		}
	}

	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked on the main thread, where the windows are added and removed.
					if (!MyWindowManager.getInstance().isWindowShowing()) {
						LogHelper.d("floatwindowservice", "=====create window===== isShowSmall = " + Consts.isShowSmall);
						try {
							if (Consts.isShowSmall) {
								MyWindowManager.getInstance().createSmallWindow();
							} else {
								MyWindowManager.getInstance().createBigWindow();
							}
						} catch (Exception e) {
							// A failed creation is only printed; on the next tick, 500 ms later,
							// creation is tried again while no window is showing.
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
