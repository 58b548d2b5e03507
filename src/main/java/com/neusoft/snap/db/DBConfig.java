/*
 * Mutable holder for the context, file name and schema version used to set up a database,
 * defaulting to snap.db at version 1 with no context.
 */
package com.neusoft.snap.db;

import android.content.Context;

/**
 * 新建database的相关配置
 */
public class DBConfig {
	private Context mContext = null;
	private String mDBName = "snap.db";
	private int dbVersion = 1;
	
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getDBName() {
		return mDBName;
	}

	public void setDBName(String mDBName) {
		this.mDBName = mDBName;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}
  
}
