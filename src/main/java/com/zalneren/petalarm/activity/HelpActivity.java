/*
 * Guide screen for when the floating window did not appear. setContentLayout logs whether PetUtil
 * reports the MIUI float-window permission; initWidgets shows the phone model and, for models
 * starting with "HM", at once opens the app-details settings page. Back returns to SettingActivity
 * when opened with "from" set to 1, and the step-5 text opens the same settings page through
 * openPermission.
 */
package com.zalneren.petalarm.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.PetUtil;

public class HelpActivity extends BaseActivity{
	private ImageButton btn_back;
	private TextView tv_title, tv_phonetype,tv_step5;
	
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_help);
		if (PetUtil.isMiuiFloatWindowOpAllowed(mContext)) {
			LogHelper.d("miuifloat", "=================");
		}else {
			LogHelper.d("miuifloat", "------------------");
		}
	}

	@Override
	public void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_phonetype = (TextView) findViewById(R.id.tv_phonetype);
		tv_step5 = (TextView) findViewById(R.id.tv_step5);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// "from" defaults to 0, so only a caller that passes 1 gets SettingActivity
				// started before this screen finishes.
				int from = getIntent().getIntExtra("from", 0);
				
				if (1==from) {
					Intent intent = new Intent(mContext, SettingActivity.class);
					startActivity(intent);
				}
				
				finish();
				
			}

		});
		tv_step5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openPermission();
			}
		});
	}

	@Override
	public void initWidgets() throws Exception {
		tv_title.setText("未弹出悬浮窗");
		String phonetype = PetUtil.getPhoneModule();
		// subSequence(0, 2) needs a model string of at least two characters; a shorter one throws,
		// which BaseActivity.onCreate catches and prints, leaving the phone-type text unset.
		if (phonetype.subSequence(0, 2).equals("HM")) {
			tv_phonetype.setText("您当前使用手机为:红米手机");
			Uri packageURI = Uri.parse("package:com.zalneren.pet");
			Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			startActivity(intent1);
			
		}else
			tv_phonetype.setText(phonetype);
	}
	
	
	
	/**
	 * Opens the system details page for the fixed package name "com.zalneren.pet".
	 */
	public void openPermission(){
		Uri packageURI = Uri.parse("package:com.zalneren.pet");
		Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		startActivity(intent1);
	}
	
}
