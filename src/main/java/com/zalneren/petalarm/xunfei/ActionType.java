package com.zalneren.petalarm.xunfei;

/**
 * Action categories, each with its Chinese meaning beside it. NONE has ordinal 0.
 */
enum ActionType {
	NONE, 
	ONCHAT, //聊天
	EXIT,//退出 
	REMIND, //提醒
	HELLOW,//你好
	BADMOOD,//心情不好
	OPENMUSIC,//想听歌	
	CLOSEMUSIC,//关闭音乐
	DANCE,//跳个舞
	WEATHER,//天气
	CALENDAR,//查询日历
	FESTIVAL,//查询某个节日
	SEARCH,//搜索
	JOKE,//笑话搜索
	STARTAPP,//启动应用
	CALLPHONE//打电话
}
