/*
 * Small window that shows a title and a text. The constructor reads its size from the inflated
 * layout and places it; initWindow then looks up the views and fills in the stored texts.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.manager.MyWindowManager;

/**
 * 显示一段文字(笑话、回答)的小窗口。setTitle and setContent only store the texts; initWindow
 * shows them.
 */
public class FloatWindowGeneralView extends BaseFloatWindowView {

	private TextView tv_title;

	private TextView tv_content;

	private ImageView img_close;

	private String title;

	private String content;

	public FloatWindowGeneralView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.float_window_general_view, this);
		View view = findViewById(R.id.ll_content);
		// The layout has to give ll_content fixed pixel sizes; MATCH_PARENT or WRAP_CONTENT would
		// come through as -1 or -2.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		// 水平居中,距顶部三分之一屏幕
		startX = (screenW - viewWidth) / 2;
		// With a 1080-wide screen and a 600-wide view, startX is 240; on a 1920-high screen,
		// startY is 640.
		startY = screenH / 3;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close icon removes this window through the shared manager.
				MyWindowManager.getInstance().removeBaseViewWindow();
			}
		});
	}

	@Override
	public void initWidgets() throws Exception {
		// A text that was never set shows as empty.
		tv_title.setText(title);
		tv_content.setText(content);
	}

}
