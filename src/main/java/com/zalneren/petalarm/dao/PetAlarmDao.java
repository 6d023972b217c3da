/*
 * Maps alarm objects to and from the pet_alarm table by reflection, pairing each Java field with a
 * column named "p_" plus the field name. insertRow and updateAlarmById turn field contents into
 * column values, and queryAlarmAll reads columns back into new Alarm objects, so field names and
 * column names must stay in step. Each method opens its own SQLiteDBUtil connection and closes it
 * before returning.
 */
package com.zalneren.petalarm.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.db.SQLiteDBUtil;
import com.zalneren.petalarm.util.LogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PetAlarmDao {
	
	/**
	 * 
	 * @param t
	 *            传入的对象
	 * @param idstr
	 *            主键id列名
	 * @param context
	 *            上下文
	 */
	public static <T> void insertRow(T t,  String idstr, Context context) {
		// Holds field name to value for every declared field except the one named by idstr, so the
		// auto-increment key column is left for SQLite to fill.
		Map<String, Object> data = new HashMap<String, Object>();
		Class<?> cls = t.getClass();// 把传入对象转换成Class类
		// The table is fixed, so whatever type T is, its fields are written as pet_alarm columns.
		String tablename = "pet_alarm";
		Field[] fields = cls.getDeclaredFields();
		Field.setAccessible(fields, true);
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			try {
				if (!idstr.equals(f.getName())) {
					data.put(f.getName(), f.get(t));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		String sql1 = "";
		String sql2 = "";
		int i = 0;
		Object[] object = new Object[data.size()];
		// Column names and bound values come from one pass over the same keySet, so the i-th "?"
		// lines up with object[i] even though HashMap order is unspecified.
		for (String key : data.keySet()) {
			// 生成 insert into table(key...)不能含有id 必须已知id的名字不然 就会失败
			// insert into table (aa,bb,cc..)
			sql1 = sql1 + "," + "p_" + key;
			// 生成 insert into table(...)values(??) 参数代替字符
			sql2 = sql2 + "?,";
			// ？对应的 object value
			object[i] = data.get(key);
			i++;
		}
		// insert into table(...)
		sql1 =sql1.substring(1, sql1.length());
		
		// For fields name and enable this yields INSERT INTO pet_alarm(p_name,p_enable) VALUES
		// (?,?); with no non-id fields both strings are empty and the substring calls throw.
		sql2 = sql2.substring(0, sql2.length() - 1);
		String sql = "INSERT INTO " + tablename + "(" + sql1 + ") VALUES ("
				+ sql2 + ");";
		System.out.println(sql);
		SQLiteDBUtil dbutil = new SQLiteDBUtil(context);
		SQLiteDatabase db = dbutil.getWritableDatabase();
		db.execSQL(sql, object);
		db.close();
	}

	/**
	 * Writes each public field of alarm (getFields, so inherited public ones too) except alarmid
	 * into the row whose p_alarmid equals alarm.getAlarmid(). If a field read throws, the loop
	 * stops and the update still runs with the columns gathered so far.
	 */
	public static void updateAlarmById(Alarm alarm) {
		SQLiteDBUtil dbutil = new SQLiteDBUtil(PetApplication.getInstance()
				.getApplicationContext());
		SQLiteDatabase db = dbutil.getWritableDatabase();
		Class cls = alarm.getClass();
		Field[] f=cls.getFields();
		ContentValues values = new ContentValues();
		try {
			for(Field field : f){
				if(!field.getName().equals("alarmid")){
					// Every value is stored as its String form; a null field stays null.
					Object value = field.get(alarm);
					values.put("p_" + field.getName(), value == null ? null : String.valueOf(value));
					LogHelper.d("PetAlarmDao", "p_" + field.getName() + ":" + field.get(alarm));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		String strWhere = " p_alarmid=?";
		String[] whereArgs = { String.valueOf(alarm.getAlarmid()) };
		db.update("pet_alarm", values, strWhere, whereArgs);
		LogHelper.d("PetAlarmDao", "getAlarmid = " + alarm.getAlarmid());
		db.close();
	}

	/**
	 * Selects the columns named by Alarm's declared fields, in declaration order, and builds one
	 * Alarm per row by setting each field from its matching column; an empty table gives an empty
	 * list.
	 */
	public static List<Alarm> queryAlarmAll() {
		List<Alarm> list = new ArrayList<Alarm>();
		SQLiteDBUtil dbutil = new SQLiteDBUtil(PetApplication.getInstance()
				.getApplicationContext());
		SQLiteDatabase db = dbutil.getReadableDatabase();
		Field[] fs = Alarm.class.getDeclaredFields();
		String str = getFieldStr(fs);
		String sql = "select " + str +" from pet_alarm";
		LogHelper.d("PetAlarmDao", "sql = "+sql);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm();
			Class cls = alarm.getClass();
			Field[] fields = cls.getDeclaredFields();
			Field.setAccessible(fields, true);
			long id = cursor.getLong(0);
			LogHelper.d("PetAlarmDao", "id = ====="+" "+id);
			for(Field field : fields){
				Object object = "0";
				String fieldname = field.getName();
				String fieldtype = String.valueOf(field.getType());
				int index1 = cursor.getColumnIndex("p_" + fieldname);
				int index2 = 0;
				// 第一个属性对应查询结果的第一列
				if(fs[0].equals(field)){
					index2 = 0;
				}else{
					index2 = index1;
				}
				// The getter is chosen from the type's toString, which is the bare name for
				// primitives and "class java.lang.String" for String; a type matching no branch
				// keeps the String "0".
				if(fieldtype.equals("int")){
					object = cursor.getInt(index2);
				}else if(fieldtype.equals("long")){
					object = cursor.getLong(index2);
				}else if(fieldtype.equals("float")){
					object =  cursor.getFloat(index2);
				}else if(fieldtype.equals("double")){
					object =  cursor.getDouble(index2);
				}else if(fieldtype.equals("boolean")){
					object =  cursor.getBlob(index2);
				}else if(fieldtype.equals("class java.lang.String")){
					object =  cursor.getString(index2);
				}
				LogHelper.d("PetAlarmDao", "fieldname = p_" + fieldname + ";" + "obj = " + object);
				// A value the field cannot hold makes set throw; the error is printed and that
				// field keeps the value new Alarm() gave it.
				try {
					field.set(alarm, object);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			LogHelper.d("PetAlarmDao", "alarm222 = "+alarm.toString());
			list.add(alarm);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Reads p_alarmid and p_repeatingcycle for every row but only logs the two column positions;
	 * nothing is returned.
	 */
	public static void queryId() {

		SQLiteDBUtil dbutil = new SQLiteDBUtil(PetApplication.getInstance()
				.getApplicationContext());
		SQLiteDatabase db = dbutil.getReadableDatabase();
		String sql = "select p_alarmid,p_repeatingcycle from pet_alarm";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int index = cursor.getColumnIndex("p_alarmid");
			int index2 = cursor.getColumnIndex("p_repeatingcycle");
			cursor.getLong(index);
			LogHelper.d("PetAlarmDao", "index ------ " + index + ","
					+ "index2 -- " + index2);
		}
		cursor.close();
		db.close();
	}

	/**
	 * 获取类中的属性,然后进行拼接
	 */
	private static String getFieldStr(Field[] fields) {
		// Joins "p_" plus each field name with commas, e.g. fields alarmid and name give
		// "p_alarmid,p_name"; an empty array makes substring(1, 0) throw.
		Field.setAccessible(fields, true);
		String str="";
		for(Field field:fields)
			str+=",p_"+field.getName();
		return str.substring(1,str.length());
	}

}
