// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

/**
 * One dictation result: the JSON text the cloud returned.
 */
public class RecognizerResult {
	private String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
