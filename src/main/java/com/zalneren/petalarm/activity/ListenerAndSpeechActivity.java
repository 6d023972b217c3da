/*
 * initSpeech creates the recognizer and its dialog, and speech() applies the settings stored under
 * "com.zalneren.pet.xunfei.setting" before each dialog is shown. Dialog results go to printResult,
 * which builds the text from parts keyed by their sn. closeSpeech is the single teardown: it is
 * reached on dialog cancel, recognition error, unparsable JSON and onDestroy, and it destroys the
 * recognizer and finishes the screen. Each tap on the microphone image resets the stored text and
 * the hand-off flag and opens a new dialog.
 */
package com.zalneren.petalarm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.zalneren.petalarm.R;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.xunfei.AnalyticalListener;
import com.zalneren.petalarm.xunfei.PetSpeech;
import com.zalneren.petalarm.xunfei.util.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice dictation screen. It starts a recognition session with a dialog as soon as it opens, shows
 * the joined text, and hands each session's text to analyticalListener once its last part is in.
 */
public class ListenerAndSpeechActivity extends BaseActivity {
	private static String TAG = "speechlog";
	private ImageView img_luyin;
	/**
	 * Set to this in setContentLayout; initSpeech and setParam use it, so it must be set before
	 * they run.
	 */
	private Context mContext;
	private SharedPreferenceUtil sp;
	private TextView tv_response;

	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 引擎类型
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	/**
	 * Created in initSpeech; setParam and speech read it, so neither may run before initSpeech.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * One Toast is reused by showTip, so a new tip replaces the text of the one on screen instead
	 * of queueing another toast.
	 */
	private Toast mToast;
	/**
	 * Built in findViewById; it receives the finished text, and its speech and TTS are shut down
	 * in onDestroy.
	 */
	private AnalyticalListener analyticalListener;
	/**
	 * Set again on every microphone tap, so each session's text reaches speechAction only once.
	 */
	private boolean isfirstspeech = true;
	int ret = 0;

	private PetSpeech petSpeech;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_speech);
		mContext = this;
		sp = new SharedPreferenceUtil(mContext, "pet");
		petSpeech = new PetSpeech(this);
	}

	@Override
	public void findViewById() {
		img_luyin = (ImageView) findViewById(R.id.img_luyin);
		tv_response=(TextView) findViewById(R.id.tv_response);
		analyticalListener = new AnalyticalListener(this, null);
		// Resets the session state before opening a new dialog, so text from the previous session
		// is neither shown again nor handed on again.
		img_luyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isfirstspeech = true;
				mIatResults.clear();
				speech();
			}
		});
	}

	@Override
	public void initWidgets() throws Exception {
		initSpeech();
	}

	/**
	 * 初始化听写对象并开始听写
	 */
	public void initSpeech() {
		Toast.makeText(mContext, "开始说话....========", Toast.LENGTH_LONG).show();
		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		mIatDialog = new RecognizerDialog(mContext, mInitListener);
		mSharedPreferences = mContext.getSharedPreferences(
				"com.zalneren.pet.xunfei.setting", Context.MODE_PRIVATE);
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		// Replaces the field's initial SpeechConstant.TYPE_CLOUD value with the string "cloud"
		// before the first setParam.
		mEngineType = "cloud";
		speech();
	}

	/**
	 * setParam runs on every call, so changed preferences take effect on the next session.
	 * Cancelling the dialog ends the whole activity through closeSpeech.
	 */
	private void speech() {
		setParam();
		mSharedPreferences.getBoolean(
				getString(R.string.pref_key_iat_show), true);
		// 设置听写Dialog监听器
		mIatDialog.setListener(mRecognizerDialogListener);
		mIatDialog.show();
		mIatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				closeSpeech();
			}
		});
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	/**
	 * 参数设置
	 */
	public void setParam() {
		// Setting PARAMS to null clears earlier parameters, so each session starts only from the
		// values set below.
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// Only "en_us" selects English. Any other value is used as a Mandarin accent; for example,
		// the default "mandarin" gives LANGUAGE zh_cn and ACCENT mandarin.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS,
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS,
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT,
				mSharedPreferences.getString("iat_punc_preference", "1"));

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		// 注：AUDIO_FORMAT参数语记需要更新版本才能生效
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recording is written to the same fixed path on external storage for every session.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
				.getExternalStorageDirectory() + "/msc/iat.wav");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		// 注：该参数暂时只对在线听写有效
		mIat.setParameter(SpeechConstant.ASR_DWA,
				mSharedPreferences.getString("iat_dwa_preference", "0"));
	}

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		// The dialog is given this listener in speech(), and each partial result goes to
		// printResult with its isLast flag.
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);
			LogHelper.i("mResultText", "---------");
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			// A recognition error shows its description and then ends the screen.
			showTip(error.getPlainDescription(true));
			closeSpeech();
		}

	};

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip("开始说话...");
		}

		@Override
		public void onError(SpeechError error) {
			// Tips：
			// 错误码：10118(您没有说话)，可能是录音机权限被禁，需要提示用户打开应用的录音权限。
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());
			printResult(results, isLast);
			LogHelper.i("xxxx", "==================");
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			showTip("当前正在说话，音量大小：" + volume);
			Log.d(TAG, "返回音频数据：" + data.length);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private void printResult(RecognizerResult results, boolean isLast) {
		// The displayed text comes from JsonParser. The sn is read separately from the same JSON
		// and decides where the part goes in the joined text.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			Log.i("wordjson", "json = " + resultJson.toString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
			// After closeSpeech the method still continues, and the text is stored under a null
			// sn, which LinkedHashMap accepts.
			closeSpeech();
		}
		// A repeated sn replaces its earlier text and keeps its original position. The map is
		// cleared on each microphone tap, so a new session starts from empty text.
		mIatResults.put(sn, text);
		// The map keeps insertion order, so parts join in the order their sn first arrived. For
		// example, sn 1 "A" and sn 2 "B" give "AB"; a later sn 2 "C" gives "AC".
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		Log.i("mResultText", "mResultText1 == " + resultBuffer.toString());
		tv_response.setText(resultBuffer.toString());
		// Earlier parts of the session update only the TextView; the last one hands on the
		// joined text.
		if (isLast && isfirstspeech) {
			isfirstspeech = false;
			analyticalListener.speechAction(resultBuffer.toString());
		}
	}

	/**
	 * Every tip is centred on screen.
	 */
	private void showTip(String str) {
		mToast.setText(str);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * The order is dismiss the dialog, cancel the recognizer, destroy it, then finish. Because it
	 * ends with finish(), a call from a cancel, an error or a parse failure is later followed by
	 * onDestroy running it once more.
	 */
	private void closeSpeech() {
		mIatDialog.dismiss();
		mIat.cancel();
		mIat.destroy();
		LogHelper.i("mResultText", "======================");
		finish();
	}

	@Override
	protected void onDestroy() {
		// Besides the recognizer, onDestroy also stops the speech and TTS held by
		// analyticalListener.
		closeSpeech();
		analyticalListener.closeSpeech();
		analyticalListener.closeTts();
		super.onDestroy();
	}
}
