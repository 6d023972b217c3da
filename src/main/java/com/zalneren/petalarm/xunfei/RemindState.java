/*
 * Lists the stages of a reminder flow, from not started to finished.
 */
package com.zalneren.petalarm.xunfei;

/**
 * 提醒流程的状态
 */

enum RemindState {
    NOSTART, START, WAITDATE, PREPARECREATE, FINISH
}
