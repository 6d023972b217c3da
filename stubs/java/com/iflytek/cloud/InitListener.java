// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

/**
 * Told once a recognizer, dialog or synthesizer is initialized; code is ErrorCode.SUCCESS on success.
 */
public interface InitListener {
	void onInit(int code);
}
