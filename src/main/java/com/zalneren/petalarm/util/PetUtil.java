/*
 * Static helpers for the pet alarm app: permission and app-op checks, opening the floating pet
 * window, launching other apps or settings pages, reading the app's version, holding a screen wake
 * lock and shutting the app down. The main flow starts at CreateWindow. On one manufacturer it
 * first asks isMiuiFloatWindowOpAllowed, which uses checkOp, and shows a dialog pointing to the
 * app's settings if the op is denied. Otherwise openBigWindow starts FloatWindowService when
 * getServiceIsStart does not find it running, and opens HomeActivity unless the stored open-pet
 * flag is set. The only static state is brightWakeLock, which wakeAndUnlock sets and clears.
 */
package com.zalneren.petalarm.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.activity.HelpActivity;
import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.service.AlarmService1;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.view.CustomDialog;
import com.zalneren.petalarm.xunfei.util.AppInfo;
import com.zalneren.petalarm.xunfei.util.KMPAlgorithm;

import java.lang.reflect.Method;
import java.util.List;

public class PetUtil {

	/** 亮屏时持有的WakeLock */
	private static PowerManager.WakeLock brightWakeLock;

	/** 判断权限 */
	public static boolean getPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// Logs the raw result next to the granted constant (0) so the two can be compared; the
		// same lookup runs again on the next statement.
		LogHelper.i("permission","PERMISSION_GRANTED = 0"+" ,permission = "+pm.checkPermission(permission, "com.zalneren.pet"));
		
