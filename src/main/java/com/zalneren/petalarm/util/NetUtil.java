/*
 * Tells whether an active network is connected, using the Application instance as the Context.
 */
package com.zalneren.petalarm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalneren.petalarm.app.PetApplication;

/**
 * 网络状态
 */
public class NetUtil {

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) PetApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// When there is no active network the call returns null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
