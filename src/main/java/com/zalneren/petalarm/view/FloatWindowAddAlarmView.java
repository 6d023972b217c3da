/*
 * Shows a floating window that previews one Alarm's time, date and message, with buttons to
 * dismiss it, open it for editing, or save and schedule it. The constructor inflates the layout
 * into this view, reads the root's layout size, works out where the window starts, stores the
 * alarm, and calls super.initWindow() last, after all these are set. initData copies the alarm's
 * fields into the text views, and setAlarm calls it again when the alarm is replaced. Dismissal,
 * including after editing, goes through MyWindowManager.removeBaseViewWindow.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.activity.SetAlarmActivity;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.StringUtil;

public class FloatWindowAddAlarmView extends BaseFloatWindowView implements
		View.OnClickListener {

	private TextView tv_time, tv_oncedate, tv_label, tv_addalarm,
			tv_cancelAlarm, tv_editAlarm;

	private Alarm alarm;

	public FloatWindowAddAlarmView(Context context, Alarm alarm) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_addalarm,
				this);
		View view = findViewById(R.id.ll_addalarm);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		// The window is centred across the screen and placed a third of the way down it; e.g.
		// screenW 1080 and viewWidth 600 give startX (1080 - 600) / 2 = 240.
		startX = (screenW - viewWidth) / 2;
		startY = screenH / 3;
		this.alarm = alarm;
		super.initWindow();

	}

	@Override
	public void findViewById() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_oncedate = (TextView) findViewById(R.id.tv_oncedate);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_cancelAlarm = (TextView) findViewById(R.id.tv_cancelAlarm);
		tv_editAlarm = (TextView) findViewById(R.id.tv_editAlarm);
		tv_addalarm = (TextView) findViewById(R.id.tv_addalarm);
		tv_cancelAlarm.setOnClickListener(this);
		tv_editAlarm.setOnClickListener(this);
		tv_addalarm.setOnClickListener(this);
	}

	@Override
	public void initWidgets() throws Exception {
		initData();
	}

	/**
	 * With a null alarm the texts keep whatever they showed before; the time and the date are both
	 * taken from getFirsttime.
	 */
	public void initData() {
		if (alarm != null) {
			tv_time.setText(StringUtil.longDate2String5(alarm.getFirsttime()));
			tv_oncedate.setText(StringUtil.longDate2String3(alarm
					.getFirsttime()));
			tv_label.setText(alarm.getMessage());
		}

	}

	public Alarm getAlarm() {
		return alarm;
	}

	public void setAlarm(Alarm alarm) {
		this.alarm = alarm;
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancelAlarm:
			removeFloatWin();
			break;
		case R.id.tv_editAlarm:
			// The editor gets the alarm and isedit = true; FLAG_ACTIVITY_NEW_TASK is needed
			// because mContext need not be an Activity.
			Intent intent = new Intent(mContext, SetAlarmActivity.class);
			intent.putExtra("alarm", alarm);
			intent.putExtra("isedit", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(intent);
			removeFloatWin();
			break;
		case R.id.tv_addalarm:
			// Saving leaves the window open; the stored row is looked up again by its first time,
			// and that row is what gets scheduled.
			AlarmDao adao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
					.getAlarmDao());
			adao.addAlarm(alarm);
			AlarmUtil.setAlarm(mContext, adao.getAlarmByBellTime(alarm.getFirsttime()), true);
			break;

		default:
			break;
		}
	}

	private void removeFloatWin() {
		MyWindowManager.getInstance().removeBaseViewWindow();
	}

}