		// The check is made for package "com.zalneren.pet", not for context.getPackageName().
		if (pm.checkPermission(permission, "com.zalneren.pet") == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * 检查是否有android.permission.INTERNET权限
	 */
	public static boolean checkInternetPermission(Context context) {
		String permission = "android.permission.INTERNET";
		// Unlike getPermission, this checks the identity of the current caller (the IPC caller
		// inside a binder call, otherwise this process) rather than a named package.
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	//检查是否允许显示悬浮窗
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isMiuiFloatWindowOpAllowed(Context context) {
		// On KitKat and later the answer comes only from checkOp with op code 24, so any failure
		// inside checkOp shows up here as false; older releases test whether bit 27 of the
		// application flags is set.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? checkOp(context, 24)
				: (context.getApplicationInfo().flags & 1 << 27) == 1 << 27;
	}
	
	//通过AppOpsManager检查指定操作是否被允许
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkOp(Context context, int op) {
		final int version = Build.VERSION.SDK_INT;
		// Below KitKat the method skips the lookup and returns false.
		if (version >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager manager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class clazz = AppOpsManager.class;
				// checkOp(int, int, String) is looked up by reflection so that a raw integer op
				// code can be passed; outside a binder transaction Binder.getCallingUid returns
				// this process's own uid.
				Method dispatchMethod = clazz.getMethod("checkOp", new Class[] {
						int.class, int.class, String.class });
				int mode = (Integer) dispatchMethod.invoke(manager, new Object[] {
						op, Binder.getCallingUid(), context.getApplicationContext()
								.getPackageName() });
				// Only MODE_ALLOWED counts; ignored, errored or default modes all give false.
				return mode == AppOpsManager.MODE_ALLOWED;

			} catch (Exception e) {
			}
		}
		// Reached on old releases and whenever the reflective lookup or the call throws, because
		// the exception is swallowed.
		return false;
	}
	
	//打开对话大白
	public static void CreateWindow(final Activity activity,final boolean isFinish) {
		LogHelper.d("serverisstart","Build.MANUFACTURER = "+Build.MANUFACTURER);
		// The manufacturer comparison is exact and case-sensitive, unlike setAlertWinText, which
		// lowercases first; every other device goes straight to openBigWindow.
		if ("Xiaomi".equals(Build.MANUFACTURER)) {
			// When the op is denied the window is not opened at all; the dialog only leads to the
			// settings page, and isFinish decides whether the calling activity closes on each way
			// out: either button or cancel.
			if(!isMiuiFloatWindowOpAllowed(activity)){
				LogHelper.i("pet","未获取android.permission.INTERNET权限");
				CustomDialog.Builder builder = new CustomDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage("未开启手机系统的 “悬浮窗” 权限，大白无法正常显示");
				builder.setNegativeButton("立即开启",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens the system app-details page for a fixed package name,
								// which is not taken from the running context.
								Uri packageURI = Uri.parse("package:com.zalneren.pet");
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
								activity.startActivity(intent);
								if(isFinish){
									activity.finish();
								}
								dialog.dismiss();
							}
						});

				builder.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if(isFinish){
									activity.finish();
								}
							}
						});

				CustomDialog dialog = builder.create();
				// Cancelling by back press or an outside touch fires neither button listener, so
				// isFinish has to be honoured here as well.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(isFinish){
							activity.finish();
						}
					}
				});
				dialog.show();
			}else{
				openBigWindow(activity);
			}
		} else {
			openBigWindow(activity);
		}
	}
	private static void openBigWindow(Activity activity) {
		try {
			ActivityManager mActivityManager = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The shared Consts flag is reset before the service is checked or started, so it
			// reads false whenever the service starts from here.
			Consts.isShowSmall = false;
			// Only up to 100 running services are listed; if FloatWindowService is not among them
			// it is treated as stopped and started again, and startService on a running service
			// only delivers another start request.
			List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
					.getRunningServices(100);
			String className = FloatWindowService.class.getName();

			boolean isstart = getServiceIsStart(mServiceList, className);
			if (!isstart) {
				Intent intent = new Intent(activity, FloatWindowService.class);
				activity.startService(intent);
				LogHelper.d("serverisstart","getServiceIsStart is false");
			}
			// The file name "pet" must match the file the open-pet flag is written to, or the
			// default false is read.
			SharedPreferenceUtil sp = new SharedPreferenceUtil(activity,
					"pet");
			LogHelper.d("xxxxxx","------getIsOpenPet------"+sp.getIsOpenPet());
			// HomeActivity is opened only when the stored flag is false, which is also its
			// default, so a pet already marked open is not opened again.
			if (!sp.getIsOpenPet()) {
				// 打开大白视图
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
			}
			// Runs whether or not HomeActivity was started.
			PetApplication.getInstance().finishActivity();
		} catch (Exception e) {
			// Any exception in the steps above sends the user to the help screen instead; steps
			// already done, such as starting the service, are not undone.
			Intent intent = new Intent(activity, HelpActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean getServiceIsStart(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		// 判断服务是否开启
		for (int i = 0; i < mServiceList.size(); i++) {
			// Compares only the class name of each running service; an empty list gives false.
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModule() {
		String strPhoneModule = android.os.Build.MODEL;
		LogHelper.i("pet","strPhoneModule = "+strPhoneModule);
		LogHelper.i("pet","MANUFACTURER = "+android.os.Build.MANUFACTURER);
		return strPhoneModule;
	}
	
	/**
	 * 获取手机制造商
	 * @return
	 */
	public static String getPhoneManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	
	/**
	 * 不同的手机进入本应用的悬浮窗设置UI
	 */
	public static void setAlertWinText(final Context context,TextView tv_tishi,TextView tv_alert_setting) {
		// The manufacturer is lowercased before comparing; for any manufacturer other than the two
		// handled, neither TextView is changed and no click listener is set.
		if(getPhoneManufacturer().toLowerCase().equals("huawei")){
			tv_tishi.setText(context.getResources().getString(R.string.hw_alertwin));
			tv_alert_setting.setText("进入手机管家");
			tv_alert_setting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every app whose name makes KMPAlgorithm.matchString return true is launched,
					// in list order, so several matches start several apps and no match does
					// nothing.
					List<AppInfo> appinfolist = AppInfo.getAppInfo(context);
					for (AppInfo appinfo : appinfolist) {
						if(KMPAlgorithm.matchString(appinfo.appName,
								"手机管家")){
							Log.i("speechaction","appinfo.appName = "+appinfo.appName);
							doStartApplicationWithPackageName(appinfo.packageName, context);
						}
					}
				}
			});
		}else
		if(getPhoneManufacturer().toLowerCase().equals("xiaomi")){
			tv_tishi.setText(context.getResources().getString(R.string.alertwin));
			tv_alert_setting.setText("进入大白设置");
			tv_alert_setting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the same fixed-package settings page as the CreateWindow dialog.
					Uri packageURI = Uri.parse("package:com.zalneren.pet");
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
					context.startActivity(intent);
				}
			});
		}
	}
	
	
	/**
	 * 根据包名启动对应的app
	 * @param packagename
	 * @param mContext
	 */
	public static void doStartApplicationWithPackageName(String packagename,Context mContext) {
		Log.i("speechaction","packagename = "+packagename);
		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo packageinfo = null;
		try {
			// NameNotFoundException leaves packageinfo null, so an uninstalled package returns
			// silently with no toast; the toast below is only for an installed package with no
			// launcher activity.
			packageinfo = mContext.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return;
		}

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Limiting the query to this package makes queryIntentActivities return only that app's
		// launcher entries.
		resolveIntent.setPackage(packageinfo.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		if (resolveinfoList.size() > 0) {
			// If the app has several launcher activities, the first one returned is used.
			ResolveInfo resolveinfo = resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				// packagename = 参数packname
				String packageName = resolveinfo.activityInfo.packageName;
				// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
				String className = resolveinfo.activityInfo.name;
				// LAUNCHER Intent
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// 设置ComponentName参数1:packagename参数2:MainActivity路径
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				// NEW_TASK is needed because mContext may not be an activity; EXCLUDE_FROM_RECENTS
				// keeps the launched task out of the recents list.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				mContext.startActivity(intent);
			}
		} else {
			Toast.makeText(mContext, "打开应用失败，请手动打开", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 获取当前版本的版本名
	 * @return
	 */
	public static String getVersion() {
		// Stays empty if the package lookup throws; the version code and package name are read
		// only for the log line.
		String versionName = "";
		try {
			PackageInfo info = PetApplication.getInstance().getApplicationContext()
					.getPackageManager()
					.getPackageInfo(PetApplication.getInstance().getApplicationContext().getPackageName(), 0);

			versionName = info.versionName;
		    int versionCode = info.versionCode  ;
		    String packageNames = info.packageName;
		    Log.i("version","versionName = "+versionName+",versionCode = "+versionCode+", packageNames = "+packageNames);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取当前版本的版本号，
	 * @return
	 */
	public static int getVersionCode() {
		// 100000 is returned if the package lookup throws.
		int versionCode = 100000;
		try {
			PackageInfo info = PetApplication.getInstance().getApplicationContext()
					.getPackageManager()
					.getPackageInfo(PetApplication.getInstance().getApplicationContext().getPackageName(), 0);

			String versionName = info.versionName;
		    versionCode = info.versionCode  ;
		    String packageNames = info.packageName;
		    Log.i("version","versionName = "+versionName+",versionCode = "+versionCode+", packageNames = "+packageNames);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionCode;
	}
	
	
	/**
	 * 获取屏幕分辨率
	 * @param mContext
	 * @return
	 */
	public static DisplayMetrics getOutMetrics(Context mContext) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// getMetrics fills the object passed in, which is why a fresh DisplayMetrics is created on
		// each call.
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	/**
	 * true acquires a screen-on lock with no timeout and keeps it in brightWakeLock until a call
	 * with false; a lock still held from an earlier call is released first.
	 */
	public static void wakeAndUnlock(boolean isWake,Context mContext)
	{
		if(isWake)
            {  
                 // Releasing first stops locks from stacking: otherwise the earlier lock would be
                 // overwritten in brightWakeLock and could no longer be released through this
                 // method.
                 wakeAndUnlock(false, mContext);
                 //获取电源管理器对象  
                 PowerManager pm=(PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
                 //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag  
                    @SuppressWarnings("deprecation")
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                 //点亮屏幕  
                 wl.acquire();  
                 // Kept in the static field so that a later call with false, from any caller, can
                 // release it.
                 brightWakeLock = wl;
            } else {  
                 //释放wakeLock，关灯  
                if (brightWakeLock != null && brightWakeLock.isHeld()) {
                    // isHeld guards against releasing a lock that is no longer held, which would
                    // throw.
                    brightWakeLock.release();
                }
                // Cleared even when the lock was not held, so the next call with true starts
                // fresh.
                brightWakeLock = null;
            }      
	}
	
	/**
	 * 判断是否未锁屏且屏幕亮着
	 * @param mContext
	 * @return
	 */
	public static boolean getIsLockDesk(Context mContext)
	{
	    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	    boolean isScreenOn = pm.isScreenOn();
	    KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
		LogHelper.d("getIsLockDesk","flag = "+flag+" ; isScreenOn = "+isScreenOn);
		// True only when the keyguard is not restricting input and the screen is on; a lit lock
		// screen and a dark unlocked screen both give false.
		return flag == false && isScreenOn == true;
	}
	
	/**
	 * 退出应用
	 * @param mContext
	 * 1.关闭这个应用的所有activity
	 * 2.关闭悬浮窗服务
	 * 3.释放悬浮窗
	 * 4.启动常驻服务
	 */
	public static void exitApp(Context mContext)
	{
		// Finishes every activity tracked by PetApplication; null entries are skipped.
		for (Activity activity : PetApplication.getInstance().activityList) {
			if(activity != null){
				activity.finish();
			}
			
		}
		
		//关闭悬浮窗服务
		Intent intent = new Intent(mContext, FloatWindowService.class);
		// The floating service is stopped and all three windows are removed before AlarmService1
		// is started.
		mContext.stopService(intent);
		//释放悬浮窗
		MyWindowManager.getInstance().removeAlertBellWindow();
		MyWindowManager.getInstance().removeBigWindow();
		MyWindowManager.getInstance().removeSmallWindow();
		//打开常驻服务进程
		Intent intent2 = new Intent(mContext, AlarmService1.class);
		mContext.startService(intent2);
		// System.exit(0) ends the process right after startService returns, so nothing after it
		// runs and in-memory state such as brightWakeLock is dropped.
		System.exit(0);
	}
}
