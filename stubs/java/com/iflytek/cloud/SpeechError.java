// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

/**
 * An error code with its description.
 */
public class SpeechError {
	private int errorCode;
	private String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The description, followed by the error code when withCode is true.
	 */
	public String getPlainDescription(boolean withCode) {
		if (withCode) {
			return description + "(错误码:" + errorCode + ")";
		}
		return description;
	}

	@Override
	public String toString() {
		return getPlainDescription(true);
	}
}
