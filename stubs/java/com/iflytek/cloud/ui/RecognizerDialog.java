// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui), which is not served by any registry.
// The dialog stands for the SDK's listening window over the microphone and the cloud dictation
// service: what the user says is handed in by the run (a test or the start) with speak(parts...).
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * Dictation with its own window: while shown it listens, and speak(parts) delivers the words to the
 * listener as one dictation result a part, the last marked as such, after which the dialog closes.
 */
public class RecognizerDialog extends Dialog {
	private static final String TAG = "RecognizerDialog";

	private static RecognizerDialog lastDialog;

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		lastDialog = this;
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
	}

	/**
	 * The dialog created last, or null when none was created.
	 */
	public static RecognizerDialog getDialog() {
		return lastDialog;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * The user says the parts: when the dialog is showing, they reach its listener as results sn 1,
	 * 2, ... and the dialog closes. Returns false when the dialog is not listening.
	 */
	public boolean speak(String... parts) {
		if (!isShowing() || listener == null) {
			Log.i(TAG, "not listening: " + String.join("", parts));
			return false;
		}
		Log.i(TAG, "heard: " + String.join("", parts));
		// This stub has no error path, so onError is never called, whereas the SDK's dialog
		// reports recognition failures through it.
		for (int i = 0; i < parts.length; i++) {
			boolean last = i == parts.length - 1;
			listener.onResult(new RecognizerResult(SpeechRecognizer.dictationResult(i + 1, parts[i], last)), last);
		}
		dismiss();
		return true;
	}
}
