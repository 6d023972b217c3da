// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui), which is not served by any registry.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * Results and errors of the dictation run by a RecognizerDialog.
 */
public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
