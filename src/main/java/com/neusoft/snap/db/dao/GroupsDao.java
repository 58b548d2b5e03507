/*
 * Keeps group rows in the SQLite table mygroup, reached through the shared GroupsDBHelper
 * instance, and maps them to GroupsInfoVO in a fixed ten-column order. The single-row add calls
 * find first and then updates a few fields or inserts; the list add writes all groups in one
 * transaction and rethrows failures. getAllGroups rebuilds three instance lists that sort each
 * group into admin, member or other by its stored states and the current user from
 * UserProfileManager, and the getters expose those lists until the next call. Every method that
 * fetches a database stores it in the shared db field.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.db.GroupsDBHelper;
import com.neusoft.snap.vo.GroupsInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 *            
 * @ClassName: GroupsDao 
 * @Description: 群组表数据库操作dao类
 */
public class GroupsDao {

	/**
	 * Filled only by getAllGroups, which clears all three first, so they reflect its latest call
	 * and start empty on a new DAO.
	 */
	private List<GroupsInfoVO> mAdminGroups = new ArrayList<GroupsInfoVO>();
	private List<GroupsInfoVO> mMemberGroups = new ArrayList<GroupsInfoVO>();
	private List<GroupsInfoVO> mOtherGroups = new ArrayList<GroupsInfoVO>();
	/**
	 * Overwritten by each call; close() closes only the most recent handle.
	 */
	private SQLiteDatabase db = null;
	private SQLiteOpenHelper mDbHealper = null;
	@SuppressWarnings("unused")
	private Context mContext;
	
	public GroupsDao(Context context) {
		mContext = context;
		mDbHealper = GroupsDBHelper.getInstance(context);
	}

