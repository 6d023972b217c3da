/*
 * Dialog built by the nested Builder: the setters only store texts, a view and listeners, and
 * create() inflates the layout, fills it and wires the two buttons. Nothing appears until the
 * caller shows the returned dialog.
 */
package com.zalneren.petalarm.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.petalarm.R;

/**
 * 自定义对话框：标题、消息(或自定义视图)和左右两个按钮。
 * The positive button is the left one and the negative one the right one. Listeners are called
 * with (dialog, BUTTON_POSITIVE / BUTTON_NEGATIVE) and dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置自定义视图，代替消息文字
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Every create() call builds a new dialog from the stored values, so one Builder can
			// make several dialogs.
			final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.tv_title)).setText(title);

			TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
			// When a content view is set, it replaces everything inside ll_content and the message
			// is never set.
			if (contentView != null) {
				LinearLayout ll_content = (LinearLayout) layout.findViewById(R.id.ll_content);
				ll_content.removeAllViews();
				ll_content.addView(contentView);
			} else {
				tv_content.setText(message);
			}

			TextView tv_leftbutton = (TextView) layout.findViewById(R.id.tv_leftbutton);
			// If no text was given, the null value shows as an empty button label.
			tv_leftbutton.setText(positiveButtonText);
			tv_leftbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener, the button does nothing and the dialog stays open, since
					// the dialog is closed only by a listener.
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				}
			});

			TextView tv_rightbutton = (TextView) layout.findViewById(R.id.tv_rightbutton);
			tv_rightbutton.setText(negativeButtonText);
			tv_rightbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			return dialog;
		}
	}
}
