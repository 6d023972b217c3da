/*
 * Help screen for the floating-window permission: it sets the title, lets PetUtil.setAlertWinText
 * fill the hint and settings texts, and routes clicks to onClick, where back closes the screen and
 * the settings text opens the system app-details page.
 */
package com.zalneren.petalarm.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.util.PetUtil;

public class AlertWinHelpActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton btn_back;
	private TextView tv_title,tv_alert_setting,tv_tishi;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_alert_win_help);
	}

	@Override
	public void findViewById() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_alert_setting=(TextView) findViewById(R.id.tv_alert_setting);
		tv_tishi= (TextView)findViewById(R.id.tv_tishi);
		btn_back.setOnClickListener(this);
	
	}

	@Override
	public void initWidgets() throws Exception  {
		tv_title.setText("悬浮窗设置");
		PetUtil.setAlertWinText(mContext, tv_tishi, tv_alert_setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_alert_setting:
			// The details page is opened for the fixed package name "com.zalneren.pet", not one
			// read from the running app.
			Uri packageURI = Uri.parse("package:com.zalneren.pet");
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			startActivity(intent);
			
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
