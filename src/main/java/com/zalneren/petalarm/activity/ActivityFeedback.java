/*
 * Collects free-text feedback of up to 140 characters and posts it to the server. findViewById
 * wires a text watcher that keeps a live remaining-count label and cuts over-long input back to
 * the limit, while initWidgets hooks the confirm and back buttons to onClick. On confirm, trimmed
 * non-empty text goes to feedBack, which sends session_id and content to the feedback endpoint,
 * and the activity closes at once; mFeedBackHandler later reports the outcome as a toast.
 */
package com.zalneren.petalarm.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalneren.petalarm.R;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.net.HttpConsts;
import com.zalneren.petalarm.net.PetHttpClient;
import com.zalneren.petalarm.net.PetResponse;
import com.zalneren.petalarm.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ActivityFeedback extends BaseActivity implements View.OnClickListener{
	private ImageButton btn_back;
	private TextView tv_title, tv_confirm,tv_mark;
	private EditText et_feedback;
	/**
	 * Latest full text seen by onTextChanged, read afterwards by afterTextChanged to decide
	 * whether to truncate.
	 */
	private String temp;
	/**
	 * Limit shared by the counter label and the truncation; the label reads maxLength minus the
	 * current length.
	 */
	private int maxLength = 140;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// Because of trim(), input made only of spaces counts as empty and gets the toast
			// below instead of being sent.
			String content = et_feedback.getText().toString().trim();
			if (content == null || content.length() < 1) {
				Toast toast=Toast.makeText(PetApplication.getInstance(), "意见反馈不能为空", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// The request is asynchronous, so finish() runs before any response; the handler's
				// toasts use the application instance as context rather than this activity, which
				// lets them show after it is gone.
				feedBack(content);
				finish();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void feedBack(String content){
		// The session id sent with the request is the empty string here.
		String session_id = "";
		if (session_id == null) {
			session_id = "";
		}
		
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("content", content);
		
		PetHttpClient.httpPost("/i/feedback_add.php", params, mFeedBackHandler);
	}
	private AsyncHttpResponseHandler mFeedBackHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            Toast toast=Toast.makeText(PetApplication.getInstance(), "您的网络异常", Toast.LENGTH_SHORT); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // A TypeToken is needed because the generic PetResponse<Object> would otherwise be
            // erased at runtime, leaving JsonUtils without the type parameter.
            Type type = new TypeToken<PetResponse<Object>>() {}.getType();
            
            PetResponse<Object> eJiaJiaoResponse = (PetResponse<Object>) JsonUtils.json2bean(responseBody, type);
            // If the body cannot be turned into a PetResponse, json2bean's null result means no
            // toast is shown at all.
            if (eJiaJiaoResponse != null) {
                int code = eJiaJiaoResponse.getCode();
                String message = eJiaJiaoResponse.getDetail();
                // Only the OK code gets the fixed thank-you text; any other code shows the
                // server's detail string as the message.
                if (HttpConsts.CODE_RESPONSE_OK == code) {
                		Toast toast=Toast.makeText(PetApplication.getInstance(), "意见反馈已成功提交，我们会尽快处理您的反馈，感谢您的参与！", Toast.LENGTH_SHORT); 
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
                } else {
                		Toast toast=Toast.makeText(PetApplication.getInstance(), message, Toast.LENGTH_SHORT); 
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
                }
            }
        }
    };
    
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void findViewById() {
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_feedback.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s.toString();
				// Example: 130 characters typed gives "还剩 10 个字"; pasting past the limit briefly
				// shows a negative count until afterTextChanged trims.
				tv_mark.setText("还剩 "+(maxLength - s.length()) + " 个字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = et_feedback.getSelectionStart();
				selectionEnd = et_feedback.getSelectionEnd();
				// With 145 characters the text is cut to its first 140 and the cursor moved to the
				// end; setText fires this watcher again, but that pass sees exactly 140, so it
				// does not loop.
				if (temp.length() > maxLength) {
					Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
					et_feedback.setText(temp.substring(0, maxLength));
					et_feedback.setSelection(maxLength);
					
				}
			}
		});
	}

	@Override
	public void initWidgets() {
		tv_confirm.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_title.setText("意见反馈");
	}
}
