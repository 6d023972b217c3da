/*
 * Runs the floating alarm window shown when an alarm goes off. setAlarmid must be called before
 * initAlarm, which wakes the device, shows the current time and date, loads the alarm by id,
 * speaks its message, starts vibration, and starts the bell 5 seconds later. It also moves the
 * alarm on (reschedules it if repeating, otherwise disables or deletes it), stops AlarmBellService
 * and arms a two-minute auto-close that snoozes. The buttons dismiss, snooze for five minutes, go
 * home or close. Dragging moves the window through the parameters passed to setParams.
 */
package com.zalneren.petalarm.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.activity.HelpActivity;
import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.receiver.AlarmReceiver;
import com.zalneren.petalarm.service.AlarmBellService;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.MyMediaPlay;
import com.zalneren.petalarm.util.PetUtil;
import com.zalneren.petalarm.util.StringUtil;
import com.zalneren.petalarm.util.VibratorHelper;
import com.zalneren.petalarm.xunfei.OffLineSpeech;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowAlarmBell extends LinearLayout implements
		View.OnClickListener {
	/**
	 * 记录悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * Set by cancelAlarm. The delayed bell start and the 2-minute auto-close both check it, so
	 * neither acts once the user has responded. Volatile, as the bell start reads it on the timer's
	 * thread.
	 */
	private volatile boolean isUserAction = false;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	private TextView tv_time, tv_date, tv_label, tv_cancelAlarm, tv_delayed;

	/**
	 * Database id of the ringing alarm, read by initAlarm, the auto-close and delayedAlarm;
	 * cancelAlarm also casts it to int as the PendingIntent request code.
	 */
	private long alarmid;

	private ImageView img_home, img_close;

	private Context mContext;

	/**
	 * Same object initAlarm loads, so setNextAlarm's changes to it show here too; null when no row
	 * has alarmid, in which case no bell plays and a snooze uses default text and bell.
	 */
	private Alarm bellAlarm = null;

	private MyMediaPlay myMediaPlay;
	private VibratorHelper vibratorHelper;

	/**
	 * Records the root's layout size in the static fields, so the last window built sets them for
	 * every instance.
	 */
	public FloatWindowAlarmBell(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_alarm_bell,
				this);
		mContext = getContext();

		View view = findViewById(R.id.ll_alarmBell);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		LogHelper.d("xxxxxx","===viewWidth= "+viewWidth + " ; viewHeight = "+viewHeight);
		initView();

	}

	/**
	 * openBigWindow runs first, before any child views are looked up.
	 */
	public void initView() {
		openBigWindow();
		img_home = (ImageView) findViewById(R.id.img_home);
		img_close = (ImageView) findViewById(R.id.img_close);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_cancelAlarm = (TextView) findViewById(R.id.tv_cancelAlarm);
		tv_delayed = (TextView) findViewById(R.id.tv_delayed);
		img_home.setOnClickListener(this);
		img_close.setOnClickListener(this);
		tv_cancelAlarm.setOnClickListener(this);
		tv_delayed.setOnClickListener(this);
	}

	public void initAlarm() {
		PetUtil.wakeAndUnlock(true, mContext);
		setVisibility(true);
		// Reset so that a window reused for a new alarm lets the bell and auto-close act again.
		isUserAction = false;
		long cur_time = System.currentTimeMillis();
		tv_time.setText(StringUtil.longDate2String5(cur_time));
		tv_date.setText(StringUtil.longDate2String(cur_time));
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
				.getAlarmDao());
		Alarm alarm = dao.getAlarmById(alarmid);
		bellAlarm = alarm;
		myMediaPlay = MyMediaPlay.getInstance();
		vibratorHelper = VibratorHelper.getInstance(getContext());
		OffLineSpeech offLineSpeech = OffLineSpeech.getInstance(mContext);
		if (alarm != null) {
			tv_label.setText(alarm.getMessage());
			// Type 3 is the type delayedAlarm gives a snooze, so a snoozed alarm is spoken with a
			// different opening phrase.
			if (alarm.getAlarmtype() == 3) {
				offLineSpeech.startTtsPlay("主人您有一个推迟提醒事件，"
						+ alarm.getMessage());
			} else {
				offLineSpeech.startTtsPlay("主人您有一件事情要做，"
						+ alarm.getMessage());
			}

		}
		final Timer timer = new Timer();
		// The bell starts 5000 ms after the speech request, and only if an alarm was found and the
		// user has not acted yet. The timer is then cancelled, which ends its thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				 if (bellAlarm != null && !isUserAction) {
				myMediaPlay.setBellSong(true);
				myMediaPlay.startMusic(mContext, bellAlarm.getBellurl());
				 }
				timer.cancel();
			}
		}, 5000);

		// Every entry from index 0 to 198 is set to 800, whichever branch runs; the last entry,
		// index 199, stays 0.
		long[] pattern = new long[200];
		for (int i = 0; i < pattern.length - 1; i++) {
			if (i % 2 == 0)
				pattern[i] = 800;
			else if (i % 2 == 1) {
				pattern[i] = 800;

			}
		}
		vibratorHelper.Vibrate(pattern, true);

		Intent intent = new Intent(mContext, FloatWindowService.class);
		mContext.startService(intent);

		// setNextAlarm runs after the alarm has been loaded, because for a repeating alarm it
		// changes the firsttime of that same object.
		setNextAlarm(alarm);
		stopService();
		setAutoCloseAlarm();
	}

	// 设置2分钟后自动关闭
	private void setAutoCloseAlarm() {
		// Posted to the main thread: delayedAlarm shows a toast and the window is removed there.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// After 120000 ms with no cancel or snooze, an alarm of any type but 4, or a
				// missing alarm, is snoozed; the window is removed either way. After a cancel or
				// snooze the window is left until home or close is pressed.
				if (!isUserAction) {// 如果用户没有做任何操作
					AlarmDao dao = new AlarmDao(DatabaseHelper
							.getDatabaseHelper().getAlarmDao());
					Alarm alarm = dao.getAlarmById(alarmid);
					if (alarm == null || alarm.getAlarmtype() != 4) {
						// 添加推迟任务
						delayedAlarm();
					}
					MyWindowManager.getInstance().removeAlertBellWindow();
				}
			}
		}, 2 * 60 * 1000);// 2 * 60 * 1000 = 120000 ms.
	}

	/**
	 * Hides both action texts once the user has cancelled or snoozed; initAlarm shows them again.
	 */
	private void setVisibility(boolean bool) {
		if (bool) {
			tv_cancelAlarm.setVisibility(View.VISIBLE);
			tv_delayed.setVisibility(View.VISIBLE);
		} else {
			tv_cancelAlarm.setVisibility(View.GONE);
			tv_delayed.setVisibility(View.GONE);
		}
	}

	/**
	 * 将悬浮窗的参数传入，用于更新悬浮窗的位置。
	 * 
	 * @param params
	 *            悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	public void setAlarmid(long id) {
		LogHelper.d("getupalarm", "setAlarmid============" + id);
		alarmid = id;
	}

	/**
	 * For a repeating alarm (isrepeating "1") the next time is worked out from the cycle and the
	 * old first time, scheduled and saved. A one-off snooze (type 3) is deleted by alarmid; any
	 * other one-off is kept with enable "0". A null alarm changes nothing.
	 */
	private void setNextAlarm(Alarm alarm) {
		if (alarm != null) {
			AlarmDao adao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
					.getAlarmDao());
			if (alarm.getIsrepeating().equals("1")) {
				long firsttime = AlarmUtil.getNextAlarmTime(
						alarm.getRepeatingcycle(), alarm.getFirsttime());
				alarm.setFirsttime(firsttime);
				AlarmUtil.setAlarm(mContext, alarm, false);
				adao.updateAlarmById(alarm);

				adao.getAlarmById(alarm.getAlarmid());
				LogHelper.d("getupalarm",
						"getupalarm = " + alarm.toString()
								+ "  ,firsttime = "
								+ StringUtil.longDate2String2(alarm.getFirsttime()));
			} else {
				if (alarm.getAlarmtype() == 3) {
					adao.deleteAlarmById(alarmid);
				} else {
					alarm.setEnable("0");
					adao.updateAlarmById(alarm);
				}
			}
		}
	}

	private void delayedAlarm() {
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
				.getAlarmDao());
		dao.getAlarmById(alarmid);
		// Snooze time is now plus 300000 ms; e.g. a snooze pressed at 10:00:00 rings at 10:05:00.
		long firsttime = System.currentTimeMillis() + 5 * 60 * 1000;
		Alarm alarm = new Alarm();
		alarm.setFirsttime(firsttime);
		alarm.setAlarmtype(3);
		alarm.setEnable("1");
		if (bellAlarm != null) {
			alarm.setMessage(bellAlarm.getMessage());
			alarm.setBellname(bellAlarm.getBellname());
			alarm.setBellurl(bellAlarm.getBellurl());
		} else {
			alarm.setMessage("推迟提醒");
			alarm.setBellname("默认铃声");
			alarm.setBellurl(String.valueOf(R.raw.default_bell));
		}
		// Saved first, then read back by its bell time, and that row is scheduled before the
		// current ring is stopped.
		dao.addAlarm(alarm);
		AlarmUtil.setAlarm(mContext, dao.getAlarmByBellTime(firsttime), true);
		cancelAlarm();
	}

	private void cancelAlarm() {
		// Setting the flag first stops the 5-second bell start and the auto-close from acting.
		isUserAction = true;
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		// The cancel matches only an alarm set with the same request code and an equal
		// AlarmReceiver intent.
		PendingIntent sender = PendingIntent.getBroadcast(mContext,
				(int) alarmid, intent, 0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		myMediaPlay.stopMusic();
		vibratorHelper.cancelVibrate();
		isUserAction = true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancelAlarm:

			// Stops the ring but keeps the window open, with the buttons hidden.
			cancelAlarm();
			setVisibility(false);
			break;
		case R.id.img_home:
			cancelAlarm();
			Intent intent = new Intent(getContext(), HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			getContext().startActivity(intent);
			MyWindowManager.getInstance().removeAlertBellWindow();
			break;
		case R.id.img_close:
			cancelAlarm();
			MyWindowManager.getInstance().removeAlertBellWindow();
			break;
		case R.id.tv_delayed:
			delayedAlarm();
			setVisibility(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears both flags and swaps the small window for the big one; if that throws, HelpActivity
	 * is opened instead.
	 */
	private void openBigWindow() {
		try {
			FloatWindowBigView.isFirstIn = false;
			Consts.isShowSmall = false;
			MyWindowManager.getInstance().removeSmallWindow();
			MyWindowManager.getInstance().createBigWindow();
		} catch (Exception e) {
			Intent i = new Intent(getContext(), HelpActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			getContext().startActivity(i);
			e.printStackTrace();
			e.printStackTrace();
		}
	}

	private void stopService() {
		Intent intent = new Intent(mContext, AlarmBellService.class);
		mContext.stopService(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时，记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Raw y is taken relative to the screen top, so the status bar height is taken off to
			// get window coordinates.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();

			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动超过5像素时更新悬浮窗的位置
			if (Math.abs(xDownInScreen - xInScreen) > 5
					|| Math.abs(yDownInScreen - yInScreen) > 5) {
				updateViewPosition();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed by this view.
		return false;
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is cached in a static field; if the reflective lookup fails it stays 0 and
		// the lookup is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 更新悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// setParams must have been called before a drag. E.g. raw (500, 900), a 60 px status bar
		// and a down point in the view of (100, 50) give x = 500 - 100 = 400 and y = 840 - 50 =
		// 790.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		try {
			windowManager.updateViewLayout(this, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
