/*
 * Plays one bell or song at a time through a single MediaPlayer held by a lazily created
 * singleton. startMusic takes either a raw resource id as decimal text or a file path, and
 * releases any previous player first. When playback completes, the player is released and, while
 * isBellSong is set, the same source starts again, which gives a loop. stopMusic releases the
 * player, so no completion follows and the loop ends.
 */
package com.zalneren.petalarm.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalneren.petalarm.R;

import java.io.IOException;

/**
 * 播放音乐类
 * 
 */
public class MyMediaPlay {
	private MediaPlayer mp;
	private String audioPath;
	private Context mContext;
	
	private boolean isBellSong = false;

	private static MyMediaPlay mInstance = null;
	public static MyMediaPlay getInstance(){
		if(mInstance == null){
			mInstance = new MyMediaPlay();
		}
		return mInstance;
	}
	
	public void startMusic(Context context, String musicPath) {
		if(musicPath == null){
			// 默认铃声的资源id
			musicPath = String.valueOf(R.raw.default_bell);
		}
		audioPath =  musicPath;
		
		mContext = context;
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		LogHelper.d("mediamusic","path = "+musicPath);
		
		try {
			// Text that parses as an int is treated as a raw resource id, as the default bell is;
			// anything else falls through to a file path.
			int m = Integer.valueOf(musicPath);
			mp = MediaPlayer.create(context, m);
		} catch (NumberFormatException e) {
			try {
				mp = new MediaPlayer();
				mp.setDataSource(musicPath);
				mp.prepare();
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e1) {
				e1.printStackTrace();
				mp.release();
				mp = null;
			}
		}
		// A player that could not be created or prepared is not started.
		if (mp == null) {
			return;
		}
		mp.start();
		mp.seekTo(0);
		mp.setOnCompletionListener(new CompletionListener());
	}
	
	
	public boolean isBellSong() {
		return isBellSong;
	}

	public void setBellSong(boolean isBellSong) {
		this.isBellSong = isBellSong;
	}
	

	public void stopMusic() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	public boolean isPlaying(){
		if(mp != null && mp.isPlaying()){
			return true;
		}
		return false;
	}

	/**
	 * Restarting goes through startMusic with the saved context and path, so each loop creates a
	 * fresh player.
	 */
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopMusic();
			if(isBellSong){
				startMusic(mContext, audioPath);
			}
		}
	}

}
