package com.neusoft.snap.utils.textclick;

/**
 * @function 点击的类型，普通的，@某人，#话题#
 * 
 */
public class StringType {
	// 普通的
	public static final int NORMAL = 0 ;
	// @某人
	public static final int NAME = 1;
	// #话题#
	public static final int TOPIC = 2;
}
