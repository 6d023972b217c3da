/*
 * Keeps only the retData object of the weather reply.
 */
package com.zalneren.petalarm.bean;

/**
 * 天气接口的返回：{"errNum":0,"errMsg":"success","retData":{...}}
 */
public class BaseWeather {

	private Weather retData;

	public Weather getRetData() {
		return retData;
	}

}
