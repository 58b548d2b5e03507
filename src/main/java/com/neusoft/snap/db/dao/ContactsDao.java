/*
 * Stores and reads contact rows in the SQLite contact table, using the table and column names from
 * NewContactDao and a database obtained from the shared ContactsDBHelper instance. Each public
 * method is synchronized on the DAO, fetches a readable or writable database into the shared db
 * field, runs parameterised SQL and maps rows to ContactsInfoVO in a fixed ten-column order. The
 * single-row add first calls find, then either updates part of the row or inserts a new one. The
 * list add writes every contact inside one transaction, and deleteAll empties the table and then
 * resets its autoincrement counter through revertSeq.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.snap.db.ContactsDBHelper;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 *            
 * @ClassName: ContactsDao
 * @Description: 联系人表数据库操作dao类
 */

public class ContactsDao {

	/**
	 * Handle from the most recent get*Database call; every method overwrites it, so close() acts
	 * only on whichever database the last call fetched.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Shared helper from ContactsDBHelper.getInstance; a handle it returned that was closed is
	 * reopened on the next getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper mDbHealper = null;
	@SuppressWarnings("unused")
	private Context mContext;


	/**
	 * Only looks up the helper; no database is opened until a query method runs.
	 */
	public ContactsDao(Context context) {
		mContext = context;
		mDbHealper = ContactsDBHelper.getInstance(context);
	}
	
	/** 
	* @Title: ishaveData 
	* @Description: 检查通讯录中是否有数据 
	*/
	public synchronized boolean ishaveData() {
		boolean flag = false;
		db = mDbHealper.getReadableDatabase();
		if (db.isOpen()) {
			// Loads every row only to read getCount: a count of 1 or 500 gives true, while an
			// empty table or a handle that is not open leaves false.
			Cursor cursor = db.rawQuery("select * from "
					+ NewContactDao.CONTACT_TABLE_NAME, null);
			
			if(cursor.getCount()!=0)
			{
				flag = true;
			}
			else
			{
				flag = false;
			}
			cursor.close();
		}
		return flag;
		
	}

