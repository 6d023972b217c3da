/*
 * Reads text aloud through the iFlytek SpeechSynthesizer, or only shows it as a toast when the
 * voice switch in the "pet" preferences is off. The constructor creates the synthesizer, and
 * mTtsInitListener reports its init result as a toast. startSpeech applies voice, speed, pitch,
 * volume and stream settings from a private preferences file, then speaks with mTtsListener. That
 * listener forwards begin and completion to the registered OnSpeechListener, and calls closeSpeech
 * on completion, which stops and destroys the synthesizer.
 */
package com.zalneren.petalarm.xunfei;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.SharedPreferenceUtil;

/**
 * for xunfei speech
 */
public class PetSpeech {
    /**
     * Context used for the toast, both preference stores and creating the synthesizer.
     */
    private Context  mContext;
    // 语音合成对象
    private SpeechSynthesizer mTts;
    // 引擎类型
    private String mEngineType = "cloud";
    // 默认发音人
    private String voicer = "xiaoyan";
    // 缓冲进度
    private int mPercentForBuffering = 0;
    // 播放进度
    private int mPercentForPlaying = 0;

    /**
     * One Toast, created in the constructor, is reused by showTip, which only changes its text and
     * position before showing it.
     */
    private Toast mToast;

    /**
     * Only its getIsOpenVoice flag is read here, to choose between speaking and a toast.
     */
    private SharedPreferenceUtil sp;
    /**
     * Holds the speech settings read in setSpeechParam; a missing key falls back to the default
     * given there.
     */
    private SharedPreferences mSharedPreferences;
    private Activity activity;
    /**
     * May be null; each callback checks before calling it.
     */
    private OnSpeechListener listener;

    public PetSpeech(Context  activity){
        this.mContext =activity;
        // Created with empty text, because showTip sets the text before every show.
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
        sp = new SharedPreferenceUtil( mContext, "pet");
        mSharedPreferences = mContext.getSharedPreferences("com.zalneren.pet.xunfei.setting",Activity.MODE_PRIVATE);

            mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }
        LogHelper.d("petspeech", "PetSpeech");
    }

    /**
     * 初始化监听
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            LogHelper.i("xxxx", "开始说话。。。");
            // Both outcomes produce a toast; any code other than SUCCESS is shown with its number.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败,错误码：" + code);
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                showTip("开始说话....");
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            if(listener!=null){
                listener.onStart();
            }
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        // Only the latest percent is kept; the positions and info are ignored.
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            mPercentForPlaying = percent;
        }

        @Override
        public void onCompleted(SpeechError error) {
            // onEnd is sent whether or not speaking succeeded. On error the user also sees a
            // toast.
            if (listener != null) {
                listener.onEnd();
            }
            // Both branches release the synthesizer, so after one utterance mTts is stopped and
            // destroyed.
            if (error == null) {
                LogHelper.d("petspeech", "onCompleted========");
                closeSpeech();
            } else if (error != null) {
                showTip(error.getPlainDescription(true));
                closeSpeech();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    public void startSpeech(String text){
        // With voice off, the text appears as a toast and the synthesizer is released without
        // speaking.
        if(!sp.getIsOpenVoice()){
            showTip(text);
            closeSpeech();
        }else {
            // Parameters are reapplied before each call, so changes to the stored settings take
            // effect on the next utterance.
            setSpeechParam();
            LogHelper.d("petspeech", "startSpeech========"+text);
            // A nonzero code means speaking did not start, so none of the mTtsListener callbacks
            // will follow, and the synthesizer is released here.
            int code = mTts.startSpeaking(text, mTtsListener);

            if (code != ErrorCode.SUCCESS) {
                closeSpeech();
                // Code 21001 still releases the synthesizer like any other failure, but shows no
                // toast.
                if(code == 21001){
                    // 组件未安装时不提示
                }else {
                    showTip("语音合成失败,错误码: " + code);
                }
            }
        }
    }

    /**
     * 参数设置
     */
    private void setSpeechParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // mEngineType starts as "cloud" and is never reassigned in this class, so this branch
            // is the one taken, using voicer.
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
        } else {
            // The local engine gets an empty voice name.
            mTts.setParameter("engine_type", "local");
            // 设置本地合成发音人为空
            mTts.setParameter("voice_name", "");
        }
        //设置合成语速
        mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
        //设置合成音调
        mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
        //设置合成音量
        mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
        //设置播放器音频流类型
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存路径，保存音频格式为wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter("audio_format","wav");
        // Every utterance writes its audio to the same fixed path under the external storage root.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }

    /**
     * Toasts are centred on screen rather than shown at the default position.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 关闭
     */
    public void closeSpeech(){
        // Stops any playback first, then releases the synthesizer's resources.
        mTts.stopSpeaking();
        mTts.destroy();
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnSpeechListener(OnSpeechListener listener) {
        this.listener = listener;
    }

    /**
     * onEnd is called when synthesis completes, including when it ends with an error.
     */
    public interface OnSpeechListener{
        void onStart();
        void onEnd();
    }

}
