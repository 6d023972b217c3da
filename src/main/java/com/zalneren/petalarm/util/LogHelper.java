/*
 * Sends debug and info lines to the Android log, with a fallback to standard error.
 */
package com.zalneren.petalarm.util;

import android.util.Log;

/**
 * 日志输出。Outside Android (a plain java run, such as AchieveDate.main) android.util.Log is
 * missing or has no native side, so the line goes to standard error instead.
 */
public class LogHelper {

	public static void d(String tag, String msg) {
		try {
			Log.d(tag, msg);
		} catch (LinkageError e) {
			System.err.println(tag + ": " + msg);
		}
	}

	public static void i(String tag, String msg) {
		try {
			Log.i(tag, msg);
		} catch (LinkageError e) {
			System.err.println(tag + ": " + msg);
		}
	}
}
