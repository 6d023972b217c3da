/*
 * Turns a recognised voice command into an action. speechAction either closes speech on the exit
 * keyword or posts the text to the server, whose reply is a Words record carrying an action id and
 * a response id. doAction dispatches that record to speech, pet animations, local music, phone
 * calls, weather, the date, web search, floating windows or app launching. When the server gives
 * no usable ids, checkLocationApp tries installed app names, then keyword groups, and finally
 * falls back to a web search once the spoken reply ends. Blocking work runs on separate threads,
 * and the weather and command-database results come back through myHandler by message code.
 * checkIsRemind and createRemindEvent turn a reminder phrase into a one-shot alarm, while the
 * singleton from getInstance shares the animation view, actionType and the reminder state across
 * calls.
 */
package com.zalneren.petalarm.xunfei;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalneren.petalarm.R;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.bean.BaseWeather;
import com.zalneren.petalarm.bean.ContactInfo;
import com.zalneren.petalarm.bean.RemindDate;
import com.zalneren.petalarm.bean.Weather;
import com.zalneren.petalarm.bean.Words;
import com.zalneren.petalarm.dao.AlarmDao;
import com.zalneren.petalarm.db.DatabaseHelper;
import com.zalneren.petalarm.manager.MyWindowManager;
import com.zalneren.petalarm.net.HttpConsts;
import com.zalneren.petalarm.net.PetHttpClient;
import com.zalneren.petalarm.net.PetResponse;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.util.ContactInfoUtil;
import com.zalneren.petalarm.util.JsonUtils;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.MyMediaPlay;
import com.zalneren.petalarm.util.PetUtil;
import com.zalneren.petalarm.util.SharedPreferenceUtil;
import com.zalneren.petalarm.util.StringUtil;
import com.zalneren.petalarm.view.AnimationImageView;
import com.zalneren.petalarm.view.BaseFloatWindowView;
import com.zalneren.petalarm.view.FloatWindowAddAlarmView;
import com.zalneren.petalarm.view.FloatWindowGeneralView;
import com.zalneren.petalarm.view.FloatWindowShowWeather;
import com.zalneren.petalarm.xunfei.util.AppInfo;
import com.zalneren.petalarm.xunfei.util.KMPAlgorithm;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * 大白文字理解核心类
 */
public class AnalyticalListener {

    /**
     * Root folder for the copy of the command database on external storage; openDatabase creates
     * it with a single mkdir, so only the last path level is ever made.
     */
    private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pet";
    private final String DATABASE_FILENAME = "/pet.db";
    private PetSpeech petSpeech;
    /**
     * Holds text waiting to be acted on per action type; checkIsRemind stores the reminder text
     * under REMIND and createRemindEvent reads it back for both the spoken confirmation and the
     * alarm message.
     */
    private Map<ActionType, String> speechmap;
    private Context mContext;
    private SharedPreferenceUtil sp;
    private Toast mToast;
    /**
     * Reminder progress: START when a remind word is seen, WAITDATE when no valid future time was
     * found, PREPARECREATE just before the alarm is built, FINISH once createRemindEvent has run.
     */
    private RemindState remindState = RemindState.NOSTART;
    /**
     * Last action chosen. The web-search fallback in checkLocationApp only opens the browser if
     * this is still NONE when the spoken reply ends, so any command that sets it in the meantime
     * cancels that search.
     */
    private ActionType actionType = ActionType.NONE;
    /**
     * Start index reported by the parsed reminder date; only written in checkIsRemind.
     */
    private int startIndex = 0;
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static AnalyticalListener mInstance = null;
    /**
     * Static, so each call to getInstance replaces the view that setPetAnim animates for every
     * later command; null means no animation is played.
     */
    private static AnimationImageView anim_view;
    /**
     * Starts empty and is replaced by the background load in the constructor; until that finishes,
     * callPhone can only dial numbers spoken outright.
     */
    private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
    /**
     * Keyword groups for the second stage of checkLocationApp: a keyword found in the command
     * selects its group, and then every keyword of that group is tried against installed app
     * names. Order counts because groups are scanned top to bottom, so '百度' first selects the
     * browser group and only reaches the news group if no browser app launched; '京东' and '贴吧'
     * likewise sit in more than one group.
     */
    private String[][] modes= new String[][]{
            {"闹钟","时间","闹铃", "秒表","时钟"},{"家教", "老师", "考研", "考试"},{"优酷", "PPTV", "pptv", "爱奇艺", "搜狐视频", "影音", "乐视", "视频", "电视", "看片", "电影"},
            {"相机", "拍照", "照相"},
            {"美图秀秀", "美图", "美颜", "美颜相机"},
            {"购物", "买东西", "淘宝", "天猫", "聚划算", "品牌女装", "今日半价", "唯品会", "京东"},
            {"京东", "京东商城", "唯品会", "淘宝", "天猫"},
            {"图库", "图片", "照片", "相片"},
            {"UC", "欧朋", "浏览器", "百度"},
            {"今日头条", "新闻", "资讯", "手机百度", "百度"},
            {"小说", "iReader", "阅读", "看书", "读书", "文库"},{"Uber", "打车", "转车", "用车", "租车", "拼车"},
            {"美团", "大众点评", "糯米"},
            {"饿了么", "外卖", "点送", "麦当劳", "肯德基", "必胜客"},{"聚美"},
            {"贴吧"},{"糗事百科", "糗百"},
            {"贴吧", "糗事百科", "知乎", "果壳精选", "豆瓣", "百思不得姐", "哔哩哔哩", "无聊", "段子", "搞笑", "好烦"},
            {"360", "清理", "优化", "杀毒", "加速", "手机卡", "卡死", "提速", "内存"},
            {"途牛", "携程", "旅行", "同城", "酒店", "机票"},
            {"铁路12306", "火车", "车票", "没票"},
            {"地图", "百度地图", "高德地图", "谷歌地图"}};
    /**
     * Trigger words for checkIsRemind, tried in this order; the first one matched decides where
     * the reminder text begins.
     */
    private String[] remindWords = new String[]{"提醒", "提醒我"};
    OffLineSpeech offLineSpeech;

