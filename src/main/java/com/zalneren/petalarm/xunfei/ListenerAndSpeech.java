/*
 * Drives one speech-dictation round from start to hand-off. initSpeech builds a fresh
 * SpeechRecognizer, starts a query of contact names so they can be uploaded as a lexicon, and
 * swaps the base window for the speech window through speech(), which applies setParam and starts
 * listening. The RecognizerListener callbacks close the speech window and release the recognizer
 * through closeSpeech; on one error code with the network up, they start the whole sequence again.
 * printResult gathers partial texts by sn in mIatResults and passes the joined text on once.
 * speechAction, ckeckAppname and doStartApplicationWithPackageName match text against installed
 * app names and the keyword groups in modes to launch an app.
 */
package com.zalneren.petalarm.xunfei;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.cloud.util.ContactManager;
import com.zalneren.petalarm.R;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.NetUtil;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.util.SpeechLog;
import com.zalneren.petalarm.view.AnimationImageView;
import com.zalneren.petalarm.xunfei.util.AppInfo;
import com.zalneren.petalarm.xunfei.util.JsonParser;
import com.zalneren.petalarm.xunfei.util.KMPAlgorithm;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one cloud dictation session with the iFlytek SpeechRecognizer. It shows the speech window
 * while listening and passes the recognized text, joined once its last part is in, to
 * AnalyticalListener.
 */
public class ListenerAndSpeech {

	private Context mContext;
	
	/**
	 * Only stores collaborators: the "pet" preference wrapper, a PetSpeech and the listener from
	 * AnalyticalListener.getInstance. mIat stays null until initSpeech runs, so setParam,
	 * closeSpeech and the listeners must not be used before that.
	 */
	public ListenerAndSpeech(Context context, AnimationImageView anim_view){
		this.mContext = context;
		sp = new SharedPreferenceUtil(mContext, "pet");
		petSpeech = new PetSpeech(context);
		analyticalListener = AnalyticalListener.getInstance(anim_view);
	}
	
	private static String TAG = "speechlog";
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    private Toast mToast;
    // 引擎类型
    private String mEngineType = "cloud";
    
    /**
     * Set to false once the session's last result is handed on, and never set back to true here.
     * Later results on this object are only logged.
     */
    private boolean isfirstspeech = true;
    
    private AnalyticalListener analyticalListener;
    
    private SharedPreferenceUtil sp ;
    
    private PetSpeech petSpeech;


	private SharedPreferences mSharedPreferences;
	
	
	/**
	 * 初始化语音环境
	 */
	public void initSpeech(){
		LogHelper.d("xiaomiyuyin", "--初始说话环境--");
		SpeechLog.sendSpeechLog("--初始说话环境--", mContext);
	    // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        
        // 初始化听写Dialog
        mIatDialog = new RecognizerDialog(mContext, mInitListener);
        
        mSharedPreferences = mContext.getSharedPreferences("com.zalneren.pet.xunfei.setting",
                Context.MODE_PRIVATE);
        mToast = Toast.makeText(mContext,"", Toast.LENGTH_LONG);

      //使用云端听写
      mEngineType = "cloud";
      // The query finishes asynchronously; mContactListener then uploads the names to whatever
      // recognizer mIat holds at that moment.
      ContactManager mgr = ContactManager.createManager(mContext,mContactListener);
      mgr.asyncQueryAllContactsName();
      // The base view window is removed before speech() creates the speech window, so the two are
      // not shown together.
      MyWindowManager.getInstance().removeBaseViewWindow();
      speech();
	}
	
	
	/** 
	 * 开始语音识别
	 */
	private void speech() {
        MyWindowManager.getInstance().createSpeechWindow();
        LogHelper.d("xiaomiyuyin", "--弹出说话框--");
        SpeechLog.sendSpeechLog("--弹出说话框--", mContext);
		setParam();
		// A return value of 0 means listening started. Any other value is an error code, and the
		// speech window created above is removed again.
		int ret = mIat.startListening(mRecognizerListener);
		if (ret != ErrorCode.SUCCESS) {
			MyWindowManager.getInstance().removeSpeechWindow();
			Log.i(TAG, "听写失败,错误码：" + ret);
			showTip("听写失败,错误码：" + ret);
		} else {
			showTip(mContext.getString(R.string.text_begin));
		}
	}
	
	/**
	 * 退出之后关闭相关资源，
	 */
	private void closeSpeech(){

		mIat.cancel();
		mIat.destroy();
	}
	
