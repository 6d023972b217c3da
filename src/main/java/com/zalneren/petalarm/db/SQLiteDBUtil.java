/*
 * Plain SQLiteOpenHelper on deskpet.db at version 4, used by PetAlarmDao for raw SQL. On first
 * creation it makes pet_alarm, whose p_-prefixed columns match the field names the DAO reflects
 * over, plus a person table; upgrades change nothing.
 */
package com.zalneren.petalarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBUtil extends SQLiteOpenHelper {

    private static final int VERSION = 4;
    private static final String DBNAME = "deskpet.db";  //数据库名称

    /**
     * @param context  上下文
     * @param name 数据库的名称
     * @param factory
     * @param version 版本
     */
    public SQLiteDBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDBUtil(Context context) {
        this(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // 创建你需要创建的表
        String user_sql = "CREATE TABLE `pet_alarm` (`p_repeatingcycle` VARCHAR DEFAULT '0' , `p_name` VARCHAR , `p_bellname` VARCHAR DEFAULT '默认铃声' , `p_bellurl` VARCHAR , `p_message` VARCHAR , `p_enable` VARCHAR DEFAULT '1' , `p_isrepeating` VARCHAR DEFAULT '0' , `p_vibrate` INTEGER DEFAULT 1 , `p_createdate` BIGINT DEFAULT 0 , `p_firsttime` BIGINT , `p_alarmid` INTEGER PRIMARY KEY AUTOINCREMENT , `p_repeatingtime` BIGINT , `p_silent` INTEGER DEFAULT 1 , `p_alarmtype` INTEGER DEFAULT 1 );";

        //大白闹钟表
        database.execSQL(user_sql);
        String person = "CREATE TABLE `person` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT , `uname` VARCHAR,`age` INTEGER)";


        //用户表
        database.execSQL(person);



    }

    /**
     * With an empty upgrade, raising VERSION leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int i2) {

    }


}
