/*
 * Fetches the latest version code from the server through PetHttpClient and compares it with the
 * installed one. The result is shown in a Toast on the given Context. JsonUtils parses the reply
 * into PetResponse<Integer> through a Gson TypeToken.
 */
package com.zalneren.petalarm.update;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalneren.petalarm.net.HttpConsts;
import com.zalneren.petalarm.net.PetHttpClient;
import com.zalneren.petalarm.net.PetResponse;
import com.zalneren.petalarm.util.JsonUtils;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.PetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.lang.reflect.Type;

/**
 * 检查更新：向服务器询问最新版本号，并告诉用户是否有新版本
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * The server answers {"code":1,"detail":"","data":最新版本号(versionCode)}. flag is kept for the
	 * caller (SettingActivity passes 0) and changes nothing.
	 */
	public void checkUpdateInfo(int flag) {
		PetHttpClient.httpGet(HttpConsts.U_CHECK_UPDATE, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// The anonymous TypeToken subclass keeps the generic argument Integer, which a
				// plain class literal would lose.
				Type type = new TypeToken<PetResponse<Integer>>() {
				}.getType();
				PetResponse<Integer> response = (PetResponse<Integer>) JsonUtils.json2bean(responseBody, type);
				// If parsing gives null or the code is not the OK constant, nothing is shown at
				// all.
				if (response != null && response.getCode() == HttpConsts.CODE_RESPONSE_OK) {
					int versionCode = PetUtil.getVersionCode();
					LogHelper.d("update", "server version = " + response.getData() + " , versionCode = " + versionCode);
					// getData is unboxed for the comparison; a server value of 5 against an
					// installed 4 shows the new-version toast, and 4 against 4 shows the
					// up-to-date one.
					if (response.getData() > versionCode) {
						Toast.makeText(mContext, "发现新版本，请到应用市场更新", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Every failure, including a non-2xx status, is reported to the user as a network
				// problem.
				Toast.makeText(mContext, "您的网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
