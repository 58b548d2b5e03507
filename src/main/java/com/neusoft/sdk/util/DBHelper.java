/*
 * Creates and upgrades the SDK's SQLite database, neusoft_sdk.db, at schema version 4. onCreate
 * builds all five tables for a new install. onUpgrade adds tables through version checks that are
 * not chained with else, so an older database collects each later table in turn.
 */
package com.neusoft.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	public DBHelper(Context context) {
		// Raising the version to 5 needs a matching oldVersion<=4 branch in onUpgrade.
		super(context, "neusoft_sdk.db", null, 4);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes each statement a no-op for a table that is already present, which
		// lets onUpgrade reuse the same statements.
		String Sql = "CREATE table IF NOT EXISTS userInfo (ID int,msg varchar(1000));";
		db.execSQL(Sql);
        String sg="CREATE table IF NOT EXISTS recordInfo (PID int,msg varchar(1000));";
        db.execSQL(sg);
        String acount="CREATE table IF NOT EXISTS accountList (ID int,name varchar(100));";
        db.execSQL(acount);
        String sql2="CREATE table IF NOT EXISTS errorInfo (ID int,name varchar(200),reason varchar(3000));";
        db.execSQL(sql2);
        String sg2="CREATE table IF NOT EXISTS locationInfo (ID int,Loc varchar(50),Country varchar(50),Province varchar(50),City varchar(50));";
        db.execSQL(sg2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from version 1 runs all three blocks, and one from version 3 runs only the
		// last; no existing table is altered.
		if(oldVersion<=1){
			String Sql = "CREATE table IF NOT EXISTS userInfo (ID int,msg varchar(1000));";
			db.execSQL(Sql);
			String acount = "CREATE table IF NOT EXISTS accountList (ID int,name varchar(100));";
			db.execSQL(acount);
		}
        if(oldVersion<=2){
            String Sql = "CREATE table IF NOT EXISTS errorInfo (ID int,name varchar(200),reason varchar(3000));";
            db.execSQL(Sql);
        }
        if(oldVersion<=3){
            String Sql = "CREATE table IF NOT EXISTS locationInfo (ID int,Loc varchar(50),Country varchar(50),Province varchar(50),City varchar(50));";
            db.execSQL(Sql);
        }

	}


}
