/*
 * Extends greenDAO's open helper so that a version upgrade runs the parent's own handling first.
 * It then passes the four table names and their DAO classes to MigrationHelper, which migrates
 * those tables.
 */
package com.neusoft.snap.db;

import android.content.Context;

import com.neusoft.snap.db.greendao.ContactsInfoVODao;
import com.neusoft.snap.db.greendao.DaoMaster;
import com.neusoft.snap.db.greendao.MessageVODao;
import com.neusoft.snap.db.greendao.RecentChatVODao;
import com.neusoft.snap.db.greendao.UploadTaskVODao;

import java.util.ArrayList;

import org.greenrobot.greendao.database.Database;

public class SnapDBOpenHelper extends DaoMaster.OpenHelper {
    public SnapDBOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        ArrayList<String> dbNameList = new ArrayList<>();
        dbNameList.add("messages");
        dbNameList.add("recent");
        dbNameList.add("contact");
        dbNameList.add("upload_task");
        // The migration runs only when the version grows, so an equal or lower newVersion skips
        // it.
        if(newVersion > oldVersion) {
            MigrationHelper.getInstance().migrate(db, dbNameList, MessageVODao.class, RecentChatVODao.class, ContactsInfoVODao.class,UploadTaskVODao.class);
        }
    }


}
