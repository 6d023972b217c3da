// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
// It stands for the microphone and the cloud dictation service: what the user says is handed in by
// the run (a test or the start) with speak(text).
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Cloud dictation. startListening keeps the listener for one session; speak(text) is the user
 * speaking into the microphone, and the words reach that listener as the session's last result.
 */
public class SpeechRecognizer {
	private static final String TAG = "SpeechRecognizer";

	private static SpeechRecognizer lastRecognizer;

	private RecognizerListener listener;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		lastRecognizer = recognizer;
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
		return recognizer;
	}

	/**
	 * The recognizer created last, or null when none was created or it was destroyed.
	 */
	public static SpeechRecognizer getRecognizer() {
		return lastRecognizer;
	}

	/**
	 * Every parameter is accepted; none changes what the stand-in does.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		Log.i(TAG, "startListening");
		return ErrorCode.SUCCESS;
	}

	/**
	 * The user says text: it reaches the listening session as its last dictation result, and the
	 * session ends. Returns false when no session is listening.
	 */
	public boolean speak(String text) {
		RecognizerListener l = listener;
		if (l == null) {
			Log.i(TAG, "not listening: " + text);
			return false;
		}
		listener = null;
		Log.i(TAG, "heard: " + text);
		l.onResult(new RecognizerResult(dictationResult(text)), true);
		return true;
	}

	/**
	 * The contact lexicon is accepted as it is.
	 */
	public int updateLexicon(String lexiconId, String lexiconContent, LexiconListener lexiconListener) {
		Log.i(TAG, "updateLexicon " + lexiconId + ": " + lexiconContent);
		if (lexiconListener != null) {
			lexiconListener.onLexiconUpdated(lexiconId, null);
		}
		return ErrorCode.SUCCESS;
	}

	public void cancel() {
		listener = null;
	}

	public boolean destroy() {
		listener = null;
		if (lastRecognizer == this) {
			lastRecognizer = null;
		}
		return true;
	}

	/**
	 * The cloud's JSON for one dictation result holding text as a single word.
	 */
	static String dictationResult(String text) {
		return "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
				+ JSONObject.quote(text) + "}]}]}";
	}
}
