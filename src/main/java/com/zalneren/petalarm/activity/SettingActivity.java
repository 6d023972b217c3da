/*
 * Settings screen that shows and edits the preferences stored in the "pet" SharedPreferenceUtil
 * file. initWidgets reads each stored value to set the size radio buttons and the on/off switch
 * images. Every click then goes through onClick. Size buttons go to setSize, switch images go to
 * setOffOrOn, and the rows open a help screen, a dialog that copies the contact number, or exit
 * the app. The drink-water switch also writes to the alarm table through AlarmDao, so that switch
 * reaches both the preference file and the database.
 */
package com.zalneren.petalarm.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.update.UpdateManager;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.PetUtil;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.view.ActionSheetDialog;
import com.zalneren.petalarm.view.CustomDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;
	private ImageView img_sport, img_event, img_yuyin, img_water, img_weather,img_showinlockview;
	private RelativeLayout rl_myaccount, rl_alertwinsetting, rl_contactme,
			rl_exit;
	private Button btn_big_size, btn_small_size, btn_middle_size;
	/**
	 * Created in setContentLayout, and every read or write of a setting in this class goes through
	 * it, so setContentLayout has to run before initWidgets or any click handler.
	 */
	private SharedPreferenceUtil sp;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_setting);
		sp = new SharedPreferenceUtil(mContext, "pet");
	}

	/**
	 * Binds the widgets and makes this activity the single click listener for all of them, so
	 * onClick must tell them apart by view id.
	 */
	@Override
	public void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_small_size = (Button) findViewById(R.id.btn_small_size);
		btn_small_size.setOnClickListener(this);
		btn_middle_size = (Button) findViewById(R.id.btn_middle_size);
		btn_middle_size.setOnClickListener(this);
		btn_big_size = (Button) findViewById(R.id.btn_big_size);
		btn_big_size.setOnClickListener(this);
		img_water = (ImageView) findViewById(R.id.img_water);
		img_event = (ImageView) findViewById(R.id.img_event);
		img_sport = (ImageView) findViewById(R.id.img_sport);
		img_weather = (ImageView) findViewById(R.id.img_weather);
		img_yuyin = (ImageView) findViewById(R.id.img_yuyin);
		img_showinlockview = (ImageView) findViewById(R.id.img_showinlockview);
		rl_myaccount = (RelativeLayout) findViewById(R.id.rl_myaccount);
		rl_alertwinsetting = (RelativeLayout) findViewById(R.id.rl_alertwinsetting);
		rl_contactme = (RelativeLayout) findViewById(R.id.rl_contactme);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		img_yuyin.setOnClickListener(this);
		img_showinlockview.setOnClickListener(this);
		img_water.setOnClickListener(this);
		img_event.setOnClickListener(this);
		img_sport.setOnClickListener(this);
		img_weather.setOnClickListener(this);
		rl_myaccount.setOnClickListener(this);
		rl_alertwinsetting.setOnClickListener(this);
		rl_contactme.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
	}

	/**
	 * Paints the stored state. setSize also writes the size back to sp, so reopening the screen
	 * rewrites the same value. For example, a stored size of 2 turns on only the middle radio.
	 */
	@Override
	public void initWidgets() throws Exception {
		tv_title.setText("设置");
		setSize(sp.getPetSize());
		setOffOrOnDraw(img_yuyin, sp.getIsOpenVoice());
		setOffOrOnDraw(img_showinlockview, sp.getIsShowInLockView());
		setOffOrOnDraw(img_event, sp.getIsOpenEventAlarm());
		setOffOrOnDraw(img_sport, sp.getIsOpenSportAlarm());
		setOffOrOnDraw(img_water, sp.getIsOpenDrinkWaterAlarm());
		setOffOrOnDraw(img_weather, sp.getIsOpenWeatherAlarm());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The size buttons map small to 1, middle to 2 and big to 3. These same numbers are what
		// setSize persists as the pet size.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_small_size:
			setSize(1);
			break;
		case R.id.btn_middle_size:
			setSize(2);
			break;
		case R.id.btn_big_size:
			setSize(3);
			break;
		case R.id.img_water:
			setOffOrOn(img_water);
			break;
		case R.id.img_event:
			setOffOrOn(img_event);
			break;
		case R.id.img_sport:
			setOffOrOn(img_sport);
			break;
		case R.id.img_weather:
			setOffOrOn(img_weather);
			break;
		case R.id.img_yuyin:
			setOffOrOn(img_yuyin);
			break;
		case R.id.img_showinlockview:
			setOffOrOn(img_showinlockview);
			break;
		case R.id.rl_alertwinsetting:
			intent = new Intent(mContext, AlertWinHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_contactme:
			callContact();
			break;
		case R.id.rl_exit:
			PetUtil.exitApp(mContext);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds an UpdateManager on this activity and passes 0 to checkUpdateInfo.
	 */
	private void checkUpdate() {
		new UpdateManager(SettingActivity.this).checkUpdateInfo(0);
	}

	/**
	 * Starts FloatWindowService and clears Consts.isShowSmall before creating the big window. It
	 * then finishes through PetApplication. If any of these steps throws, it opens HelpActivity
	 * instead.
	 */
	private void openBigWindow() {
		try {
			Intent intent = new Intent(mContext, FloatWindowService.class);
			startService(intent);
			Consts.isShowSmall = false;
			MyWindowManager.getInstance().createBigWindow();
			PetApplication.getInstance().finishActivity();
		} catch (Exception e) {
			Intent intent = new Intent(mContext, HelpActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows an action sheet with two pet entries. Both click handlers have empty bodies, so
	 * picking either one changes no state.
	 */
	private void selectPet() {
		new ActionSheetDialog(mContext).builder().setTitle("请选择宠物")
				.setCanceledOnTouchOutside(true).setCancelable(true)
				.addSheetItem("大白", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
					}
				}).addSheetItem("小白", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
					}
				}).show();
	}

	/**
	 * Works as a three-way radio group. Exactly one button gets the active drawable for flags 1 to
	 * 3. Any other flag leaves the buttons untouched but is still saved by sp.setPetSize.
	 */
	private void setSize(int flag) {
		Drawable radio_on = getResources().getDrawable(R.drawable.radio_active);
		Drawable radio_off = getResources().getDrawable(R.drawable.radio_normal);
		// setCompoundDrawables uses the drawable's own bounds, so without these calls the radio
		// icons would be drawn with empty bounds.
		radio_on.setBounds(0, 0, radio_on.getMinimumWidth(), radio_on.getMinimumHeight());
		radio_off.setBounds(0, 0, radio_off.getMinimumWidth(), radio_off.getMinimumHeight());
		if (flag == 1) {
			btn_big_size.setCompoundDrawables(radio_off,null,null,null);
			btn_middle_size.setCompoundDrawables(radio_off,null,null,null);
			btn_small_size.setCompoundDrawables(radio_on,null,null,null);
		} else if (flag == 2) {
			btn_big_size.setCompoundDrawables(radio_off,null,null,null);
			btn_middle_size.setCompoundDrawables(radio_on,null,null,null);
			btn_small_size.setCompoundDrawables(radio_off,null,null,null);
		} else if (flag == 3) {
			btn_big_size.setCompoundDrawables(radio_on,null,null,null);
			btn_middle_size.setCompoundDrawables(radio_off,null,null,null);
			btn_small_size.setCompoundDrawables(radio_off,null,null,null);
		}
		sp.setPetSize(flag);
	}

	/**
	 * Each branch flips one boolean preference and then redraws the image from the re-read value,
	 * so the picture always matches what was stored. The DAO is built on every call, even though
	 * only the water branch uses it.
	 */
	private void setOffOrOn(ImageView imgView) {
		AlarmDao dao = null;
		DatabaseHelper mDatabaseHelper = DatabaseHelper.getDatabaseHelper();
		dao = new AlarmDao(mDatabaseHelper.getAlarmDao());
		if (imgView.equals(img_yuyin)) {
			sp.setIsOpenVoice( !sp.getIsOpenVoice() ? true : false);
			setOffOrOnDraw(imgView, sp.getIsOpenVoice());
		} else if (imgView.equals(img_water)) {
			sp.setIsOpenDrinkWaterAlarm(!sp.getIsOpenDrinkWaterAlarm());
			setOffOrOnDraw(imgView, sp.getIsOpenDrinkWaterAlarm());
			// Besides flipping the preference, this passes 1 and the new state as 1 or 0 to
			// updateAlarmByAlarmAction. Turning water reminders off therefore also changes stored
			// alarm rows, not just the flag.
			dao.updateAlarmByAlarmAction(1,sp.getIsOpenDrinkWaterAlarm()?1:0);
		} else if(imgView.equals(img_event)){
			sp.setIsOpenEventAlarm(!sp.getIsOpenEventAlarm()?true:false);
			setOffOrOnDraw(imgView, sp.getIsOpenEventAlarm());
		} else if(imgView.equals(img_sport)){
			sp.setIsOpenSportAlarm(!sp.getIsOpenSportAlarm()?true:false);
			setOffOrOnDraw(imgView, sp.getIsOpenSportAlarm());
		} else if(imgView.equals(img_weather)){
			sp.setIsOpenWeatherAlarm(!sp.getIsOpenWeatherAlarm()?true:false);
			setOffOrOnDraw(imgView, sp.getIsOpenWeatherAlarm());
		} else if(imgView.equals(img_showinlockview)){
			sp.setIsShowInLockView(!sp.getIsShowInLockView()?true:false);
			setOffOrOnDraw(imgView, sp.getIsShowInLockView());
		}
	}

	/**
	 * Changes only the image. The caller is responsible for storing the matching value.
	 */
	private void setOffOrOnDraw(ImageView imgView, boolean isOn) {
		if (isOn) {
			imgView.setImageResource(R.drawable.btn_alarm_on);
		} else {
			imgView.setImageResource(R.drawable.btn_alarm_off);
		}
	}

	private void callContact() {
		String qq = getResources().getString(R.string.contactme_qq);
		copyQQ(qq);
	}

	/**
	 * Does nothing when the resource string is null. The positive slot carries the cancel label
	 * and only dismisses. The negative slot carries the copy label, copies the number, then
	 * dismisses.
	 */
	private void copyQQ(final String qq) {
		if (qq != null) {
			new CustomDialog.Builder(mContext).setTitle("是否复制QQ群号码到剪切板")
					.setMessage(qq)
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton("复制",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									copyText(mContext, qq);
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * 实现文本复制功能
	 */
	@SuppressLint("NewApi")
	private void copyText(Context context, String text) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the plain-text setText of android.content.ClipboardManager, which replaces whatever
		// the clipboard held before.
		cmb.setText(text);
	}

}
