// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Callbacks of one dictation session started by SpeechRecognizer.startListening.
 */
public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume, byte[] data);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
