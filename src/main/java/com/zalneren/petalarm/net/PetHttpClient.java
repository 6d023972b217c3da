/*
 * Wraps one shared AsyncHttpClient with a 30-second timeout behind static GET and POST helpers.
 * Callers pass paths relative to HttpConsts.BASE_URL, which getAbsoluteUrl prefixes, while
 * httpPost2 takes a full URL. Headers added through addHeader stay on the shared client, so they
 * go with every later request from any caller.
 */
package com.zalneren.petalarm.net;

import android.util.Log;

import com.zalneren.petalarm.util.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PetHttpClient {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static{
		client.setTimeout(30000);
	}

	private PetHttpClient(){

	}
	/**
	 * Each entry is copied onto the static client, and nothing in this class removes it, so a
	 * header set once applies to all requests that follow.
	 */
	public static void addHeader(HashMap<String, String> hashMap) {
		Iterator<Map.Entry<String,String>> it = hashMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			client.addHeader(entry.getKey(), entry.getValue());
			Log.i("teacherDetail", "addHeader");
		}
	}
	public static void httpGet(String url, RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params,responseHandler);
	}
	public static void httpGet(String url, AsyncHttpResponseHandler responseHandler){
		client.get(getAbsoluteUrl(url), responseHandler);
	}
	public static void httpPost(String url, AsyncHttpResponseHandler responseHandler){
		client.post(getAbsoluteUrl(url), responseHandler);
	}
	/**
	 * An exception thrown while starting the request does not reach the caller; its stack trace is
	 * printed instead.
	 */
	public static void httpPost(String url, RequestParams params,AsyncHttpResponseHandler responseHandler) {
		try {
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append("EJiaJiaoHttpClient").append(" params = ").
			append(params.toString()).
			append("url = " + url).
			append("| ");

			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			sb.append(writer.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Unlike httpPost, url goes to the client unchanged, so callers must pass a complete URL.
	 */
	public static void httpPost2(String url, RequestParams params,AsyncHttpResponseHandler responseHandler) {
		try {
			client.post(url, params, responseHandler);
			LogHelper.d("sendspeechlog", url);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append("EJiaJiaoHttpClient").append(" params = ").
			append(params.toString()).
			append("url = " + url).
			append("| ");

			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			sb.append(writer.toString());
			e.printStackTrace();
		}
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		return HttpConsts.BASE_URL + relativeUrl;
	}
}
