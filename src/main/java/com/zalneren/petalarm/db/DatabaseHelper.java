/*
 * ORMLite open helper for the same deskpet.db file at version 4 that SQLiteDBUtil uses, handed out
 * as one shared instance built from the application context. It creates the Alarm table from the
 * class mapping, rebuilds it on any version change, and caches the Alarm DAO until close.
 */
package com.zalneren.petalarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalneren.petalarm.app.PetApplication;
import com.zalneren.petalarm.bean.Alarm;

import java.sql.SQLException;
import java.util.HashMap;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "deskpet.db";// 定义数据库名称
	private static final int DATABASE_VERSION = 4;// 定义数据库版本
	private static DatabaseHelper helper = null;
	private HashMap<String, Dao> daoMaps = new HashMap<String, Dao>();

	/**
	 * 单例获取该Helper
	 */
	public static synchronized DatabaseHelper getDatabaseHelper() {
		// synchronized makes concurrent first callers share a single instance.
		if (helper == null)
			helper = new DatabaseHelper(PetApplication.getInstance());
		return helper;
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 */
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建数据库,在这里创建所有数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
						 ConnectionSource connectionSource) {
		try {
			createTabs(connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
						  ConnectionSource connectionSource, int i, int i2) {
		try {
			// Any version change drops the Alarm table, ignoring drop errors, and creates it
			// again, so stored alarms do not survive an upgrade.
			dropTabs(connectionSource);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		super.close();
		// Clearing the cache after closing makes the next getAlarmDao ask ORMLite for a new DAO.
		daoMaps.clear();
	}

	private void createTabs(ConnectionSource connectionSource)
			throws SQLException {
		TableUtils.createTable(connectionSource, Alarm.class);
	}

	private void dropTabs(ConnectionSource connectionSource)
			throws SQLException {
		TableUtils.dropTable(connectionSource, Alarm.class, true);
	}

	// 获取需要建立dao的表

	/**
	 * 获取Alarm表的dao
	 */
	public Dao<Alarm, Integer> getAlarmDao() {
		// The DAO is cached under "alarmDao"; if getDao throws, the error is printed, nothing is
		// cached and null is returned.
		Dao<Alarm, Integer> alarmDao = daoMaps.get("alarmDao");
		if (alarmDao == null) {
			try {
				alarmDao = getDao(Alarm.class);
				daoMaps.put("alarmDao", alarmDao);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return alarmDao;
	}

}
