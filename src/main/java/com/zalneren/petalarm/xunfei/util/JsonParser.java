/*
 * Joins the first candidate word of each segment of a dictation result into plain text.
 */
package com.zalneren.petalarm.xunfei.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class JsonParser {

	/**
	 * 把听写结果 {"sn":1,"ls":true,"ws":[{"cw":[{"w":"你好"}]},...]} 中每个词的首选拼成一句话
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 每个词取第一个候选
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			// Parse errors are printed and the text built so far is returned, so a bad result
			// gives a partial or empty string, never null.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
