/*
 * Holds the weather fields of one city, parsed from the reply, and joins them into one spoken
 * sentence.
 */
package com.zalneren.petalarm.bean;

/**
 * 天气，字段名与天气接口 retData 的 json 字段相同
 */
public class Weather {

	private String city;// 城市
	private String weather;// 天气情况
	private String temp;// 当前气温
	private String l_tmp;// 最低气温
	private String h_tmp;// 最高气温
	private String WD;// 风向
	private String WS;// 风力

	public String getCity() {
		return city;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemp() {
		return temp;
	}

	public String getL_tmp() {
		return l_tmp;
	}

	public String getH_tmp() {
		return h_tmp;
	}

	public String getWD() {
		return WD;
	}

	public String getWS() {
		return WS;
	}

	/**
	 * 大白播报的天气，例如"天津今天晴，3℃到12℃，当前10℃，北风3-4级"
	 */
	public String getJointWeather() {
		// Fields are joined as they are, so a field that is missing from the reply shows up as the
		// text "null".
		return city + "今天" + weather + "，" + l_tmp + "℃到" + h_tmp + "℃，当前" + temp + "℃，" + WD + WS;
	}

}
