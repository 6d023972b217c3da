/*
 * Alarm table access that uses two paths: reads go through BaseDao.query with hand-built where
 * text against pet_alarm, while inserts, updates and deletes go through the ORMLite Dao passed to
 * the constructor. deleteAllAlarm, deleteAlarmById and updateAlarmByAlarmAction also pass the
 * affected alarms to AlarmUtil's cancel or set calls. They load rows before deleting them and
 * reread rows after a bulk update, so AlarmUtil receives current data. Writes catch their
 * exception, print it and return 0 instead of throwing.
 */
package com.zalneren.petalarm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.LogHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 闹钟管理类
 * 
 */
public class AlarmDao {

	private Dao<Alarm, Integer> alarmDao = null;

	public AlarmDao(Dao<Alarm, Integer> alarmDao) {
		this.alarmDao = alarmDao;
	}

	/**
	 * 得到所有的闹钟
	 */
	public List<Alarm> getAllAlarm() {
		return BaseDao.query(Alarm.class, "pet_alarm", "p_", null);
	}

	/**
	 * 根据 类型获取闹钟
	 * 
	 * @param action
	 *            对应的是code值
	 * @return
	 */
	public List<Alarm> getAlarmByType(int action) {
		// The int code is pasted into the where text; action 2 gives " where p_alarmtype=2".
		return BaseDao.query(Alarm.class, "pet_alarm", "p_", " where p_alarmtype=" + action);
	}

	public List<Alarm> getAlarmByNotType(int action) {
		return BaseDao.query(Alarm.class, "pet_alarm", "p_", " where p_alarmtype != " + action);
	}

	/**
	 * 根据ID 查询
	 */
	public Alarm getAlarmById(long alarmid) {
		// limit 1 keeps at most one row, and an empty list becomes null.
		String strWhere = " where p_alarmid = " + alarmid + " limit 1";
		List<Alarm> alarms = BaseDao.query(Alarm.class, "pet_alarm", "p_", strWhere);
		return alarms != null && alarms.size() > 0 ? alarms.get(0) : null;
	}

	/**
	 * 根据 指定的闹铃时间查询
	 */
	public Alarm getAlarmByBellTime(long bellTime) {
		String strWhere = " where p_firsttime = " + bellTime + " limit 1";
		List<Alarm> alarms = BaseDao.query(Alarm.class, "pet_alarm", "p_", strWhere);
		return alarms != null && alarms.size() > 0 ? alarms.get(0) : null;
	}

	/**
	 * 添加闹钟
	 */
	public int addAlarm(Alarm alarm) {
		int i = 0;
		try {
			LogHelper.d("databasedaolog", "addAlarm = " + alarm.toString());
			// Returns the number of rows created, and ORMLite writes the generated alarmid back
			// into alarm; the 0 set above remains if create throws.
			i = alarmDao.create(alarm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 删除表中所有的闹钟
	 */
	public int deleteAllAlarm() {
		int result = 0;
		try {
			List<Alarm> ll = alarmDao.queryForAll();
			// The loaded alarms are cancelled first, and then the same list is deleted by id.
			AlarmUtil.cancelAlarmList(ll);
			result = alarmDao.delete(ll);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 【可用 禁止，使用，1使用，0禁止】
	 */
	public List<Alarm> getAlarmByEnable(int enable) {
		// No leading space is needed, because BaseDao puts one between the table name and this
		// text.
		String strWhere = "where p_enable = " + enable;
		return BaseDao.query(Alarm.class, "pet_alarm", "p_", strWhere);
	}

	/**
	 * 根据ID删除
	 */
	public int deleteAlarmById(long alarmid) {
		int result = 0;
		// The row is loaded only so it can be cancelled; for a missing id the cancel is skipped
		// and the delete then affects 0 rows.
		Alarm a = getAlarmById(alarmid);
		if (a != null) {
			AlarmUtil.cancelAlarm(PetApplication.getInstance().getApplicationContext(), a);
		}
		DeleteBuilder<Alarm, Integer> db = alarmDao.deleteBuilder();
		try {
			db.where().eq("p_alarmid", alarmid);
			PreparedDelete<Alarm> pd = db.prepare();
			result = alarmDao.delete(pd);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 除了对应类型的闹钟，其它的都删除
	 */
	public int deleteAlarmByNotAction(int action) {
		int result = 0;
		DeleteBuilder<Alarm, Integer> db = alarmDao.deleteBuilder();
		try {
			// Rows of every other type are removed directly, with no AlarmUtil call.
			db.where().ne("p_alarmtype", action);
			PreparedDelete<Alarm> pd = db.prepare();
			result = alarmDao.delete(pd);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据ID 更新闹钟
	 */
	public int updateAlarmById(Alarm a) {
		int result = 0;
		try {
			result = alarmDao.update(a);
			LogHelper.d("databasedaolog", "updateAlarmById = " + a.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据 闹钟的类型 更新 闹钟的 可用禁用状态
	 * 
	 * @param action
	 *            对应的是code
	 * @param onoff
	 *            1可用，0禁用
	 * @return 总是 0
	 */
	public int updateAlarmByAlarmAction(int action, int onoff) {
		// Example: action 2 with onoff 0 sets p_enable to 0 on all type-2 rows; the reread then
		// gives enable "0" for each row, so each one is cancelled.
		UpdateBuilder<Alarm, Integer> up = alarmDao.updateBuilder();

		try {
			up.where().eq("p_alarmtype", action);
			up.updateColumnValue("p_enable", onoff);

			PreparedUpdate<Alarm> pd = up.prepare();
			alarmDao.update(pd);
			List<Alarm> als = getAlarmByType(action);
			for (Alarm a : als) {
				LogHelper.d("getupalarm", a.toString());
				Context mContext = PetApplication.getInstance().getApplicationContext();
				if (a.getEnable().equals("0")) {
					AlarmUtil.cancelAlarm(mContext, a);
				} else {
					AlarmUtil.setAlarm(mContext, a, false);
				}
			}
			return 0;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
