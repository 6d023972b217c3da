/*
 * Builds a bottom-sheet Dialog whose items are TextViews added one by one to a container.
 * builder() must be called first, because every other method uses the views and the dialog it
 * creates. Calls chain by returning this and end with show().
 */
package com.zalneren.petalarm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.util.DensityUtil;

/**
 * 底部弹出的选择菜单。Items are numbered from 1 in the order they are added; tapping one calls
 * its listener and closes the sheet, and 取消 only closes it.
 */
public class ActionSheetDialog {

	private Context context;

	private Dialog dialog;

	private TextView txt_title;

	private TextView txt_cancel;

	private LinearLayout lLayout_content;

	private WindowManager windowManager;

	public ActionSheetDialog(Context context) {
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Inflates the layout, stretches it to the display width, wires 取消 to dismiss and sets up the
	 * dialog window.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_actionsheet, null);
		// 菜单占满屏幕宽度
		view.setMinimumWidth(windowManager.getDefaultDisplay().getWidth());

		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned further down in this method, before any tap can reach this
				// listener.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Left and bottom gravity with x and y at 0 pins the sheet to the lower-left corner, and
		// with its full-screen width it covers the bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// The title view is made visible only when a title is set.
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The index is fixed when the item is added: the third item added always reports 3.
		final int index = lLayout_content.getChildCount() + 1;
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(context.getResources().getColor(color.getColorRes()));
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 45)));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the sheet is dismissed.
				listener.onClick(index);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(textView);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Blue is the only colour offered, and getColorRes gives its colour resource id for
		 * getColor.
		 */
		Blue(R.color.actionsheet_blue);

		private int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}

		public int getColorRes() {
			return colorRes;
		}
	}
}
