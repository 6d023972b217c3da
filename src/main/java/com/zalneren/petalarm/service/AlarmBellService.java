/*
 * Service that turns an alarm start into the ringing float window; it allows no binding and keeps
 * no state of its own.
 */
package com.zalneren.petalarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.LogHelper;

/**
 * Started by AlarmReceiver with the "alarmid" extra; shows the ringing window for that alarm.
 * FloatWindowAlarmBell stops it once the window is up.
 */
public class AlarmBellService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the extra is missing, 0 is used as the alarm id.
		long alarmid = intent.getLongExtra("alarmid", 0);
		LogHelper.d("alarmservice", "===AlarmBellService alarmid = " + alarmid);
		// The window is created through the shared MyWindowManager instance, which owns every
		// float window.
		MyWindowManager.getInstance().createAlertBellWindow(alarmid);
		// Not restarted without its intent: a bell needs the alarm id.
		return START_NOT_STICKY;
	}
}
