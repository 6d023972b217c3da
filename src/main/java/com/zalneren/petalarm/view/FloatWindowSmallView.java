/*
 * Small float window that can be dragged. onTouchEvent follows the finger in screen coordinates,
 * moves the window by changing mParams and calling updateViewLayout, and treats a short press as a
 * tap that swaps to the big window. setParams must be called before the first drag, since
 * updateViewPosition writes into mParams.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.LogHelper;

import java.lang.reflect.Field;

/**
 * 宠物隐藏后贴在屏幕边上的小悬浮窗。It can be dragged; a tap brings the big pet back.
 */
public class FloatWindowSmallView extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	private WindowManager windowManager;

	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	public FloatWindowSmallView(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
		View view = findViewById(R.id.small_window_layout);
		// viewWidth and viewHeight are static, so each new instance overwrites them and readers
		// see the last one built.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// The status bar height is taken off so that y matches the window position, which is
			// measured below the status bar.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			// The current position is updated on every move, so ACTION_UP compares against where
			// the finger was last seen.
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动超过10像素时更新小悬浮窗的位置
			if (Math.abs(xDownInScreen - xInScreen) > 10
					|| Math.abs(yDownInScreen - yInScreen) > 10) {
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 手指没有移动(小于10像素)时视为点击,重新显示宠物
			if (Math.abs(xDownInScreen - xInScreen) < 10
					&& Math.abs(yDownInScreen - yInScreen) < 10) {
				// A move of exactly 10 px neither starts a drag nor counts as a tap.
				openBigWindow();
			}
			break;
		default:
			break;
		}
		// Returning true takes the whole gesture, so the MOVE and UP events come to this view.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 重新显示宠物
	 */
	private void openBigWindow() {
		LogHelper.d("smallwindow", "=====openBigWindow=====");
		// This flag is cleared first, so FloatWindowService brings back the big window, not the
		// small one, on its next check.
		Consts.isShowSmall = false;
		MyWindowManager.getInstance().removeSmallWindow();
		MyWindowManager.getInstance().createBigWindow();
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置
	 */
	private void updateViewPosition() {
		// Taking off the touch offset inside the view keeps the grabbed point under the finger; a
		// touch at (20,30) in the view with the finger at (500,800) puts the window at (480,770).
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		try {
			windowManager.updateViewLayout(this, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取手机屏幕状态栏的高度
	 */
	private int getStatusBarHeight() {
		// The cached height is shared by all instances; 0 means not found yet, so a failed lookup
		// leaves it at 0 and it is tried again on the next touch.
		if (statusBarHeight == 0) {
			try {
				// The internal dimen id is read by reflection and then turned into pixels through
				// this view's resources.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
}
