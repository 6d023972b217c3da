/*
 * Generic reflection reader. It builds a select list from a class's declared field names, appends
 * caller-supplied where text as given, and fills a new instance for each cursor row by switching
 * on each field's type. A new SQLiteDBUtil is opened on every call and closed, together with the
 * cursor, before returning. Rows and fields that fail are printed and skipped rather than thrown.
 */
package com.zalneren.petalarm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.db.SQLiteDBUtil;
import com.zalneren.petalarm.util.LogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础类Dao
 * 
 */
public class BaseDao {
	/**
	 * 按类的字段查询表，把每一行映射成一个对象
	 * 
	 * @param clazz
	 *            结果类型
	 * @param tablename
	 *            表名
	 * @param columnPrefix
	 *            列名前缀
	 * @param whereArg
	 *            追加在查询语句后的条件，可为 null
	 * @return 结果列表
	 */
	public static <T> List<T> query(Class<T> clazz, String tablename, String columnPrefix, String whereArg) {
		if (columnPrefix == null) {
			columnPrefix = "";
		}
		String where = whereArg == null ? "" : whereArg;
		List<T> tlist = new ArrayList<T>();
		SQLiteDBUtil dbutil = new SQLiteDBUtil(PetApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = dbutil.getReadableDatabase();
		Field[] fields = clazz.getDeclaredFields();
		String fieldstr = getFieldStr(fields);
		// For Alarm with where " where p_alarmtype=1" this yields "select p_<field>,... from
		// pet_alarm  where p_alarmtype=1".
		String sql = "select " + fieldstr + " from " + tablename + " " + where;
		LogHelper.d("PetAlarmDao", "sql = " + sql);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {// 遍历行
			try {
				// Needs a no-arg constructor; if instantiation fails, the row is skipped and not
				// added.
				T t = clazz.newInstance();// 实例化出来一个结果对象
				clazz = (Class<T>) t.getClass();
				fields = clazz.getDeclaredFields();
				Field.setAccessible(fields, true);

				long id = cursor.getLong(0);
				LogHelper.d("PetAlarmDao", "id = ===== " + id);
				// 得到列名，对应字段名称
				for (Field field : fields) {

					// Fields whose type matches none of the branches below are given this string
					// by field.set; a type mismatch is caught and printed.
					Object obj = "0";
					String fieldType = String.valueOf(field.getType());

					int index = cursor.getColumnIndex(columnPrefix + field.getName());// 得到字段的索引，对应的列表中的字段索引
					// The select list starts with the first declared field, so column 0 is used
					// for it whatever the name lookup returned.
					if (fields[0].equals(field)) {// 第一个字段取第0列
						index = 0;
					}
					if (fieldType.equals("int")) { // 是int类型
						obj = cursor.getInt(index);
					} else if (fieldType.equals("long")) {
						obj = cursor.getLong(index);
					} else if (fieldType.equals("float")) {
						obj = cursor.getFloat(index);
					} else if (fieldType.equals("double")) {
						obj = cursor.getDouble(index);
					} else if (fieldType.equals("boolean")) {
						obj = cursor.getBlob(index);
					} else if (fieldType.equals("class java.lang.String")) {
						obj = cursor.getString(index);
					}
					LogHelper.d("PetAlarmDao", "fieldname = p_" + field.getName() + ";obj = " + obj);
					try {
						field.set(t, obj);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				LogHelper.d("PetAlarmDao", "alarm222 = " + t.toString());
				tlist.add(t);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		dbutil.close();
		return tlist;
	}

	/**
	 * Always prefixes p_, independent of query's columnPrefix; a class with no declared fields
	 * leaves an empty string, and substring(1) throws.
	 */
	private static String getFieldStr(Field[] fields) {

		Field.setAccessible(fields, true);
		String fieldstr = "";
		for (Field field : fields) {
			fieldstr += ",p_" + field.getName();
		}
		fieldstr = fieldstr.substring(1, fieldstr.length());
		return fieldstr;
	}
}
