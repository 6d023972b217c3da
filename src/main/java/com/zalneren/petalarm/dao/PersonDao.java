/*
 * Raw SQLite access to the person table through reflection, without ORMLite. insertRow turns an
 * object's fields, except the one named by idstr, into a parameterised INSERT. queryPersonAll
 * selects every declared Person field by its bare name and copies each column into a new Person
 * according to field type. Column names must equal field names, with no prefix. Each call opens
 * its own SQLiteDBUtil and closes the database before returning.
 */
package com.zalneren.petalarm.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.bean.Person;
import com.zalneren.petalarm.db.SQLiteDBUtil;
import com.zalneren.petalarm.util.LogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 * 
 */
public class PersonDao {

	/**
	 * 把对象的字段插入 person 表，跳过名为 idstr 的字段
	 */
	public static <T> void insertRow(T t, String idstr, Context ctx) {
		Map<String, Object> map = new HashMap<String, Object>();
		Class<?> cls = t.getClass();
		// The table name is fixed, so T's field names must match person's columns whatever class T
		// is.
		String tablename = "person";
		Field[] fields = cls.getDeclaredFields();
		Field.setAccessible(fields, true);

		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				// idstr must not be null, since equals is called on it.
				if (!idstr.equals(field.getName())) {
					map.put(field.getName(), field.get(t));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
		}

		String keystr = "";
		String vstr = "";
		Object[] value = new Object[map.size()];
		int i = 0;
		// Keys, placeholders and values are built in one pass over the same keySet, so the ith ?
		// binds the ith column even though HashMap order is unspecified. Example: fields uname and
		// age give "INSERT INTO person(uname,age) VALUES (?,?);" with the columns in either order.
		for (String key : map.keySet()) {

			keystr += "," + key;
			vstr += "?,";
			value[i++] = map.get(key);
		}
		// When every field is skipped, the map is empty, keystr stays empty and substring(1)
		// throws.
		keystr = keystr.substring(1, keystr.length());
		vstr = vstr.substring(0, vstr.length() - 1);
		// "INSERT INTO 表格名(字段1, 字段2,...) VALUES (值1, 值2,...); "
		String sql = "INSERT INTO " + tablename + "(" + keystr + ") VALUES (" + vstr + ");";
		System.out.println(sql);

		SQLiteDBUtil dbutil = new SQLiteDBUtil(ctx);
		SQLiteDatabase db = dbutil.getWritableDatabase();

		db.execSQL(sql, value);
		db.close();
	}

	public static List<Person> queryPersonAll() {
		List<Person> tlist = new ArrayList<Person>();
		SQLiteDBUtil dbutil = new SQLiteDBUtil(PetApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = dbutil.getReadableDatabase();
		String fieldstr = getFieldStr();
		String sql = "select " + fieldstr + " from " + "person";
		LogHelper.d("PersonDao", "sql = " + sql);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {// 遍历行
			Person t = new Person();
			Class<?> cls = t.getClass();
			Field[] fields = cls.getDeclaredFields();
			Field.setAccessible(fields, true);

			// These indexes and the id read below are only logged; the mapping uses each field's
			// own column lookup.
			int pidIndex = cursor.getColumnIndex("pid");
			int unameIndex = cursor.getColumnIndex("uname");
			int ageIndex = cursor.getColumnIndex("age");

			long id = cursor.getLong(0);
			LogHelper.d("PersonDao", "index = ===== " + pidIndex + " ,index2 == " + unameIndex + ", index3 = " + ageIndex);
			LogHelper.d("PersonDao", "id = ===== " + id);
			// 得到列名，对应字段名称
			for (Field field : fields) {

				Object obj = "0";
				String fieldType = String.valueOf(field.getType());

				// String.valueOf on a Class gives "int" for primitives and "class
				// java.lang.String" for String; fields of unmatched types are given "0".
				if (fieldType.equals("int")) { // 是int类型
					obj = cursor.getInt(cursor.getColumnIndex(field.getName()));
				} else if (fieldType.equals("long")) {
					obj = cursor.getLong(cursor.getColumnIndex(field.getName()));
				} else if (fieldType.equals("float")) {
					obj = cursor.getFloat(cursor.getColumnIndex(field.getName()));
				} else if (fieldType.equals("double")) {
					obj = cursor.getDouble(cursor.getColumnIndex(field.getName()));
				} else if (fieldType.equals("boolean")) {
					obj = cursor.getBlob(cursor.getColumnIndex(field.getName()));
				} else if (fieldType.equals("class java.lang.String")) {
					obj = cursor.getString(cursor.getColumnIndex(field.getName()));
				}
				LogHelper.d("PersonDao", "fieldname = p_" + field.getName() + ";obj = " + obj);
				try {
					field.set(t, obj);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			LogHelper.d("PersonDao", "alarm222 = " + t.toString());
			tlist.add(t);
		}
		cursor.close();
		db.close();
		return tlist;
	}

	private static String getFieldStr() {
		Class<Person> clazz = Person.class;
		Field[] fields = clazz.getDeclaredFields();

		Field.setAccessible(fields, true);
		String fieldstr = "";
		for (Field field : fields) {
			// Bare field names, unlike BaseDao's p_-prefixed list; an empty field array makes
			// substring(1) throw.
			fieldstr += "," + field.getName();
		}
		fieldstr = fieldstr.substring(1, fieldstr.length());
		return fieldstr;
	}
}
