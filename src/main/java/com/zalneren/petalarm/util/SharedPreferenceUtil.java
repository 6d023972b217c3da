/*
 * Wraps one named private SharedPreferences file with typed getter and setter pairs for the pet
 * app's settings and user data. The constructor opens the file and keeps a single Editor. Every
 * setter puts one value and calls commit, so the write is saved synchronously before the setter
 * returns. Getters read straight from the file with a per-key default. Instances opened on the
 * same file name see the same values, so a flag must be read with the name it was written under.
 */
package com.zalneren.petalarm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneren.petalarm.R;

public class SharedPreferenceUtil {
	private SharedPreferences sp;
	/**
	 * Created once and reused by every setter; since each setter commits right away, no change
	 * stays pending between calls.
	 */
	private SharedPreferences.Editor editor;

	public SharedPreferenceUtil(Context context, String file_name) {
		// MODE_PRIVATE limits the file to this app's uid.
		sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 用戶名
	 * 
	 * @param uname
	 */
	public void setUserName(String uname) {
		editor.putString("uname", uname);
		editor.commit();
	}

	public String getUserName() {
		// An empty string means no name has been stored.
		return sp.getString("uname", "");
	}

	/**
	 * 密码
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	/**
	 * 是否是第一次进入
	 * 
	 * @param isFirstIn
	 */
	public void setIsFirstIn(boolean isFirstIn) {
		editor.putBoolean("isFirstIn", isFirstIn);
		editor.commit();
	}

	public boolean getIsFirstIn() {
		// Defaults to true, so a fresh install reads as the first entry until setIsFirstIn(false)
		// is stored.
		return sp.getBoolean("isFirstIn", true);
	}

	/**
	 * 记录打开应用次数
	 * 
	 * @param count
	 */
	public void setOpenAppCount(int count) {
		editor.putInt("openappcount", count);
		editor.commit();
	}

	public int getOpenAppCount() {
		// Defaults to 1, not 0, when nothing has been stored.
		return sp.getInt("openappcount", 1);
	}

	/**
	 * 是否开启闹钟时提醒气泡
	 * 
	 * @param toast
	 */
	public void setToast(boolean toast) {
		editor.putBoolean("toast", toast);
		editor.commit();
	}

	public boolean getToast() {
		return sp.getBoolean("toast", true);
	}

	
	/**
	 * 设置宠物大小
	 * 
	 * @param petsize
	 */
	public void setPetSize(int petsize) {
		editor.putInt("petsize", petsize);
		editor.commit();
	}

	public int getPetSize() {
		// Defaults to 2 when no size has been stored.
		return sp.getInt("petsize", 2);
	}

	/**
	 * 是否显示小白
	 * 
	 */
	public void setShowSmall(boolean bool) {
		editor.putBoolean("isshowsmall", bool);
		editor.commit();
	}

	/**
	 * Returns a boxed Boolean; unboxing it in callers cannot hit null because getBoolean always
	 * yields a value.
	 */
	public Boolean getShowSmall(){
		return sp.getBoolean("isshowsmall", false);
	}

	
	
	/**
	 * 是否开启大白
	 * 
	 */
	public void setIsOpenPet(boolean bool) {
		editor.putBoolean("isopenpet", bool);
		editor.commit();
	}

	public Boolean getIsOpenPet(){
		return sp.getBoolean("isopenpet", false);
	}
	
	
	/**
	 * 是否开启闹钟声音提示
	 * 
	 */
	public void setIsOpenVoice(boolean bool) {
		editor.putBoolean("isopenvoice", bool);
		editor.commit();
	}

	public Boolean getIsOpenVoice(){
		return sp.getBoolean("isopenvoice", true);
	}
	
	
	/**
	 * 当前的状态
	 * @param draw
	 */
	public void setImgDraw(int draw) {
		editor.putInt("imgdraw", draw);
		editor.commit();
	}
	
	public int getImgDraw() {
		// The default is a drawable resource id; resource ids can change between builds, so a
		// stored id is only meaningful for the build that wrote it.
		return sp.getInt("imgdraw", R.drawable.anim_dabai_daiji);
	}
	
	
	/**
	 * 是否更新闹钟
	 * @param bool
	 */
	public void setIsUpdateAlarm(boolean bool) {
		editor.putBoolean("isupdatealarm", bool);
		editor.commit();
	}
	
	public boolean getIsUpdateAlarm() {
		// Defaults to true, so an alarm update is reported as needed until false is stored.
		return sp.getBoolean("isupdatealarm", true);
	}
	
	
	/**
	 * 是否打开喝水提醒闹钟
	 * @param open
	 */
	public void setIsOpenDrinkWaterAlarm(boolean open) {
		editor.putBoolean("isopendrinkwateralarm", open);
		editor.commit();
	}
	
	public boolean getIsOpenDrinkWaterAlarm() {
		return sp.getBoolean("isopendrinkwateralarm", true);
	}
	
	
	/**
	 * 是否打开事件提醒闹钟
	 * @param open
	 */
	public void setIsOpenEventAlarm(boolean open) {
		editor.putBoolean("isopeneventalarm", open);
		editor.commit();
	}
	
	public boolean getIsOpenEventAlarm() {
		return sp.getBoolean("isopeneventalarm", true);
	}
	
	/**
	 * 是否打开运动提醒闹钟
	 * @param open
	 */
	public void setIsOpenSportAlarm(boolean open) {
		// This key starts with "set", unlike its neighbours; renaming it would leave values
		// already saved under the old key unread.
		editor.putBoolean("setisopensportalarm", open);
		editor.commit();
	}
	
	public boolean getIsOpenSportAlarm() {
		return sp.getBoolean("setisopensportalarm", true);
	}
	
	
	/**
	 * 是否打开天气提醒闹钟
	 * @param open
	 */
	public void setIsOpenWeatherAlarm(boolean open) {
		editor.putBoolean("isopenweatheralarm", open);
		editor.commit();
	}
	
	public boolean getIsOpenWeatherAlarm() {
		return sp.getBoolean("isopenweatheralarm", true);
	}
	
	
	/**
	 * 用户所在的城市
	 * @param city
	 */
	public void setLoctionCity(String city) {
		editor.putString("loctioncity", city);
		editor.commit();
	}
	public String getLoctionCity(){
		// Returns a fixed city name when none has been stored.
		return sp.getString("loctioncity", "天津");
	}
	
	
	
	/**
	 * 用户所在的city经纬度
	 * @param lat
	 */
	public void setLocationLat(String lat) {
		editor.putString("loctionlat", lat);
		editor.commit();
	}
	public String getLocationLat(){
		// Coordinates are kept as strings, with "0" as the unset default, so callers must parse
		// them.
		return sp.getString("loctionlat", "0");
	}
	
	
	/**
	 * 用户所在的city经纬度
	 * @param lng
	 */	
	public void setLocationlng(String lng) {
		editor.putString("loctionlng", lng);
		editor.commit();
	}
	public String getLocationlng(){
		return sp.getString("loctionlng", "0");
	}
	
	/**
	 * 数据库版本号
	 * @param version
	 */	
	public void setDataBaseVersion(int version) {
		editor.putInt("databaseversion", version);
		editor.commit();
	}
	public int getDataBaseVersion(){
		// 0 means no database version has been recorded yet.
		return sp.getInt("databaseversion", 0);
	}
	
	
	/**
	 * 是否在锁屏界面显示大白
	 * @param bool
	 */
	public void setIsShowInLockView(boolean bool){
		editor.putBoolean("isshowinlockview", bool);
		editor.commit();
	}
	
	public boolean getIsShowInLockView(){
		// Defaults to true until false is stored.
		return sp.getBoolean("isshowinlockview", true);
	}
}
