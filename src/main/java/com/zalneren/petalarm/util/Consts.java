/*
 * Shared app constants: the preferences file name that AlarmService1 opens, a date-time pattern, a
 * database version and one mutable static flag that any code can change.
 */
package com.zalneren.petalarm.util;

public class Consts {
	public static final String SPFILE = "pet";
	public static final String PACKAGENAME = "com.zalneren.pet";
	public final static String FIRST_PREF = "first_pref";
	public static boolean isShowSmall = false;
	public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
	
	public final static String DATE_TIME_FMT = "yyyy-MM-dd HH:mm:ss";
	
	public static final int DATABASEVERSION = 3;
}
