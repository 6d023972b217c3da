// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
// It stands for the cloud synthesizer and the speaker: speaking writes the text to the log.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Speech synthesis. startSpeaking returns at once; the utterance begins and completes later on the
 * main thread, as with the real engine.
 */
public class SpeechSynthesizer {
	private static final String TAG = "SpeechSynthesizer";

	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean speaking = false;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
		return synthesizer;
	}

	/**
	 * Every parameter is accepted; none changes what the stand-in does.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * Stops any utterance in progress, then speaks text: onSpeakBegin, the text in the log, then
	 * onCompleted(null).
	 */
	public int startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		speaking = true;
		// Only onSpeakBegin and onCompleted are called; the SDK's engine also reports
		// onBufferProgress and onSpeakProgress while it synthesizes and plays, which this stub
		// never does.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
				Log.i(TAG, "speak: " + text);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				speaking = false;
				listener.onCompleted(null);
			}
		});
		return ErrorCode.SUCCESS;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	/**
	 * Ends the utterance in progress; its listener hears nothing more.
	 */
	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
		speaking = false;
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
