/*
 * Reads the screen size at construction so that subclasses can work out startX and startY from it,
 * and keeps the LayoutParams passed to setParams.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 屏幕中间弹出的悬浮窗基类。The subclass inflates its layout, sets viewWidth/viewHeight and
 * startX/startY, then calls initWindow; MyWindowManager.createBaseViewlWindow places the window
 * from those fields.
 */
public abstract class BaseFloatWindowView extends LinearLayout {

	protected WindowManager windowManager;

	/**
	 * 悬浮窗的宽高(像素)
	 */
	public int viewWidth;

	public int viewHeight;

	/**
	 * 悬浮窗左上角在屏幕上的位置(像素)
	 */
	public int startX;

	public int startY;

	/**
	 * 屏幕宽高(像素)
	 */
	protected int screenW;

	protected int screenH;

	protected Context mContext;

	protected WindowManager.LayoutParams mParams;

	public BaseFloatWindowView(Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read once, so it does not change if the screen turns later.
		screenW = windowManager.getDefaultDisplay().getWidth();
		screenH = windowManager.getDefaultDisplay().getHeight();
	}

	public abstract void findViewById();

	/**
	 * It may throw, because initWindow catches the exception.
	 */
	public abstract void initWidgets() throws Exception;

	/**
	 * Runs findViewById, then initWidgets. Exceptions from initWidgets are printed, as in
	 * BaseActivity, so the window is still shown.
	 */
	public void initWindow() {
		// findViewById has to run first, because initWidgets uses the views it looks up.
		findViewById();
		try {
			initWidgets();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
}
