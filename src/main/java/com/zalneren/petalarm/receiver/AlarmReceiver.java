/*
 * Receives the broadcast that AlarmUtil schedules for an alarm and starts AlarmBellService with
 * that alarm's id.
 */
package com.zalneren.petalarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.petalarm.service.AlarmBellService;
import com.zalneren.petalarm.util.LogHelper;

/**
 * 设置定时提醒广播
 */
public class AlarmReceiver extends BroadcastReceiver {
	private int alarmid = 0;
	@Override
	public void onReceive(Context mContext, Intent intent) {
		LogHelper.d("xxxxxx", "----action------");
		Intent intent2 = new Intent(mContext, AlarmBellService.class);
		// Read and forwarded as a long, matching how both AlarmUtil.setAlarm variants store it; a
		// missing extra becomes 0.
		intent2.putExtra("alarmid", intent.getLongExtra("alarmid", 0));
		// 启动服务
		LogHelper.d("alarmservice", "===startService2======");
		mContext.startService(intent2);
	}
}
