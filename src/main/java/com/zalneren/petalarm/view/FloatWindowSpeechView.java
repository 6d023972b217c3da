/*
 * Inflates the speech box layout and stores its size in static fields, which each new instance
 * overwrites, for the code that places the window.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalneren.petalarm.R;

/**
 * 语音输入时屏幕中间显示的说话框
 */
public class FloatWindowSpeechView extends LinearLayout {

	/**
	 * 记录说话框的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录说话框的高度
	 */
	public static int viewHeight;

	private WindowManager.LayoutParams mParams;

	public FloatWindowSpeechView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_speech, this);
		View view = findViewById(R.id.speech_window_layout);
		// These sizes come from the layout params, so the layout needs fixed pixel sizes.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
}
