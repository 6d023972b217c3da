/*
 * Screen for adding a new alarm or editing an existing one, chosen by whether the launching intent
 * carries an "alarm" extra. findViewById wires every control to onClick, and initWidgets then
 * fills in defaults and any alarm being edited, so it expects those views to be in place. The
 * picked time and date, the repeat or once mode, the seven-day weeks array and the chosen music
 * are shared fields that the pickers, day toggles and bell result all update. finishAlarm checks
 * them, saves the alarm through AlarmDao, reloads it, schedules it with AlarmUtil and returns to
 * HomeActivity.
 */
package com.zalneren.petalarm.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.bean.Music;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.DensityUtil;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.StringUtil;
import com.zalneren.petalarm.view.CustomDialog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 添加闹钟、修改闹钟
 * @Package com.zalneren.petalarm.activity 
 */
public class SetAlarmActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code for SelectBellActivity, matched again in onActivityResult to pick up the chosen
	 * song.
	 */
	private final static int SELECTBELLSONG = 1001;
	
	private TextView tv_title;//标题
	
	private TextView tv_finish;//完成
	
	private TextView tv_time;//时间选择
	
	private Button btn_repeat;//重复
	
	private Button btn_once;//单次
	
	private TextView tv_oncedate;//日期

	private LinearLayout ll_repeat;//重复，日期容器	
	
	private RelativeLayout rl_label;//标签
	
	private TextView tv_label;//标签内容
	
	private RelativeLayout rl_bell;//铃声
	private TextView tv_bell;//铃声内容
	
	private RelativeLayout rl_time;//时间
	
	/**
	 * Both stay -1 until currrentDate runs; it fills defaults only while both are still -1.
	 */
	private int mHour = -1, mMinute =-1;//选择时间控件
	
	/**
	 * mMonth is 1-based (1 to 12), unlike Calendar and DatePicker, so one is added or subtracted
	 * wherever they meet.
	 */
	private int mYear = -1, mMonth = -1, mDay = -1;//选择日期控件
	
	private TextView tv_everyday;//每天
	private TextView tv_weekend;//周末
	private TextView tv_workday;//工作日
	
	private TextView tv_monday;//星期一
	private TextView tv_tuesday;//星期二
	private TextView tv_wednesday;//星期三
	private TextView tv_thursday;//星期四
	private TextView tv_friday;//星期五
	private TextView tv_saturday;//星期六
	private TextView tv_sunday;//星期日
	
	private Music music;//铃声
	/**
	 *1：重复，0：单次 
	 */
	private int isRepeat = 1;//默认重复
	/**
	 * 是否是编辑
	 */
	private boolean isEdit = false;
	
	private ImageButton btn_back;//返回
	
	/**
	 * One flag per day, index 0 is Monday and index 6 is Sunday; the default {1,1,1,1,1,0,0} is
	 * the workday pattern, which repeatCycle turns into 31.
	 */
	private int[] weeks = new int[]{1, 1, 1, 1, 1, 0, 0};
	/**
	 * Filled in the same Monday-first order as weeks in initWidgets, so weeksTV[i] shows weeks[i].
	 */
	private TextView[] weeksTV = new TextView[7];//星期
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_setalarm);
		// The default bell stores the raw resource id as a string in place of a URL; an edited
		// alarm or a bell result replaces it.
		music = new Music();
		music.setMusicname("默认铃声");
		music.setMusicurl(String.valueOf(R.raw.default_bell));
	}

	@Override
	public void findViewById() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_everyday = (TextView) findViewById(R.id.tv_everyday);
		tv_weekend = (TextView) findViewById(R.id.tv_weekend);
		tv_workday = (TextView) findViewById(R.id.tv_workday);
		tv_monday = (TextView) findViewById(R.id.tv_monday);
		tv_tuesday = (TextView) findViewById(R.id.tv_tuesday);
		tv_wednesday = (TextView) findViewById(R.id.tv_wednesday);
		tv_thursday = (TextView) findViewById(R.id.tv_thursday);
		tv_friday = (TextView) findViewById(R.id.tv_friday);
		tv_saturday = (TextView) findViewById(R.id.tv_saturday);
		tv_sunday = (TextView) findViewById(R.id.tv_sunday);
		tv_oncedate = (TextView) findViewById(R.id.tv_oncedate);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_bell = (TextView) findViewById(R.id.tv_bell);
		btn_repeat = (Button) findViewById(R.id.btn_repeat);
		btn_once = (Button) findViewById(R.id.btn_once);
		ll_repeat = (LinearLayout) findViewById(R.id.ll_repeat);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		rl_label = (RelativeLayout) findViewById(R.id.rl_label);
		rl_bell = (RelativeLayout) findViewById(R.id.rl_bell);
		
		btn_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		btn_repeat.setOnClickListener(this);
		btn_once.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		rl_label.setOnClickListener(this);
		rl_bell.setOnClickListener(this);
		tv_everyday.setOnClickListener(this);
		tv_weekend.setOnClickListener(this);
		tv_workday.setOnClickListener(this);
		tv_monday.setOnClickListener(this);
		tv_tuesday.setOnClickListener(this);
		tv_wednesday.setOnClickListener(this);
		tv_thursday.setOnClickListener(this);
		tv_friday.setOnClickListener(this);
		tv_saturday.setOnClickListener(this);
		tv_sunday.setOnClickListener(this);
		tv_oncedate.setOnClickListener(this);
	}

	@Override
	public void initWidgets() throws Exception {
		// Must run before currrentDate and initAlarm, because setBellWeekBGColor reads weeksTV and
		// would fail on null entries.
		weeksTV[0] = tv_monday;
		weeksTV[1] = tv_tuesday;
		weeksTV[2] = tv_wednesday;
		weeksTV[3] = tv_thursday;
		weeksTV[4] = tv_friday;
		weeksTV[5] = tv_saturday;
		weeksTV[6] = tv_sunday;
		tv_title.setText("添加闹钟");
		tv_finish.setText("添加");
		currrentDate();
		//是否有闹钟数据
		initAlarm();
	}
	/**
	 * 初始化闹铃
	 */
	private void initAlarm() {
		// Edit mode also needs a stored alarm id; finishAlarm updates only when both hold and adds
		// a new record otherwise.
		isEdit = getIntent().getBooleanExtra("isedit", false);
		Alarm alarm = (Alarm)getIntent().getSerializableExtra("alarm");
		if (alarm != null) {
			LogHelper.d("initalarmtest", 
					"initAlarm = " + alarm.toString());
			tv_title.setText("修改闹钟");
			tv_finish.setText("修改");
			tv_bell.setText(alarm.getBellname());
			tv_label.setText(alarm.getMessage());
			// This runs while weeks still holds its default, so the repeat branch sees 31 rather
			// than 0 and keeps it; the real days are loaded next.
			setOnceOrRepeat(alarm.getIsrepeating().equals("1") ? true : false);
			//重复周期（二进制，最低位为星期一）
			int cy = 0;
			try {
				cy = Integer.parseInt(alarm.getRepeatingcycle());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The stored cycle is read back bit by bit from the lowest bit, which is Monday; for
			// 96 the string is "1100000", so the loop sets weeks[5] and weeks[6] and leaves the
			// rest 0 after the reset above.
			String cycle = Integer.toBinaryString(cy);
			for (int k = 0; k < weeks.length; k++) {
				weeks[k] = 0;
			}
			for (int i = cycle.length()-1, j = 0; i >= 0; i--) {
				weeks[j++] = Integer.parseInt(String.valueOf(cycle.charAt(i)));
			}
			
			// For 127, 96 or 31 this lights the matching preset and rewrites weeks with the same
			// pattern; any other value only turns the presets white.
			setBellWeekLabelBGColor(cy);
			setBellWeekBGColor();
			
			Calendar calendar = Calendar.getInstance();
			// The time comes back in the device's default zone, as the defaults are read.
			calendar.setTimeInMillis(alarm.getFirsttime());
			// Only a once alarm takes its date from the stored time; a repeating one keeps the
			// date currrentDate set, and finishAlarm builds its time from that date.
			mHour = calendar.get(Calendar.HOUR_OF_DAY);
			mMinute = calendar.get(Calendar.MINUTE);
			if (alarm.getIsrepeating().equals("0")) {
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH) + 1;
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
			}
			tv_time.setText(getTextTime());
			tv_oncedate.setText(getTextDate());
			music.setMusicname(alarm.getBellname());
			music.setMusicurl(alarm.getBellurl());
		} else {
			//设置星期背景
			setBellWeekLabelBGColor(31);
			setBellWeekBGColor();
		}
	}
	/**
	 * 日期字符串
	 * @return
	 */
	private String getTextDate() {
		// Pads month and day to two digits, so month 3 and day 9 give the year followed by
		// "-03-09".
		String text = mYear + "-";
		if (mMonth < 10) {
			text += "0" + mMonth;
		} else {
			text += mMonth;
		}
		text += "-";
		if (mDay < 10) {
			text += "0" + mDay;
		} else {
			text += mDay;
		}
		
		return text;
	}
	/**
	 * 时间字符串
	 * @return
	 */
	private String getTextTime() {
		String text = "";
		// Pads both parts to two digits, so 7 and 5 give "07:05".
		if (mHour < 10) {
			text = "0" + mHour;
		} else {
			text = mHour + "";
		}
		
		text += ":";
		
		if (mMinute < 10) {
			text += "0" + mMinute;
		} else {
			text += mMinute + "";
		}
		
		return text;
	}
	
	/**
	 * Swaps the radio icons and shows either the weekday row or the date field; the bounds must be
	 * set because setCompoundDrawables draws nothing without them.
	 */
	private void setOnceOrRepeat(boolean isRepeat) {
		if (isRepeat) {
			this.isRepeat = 1;
			Drawable drawablea = getResources().getDrawable(R.drawable.radio_active);
			Drawable drawableb = getResources().getDrawable(R.drawable.radio_normal);
			drawablea.setBounds(0, 0, drawablea.getMinimumWidth(), drawablea.getMinimumHeight());
			drawableb.setBounds(0, 0, drawableb.getMinimumWidth(), drawableb.getMinimumHeight());
			btn_repeat.setCompoundDrawables(drawablea, null, null, null);
			btn_once.setCompoundDrawables(drawableb, null, null, null);
			
			ll_repeat.setVisibility(View.VISIBLE);
			tv_oncedate.setVisibility(View.GONE);
			// Switching to repeat with no day chosen falls back to the workday preset, so the
			// finish check never sees an empty cycle through this path.
			if (repeatCycle() == 0) {
				setBellWeekLabelBGColor(31);
				setBellWeekBGColor();
				
			}
		} else {
			this.isRepeat = 0;
			Drawable draablea = getResources().getDrawable(R.drawable.radio_active);
			Drawable drawableb = getResources().getDrawable(R.drawable.radio_normal);
			draablea.setBounds(0, 0, draablea.getMinimumWidth(), draablea.getMinimumHeight());
			drawableb.setBounds(0, 0, drawableb.getMinimumWidth(), drawableb.getMinimumHeight());
			btn_repeat.setCompoundDrawables(drawableb, null, null, null);
			btn_once.setCompoundDrawables(draablea, null, null, null);
			
			ll_repeat.setVisibility(View.GONE);
			tv_oncedate.setVisibility(View.VISIBLE);
			// Zero matches no preset, so this only whitens the three labels; weeks keeps its
			// values, and switching back to repeat shows the same days again.
			setBellWeekLabelBGColor(0);
			setBellWeekBGColor();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_time://时间选择
			selectTime();
			break;
		case R.id.btn_repeat://重复设置
			setOnceOrRepeat(true);
			break;
		case R.id.btn_once://单次设置
			setOnceOrRepeat(false);
			break;
		case R.id.tv_everyday://每天
			// 127 is all seven bits, 96 is bits 5 and 6 (Saturday, Sunday), 31 is bits 0 to 4
			// (Monday to Friday).
			setBellWeekLabelBGColor(127);
			break;
		case R.id.tv_weekend://周末
			setBellWeekLabelBGColor(96);
			break;
		case R.id.tv_workday://工作日
			setBellWeekLabelBGColor(31);
			break;
		case R.id.tv_monday://星期一
			selectWeeks(0);
			break;
		case R.id.tv_tuesday://星期二
			selectWeeks(1);
			break;
		case R.id.tv_wednesday://星期三
			selectWeeks(2);
			break;
		case R.id.tv_thursday://星期四
			selectWeeks(3);
			break;
		case R.id.tv_friday://星期五
			selectWeeks(4);
			break;
		case R.id.tv_saturday://星期六
			selectWeeks(5);
			break;
		case R.id.tv_sunday://星期日
			selectWeeks(6);
			break;
		case R.id.tv_oncedate://单次日期选择
			selectDate();
			break;
		case R.id.rl_label://设置标签
			setLabelMessage();
			break;
		case R.id.rl_bell://设置铃声
			Intent intent = new Intent(mContext, SelectBellActivity.class);
			startActivityForResult(intent, SELECTBELLSONG);
			break;
		case R.id.btn_back://返回按钮
			// Back opens HomeActivity and closes this screen without saving anything.
			Intent intent1 = new Intent(mContext, HomeActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.tv_finish://完成
			finishAlarm();
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化默认时间
	 */
	private void currrentDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		// The default is 300000 ms, which is five minutes ahead of now. The fields are read in
		// the device's zone, the one finishAlarm turns them back into a time with.
		calendar.setTimeInMillis(System.currentTimeMillis() + 300000);
		// Seeds the fields from five minutes ahead; near midnight this moves to the next day, so
		// 23:58 becomes 00:03 on the following date.
		if (mHour == -1 && mMinute == -1) {
			mHour = calendar.get(Calendar.HOUR_OF_DAY);
			mMinute = calendar.get(Calendar.MINUTE);
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH) + 1;
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		//设置时间
		tv_time.setText(getTextTime());
		//设置日期
		tv_oncedate.setText(getTextDate());
	}
	/**
	 * 选择时间
	 */
	private void selectTime() {
		// Opens in 24-hour mode at the current mHour and mMinute; the fields and text change only
		// when the user confirms.
		TimePickerDialog time = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				tv_time.setText(getTextTime());
			}
		}, mHour, mMinute, true);
		time.show();
	}
	/**
	 * 选择日期
	 */
	private void selectDate() {
		// DatePickerDialog takes a 0-based month, hence mMonth-1 on the way in and monthOfYear + 1
		// on the way back.
		DatePickerDialog datePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;
				tv_oncedate.setText(getTextDate());
			}
		}, mYear, mMonth-1, mDay);
		
		datePicker.show();
	}
	/**
	 * 选择星期
	 * @param position 周几索引
	 */
	private void selectWeeks(int position) {
		// Toggles one day and its color, then rechecks the whole set so that hand-picking exactly
		// Monday to Friday (31) lights the workday preset.
		if (weeks[position] == 0) {
			weeksTV[position]
					.setTextColor(getResources().getColor(R.color.blue));
			weeks[position] = 1;
		} else {
			weeksTV[position].setTextColor(getResources().getColor(
					R.color.white));
			weeks[position] = 0;
		}

		setBellWeekLabelBGColor(repeatCycle());
	}
	/**
	 * 星期选择转换为二进制数值
	 * @return
	 */
	private int repeatCycle() {
		// Each flag is put in front of the string, so weeks[0] ends up as the lowest bit; the
		// workday default gives "0011111", which is 31.
		String weekStr = "";
		for (int i = 0; i < weeks.length; i++) {
			weekStr = weeks[i] + weekStr;
		}

		// The string always has seven digits, so the value lies between 0 and 127.
		int cycle = Integer.valueOf(weekStr, 2);
		return cycle;
	}
	/**
	 * 设置周背景颜色
	 */
	private void setBellWeekBGColor() {
		for (int i = 0; i < weeks.length; i++) {
			// Logs whether each day view is present; the colour step below it dereferences the
			// view either way.
			if (weeksTV[i] == null) {
				LogHelper.d("xxxx", "weeksTV[i] == null " + i);
			} else {
				LogHelper.d("xxxx", "weeksTV[i] != null " + i);
			}
			// Repaints every day from weeks: blue means selected, white means not.
			if (weeks[i] == 0) {
				weeksTV[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				weeksTV[i].setTextColor(getResources().getColor(R.color.blue));
			}
		}
	}
	/**
	 * 格式标签（每天、周末、工作日）
	 * @param weekNumber
	 */
	private void setBellWeekLabelBGColor(int weekNumber) {
		// Only the three preset values rewrite weeks and repaint the days; any other value, such
		// as a custom set of days, leaves weeks as it is and only clears the preset highlight.
		if (weekNumber == 127) {//每天
			tv_everyday.setTextColor(getResources().getColor(R.color.blue));
			tv_weekend.setTextColor(getResources().getColor(R.color.white));
			tv_workday.setTextColor(getResources().getColor(R.color.white));
			weeks[0] = 1;
			weeks[1] = 1;
			weeks[2] = 1;
			weeks[3] = 1;
			weeks[4] = 1;
			weeks[5] = 1;
			weeks[6] = 1;

			setBellWeekBGColor();
		} else if (weekNumber == 96) {//周末
			tv_weekend.setTextColor(getResources().getColor(R.color.blue));
			tv_everyday.setTextColor(getResources().getColor(R.color.white));
			tv_workday.setTextColor(getResources().getColor(R.color.white));
			weeks[0] = 0;
			weeks[1] = 0;
			weeks[2] = 0;
			weeks[3] = 0;
			weeks[4] = 0;
			weeks[5] = 1;
			weeks[6] = 1;
			setBellWeekBGColor();
		} else if (weekNumber == 31) {//工作日
			tv_weekend.setTextColor(getResources().getColor(R.color.white));
			tv_everyday.setTextColor(getResources().getColor(R.color.white));
			tv_workday.setTextColor(getResources().getColor(R.color.blue));
			weeks[0] = 1;
			weeks[1] = 1;
			weeks[2] = 1;
			weeks[3] = 1;
			weeks[4] = 1;
			weeks[5] = 0;
			weeks[6] = 0;

			setBellWeekBGColor();
		} else {//无匹配标签
			tv_weekend.setTextColor(getResources().getColor(R.color.white));
			tv_everyday.setTextColor(getResources().getColor(R.color.white));
			tv_workday.setTextColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * 设置标签
	 */
	private void setLabelMessage() {
		// The edit box starts with the current label, trimmed, so cancelling leaves it unchanged.
		final EditText et_laben = new EditText(mContext);
		et_laben.setBackgroundResource(R.drawable.ic_login_input_bg);
		et_laben.setTextSize(14);
		et_laben.setHeight(DensityUtil.dip2px(mContext, 30));
		et_laben.setText(tv_label.getText().toString().trim());
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("设置标签");
		builder.setContentView(et_laben);
		// The button passed as positive, labelled 取消, only dismisses; the one passed as negative,
		// labelled 确定, copies the trimmed text into tv_label.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_label.setText(et_laben.getText().toString().trim());
						dialog.dismiss();
					}
				});
		CustomDialog progressDialog = builder.create();
		// Touching outside does not close it; only one of the two buttons does.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * 完成闹铃创建 或 修改闹铃
	 */
	private void finishAlarm() {
		//通过年月日(时分)得到时间戳
		long firsttime = StringUtil.getAlarmFirstTime(mYear + "-" + mMonth + "-" + mDay + " "
				+ mHour + ":" + mMinute);
		// The time string is built without leading zeros, so hour 7 and minute 9 appear as "7:9";
		// only a once alarm is refused for a past time, and a repeating one is saved with whatever
		// date the fields hold.
		if (isRepeat == 0 && firsttime < System.currentTimeMillis()){
			//不能设置过去的时间
			Toast.makeText(mContext, "不能设置过去的时间", Toast.LENGTH_LONG).show();
		} else if (isRepeat == 1 && repeatCycle() == 0) {
			// A repeating alarm with no day chosen would never fire.
			Toast.makeText(mContext, "请选择重复的日期", Toast.LENGTH_LONG).show();
		} else {
			// Reads the alarm extra again so that an edit keeps its id and any other stored
			// fields, which the setters below then overwrite.
			AlarmDao dao = new AlarmDao(DatabaseHelper
					.getDatabaseHelper()
					.getAlarmDao());
			Alarm alarm = (Alarm) getIntent().getSerializableExtra("alarm");
			if (alarm == null) {
				alarm = new Alarm();
			}
			// The type, enable, silent and vibrate values are fixed here for every alarm saved
			// from this screen, new or edited.
			alarm.setAlarmtype(2);
			alarm.setBellurl(music.getMusicurl());
			alarm.setBellname(tv_bell.getText().toString().trim());
			alarm.setEnable("1");
			alarm.setMessage(tv_label.getText().toString().trim());
			alarm.setSilent(1);
			alarm.setVibrate(1);
			if (isRepeat == 0) {//非重复
				//时间戳
				alarm.setFirsttime(firsttime);
				alarm.setIsrepeating("0");
				alarm.setRepeatingcycle("0");
			} else {
				//时间戳
				alarm.setFirsttime(firsttime);
				alarm.setIsrepeating("1");
				//星期二进制
				alarm.setRepeatingcycle(repeatCycle() + "");
			}
			// An alarm extra whose id is 0 is added as a new record even in edit mode.
			if (isEdit && alarm.getAlarmid() != 0) {
				//修改闹铃
				dao.updateAlarmById(alarm);
				LogHelper.d("updatealarm", "alarm = " + alarm.toString());
			} else {
				//新建闹铃
				dao.addAlarm(alarm);
			}
			
			// The alarm is reloaded by its id, which create() fills in for a new one, so the stored
			// record is what gets scheduled, even when another alarm shares its time.
			Alarm alarm2 = dao.getAlarmById(alarm.getAlarmid());
			//设置闹钟
			AlarmUtil.setAlarm(mContext, alarm2, true);
			// After saving and scheduling, the screen hands back to HomeActivity and closes
			// itself.
			Intent intent = new Intent(mContext, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any result that carries data replaces music and the bell
		// name with its "song" extra.
		if (requestCode == SELECTBELLSONG && data != null) {
			music = (Music)data.getSerializableExtra("song");
			tv_bell.setText(music.getMusicname());
		}
	}
}
