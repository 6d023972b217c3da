/*
 * Plays frame animations on this view, either looping or once with start and end callbacks. Both
 * paths load the drawable through getAnimation, which also sets it as the image.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放帧动画(animation-list)的ImageView
 */
public class AnimationImageView extends ImageView {

	/**
	 * Created with the view, so onEnd runs on the thread that built the view.
	 */
	private Handler handler = new Handler();

	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 循环播放动画
	 */
	public void loadAnimation(int resId) {
		AnimationDrawable anim = getAnimation(resId);
		anim.setOneShot(false);
		anim.start();
	}

	/**
	 * 播放一次动画，开始时回调onStart，最后一帧播完后回调onEnd
	 */
	public void loadAnimation(int resId, final OnFrameAnimationListener listener) {
		AnimationDrawable anim = getAnimation(resId);
		anim.setOneShot(true);
		// The end time is the sum of the frame durations; three frames of 100 ms post onEnd after
		// 300 ms.
		int duration = 0;
		for (int i = 0; i < anim.getNumberOfFrames(); i++) {
			duration += anim.getDuration(i);
		}
		anim.start();
		// onStart is called right after start(), on the calling thread, while onEnd arrives later
		// through the Handler.
		listener.onStart();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onEnd();
			}
		}, duration);
	}

	private AnimationDrawable getAnimation(int resId) {
		// mutate() so the loop/one-shot setting of one view is not shared with other users of the
		// same resource.
		AnimationDrawable anim = (AnimationDrawable) getResources()
				.getDrawable(resId).mutate();
		setImageDrawable(anim);
		return anim;
	}

	public interface OnFrameAnimationListener {
		void onStart();

		void onEnd();
	}
}
