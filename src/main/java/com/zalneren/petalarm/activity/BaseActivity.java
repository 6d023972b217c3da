/*
 * Common base for the app's screens: onCreate records the activity in PetApplication's
 * activityList, then calls setContentLayout, findViewById and initWidgets in that order, while
 * onResume and onPause report to MobclickAgent.
 */
package com.zalneren.petalarm.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalneren.petalarm.app.PetApplication;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity{
	public Context mContext;
	
	public abstract void setContentLayout();
	public abstract void findViewById();
	public abstract void initWidgets() throws Exception;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set before the subclass hooks run, so they may already use mContext, as HelpActivity
        // does in setContentLayout.
        mContext=this;
        
        PetApplication.getInstance().activityList.add(this);
        
        setContentLayout();
        findViewById();
        // Any exception from initWidgets is only printed; the screen still opens with whatever was
        // set up before it.
        try {
			initWidgets();
		} catch (Exception e) {
    		e.printStackTrace();
		}
    }
	
	@Override
    protected void onDestroy(){
        super.onDestroy();
    }
    
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override 
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this); //统计时长
    }
}