	/**
	 * 查找指定的联系人的数据是否存在
	 * 
	 * @param userId
	 *            联系人id
	 * @return true or false
	 */
	public synchronized boolean find(String userId) {
		boolean isfind = false;
		db = mDbHealper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				// userId is bound as a parameter, so quotes in an id cannot alter the query; a
				// null id binds SQL NULL, which matches no row through "=".
				cursor = db.rawQuery("select "
						+ NewContactDao.COLUMN_CONTACT_USER_NAME + " from "
						+ NewContactDao.CONTACT_TABLE_NAME + " where "
						+ NewContactDao.COLUMN_CONTACT_USER_ID + "=? ",
						new String[] { userId });
				if (cursor.moveToNext()) {
					isfind = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					// Closing here means the add method that called find reopens the database
					// through the helper before it inserts.
					db.close();
				}
			}
		}
		return isfind;
	}

	/**
	 * 根据用户id查找指定的联系人数据
	 * 
	 * @param userid
	 *            联系人id
	 * @return ContactsInfoVO
	 */
	public synchronized ContactsInfoVO getContactsInfoVO(String userid) {
		db = mDbHealper.getReadableDatabase();
		ContactsInfoVO mContactsInfoVO = null;
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				// Select order fixes the cursor indexes read below: 0 is userid, 1 is username and
				// so on up to 9 for sortLetters; adding a column means shifting these indexes.
				cursor = db.rawQuery("select " + NewContactDao.COLUMN_CONTACT_USER_ID
						+ "," + NewContactDao.COLUMN_CONTACT_USER_NAME + ","
						+ NewContactDao.COLUMN_CONTACT_RELATION + ","
						+ NewContactDao.COLUMN_CONTACT_POS + ","
						+ NewContactDao.COLUMN_CONTACT_MOBILEPHONE + ","
						+ NewContactDao.COLUMN_CONTACT_GENDER + ","
						+ NewContactDao.COLUMN_CONTACT_EMAIL + ","
						+ NewContactDao.COLUMN_CONTACT_DEPTINFOS + ","
						+ "avatarUrl" + ","
						+ "sortLetters" + " from "
						+ NewContactDao.CONTACT_TABLE_NAME + " where "
						+ NewContactDao.COLUMN_CONTACT_USER_ID + "=? ",
						new String[] { userid });
				// Only the first matching row is mapped; any duplicate rows for the same userid
				// are ignored.
				if (cursor.moveToNext()) {
					mContactsInfoVO = new ContactsInfoVO();
					mContactsInfoVO.setUserId(cursor.getString(0));
					mContactsInfoVO.setUserName(cursor.getString(1));
					mContactsInfoVO.setRelation(cursor.getString(2));
					mContactsInfoVO.setPos(cursor.getString(3));
					mContactsInfoVO.setMobilephone(cursor.getString(4));
					mContactsInfoVO.setGender(cursor.getString(5));
					mContactsInfoVO.setEmail(cursor.getString(6));
					mContactsInfoVO.setDeptInfos(cursor.getString(7));
					mContactsInfoVO.setAvatarUrl(cursor.getString(8));
					mContactsInfoVO.setSortLetters(cursor.getString(9));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		// Null when the handle was not open, no row matched, or the query threw.
		return mContactsInfoVO;
	}

	/**
	 * 插入联系人数据，如果存在就更新通讯信息数据
	 * 
	 * @return void
	 */
	public synchronized void add(String userId, String userName, String relation,
			String pos, String mobilephone, String gender, String email,
			String deptInfos, String avatarUrl, String sortLetters) {
		// Reentrant lock: find is also synchronized, so calling it here from inside add does not
		// block.
		if (find(userId)) {
			// An existing row keeps its username, relation, gender and sortLetters; only phone,
			// avatar, departments, position and email change, passed in updateAllInfo's own
			// parameter order rather than add's.
			updateAllInfo(mobilephone, avatarUrl, deptInfos, pos, email, userId);
		} else {
			db = mDbHealper.getWritableDatabase();
			if (db.isOpen()) {
				// Ten placeholders bound positionally in the same order as the column list, userId
				// first and sortLetters last.
				db.execSQL("insert into " + NewContactDao.CONTACT_TABLE_NAME
						+ " (" + NewContactDao.COLUMN_CONTACT_USER_ID + ","
						+ NewContactDao.COLUMN_CONTACT_USER_NAME + ","
						+ NewContactDao.COLUMN_CONTACT_RELATION + ","
						+ NewContactDao.COLUMN_CONTACT_POS + ","
						+ NewContactDao.COLUMN_CONTACT_MOBILEPHONE + ","
						+ NewContactDao.COLUMN_CONTACT_GENDER + ","
						+ NewContactDao.COLUMN_CONTACT_EMAIL + ","
						+ NewContactDao.COLUMN_CONTACT_DEPTINFOS + ","
						+ "avatarUrl" + ","
						+ "sortLetters"
						+ ") values (?,?,?,?,?,?,?,?,?,?)", new Object[] {
						userId, userName, relation, pos, mobilephone, gender,
						email, deptInfos, avatarUrl, sortLetters });
			}
		}
	}

	/**
	 * 同步联系人好友列表数据
	 * 
	 * @param mContactsInfoVOs
	 *            联系人对象列表
	 * @return void
	 */
	public synchronized void add(List<ContactsInfoVO> mContactsInfoVOs) {
		db = mDbHealper.getWritableDatabase();
		// Grouping the writes in one transaction means a failure on any item rolls back every row
		// from this call.
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				for (ContactsInfoVO mContactsInfoVO : mContactsInfoVOs) {
					// SQLite REPLACE deletes a row that clashes on a unique or primary key and
					// inserts the new one; with no such constraint on userid, each call adds new
					// rows.
					db.execSQL(
									"replace into "
											+ NewContactDao.CONTACT_TABLE_NAME
											+ " ("
											+ NewContactDao.COLUMN_CONTACT_USER_ID
											+ ","
											+ NewContactDao.COLUMN_CONTACT_USER_NAME
											+ ","
											+ NewContactDao.COLUMN_CONTACT_RELATION
											+ ","
											+ NewContactDao.COLUMN_CONTACT_POS
											+ ","
											+ NewContactDao.COLUMN_CONTACT_MOBILEPHONE
											+ ","
											+ NewContactDao.COLUMN_CONTACT_GENDER
											+ ","
											+ NewContactDao.COLUMN_CONTACT_EMAIL
											+ ","
											+ NewContactDao.COLUMN_CONTACT_DEPTINFOS
											+ ","
											+ "avatarUrl"
											+ ","
											+ "sortLetters"
											+ ") values (?,?,?,?,?,?,?,?,?,?)",
									new Object[] { mContactsInfoVO.getUserId(),
											mContactsInfoVO.getUserName(),
											mContactsInfoVO.getRelation(),
											mContactsInfoVO.getPos(),
											mContactsInfoVO.getMobilephone(),
											mContactsInfoVO.getGender(),
											mContactsInfoVO.getEmail(),
											mContactsInfoVO.getDeptInfos(),
											mContactsInfoVO.getAvatarUrl(),
											mContactsInfoVO.getSortLetters() });
				}
				// Reached only after the whole loop succeeds: for three contacts where the second
				// throws, nothing is marked successful and endTransaction discards the first
				// insert as well.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller cannot tell a rolled-back sync
			// from a successful one.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除联系人数据
	 * 
	 * @param userid
	 *            联系人id
	 * @return void
	 */
	public synchronized void delete(String userid) {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			// Deleting an id that has no row changes nothing and raises no error.
			db.execSQL("delete from " + NewContactDao.CONTACT_TABLE_NAME
					+ " where " + NewContactDao.COLUMN_CONTACT_USER_ID + "=?",
					new Object[] { userid });
		}
	}

	/**
	 * 更新联系人数据，单纯改变好友关系情况
	 * 
	 * @param relation
	 *            好友关系
	 * @param userId
	 *            联系人id
	 * @return void
	 */
	public synchronized void update(String relation, String userId) {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			// Changes only the relation column of rows whose userid matches; no match is a silent
			// no-op.
			db.execSQL("update " + NewContactDao.CONTACT_TABLE_NAME + " set "
					+ NewContactDao.COLUMN_CONTACT_RELATION + "=? where "
					+ NewContactDao.COLUMN_CONTACT_USER_ID + "=?", new Object[] {
					relation, userId });
		}
	}

	/**
	 * 更新联系人数据,改变信息
	 * 
	 * @return void
	 */
	public synchronized void updateAllInfo(String mobilephone,
			String avatarUrl, String deptInfos, String pos, String email,
			String userId) {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			// Placeholder order is mobilephone, avatarUrl, deptInfos, pos, email, then userId for
			// the where clause, matching the argument array.
			db.execSQL("update " + NewContactDao.CONTACT_TABLE_NAME + " set "
					+ NewContactDao.COLUMN_CONTACT_MOBILEPHONE + "=?,"
					+ "avatarUrl" + "=?,"
					+ NewContactDao.COLUMN_CONTACT_DEPTINFOS + "=?,"
					+ NewContactDao.COLUMN_CONTACT_POS + "=?,"
					+ NewContactDao.COLUMN_CONTACT_EMAIL + "=?" + " where "
					+ NewContactDao.COLUMN_CONTACT_USER_ID + "=?",
					new Object[] { mobilephone, avatarUrl, deptInfos, pos,
							email, userId });
		}
	}

	/**
	 * 删除所有联系人数据
	 * 
	 * @return void
	 */
	public synchronized void deleteAll() {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			try {
				db.execSQL("delete from " + NewContactDao.CONTACT_TABLE_NAME);
				// The sequence reset runs only after the delete succeeds, since a throwing delete
				// skips straight to the catch.
				revertSeq(db);
			} catch (SQLException e) {
				e.printStackTrace();
			}  finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	
	/**
	 * 恢复自增的数据库表的id为初始值
	 * 
	 * @return void
	 */
	private synchronized void revertSeq(SQLiteDatabase db) {
		if (db.isOpen()) {
			// The select result is closed at once and never read; if sqlite_sequence does not
			// exist this throws SQLiteException, a subclass of android.database.SQLException,
			// which deleteAll catches.
			db.rawQuery("select * from sqlite_sequence", null).close();
			// In SQLite, sqlite_sequence holds the AUTOINCREMENT counter per table; setting seq to
			// 0 makes the next inserted contact get id 1.
			db.execSQL("update sqlite_sequence set seq=0 where name = '"+NewContactDao.CONTACT_TABLE_NAME+"'");
		}
	}

	/**
	 * 获取所有联系人的列表
	 * 
	 * @return 联系人列表
	 */
	public synchronized List<ContactsInfoVO> getAllContacts() {
		// Starts empty and is returned even when nothing is read, so callers get an empty list
		// rather than null.
		List<ContactsInfoVO> mContactsInfoVOs = new ArrayList<ContactsInfoVO>();
		db = mDbHealper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select " + NewContactDao.COLUMN_CONTACT_USER_ID
						+ "," + NewContactDao.COLUMN_CONTACT_USER_NAME + ","
						+ NewContactDao.COLUMN_CONTACT_RELATION + ","
						+ NewContactDao.COLUMN_CONTACT_POS + ","
						+ NewContactDao.COLUMN_CONTACT_MOBILEPHONE + ","
						+ NewContactDao.COLUMN_CONTACT_GENDER + ","
						+ NewContactDao.COLUMN_CONTACT_EMAIL + ","
						+ NewContactDao.COLUMN_CONTACT_DEPTINFOS + ","
						+ "avatarUrl" + ","
						+ "sortLetters" + " from "
						+ NewContactDao.CONTACT_TABLE_NAME, null);
				ContactsInfoVO mContactsInfoVO;
				// Any exception mid-loop is caught below, leaving only the contacts mapped before
				// it in the returned list.
				while (cursor.moveToNext()) {
					mContactsInfoVO = new ContactsInfoVO();
					String userId = cursor.getString(0);
					mContactsInfoVO.setUserId(userId);
					String userName = cursor.getString(1);
					mContactsInfoVO.setUserName(userName);
					String relation = cursor.getString(2);
					mContactsInfoVO.setRelation(relation);
					String pos = cursor.getString(3);
					mContactsInfoVO.setPos(pos);
					String mobilephone = cursor.getString(4);
					mContactsInfoVO.setMobilephone(mobilephone);
					String gender = cursor.getString(5);
					mContactsInfoVO.setGender(gender);
					String email = cursor.getString(6);
					mContactsInfoVO.setEmail(email);
					String dept = cursor.getString(7);
					mContactsInfoVO.setDeptInfos(dept);
					String avatarUrl = cursor.getString(8);
					mContactsInfoVO.setAvatarUrl(avatarUrl);
					String sortLetters = cursor.getString(9);
					mContactsInfoVO.setSortLetters(sortLetters);
					mContactsInfoVOs.add(mContactsInfoVO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return mContactsInfoVOs;
	}

	/**
	 * 关闭Dao对象
	 * 
	 * @return void
	 */
	public synchronized void close() {
		// Closes only the handle stored by the last method call.
		if (db != null) {
			db.close();
		}
	}
}
