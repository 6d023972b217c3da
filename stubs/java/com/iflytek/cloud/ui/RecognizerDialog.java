// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui), which is not served by any registry.
// The dialog stands for the SDK's listening window over the microphone and the cloud dictation
// service: what the user says is handed in by the run (a test or the start) with speak(text).
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import org.json.JSONObject;

/**
 * Dictation with its own window: while shown it listens, and speak(text) delivers the words to the
 * listener as the last dictation result, after which the dialog closes.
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
	 * The user says text: when the dialog is showing, the words reach its listener as the last
	 * result and the dialog closes. Returns false when the dialog is not listening.
	 */
	public boolean speak(String text) {
		if (!isShowing() || listener == null) {
			Log.i(TAG, "not listening: " + text);
			return false;
		}
		Log.i(TAG, "heard: " + text);
		String json = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
				+ JSONObject.quote(text) + "}]}]}";
		listener.onResult(new RecognizerResult(json), true);
		dismiss();
		return true;
	}
}
