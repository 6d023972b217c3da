/*
 * Shows the pet as a draggable floating window that plays frame animations and offers a small
 * menu. The constructor inflates the layout and sizes the pet from a stored size setting and the
 * screen width. It then plays the stored pet animation, which returns to the looping idle
 * animation when it ends. The touch listener records down and current screen coordinates. A move
 * of more than 10 px drags the window through the params given to setParams, and click and
 * long-click use the same 10 px test. The clickble flag blocks taps, long presses and the drag
 * animation while a non-idle animation plays. setParams must be called before any drag, because
 * updateViewPosition writes into mParams.
 */
package com.zalneren.petalarm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.DensityUtil;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.util.SpeechLog;
import com.zalneren.petalarm.xunfei.ListenerAndSpeech;
import com.zalneren.petalarm.xunfei.OffLineSpeech;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * 悬浮球大图的View
 */
public class FloatWindowBigView extends LinearLayout {

	/**
	 * 记录悬浮球大图的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录悬浮球大图的高度
	 */
	public static int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于判断双击
	 */
	private static Boolean isWaitingSecondClick = false;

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
	 * 记录手指按下时在悬浮球的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在悬浮球的View上的纵坐标的值
	 */
	private float yInView;

	/**
	 * 记录是否可点击
	 */
	private boolean clickble = true;

	/**
	 * 是否是第一次进入宠物(是否是第一次设置宠物)
	 */
	public static boolean isFirstIn = true;

	/**
	 * 是否是单点
	 */
	private boolean isSingleClick = true;

	/**
	 * 双击时随机播放的动画资源
	 */
	private int[] anim = new int[] { R.drawable.anim_dabai_wuliao,
			R.drawable.anim_dabai_shuijiao2, R.drawable.anim_dabai_tiaowu,
			R.drawable.anim_dabai_heshui, R.drawable.anim_dabai_daiji2,
			R.drawable.anim_dabai_meigui };

	private AnimationImageView anim_view;

	private WindowManager windowManager;

	// 悬浮窗菜单
	private LinearLayout ll_menu;

	private WindowManager.LayoutParams mParams;

	/**
	 * 记录宠物动画的宽高
	 */
	private int viewWH;

	// 悬浮窗口底部菜单的三个按钮
	private Button btn_alarm;

	private Button btn_yuyin;

	private Button btn_hidepet;

	private SharedPreferenceUtil sp;

	private View view;

	/**
	 * 是否是开始移动
	 */
	private boolean isStartMove = true;

