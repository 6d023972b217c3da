/*
 * Holds the server base URL, the success response code and request paths. The paths starting with
 * "/i/" are relative and are joined to BASE_URL by PetHttpClient's getAbsoluteUrl.
 */
package com.zalneren.petalarm.net;

public class HttpConsts {
	public static final String BASE_URL = "http://server.example";
	public static final int CODE_RESPONSE_OK = 1;
	public static final String H_IMAGE_TYPE = "IMAGE_TYPE";
	/**
	 * Already absolute, so it is not meant for the helpers that add BASE_URL again.
	 */
	public static final String U_USER_LOGO = BASE_URL + "/i/";// 用户头像
	public static final String U_PARMENT_FEEDBACK_DEMAND = "/i/feedback_add.php";// 问题反馈
	public static final String USER_ANSWER_ADD = "user_answer_add.php";
	public static final String LOG = "/i/log.php"; // 直读接口日志
	public static final String U_LOG = "/i/log_err.php"; // 直读接口日志
	public static final String JOKE = "/i/joke_detail.php";
	public static final String SPEECH = "/i/result.php";
	public static final String U_CHECK_UPDATE = "/i/update.php";
}
