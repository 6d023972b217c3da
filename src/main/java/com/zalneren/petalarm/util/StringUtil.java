/*
 * Converts between epoch milliseconds and date strings with SimpleDateFormat in the default time
 * zone and locale, and reads one audio entry from a content Uri. The longDate2String variants
 * differ only in pattern and return null if formatting throws. The parse helpers return 0 when the
 * text does not match their pattern. getDrinkWater takes today's date from longDate2String3,
 * appends a clock time and moves the result a day forward when it is not in the future.
 */
package com.zalneren.petalarm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.zalneren.petalarm.bean.Music;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtil {
	/**
	 * 对日期进行格式化，日期格式为：yyyy-MM-dd E
	 * 
	 * @param lngDate 日期的长整形数据
	 * @return String 格式化后日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longDate2String( long lngDate ) {
		/** 日期格式 */
		String strFormat = "yyyy-MM-dd E";
		/** 格式化后的日期 */
		String strDate = null;

		try {
			Date date = new Date( lngDate );
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe;
			// "E" prints the weekday name in the default locale.
			DateFormat df = new SimpleDateFormat( strFormat );
			strDate = df.format( date );
		}
		catch( Exception e ) {
		}

		return strDate;
	}

	
	/**
	 * 对日期进行格式化，日期格式为：yyyy-MM-dd HH:mm E
	 * 
	 * @param lngDate 日期的长整形数据
	 * @return String 格式化后日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longDate2String2( long lngDate ) {
		/** 日期格式 */
		String strFormat = "yyyy-MM-dd HH:mm E";
		/** 格式化后的日期 */
		String strDate = null;

		try {
			Date date = new Date( lngDate );
			DateFormat df = new SimpleDateFormat( strFormat );
			strDate = df.format( date );
		}
		catch( Exception e ) {
		}

		return strDate;
	}
	
	/**
	 * 对日期进行格式化，日期格式为：星期几
	 * 
	 * @param lngDate 日期的长整形数据
	 * @return String 格式化后日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longDate2String4( long lngDate ) {
		/** 日期格式 */
		String strFormat = "E";
		/** 格式化后的日期 */
		String strDate = null;

		try {
			Date date = new Date( lngDate );
			DateFormat df = new SimpleDateFormat( strFormat );
			strDate = df.format( date );
		}
		catch( Exception e ) {
		}

		return strDate;
	}
	
	
	/**
	 * 对日期进行格式化，日期格式为：yyyy-MM-dd
	 * 
	 * @param lngDate 日期的长整形数据
	 * @return String 格式化后日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longDate2String3( long lngDate ) {
		/** 日期格式 */
		String strFormat = "yyyy-MM-dd";
		/** 格式化后的日期 */
		String strDate = null;

		try {
			Date date = new Date( lngDate );
			DateFormat df = new SimpleDateFormat( strFormat );
			strDate = df.format( date );
		}
		catch( Exception e ) {
		}

		return strDate;
	}
	
	/**
	 * 对日期进行格式化，日期格式为：HH:mm
	 * 
	 * @param lngDate 日期的长整形数据
	 * @return String 格式化后日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longDate2String5( long lngDate ) {
		/** 日期格式 */
		String strFormat = "HH:mm";
		/** 格式化后的日期 */
		String strDate = null;

		try {
			Date date = new Date( lngDate );
			DateFormat df = new SimpleDateFormat( strFormat );
			strDate = df.format( date );
		}
		catch( Exception e ) {
		}

		return strDate;
	}
	
	
	/**
	 * 
	 * @param time   "15:05"
	 * @return
	 */
	public static long getDrinkWater(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Today's date is prefixed so the bare clock time can be parsed with the full yyyy-MM-dd
		// HH:mm pattern.
		String formatDate = longDate2String3(System.currentTimeMillis());
		formatDate = formatDate+" "+time;
		// If parsing fails this stays 0, which is in the past, so a day is added and 86400000 is
		// returned.
		long firsttime = 0;
		try {
			Date d = sdf.parse(formatDate);
			firsttime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long cur_time = System.currentTimeMillis();
		// 1000*60*60*24 = 86400000 fits in an int, so the product does not overflow before
		// widening to long.
		long day = 1000*60*60*24;
		// Example: at 16:00, "15:05" parses to today 15:05, which is not later than now, so
		// tomorrow 15:05 is returned, while "17:00" returns today 17:00; a time equal to now also
		// rolls over.
		if(firsttime<=cur_time){
			firsttime = firsttime+day;
		}
		return firsttime;
	}
	
	/**
	 * 将时间字符串转为毫秒值
	 * @param time  "2015-01-20 15:30"
	 * @return
	 */
	public static long getAlarmFirstTime(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long firsttime = 0;
		try {
			// Returns 0 when the start of time does not match yyyy-MM-dd HH:mm; parse ignores any
			// text left after a successful match.
			Date d = sdf.parse(time);
			firsttime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return firsttime;

	}
	
	
	/**
	 * 
	 * @param time  "2015-01-20 15:30:55"
	 * @return
	 */
	public static long getStringDate2Long(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long firsttime = 0;
		try {
			// Same rules as getAlarmFirstTime, but the pattern also requires seconds.
			Date d = sdf.parse(time);
			firsttime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return firsttime;

	}

	
	/**
	 * 获取文件路径
	 * @param mContext
	 * @param contentUri
	 * @return
	 */
	public static List<Music> getRealPathFromURI(Context mContext, Uri contentUri) {  
	    // Rows are sorted by TITLE_KEY.
	    Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null,  
	                MediaStore.Audio.Media.TITLE_KEY);  
	        List<Music> list = new ArrayList<Music>();

	        // Only the first row is read, so the list holds at most one Music; an empty result
	        // gives an empty list.
	        if (cursor.moveToFirst()) {  
	        	String tilte= cursor.getString(cursor  
                        .getColumnIndexOrThrow(Media.TITLE));  
	        	String audio_path = cursor.getString(cursor  
                        .getColumnIndexOrThrow(Media.DATA));  
	        	String artist = cursor.getString(cursor  
                        .getColumnIndexOrThrow(Media.ARTIST)); 
	            // The fourth Music argument is always false here.
	            Music music = new Music(tilte,audio_path,artist,false);
	            list.add(music);
	        }  
	        cursor.close();  
	    return list;  
	} 
}
