/*
 * Record of a user's id, name and age, with no accessors.
 */
package com.zalneren.petalarm.bean;

/**
 * 用户，字段与 person 表的列同名（PersonDao 按反射读写，不能再加字段）
 */
public class Person {

	private int pid;// 用户id
	private String uname;// 用户名
	private int age;// 年龄

}