	public FloatWindowBigView(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		view = findViewById(R.id.big_window_layout);
		// These fields are static, so they hold the layout size of the most recently constructed
		// instance.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		anim_view = (AnimationImageView) findViewById(R.id.anim_view);

		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_menu.setVisibility(View.GONE);
		btn_alarm = (Button) findViewById(R.id.btn_alarm);
		btn_yuyin = (Button) findViewById(R.id.btn_yuyin);
		btn_hidepet = (Button) findViewById(R.id.btn_hidepet);
		sp = new SharedPreferenceUtil(getContext(), "pet");
		// Must run after anim_view and windowManager are set, because setSize reads both.
		setSize(sp.getPetSize(), view);

		LogHelper.d("malarmlog", "===-----------==== "+isFirstIn);
		if (isFirstIn){
			LogHelper.d("malarmlog", "===-----------====");
		}

		// getDraw also resets the stored drawable to idle, so a later construction starts with
		// idle unless another drawable is stored first.
		final int draw = getDraw();
		anim_view.loadAnimation(draw,
				new AnimationImageView.OnFrameAnimationListener() {

					@Override
					public void onStart() {
						// Only the idle animation leaves the pet clickable while it plays.
						if (draw != R.drawable.anim_dabai_daiji) {
							clickble = false;
						} else {
							clickble = true;
						}
					}

					@Override
					public void onEnd() {
						clickble = true;
						loadAnimationLoop(R.drawable.anim_dabai_daiji);
					}
				});

		anim_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap counts only if the finger stayed under 10 px from its down point on both
				// axes and no blocking animation is playing. The first tap opens a 300 ms window.
				// A second tap inside it shows the menu; otherwise the delayed task plays a random
				// animation.
				if (Math.abs(xDownInScreen - xInScreen) < 10
						&& Math.abs(yDownInScreen - yInScreen) < 10 && clickble) {
					// isWaitingSecondClick is static, so the pending-tap state is shared by every
					// instance of this view.
					if (!isWaitingSecondClick) {
						isWaitingSecondClick = true;
						// The 300 ms wait runs on handler's thread, the one that handles taps, so
						// the tap flags are read and written on one thread and no timer thread is
						// left behind.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isSingleClick) {
									LogHelper
											.d("updateviewposition",
													"=====================");
									handler.sendMessage(handler
											.obtainMessage(1001));
								}
								isWaitingSecondClick = false; // 还原确认键
								isSingleClick = true;
							}
						}, 300);
						isSingleClick = false;
					} else {
						isSingleClick = true;
						ll_menu.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		anim_view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				if (Math.abs(xDownInScreen - xInScreen) < 10
						&& Math.abs(yDownInScreen - yInScreen) < 10 && clickble) {
					// A long press plays the recording animation and starts speech input only once
					// that animation ends, with a new ListenerAndSpeech each time.
					anim_view.loadAnimation(R.drawable.anim_dabai_luyin,
							new AnimationImageView.OnFrameAnimationListener() {

								@Override
								public void onStart() {
									clickble = false;
								}

								@Override
								public void onEnd() {
									clickble = true;

									LogHelper.d("xiaomiyuyin",
											"--动画结束播放时调用语音类--");
									SpeechLog.sendSpeechLog("\n--动画结束播放时调用语音类--",
											getContext());
									ListenerAndSpeech listenerAndSpeech = new ListenerAndSpeech(
											getContext(), anim_view);
									listenerAndSpeech.initSpeech();
								}
							});
				}

				// Returning true consumes the long press, so the click listener does not also fire
				// on release.
				return true;
			}
		});

		anim_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					LogHelper.d("xxxxxx",
							"------getIsOpenPet-MotionEvent.ACTION_DOWN-0----"
									+ sp.getIsOpenPet());
					// The first touch on the pet marks it as opened in the "pet" preferences.
					if (!sp.getIsOpenPet()) {
						LogHelper.d("xxxxxx",
								"------getIsOpenPet-MotionEvent.ACTION_DOWN-----"
										+ sp.getIsOpenPet());
						sp.setIsOpenPet(true);

						LogHelper.d("xxxxxx",
								"------getIsOpenPet--MotionEvent.ACTION_DOWN2----"
										+ sp.getIsOpenPet());
					}

					if (ll_menu.getVisibility() == View.VISIBLE) {
						ll_menu.setVisibility(View.GONE);
					}

					// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
					xInView = event.getX();
					yInView = event.getY();
					xDownInScreen = event.getRawX();
					yDownInScreen = event.getRawY() - getStatusBarHeight();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					break;
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();

					// The test uses > 10 while the click checks use < 10, so a move of exactly 10
					// px neither drags nor counts as a tap.
					if (Math.abs(xDownInScreen - xInScreen) > 10
							|| Math.abs(yDownInScreen - yInScreen) > 10) {
						updateViewPosition();
						// isStartMove makes the move animation start once per drag, and not while
						// a blocking animation plays.
						if (isStartMove && clickble) {
							isStartMove = false;
							anim_view.loadAnimation(R.drawable.anim_dabai_move);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// The idle loop is restored only if this drag started the move animation.
					if (!isStartMove) {
						isStartMove = true;
						loadAnimationLoop(R.drawable.anim_dabai_daiji);
					}
					break;
				default:
					break;
				}
				// Returning false lets the view's own click and long-click handling still see the
				// same events, after the coordinates above are updated.
				return false;
			}
		});

		menuEvent();
	}

	/**
	 * 菜单栏点击事件
	 */
	private void menuEvent() {
		btn_alarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(), HomeActivity.class);
				// NEW_TASK is required because the activity is started from a window view's
				// context rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});

		btn_yuyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogHelper.d("xiaomiyuyin", "--调用语音类--");
				SpeechLog.sendSpeechLog("\n--调用语音类--", getContext());

				ListenerAndSpeech listenerAndSpeech = new ListenerAndSpeech(
						getContext(), anim_view);
				listenerAndSpeech.initSpeech();
			}
		});

		btn_hidepet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				hidePet();
			}
		});
	}

	/**
	 * 暂时隐藏宠物
	 */
	private void hidePet() {
		// The flag is set before the big window is swapped for the small one.
		Consts.isShowSmall = true;
		MyWindowManager.getInstance().removeBigWindow();
		MyWindowManager.getInstance().createSmallWindow();
	}

	/**
	 * 设置gif的大小
	 * 
	 * @param petSize 宠物大小,1 小 2 中 3 大
	 */
	private void setSize(int petSize, View view) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		LayoutParams lp = (LayoutParams) anim_view.getLayoutParams();
		int gifW = 150;
		// Both widths are converted to dip, so their ratio scales the base size to the screen. For
		// example, on a screen 1080 px wide, size 2 gives about 250 * 1080 / 720 = 375 px, with
		// some loss from integer rounding. Any other petSize keeps the unscaled 150.
		int width = DensityUtil.px2dip(getContext(), 720);
		screenWidth = DensityUtil.px2dip(getContext(), screenWidth);
		if (petSize == 1) {
			gifW = 150 * screenWidth / width;
		} else if (petSize == 2) {
			gifW = 250 * screenWidth / width;
		} else if (petSize == 3) {
			gifW = 300 * screenWidth / width;
		}
		lp.width = gifW;
		lp.height = gifW;
		anim_view.setLayoutParams(lp);

		viewWH = gifW;
	}

	/**
	 *  获取当前宠物
	 */
	private int getDraw() {
		int draw = sp.getImgDraw();
		// isFirstIn is static, so it is cleared app-wide after the first construction.
		if (isFirstIn) {
			draw = sp.getImgDraw();
			isFirstIn = false;
		}
		sp.setImgDraw(R.drawable.anim_dabai_daiji);
		return draw;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view. Message
	 * 1001 picks an index from 0 to anim.length - 1 and then returns to idle.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Random r = new Random();
				int index = r.nextInt(anim.length);
				LogHelper.d("updateviewposition", "index = " + index);
				anim_view
						.loadAnimation(anim[index],
								new AnimationImageView.OnFrameAnimationListener() {

									@Override
									public void onStart() {
										clickble = false;
									}

									@Override
									public void onEnd() {
										loadAnimationLoop(R.drawable.anim_dabai_daiji);
										clickble = true;
									}
								});
				break;

			default:
				break;
			}
		}
	};

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新悬浮窗的位置
	 */
	private void updateViewPosition() {
		// The window origin is the finger's screen position minus the offset where it pressed
		// inside the view, so the grabbed point stays under the finger. For example, a finger at
		// (500, 800) that pressed at (40, 60) places the window at (460, 740).
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);

		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		mParams.width = viewWidth;
		mParams.height = viewHeight;

		try {
			// Any exception from updateViewLayout is only printed, so the touch handler keeps
			// running.
			windowManager.updateViewLayout(this, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取手机屏幕状态栏的高度
	 * 
	 */
	private int getStatusBarHeight() {
		// Zero means not yet fetched. If the lookup throws, the height stays 0, the lookup is
		// retried on the next call, and 0 is returned.
		if (statusBarHeight == 0) {
			try {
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

	/**
	 * 循环播放某一动画
	 */
	private void loadAnimationLoop(int drawable) {
		anim_view.loadAnimation(drawable);
	}

	/**
	 * 喝水提醒广播接收者
	 */
	private class MyReceiver extends BroadcastReceiver {

		/**
		 * Speaks the drink-water reminder and plays the drinking animation. Its listener is empty,
		 * so clickble is left unchanged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			OffLineSpeech.getInstance(getContext()).startTtsPlay("主人，喝水时间到了");

			anim_view.loadAnimation(R.drawable.anim_dabai_heshui,
					new AnimationImageView.OnFrameAnimationListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onEnd() {
						}
					});

		}
	}
}