    /**
     * Built with no Looper argument, so it handles messages on the thread that created this
     * object, and background threads post their results here. Codes: 1 speaks the String in obj,
     * 1002 shows a weather window for the Weather in obj, 1003 runs doAction with obj laid out as
     * {Words, command text}.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String text = (String) msg.obj;
                petSpeech.startSpeech(text);
            } else if (msg.what == 1002) {
                Weather weather = (Weather) msg.obj;
                BaseFloatWindowView windowView = new FloatWindowShowWeather(mContext, weather);
                MyWindowManager.getInstance().createBaseViewlWindow(windowView);
            } else if (msg.what == 1003) {
                Object[] obj = (Object[]) msg.obj;
                Words words = (Words) obj[0];
                String target = (String) obj[1];
                doAction(words, target);
            }
        }
    };


    /**
     * Loads settings, both speech engines and the contact list; the iv argument is not stored
     * here, because the animation view lives in the static anim_view that getInstance sets.
     */
    public AnalyticalListener(Context activity, AnimationImageView iv) {
        mContext = activity;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
        sp = new SharedPreferenceUtil(mContext, "pet");
        petSpeech = new PetSpeech(activity);
        speechmap = new HashMap<ActionType, String>();
        offLineSpeech = OffLineSpeech.getInstance(mContext);
        // Contacts are read off the calling thread and the finished list replaces the field, so
        // calls made before it completes see the empty initial list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactInfoUtil ciu = new ContactInfoUtil(mContext);
                contactList = ciu.getContactList();
            }
        }).start();

    }

    /**
     * Returns the shared instance, creating it on first use with the application context. Each
     * call stores iv as the animation view, including null, which makes setPetAnim do nothing for
     * later commands.
     */
    public static AnalyticalListener getInstance(AnimationImageView iv) {
        if (anim_view == null) {
            LogHelper.d("AnalyticalListener", "AnimationImageView anim_view==========null");
        } else {
            LogHelper.d("AnalyticalListener", "AnimationImageView anim_view==========not null");
        }
        anim_view = iv;
        if (mInstance == null) {
            mInstance = new AnalyticalListener(PetApplication.getInstance().getApplicationContext(), null);
        }
        return mInstance;
    }


    /**
     * 语音命令执行
     *
     * @param target
     */
    public void speechAction(String target) {
        boolean isOk = false;
        Log.i("speechaction", target);
        // Every command first resets the pet to its idle animation.
        setPetAnim(R.drawable.anim_dabai_daiji);

        // The exit keyword sets Consts.isShowSmall and closes speech without contacting the
        // server; any other text goes to requestAnalytical.
        if (KMPAlgorithm.matchString(target, "退出")) {
            Consts.isShowSmall = true;
            exitSpeech();
        } else if (!isOk) {
            requestAnalytical(target);
        }
    }

    /**
     * 检查指令数据库，看输入语音是否满足数据库
     *
     * @param target
     * @return
     */
    private boolean checkDBWords(String target) {
        boolean isOk = false;
        // openDatabase returns null on failure, in which case nothing matches and false is
        // returned.
        SQLiteDatabase mSQLiteDatabase = openDatabase();
        if (mSQLiteDatabase != null) {
            Words words = null;
            // Rows are read highest 'disorder' first and the loop stops at the first row whose
            // pattern in column 1 matches, so the higher 'disorder' wins when several patterns
            // match. Columns 0 to 3 are read as word id, pattern, action id and response id.
            String query_sql = "SELECT * FROM words order by disorder desc;";
            Cursor mCursor = mSQLiteDatabase.rawQuery(query_sql, null);
            while (mCursor.moveToNext()) {
                String regex = mCursor.getString(1);
                if (AlarmUtil.matchString(regex, target)) {
                    words = new Words();
                    words.setWordid(mCursor.getInt(0));
                    words.setWord(mCursor.getString(1));
                    words.setActionid(mCursor.getInt(2));
                    words.setResponseid(mCursor.getInt(3));
                    LogHelper.d("matchString", "regex = " + words.toString() + " ;; target = " + target);
                    break;
                }
            }
            // Cursor and database are closed here; only the filled Words object is passed on.
            mCursor.close();
            mSQLiteDatabase.close();
            if (words != null) {
                isOk = true;
                final Object[] obj = new Object[]{words, target};
                // The action is sent as message 1003 after a one-second pause so doAction runs on
                // myHandler's thread; if the sleep is interrupted the message is sent at once. The
                // method itself returns true before the action has run.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            myHandler.sendMessage(myHandler.obtainMessage(1003, obj));
                        } catch (InterruptedException e) {
                            myHandler.sendMessage(myHandler.obtainMessage(1003, obj));
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        return isOk;
    }

    /**
     * 语音数据执行
     *
     * @param words
     * @param target
     */
    private void doAction(Words words, String target) {
        // Branches are checked in order and the first match wins, so the same ids act differently
        // by position: responseid 4 dances with actionid 4, calls with actionid 14, searches apps
        // with actionid 15 and falls to the final chat reply with any other actionid. Likewise
        // actionid 11 closes music only when no earlier responseid branch took the command.
        int responseid = words.getResponseid();
        int actionid = words.getActionid();
        String response = words.getResponse();
        // Greeting: bored animation plus the server's response text spoken.
        if (responseid == 1) {
            setPetAnim(R.drawable.anim_dabai_wuliao);
            actionType = ActionType.HELLOW;
            petSpeech.startSpeech(response);


        } else if (responseid == 2 || (responseid == 4 && actionid == 4)) {
            // BADMOOD and DANCE share the dance animation and the same comforting line; only
            // actionType differs.
            if (responseid == 2) {
                actionType = ActionType.BADMOOD;
            } else {
                actionType = ActionType.DANCE;
            }
            setPetAnim(R.drawable.anim_dabai_tiaowu);
            petSpeech.startSpeech("主人不要难过，大白为你跳支舞");


        } else if (responseid == 3) {
            // Picks a uniformly random index in 0..size-1, e.g. 5 songs gives 0 to 4; speech is
            // closed so it does not talk over the music. actionType becomes OPENMUSIC even when no
            // songs were found.
            List<String> musicDirs = getMusicList();
            Random random = new Random();
            if (musicDirs.size() > 0) {
                int index = random.nextInt(musicDirs.size());
                MyMediaPlay mediaPlay = MyMediaPlay.getInstance();
                mediaPlay.startMusic(mContext, musicDirs.get(index));
                closeSpeech();
            } else {
                petSpeech.startSpeech("没有找到本地歌曲");
            }
            actionType = ActionType.OPENMUSIC;
            setPetAnim(R.drawable.anim_dabai_tiaowu);

        } else if (responseid == 4 && actionid == 14) {
            // The call, search and festival branches first require PetUtil.getIsLockDesk to be
            // true; otherwise the unlock prompt is spoken and the method returns without changing
            // actionType.
            if (!PetUtil.getIsLockDesk(mContext)) {
                petSpeech.startSpeech("主人，您还未解锁，请先解锁");
                return;
            }
            setPetAnim(R.drawable.anim_dabai_tiaowu);
            actionType = ActionType.CALLPHONE;
            callPhone(target);

        } else if (responseid == 5) {
            // The blocking HTTP request runs on its own thread; request speaks the result and
            // posts the weather window through myHandler.
            actionType = ActionType.WEATHER;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String httpUrl = "http://apis.baidu.com/apistore/weatherservice/cityname";
                    // The saved city is URL-encoded as UTF-8; if that encoding is unavailable, a
                    // fixed pre-encoded argument is used instead.
                    String location = sp.getLoctionCity();
                    String httpArg = "";
                    try {
                        httpArg = "cityname=" + URLEncoder.encode(location, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        httpArg = "cityname=%E5%8C%97%E4%BA%AC";
                        e.printStackTrace();
                    }
                    LogHelper.d("weathjson", "httpArg = " + httpArg);
                    request(httpUrl, httpArg);
                }
            }).start();
        } else if (responseid == 6) {
            actionType = ActionType.CALENDAR;
            // Speaks today's date, formatted by StringUtil.longDate2String from the current time.
            long currentdate = System.currentTimeMillis();
            String datestring = StringUtil.longDate2String(currentdate);
            petSpeech.startSpeech(datestring);

        } else if (responseid == 8) {
            if (!PetUtil.getIsLockDesk(mContext)) {
                petSpeech.startSpeech("主人，您还未解锁，请先解锁");
                return;
            }
            petSpeech.startSpeech("主人，马上打开搜索");
            actionType = ActionType.SEARCH;
            // The server's response text is appended to the search URL as the query word.
            Uri uri = Uri.parse("https://m.baidu.com/from=101167b/s?word=" + response);
            LogHelper.d("speechlog", uri.toString());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(it);

        } else if (responseid == 12) {
            if (!PetUtil.getIsLockDesk(mContext)) {
                petSpeech.startSpeech("主人，您还未解锁，请先解锁");
                return;
            }
            petSpeech.startSpeech("主人，马上打开搜索");
            actionType = ActionType.FESTIVAL;
            // Same search as responseid 8 with the response text as query; only actionType
            // differs.
            Uri uri = Uri.parse("https://m.baidu.com/from=101167b/s?word=" + response);
            LogHelper.d("speechlog", uri.toString());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(it);

        } else if (responseid == 13) {
            actionType = ActionType.JOKE;
            // Joke text from the server is shown in a floating window titled '笑话' instead of being
            // spoken.
            FloatWindowGeneralView windowGeneralView = new FloatWindowGeneralView(mContext);
            windowGeneralView.setTitle("笑话");
            windowGeneralView.setContent(response);
            windowGeneralView.initWindow();
            MyWindowManager.getInstance().createBaseViewlWindow(windowGeneralView);


        } else if (responseid == 14 || actionid == 11) {
            // Stops playback and closes speech; reached for responseid 14 or, when no earlier
            // branch matched, actionid 11.
            actionType = ActionType.CLOSEMUSIC;
            MyMediaPlay mediaPlay = MyMediaPlay.getInstance();
            mediaPlay.stopMusic();
            closeSpeech();
        } else if (actionid == 12) {
            // actionid 12 and 13 only change the animation; nothing is spoken and actionType keeps
            // its previous value.
            setPetAnim(R.drawable.anim_dabai_meigui);
        } else if (actionid == 13) {
            setPetAnim(R.drawable.anim_dabai_shuijiao);
        } else if (actionid == 15) {
            // actionid 15 hands the raw command to the installed-app and keyword search.
            checkLocationApp(target);
        } else {
            // Fallback: a responseid of 100000 or more shows the response in a floating window,
            // smaller ids speak it as chat; e.g. 100001 opens a window while 7 is spoken.
            if (responseid >= 100000) {
                FloatWindowGeneralView windowGeneralView = new FloatWindowGeneralView(mContext);
                windowGeneralView.setTitle("大白回答");
                windowGeneralView.setContent(response);
                windowGeneralView.initWindow();
                MyWindowManager.getInstance().createBaseViewlWindow(windowGeneralView);
            } else {
                actionType = ActionType.ONCHAT;
                petSpeech.startSpeech(response);
            }
        }
    }

    private void callPhone(String target) {
        // Only the text from the last '给' onward is kept, and only when '给' is not the first
        // character: '打电话给张三' becomes '给张三', so words before it are no longer searched for names.
        if (target.lastIndexOf("给") > 0) {
            target = target.substring(target.lastIndexOf("给"), target.length());
        }
        // A number found in the text is dialled directly, with the number also passed as the name.
        String number = ContactInfoUtil.checkNum(target);
        if (number.length() > 0) {
            telPhone(number, number);

        } else {
            List<ContactInfo> targetContactList = new ArrayList<ContactInfo>();
            if (contactList != null) {
                // Collects every contact whose name occurs anywhere in the trimmed text. A contact
                // with an empty name matches any text, but the sort below places it last.
                for (ContactInfo contactinfo : contactList) {
                    if (target.lastIndexOf(contactinfo.getContactName()) >= 0) {
                        targetContactList.add(contactinfo);
                    }
                }
            }

            if (targetContactList != null && targetContactList.size() > 0) {
                // Longest name first, so the most specific match is dialled: with contacts '张三'
                // and '张三丰' and text '给张三丰', both match and '张三丰' wins. Equal lengths keep list
                // order because Collections.sort is stable.
                Collections.sort(targetContactList, new Comparator<ContactInfo>() {
                    @Override
                    public int compare(ContactInfo o1, ContactInfo o2) {
                        return Integer.valueOf(o2.getContactName().length()).compareTo(Integer.valueOf(o1.getContactName().length()));
                    }
                });
                telPhone(targetContactList.get(0).getUserNumber(),
                        targetContactList.get(0).getContactName());
            } else {
                petSpeech.startSpeech("对不起，主人。大白不知道你要打电话给谁");
            }
        }
    }

    /**
     * ACTION_CALL places the call at once instead of opening the dialer and needs the CALL_PHONE
     * permission; NEW_TASK is required because it may start from a non-Activity context such as
     * the application context getInstance uses.
     */
    private void telPhone(String userNumber, String userName) {
        petSpeech.startSpeech("好的主人");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);

    }

    /**
     * 获取本地音乐，返回音乐数组列表
     *
     * @return
     */
    private List<String> getMusicList() {
        String filePath = null;
        ContentResolver cr = mContext.getContentResolver();
        // Queries external audio sorted by MediaStore's title key and returns each file path from
        // the DATA column; an empty list means no songs, which doAction reports aloud.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);
        List<String> musicList = new ArrayList<String>();
        while (cursor.moveToNext()) {
            filePath = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            LogHelper.d("musicdir", filePath);
            musicList.add(filePath);
        }
        cursor.close();
        return musicList;
    }

    /**
     * Outer loop runs over the group's keywords and inner over installed apps, so keyword order
     * sets priority: in {'相机','拍照','照相'} an app matching '相机' launches before one matching '拍照'.
     * The labelled break stops at the first name match even if the launch fails, returning false
     * so checkLocationApp moves on.
     */
    private boolean ckeckAppname(List<AppInfo> appinfos, String[] modes) {
        boolean isOk = false;
        loop:
        for (String name : modes) {
            for (AppInfo appinfo : appinfos) {
                if (KMPAlgorithm.matchString(appinfo.appName, name)) {
                    Log.i("speechaction", "appinfo.appName = " + appinfo.appName);
                    actionType = ActionType.STARTAPP;
                    isOk = doStartApplicationWithPackageName(appinfo.appName, appinfo.packageName);
                    break loop;
                }
            }
        }
        return isOk;
    }

    /**
     * 根据语音执行本地APP
     *
     * @param appname
     * @param packageName
     * @return
     */
    private boolean doStartApplicationWithPackageName(String appname, String packageName) {

        boolean isOk = false;
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        Log.i("speechaction", "packagename = " + packageName);
        // A missing package is logged and reported as false with nothing spoken.
        PackageInfo packageinfo = null;
        try {
            packageinfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return isOk;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mContext
                .getPackageManager().queryIntentActivities(resolveIntent, 0);
        // A package with no launcher activity also returns false.
        if (resolveinfoList.size() <= 0) {
            return isOk;
        }

        // Only the first launcher activity is used, started through an explicit component so no
        // chooser appears.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            petSpeech.startSpeech("好的主人，马上为你打开" + appname);
            // packagename = 参数packname
            String packageName2 = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName2, className);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
            isOk = true;
            // Speech is closed after launching unless the voice setting is on, in which case the
            // session stays open.
            boolean isOpenVoice = sp.getIsOpenVoice();
            if (!isOpenVoice) {
                closeSpeech();
            }
        } else {
            boolean isOpenVoice = sp.getIsOpenVoice();
            if (!isOpenVoice) {
                closeSpeech();
            }
        }
        return isOk;
    }


    /**
     * 打开本地数据库
     *
     * @return
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase mSQLiteDatabase = null;
        try {
            String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
            File dir = new File(DATABASE_PATH);
            if (!dir.exists())
                dir.mkdir();
            // The bundled R.raw.pet is copied over the file when the file is missing or the stored
            // version is not Consts.DATABASEVERSION. Change it together with the raw database so
            // existing installs pick up the new data.
            if (!(new File(databaseFilename)).exists() || sp.getDataBaseVersion() != Consts.DATABASEVERSION) {
                InputStream is = mContext.getResources().openRawResource(
                        R.raw.pet);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(databaseFilename);
                    // Copies in 8192-byte chunks; read returns -1 at end of stream, which the
                    // count <= 0 test stops on.
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while (true) {
                        count = is.read(buffer);
                        if (count <= 0) {
                            break;
                        }
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // Both streams are closed whether or not the copy failed.
                    if (fos != null) {
                        fos.close();
                    }
                    is.close();
                }
            }
            // Opens read-write, creating the file if it is still absent; any exception above
            // leaves the result null. The caller owns the returned database and must close it, as
            // checkDBWords does.
            mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
                    databaseFilename, null);
            return mSQLiteDatabase;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSQLiteDatabase;
    }

    public void closeSpeech() {
        petSpeech.closeSpeech();
    }

    /**
     * Closes the offline text-to-speech engine, which is separate from the PetSpeech session
     * closed by closeSpeech.
     */
    public void closeTts() {
        offLineSpeech.closeTts();
    }

    /**
     * Same effect as closeSpeech; used by the exit-keyword path in speechAction.
     */
    public void exitSpeech() {
        petSpeech.closeSpeech();
    }

    private MediaPlayer mp;

    private void startMusic(String path) {
        mp = new MediaPlayer(); // 播放器
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mp.start();
        mp.seekTo(0);
    }


    /**
     * @param httpUrl  :请求接口
     * @param httpArg :参数
     */
    public void request(String httpUrl, String httpArg) {
        BufferedReader reader = null;
        StringBuffer sbf = new StringBuffer();
        // The argument is appended after '?', so it must already be URL-encoded, as doAction does.
        httpUrl = httpUrl + "?" + httpArg;

        try {
            URL url = new URL(httpUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // 填入apikey到HTTP header
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("apikey", "YOUR_API_KEY");
            connection.connect();
            InputStream is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String strRead = null;
            // Lines are joined with CRLF before JSON parsing.
            while ((strRead = reader.readLine()) != null) {
                sbf.append(strRead);
                sbf.append("\r\n");
            }
            reader.close();
            String result = sbf.toString();

            LogHelper.d("weathjson", "weath = " + result);
            // TypeToken captures BaseWeather as a Type for JsonUtils.json2bean; a null result or
            // missing retData throws inside the try and lands in the catch.
            Type type = new TypeToken<BaseWeather>() {
            }.getType();

            BaseWeather baseweat = (BaseWeather) JsonUtils.json2bean(result.getBytes(), type);
            // The weather text is spoken from this worker thread, while the window is posted to
            // myHandler so it is built on the handler's thread.
            petSpeech.startSpeech(baseweat.getRetData().getJointWeather());
            myHandler.sendMessage(myHandler.obtainMessage(1002, baseweat.getRetData()));
        } catch (Exception e) {
            e.printStackTrace();
            // The user asked for the weather, so a failure is answered too, through code 1.
            myHandler.sendMessage(myHandler.obtainMessage(1, "主人，天气没有查到，请稍后再试"));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查提醒字段
     *
     * @param target
     * @return
     */
    private boolean checkIsRemind(String target) {
        boolean isOk = false;
        for (int i = 0; i < remindWords.length; i++) {
            if (KMPAlgorithm.matchString(target, remindWords[i])) {
                // Takes the text after the last occurrence of the matched word: for '明天八点提醒我开会'
                // and '提醒', lastIndexOf gives 4, plus length 2 is 6, leaving '我开会'.
                String tdate = target.substring(target.lastIndexOf(remindWords[i]) + remindWords[i].length());
                // AchieveDate.getLateDay parses a date from the remaining text; null means none
                // was found, and the user is asked when.
                RemindDate daydate = AchieveDate.getLateDay(tdate);
                speechmap.put(ActionType.REMIND, tdate);
                remindState = RemindState.START;
                actionType = ActionType.REMIND;
                isOk = true;
                if (daydate != null) {
                    startIndex = daydate.getStartIndex();
                    LogHelper.d("reminddate", "reminddate22 = " + daydate.getRemindDate());
                    long longdate = daydate.getLongRemindDate();
                    // A parsed time already in the past is refused and the state waits for a new
                    // date; a future time creates the alarm at once.
                    if (longdate < System.currentTimeMillis()) {
                        petSpeech.startSpeech("提醒时间" + daydate.getRemindDate() + "是无效时间,请重新设置时间");
                        remindState = RemindState.WAITDATE;
                    } else {
                        remindState = RemindState.PREPARECREATE;
                        LogHelper.d("reminddate", "222 = " + daydate.getRemindDate());
                        createRemindEvent(daydate);
                    }
                } else {
                    petSpeech.startSpeech("您想什么时候提醒你呢!");
                    remindState = RemindState.WAITDATE;
                }
                // Only the first matching trigger word is handled.
                break;
            }
        }
        return isOk;
    }

    /**
     * 检验说话的时间
     *
     * @param target
     * @return
     */
    private RemindDate checkInputRemindDate(String target) {
        // Parses a time from the given text alone, with the same parser checkIsRemind uses.
        return AchieveDate.getLateDay(target);
    }

    /**
     * 创建提醒事件
     *
     * @param date
     */
    private void createRemindEvent(RemindDate date) {
        // The confirmation and the alarm message both use the text checkIsRemind saved under
        // REMIND, so that must run first.
        petSpeech.startSpeech("创建" + speechmap.get(ActionType.REMIND) + "  " + date.getRemindDate());
        remindState = RemindState.FINISH;
        LogHelper.d("reminddate", "333 = " + date.getRemindDate());
        Alarm alarm = new Alarm();
        // Converts the date string back to milliseconds; this value is both the alarm's first time
        // and the key used to read the alarm back.
        long firstTime = StringUtil.getStringDate2Long(date.getRemindDate());
        alarm.setFirsttime(firstTime);
        // One-shot alarm: type 0, not repeating, cycle 0, enabled, with the bundled default bell
        // stored as its raw resource id in text form.
        alarm.setAlarmtype(0);
        alarm.setIsrepeating("0");
        alarm.setRepeatingcycle("0");
        alarm.setEnable("1");
        alarm.setBellname("默认铃声");
        alarm.setBellurl(String.valueOf(R.raw.default_bell));

        String remindstring = speechmap.get(ActionType.REMIND);
        alarm.setMessage(remindstring);
        // The alarm is stored first and then read back by its time before scheduling, so
        // AlarmUtil.setAlarm gets the record as read from the database.
        AlarmDao alarmDao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
        alarmDao.addAlarm(alarm);
        AlarmUtil.setAlarm(mContext, alarmDao.getAlarmByBellTime(firstTime), true);
        FloatWindowAddAlarmView windowAddAlarmView = new FloatWindowAddAlarmView(mContext, alarm);
        MyWindowManager.getInstance().createBaseViewlWindow(windowAddAlarmView);
    }


    /**
     * 请求服务器端的文字解析
     *
     * @param msg
     */
    private void requestAnalytical(final String msg) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID from TelephonyManager is sent as 'code'; session_id is always '0', and the
        // saved latitude, longitude and city go with the text.
        String imeistring = tm.getDeviceId();
        RequestParams mParams = new RequestParams();
        mParams.put("code", imeistring);
        mParams.put("session_id", "0");
        mParams.put("msg", msg);
        mParams.put("lat", sp.getLocationLat());
        mParams.put("lng", sp.getLocationlng());
        mParams.put("location", sp.getLoctionCity());

        LogHelper.d("servicespeech", mParams.toString());
        // Posted asynchronously; only the success callback is handled, so a failed request or a
        // reply whose code is not CODE_RESPONSE_OK produces no action or speech.
        PetHttpClient.httpPost("/i/result.php", mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                Type type = new TypeToken<PetResponse<Words[]>>() {
                }.getType();


                PetResponse<Words[]> petResponse = (PetResponse<Words[]>) JsonUtils.json2bean(bytes, type);
                if (petResponse != null && petResponse.getCode() == HttpConsts.CODE_RESPONSE_OK) {
                    // Only the first Words entry is used. Both ids must be positive to run
                    // doAction; otherwise the command is treated as a request to open an app or
                    // search.
                    Words words = petResponse.getData()[0];
                    LogHelper.d("servicespeech", "word = " + words.getActionid() + ";word.getResponseid() = " + words.getResponseid());
                    if (words.getActionid() > 0 && words.getResponseid() > 0) {
                        LogHelper.d("servicespeech", "-----------------");
                        doAction(words, msg);
                    } else {
                        checkLocationApp(msg);
                    }
                }

            }
        });
    }

    private void checkLocationApp(String msg) {
        /**
         * 先在本地已安装应用中查找名称出现在文字命令里的应用
         * 找不到时，按关键字分组匹配对应应用
         * 仍然找不到，则到网上搜索
         */
        boolean isOk = false;
        LogHelper.d("servicespeech", "isok 1 = " + isOk);


        // Installed apps are listed once and shared by both matching stages.
        List<AppInfo> appinfos = AppInfo.getAppInfo(mContext);
        if (!isOk) {
            // Stage one: the first app, in AppInfo.getAppInfo order, whose name occurs in the
            // command is launched; a failed launch still ends this stage.
            for (AppInfo appinfo : appinfos) {
                if (KMPAlgorithm.matchString(msg, appinfo.appName)) {
                    Log.i("speechaction", "appinfo.appName = " + appinfo.appName);
                    actionType = ActionType.STARTAPP;
                    isOk = doStartApplicationWithPackageName(appinfo.appName, appinfo.packageName);
                    break;
                }
            }
        }
        LogHelper.d("servicespeech", "isok 2 = " + isOk);

        if (!isOk) {
            loop:
            for (int i = 0; i < modes.length; i++) {
                for (String mode : modes[i]) {

                    if (KMPAlgorithm.matchString(msg, mode)) {
                        if (ckeckAppname(appinfos, modes[i])) {
                            isOk = true;
                            break loop;
                        }
                    }
                }

            }
        }
        LogHelper.d("servicespeech", "isok 3 = " + isOk);

        if (!isOk) {
            // Setting NONE here arms the check in onEnd; the search only opens if no other action
            // claimed actionType while the reply was spoken.
            actionType = ActionType.NONE;
            petSpeech.startSpeech("这个问题我帮你在网上搜索一下吧");
            final String text = msg;
            petSpeech.setOnSpeechListener(new PetSpeech.OnSpeechListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    if (actionType == ActionType.NONE) {
                        // The raw command is escaped with Uri.encode so spaces and other reserved
                        // characters stay part of the query word.
                        Uri uri = Uri.parse("https://m.baidu.com/from=101167b/s?word=" + Uri.encode(text));
                        LogHelper.d("speechlog", uri.toString());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mContext.startActivity(it);
                        // Speech is closed once the browser has been opened.
                        closeSpeech();
                    }
                }
            });
        }
    }


    /**
     * 设置大白动起来啊！！！！
     *
     * @param animres
     */
    private void setPetAnim(int animres) {
        if (anim_view == null) {
            // No pet view (the dictation screen): there is no animation to play.
            LogHelper.d("AnalyticalListener", "setPetAnim anim_view==========null");
            return;
        } else {
            LogHelper.d("AnalyticalListener", "setPetAnim anim_view==========not null");
        }
        // Plays the given frame animation once and, when it ends, returns to the idle animation,
        // so every action animation is temporary.
        anim_view.loadAnimation(animres, new AnimationImageView.OnFrameAnimationListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                anim_view.loadAnimation(R.drawable.anim_dabai_daiji);
            }
        });

    }
}
