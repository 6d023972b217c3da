/*
 * Kinds of alarm, which an Alarm carries through its integer alarmtype code.
 */
package com.zalneren.petalarm.bean;

public enum AlarmAction {
	NORMAL, DRINK_WATER, GET_UP, DELAYED
	// 在数据库表中对应 0，1,2,3
}
