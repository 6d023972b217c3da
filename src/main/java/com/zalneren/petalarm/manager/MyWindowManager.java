/*
 * Shows and removes the app's floating overlay windows (base, small, big, alarm bell and speech)
 * through the system WindowManager. One shared instance keeps each attached view and its
 * LayoutParams in fields; create methods add a view while its field is null, and remove methods
 * detach it and clear the field, so each window is attached at most once. The base window is
 * replaced rather than skipped, and the alarm window is re-initialised when already shown. Window
 * type for most windows comes from paramType, which getInstance refreshes from the "pet"
 * preferences on every call. It also reports used memory as a percentage read from /proc/meminfo.
 */
package com.zalneren.petalarm.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.util.DensityUtil;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.view.AnimationImageView;
import com.zalneren.petalarm.view.BaseFloatWindowView;
import com.zalneren.petalarm.view.FloatWindowAlarmBell;
import com.zalneren.petalarm.view.FloatWindowBigView;
import com.zalneren.petalarm.view.FloatWindowSmallView;
import com.zalneren.petalarm.view.FloatWindowSpeechView;
import com.zalneren.petalarm.xunfei.PetSpeech;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyWindowManager {

	/**
	 * Fetched lazily by getWindowManager and reused for every add and remove.
	 */
	private WindowManager mWindowManager;

	private BaseFloatWindowView baseWindow;
	
	private FloatWindowSmallView smallWindow;

	private FloatWindowBigView bigWindow;
	
	private FloatWindowAlarmBell alarmbellWindow;
	
	private FloatWindowSpeechView speechWindow;

	private ActivityManager mActivityManager;

	private static MyWindowManager myWindowManager = null;

	private static final Object syncLock = new Object();

	private Context mContext = null;
	
	/**
	 * Window type for the base, small, speech and big windows; the alarm bell window always uses
	 * TYPE_SYSTEM_ERROR instead.
	 */
	private int paramType = LayoutParams.TYPE_SYSTEM_ERROR;

	/**
	 * Each params object is built once and kept after its window is removed, so recreating that
	 * window reuses the same object.
	 */
	private LayoutParams smallWindowParams;

	private LayoutParams bigWindowParams;
	
	private LayoutParams alarmbellWindowParams;
	
	private LayoutParams speechWindowParams;

	private LayoutParams baseParams;

	public MyWindowManager() {
		mContext = PetApplication.getInstance().getApplicationContext();
		LogHelper.d("showtwowin", "=======MyWindowManager()======");
	}

	/**
	 * Creates the instance once under syncLock, then on every call re-reads getIsShowInLockView:
	 * true selects TYPE_SYSTEM_ERROR, false TYPE_PHONE. The new type reaches only windows created
	 * afterwards, since attached windows keep the params they were added with.
	 */
	public static MyWindowManager getInstance() {

		if (myWindowManager == null) {
			synchronized (syncLock) {
				if (myWindowManager == null) {
					myWindowManager = new MyWindowManager();
				}
			}
		}
		
		SharedPreferenceUtil sp = new SharedPreferenceUtil(myWindowManager.mContext, "pet");
		boolean flag = sp.getIsShowInLockView();
		if(flag){
			myWindowManager.paramType = LayoutParams.TYPE_SYSTEM_ERROR;

		}else{
			myWindowManager.paramType = LayoutParams.TYPE_PHONE;

		}
		
		return myWindowManager;
	}
	
	/**
	 * 创建模拟屏幕showtwoview的布局
	 * @param baseFloatWindowView
	 */
	public void createBaseViewlWindow(BaseFloatWindowView baseFloatWindowView){
		WindowManager windowManager = getWindowManager(mContext);
		// An existing base window is detached first, which also closes speech, so only one base
		// view is attached at a time.
		if(baseWindow != null){
			removeBaseViewWindow();
		}
		this.baseWindow = baseFloatWindowView;
		// Fresh params on every call, sized and placed from the view's own viewWidth, viewHeight,
		// startX and startY.
		baseParams = new  WindowManager.LayoutParams();

		baseParams.type = paramType;
		baseParams.format = PixelFormat.RGBA_8888;
		// NOT_TOUCH_MODAL passes touches outside the window to whatever lies behind it, and
		// NOT_FOCUSABLE leaves key input with the window underneath.
		baseParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		baseParams.gravity = Gravity.LEFT | Gravity.TOP;
		baseParams.width = baseFloatWindowView.viewWidth;
		baseParams.height = baseFloatWindowView.viewHeight;
		baseParams.y = baseFloatWindowView.startY;
		baseParams.x = baseFloatWindowView.startX;
		baseWindow.setParams(baseParams);
		windowManager.addView(baseWindow, baseParams);
	}
	
	/**
	 * 移除模拟屏幕showtwoview布局
	 */
	public void removeBaseViewWindow(){
		if(baseWindow != null){
			WindowManager windowManager = getWindowManager(mContext);
			windowManager.removeView(baseWindow);
			baseWindow=null;
			// Removing the base view also stops speech through a new PetSpeech on the application
			// context.
			PetSpeech petSpeech = new PetSpeech(mContext);
			petSpeech.closeSpeech();
		}
	}
	
	/**
	 * 创建闹钟布局
	 * @param alarmid
	 */
	public void createAlertBellWindow(long alarmid){
		WindowManager windowManager = getWindowManager(mContext);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// When an alarm window is already shown, it is only rebound to the new alarmid and
		// re-initialised, instead of adding a second window.
		if(alarmbellWindow == null){
			alarmbellWindow = new FloatWindowAlarmBell(mContext);
			if (alarmbellWindowParams == null) {
				alarmbellWindowParams = new  WindowManager.LayoutParams();
				alarmbellWindowParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
				alarmbellWindowParams.format = PixelFormat.RGBA_8888;
				alarmbellWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				alarmbellWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				alarmbellWindowParams.width = FloatWindowAlarmBell.viewWidth;
				alarmbellWindowParams.height = FloatWindowAlarmBell.viewHeight;
				// Placed a third of the way down and 50 px from the left; on a 1920 px high screen
				// y is 640.
				alarmbellWindowParams.y = screenHeight/3;
				alarmbellWindowParams.x = 50;
			}
			alarmbellWindow.setParams(alarmbellWindowParams);
			alarmbellWindow.setAlarmid(alarmid);
			alarmbellWindow.initAlarm();
			windowManager.addView(alarmbellWindow, alarmbellWindowParams);
		}else{
			alarmbellWindow.setAlarmid(alarmid);
			alarmbellWindow.initAlarm();
		}
	}
	
	/**
	 * 移除闹钟的布局
	 */
	public void removeAlertBellWindow(){
		if(alarmbellWindow != null){
			WindowManager windowManager = getWindowManager(mContext);
			windowManager.removeView(alarmbellWindow);
			alarmbellWindow=null;
		}
	}
	
	/**
	 * 创建缩小之后的布局
	 */
	public void createSmallWindow() {
		WindowManager windowManager = getWindowManager(mContext);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(mContext);
			if (smallWindowParams == null) {
				smallWindowParams = new  WindowManager.LayoutParams();
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = FloatWindowSmallView.viewWidth;
				smallWindowParams.height = FloatWindowSmallView.viewHeight;
				// Vertical position is set only when the params are first built, at half the
				// screen height.
				smallWindowParams.y = screenHeight/2;
			}
			// Type is set on every create, outside the one-time block, so a lock-screen preference
			// read by getInstance applies the next time the window is shown.
			smallWindowParams.type = paramType;
			// x is reset to the screen width on every create, putting the window's left edge at
			// the right side of the screen.
			smallWindowParams.x = screenWidth;
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}

	/**
	 * 将小窗口移除
	 */
	public void removeSmallWindow() {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(mContext);
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
	}
	
	/**
	 * 创建对话布局
	 */
	public void createSpeechWindow() {
		WindowManager windowManager = getWindowManager(mContext);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (speechWindow == null) {
			speechWindow = new FloatWindowSpeechView(mContext);
			if (speechWindowParams == null) {
				speechWindowParams = new  WindowManager.LayoutParams();
				speechWindowParams.format = PixelFormat.RGBA_8888;
				speechWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				speechWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				speechWindowParams.width = FloatWindowSpeechView.viewWidth;
				speechWindowParams.height = FloatWindowSpeechView.viewHeight;
				// Centres a 150 by 250 dp box: if dip2px(150) gives 450 px on a 1080 px wide
				// screen, x = 540 - 225 = 315.
				speechWindowParams.y = screenHeight/2 - (DensityUtil.dip2px(mContext, 250)/2);
				speechWindowParams.x = screenWidth/2 - (DensityUtil.dip2px(mContext, 150)/2);
			}
			speechWindowParams.type = paramType;
			speechWindow.setParams(speechWindowParams);
			windowManager.addView(speechWindow, speechWindowParams);
		}
	}

	/**
	 * 移除对话布局
	 */
	public void removeSpeechWindow() {
		if (speechWindow != null) {
			WindowManager windowManager = getWindowManager(mContext);
			windowManager.removeView(speechWindow);
			speechWindow = null;
		}
	}
	
	/**
	 * 创建大的布局
	 */
	public void createBigWindow() {
		WindowManager windowManager = getWindowManager(mContext);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (bigWindow == null) {
			bigWindow = new FloatWindowBigView(mContext);
			if (bigWindowParams == null) {
				bigWindowParams = new  WindowManager.LayoutParams();
				bigWindowParams.format = PixelFormat.RGBA_8888;
				bigWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				// Starts at x equal to the screen width and vertically centred: on a 1920 px
				// screen with viewHeight 600, y = 960 - 300 = 660.
				bigWindowParams.x = screenWidth;
				bigWindowParams.y = screenHeight/2 - FloatWindowBigView.viewHeight / 2;
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigWindowParams.width = FloatWindowBigView.viewWidth;
				bigWindowParams.height = FloatWindowBigView.viewHeight;
				
			}
			bigWindowParams.type = paramType;
			bigWindow.setParams(bigWindowParams);
			windowManager.addView(bigWindow, bigWindowParams);
		}
	}

	/**
	 * 将大的布局移除
	 */
	public void removeBigWindow() {
		LogHelper.d("malarmlog", "===action==== 3333333");
		if (bigWindow != null) {
			WindowManager windowManager = getWindowManager(mContext);
			windowManager.removeView(bigWindow);
			bigWindow = null;
			LogHelper.d("malarmlog", "===action==== 555555");
		} else {
			LogHelper.d("malarmlog", "===action==== 444444444");
		}

	}
	
	
	public void updateAnimImage(){
		LogHelper.d("malarmlog", "===action====dddddddd ");
		if (bigWindow != null) {
			LogHelper.d("malarmlog", "===action==== 99999999");
			// Acts only while the big window is attached, switching its anim_view to the
			// anim_dabai_heshui animation.
			AnimationImageView animView = (AnimationImageView) bigWindow.findViewById(R.id.anim_view);
			animView.loadAnimation(R.drawable.anim_dabai_heshui);
			
		} 
	}

	/**
	 * 是否有悬浮窗在显示
	 * 
	 * @return 有悬浮窗显示则返回true, 没有悬浮窗显示返回false。
	 */
	public boolean isWindowShowing() {
		// Only the small and big windows count; base, alarm bell and speech windows are ignored.
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * 获取WindowManager（窗口管理者）
	 * @param context
	 * @return WindowManager
	 */
	private WindowManager getWindowManager(Context context) {

		// Cached from the first context passed; later calls ignore their argument.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 获取ActivityManager（管理所有的进程、task、service的运行）
	 * @param context
	 * @return ActivityManager
	 */
	private ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;

	}

	/**
	 * 计算已使用内存的百分比，并返回。
	 * @param context
	 */
	public String getUsedPercentValue(Context context) {
		String dir = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 2048);
			// Only the first line is read, and it must contain "MemTotal:"; stripping every
			// non-digit from it leaves the total in kB.
			String memoryLine = br.readLine();
			String subMemoryLine = memoryLine.substring(memoryLine
					.indexOf("MemTotal:"));
			br.close();
			long totalMemorySize = Integer.parseInt(subMemoryLine.replaceAll(
					"\\D+", ""));
			long availableSize = getAvailableMemory(context) / 1024;
			// Available bytes are divided by 1024 to match kB, then the used share is truncated:
			// 2,000,000 kB total and 500,000 kB available give "75%".
			int percent = (int) ((totalMemorySize - availableSize)
					/ (float) totalMemorySize * 100);
			return percent + "%";
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, returning a fixed label instead of a percentage.
		return "悬浮窗";
	}
	
	

	/**
	 * 获取当前可用内存，返回数据以字节为单位。
	 * 
	 * @param context
	 *            可传入应用程序上下文。
	 * @return 当前可用内存。
	 */
	private long getAvailableMemory(Context context) {
		// availMem is in bytes, which is why getUsedPercentValue divides it by 1024.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		getActivityManager(context).getMemoryInfo(mi);
		return mi.availMem;
	}

}
