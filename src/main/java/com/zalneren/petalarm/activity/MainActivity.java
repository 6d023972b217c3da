/*
 * Shows nothing of its own: it starts an update check, starts FloatWindowService, opens
 * HomeActivity, clears the first-launch flag in the "pet" preferences and finishes itself.
 */
package com.zalneren.petalarm.activity;

import android.content.Intent;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.update(this);
		
	}

	@Override
	public void findViewById() {
		
	}

	@Override
	public void initWidgets() throws Exception {
		SharedPreferenceUtil sp = new SharedPreferenceUtil(MainActivity.this,
				"pet");
		boolean isFirst = sp.getIsFirstIn();
		Intent intent1 = new Intent(mContext, FloatWindowService.class);
		startService(intent1);
		Intent intent = new Intent(mContext,
				HomeActivity.class);
		mContext.startActivity(intent);
		// The flag is cleared on every launch, whatever isFirst held.
		sp.setIsFirstIn(false);
		if (isFirst) {
			sp.setIsFirstIn(false);
		}

		finish();
	}

}
