/*
 * Full-screen ringing screen for one stored alarm, chosen by the "alarmid" extra. While
 * findViewById builds the UI it loads the Alarm, starts the bell and a repeating vibration, then
 * setNextAlarm reschedules, deletes or disables the stored record. The user can snooze through
 * delayedAlarm or dismiss through cancelAlarm; if neither happens within six minutes, or the
 * screen is destroyed first, it snoozes by itself. isUserAction is the shared flag that stops a
 * second snooze once any of these paths has run.
 */
package com.zalneren.petalarm.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.bean.AlarmAction;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.receiver.AlarmReceiver;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.MyMediaPlay;
import com.zalneren.petalarm.util.StringUtil;
import com.zalneren.petalarm.util.VibratorHelper;

public class AlarmBellActivity extends  BaseActivity {
	/**
	 * Set by cancelAlarm, which both buttons reach (snooze via delayedAlarm); the timed runnable
	 * and onDestroy check it so the alarm is not snoozed twice.
	 */
	private boolean isUserAction = false;
	private MyMediaPlay myMediaPlay;
 
	private VibratorHelper vibratorHelper;
	
	private Alarm alarm;

	private Handler handler = new Handler();
	
	@Override
	public void setContentLayout(){
		//点亮屏幕、解除锁屏并保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_alarm_bell);
		
		
		
		// Fetched here so they exist before findViewById, which BaseActivity.onCreate calls next
		// and which starts them.
		myMediaPlay = MyMediaPlay.getInstance();
		vibratorHelper = VibratorHelper.getInstance(this);
	}
	
	@Override
	public void findViewById() {
		Button btn_bellagain = (Button) findViewById(R.id.btn_bellagain);
		Button btn_cancel_alarm = (Button) findViewById(R.id.btn_cancel_alarm);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		
		// The title follows the AlarmAction extra; any other value, or none, leaves the layout's
		// own title text.
		AlarmAction action = (AlarmAction) this.getIntent().getSerializableExtra("action");
		if (action == AlarmAction.DRINK_WATER) {
			tv_title.setText("喝水提醒");
		}else if(action == AlarmAction.NORMAL){
			tv_title.setText("常规闹钟");
		}else if (action == AlarmAction.GET_UP) {
			tv_title.setText("起床闹钟");
		}else if(action == AlarmAction.DELAYED){
			tv_title.setText("贪睡闹钟");
		}
		
		// A missing extra falls back to id 0; the lookup must return an alarm, since the next
		// lines dereference it.
		int alarmid = this.getIntent().getIntExtra("alarmid", 0);
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		
		alarm = dao.getAlarmById(alarmid);
		
		myMediaPlay.startMusic(mContext,alarm.getBellurl());
		
		// 200 entries; the loop fills indices 0 to 198 with 800 ms each, so both branches give the
		// same value and the steps are all equal length.
		long pattern[] = new long[200];
		for(int i=0;i<pattern.length-1;i++){
			if (i%2 == 0) {
				pattern[i] = 800;
			}else if (i%2 == 1) {
				pattern[i] = 800;
			}
		}
		vibratorHelper.Vibrate(pattern, true);
		
		dao.updateAlarmById(alarm);
		
		tv_time.setText(StringUtil.longDate2String2(System.currentTimeMillis())+"  ,alarmid="+alarmid+"\n"+alarm.getMessage());
		btn_bellagain.setOnClickListener(new View.OnClickListener() {//稍后叫我
			@Override
			public void onClick(View v) {
				delayedAlarm();
			}
		});
		btn_cancel_alarm.setOnClickListener(new View.OnClickListener() {//不再提醒
			@Override
			public void onClick(View v) {

				cancelAlarm();

				finish();
			}
		});
		// Runs after ringing has started, so the stored alarm is already moved on, removed or
		// disabled even if the user never presses a button.
		setNextAlarm();
	}
	
	@Override
	public void initWidgets() throws Exception {
		// 60*6*1000 = 360000 ms, so the alarm rings for 6 minutes before it snoozes itself on the
		// main thread, unless the user has already acted.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//用户已处理过闹钟则不再自动推迟
				if (!isUserAction) {
					delayedAlarm();
				}
			}
		}, 60*6*1000);
	}
	
	
	private void setNextAlarm(){
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		// isrepeating is a "1"/"0" string; "1" moves firsttime to the next occurrence of the
		// cycle, registers it again and saves it.
		if(alarm.getIsrepeating().equals("1")){
			long nexttime = AlarmUtil.getNextAlarmTime(alarm.getRepeatingcycle(), alarm.getFirsttime());
			alarm.setFirsttime(nexttime);
			AlarmUtil.setAlarm(mContext, alarm,false);
			dao.updateAlarmById(alarm);
			dao.getAlarmById(alarm.getAlarmid());
			LogHelper.d("getupalarm", "getupalarm = "+ alarm.toString() +"  ,firsttime = "+ StringUtil.longDate2String2(alarm.getFirsttime()));
		}else if(alarm.getAlarmtype() == 3){
			dao.deleteAlarmById(alarm.getAlarmid());
		}else{
			alarm.setEnable("0");
			dao.updateAlarmById(alarm);
		}
	}

	
	private void delayedAlarm(){
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		
		// The snooze rings 10 seconds from now (10*1000 ms).
		long firstTime = System.currentTimeMillis()+10*1000;

		
		Alarm delayedAlarm = new Alarm();
		delayedAlarm.setFirsttime(firstTime);
		delayedAlarm.setIsrepeating("0");
		delayedAlarm.setEnable("1");
		delayedAlarm.setRepeatingcycle("0");
		delayedAlarm.setMessage("推迟提醒");
		dao.addAlarm(delayedAlarm);
		
		// The new row is read back by its bell time so setAlarm receives the stored record; true
		// is passed for this snooze.
		AlarmUtil.setAlarm(mContext, dao.getAlarmByBellTime(firstTime), true);	
		
		// cancelAlarm also sets isUserAction and finishes, so the onDestroy that follows does not
		// snooze again.
		cancelAlarm();
	}

	private void cancelAlarm(){
		//取消闹钟
		Intent itent = new Intent(mContext, AlarmReceiver.class);
		// Request code 1 together with an AlarmReceiver intent identifies the PendingIntent to
		// cancel; a broadcast registered under another request code is not matched.
		PendingIntent pendingintent = PendingIntent.getBroadcast(mContext, 1,itent, 0);			
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingintent);
		
		myMediaPlay.stopMusic();
		vibratorHelper.cancelVibrate();
		isUserAction = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		if (!isUserAction) {//如果是点叉叉，视作再响
			delayedAlarm();
		}
		// The 6-minute snooze is no longer needed once the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
