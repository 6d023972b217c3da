/*
 * Keeps enabled alarms registered with the system. On creation, and then every 100 seconds from a
 * timer, it calls AlarmUtil.setAllAlarm and clears the update flag in shared preferences. It and
 * AlarmService2 start each other on create and on destroy, so one stopping brings the other back.
 * On destroy it sets the flag again and cancels its timer.
 */
package com.zalneren.petalarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmService1 extends Service {
	SharedPreferenceUtil sp;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		sp = new SharedPreferenceUtil(this, Consts.SPFILE);
		startService2();
		addAlarm();
		super.onCreate();
	}
	private Timer timer;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated start commands from stacking timers; the first run is
		// immediate, then every 100000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 100000L);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			addAlarm();
		}
	}

	@Override
	public void onDestroy() {
		sp.setIsUpdateAlarm(true);
		// The refresh timer ends with the service; a recreated service starts its own.
		if (timer != null) {
			timer.cancel();
		}
		startService2();
		super.onDestroy();
	}

	private void startService2() {
		Intent intent = new Intent(this, AlarmService2.class);
		// 启动服务
		LogHelper.d("alarmservice", "===startService2======");
		this.startService(intent);
	}

	private void addAlarm() {
		LogHelper.d("alarmservice", "===addAlarm======");
		AlarmUtil.setAllAlarm(this);
		sp.setIsUpdateAlarm(false);
		sp.getIsUpdateAlarm();
	}

}
