/*
 * Keeps a userid-to-name map in a private SharedPreferences file, opened lazily from
 * SnapApplication.context and shared through static fields. The static initializer already opens
 * the file and its editor, so SnapApplication.context must be set before the class is first
 * touched. getName returns null for unknown ids. addItem and clean write synchronously with commit
 * and return whether it succeeded.
 */
package com.neusoft.snap.utils.textclick;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.snap.SnapApplication;

/**
 * 联系人持久化信息的检索、增加、删除存储实现类
 * 
 */
public class Data {
	/**
	 * 作用于同一个应用程序之间的xml文件名
	 */
	public static final String LIANXIRENDATAPATH = "neusoft-lianxiren";
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;

	/**
	 * 检索名，根据userid检索名，无则返回null
	 * 
	 * @param userid
	 * @return
	 */
	public static String getName(String userid) {
		initSharedPreferences();
		return sharedPreferences.getString(userid, null);
	}

	/**
	 * 初始化SharedPreferences
	 */
	public static void initSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = SnapApplication.context.getSharedPreferences(
					LIANXIRENDATAPATH, Context.MODE_PRIVATE);
		}
	}

	static {
		initEditor();
	}

	/**
	 * 初始化Editor
	 */
	public static void initEditor() {
		initSharedPreferences();
		if (sharedPreferences != null && editor == null) {
			editor = sharedPreferences.edit();
		}
	}

	/**
	 * 存储userid,name
	 * 
	 * @param userid
	 * @param name
	 * @return boolean 是否成功,true 成功;false 失败
	 */
	public static boolean addItem(String userid, String name) {
		initEditor();
		editor.putString(userid, name);
		return editor.commit();
	}

	/**
	 * 清空所有的非默认存储信息
	 * 
	 * @return
	 */
	public static boolean clean() {
		if (editor == null) {
			initEditor();
		}
		// Removes every key stored in this preferences file.
		editor.clear();
		return editor.commit();
	}

}
