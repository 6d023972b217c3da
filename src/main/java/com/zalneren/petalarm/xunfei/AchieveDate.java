/*
 * Turns a spoken Chinese reminder sentence into a RemindDate. getLateDay resets the shared static
 * state, reads a relative day word and a time-of-day word, then passes the remaining text to
 * getWeekRemindDate. That method handles a weekday name and then calls getRemindDate, which scans
 * digits and unit characters into year, month, day, hour and minute through setRemindDate.
 * setDateYMD fills year, month and day from today plus an offset.
 */
package com.zalneren.petalarm.xunfei;

import com.zalneren.petalarm.bean.RemindDate;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.xunfei.util.KMPAlgorithm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AchieveDate {
	/**
	 * Parsing state is static and shared by every call, so calls must not overlap. getLateDay
	 * resets finishDateType, addtime and remindDate.
	 */
	private static int finishDateType = 0;//表示日期的信息已经获取的程度，0代表尚无信息，1代表年，2代表月，3代表日，4代表时，5代表分
	private static RemindDate remindDate = new RemindDate();
	/**
	 * Hours added to every parsed hour; it is 12 once 下午 or 晚上 is seen, so "下午3点" stores hour 15.
	 */
	private static int addtime = 0;
	
	public static void main(String[] args) {
		
		RemindDate date = getLateDay("我早上11:20去玩");
		System.out.println(date.getRemindDate());
	}
	
	/**
	 * Returns 1 when no date was parsed, 2 when the parsed time is earlier than the current clock,
	 * and 0 otherwise.
	 */
	public static int optionRemindDate(String voiceResult){
		//0代表正常，1代表未解析出日期，2代表日期早于现在时间
		RemindDate date = getLateDay(voiceResult);

		int flag = 0;
		if(date == null){
			flag = 1;
		}else{
			long longdate = date.getLongRemindDate();
			if(longdate<System.currentTimeMillis()){
				flag = 2;
			}else {
				System.out.println(date.getRemindDate());
			}
		}
		return flag;
	}
	/**
	 * Builds each number from consecutive digits and hands it to setRemindDate when the first
	 * non-digit character after it arrives. A number at the very end of text is therefore never
	 * stored. Returns null only when no field was set and ishasdate is false.
	 */
	public static RemindDate getRemindDate(String text,boolean ishasdate){
		boolean previousCharIsNum = false;//上一个字是否为数字
		String date = "";
		
		for(int i=0;i<text.length();i++){
			char ch = text.charAt(i);
			
			String checkstr = checkNumber(ch);
			if(!checkstr.equals("-1")){
				// "二十" builds "2"+"0" = "20", and a lone "十" becomes "10". A digit after "十"
				// takes the place of its "0", so "十一" is "11" and "二十五" is "25".
				if(checkstr.equals("-2")){
					if(previousCharIsNum){
						date+="0";
					}else{
						date+="10";
					}
				}else {
					if(i>0&&text.charAt(i-1)=='十'){
						date = date.substring(0, date.length()-1);
					}
					date+=checkstr;
				}
				
				previousCharIsNum = true;
			}else{
				if(previousCharIsNum){
					setRemindDate(ch, date, remindDate);
					remindDate.setStartIndex(remindDate.getStartIndex()+i);
				}else {
					// Handles a unit that follows 点 with no number, such as "3点半": at '半' the date
					// string is empty and the minute is set to 30.
					if(i>1){
						if(text.charAt(i-1)=='点'){
							setRemindDate(ch, date, remindDate);
							remindDate.setStartIndex(remindDate.getStartIndex()+i);
						}
					}
				}
				// Each unit consumes the number, so the next number starts empty.
				date = "";
				previousCharIsNum = false;
			}
		}
		return finishDateType>0?remindDate:(ishasdate?remindDate:null);
	}
	private static String checkNumber(char ch){
		if(ch>='0'&&ch<='9'){
			return String.valueOf(ch);
		}
		return checkChinaNum(ch);
	}
	
	private static String checkChinaNum(char ch) {
		String str;
		if(ch == '一'){
			str = "1";
		}else if(ch == '二'||ch == '两'){
			str = "2";
		}else if(ch == '三'){
			str = "3";
		}else if(ch == '四'){
			str = "4";
		}else if(ch == '五'){
			str = "5";
		}else if(ch == '六'){
			str = "6";
		}else if(ch == '七'){
			str = "7";
		}else if(ch == '八'){
			str = "8";
		}else if(ch == '九'){
			str = "9";
		}else if(ch == '十'){
			str = "-2";//借用-2来表示
		}else{
			str = "-1";
		}
		return str;
	}
	/**
	 * The unit character picks the field, and the earlier branches win. finishDateType lets a bare
	 * number take the next field: after a month it becomes the day, and after an hour it becomes
	 * the minute. For "11:20去", ':' sets hour 11 and '去' then sets minute 20.
	 */
	private static void setRemindDate(char ch,String date,RemindDate remindDate){
		LogHelper.d("reminddate", "date = "+date+"  , ch = "+ch +"  , finishDateType = "+finishDateType);
		if(ch == '年'){
			remindDate.setYear(date);
			finishDateType = 1;
		}else if(ch == '月'){
			remindDate.setMonth(date);
			finishDateType = 2;
		}else if(ch == '日'){
			remindDate.setDay(date);
			finishDateType = 3;
		}else if(ch == '号'){
			remindDate.setDay(date);
			finishDateType = 3;
		}else if(finishDateType == 2){
			remindDate.setDay(date);
			finishDateType = 3;
		}else if(ch == '点'){
			remindDate.setHour((Integer.parseInt(date)+addtime)+"");
			LogHelper.d("reminddate", "sethour = "+Integer.parseInt(date)+addtime+"  , gethour = "+remindDate.getHour());
			finishDateType = 4;
		}else if(ch == '时'){
			remindDate.setHour((Integer.parseInt(date)+addtime)+"");
			finishDateType = 4;
		}else if(finishDateType<4&&ch==':'){
			remindDate.setHour((Integer.parseInt(date)+addtime)+"");
			LogHelper.d("reminddate", "sethour = "+(Integer.parseInt(date)+addtime)+"  , gethour = "+remindDate.getHour());
			finishDateType = 4;
		}else if(ch == '分'){
			remindDate.setMinute(date);
			finishDateType = 5;
		}else if(ch == '半'){
			remindDate.setMinute("30");
			finishDateType = 5;
		}else if(ch == '刻'){
			// Quarters of an hour, so "三刻" gives 3*15 = 45 minutes.
			remindDate.setMinute((Integer.parseInt(date)*15)+"");
			finishDateType = 5;
		}else if(finishDateType == 4){
			remindDate.setMinute(date);
			finishDateType = 5;
		}
	}
	public static RemindDate getWeekRemindDate(String text,boolean ishasdate){
		String[][] weeks = {{"周一","星期一"},{"周二","星期二"},{"周三","星期三"},{"周四","星期四"},{"周五","星期五"},{"周六","星期六"},{"周日","星期日","星期天","周天"}};
		getWeekNum(text, weeks);
		int index = -1;//星期所在的位置
		String targettext = text;//去除日期信息后剩余的字符串
        // The first matching day in Monday-to-Sunday order wins, and only the text after its last
        // occurrence is parsed for the time.
        for (int i = 0; i < weeks.length; i++) {
			for(int j=0;j<weeks[i].length;j++){
				if(KMPAlgorithm.matchString(text, weeks[i][j])){
					index = i;
					int start = text.lastIndexOf(weeks[i][j])+weeks[i][j].length();
					targettext = text.substring(start);
					setSartIndex(start);//将索引赋给RemindDate
					break;
				}
			}
        	if(index!=-1){
        		break;
        	}
		}
        int xc_index = -1;//提醒时间与当前时间相差的天数
        if(index!=-1){
        	// Chinese names like "星期一", whatever the phone's language, so they match weeks.
        	SimpleDateFormat formatter   =   new   SimpleDateFormat   ("EEEE", Locale.CHINA); 
        	String week = formatter.format(System.currentTimeMillis());//当前星期标识（中文）
        	int cur_index = getWeekNum(week, weeks);
        	// Counts days forward to the named weekday, wrapping past Sunday. Today 星期五 (4) and
        	// target 周一 (0) give 7-(4-0) = 3; the same day gives 0.
        	if(cur_index>index){
        		xc_index = 7-(cur_index-index);
        	}else {
        		xc_index = index-cur_index;
        	}
        }
		RemindDate date = null;
        if(xc_index==-1){
        	date = getRemindDate(text,ishasdate);
        }else {
        	// A weekday date overrides any year, month or day set earlier by 今天, 明天 or 后天.
        	remindDate.setWeek(weeks[index][0]);
        	setDateYMD(xc_index);
        	date = getRemindDate(targettext, true);
        }
        
		return date;
	}
	/**
	 * 获取星期的索引
	 */
	private static int getWeekNum(String week,String[][] weeks){
		for(int i=0;i<weeks.length;i++){
        	for(int j=0;j<weeks[i].length;j++){
        		if(week.equals(weeks[i][j])){
        			return i;
        		}
        	}
        }
		return -1;
	}
	/**
	 * 设置日期
	 */
	private static void setDateYMD(int day){
		// day is at most 6 here, so the int product is at most 518,400,000 milliseconds and fits
		// without overflow.
		long cur_time = System.currentTimeMillis()+day*24*60*60*1000;
		Date date = new Date(cur_time);
		String strFormat = "yyyy-MM-dd";
		DateFormat format = new SimpleDateFormat(strFormat);
		String formatdate = format.format(date);
	    // The fixed yyyy-MM-dd layout puts the year at 0-4, the month at 5-7 and the day at 8-10.
	    remindDate.setYear(formatdate.substring(0, 4));
	    remindDate.setMonth(formatdate.substring(5,7));
	    remindDate.setDay(formatdate.substring(8,10));
	}

	public static RemindDate getLateDay(String text){
		// Clears the state left by the previous call; every entry point must go through here
		// first.
		finishDateType = 0;
		addtime = 0;
		remindDate = new RemindDate();
		System.out.println(text);
		LogHelper.d("reminddate", "text= "+text);
		String lateDay[] = {"今天","明天","后天"};
		String timetype[] = {"早上","上午","中午","下午","晚上","凌晨"};
		int cur_index = -1;
		String targettext = text;
		// The array index doubles as the day offset: 今天 is 0, 明天 is 1 and 后天 is 2.
		for(int i=0;i<lateDay.length;i++){
			if(KMPAlgorithm.matchString(text, lateDay[i])){
				cur_index = i;
				targettext = text.substring(text.lastIndexOf(lateDay[i])+lateDay[i].length());//获取后一部分文字
				break;
			}
		}
		// There is no break here, so when several period words appear, the last one in array order
		// sets the default hour and start index. An explicit hour parsed later replaces that
		// default.
		for(int i=0;i<timetype.length;i++){
			if(KMPAlgorithm.matchString(text, timetype[i])){
				if(i==0){
					remindDate.setHour("06");
				}else if(i==1){
					remindDate.setHour("09");
				}else if(i==2){
					remindDate.setHour("11");
				}else if(i==3){
					remindDate.setHour("15");
					addtime = 12;
				}else if(i==4){
					remindDate.setHour("20");
					addtime = 12;
				}else if(i==5){
					remindDate.setHour("1");
				}
				remindDate.setStartIndex(text.lastIndexOf(timetype[i])+timetype[i].length());
			}
		}
		RemindDate date = null;
		if(cur_index>-1){//含有"今天","明天","后天"等词
			setDateYMD(cur_index);
			date = getWeekRemindDate(targettext, true);
		}else {
			date = getWeekRemindDate(text, false);
		}
		return date;
	}
	/**
	 * The start index only moves forward.
	 */
	private static void setSartIndex(int index){
		if(index>remindDate.getStartIndex()){
			remindDate.setStartIndex(index);
		}
	}
}