	/**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // Any stored value other than en_us is treated as a Chinese accent: with the default,
        // language becomes zh_cn and accent becomes mandarin.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));
        
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
        
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
        
        // 设置音频保存格式和路径
        mIat.setParameter("audio_format","wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
        
        //动态修正功能，取值：1=开启，0=关闭
        mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "0"));
    }
	
    /**
     * Sets the cloud engine and UTF-8 text encoding on mIat before uploading the contact names as
     * the "contact" lexicon. The outcome goes to mLexiconListener, which only reports errors as a
     * tip.
     */
    private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
		@Override
		public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
			mIat.setParameter("engine_type", "cloud");
	        mIat.setParameter("text_encoding", "utf-8");
	        mIat.updateLexicon("contact", contactInfos, mLexiconListener);
		}
	};
    
    private LexiconListener mLexiconListener = new LexiconListener() {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
        	if(error != null){
        		showTip(error.toString());
        	}
        }
    };
    
    /**
     * 合成回调监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        	if (code != ErrorCode.SUCCESS) {
        		showTip("初始化失败,错误码："+code);
        	}
        }
    };
    
    /**
     * Passed to both the recognizer and the dialog. A failed init is only shown as a tip; speech()
     * still calls startListening, and its return code then decides what happens.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {   
                showTip("初始化失败，错误码："+code);
            }		
        }
    };
    
    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入

        }

        // Order matters here: the window is removed and the recognizer released before the restart
        // check, so initSpeech starts from a released state. Only code 20001 with a connected
        // network restarts; any other error ends the session after logging.
        @Override
        public void onError(SpeechError error) {
        	showTip(error.getPlainDescription(true));
        	MyWindowManager.getInstance().removeSpeechWindow();
        	// The failed session's recognizer is released before a restart creates a new one.
        	closeSpeech();
        	LogHelper.d("xiaomiyuyin", "NetUtil.isNetworkConnected() = " + NetUtil.isNetworkConnected());
        	// 网络已连接时出现20001错误则重新初始化
        	if(error.getErrorCode() == 20001 && NetUtil.isNetworkConnected()){
        		LogHelper.d("xiaomiyuyin", "=================");
        		initSpeech();
        	}
        	LogHelper.d("xiaomiyuyin", "SpeechError = " + error.getPlainDescription(true));
        	SpeechLog.sendSpeechLog("SpeechError = " + error.getPlainDescription(true), mContext);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        	showTip("结束说话");
        	MyWindowManager.getInstance().removeSpeechWindow();
        	LogHelper.d("xiaomiyuyin", "--正常结束说话--");
        	SpeechLog.sendSpeechLog("正常结束说话", mContext);
        }

        // Each partial result goes through printResult first, which may already hand the text on.
        // The recognizer is released only after the last part has been handled.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            printResult(results, isLast);
            LogHelper.i("xxxx", "==================");
            // The cloud's results arrive after the end of speech; the recognizer is released
            // once the last one is in.
            if (isLast) {
                closeSpeech();
            }
        }

        // Shows a tip on every volume update, so the toast text changes continuously while the
        // user speaks.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        	showTip("当前正在说话，音量大小：" + volume);
        	Log.d(TAG, "返回音频数据："+data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    
    /**
     * Each part is parsed to text and stored under its sn, then all stored parts are concatenated
     * without separators. For example, sn "1" = "open" and sn "2" = " camera" give "open camera".
     * That string is passed to analyticalListener.speechAction only when isLast is true and
     * isfirstspeech still holds.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());
        
        // Stays null if the result string is not valid JSON; the text is then stored under a null
        // key, which LinkedHashMap accepts.
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            Log.i(TAG, "json = " + resultJson.toString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);
	        StringBuffer resultBuffer = new StringBuffer();
	        for (String key : mIatResults.keySet()) {
	            resultBuffer.append(mIatResults.get(key));
	        }
	        Log.i("mResultText", resultBuffer.toString());
	        // 只处理一次识别结果：最后一段到达后的完整文字
	        if(isLast && isfirstspeech){
	        	isfirstspeech = false;
	        	MyWindowManager.getInstance().removeSpeechWindow();
	        	LogHelper.d("xiaomiyuyin", "正常结束说话---");
	        	SpeechLog.sendSpeechLog("正常结束说话---", mContext);
	        	analyticalListener.speechAction(resultBuffer.toString());
	        }
    }
    
    /**
     * Works in two passes. First, the first installed app for which
     * KMPAlgorithm.matchString(target, appName) is true is launched. Otherwise, each keyword of
     * each modes row is tested against target in row order. A hit hands the whole row to
     * ckeckAppname, and the method returns as soon as that reports a launch; if not, it keeps
     * scanning further keywords and rows.
     */
    private void speechAction(String target){
    	Log.i("speechaction", target);
    	boolean isOk = false;
    	List<AppInfo> appinfos = AppInfo.getAppInfo(mContext);
    	for(AppInfo appinfo : appinfos){
    		if(KMPAlgorithm.matchString(target, appinfo.appName)){
    			Log.i("speechaction", "appinfo.appName = " + appinfo.appName);
    			isOk = true;
    			// 启动应用程序
    			doStartApplicationWithPackageName(appinfo.packageName);
    			break;
    		}
    	}
    	if(!isOk){
    		boolean isstart = false;
    		for(int i = 0;i < modes.length;i++){
    			for(String mode : modes[i]){
    				if(KMPAlgorithm.matchString(target, mode)){
    					isstart = ckeckAppname(appinfos, modes[i]);
    					if(isstart) return;
    				}
    			}
    		}
    	}
    }
    
    
    
    /**
     * Tries the row's words in order against every app, now with the app name as the first
     * argument to matchString. The labelled break leaves both loops at the first hit. Returns true
     * once doStartApplicationWithPackageName has been called, and false when no word matched any
     * app.
     */
    private boolean ckeckAppname(List<AppInfo> appinfos,String[] names){
    	boolean flag = false;
    	outer: for(String name : names){
			for(AppInfo appinfo : appinfos){
				if(KMPAlgorithm.matchString(appinfo.appName, name)){
					Log.i("speechaction", "appinfo.appName = " + appinfo.appName);
					doStartApplicationWithPackageName(appinfo.packageName);
					flag = true;
	    			break outer;
				}
			}
		}
    	return flag;
    }
    
    /**
     * Resolves the package, then asks the PackageManager for its ACTION_MAIN / CATEGORY_LAUNCHER
     * activities and starts the first one found. Returns without starting anything when the
     * package is not installed or has no launcher activity.
     */
    private void doStartApplicationWithPackageName(String packagename) { 
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等 
        PackageInfo packageinfo = null;
        Log.i("speechaction", "packagename = " + packagename);
        try { 
            packageinfo = mContext.getPackageManager().getPackageInfo(packagename, 0); 
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(); 
        } 
        if (packageinfo == null) { 
            return; 
        } 
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent 
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null); 
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
        resolveIntent.setPackage(packageinfo.packageName); 
        // 通过getPackageManager()的queryIntentActivities方法遍历 ,得到该应用程序的ComponentName 
        List<ResolveInfo> resolveinfoList = this.mContext.getPackageManager()
                .queryIntentActivities(resolveIntent, 0); 
 
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next(); 
        if (resolveinfo != null) { 
            // packagename = 参数packname 
            String packageNames = resolveinfo.activityInfo.packageName; 
            // ComponentName中的className
            String className = resolveinfo.activityInfo.name; 
            Intent intent = new Intent(Intent.ACTION_MAIN); 
            intent.addCategory(Intent.CATEGORY_LAUNCHER); 
            ComponentName cn = new ComponentName(packageNames, className); 
            intent.setComponent(cn);  
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            this.mContext.startActivity(intent); 
        } 
    } 
    
	/**
	 * One shared Toast is reused, so each call replaces the text currently shown instead of
	 * queuing a new message.
	 */
	private void showTip(final String str) {
		mToast.setText(str);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	/**
	 * Keyword groups. Each word is used twice: as a trigger searched for in the spoken text, and
	 * as a candidate app name in ckeckAppname. Rows are scanned top to bottom, and some words
	 * appear in several rows, so a later row can still launch an app when an earlier one found
	 * none.
	 */
	private String[][] modes ={
			{"闹钟","时间","闹铃","秒表","时钟"},
			{"家教","老师","考研","考试"},
			{"优酷","PPTV","pptv","爱奇艺","搜狐视频","影音","乐视","视频","电视","看片","电影"},
			{"相机","拍照","照相"},
			{"美图秀秀","美图","美颜","美颜相机"},
			{"购物","买东西","淘宝","天猫","聚划算","品牌女装","今日半价","唯品会","京东"},
			{"京东","京东商城","唯品会","淘宝","天猫"},
			{"图库","图片","照片","相片"},
			{"UC","欧朋","浏览器","百度"},
			{"今日头条","新闻","资讯","手机百度","百度"},
			{"小说","iReader","阅读","看书","读书","文库"},
			{"Uber","打车","转车","用车","租车","拼车"},
			{"美团","大众点评","糯米"},
			{"饿了么","外卖","点送","麦当劳","肯德基","必胜客"},
			{"聚美"},
			{"贴吧"},
			{"糗事百科","糗百"},
			{"贴吧","糗事百科","知乎","果壳精选","豆瓣","百思不得姐","哔哩哔哩","无聊","段子","搞笑","好烦"},
			{"360","清理","优化","杀毒","加速","手机卡","卡死","提速","内存"},
			{"途牛","携程","旅行","同城","酒店","机票"},
			{"铁路12306","火车","车票","没票"}
	};
}
