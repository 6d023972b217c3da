/*
 * Lists the apps that have a launcher activity, giving each one's label and package name.
 */
package com.zalneren.petalarm.xunfei.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装的可启动应用
 */
public class AppInfo {

	public String appName;// 应用名称
	public String packageName;// 包名

	/**
	 * 获取桌面上可启动的应用
	 */
	public static List<AppInfo> getAppInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// There is one result per launcher activity, so a package with two launcher entries
		// appears twice.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			AppInfo appInfo = new AppInfo();
			// loadLabel gives the label the user sees, such as the name under the launcher icon.
			appInfo.appName = resolveInfo.loadLabel(pm).toString();
			appInfo.packageName = resolveInfo.activityInfo.packageName;
			appInfos.add(appInfo);
		}
		return appInfos;
	}
}
