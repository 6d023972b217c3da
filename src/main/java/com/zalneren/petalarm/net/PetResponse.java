/*
 * Generic reply envelope; the caller chooses T through a TypeToken, for example Integer for the
 * version check in UpdateManager.
 */
package com.zalneren.petalarm.net;

/**
 * 服务器返回：{"code":1,"detail":"...","data":...}，code 为 1 表示成功
 */
public class PetResponse<T> {

	private int code;
	private String detail;
	private T data;

	public int getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public T getData() {
		return data;
	}

}
