// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served by any registry.
// It stands for the microphone and the cloud dictation service: what the user says is handed in by
// the run (a test or the start) with speak(parts...).
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Cloud dictation. startListening keeps the listener for one session; speak(parts) is the user
 * speaking into the microphone: the end of speech is reported, then the cloud's results follow,
 * one a part, the last marked as such, unless the session was cancelled meanwhile.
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
	 * The user says the parts: the session hears the end of speech, then gets one dictation result
	 * a part (sn 1, 2, ...), and ends. Results are dropped once the session is cancelled or
	 * destroyed. Returns false when no session is listening.
	 */
	public boolean speak(String... parts) {
		RecognizerListener l = listener;
		if (l == null) {
			Log.i(TAG, "not listening: " + String.join("", parts));
			return false;
		}
		Log.i(TAG, "heard: " + String.join("", parts));
		// Unlike the SDK, which reports onBeginOfSpeech and onVolumeChanged while it records, this
		// stub calls neither and starts at onEndOfSpeech.
		l.onEndOfSpeech();
		for (int i = 0; i < parts.length; i++) {
			if (listener != l) {
				Log.i(TAG, "session cancelled, result dropped: " + parts[i]);
				continue;
			}
			l.onResult(new RecognizerResult(dictationResult(i + 1, parts[i], i == parts.length - 1)), i == parts.length - 1);
		}
		if (listener == l) {
			listener = null;
		}
		return true;
	}

	/**
	 * The cloud answers the listening session with an error, which ends it. Returns false when no
	 * session is listening.
	 */
	public boolean fail(int code, String description) {
		RecognizerListener l = listener;
		if (l == null) {
			return false;
		}
		listener = null;
		l.onError(new SpeechError(code, description));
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
	 * The cloud's JSON for dictation result sn holding text as a single word.
	 */
	public static String dictationResult(int sn, String text, boolean last) {
		return "{\"sn\":" + sn + ",\"ls\":" + last + ",\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
				+ JSONObject.quote(text) + "}]}]}";
	}
}