	/**
	 * 查找指定的群组的数据是否存在
	 * 
	 * @param groupId
	 *            群组id
	 * @return true or false
	 */
	public synchronized boolean find(String groupId) {
		boolean isfind = false;
		db = mDbHealper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				// groupId is a bound parameter; a null binds SQL NULL, which matches nothing
				// through "=".
				cursor = db.rawQuery(
						"select name from mygroup where groupId=? ",
						new String[] { groupId });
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
					db.close();
				}
			}
		}
		return isfind;
	}
	
	
	/**
	 * 插入群组数据，如果存在就更新群组信息数据
	 * 
	 * @return void
	 */
	public synchronized void add(String adminState, String applyState,
			String owner, String description, String followState,
			String groupId, String groupSmallLogo, String memberState,
			String name, String publicity) {
		// For an existing group only logo, name and publicity change; adminState, applyState,
		// owner, description, followState and memberState keep their stored values.
		if (find(groupId)) {
			// Resolves to the four-argument overload, whose groupId comes last, not the
			// two-argument one taking groupId then memberState.
			updateGroupInfo(groupSmallLogo, name, publicity,
					groupId);
		} else {
			db = mDbHealper.getWritableDatabase();
			if (db.isOpen()) {
				// Ten values bound positionally in the listed column order.
				db.execSQL(
						"insert into mygroup (adminState, applyState, owner, description, followState, groupId, groupSmallLogo, memberState, name, publicity) values (?,?,?,?,?,?,?,?,?,?)",
						new Object[] { adminState, applyState, owner,
								description, followState, groupId,
								groupSmallLogo, memberState, name, publicity });
			}
		}
	}
	
	/**
	 * 同步群组数据
	 * 
	 * @param groupsInfoVOs
	 *            群组对象列表
	 * @return void
	 */
	public synchronized void add(List<GroupsInfoVO> groupsInfoVOs) {
		db = mDbHealper.getWritableDatabase();
		
		// All groups from this call are written or rolled back together.
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				for (GroupsInfoVO mGroupsInfoVO : groupsInfoVOs) {
						// REPLACE only overwrites when a unique or primary key clashes; otherwise
						// each sync appends rows.
						db.execSQL(
								"replace into mygroup (adminState, applyState, owner, description, followState, groupId, groupSmallLogo, memberState, name, publicity) values (?,?,?,?,?,?,?,?,?,?)",
								new Object[] { mGroupsInfoVO.getAdminState(),
										mGroupsInfoVO.getApplyState(),
										mGroupsInfoVO.getOwner(),
										mGroupsInfoVO.getDescription(),
										mGroupsInfoVO.getFollowState(),
										mGroupsInfoVO.getGroupId(),
										mGroupsInfoVO.getGroupSmallLogo(),
										mGroupsInfoVO.getMemberState(),
										mGroupsInfoVO.getName(),
										mGroupsInfoVO.getPublicity() });
					}
					// Marked successful only after every group is written; with five groups where
					// the fourth throws, none of the five remain.
					db.setTransactionSuccessful();
				}
		} catch (Exception e) {
			e.printStackTrace();
			// endTransaction in the finally block runs, rolling the batch back, before the wrapped
			// exception reaches the caller.
			throw new RuntimeException(e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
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
			// Result is closed unread; a missing sqlite_sequence table throws here and deleteAll's
			// SQLException catch takes it.
			db.rawQuery("select * from sqlite_sequence", null).close();
			// Sets mygroup's AUTOINCREMENT counter to 0 so the next inserted group gets id 1.
			db.execSQL("update sqlite_sequence set seq=0 where name = 'mygroup'");
		}
	}

	/**
	 * 删除所有群组数据
	 * 
	 * @return void
	 */
	public synchronized void deleteAll() {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			try {
				// The reset below is skipped if this delete throws.
				db.execSQL("delete from mygroup"); // 直接删表中所有数据
				revertSeq(db);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * 删除指定群组数据
	 * 
	 * @param groupId
	 *            群组id
	 * @return void
	 */
	public synchronized void delete(String groupId) {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from mygroup where groupId=?",
					new Object[] { groupId });
		}
	}


	
	/**
	 * 更新群组数据，单纯改变与成员的关系情况
	 * 
	 * @param groupId
	 *            群组id
	 * @param memberState
	 *            成员状态
	 * @return void
	 */
	public synchronized void updateGroupInfo(String groupId, String memberState) {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			try {
				// Bound order is memberState then groupId, the reverse of the method's parameters.
				db.execSQL("update mygroup set memberState=? where groupId=?", new Object[] {
						memberState, groupId });
			}catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}	
	
	
	/**
	 * 更新群组数据，单纯改变头像名称和简介
	 * 
	 * @return void
	 */
	public synchronized void updateGroupInfo(String groupSmallLogo, String name,
			String publicity, String groupId) {
		db = mDbHealper.getWritableDatabase();
		if (db.isOpen()) {
			// Leaves every other column untouched; an unknown groupId updates nothing.
			db.execSQL("update mygroup set groupSmallLogo=?, name=?, publicity=? where groupId=?",
					new Object[] { groupSmallLogo, name, publicity, groupId });
		}
	}


	
	
	/**
	 * 获取所有群组的列表，同时按管理、成员和其他分类
	 * 
	 * @return 群组列表
	 */
	public synchronized List<GroupsInfoVO> getAllGroups() {
		List<GroupsInfoVO> groupsInfoVOs = new ArrayList<GroupsInfoVO>();
		// Clearing first stops groups from a previous call appearing twice in the category lists.
		mAdminGroups.clear();
		mMemberGroups.clear();
		mOtherGroups.clear();
		db = mDbHealper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select adminState, applyState, owner, description, followState, groupId, groupSmallLogo, memberState, name, publicity from mygroup",
						null);
				GroupsInfoVO mGroupsInfoVO;
				while (cursor.moveToNext()) {
					mGroupsInfoVO = new GroupsInfoVO();
					mGroupsInfoVO.setAdminState(cursor.getString(0));
					mGroupsInfoVO.setApplyState(cursor.getString(1));
					mGroupsInfoVO.setOwner(cursor.getString(2));
					mGroupsInfoVO.setDescription(cursor.getString(3));
					mGroupsInfoVO.setFollowState(cursor.getString(4));
					mGroupsInfoVO.setGroupId(cursor.getString(5));
					mGroupsInfoVO.setGroupSmallLogo(cursor.getString(6));
					mGroupsInfoVO.setMemberState(cursor.getString(7));
					mGroupsInfoVO.setName(cursor.getString(8));
					mGroupsInfoVO.setPublicity(cursor.getString(9));
					groupsInfoVOs.add(mGroupsInfoVO);
					// Admin when adminState is "true" or the owner equals the current user id:
					// owner "u1" with current user "u1" counts as admin even if adminState is
					// "false".
					if("true".equals(cursor.getString(0)) || UserProfileManager.getInstance().getCurrentUserInfo().getUserId().equals(cursor.getString(2)))
					{
						mAdminGroups.add(mGroupsInfoVO);
					}
					else
					{
						// Among non-admin groups, memberState "true" means member and anything
						// else, null included, means other; the comparison is case-sensitive, so
						// "TRUE" goes to other.
						if("true".equals(cursor.getString(7)))
						{
							mMemberGroups.add(mGroupsInfoVO);
						}
						else
						{
							mOtherGroups.add(mGroupsInfoVO);
						}
					}
				}
			} catch (Exception e) {
				// A failure mid-loop, including in the current-user lookup, leaves the returned
				// list and the three category lists holding only rows read before it.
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
		return groupsInfoVOs;
	}

	/**
	 * Not synchronized and returns the live list, which the next getAllGroups call clears and
	 * refills.
	 */
	public List<GroupsInfoVO> getmAdminGroups() {
		return mAdminGroups;
	}

	public List<GroupsInfoVO> getmMemberGroups() {
		return mMemberGroups;
	}

	public List<GroupsInfoVO> getmOtherGroups() {
		return mOtherGroups;
	}

	/**
	 * 关闭Dao对象
	 * 
	 * @return void
	 */
	public synchronized void close() {
		// Closes only the handle stored by the most recent method call.
		if (db != null) {
			db.close();
		}
	}
}
