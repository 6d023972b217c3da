/*
 * Plays text through an offline TtsPlayer engine. The constructor reads the raw ttsres resource
 * into memory and passes it to initEngine, then sets a license global along with the encoding,
 * volume, speed, pitch and frequency parameters. getInstance keeps one object in a static field,
 * and m_handler only logs the play state the player reports.
 */
package com.zalneren.petalarm.xunfei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.xunfei.tangsci.TtsPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OffLineSpeech {
	
	private static OffLineSpeech offLineSpeech = null;

	private Context mActivity;
	
	private boolean isRelease = false;
			
	public OffLineSpeech(Context activity){
		mActivity = activity;
		initTtsPlay();		
		// 设置全局变量
		m_ttsPlayer.setGlobalParam("LicenseCode", "YOUR_LICENSE_CODE");
		String licenseType = m_ttsPlayer.getGlobalParam("LicenseType");
		LogHelper.d("offlinespeech", "=====licenseType===== " + licenseType);
		// **********************************************************************
		// 设置语音合成的参数
		
		// 1.Encoding 参数用于设置目标文字的编码类型
		m_ttsPlayer.setParam("Encoding", "1"); 
		
		// 2.音量调节 V
		m_ttsPlayer.setParam("V", "0.0");    // Volume
		
		// 3.语速调节 S
		m_ttsPlayer.setParam("S", "0.15");    // Speed
		
		// 4.音调调节 P
		m_ttsPlayer.setParam("P", "0.25");   // Pitch	
		
		// 5.频率调节 F
		m_ttsPlayer.setParam("F", "0.0");    // Freq. 	
				
		LogHelper.d("offlinespeech", "=====offlinespeech=====");
		isRelease = false;
	}
	
	/**
	 * Created lazily; later calls return the first object whatever context they pass, so that
	 * object keeps the first Context for loading resources.
	 */
	public static OffLineSpeech getInstance(Context context){
		if(offLineSpeech == null){
			offLineSpeech = new OffLineSpeech(context);
		}
		return offLineSpeech;
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler m_handler = new Handler() {
		// Reads the "play_state" string from the message's bundle; it is null if the player did
		// not set that key.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String play_state = data.getString("play_state");
			LogHelper.d("offlinespeech", "=====handleMessage=====" + play_state);
		}
	};
	
	/**
	 * Field initializers run in textual order before the constructor body, so m_handler already
	 * exists when passed here, and m_ttsPlayer exists when initTtsPlay runs.
	 */
	private TtsPlayer  			m_ttsPlayer = new TtsPlayer(m_handler);			
	
	
	//离线说话
		private boolean initTtsPlay() {
			// On an IOException the method returns false before initEngine is called; the stream
			// is closed in finally either way.
			InputStream stream = mActivity.getResources().openRawResource(R.raw.ttsres);
			int tstsreslen = 0;			
			byte[] ttsres = null;
			
			try {
				// available() only sizes the first buffer; reads go on to the end of the resource.
				tstsreslen = stream.available();
				ByteArrayOutputStream out = new ByteArrayOutputStream(tstsreslen);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = stream.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				ttsres = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
			LogHelper.d("offlinespeech", ""+ttsres.length);
			return m_ttsPlayer.initEngine(ttsres);
			
		}
		

		//离线说话
		public void startTtsPlay(String text){
			//传入待合成文字
			m_ttsPlayer.playText(text);
			//停止合成
			m_ttsPlayer.stop();
			
			//播放合成后的音频
			m_ttsPlayer.play();
			LogHelper.d("offlinespeech", text);
		}

		//关闭离线说话
		public void closeTts(){
			if(m_ttsPlayer != null){
				if(!isRelease){
					isRelease = true;
				}
			}	
		}
	
	
}
