/*
 * Schedules and cancels alarms with AlarmManager, computes the next ring time for weekly repeating
 * alarms, and formats waiting time and repeat days for display. Each alarm's PendingIntent targets
 * AlarmReceiver with the alarm id as request code, and setAlarm and cancelAlarm must build it the
 * same way to find each other's entry. Repeat days are a 7-bit mask held as decimal text in
 * repeatingcycle: bit 0 is Monday, up to bit 6 for Sunday. Both getNextAlarmTime and getAlarmCycle
 * read that mask. The other helpers list device audio and match recognised text against keyword
 * patterns.
 */
package com.zalneren.petalarm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.widget.Toast;

import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.bean.AlarmAction;
import com.zalneren.petalarm.bean.Music;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AlarmUtil {

	/**
	 * alarmid is both the request code and the "alarmid" extra; the broadcast repeats every 30
	 * * 1000 = 30 s from timeTrigger.
	 */
	public static void setAlarm(Context mContext,long timeTrigger, int alarmid, long repeatTime, AlarmAction serviceAction) {
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("action", serviceAction);
		intent.putExtra("alarmid", (long) alarmid);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same id and refreshes its
		// extras, so scheduling again replaces the earlier alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, timeTrigger, 30 * 1000, sender);
		LogHelper.d("DrinkWater", "===setDrinkWater repeating===="+StringUtil.longDate2String2(timeTrigger));
	}
	/**
	 * Schedules a single shot at the alarm's next ring time. A repeating alarm only gets its next
	 * occurrence when setAlarm runs again, for example from AlarmService1's periodic setAllAlarm.
	 */
	public static void setAlarm(Context mContext, Alarm alarm, boolean isShowToast) {
		if (alarm != null) {
			LogHelper.d("xxxxxx", alarm.toString());
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.putExtra("alarmid", alarm.getAlarmid());
			PendingIntent sender = PendingIntent.getBroadcast(mContext, (int)alarm.getAlarmid(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// A one-time alarm in the past is refused. Only an interactive call (isShowToast) also
			// tells the user and deletes the row, so background refreshes leave such rows
			// untouched.
			if(alarm.getIsrepeating().equals("0") && alarm.getFirsttime() < System.currentTimeMillis()){
				if (isShowToast) {
					Toast.makeText(PetApplication.getInstance().getApplicationContext(), "设置失败，响铃时间不能为过去时间", Toast.LENGTH_LONG).show();
					AlarmDao alarmDao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
					alarmDao.deleteAlarmById(alarm.getAlarmid());
				}
				return;
			}
			long firstTime = 0;
			if(alarm.getIsrepeating().equals("1")){
				// Only the time of day of firsttime is used; it is placed on the next enabled
				// weekday. A mask with no day bits yields 0, which is below now and so is refused
				// below.
				firstTime = AlarmUtil.getNextAlarmTime(alarm.getRepeatingcycle(), alarm.getFirsttime());
				if(firstTime < System.currentTimeMillis()){
					if (isShowToast) {
						LogHelper.d("getupalarm", "firstTime = "+firstTime+StringUtil.longDate2String2(firstTime)+", alarm.getFirsttime() = "+alarm.getFirsttime() + " , alarm.getRepeatingcycle() = "+alarm.getRepeatingcycle());
						Toast.makeText(PetApplication.getInstance().getApplicationContext(), "设置失败，响铃时间不能为过去时间"+StringUtil.longDate2String2(firstTime), Toast.LENGTH_LONG).show();
					}
					return;
				}
			}else{
				firstTime = alarm.getFirsttime();
			}
			// set, not setRepeating: RTC_WAKEUP wakes the device once at that wall-clock time.
			alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
			if(isShowToast){
				Toast.makeText(mContext, "距响铃时间还有"+getDistanceNowTime(firstTime), Toast.LENGTH_LONG).show();
			}
			LogHelper.d("DrinkWater", "===setDrinkWater===="+StringUtil.longDate2String2(firstTime));
		}
	}

	/**
	 * Runs without toasts, so a past alarm is skipped silently and nothing is deleted.
	 */
	public static void setAllAlarm(Context mContext) {
		AlarmDao alarmDao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		List<Alarm> alarmList = alarmDao.getAlarmByEnable(1);
		LogHelper.d("alarmservice", "===getAlarmByEnable size===="+alarmList.size());
		for (Alarm alarm : alarmList) {
			setAlarm(mContext, alarm, false);
		}
		
	}

	/**
	 * Filters on each alarm's own enable text "1" and uses the application context, since no
	 * context is passed in.
	 */
	public static void setAlarList(List<Alarm> alarmList) {
		for(Alarm alarm : alarmList){
			if(alarm.getEnable().equals("1")) {
				setAlarm(PetApplication.getInstance().getApplicationContext(), alarm, false);
			}
		}
	}

	/**
	 * A null list does nothing; only alarms marked enabled are cancelled.
	 */
	public static void cancelAlarmList(List<Alarm> alarmList) {
		if (null != alarmList) {
			for(Alarm alarm : alarmList){
				if(alarm.getEnable().equals("1")){
					cancelAlarm(PetApplication.getInstance().getApplicationContext(), alarm);
				}
			}
		}
	}

	/**
	 * Reads title, file path and artist for every external audio entry, ordered by title key, into
	 * Music objects.
	 */
	public static List<Music> getMusicList(Context mContext) {
		Cursor cursor = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null,null, Media.TITLE_KEY);
		List<Music> list = new ArrayList<Music>();
		while (cursor.moveToNext()) {
			String tilte = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
			String audioPath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
			String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
			Music music = new Music(tilte, audioPath, artist, false);
			list.add(music);
		}
		cursor.close();
		return list;
	}

	/**
	 * If today's bit is set and today's ring time is still ahead, returns it. Otherwise it counts
	 * days forward through the mask, wrapping past Sunday. Example: Wednesday (2) with cycle 96
	 * ("1100000"): today's index 4 is '0'; indexes 3, 2 and 1 give xc_day 3, and index 1 is bit 5,
	 * Saturday. Unparsable text or an empty mask returns 0.
	 */
	public static long getNextAlarmTime(String repeatcycle, long nowBellTime){

		int dayofweek = getDayOfWeek();
		String alarmCycleStr = "0";
		try {
			alarmCycleStr = Integer.toBinaryString( Integer.valueOf(repeatcycle));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Padding to 7 digits makes index length-dayofweek-1 land on today's bit; 31 ("11111")
		// becomes "0011111".
		if(alarmCycleStr.length()<7){
			int addZeroNun = 7 - alarmCycleStr.length();
			for(int i = 0; i < addZeroNun; i++){
				alarmCycleStr = "0"+alarmCycleStr;
			}
		}

		long alarmFirstTime = 0;

		int xc_day = 0;
		if(alarmCycleStr.charAt(alarmCycleStr.length()-dayofweek-1) == '1'){
			String bellTime = StringUtil.longDate2String5(nowBellTime);
			String nowDate = StringUtil.longDate2String3(System.currentTimeMillis());
			alarmFirstTime = StringUtil.getAlarmFirstTime(nowDate+" "+bellTime);
			System.out.println(alarmFirstTime);
			if(alarmFirstTime > System.currentTimeMillis()){
				return alarmFirstTime;
			}
		}

		boolean isOk = false;
		// Moving to a lower string index means a higher bit, which is a later weekday, with one
		// day added per step.
		for(int i = alarmCycleStr.length()-dayofweek-2; i >=0; i--){
			xc_day++;
			if(alarmCycleStr.charAt(i) == '1'){
				isOk = true;
				break;
			}
		}
		if(!isOk){
			// Wraps from Monday up to and including today, so a mask holding only today gives
			// xc_day 7, one week ahead.
			for(int i = alarmCycleStr.length()-1; i >= alarmCycleStr.length()-dayofweek-1; i--){
				xc_day++;
				if(alarmCycleStr.charAt(i) == '1'){
					isOk = true;
					break;
				}
			}
		}
		if(isOk){
			String bellTime = StringUtil.longDate2String5(nowBellTime);
			String nowDate = StringUtil.longDate2String3(System.currentTimeMillis());
			alarmFirstTime = StringUtil.getAlarmFirstTime(nowDate+" "+bellTime);
			// At most 7 days are added, 604800000 ms, which still fits the int arithmetic.
			alarmFirstTime = alarmFirstTime+xc_day*24*60*60*1000;
		}

		return alarmFirstTime;
	}

	/**
	 * 得到今天是星期几，周一为0，周日为6
	 * @return
	 */
	private static int  getDayOfWeek(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int day	= calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar gives Sunday=1 … Saturday=7, so Sunday maps 1→0→6 and Monday maps 2→1→0. The
		// week is taken in the device's zone, like the date getNextAlarmTime adds days to.
		day = day-1;
		if(day==0){
			day=6;
		}else{
			day=day-1;
		}
		return day;
	}

	/**
	 * Subtracts each larger unit to get the remainder. For example, 90061000 ms is 1 day, 1 hour,
	 * 1 minute and 1 second, shown as "1天1小时1分", with seconds dropped once days or hours appear. A
	 * gap of zero, under one second or in the past gives "-1".
	 */
	public static String getDistanceNowTime(long alarmtime){
		long diff = alarmtime - System.currentTimeMillis();
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		long ms = diff - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000 - s *1000;
		if(day >= 1){
			return day+"天"+hour+"小时"+min+"分";
		}else if(hour>= 1){
			return hour+"小时"+min+"分";
		}else if(min >= 1){
			return min+"分钟"+s +"秒" ;
		}else if(s > 0){
			return s+"秒" ;
		}
		return  "-1";
	}

	/**
	 * 127, 96 and 31 are every day, Saturday plus Sunday, and Monday to Friday. Any other mask
	 * lists each set bit from bit 0 (周一) upward, so 5 ("101") gives "周一 周三 ". Unparsable text
	 * counts as 0 and gives "".
	 */
	public static String getAlarmCycle(String repeatcycle){
		String normal = "";
		int intBinary = 0;
		try {
			intBinary = Integer.valueOf(repeatcycle);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if(intBinary == 127){
			normal = "每天";
		}else if(intBinary == 96){
			normal = "周末";
		}else if(intBinary == 31){
			normal = "工作日";
		}else{
			String alarmCycleStr = Integer.toBinaryString(intBinary);
			String[] week = new String[]{"周一","周二","周三", "周四", "周五", "周六","周日"};

			int i = alarmCycleStr.length() - 1;
			int j = 0;

			while (i >= 0) {
				if (alarmCycleStr.charAt(i)== '1') {
					normal += week[j] + " ";
				}
				j++;
				i--;
			}
		}

		return normal;
	}

	public static void cancelAlarm(Context mContext, Alarm alarm) {
		LogHelper.d("xxxxxx", "========cancelAlarm=========");
		if (alarm != null) {
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			// PendingIntent matching ignores extras, so this intent without alarmid still finds
			// the one setAlarm registered under the same request code.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, (int)alarm.getAlarmid(), intent, 0);
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
	}


	/**
	 * A backslash-b marker in regex chooses the match mode. With markers at both ends, the text
	 * between them must match the whole input. A single marker after the start means the input
	 * must end with what precedes it. A marker only at the start means the input must begin with
	 * the rest, so "\bhi" becomes "hi(.*)". Without markers, the pattern may appear anywhere. Any
	 * exception, including an empty input, returns false.
	 */
	public static boolean matchString(String regex, String input){
		boolean isMatch = false;
		try {
			String text = checkBiaoDian(input);
			int firstMarkIndex = regex.indexOf("\\b");
			int lastMarkIndex = regex.lastIndexOf("\\b");

			String regEx = "";
			if(firstMarkIndex > -1 && lastMarkIndex > 0 && firstMarkIndex != lastMarkIndex){
				regEx = regex.substring(firstMarkIndex+2, lastMarkIndex);
			}else if(		firstMarkIndex > 0 && firstMarkIndex ==lastMarkIndex){
				regEx = "(.*)" + regex.substring(0,lastMarkIndex);
			}else if(firstMarkIndex==0  && lastMarkIndex==0){
				regEx = regex.substring(2)+"(.*)";
			}else{
				regEx = "(.*)" + regex + "(.*)";
			}
			LogHelper.d("matchString","regex = "+regEx+" ===== input = "+text);

			isMatch = Pattern.matches(regEx,text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMatch;
	}


	/**
	 * Drops at most one trailing ASCII or full-width period, comma, exclamation or question mark,
	 * so "ok!" is compared as "ok".
	 */
	private static  String checkBiaoDian(String input){
		char[] ch = {'.','。',',','，','!','！','?','？'};
		for(char c : ch){
			if(c == input.charAt(input.length()-1)){
				input = input.substring(0, input.length()-1);
				break;
			}
		}
		return input;
	}
}
