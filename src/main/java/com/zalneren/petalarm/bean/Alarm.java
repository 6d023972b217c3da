/*
 * Persistent record of one alarm, mapped by ORMLite to the pet_alarm table, where each column is
 * named p_ plus the field name. BaseDao.query relies on the same naming when it reads rows back by
 * reflection, so a field and its column must stay in step; for example, firsttime pairs with
 * p_firsttime. The on/off settings enable and isrepeating are kept as strings, while vibrate,
 * silent and alarmtype are ints. createdate is stamped with the current time by the no-arg
 * constructor, and again by its getter whenever it reads 0.
 */
package com.zalneren.petalarm.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 闹钟
 */
@DatabaseTable(tableName = "pet_alarm")
public class Alarm implements Serializable {
	@DatabaseField(columnName = "p_name")
	public String name;// 闹钟的名字
	@DatabaseField(columnName = "p_createdate", defaultValue = "0")
	public long createdate;// 创建闹钟的时间
	/**
	 * ORMLite writes this generated key back into the object when AlarmDao.addAlarm creates the
	 * row; AlarmDao.getAlarmById and deleteAlarmById look rows up by it.
	 */
	@DatabaseField(columnName = "p_alarmid", generatedId = true)
	public long alarmid;// 这个是自增长的主键
	/**
	 * AlarmDao.getAlarmByBellTime matches this value exactly with limit 1, so when two alarms
	 * share a time only one of them is returned.
	 */
	@DatabaseField(columnName = "p_firsttime")
	public long firsttime;
	@DatabaseField(columnName = "p_repeatingtime")
	public long repeatingtime;
	@DatabaseField(columnName = "p_isrepeating", defaultValue = "0")
	public String isrepeating;// 是否重复闹钟
									// 0，关闭重复闹钟，1，打开重复闹钟
	@DatabaseField(columnName = "p_repeatingcycle", defaultValue = "0")
	public String repeatingcycle;// 重复循环
	/**
	 * AlarmDao.updateAlarmByAlarmAction compares this string with "0" to choose between cancelling
	 * and scheduling the alarm.
	 */
	@DatabaseField(columnName = "p_enable", defaultValue = "1")
	public String enable;// 1，闹钟可用，0闹钟不可用
	@DatabaseField(columnName = "p_bellurl")
	public String bellurl;// 闹钟铃声地址
	@DatabaseField(columnName = "p_bellname", defaultValue = "默认铃声")
	public String bellname;// 闹钟铃声名称
	@DatabaseField(columnName = "p_message")
	public String message;// 闹钟内容信息
	@DatabaseField(columnName = "p_vibrate", defaultValue = "1")
	public int vibrate;// 震动：默认为1，代表开启震动，0代表关闭震动
	@DatabaseField(columnName = "p_silent", defaultValue = "1")
	public int silent;// 静音： 默认为1
	@DatabaseField(columnName = "p_alarmtype", defaultValue = "0")
	public int alarmtype;// 闹钟类型code,对应的是{@link AlarmAction}:NORMAL, DRINK_WATER, GET_UP,
							// DELAYED;0,1,2,3. 默认为普通闹钟 0


	public Alarm() {
		createdate = System.currentTimeMillis();
	}

	/**
	 * name is not a parameter here, so it stays null.
	 */
	public Alarm(long alarmid, long firsttime, long repeatingtime, String isrepeating, String repeatingcycle,
			String enable,
			String bellurl, String bellname, String message, long createdate, int vibrate, int silent, int alarmtype) {
		super();
		this.alarmid = alarmid;
		this.firsttime = firsttime;
		this.repeatingtime = repeatingtime;
		this.isrepeating = isrepeating;
		this.repeatingcycle = repeatingcycle;
		this.enable = enable;
		this.bellurl = bellurl;
		this.bellname = bellname;
		this.message = message;
		this.createdate = createdate;
		this.vibrate = vibrate;
		this.silent = silent;
		this.alarmtype = alarmtype;
	}

	public long getAlarmid() {
		return alarmid;
	}

	public void setAlarmid(long alarmid) {
		this.alarmid = alarmid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFirsttime() {
		return firsttime;
	}

	public void setFirsttime(long firsttime) {
		this.firsttime = firsttime;
	}

	public long getRepeatingtime() {
		return repeatingtime;
	}

	public void setRepeatingtime(long repeatingtime) {
		this.repeatingtime = repeatingtime;
	}

	public String getIsrepeating() {
		return isrepeating;
	}

	public void setIsrepeating(String isrepeating) {
		this.isrepeating = isrepeating;
	}

	public String getRepeatingcycle() {
		return repeatingcycle;
	}

	public void setRepeatingcycle(String repeatingcycle) {
		this.repeatingcycle = repeatingcycle;
		// The repeat cycle also becomes the alarm's name, replacing whatever setName stored.
		this.name = repeatingcycle;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getBellurl() {
		return bellurl;
	}

	public void setBellurl(String bellurl) {
		this.bellurl = bellurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getCreatedate() {
		// A zero createdate, which is the column default, is replaced by the current time on first
		// read and kept in the field.
		if (createdate == 0) {
			createdate = System.currentTimeMillis();
		}
		return createdate;
	}

	public void setCreatedate(long createdate) {
		this.createdate = createdate;

	}

	public int getVibrate() {
		return vibrate;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public int getSilent() {
		return silent;
	}

	public void setSilent(int silent) {
		this.silent = silent;
	}

	public int getAlarmtype() {
		return alarmtype;
	}

	public void setAlarmtype(int alarmtype) {
		this.alarmtype = alarmtype;
	}

	public String getBellname() {
		return bellname;
	}

	public void setBellname(String bellname) {
		this.bellname = bellname;
	}

	@Override
	public String toString() {
		// Used by the log lines in AlarmDao and BaseDao.
		return "Alarm [alarmid=" + alarmid + ", name=" + name
				+ ", firsttime=" + firsttime + ", repeatingtime="
				+ repeatingtime + ", isrepeating=" + isrepeating
				+ ", repeatingcycle=" + repeatingcycle + ", enable=" + enable
				+ ", bellurl=" + bellurl + ", bellname=" + bellname
				+ ", message=" + message + ", createdate=" + createdate
				+ ", vibrate=" + vibrate + ", silent=" + silent
				+ ", alarmtype=" + alarmtype + "]";
	}

}
