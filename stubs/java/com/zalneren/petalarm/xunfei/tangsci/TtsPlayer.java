// Stand-in for the wrapper of the native offline TTS engine (tangsci), whose library is not
// available. It keeps its parameters, "plays" to the log and posts its play state to the Handler.
// It checks no licence code.
package com.zalneren.petalarm.xunfei.tangsci;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Offline synthesis: playText takes the text to synthesize, stop ends the synthesis and play plays
 * the synthesized audio. Each step posts a message with code PLAY_STATE whose data holds
 * "play_state": "synthesize", "stop", "play", then "end" when the audio has played.
 */
public class TtsPlayer {
	private static final String TAG = "TtsPlayer";
	private static final int PLAY_STATE = 1;

	private Handler handler;
	private Map<String, String> globalParams = new HashMap<String, String>();
	private Map<String, String> params = new HashMap<String, String>();
	private String synthesized;

	public TtsPlayer(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Loads the engine from its resource data; false when there is none.
	 */
	public boolean initEngine(byte[] resource) {
		return resource != null && resource.length > 0;
	}

	public void setGlobalParam(String key, String value) {
		globalParams.put(key, value);
	}

	public String getGlobalParam(String key) {
		return globalParams.get(key);
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public void playText(String text) {
		synthesized = text;
		postState("synthesize");
	}

	public void stop() {
		postState("stop");
	}

	public void play() {
		if (synthesized == null) {
			return;
		}
		postState("play");
		Log.i(TAG, "play: " + synthesized);
		postState("end");
	}

	private void postState(String state) {
		Message msg = handler.obtainMessage(PLAY_STATE);
		Bundle data = new Bundle();
		data.putString("play_state", state);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
