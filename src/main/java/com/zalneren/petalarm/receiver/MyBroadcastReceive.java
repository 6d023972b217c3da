/*
 * On any broadcast it is registered for, starts AlarmService1, which re-schedules all enabled
 * alarms and starts its partner service.
 */
package com.zalneren.petalarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.petalarm.service.AlarmService1;

public class MyBroadcastReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intent2 = new Intent(context,AlarmService1.class);
		context.startService(intent2);
	}

}
