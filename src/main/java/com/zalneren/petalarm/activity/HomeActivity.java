/*
 * Main alarm screen: every alarm from AlarmDao is shown in a ListView through a QuickAdapter, and
 * the list is reloaded from the database on each onResume and after each change. Each row's switch
 * icon writes the flipped enable flag through the DAO, refreshes the list, then cancels or
 * schedules the system alarm through AlarmUtil. Tapping a row opens SetAlarmActivity in edit mode,
 * and a long press deletes the alarm after a dialog. Other buttons open the pet window, settings,
 * water or new-alarm screens. The back key exits only when pressed twice within two seconds,
 * tracked by a static flag.
 */
package com.zalneren.petalarm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.petalarm.R;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.PetUtil;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.util.StringUtil;
import com.zalneren.petalarm.view.CustomDialog;
import com.zalneren.petalarm.view.sectorview.ArcMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_seehelp, tv_tishi, tv_alert_setting, tv_noalarmtext;
	private Button btn_alarm_alert, btn_event_alert, btn_drink_alert;
	private ImageButton btn_addalarm;
	private LinearLayout ll_alert_win,ll_menu;
	private ListView lv_alarm;
	private QuickAdapter<Alarm> mAdapter;
	private ImageView img_openpet,img_opensetting;
	/**
	 * ITEM_DRAWABLES and ITEM_TEXT are parallel arrays: index i pairs an icon with its label, so
	 * both must keep the same length and order.
	 */
	private final static int[] ITEM_DRAWABLES = { R.drawable.plan,
		R.drawable.time, R.drawable.wanter, R.drawable.btn_more};
	private final static String[] ITEM_TEXT = { "事件提醒", "定闹钟", "喝水",
			"更多" };

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void findViewById() {
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		tv_seehelp = (TextView) findViewById(R.id.tv_seehelp);
		tv_alert_setting = (TextView) findViewById(R.id.tv_alert_setting);
		tv_noalarmtext = (TextView) findViewById(R.id.tv_noalarmtext);
		btn_alarm_alert = (Button) findViewById(R.id.btn_alarm_alert);
		btn_event_alert = (Button) findViewById(R.id.btn_event_alert);
		btn_drink_alert = (Button) findViewById(R.id.btn_drink_alert);
		btn_addalarm=(ImageButton) findViewById(R.id.btn_addalarm);
		ll_alert_win = (LinearLayout) findViewById(R.id.ll_alert_win);
		ll_menu=(LinearLayout) findViewById(R.id.ll_menu);
		lv_alarm = (ListView) findViewById(R.id.lv_alarm);
		img_openpet=(ImageView) findViewById(R.id.img_openpet);
		img_opensetting=(ImageView) findViewById(R.id.img_opensetting);
		btn_addalarm.setOnClickListener(this);
		img_openpet.setOnClickListener(this);
		img_opensetting.setOnClickListener(this);
		btn_alarm_alert.setOnClickListener(this);
		btn_event_alert.setOnClickListener(this);
		btn_drink_alert.setOnClickListener(this);
		String phonetype = PetUtil.getPhoneModule();
		LogHelper.d("HomeActivity", "phonetype = " + phonetype
				+ ";android.os.Build.MANUFACTURER="
				+ Build.MANUFACTURER);
		// Fills the tip text and the settings-link text of the alert banner through PetUtil.
		PetUtil.setAlertWinText(mContext, tv_tishi, tv_alert_setting);
	}

	@Override
	public void initWidgets() throws Exception {
		ll_alert_win.setVisibility(View.VISIBLE);
		initListView();
		SharedPreferenceUtil sp = new SharedPreferenceUtil(mContext,
				"pet");
		// The "pet" preference decides the banner: when the pet is open the banner is hidden,
		// otherwise it stays visible.
		boolean isOpenPet = sp.getIsOpenPet();
		if (isOpenPet) {
			ll_alert_win.setVisibility(View.GONE);
		} else {
			ll_alert_win.setVisibility(View.VISIBLE);
		}
		tv_seehelp.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// Reloading here makes alarms added, edited or deleted in other screens show up when this
		// screen comes back.
		updateListView();
		super.onResume();
	}

	private void initListView() {
		// Binds each Alarm to one item_alarm_list row: formatted time, a date-or-cycle line, the
		// message and an on/off icon.
		mAdapter = new QuickAdapter<Alarm>(mContext, R.layout.item_alarm_list) {
			@Override
			protected void convert(BaseAdapterHelper helper, Alarm item) {
				String timeStr = StringUtil
						.longDate2String5(item.getFirsttime());
				String dateStr;
				// Flags are the strings "1" and "0" compared with equals, so a null flag would
				// throw here. A repeating alarm shows its cycle text; a one-off alarm shows the
				// date of its first time.
				if (item.getIsrepeating().equals("1")) {
					dateStr = AlarmUtil.getAlarmCycle(item
							.getRepeatingcycle());
				} else {
					dateStr = StringUtil.longDate2String3(item
							.getFirsttime());
				}
				helper.setText(R.id.tv_time, timeStr);
				helper.setText(R.id.tv_date, dateStr);
				helper.setText(R.id.tv_label, item.getMessage());
				if (item.getEnable().equals("1")) {
					helper.setImageResource(R.id.img_enable,
							R.drawable.btn_alarm_on);
				} else {
					helper.setImageResource(R.id.img_enable,
							R.drawable.btn_alarm_off);
				}
				// The final copy lets the click listener change this row's own Alarm object in
				// place; offAlarm or startAlarm then persists it and reloads the list.
				final Alarm alarm=item;
				helper.setOnClickListener(R.id.img_enable, new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (alarm.getEnable().equals("1")) {
							alarm.setEnable("0");
							offAlarm(alarm);
						} else {
							alarm.setEnable("1");
							startAlarm(alarm);
						}					
					}	
				});
			}
		};
		lv_alarm.setAdapter(mAdapter);
		updateListView();
		lv_alarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(mContext,
						SetAlarmActivity.class);
				// The whole Alarm travels as the "alarm" extra, and isedit true tells
				// SetAlarmActivity to edit it rather than create a new one. This screen finishes,
				// so leaving that screen does not come back to this instance.
				intent.putExtra("alarm", mAdapter.getItem(position));
				intent.putExtra("isedit", true);
				startActivity(intent);
				finish();
			}
		});
		// Returning true consumes the long press, so the row's normal click handler does not also
		// fire.
		lv_alarm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, final int position, long arg3) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						mContext);
				builder.setTitle("删除闹钟");
				builder.setMessage("是否删除该闹钟");
				builder.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Deletion sits on the button labelled 确定, which is set as the negative button;
				// the 取消 button only dismisses.
				builder.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Order matters: both getItem(position) reads must come before
								// remove(position), because removal shifts the positions.
								AlarmDao dao=new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
								dao.deleteAlarmById(mAdapter.getItem(position).getAlarmid());
								AlarmUtil.cancelAlarm(mContext,mAdapter.getItem(position));
								mAdapter.remove(position);
								// Reloads from the database; if this was the last alarm, the list
								// is hidden and the empty-state text is shown.
								updateListView();
								dialog.dismiss();
								
							}
						});
				builder.create().show();
				return true;
			}
		});
	}

	/**
	 * Copies the DAO result into a new list and passes it to replaceAll. When the list is empty,
	 * the adapter is left as it is and only the visibility of the list and the empty-state text
	 * changes.
	 */
	private void updateListView() 
	{
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
				.getAlarmDao());
		List<Alarm> list =new ArrayList<Alarm>(dao
				.getAllAlarm());
		if (list != null && list.size() > 0) {
			lv_alarm.setVisibility(View.VISIBLE);
			tv_noalarmtext.setVisibility(View.GONE);
			mAdapter.replaceAll(list);
			LogHelper.d("xxxxxx", "alarm = " + list.get(0));
		} else {
			lv_alarm.setVisibility(View.GONE);
			tv_noalarmtext.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_seehelp:
			Intent intent = new Intent();
			intent.setClass(mContext, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_alert_setting:
			// Opens the system app-details page for the package named in the URI.
			Uri packageURI = Uri.parse("package:com.zalneren.pet");
			Intent intent2 = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			startActivity(intent2);
			break;
		// Switches to the floating pet: clears the small-window flag, swaps the small window for
		// the big one and closes this screen.
		case R.id.img_openpet:
			Consts.isShowSmall = false;
			MyWindowManager.getInstance().removeSmallWindow();
			MyWindowManager.getInstance().createBigWindow();
			finish();
			break;
		case R.id.img_opensetting:
			Intent in=new Intent();
			in.setClass(mContext, SettingActivity.class);
			startActivity(in);
			break;
		// Both add-alarm entry points finish this screen after opening SetAlarmActivity. The water
		// screen does not finish it, so back returns here.
		case R.id.btn_alarm_alert:
			Intent in2 = new Intent();
			in2.setClass(mContext, SetAlarmActivity.class);
			startActivity(in2);
			finish();
			break;
		case R.id.btn_drink_alert:
			Intent intent1 = new Intent();
			intent1.setClass(mContext, WaterActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_addalarm:
			Intent in3 = new Intent();
			in3.setClass(mContext, SetAlarmActivity.class);
			startActivity(in3);
			finish();
			break;
		}
	}

	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			TextView item = new TextView(mContext);
			Drawable img = getResources().getDrawable(
					ITEM_DRAWABLES[i]);
			img.setBounds(0, 0, img.getMinimumWidth(),
					img.getMinimumHeight());
			item.setCompoundDrawables(null, img, null, null);
			item.setGravity(Gravity.CENTER);
			item.setText(ITEM_TEXT[i]);
			item.setTextSize(12);
			item.setId(i);
			menu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(HomeActivity.this,
							"position:" + v.getId(), Toast.LENGTH_SHORT)
							.show();
					switch (v.getId()) {
					case 1:
						Intent intent1 = new Intent();
						intent1.setClass(mContext, SetAlarmActivity.class);
						startActivity(intent1);
						finish();
						break;
					case 2:
						AlarmDao dao1 = new AlarmDao(DatabaseHelper
								.getDatabaseHelper().getAlarmDao());
						dao1.getAlarmByType(1);
						Intent intent = new Intent();
						intent.setClass(mContext, WaterActivity.class);
						startActivity(intent);
						break;
					case 3:
						Intent in = new Intent();
						in.setClass(mContext, MoreActivity.class);
						startActivity(in);
						break;
					}
				}
			});
		}
	}

	/**
	 * The database is written before the refresh, so the reloaded row shows the new off state.
	 * After that, the system alarm is cancelled.
	 */
	private void offAlarm(Alarm alarm) {
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
				.getAlarmDao());
		dao.updateAlarmById(alarm);
		updateListView();
		AlarmUtil.cancelAlarm(mContext, alarm);
	}

	/**
	 * Same order as offAlarm, but the alarm is scheduled again through AlarmUtil.setAlarm with
	 * true.
	 */
	private void startAlarm(Alarm alarm) {
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper()
				.getAlarmDao());
		dao.updateAlarmById(alarm);
		updateListView();
		AlarmUtil.setAlarm(mContext, alarm, true);
	}

	/**
	 * Static, so the flag is shared by every HomeActivity instance. It is reset from the Timer's
	 * own thread.
	 */
	private static Boolean isExit = false;

	/**
	 * On the first press the flag is set, a toast is shown and a reset is scheduled for 2000 ms
	 * later. A second press before the reset saves the anim_dabai_meigui image in the "pet"
	 * preferences and exits through PetUtil. Example: presses at 0 ms and 1500 ms exit; presses at
	 * 0 ms and 2500 ms only show the toast again.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标志

		} else {
			SharedPreferenceUtil sp = new SharedPreferenceUtil(mContext, "pet");
			sp.setImgDraw(R.drawable.anim_dabai_meigui);
			PetUtil.exitApp(mContext);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, so the activity is never closed by the
		// back key alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
