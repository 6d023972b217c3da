// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

/**
 * Error codes of the speech SDK. 0 means success.
 */
public class ErrorCode {
	public static final int SUCCESS = 0;
}
