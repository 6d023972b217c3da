/*
 * Parses UTF-8 JSON bytes into any Gson type.
 */
package com.zalneren.petalarm.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json 转换
 */
public class JsonUtils {

	/**
	 * 把 UTF-8 的 json 转成 type 类型的对象，解析失败返回 null
	 */
	public static Object json2bean(byte[] json, Type type) {
		try {
			String str = new String(json, "UTF-8");
			LogHelper.d("JsonUtils", "json = " + str);
			return new Gson().fromJson(str, type);
		} catch (Exception e) {
			// Any failure, such as bad encoding, malformed JSON or a null array, ends in null, so
			// callers only need to check for null.
			e.printStackTrace();
			return null;
		}
	}
}
