/*
 * Collects profile details and creates the daily drink-water reminders. Gender, birthday, height
 * and weight are only written into their TextViews, and drinkWaterAlarm does not read them. The
 * finish button queries alarms of type 1. If there are none, it inserts seven daily alarms at
 * fixed times. It then schedules every type-1 alarm through AlarmUtil and closes the screen.
 */
package com.zalneren.petalarm.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.DensityUtil;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.StringUtil;
import com.zalneren.petalarm.view.ActionSheetDialog;
import com.zalneren.petalarm.view.CustomDialog;

import java.util.Calendar;
import java.util.List;

public class WaterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_finish, tv_title;
	private RelativeLayout rl_gender, rl_birthday, rl_height, rl_weight;

	static final int SHOW_DATE = 20;

	/**
	 * The id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Before the picker opens these hold picker values, with a 0-based month. After onDateSet,
	 * mMonth holds the 1-based month used for display.
	 */
	private int mYear, mMonth, mDay;

	private TextView tv_gender, tv_birthday, tv_height, tv_weight;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// DatePicker months are 0-based, so March arrives as 2 and is stored and shown as 3.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_water);
	}

	@Override
	public void findViewById() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_height = (RelativeLayout) findViewById(R.id.rl_height);
		rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
		btn_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_weight.setOnClickListener(this);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
	}

	@Override
	public void initWidgets() throws Exception {
		tv_title.setText("喝水提醒");
		tv_finish.setText("创建");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_gender:
			setGender();
			break;
		case R.id.rl_birthday:
			// The suggested date is today minus 20 years. Activity-managed dialogs call
			// onCreateDialog only the first time an id is shown, so these values seed the picker
			// only on that first showing.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR) - 20;
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			showDialog(DATE_DIALOG_ID);
			LogHelper.d("wateractivity", "------------");
			break;
		case R.id.rl_height:
			setInputValue(1);
			break;
		case R.id.rl_weight:
			setInputValue(2);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_finish:
			drinkWaterAlarm();
			break;
		default:
			break;
		}
	}

	private void setGender() {
		new ActionSheetDialog(mContext).builder().setTitle("请选择性别")
				.setCanceledOnTouchOutside(true).setCancelable(true)
				.addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						tv_gender.setText("男");
					}
				}).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						tv_gender.setText("女");
					}
				}).show();
	}

	/**
	 * Returns null for any id other than DATE_DIALOG_ID.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	private void updateDisplay() {
		// There is no zero padding. Year 2004, month 3, day 7 becomes "2004-3-7".
		String birthdate = mYear + "-"+ mMonth + "-"+ mDay;
		tv_birthday.setText(birthdate);
	}

	/**
	 * A flag of 1 means height in cm, and any other value means weight in kg. The field accepts
	 * digits only. On confirm the trimmed text gets the unit appended, so empty input shows just
	 * "cm" or "kg".
	 */
	private void setInputValue(final int flag) {
		final EditText et_value = new EditText(mContext);
		et_value.setBackgroundResource(R.drawable.ic_login_input_bg);
		et_value.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_value.setTextSize(14f);
		et_value.setHeight(DensityUtil.dip2px(mContext, 30));
		if (flag == 1) {
			et_value.setHint("请输入身高，单位cm");
		} else {
			et_value.setHint("请输入体重，单位kg");
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(flag == 1 ? "设置身高" : "设置体重");
		builder.setContentView(et_value);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if (flag == 1) {
					tv_height.setText(et_value.getText().toString().trim()
							+ "cm");
				} else {
					tv_weight.setText(et_value.getText().toString().trim()
							+ "kg");
				}
				dialog.dismiss();
			}
		});
		CustomDialog customDialog = builder.create();
		// Turned off so an outside tap cannot dismiss the dialog. It closes only through one of
		// its two buttons.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}

	/**
	 * Only the first run with no type-1 alarms creates the defaults. Later runs just reschedule
	 * the existing rows, so pressing finish again does not duplicate them.
	 */
	private void drinkWaterAlarm() {
		DatabaseHelper mDatabaseHelper = DatabaseHelper.getDatabaseHelper();
		AlarmDao dao = new AlarmDao(mDatabaseHelper.getAlarmDao());
		List<Alarm> list = dao.getAlarmByType(1);
		if (list.size() < 1) {
			// 首次创建时写入默认的每日喝水提醒
			setDrinkWater(mContext,StringUtil.getDrinkWater("9:00"));
			setDrinkWater(mContext,StringUtil.getDrinkWater("10:00"));
			setDrinkWater(mContext,StringUtil.getDrinkWater("11:30"));
			setDrinkWater(mContext,StringUtil.getDrinkWater("13:30"));
			setDrinkWater(mContext,StringUtil.getDrinkWater("15:00"));
			setDrinkWater(mContext,StringUtil.getDrinkWater("18:00"));
			setDrinkWater(mContext,StringUtil.getDrinkWater("22:00"));
			// Reads the table again so that the alarms just inserted are the ones handed to
			// AlarmUtil.
			startDrinkWater(dao.getAlarmByType(1));
		} else {
			startDrinkWater(list);
		}
		finish();
	}

	/**
	 * firsttime is a millisecond timestamp compared with the current clock. Every alarm is saved
	 * as type 1, repeating every 86,400,000 ms, with the default bell stored as its resource id in
	 * string form.
	 */
	private void setDrinkWater(Context mContext,long firsttime) {
		long cur_time = System.currentTimeMillis();
		// 时间已过则推迟到明天
		long nextTime = (firsttime <= cur_time) ? (firsttime + 1000 * 60 * 60
				* 24) : firsttime;
		Alarm alarm = new Alarm();
		alarm.setFirsttime(nextTime);
		alarm.setRepeatingtime(1000 * 60 * 60 * 24);
		alarm.setAlarmtype(1);
		alarm.setIsrepeating("1");
		alarm.setEnable("1");
		alarm.setRepeatingcycle("127");
		alarm.setBellurl(String.valueOf(R.raw.default_bell));
		alarm.setBellname("默认铃声");
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		// The row count returned by addAlarm is only logged. A failed insert does not stop the
		// remaining defaults.
		int count = dao.addAlarm(alarm);// 添加闹钟到数据库
		LogHelper.d("alarmdao", "count = " + count);
	}

	/**
	 * Schedules each alarm separately with AlarmUtil.setAlarm, passing false. The list comes
	 * straight from the DAO query.
	 */
	private void startDrinkWater(List<Alarm> list) {
		for (Alarm alarm : list) {
			AlarmUtil.setAlarm(mContext, alarm, false);// 设置闹钟

		}
	}

}
