/*
 * Companion to AlarmService1 that only starts it, both when created and when destroyed, so either
 * service going away restarts the other.
 */
package com.zalneren.petalarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.petalarm.util.LogHelper;

public class AlarmService2 extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		startService1();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		startService1();
		super.onDestroy();
	}
	
	private void startService1(){
		Intent intent = new Intent(this, AlarmService1.class);
		this.startService(intent);
		LogHelper.d("alarmservice", "===startService1======");
	}

}
