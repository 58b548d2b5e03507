/*
 * Stores chat messages, recent-conversation rows, contacts and upload tasks in one SQLite
 * database, reached through a process-wide singleton. Nearly every method has the same shape: call
 * openDatabase to get the shared handle, read or write the messages, recent, contact or
 * upload_task table, then call closeDatabase in a finally block. openDatabase and closeDatabase
 * share a reference count, so one database method can call another inside its own open window and
 * the handle stays open until the outermost close. Cursor rows become value objects through
 * assembleMessageVO, assembleRecentChatVO, createInfoByCursor and createIUploadTaskByCursor. Most
 * failures are caught and printed, leaving a default result such as false, zero, null or an empty
 * list.
 */
package com.neusoft.snap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.db.greendao.ContactsInfoVODao;
import com.neusoft.snap.db.greendao.MessageVODao;
import com.neusoft.snap.db.greendao.RecentChatVODao;
import com.neusoft.snap.db.greendao.UploadTaskVODao;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理类
 *
 */
public class SnapDBManager {

    private static final boolean ENCRYPTED = false;
	private static final boolean Use_GreenDao = false;// 是否使用GreenDao

    private final static String TAG = "SnapDBManager";

    /**
     * Supplies the writable handle. openDatabase fetches it again if it is null, and close
     * releases it through closeDB.
     */
    private SnapDBHelper mDBHelper;

	//增加GreenDao
	private SnapDBOpenHelper mGreenDaoHelper;
	private ContactsInfoVODao mContactDao;
	/**
	 * GreenDao accessor used only by getRecentByIdAndType; the raw-SQL methods in this class never
	 * go through it.
	 */
	private RecentChatVODao mRecentChatDao;
	private MessageVODao mMsgDao;
	private UploadTaskVODao mUploadTaskDao;// 上传任务

    /**
     * The single shared manager. close resets it to null, so the next getInstance builds a new
     * manager around whatever context is passed then.
     */
    private static SnapDBManager instance = null;
    /**
     * Context from the call that created the instance; openDatabase uses it to fetch the helper
     * again when mDBHelper is null.
     */
    private Context context;
    
    /**
     * Private, so instances come only from getInstance; the helper is fetched once here.
     */
    private SnapDBManager(Context context) {
        this.context = context;
        mDBHelper = SnapDBHelper.getInstance(context);
    }
    
    /**
     * The method is already synchronized on the class, so the inner block and the second null
     * check repeat the same guard. The context argument matters only on the call that creates the
     * instance, and later arguments are ignored.
     */
    public synchronized static SnapDBManager getInstance(Context context) {
        // singleton模式  
        if (instance == null) {
            synchronized (SnapDBManager.class) {
                if (instance == null) {
                    instance = new SnapDBManager(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Number of open windows outstanding on the shared handle. Example: a batch method opens (1),
     * calls obtainRecent, which opens (2) and closes (1), then closes itself (0); only that last
     * close shuts the handle.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    
    /**
     * Shared handle that each method overwrites with openDatabase's return value, so it always
     * holds the handle of the current open window.
     */
    private SQLiteDatabase database;  
      
    /**
     * Only the call that moves the counter from 0 to 1 fetches a handle, and only when the cached
     * one is missing or closed; other calls get the cached handle back. If getWritableDatabase
     * throws, the error is printed, the counter stays incremented and whatever the field already
     * held is returned.
     */
    private synchronized SQLiteDatabase openDatabase() {  
        if (mDBHelper == null) {
			mDBHelper = SnapDBHelper.getInstance(context);
		}
        try {
            if (mOpenCounter.incrementAndGet() == 1) {
                // Opening new database  
            	if(database == null || !database.isOpen())
            	{
            		database = mDBHelper.getWritableDatabase();
            	}
            }  
		} catch (Exception e) {
			e.printStackTrace();
		}
        return database;  
    }  
      
    /**
     * Decrements the counter. Reaching zero closes the handle and drops it, so the next
     * openDatabase fetches a fresh one. A close with no matching open would push the count below
     * zero, so it is clamped back to 0 and the next open again counts from 1.
     */
    private synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {  
            // Closing database  
			try {
				if (database != null && database.isOpen()) {
					database.close();
					database = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if (mOpenCounter.get() < 0) {
            mOpenCounter.set(0);
        }
    }

    /**
     * Releases both helpers and clears the singleton reference. The counter and the cached handle
     * are left as they are, and a caller still holding this object keeps using it.
     */
    public synchronized void close() {  
    	if (mDBHelper != null){
    		mDBHelper.closeDB();
    	}
		if (mGreenDaoHelper != null){
			mGreenDaoHelper.close();
		}
        
        if (instance != null){
        	instance = null;
        }
    }
    
    /**
     * 执行不返回游标的语句
     *
     * @param operateSql
     * @param operateArgs
     * @return
     */
    private synchronized boolean operateDbWithoutCursor(String operateSql,
                                                        Object[] operateArgs) {
        // Returns true only when execSQL completes without throwing. The open window is closed in
        // finally whether or not the statement succeeded.
        boolean success = false;
        database = openDatabase();
        if(database.isOpen())
        {

            try {
                database.execSQL(operateSql, operateArgs);
                // 处理成功
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "修复数据异常", e);
            } finally {
                closeDatabase();
            }
        }
        return success;
    }
      
    /**
     * Matches on mid alone, across every conversation and message type. moveToFirst is true as
     * soon as at least one row matched.
     */
    public boolean isMsgExist(String mid) {
    	boolean state = false;
    	database = openDatabase();
    	if(database.isOpen())
    	{
			Cursor cursor = database.rawQuery(
					"SELECT * from messages where mid=?",
					new String[] { mid });
			try {
				state = cursor.moveToFirst();
			} catch (Exception e) {
				Log.e(TAG, "获取消息列表异常", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
    	return state;
    }
    
    /**
     * Upserts a message keyed by mid. A new mid is inserted through operateDbWithoutCursor, which
     * opens a nested window on the same counted handle. A known mid overwrites every stored column
     * of the row matching both bothid and mid, and returns true only if that update changed a row.
     * Example: stored m1 under bothid A and incoming m1 under bothid B finds the mid, updates zero
     * rows and returns false.
     */
    public synchronized boolean addMessageIfNotExist(MessageVO messageVO) {
		boolean state = false;
		database = openDatabase();
		if (database.isOpen()) {
			if (!isMsgExist(messageVO.getMid())) {
				// The leading null fills the first column so SQLite assigns it. The 14
				// placeholders are bound by position because no column names are listed, so their
				// order must follow the table's column order.
				String sql = "INSERT INTO messages VALUES (null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object[] insertParams = constructAddParams(messageVO);
				state = operateDbWithoutCursor(sql, insertParams);
			} else {
				ContentValues values = new ContentValues();
				values.put("mid", messageVO.getMid());
				values.put("bothid", messageVO.getBothId());
				values.put("read_state", messageVO.getReadState());
				values.put("send_state", messageVO.getSendState());
				values.put("record_state", messageVO.getRecordState());
				values.put("date", messageVO.getDate());
				values.put("body", messageVO.getBody());
				values.put("data", messageVO.getData());
				values.put("ttl", messageVO.getTtl());
				values.put("end_date", messageVO.getEndDate());
				values.put("media_type", messageVO.getMediaType());
				values.put("live_state", messageVO.getLiveState());
				values.put("msg_type", messageVO.getMsgType());
				values.put("msg", messageVO.getMsg());
				String whereClauseArgs[] = { messageVO.getBothId(),
						messageVO.getMid() };
				
				long result = database.update("messages", values,
						"bothid = ? AND mid = ? ", whereClauseArgs);
				if (result > 0) {
					state = true;
				} else {
					state = false;
				}
			}
		}
		return state;
	}
    
    /**
	 * 构造插入消息的语句参数
	 * 
	 * @param messageVO
	 * @return
	 */
	private Object[] constructAddParams(MessageVO messageVO) {
		// Returns null for a null message. Otherwise it returns 14 values in exactly the order the
		// positional INSERT in addMessageIfNotExist expects, with record_state after msg_type and
		// before msg rather than beside send_state.
		Object[] insertParams = null;
		if (messageVO != null) {
			insertParams = new Object[] { messageVO.getMid(),
					messageVO.getBothId(), messageVO.getReadState(),
					messageVO.getSendState(), messageVO.getDate(),
					messageVO.getBody(), messageVO.getData(),
					messageVO.getTtl(), messageVO.getEndDate(),
					messageVO.getMediaType(), messageVO.getLiveState(),
					messageVO.getMsgType(), messageVO.getRecordState(),
					messageVO.getMsg() };
		}

		return insertParams;
	}

	/**
	 * 构造 in 条件的占位符
	 *
	 * @param count
	 * @return
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
    
    /**
     * 根据消息id获取一条消息
     * @param bothId
     * @param msgType
     * @param msgId
     * @return
     */
    public synchronized MessageVO obtainMessagesById(String bothId, String msgType, String msgId) {
    	
    		// Starts from an empty MessageVO, so a miss returns that empty object rather than
    		// null; if several rows match, the loop keeps the last one. The return inside catch
    		// still runs the finally block, so the cursor and the window are closed on failure
    		// too.
    		MessageVO messageVO = new MessageVO();
    		
        	database = openDatabase();  
            if(database.isOpen())
            {
	        	Cursor cursor = null;
				String sql =  "SELECT * from messages where bothid = ? and msg_type = ? and mid = ?";
				String[] selectionArgs = new String[]{bothId, msgType, msgId};
	
	            try{
	            	//得到查询结果cursor
	            	cursor = database.rawQuery(sql, selectionArgs);
		            while (cursor.moveToNext()) {
						messageVO = assembleMessageVO(cursor);
		            	
					} 
	            } catch(Exception e){
	            	e.printStackTrace();
	            	return messageVO;
	            } finally {
	            	if(cursor!=null){
						cursor.close();
					}
					closeDatabase();
				}
	          }
            return messageVO;
        
    	
    }
    
    /**
     * 获取默认消息列表
     * @param bothId
     * @param msgType
     * @return
     */
    public synchronized List<MessageVO> obtainMessages(String bothId, String msgType, long lastDateTime) {
    	// Pages of 20. Pass 0 for the newest page, or the date of the oldest message already shown
    	// to get the 20 before it.
    	return obtainMessages(bothId, msgType, lastDateTime, 20);
    }
    
    /**
     * 获取消息列表
     *
     * @return
     */
    public synchronized List<MessageVO> obtainMessages(String bothId, String msgType, long lastDateTime, int limit) {
        // Fetches newest first so LIMIT keeps the most recent rows, then reverses so the caller
        // gets them oldest first. Example: dates 1 to 30, limit 20 and lastDateTime 0 read 30 down
        // to 11 and return 11..30. Calling again with lastDateTime 11 reads 10 down to 1 and
        // returns 1..10.
        List<MessageVO> messageVOs = new ArrayList<MessageVO>();
        database = openDatabase();  
        if(database.isOpen())
        {

	        String sql = null;
	        String[] selectionArgs = new String[]{bothId, msgType};
			// Zero means no date bound; any other value keeps only rows strictly older than it.
			// Both numbers are Java primitives concatenated into the SQL text, while bothId and
			// msgType stay bound as arguments.
			if (lastDateTime == 0) {
				sql = "SELECT * from messages where bothid = ? and msg_type = ?"
						+ " ORDER BY date DESC LIMIT "
						+ limit;
			}else {
				
				sql = "SELECT * from messages where bothid = ? and msg_type = ?"
						+ " and date < "
						+ lastDateTime
						+ " ORDER BY date DESC LIMIT "
						+ limit;
			}
            
            Cursor cursor = null;
            try{
            	//得到查询结果cursor
            	cursor = database.rawQuery(sql, selectionArgs);
            	//遍历查询结果组合成MessageVO列表返回给调用者
	            while (cursor.moveToNext()) {
					MessageVO messageVO = assembleMessageVO(cursor);
	            	messageVOs.add(messageVO);
				}
            } catch(Exception e){
            	e.printStackTrace();
            } finally {
            	if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
          }
        Collections.reverse(messageVOs);
        return messageVOs;
    }

	/**
	 * 获取消息列表
	 *
	 * @return
	 */
	public synchronized List<MessageVO> obtainMessagesByTime(String bothId, String msgType, long time) {
		// Reads messages at or after time in ascending date order, then reverses them, so unlike
		// the other list methods the result runs newest first. Example: dates 5, 7 and 9 with time
		// 6 select 7 and 9 and return them as 9, 7.
		List<MessageVO> messageVOs = new ArrayList<>();
		database = openDatabase();
		if(database.isOpen())
		{

			String sql = "SELECT * from messages where bothid = ? and msg_type = ?"
					+ " and date >= "
					+ time
					+ " ORDER BY date ";
			String[] selectionArgs = new String[]{bothId, msgType};

			Cursor cursor = null;
			try{
				//得到查询结果cursor
				cursor = database.rawQuery(sql, selectionArgs);
				//遍历查询结果组合成MessageVO列表返回给调用者
				while (cursor.moveToNext()) {
					MessageVO messageVO = assembleMessageVO(cursor);
					messageVOs.add(messageVO);
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
		}
		Collections.reverse(messageVOs);
		return messageVOs;
	}

	/**
	 * 获取消息列表
	 *
	 * @return
	 */
	public synchronized List<MessageVO> obtainMessagesByMediaType(String bothId, String msgType, String mediaType) {
		// Ordered by date ascending and not reversed, so the list runs oldest first. media_type
		// must equal the given value exactly.
		List<MessageVO> messageVOs = new ArrayList<MessageVO>();
		database = openDatabase();
		if(database.isOpen())
		{

			String sql = "SELECT * from messages where bothid = ? and msg_type = ? and media_type = ? ORDER BY date ASC";
			String[] selectionArgs = new String[]{bothId, msgType, mediaType};

			Cursor cursor = null;
			try{
				//得到查询结果cursor
				cursor = database.rawQuery(sql, selectionArgs);
				//遍历查询结果组合成MessageVO列表返回给调用者
				while (cursor.moveToNext()) {
					MessageVO messageVO = assembleMessageVO(cursor);
					messageVOs.add(messageVO);
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
		}
		return messageVOs;
	}

	/**
	 * 获取最新的一条消息
	 * @param targetId
	 * @param msgType
	 * @return
	 */
	public synchronized MessageVO obtainTheLastMessage(String targetId, String msgType) {
		// Maps the target to its bothId and asks for one row with no date bound, which is the
		// newest message. Returns null when the conversation has no messages.
		String bothId = MessageUtil.getBothId(targetId, msgType);
		List<MessageVO> messageVOS = obtainMessages(bothId, msgType, 0, 1);
		if (messageVOS != null && messageVOS.size() > 0){
			return messageVOS.get(0);
		}
		return null;
	}

	/**
	 * 删除当前群组之外的群消息
	 * @return
	 */
	public synchronized int deleteGroupMsgNotCurrent( Set<String> currentGroupIds){
		// Deletes group and teamGroup messages whose bothid is outside the given set and returns
		// the number of rows deleted. A null or empty set deletes nothing and returns 0. Example:
		// {g1, g2} builds bothid not in (?,?) bound to those two ids, so messages of every other
		// group are removed.
		int rtn = 0;
		database = openDatabase();
		if (database.isOpen()){
			try{
				StringBuilder sbWhere = new StringBuilder();
				if (null != currentGroupIds && currentGroupIds.size() > 0){
					sbWhere.append(" bothid not in (" + buildPlaceholders(currentGroupIds.size())
							+ ") and (msg_type = 'group' or msg_type = 'teamGroup')");

					rtn = database.delete("messages", sbWhere.toString(), currentGroupIds.toArray(new String[0]));
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
		return rtn;
	}

	/**
	 * 根据 group 删除消息
	 * @param groupId
     */
	public synchronized void deleteGroupMsgByGroupId(String groupId) {
		database = openDatabase();
		if (database.isOpen()) {
			try {
				// Removes the group's messages for both group message types in a single statement.
				database.delete("messages", "bothid = ? and (msg_type = ? or msg_type = ?)", new String[]{groupId, "group", "teamGroup"});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * 根据 公众号id 删除消息
	 * @param officailAccountsId 公众号id
     */
	public synchronized void deleteMsgByOfficailAccountsId(String officailAccountsId) {
		database = openDatabase();
		if (database.isOpen()) {
			try {
				// Only rows stored with msg_type public_account_1 under that id are removed; rows
				// of other types sharing the id stay.
				database.delete("messages", "bothid = ? and (msg_type = ?)", new String[]{officailAccountsId, "public_account_1"});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * 会话内消息搜索
	 *
	 * @return
	 */
	public synchronized List<MessageVO> searchMessages(String bothId, String searchStr) {

		// Wraps searchStr in % on both sides for a substring LIKE match. It keeps only rows of the
		// given conversation whose media_type is the empty string, leaving out security messages.
		// The query has no ORDER BY, so the final reverse only flips the order SQLite returned.
		List<MessageVO> messageVOs = new ArrayList<MessageVO>();
		database = openDatabase();
		if(database.isOpen()) {

			String sql = "SELECT * from messages where msg like ? and media_type = \"\" and bothid=?"
					+ " and msg_type != 'security'";
			Cursor cursor = null;
			try {
				//得到查询结果cursor
				cursor = database.rawQuery(sql, new String[]{"%" + searchStr + "%", bothId});
				//遍历查询结果组合成List<MessageVO>返回给调用者
				while (cursor.moveToNext()) {
					// Same field mapping as assembleMessageVO, with column 0 read by position as
					// the row id.
					MessageVO messageVO = new MessageVO();

					messageVO.setOid(cursor.getLong(0));
					messageVO.setMid(cursor.getString(cursor.getColumnIndex("mid")));
					messageVO.setBothId(cursor.getString(cursor.getColumnIndex("bothid")));
					messageVO.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
					messageVO.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
					messageVO.setRecordState(cursor.getInt(cursor.getColumnIndex("record_state")));
					messageVO.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					messageVO.setBody(cursor.getString(cursor.getColumnIndex("body")));
					messageVO.setData(cursor.getBlob(cursor.getColumnIndex("data")));
					messageVO.setTtl(cursor.getLong(cursor.getColumnIndex("ttl")));
					messageVO.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
					messageVO.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
					messageVO.setLiveState(cursor.getInt(cursor.getColumnIndex("live_state")));
					messageVO.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
					messageVO.setMsg(cursor.getString(cursor.getColumnIndex("msg")));

					messageVOs.add(messageVO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		}

		Collections.reverse(messageVOs);
		return messageVOs;
	}

	/**
	 * 消息全局搜索
	 *
	 * @return
	 */
	public synchronized List<MessageVO> searchMessages(String searchStr) {
		// Returns one row per conversation that has a matching text message of type user, group or
		// teamGroup, with its hit count stored through setMsgCount. Three system conversations are
		// excluded. Rows come back ordered by date ascending and are reversed, so the list ends in
		// descending date order.
		List<MessageVO> messageVOs = new ArrayList<MessageVO>();
		database = openDatabase();
		if(database.isOpen()) {

			// count(*) is selected first, so column 0 is the hit count per bothid and column 1 is
			// the table's first column; that is why the reads below use indexes 0 and 1. In SQLite
			// the other bare columns of a grouped row come from one of the group's rows, so the
			// message shown for a conversation is one of its matches.
			String sql = "SELECT count(*),* from messages where msg like ? and media_type = \"\" and (msg_type = 'user' or msg_type = 'group' or msg_type = 'teamGroup') and (bothid not in (?,?,?)) group by bothid order by date asc";

			// Each excluded bothId pairs the signed-in user's id with a fixed system sender id, so
			// the three bound values depend on who is signed in.
			String currentId = UserProfileManager.getInstance().getCurrentUserId();
			String meetingSenderId = MessageUtil.getMeetingMsgSenderUserId();//远程会议 senderid
			String meetingBothId = MessageUtil.constructBothId(currentId, meetingSenderId);//远程会议两方 id

			String workSenderId = MessageUtil.getSystemWorkMsgSenderUserId();//安全办公 senderid
			String workBothId = MessageUtil.constructBothId(currentId, workSenderId);//安全办公两方 id

			String mailSenderId = MessageUtil.getMailMsgSenderUserId();//邮箱 senderid
			String mailBothId = MessageUtil.constructBothId(currentId, mailSenderId);//邮箱两方 id

			String[] selectionArray = new String[]{"%" + searchStr + "%", meetingBothId, workBothId, mailBothId};

			Cursor cursor = null;
			try {
				//得到查询结果cursor
				cursor = database.rawQuery(sql, selectionArray);
				//遍历查询结果组合成List<MessageVO>返回给调用者
				while (cursor.moveToNext()) {
					MessageVO messageVO = new MessageVO();

					messageVO.setMsgCount(cursor.getInt(0));
					messageVO.setOid(cursor.getLong(1));
					messageVO.setMid(cursor.getString(cursor.getColumnIndex("mid")));
					messageVO.setBothId(cursor.getString(cursor.getColumnIndex("bothid")));
					messageVO.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
					messageVO.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
					messageVO.setRecordState(cursor.getInt(cursor.getColumnIndex("record_state")));
					messageVO.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					messageVO.setBody(cursor.getString(cursor.getColumnIndex("body")));
					messageVO.setData(cursor.getBlob(cursor.getColumnIndex("data")));
					messageVO.setTtl(cursor.getLong(cursor.getColumnIndex("ttl")));
					messageVO.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
					messageVO.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
					messageVO.setLiveState(cursor.getInt(cursor.getColumnIndex("live_state")));
					messageVO.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
					messageVO.setMsg(cursor.getString(cursor.getColumnIndex("msg")));

					messageVOs.add(messageVO);
				}

				Collections.reverse(messageVOs);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		}

		return messageVOs;
	}

    
    /**
     * 获取消息列表
     * 
     * @return
     */
    public synchronized List<MessageVO> obtainMessages(String bothId, String msgType, int page) {
        List<MessageVO> messageVOs = new ArrayList<MessageVO>();
        // The page number sets a cumulative size, not an offset: page 0 gives 20 rows and page 2
        // gives 60. Counting always starts from the newest message, and the rows are then reversed
        // to oldest first.
        int num = 20 * (page +1);
        database = openDatabase();  
        if(database.isOpen()) 
        {
	        String sql =  "SELECT * from messages where bothid = ?"
	                + " and msg_type = ? ORDER BY date DESC LIMIT " + num;
	        String[] selectionArgs = new String[]{bothId, msgType};
	
	    	Cursor cursor = null;
	        try{
	        	//得到查询结果cursor
	        	cursor = database.rawQuery(sql, selectionArgs);
	        	//遍历查询结果组合成MessageVO列表返回给调用者
	            while (cursor.moveToNext()) {
					MessageVO messageVO = assembleMessageVO(cursor);
	            	messageVOs.add(messageVO);
				} 
	        } catch(Exception e){
	        	e.printStackTrace();
	        } finally {
	        	if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
          }
        Collections.reverse(messageVOs);
        return messageVOs;
    }
    
    /**
     *获取未读消息数量 
     *
     * @return
     */
     
    public synchronized int obtainUnreadCount(String bothId, String msgType) {
        // Counts unread rows by fetching them all and reading the cursor's row count. Any failure
        // leaves the count at 0.
        int count = 0;
    
        database = openDatabase();  
        if(database.isOpen()) 
        {
        	Cursor cursor = null;
			String sql = "SELECT * from messages where bothid = ? and msg_type = ?"
					+ " and read_state = '0'";
			try {
				// 得到查询结果cursor
				cursor = database.rawQuery(sql, new String[]{bothId, msgType});
				// 结果条数即未读数量
				count = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
        }
        return count;
    }
    
    /**
     * 聊天内容录制显示状态
     * @param bothId
     * @param mid
     */
    public synchronized void updateMessageRecorded(String bothId, String mid) {  
        // Sets record_state to 1. When the stored body parses, it also sets the voice state inside
        // the body's message to 1 and writes the re-serialized JSON back in the same update. If no
        // row matches, messageVO stays null, reading its body throws, the inner catch prints the
        // error and nothing is updated.
        String whereClauseArgs[] = {bothId, mid};  
        ContentValues values = new ContentValues();
        values.put("record_state", 1);
        database = openDatabase();  
        if(database.isOpen())
        {
            try { 
            	MessageVO messageVO = null;
                try {
    	            String sql = "SELECT * from messages where bothid = ? and mid = ?";
    	            Cursor cursor = database.rawQuery(sql, whereClauseArgs);
    	            while (cursor.moveToNext()) {
    	            	messageVO = assembleMessageVO(cursor);
    				}
    	            
    	           // Gson returns null for a null or empty body; then only record_state is
    	           // written.
    	           ReceivedMessageBodyBean bean = new Gson().fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
	               if (null != bean){
		              bean.getMessage().getFmfb().setVoiceState(1);
		              values.put("body", MyJsonUtils.toJsonStr(bean));
	               }
                   int result = database.update("messages", values, "bothid = ? AND mid = ? ", whereClauseArgs);
                
                   Log.d("snap_im_db", "updateMessageStatus:" + result);
                } catch (Exception e) {
                	e.printStackTrace();
                }
            } finally {  
                closeDatabase();  
            }  
        }
    } 
    
    /**
     * 消息阅读状态改变
     * @param bothId
     * @param mid
     */
    public synchronized void updateMessageReaded(String bothId, String mid) {  
        // Marks one message read. The number of rows updated is only logged, so the caller is not
        // told when nothing matched.
        String whereClauseArgs[] = {bothId, mid};  
        ContentValues values = new ContentValues();
        values.put("read_state", 1);
        database = openDatabase();  
        if(database.isOpen())
        {
            try { 
                int result = database.update("messages", values, "bothid = ? AND mid = ? ", whereClauseArgs);
                
                Log.d("snap_im_db", "updateMessageStatus:" + result);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {  
                closeDatabase();  
            }  
        }
    }
    
    /**
     * 更新消息发送状态
     * 
     * @param state
     * @param bothId
     * @param mid
     */
    public synchronized void updateMessageStatus(int state, String bothId,
            String mid, long date, String msgBody) {  
    	// A mid not yet stored is rebuilt from msgBody and inserted. A stored mid gets send_state,
    	// date and body overwritten in the row matching bothId and mid. On the insert path the
    	// bothId argument is not used, and the conversation key comes from the body instead.
    	if(!isMsgExist(mid)){
    		//消息不存在，则插入
    		 ReceivedMessageBodyBean bean = MyJsonUtils.fromJson(msgBody, ReceivedMessageBodyBean.class);
	         MessageVO messageVO =  new MessageVO(bean);
	         messageVO.setBody(msgBody);
	         messageVO.setDate(date);
	         messageVO.setSendState(state);
	         //bothid转型
	         String msgType = bean.getType();
			 String bodyBothId = "";
			 if (msgType.equals("user") || msgType.equals("security")) {
				 bodyBothId = MessageUtil.constructBothId(bean.getRecipient(), bean.getSender());
			 } else if (msgType.equals("group") || msgType.equals("teamGroup")) {
				 if (!bean.getDiscussionGroupId().isEmpty()) {
					 bodyBothId = bean.getDiscussionGroupId();
				 } else {
					 bodyBothId = bean.getRecipient();
				 }
			 }
	         messageVO.setBothId(bodyBothId);
	         // addMessageIfNotExist checks the mid again and performs the insert inside its own
	         // nested open window.
	         addMessageIfNotExist(messageVO);
    	} else{
    		 String whereClauseArgs[] = {bothId, mid};  
 	         ContentValues values = new ContentValues();
 	         values.put("send_state", state);
 	         values.put("date", date);
 	         values.put("body", msgBody);
 	         database = openDatabase();  
 	         if(database.isOpen())
 	         {
 	             try { 
 	                 database.update("messages", values, "bothid = ? AND mid = ? ", whereClauseArgs);
 	             } catch (Exception e) {
 		              e.printStackTrace();
 		            }finally {  
 	                 closeDatabase();  
 	             }  
 	         }
    	}
    } 
    
    /**
     * 删除所有聊天消息
     */
    public synchronized void deleteAllMessages() {  
        // Empties the messages table for every conversation; recent rows are left unchanged.
        database = openDatabase();  
        if(database.isOpen())
        {
            try {  
                database.execSQL("delete from messages");  
            } catch(SQLException e) {  
                e.printStackTrace();  
            } finally {  
                closeDatabase();  
            }
        }
    }  
    
    /**
     * 删除单条消息
     * @param mid
     */
    public synchronized void deleteMessages(String mid) {  
        // Deletes every row carrying this mid, whatever conversation it belongs to.
        String whereClauseArgs[] = {mid};  
          
        database = openDatabase();
        if(database.isOpen()) {  
        	// 会话内容消息
        	database.delete("messages", "mid = ?",
        			whereClauseArgs);  
        }
    }  
    
    /**
     * Builds mid in (?,?,...) with one placeholder per list entry and binds the list in order.
     * Catching Throwable stops every error here, and the window is closed in finally.
     */
    public synchronized void deleteMultipleMessages(ArrayList<String> mid) {
	    try{
		    database = openDatabase();
		    if (database.isOpen()) {
			    //where条件设置
			    StringBuffer stringBuffer = new StringBuffer();
			    stringBuffer.append(" mid in ( ");
			    stringBuffer.append(buildPlaceholders(mid.size()));
			    stringBuffer.append(")");
			    database.delete("messages", "" + stringBuffer.toString(), mid.toArray(new String[0]));
		    }
	    }catch (Throwable e){
		    e.printStackTrace();
	    }finally {
		    closeDatabase();
	    }
    }

    
    /**
     * 清空聊天记录
     * @param targetId
     * @param msgType
     */
    public synchronized void clearChatLog(String targetId, String msgType) {
        //bothid 转型
		String bothId = MessageUtil.getBothId(targetId, msgType);

        
    	// Deletes the conversation's messages, then blanks its recent row's last message and at-me
    	// info through deleteRecentChatMsgBody. The first window is closed before that call opens
    	// its own.
    	String whereClauseArgs[] = {bothId, msgType};
    	database = openDatabase();  
    	if(database.isOpen())
        {
	    	try {
	    		// 清空会话内容
	    		database.delete("messages",
	    				"bothid = ?  AND msg_type = ? ", whereClauseArgs);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
				closeDatabase();
	    	}
        }
    	//删除recent body/at标记
		deleteRecentChatMsgBody(targetId, msgType);
    }
    
    /**
     * Works like clearChatLog but only removes messages dated at or before toDate, which is bound
     * as a string. The recent row is blanked even when later messages remain.
     */
    public synchronized void clearChatLogByTime(String targetId, String msgType, String toDate) {
        //bothid 转型
		String bothId = MessageUtil.getBothId(targetId, msgType);

        
    	String whereClauseArgs[] = {bothId, msgType,toDate};
    	database = openDatabase();  
    	if(database.isOpen())
        {
	    	try {
	    		// 清空会话内容
	    		database.delete("messages",
	    				"bothid = ?  AND msg_type = ? AND date<= ?", whereClauseArgs);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
				closeDatabase();
	    	}
        }
    	//删除recent body/at标记
		deleteRecentChatMsgBody(targetId, msgType);
    }

	/**
	 * Reads column 0 by position as the row id and every other field by name, so any query feeding
	 * it must return the table's columns with id first. It is public so cursors built elsewhere
	 * can reuse the mapping.
	 */
	public MessageVO assembleMessageVO(Cursor cursor) {
		MessageVO messageVO = new MessageVO();
		messageVO.setOid(cursor.getLong(0));
		messageVO.setMid(cursor.getString(cursor.getColumnIndex("mid")));
		messageVO.setBothId(cursor.getString(cursor.getColumnIndex("bothid")));
		messageVO.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
		messageVO.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
		messageVO.setRecordState(cursor.getInt(cursor.getColumnIndex("record_state")));
		messageVO.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		messageVO.setBody(cursor.getString(cursor.getColumnIndex("body")));
		messageVO.setData(cursor.getBlob(cursor.getColumnIndex("data")));
		messageVO.setTtl(cursor.getLong(cursor.getColumnIndex("ttl")));
		messageVO.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
		messageVO.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
		messageVO.setLiveState(cursor.getInt(cursor.getColumnIndex("live_state")));
		messageVO.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
		messageVO.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
		return messageVO;
	}

    /**
     * 获取最新的（上次启动后）所有的安全办公消息
     * 
     * @return
     */
    public synchronized List<MessageVO> obtainSecMessages(String bothId,
            long groupOid) {
        // Returns the conversation's security messages whose row id is greater than groupOid,
        // oldest first, through the shared private runner.
        List<MessageVO> messageVOList = new ArrayList<MessageVO>();
        String[] selectionArgs = { Long.toString(groupOid), bothId };
        String orderBy = " date asc ";

        String selection =  "SELECT * FROM messages WHERE id > ? AND bothid = ? AND msg_type = 'security' " + " ORDER BY "
					+ orderBy;

        messageVOList = obtainMessages(selection, selectionArgs);

        return messageVOList;
    }
    
    /**
     * 获取所有显示的
     * @param bothId
     * @return
     */
    public synchronized List<MessageVO> obtainSecMessages(String bothId) {
        // AND binds tighter than OR, so the filter reads: unread, or an unrecorded file, or read
        // with end_date still after now. Example: with now at 1000, a read text message ending at
        // 1500 is kept and one ending at 900 is dropped.
        List<MessageVO> messageVOList = new ArrayList<MessageVO>();

        long now = new Date().getTime();
        String[] selectionArgs = { Long.toString(now), bothId};
        String orderBy = " date asc ";

        String selection =  "SELECT * FROM messages WHERE (read_state = 0  OR record_state = 0 AND media_type = 'file' OR read_state = 1 AND end_date > ?) AND bothid = ? AND msg_type = 'security'" + " ORDER BY "
                    + orderBy;

        messageVOList = obtainMessages(selection, selectionArgs);

        return messageVOList;
    }
    
    /**
     * 获取消息列表
     * 
     * @param sql
     * @param selectionArgs
     * @return
     */
    private synchronized List<MessageVO> obtainMessages(String sql,
            String[] selectionArgs) {  
    	
        // Runs any full-row SELECT on messages and maps each row through assembleMessageVO. A
        // failure is logged, and the rows gathered before it are still returned.
        database = openDatabase();  
        List<MessageVO> messageVOs = new ArrayList<MessageVO>();
        if(database.isOpen())
        {
        	Cursor cursor = null;
			try {
				// 得到查询结果cursor
				cursor = database.rawQuery(sql, selectionArgs);
				// 遍历查询结果组合成MessageVO列表返回给调用者
				while (cursor.moveToNext()) {
					MessageVO messageVO = assembleMessageVO(cursor);
					messageVOs.add(messageVO);
				}
			} catch (Exception e) {
				Log.e(TAG, "获取数据异常", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
        }
        return messageVOs;
    }
    
    /**
     * 优化更新多条消息记录
     *
     * @param messageVOs
     * @return
     */
    public synchronized boolean optimUpdateMessage(List<MessageVO> messageVOs) {
        // Looks up two methods by name with getDeclaredMethod, which only sees methods declared on
        // the runtime class itself. It hands them to batchOptimizeOperateDb, which updates each
        // message by id inside one transaction. A failed lookup throws before any write, and the
        // method returns false.
        boolean success = false;
        try {
            // 消息体列表
            Method constructAddParams = getClass().getDeclaredMethod(
                    "constructUpdateArgs", MessageVO.class);
            // 更新where语句
            String updateWhereClause = "id = ?";
            // 消息体参数集合
            Method constructUpdateWhere = getClass().getDeclaredMethod(
                    "constructUpdateWhere", MessageVO.class);

            // The where clause has a single placeholder, so the where method must return a
            // one-element String array holding the row id as text.
            success = batchOptimizeOperateDb(ClauseType.update, "messages",
                    constructAddParams, messageVOs, updateWhereClause,constructUpdateWhere);
        } catch (Exception e) {
            Log.e(TAG, "更新消息出错", e);
        }

        return success;
    }

	/**
	 * Selects the kind of write in batchOptimizeOperateDb. delete has no case there and falls to
	 * default, so items processed under it write nothing.
	 */
	private enum ClauseType {
		insert,
		update,
		delete
	}

	/**
	 * 批量优化操作数据库,插入与更新适用<br/>
	 * 参数constructArgs中的列表与whereClause中的条件需要一一对应:<br/>
	 * insert：new Object[] {XX,XX};<br/>
	 * update:使用whereArgsMethod获取;<br/>
	 *
	 * @param type               操作类型
	 * @param table              数据表
	 * @param constructArgs      构造数据参数集合方法
	 * @param items              需要操作的值对象数组
	 * @param whereClause        关联语句
	 * @param whereArgsMethod 构造关联语句参数集合方法
	 * @return
	 */
	public synchronized <T> boolean batchOptimizeOperateDb(ClauseType type,
			String table, Method constructArgs, List<T> items,
			String whereClause, Method whereArgsMethod) {
		// Each item is passed to constructArgs, invoked on this manager, which must return
		// ContentValues. For update, whereArgsMethod must return a String array matching the
		// placeholders in whereClause. The transaction is marked successful only after every item
		// is written, so one failing item rolls all of them back and the method returns false.
		boolean success = false;
		ContentValues values = null;
		database = openDatabase();
		try {
			database.beginTransaction();
			if (database.isOpen()) {
				for (Object item : items) {
					values = (ContentValues) constructArgs
							.invoke(this, item);

					switch (type) {
						case insert:
							database.insert(table, null, values);
							break;
						case update:
							String[] whereArgs = (String[]) whereArgsMethod
									.invoke(this, item);
							database.update(table, values, whereClause, whereArgs);
							break;
						default:
							break;
					}
				}
				database.setTransactionSuccessful();
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "处理数据异常", e);
		} finally {
			if (database != null) {
				database.endTransaction();
				closeDatabase();
			}
		}
		return success;
	}


	/****************************************************************************************/
	
	/**
     * 是否已存在此最近会话记录
     * @param targetId
     * @param recordType
     * @return
     */
    public boolean isRecentExist(String targetId, String recordType) {
    	// True when a recent row has this targetid and msgtype; that pair is the conversation key
    	// used by all the recent-table methods.
    	boolean state = false;
    	database = openDatabase();
    	if(database.isOpen()) 
    	{
			Cursor cursor = database.rawQuery(
					"SELECT * from recent where targetid=? and msgtype=?",
					new String[] { targetId, recordType });
			try {
				state = cursor.moveToFirst();
			} catch (Exception e) {
				Log.e(TAG, "获取最近会话列表异常", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
    	return state;
    }

	/**
	 *
	 * 任务描述：获取草稿
	 */
	public String getDraft(String targetId,String msgType){
		// Returns the stored draft, or the empty default. With no matching row, moveToNext is
		// false, reading the column throws and the catch absorbs it, so a missing conversation
		// also gets the default. A null or empty stored draft does too.
		String draft = "";
		database = mDBHelper.getReadableDatabase();
		if(database.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("select draft from recent where targetid=?  and msgtype =?",
						new String[]{targetId, msgType});
				cursor.moveToNext();
				String dbDraft = cursor.getString(cursor.getColumnIndex("draft"));
				if(! TextUtils.isEmpty(dbDraft)) {
					draft = dbDraft;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		}
		return draft;
	}

	/**
	 * 任务描述：更新草稿
	 */
	public void updateDraft(RecentChatVO recentChatVO){
		// Writes the draft to an existing recent row, or creates a row when none matched.
		// draftTime is written only for a non-empty draft, so clearing a draft keeps the previous
		// draftTime. Example: saving draft hi at time 50 and then clearing it leaves draft empty
		// and draftTime at 50.
		String whereClauseArgs[] = {recentChatVO.getTargetId(), recentChatVO.getMsgType()};
		ContentValues values = new ContentValues();
		values.put("draft", recentChatVO.getDraft());
		if(!TextUtils.isEmpty(recentChatVO.getDraft())) {
			values.put("draftTime", recentChatVO.getDraftTime());
		}
		database = openDatabase();
		if(database.isOpen()) {
			try {
				int updateCount = database.update(
						"recent",
						values,
						"targetid = ? AND msgtype = ? ",
						whereClauseArgs);
				//如果更新0条，需要插入一条新数据
				if (updateCount <= 0) {
					// The new row reuses the draft values already put above and adds the
					// conversation's identity fields; every other column gets its column default.
					values.put("targetid", recentChatVO.getTargetId());
					values.put("targetname", recentChatVO.getTargetName());
					values.put("msgtype", recentChatVO.getMsgType());
					values.put("avatar", recentChatVO.getAvatar());
					values.put("discussionGroupId", recentChatVO.getDiscussionGroupId());
					values.put("creatorId",recentChatVO.getCreatorId());
					values.put("lastmessage", recentChatVO.getMessage());
					database.insert("recent", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}
	/**
	 * 根据targetid和msgType获取近期会话
	 * @param targetId
	 * @param msgType
	 * @return
	 */
	private RecentChatVO getRecentByIdAndType(String targetId, String msgType){
		// Queries through the GreenDao query builder rather than raw SQL and returns the first
		// match, or null.
		RecentChatVO recentChatVO = null;
		List<RecentChatVO> recentChatList = mRecentChatDao.queryBuilder().where(RecentChatVODao.Properties.TargetId.eq(targetId), RecentChatVODao.Properties.MsgType.eq(msgType)).list();
		if (null != recentChatList && !recentChatList.isEmpty()) {
			recentChatVO = recentChatList.get(0);
		}

		return recentChatVO;
	}

	public synchronized void batchSaveRecentByChatList(List<RecentChatVO> recentList) {
		// Merges a list into the non-public-account recent rows. The existing rows are read before
		// the transaction starts. Each incoming item is matched with RecentChatVO.equals, inserted
		// through insertRecent when unmatched, or otherwise updated in place. obtainRecent and
		// insertRecent open nested windows on the counted handle, so the outer handle stays open
		// throughout.
		database = openDatabase();
		ContentValues values = new ContentValues();
		try {
			if (database.isOpen()) {
				List<RecentChatVO> oldRecentList = obtainRecent();
				boolean exist = false;

				database.beginTransaction();
				for (RecentChatVO recentChatVO : recentList) {
					exist = false;
					for (RecentChatVO oldRecentChat : oldRecentList) {
						if (recentChatVO.equals(oldRecentChat)) {//如果会话列表有对应的id和消息类型
							exist = true;
							// The last message, its display text, time and send state are
							// refreshed only when the stored localSendState is
							// LOCAL_MSG_STATUS_SUCCESS. Otherwise those stored columns keep their
							// values.
							if (oldRecentChat.getLocalSendState() == Constant.LOCAL_MSG_STATUS_SUCCESS) {
								values.put("lastmessage", recentChatVO.getMessage());
								values.put("lastMessageShow", recentChatVO.getMsgShow());
								values.put("time", recentChatVO.getTime());
								values.put("localSendState",recentChatVO.getLocalSendState());
							}
							break;
						}
					}
					if (!exist) {//如果会话列表中没有，则插入一条会话
						insertRecent(recentChatVO);
					} else {//如果已存在，则更新对应类型的会话
						// Name, count, group, department, creator, avatar, URL type and pin fields
						// are written for every matched item, whatever its send state.
						String whereClauseArgs[] = { recentChatVO.getTargetId(), recentChatVO.getMsgType() };
						values.put("targetname", recentChatVO.getTargetName());
						values.put("newmsgnum", recentChatVO.getNewMsgCount());
						values.put("discussionGroupId", recentChatVO.getDiscussionGroupId());
						values.put("dept", recentChatVO.getDept());
						values.put("creatorId", recentChatVO.getCreatorId());
						values.put("avatar", recentChatVO.getAvatar());
						values.put("msgUrlType", recentChatVO.getMsgUrlType());
						values.put("topTime", recentChatVO.getTopTime());
						values.put("topFlag", recentChatVO.getTopFlag());

						database.update("recent", values,
								"targetid = ? and msgtype = ? ", whereClauseArgs);
					}
				}

				// Reached only if no item threw. endTransaction in finally then commits, and
				// otherwise rolls back every insert and update made by this call.
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * 批量保存最近公众号会话列表
	 * @param recentList
     */
	public synchronized void batchSaveRecentOfficailAccounts(List<RecentChatVO> recentList) {
		// Same merge as batchSaveRecentByChatList, but against public-account rows only. A matched
		// row always has its last message, time and send state overwritten.
		database = openDatabase();
		ContentValues values = new ContentValues();
		try {
			if (database.isOpen()) {
				List<RecentChatVO> oldRecentList = obtainOfficialAccountsDynamicRecent();
				boolean exist = false;

				database.beginTransaction();
				for (RecentChatVO recentChatVO : recentList) {
					exist = false;
					for (RecentChatVO oldRecentChat : oldRecentList) {
						if (recentChatVO.equals(oldRecentChat)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						insertRecent(recentChatVO);
					} else {
						String whereClauseArgs[] = { recentChatVO.getTargetId(), recentChatVO.getMsgType() };
						values.put("targetname", recentChatVO.getTargetName());
						values.put("time", recentChatVO.getTime());
						values.put("lastmessage", recentChatVO.getMessage());
						values.put("lastMessageShow", recentChatVO.getMsgShow());
						values.put("newmsgnum", recentChatVO.getNewMsgCount());
						values.put("discussionGroupId", recentChatVO.getDiscussionGroupId());
						values.put("dept", recentChatVO.getDept());
						values.put("creatorId", recentChatVO.getCreatorId());
						values.put("localSendState",recentChatVO.getLocalSendState());
						values.put("avatar", recentChatVO.getAvatar());
						values.put("msgUrlType", recentChatVO.getMsgUrlType());
						values.put("topTime", recentChatVO.getTopTime());
						values.put("topFlag", recentChatVO.getTopFlag());

						database.update("recent", values,
								"targetid = ? and msgtype = ? ", whereClauseArgs);
					}
				}

				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
     * 插入一个最近会话记录
     * @param recentChatVO
     */
    public synchronized void insertRecent(RecentChatVO recentChatVO) {
    	// Rows whose target is the signed-in user are never inserted. Otherwise every recent
    	// column is written from the value object, including the draft and pin fields, and insert
    	// errors are printed rather than thrown.
    	if (!recentChatVO.getTargetId().equals(UserProfileManager.getInstance().getCurrentUserId())) {
            database = openDatabase();
            if(database.isOpen()) {
            	
            	ContentValues values = new ContentValues();
                values.put("targetid", recentChatVO.getTargetId());
                values.put("targetname", recentChatVO.getTargetName());
                values.put("lastmessage",recentChatVO.getMessage());
                values.put("lastMessageShow", recentChatVO.getMsgShow());
                values.put("time", recentChatVO.getTime());
                values.put("msgtype", recentChatVO.getMsgType());
                values.put("newmsgnum", recentChatVO.getNewMsgCount());
                values.put("discussionGroupId", recentChatVO.getDiscussionGroupId());
                values.put("dept", recentChatVO.getDept());
                values.put("creatorId", recentChatVO.getCreatorId());
                values.put("localSendState", recentChatVO.getLocalSendState());
                
                values.put("recentAtMeInfos", recentChatVO.getRecentAtMeInfos());
                values.put("avatartime", recentChatVO.getAvatarUploadTime());
                values.put("avatar", recentChatVO.getAvatar());
                values.put("topTime", recentChatVO.getTopTime());
                values.put("topFlag", recentChatVO.getTopFlag());

				values.put("draft", recentChatVO.getDraft());
				values.put("draftTime", recentChatVO.getDraftTime());

				values.put("msgUrlType", recentChatVO.getMsgUrlType());
                
                try {
                        database.insert("recent", null, values);
                } catch (Exception e) {
					e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }

	/**
	 * 更新最近消息列表
	 * @param recentChatVO
	 * @param isNewMsg 是否收到新消息（红点数量据此变化）
     */
	public synchronized void saveRecent(RecentChatVO recentChatVO, boolean isNewMsg, boolean isUpdateAtMeInfo) {
		// Updates or creates the conversation's recent row. An empty message, display text or
		// avatar leaves the stored value as is. newmsgnum changes only when isNewMsg is true, and
		// recentAtMeInfos only when isUpdateAtMeInfo is true. The existence check and insertRecent
		// each open nested windows while this one is still held.
		if (!recentChatVO.getTargetId().equals(UserProfileManager.getInstance().getCurrentUserId())) {
			database = openDatabase();
			if (database.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("targetname", recentChatVO.getTargetName());
				if (!TextUtils.isEmpty(recentChatVO.getMessage())) {
					values.put("lastmessage", recentChatVO.getMessage());
				}
				if (!TextUtils.isEmpty(recentChatVO.getMsgShow())) {
					values.put("lastMessageShow", recentChatVO.getMsgShow());
				}
				values.put("time", recentChatVO.getTime());
				if(isNewMsg) {
					values.put("newmsgnum", recentChatVO.getNewMsgCount());
				}
				values.put("discussionGroupId", recentChatVO.getDiscussionGroupId());
				values.put("dept", recentChatVO.getDept());
				values.put("creatorId", recentChatVO.getCreatorId());
				values.put("localSendState", recentChatVO.getLocalSendState());
				if(!TextUtils.isEmpty(recentChatVO.getAvatar())) {
					values.put("avatar", recentChatVO.getAvatar());
				}

				if (isUpdateAtMeInfo) {
					values.put("recentAtMeInfos", recentChatVO.getRecentAtMeInfos());
				}

				values.put("msgUrlType", recentChatVO.getMsgUrlType());

				try {
					//如果会话列表没有这个会话，则插入
					if (!isRecentExist(recentChatVO.getTargetId(), recentChatVO.getMsgType())) {
						//撤回消息不能新建会话
						if ( !recentChatVO.getMessage().contains("撤回") ) {
							// insertRecent writes every column from the value object, so the
							// isNewMsg and isUpdateAtMeInfo flags do not apply to a newly created
							// row.
							insertRecent(recentChatVO);
						}
					} else {//会话列表存在这个会话，则更新
						int updateCount = database.update("recent", values, "targetid = ? and msgtype = ?",
								new String[]{recentChatVO.getTargetId(), recentChatVO.getMsgType()});
                        Log.e("aaaaaaaaaaaa",recentChatVO.getTargetId() + recentChatVO.getTargetName() + recentChatVO.getTime() + "   " + updateCount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeDatabase();
				}
			}
		}
	}

    /**
     * 批量更新最近会话列表记录的 avatartime 字段
     * @param modifiedRecentList
     */
    public synchronized void batchUpdateRecentAvatarTime(List<RecentChatVO> modifiedRecentList) {
        // Matches on targetid alone, so every recent row of that target is updated whatever its
        // msgtype. All updates share one transaction and are rolled back together if one throws.
        database = openDatabase();
        ContentValues values = new ContentValues();
        try {
            if (database.isOpen()) {
                database.beginTransaction();

                for (RecentChatVO recentChatVO : modifiedRecentList) {
                    // 修改最近会话中对应人员的头像上传时间
                    String [] whereClauseArgs = {recentChatVO.getTargetId()};
                    values.put("avatartime", recentChatVO.getAvatarUploadTime());
                    database.update("recent", values, "targetid = ? ", whereClauseArgs);
                }

                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDatabase();
            }
        }
	}
    
    /**
     * 更新最近会话列表记录的姓名
     * @param targetId
     * @param newName
     */
    public synchronized void updateRecentName(String targetId, String newName) {
    	// Renames every recent row of the target, across all message types.
    	try {
    		database = openDatabase();
	    	if(database.isOpen())
	        {
		    	database.execSQL("update recent set targetname=? where targetid=?", new Object[] {newName,
		    			 targetId });
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		closeDatabase(); 
    	}
    }
    /**
     * 更新最近会话列表置顶
     *
     * @param targetId
     * @param msgType
     * @param topFlag
     * @param topTime
     */
    public synchronized void updateRecentTop(String targetId, String msgType,int topFlag,long topTime) {
        // Sets the pin flag and pin time on the single row keyed by targetid and msgtype.
        try {
            database = openDatabase();
            if(database.isOpen())
            {
                database.execSQL("update recent set topFlag=? , topTime=? where targetid=? and msgtype=?", new Object[] {topFlag,topTime,
                        targetId,msgType });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
    
    /**
     * 删除一个会话
     * @param targetId
     * @param msgType
     */
    public synchronized void deleteRecent(String targetId, String msgType) {  
        // Removes only the recent row; the conversation's messages stay in the messages table.
        database = openDatabase();  
        if(database.isOpen())
        {
            try {  
                database.delete("recent", "targetid = ? and msgtype = ? ",  
                        new String[] { targetId, msgType });  
            } catch (Exception e) {  
                e.printStackTrace();  
            } finally {  
                closeDatabase();  
            }
        }
    }  

    /**
     * @param currentTargetIds 此用途不要传群组的会话id，而是用真实的群组 targetId
     * @return
     */
    public synchronized int updateRecentRemoveNoUsed(Collection<String> currentTargetIds){
    	// Deletes recent rows whose targetid is outside the collection, keeps public-account rows
    	// and rows with a non-empty draft, and returns the count. With a null or empty collection
    	// the WHERE text stays empty and the arguments null, and SQLiteDatabase.delete then
    	// removes every row of recent with no exclusions.
    	int rtn = 0;
		database = openDatabase();
		if (database.isOpen()){
			try{
				StringBuilder sbWhere = new StringBuilder();
				String[] whereArgs = null;
				if (null != currentTargetIds && currentTargetIds.size() > 0){
					sbWhere.append(" targetid not in (" + buildPlaceholders(currentTargetIds.size())
							+ ") and msgtype != 'public_account_1' and (draft is null or draft = '')");
					whereArgs = currentTargetIds.toArray(new String[0]);
				}
				rtn = database.delete("recent", sbWhere.toString(), whereArgs);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
		return rtn;
    }

	/**
	 * 根据RecentChat列表删除多条Recent记录
	 * @param deleteList
     * @return
     */
	public synchronized int batchDeleteRecent(List<RecentChatVO> deleteList) {
		// Builds one (targetid = ? and msgtype = ?) term per item, joined by or, and binds
		// targetId then msgType for each. It deletes matches that are not public-account rows and
		// have no draft. A null or empty list deletes nothing and returns 0.
		int rtn = 0;
		database = openDatabase();
		if (database.isOpen()){
			try{
				StringBuilder sbWhere = new StringBuilder();
				if (null != deleteList && deleteList.size() > 0){
					List<String> whereArgs = new ArrayList<>();
					for(RecentChatVO data : deleteList){
						sbWhere.append("(targetid = ? and msgtype = ?) or ");
						whereArgs.add(data.getTargetId());
						whereArgs.add(data.getMsgType());
					}
					String strWhere = sbWhere.toString();
					if(sbWhere.toString().endsWith(" or ")){
						// Removes the trailing separator. The and literal with its spaces is 5
						// characters, so subtracting 5 and adding 1 cuts 4, the length of the or
						// separator with its spaces. With two items the text ends as two bracketed
						// pairs joined by a single or.
						strWhere = sbWhere.toString().substring(0, sbWhere.toString().length() - " and ".length() + 1);
					}
					// 括起 or 条件，使后面的限制对每条记录都生效
					strWhere = "(" + strWhere + ")";
					strWhere += " and msgtype != 'public_account_1' and (draft is null or draft = '')";
					rtn = database.delete("recent", strWhere, whereArgs.toArray(new String[0]));
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
		return rtn;
	}

	/**
	 * 删除非当前的公众号会话
	 * @param officailAccountIds
     * @return
     */
	public synchronized int updateRecentRemoveNoUsedOfficailAccountOptional(Collection<String> officailAccountIds) {
		// Deletes public-account rows whose targetid is not in the collection and returns the
		// count. When the collection has entries, rows of other message types are not touched.
		int rtn = 0;
		database = openDatabase();
		if (database.isOpen()){
			try{
				StringBuilder sbWhere = new StringBuilder();
				String[] whereArgs = null;
				if (null != officailAccountIds && officailAccountIds.size() > 0){
					sbWhere.append(" targetid not in (" + buildPlaceholders(officailAccountIds.size())
							+ ") and msgtype = 'public_account_1'");
					whereArgs = officailAccountIds.toArray(new String[0]);
				}
				rtn = database.delete("recent", sbWhere.toString(), whereArgs);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
		return rtn;
	}

	/**
	 * 将所有安全办公设置成已读
	 */
	public synchronized void resetSecurityAllRead(String bothId,String msgType) {
		// Marks every message of the conversation read for whatever msgType is passed, not only
		// security messages; the recent row's counter is not changed here.
		String whereClauseArgs[] = { bothId, msgType };
		ContentValues values = new ContentValues();
		values.put("read_state", 1);
		database = openDatabase();
		if (database.isOpen()) {
			try {
				database.update("messages", values,
						"bothid = ? AND msg_type = ? ", whereClauseArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
        }
    }

    /**
     * 将某会话设置成已读
     */
	public synchronized void resetUnreadForRecent(String targetId, String msgType) {
		// Clears the unread count and the at-me info on the recent row only; the read_state values
		// of the messages are not changed.
		String whereClauseArgs[] = { targetId, msgType };
		ContentValues values = new ContentValues();
		values.put("newmsgnum", 0);
		values.put("recentAtMeInfos", "");
		database = openDatabase();
		if (database.isOpen()) {
			try {
				database.update("recent", values,
						"targetid = ? AND msgtype = ? ", whereClauseArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}
    
    /**
     * 删除聊天消息内容， 会话内容
     */
    public synchronized void deleteRecentChatMsgBody(String targetId, String recentType) {
		// Blanks lastmessage and recentAtMeInfos on an existing recent row and leaves its other
		// columns. Nothing is written when the row does not exist.
		database = openDatabase();
		ContentValues values = new ContentValues();
		values.put("lastmessage", "");
		values.put("recentAtMeInfos", "");
    	
    	
        if(database.isOpen()) {  
            boolean isRecentExist = isRecentExist(targetId, recentType);
            if (isRecentExist) {
                try {
                    database.update("recent", values, "targetid = ? and msgtype = ? ", new String[]{targetId, recentType});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }
    
    /**
     * 获取可转发的近期会话（排除系统消息会话）
     * @return
     */
	public synchronized List<RecentChatVO> obtainRecentForward() {
        // Lists user, group and teamGroup conversations newest first, leaving out the three fixed
        // system targets bound as the first three arguments. The six bound strings must stay in
        // placeholder order.
        List<RecentChatVO> recentChatVOs = new ArrayList<RecentChatVO>();
        database = openDatabase();  
        if(database.isOpen()) 
        {
            String sql =  "SELECT * from recent where targetid not in(?,?,?) and msgtype in(?,?,?) ORDER BY time desc";
            Cursor cursor = null;
            try{
            	//得到查询结果cursor
            	cursor = database.rawQuery(sql, new String[]{"work", "meeting", "mail", "user",
                        "group", "teamGroup"});
            	//遍历查询结果
	            while (cursor.moveToNext()) {
					RecentChatVO recentChatVO = assembleRecentChatVO(cursor);
	            	recentChatVOs.add(recentChatVO);
				}
            } catch(Exception e){
            	Log.e(TAG, "获取最近会话列表异常", e);
            } finally {
            	if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
          }
        return recentChatVOs;
    }
    
    /**
     * 获取近期会话（公众号除外）
     *
     * @return
     */
    public synchronized List<RecentChatVO> obtainRecent() {
        // Returns every non-public-account recent row in SQLite's return order, with no sorting.
        // batchSaveRecentByChatList uses it as its snapshot of the existing rows.
        List<RecentChatVO> recentChatVOs = new ArrayList<RecentChatVO>();
        database = openDatabase();
        if(database.isOpen())
        {
            String sql = "SELECT * from recent where msgtype != 'public_account_1'";
            Cursor cursor = null;
            try{
                //得到查询结果cursor
                cursor = database.rawQuery(sql, null);
                //遍历查询结果
                while (cursor.moveToNext()) {
                    RecentChatVO recentChatVO = assembleRecentChatVO(cursor);
                    recentChatVOs.add(recentChatVO);
                }
            } catch(Exception e){
                Log.e(TAG, "获取最近会话列表异常", e);
            } finally {
                if(cursor!=null){
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return recentChatVOs;
    }

	/**
	 * 获取最新的一条公众号消息
	 * @param targetId
	 * @param msgType
	 * @return
     */
	public RecentChatVO obtainNewestOfficialAccount(String targetId, String msgType){
		// Ordering by time descending and then taking limit(1) yields the public-account row with
		// the latest time. Returns null when no such row exists.
		RecentChatVO recentChatVO = null;
		database = openDatabase();
		if(database.isOpen())
		{

			String sql = "SELECT * from recent where msgtype = 'public_account_1' order by time desc limit(1)";
			Cursor cursor = null;
			try{
				//得到查询结果cursor
				cursor = database.rawQuery(sql, null);
				//遍历查询结果
				while (cursor.moveToNext()) {
					recentChatVO = assembleRecentChatVO(cursor);
				}
			} catch(Exception e){
				Log.e(TAG, "获取最近会话列表异常", e);
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
		}
		return recentChatVO;
	}
    /**
     * 获取最近公众号动态列表
     * @return
     */
    public synchronized List<RecentChatVO> obtainOfficialAccountsDynamicRecent() {
		// All public-account rows, unordered. batchSaveRecentOfficailAccounts uses them to decide
		// between insert and update.
		List<RecentChatVO> recentChatVOs = new ArrayList<RecentChatVO>();
		database = openDatabase();
		if(database.isOpen())
		{

			String sql = "SELECT * from recent where msgtype = 'public_account_1'";
			Cursor cursor = null;
			try{
				//得到查询结果cursor
				cursor = database.rawQuery(sql, null);
				//遍历查询结果
				while (cursor.moveToNext()) {
					RecentChatVO recentChatVO = assembleRecentChatVO(cursor);
					recentChatVOs.add(recentChatVO);
				}
			} catch(Exception e){
				Log.e(TAG, "获取最近会话列表异常", e);
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
		}
		return recentChatVOs;
	}

	/**
	 * Reads every column by name, so any query feeding it must return all of the recent columns
	 * read here.
	 */
	public RecentChatVO assembleRecentChatVO(Cursor cursor) {
		RecentChatVO recentChatVO = new RecentChatVO();
		recentChatVO.setTargetId(cursor.getString(cursor.getColumnIndex("targetid")));
		recentChatVO.setTargetName(cursor.getString(cursor.getColumnIndex("targetname")));
		recentChatVO.setMessage(cursor.getString(cursor.getColumnIndex("lastmessage")));
		recentChatVO.setMsgShow(cursor.getString(cursor.getColumnIndex("lastMessageShow")));
		recentChatVO.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		recentChatVO.setMsgType(cursor.getString(cursor.getColumnIndex("msgtype")));
		recentChatVO.setNewMsgCount(cursor.getInt(cursor.getColumnIndex("newmsgnum")));
		recentChatVO.setDiscussionGroupId(cursor.getString(cursor.getColumnIndex("discussionGroupId")));
		recentChatVO.setDept(cursor.getString(cursor.getColumnIndex("dept")));
		recentChatVO.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorId")));
		recentChatVO.setLocalSendState(cursor.getInt(cursor.getColumnIndex("localSendState")));
		recentChatVO.setRecentAtMeInfos(cursor.getString(cursor.getColumnIndex("recentAtMeInfos")));
		recentChatVO.setAvatarUploadTime(cursor.getString(cursor.getColumnIndex("avatartime")));
		recentChatVO.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		recentChatVO.setTopTime(cursor.getLong(cursor.getColumnIndex("topTime")));
		recentChatVO.setTopFlag(cursor.getInt(cursor.getColumnIndex("topFlag")));
		recentChatVO.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
		recentChatVO.setDraftTime(cursor.getLong(cursor.getColumnIndex("draftTime")));
		recentChatVO.setMsgUrlType(cursor.getString(cursor.getColumnIndex("msgUrlType")));

		return recentChatVO;
	}

	/**
     * 批量添加联系人
     */
    public synchronized void batchAddContacts(List<ContactsInfoVO> contactsInfoVOs) {
        // Writes all contacts in one transaction with replace into. A row that clashes on a unique
        // key is deleted and the new one inserted, so re-adding a user replaces the whole row.
        // Entries whose sortLetters equals the fixed label compared here are skipped. The 31
        // listed columns match the 31 arguments by position, so both lists must change together.
        database = openDatabase();
        try {
            if (database.isOpen()) {
                database.beginTransaction();
                for (ContactsInfoVO contactsInfoVO : contactsInfoVOs) {
                	if (!TextUtils.equals(contactsInfoVO.getSortLetters(), "1星标好友")){
    					database.execSQL("replace into contact (userid, username, relation, pos, vp, mobilephone, telephone, " +
    	                        "email, sortletter, gender, type, workPlace, staffId, hasOuters, region, " +
    	                        "address, fax, starFriend, mobileContactName,name, introduce, deptInfos, outerDepts, notShowFields, hide, hideMobile, company," +
    	                        "adminState,friendSwitch,authentication,thirdUserId)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
    	                        contactsInfoVO.getUserId(), contactsInfoVO.getUserName(), contactsInfoVO.getRelation(),
    	                        contactsInfoVO.getPos(), contactsInfoVO.getVp(), contactsInfoVO.getMobilephone(), contactsInfoVO.getTelephone(),
    	                        contactsInfoVO.getEmail(), contactsInfoVO.getSortLetters(), contactsInfoVO.getGender(),
    	                        contactsInfoVO.getType(), contactsInfoVO.getWorkPlace(), contactsInfoVO.getStaffId(),
    	                        contactsInfoVO.getHasOuters(), contactsInfoVO.getRegion(),
    	                        contactsInfoVO.getAddress(), contactsInfoVO.getFax(), contactsInfoVO.getStarFriend(), contactsInfoVO.getMobileContactName(),
    	                        contactsInfoVO.getName(), contactsInfoVO.getIntroduce(), contactsInfoVO.getDeptInfos(),
    	                        contactsInfoVO.getOuterDepts(), contactsInfoVO.getNotShowFields(), contactsInfoVO.getHide(),contactsInfoVO.getHideMobile(),
    	                        contactsInfoVO.getCompany(),contactsInfoVO.getAdminState(),contactsInfoVO.getFriendSwitch(),contactsInfoVO.getAuthentication(),
                             contactsInfoVO.getThirdUserId()});
                	}
				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				closeDatabase();
			}
		}
	}

    /**
     * 获取所有好友列表
     *
     * @return
     */
	public synchronized List<ContactsInfoVO> getAllFriends() {
        // Returns contacts whose relation is 2. An error leaves the list empty.
        List<ContactsInfoVO> contactsInfoVOs = new ArrayList<>();
		
		String relation = "2";//联系人
		database = mDBHelper.getReadableDatabase();
        if(database.isOpen()) {  
	        Cursor cursor = null;
	        try {
	            cursor = database.rawQuery(
	            		"select * from contact where relation=? ",
	                    new String[]{relation});
	            contactsInfoVOs = createInfoByCursor(cursor);
	        } catch(Exception e){
	        	e.printStackTrace();
	        } finally {
				if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
        }
        return contactsInfoVOs;
    }
	
	 /**
     * 根据游标组织用户实体
     * @param cursor
     * @return
     */
    private List<ContactsInfoVO> createInfoByCursor(Cursor cursor) {
    	// Maps every remaining row of the cursor. hasOuters, starFriend and adminState are stored
    	// as integers and read back as true only when the value is 1. The caller owns the cursor
    	// and closes it.
    	List<ContactsInfoVO> contactsInfoVOs = new ArrayList<>();
        while (cursor.moveToNext()) {
        	ContactsInfoVO currentContactsInfoVO = new ContactsInfoVO();
			currentContactsInfoVO.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			currentContactsInfoVO.setUserName(cursor.getString(cursor.getColumnIndex("username")));
            currentContactsInfoVO.setRelation(cursor.getString(cursor.getColumnIndex("relation")));
            currentContactsInfoVO.setPos(cursor.getString(cursor.getColumnIndex("pos")));
            currentContactsInfoVO.setVp(cursor.getInt(cursor.getColumnIndex("vp")));
            currentContactsInfoVO.setMobilephone(cursor.getString(cursor.getColumnIndex("mobilephone")));
            currentContactsInfoVO.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
            currentContactsInfoVO.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            currentContactsInfoVO.setSortLetters(cursor.getString(cursor.getColumnIndex("sortletter"))); 
            currentContactsInfoVO.setGender(cursor.getString(cursor.getColumnIndex("gender")));
            currentContactsInfoVO.setType(cursor.getInt(cursor.getColumnIndex("type")));

			currentContactsInfoVO.setWorkPlace(cursor.getString(cursor.getColumnIndex("workPlace")));
			currentContactsInfoVO.setStaffId(cursor.getString(cursor.getColumnIndex("staffId")));
			currentContactsInfoVO.setHasOuters(cursor.getInt(cursor.getColumnIndex("hasOuters")) == 1);
			currentContactsInfoVO.setRegion(cursor.getString(cursor.getColumnIndex("region")));
			currentContactsInfoVO.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			currentContactsInfoVO.setFax(cursor.getString(cursor.getColumnIndex("fax")));
			currentContactsInfoVO.setStarFriend(cursor.getInt(cursor.getColumnIndex("starFriend")) == 1);
			currentContactsInfoVO.setMobileContactName(cursor.getString(cursor.getColumnIndex("mobilecontactname")));
			currentContactsInfoVO.setName(cursor.getString(cursor.getColumnIndex("name")));
			currentContactsInfoVO.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
			currentContactsInfoVO.setDeptInfos(cursor.getString(cursor.getColumnIndex("deptInfos")));
			currentContactsInfoVO.setOuterDepts(cursor.getString(cursor.getColumnIndex("outerDepts")));
			currentContactsInfoVO.setNotShowFields(cursor.getString(cursor.getColumnIndex("notShowFields")));
			currentContactsInfoVO.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
			currentContactsInfoVO.setHideMobile(cursor.getInt(cursor.getColumnIndex("hideMobile")));
			currentContactsInfoVO.setCompany(cursor.getString(cursor.getColumnIndex("company")));
			currentContactsInfoVO.setAdminState(cursor.getInt(cursor.getColumnIndex("adminState")) == 1);
			currentContactsInfoVO.setFriendSwitch(cursor.getInt(cursor.getColumnIndex("friendSwitch")));
			currentContactsInfoVO.setAuthentication(cursor.getString(cursor.getColumnIndex("authentication")));
            currentContactsInfoVO.setThirdUserId(cursor.getString(cursor.getColumnIndex("thirdUserId")));

            contactsInfoVOs.add(currentContactsInfoVO);
        }
        return contactsInfoVOs;
    }
    
    /**
     * 获取用户
     *
     * @param userId
     * @return
     */
	public synchronized ContactsInfoVO getContactsInfoVO(String userId) {
    	// Returns the first contact with this user id, or null when there is none or the query
    	// fails.
    	ContactsInfoVO contactsInfoVO = null;
    	
        database = mDBHelper.getReadableDatabase();
        if(database.isOpen()) {  
	        Cursor cursor = null;
	        try {
	            cursor = database.rawQuery(
	            		"select * from contact where userid=? ",
	                    new String[]{userId});
	            
	            List<ContactsInfoVO> contactsInfoVOList = createInfoByCursor(cursor);
	            if(contactsInfoVOList != null && contactsInfoVOList.size() > 0) {
	            	contactsInfoVO = contactsInfoVOList.get(0);
	            }
	            
	        } catch(Exception e){
	        	e.printStackTrace();
	        } finally {
				if(cursor!=null){
					cursor.close();
				}
				closeDatabase();
			}
        }
    	return contactsInfoVO;
    }
	
	/**
     * 更新联系人的好友关系
     *
     * @param newRelation
     * @param userId
     */
	public synchronized void updateContactRelation(String newRelation,String userId) {
        // Changes the relation column that getAllFriends filters on.
        database = openDatabase();
        if(database.isOpen()) {
	        try {
	            database.execSQL("update contact set relation=? where userid=?", new Object[] {
	            		newRelation, userId });
	        } catch(Exception e){
	        	Log.e(TAG, "更新好友关系异常", e);
	        } finally {  
	            closeDatabase();  
	        }
        }
    }

	/**
	 * Stores the flag as 1 or 0, which matches the == 1 test in createInfoByCursor.
	 */
	public synchronized void updateContactStar(String userId, boolean starState) {
        database = openDatabase();
        if(database.isOpen()) {
            try {
                database.execSQL("update contact set starFriend=? where userid=?", new Object[] {
                        starState?1:0, userId });
            } catch(Exception e){
                Log.e(TAG, "更新好友关系异常", e);
            } finally {
                closeDatabase();
            }
        }
    }
	
	/**
     * 更新联系人信息
     *
     * @param contactsInfoVO
     */
	public synchronized void updateContactInfo(ContactsInfoVO contactsInfoVO) {
        // Single-row form of the replace in batchAddContacts, without its label filter. The whole
        // row is replaced, so fields left null in the value object overwrite the stored values.
        database = openDatabase();
        if(database.isOpen()) {
            try {
                database.execSQL("replace into " +
                                "contact (userid, username, relation, pos, vp, mobilephone, telephone, " +
                                "email, sortletter, gender, type, workPlace, staffId, hasOuters, region, " +
								"address, fax, starFriend, mobileContactName,name, introduce, deptInfos, outerDepts, " +
								"notShowFields, hide, hideMobile, company,adminState,friendSwitch,authentication,thirdUserId" +
								")  values " +
								"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
								")"
                        , new Object[]{
                                contactsInfoVO.getUserId(), contactsInfoVO.getUserName(), contactsInfoVO.getRelation(),
								contactsInfoVO.getPos(), contactsInfoVO.getVp(), contactsInfoVO.getMobilephone(), contactsInfoVO.getTelephone(),
								contactsInfoVO.getEmail(), contactsInfoVO.getSortLetters(), contactsInfoVO.getGender(),
								contactsInfoVO.getType(), contactsInfoVO.getWorkPlace(), contactsInfoVO.getStaffId(),
                                contactsInfoVO.getHasOuters(), contactsInfoVO.getRegion(),
								contactsInfoVO.getAddress(), contactsInfoVO.getFax(), contactsInfoVO.getStarFriend(), contactsInfoVO.getMobileContactName(),
								contactsInfoVO.getName(), contactsInfoVO.getIntroduce(), contactsInfoVO.getDeptInfos(),
								contactsInfoVO.getOuterDepts(), contactsInfoVO.getNotShowFields(), contactsInfoVO.getHide(),contactsInfoVO.getHideMobile(),
								contactsInfoVO.getCompany(),contactsInfoVO.getAdminState(),contactsInfoVO.getFriendSwitch(),contactsInfoVO.getAuthentication(), contactsInfoVO.getThirdUserId()});
			} catch(Exception e){
				Log.d(TAG, "更新好友关系异常", e);
	        } finally {  
	            closeDatabase();  
	        }  
        }
    }
	
	/**
	 * 删除所有好友联系人
	 */
	public synchronized void deleteAllFriends() {
        // Deletes every contact row, whatever its relation.
        database = openDatabase();
        if(database.isOpen())
        {
            try {  
                database.execSQL("delete from contact");  
            } catch(SQLException e) {  
                e.printStackTrace();  
            } finally {  
                closeDatabase();  
            }
        }
    }


	/**
	 * 添加上传任务
	 * @param uploadJob
     */
	public synchronized void insertUploadJob(UploadTaskVO uploadJob) {
		// Inserts a task only when its id is not stored yet. An existing task is left unchanged,
		// and a null job does nothing.
		if (null != uploadJob) {
			database = openDatabase();
			if(database.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("upload_task_id", uploadJob.getUploadTaskID());
				values.put("upload_target_id", uploadJob.getUploadTargetID());
				values.put("upload_target_type", uploadJob.getUploadTargetType());
				values.put("upload_url", uploadJob.getUploadUrl());
				values.put("upload_file_url", uploadJob.getUploadFileUrl());
				values.put("upload_file_name", uploadJob.getUploadFileName());
				values.put("upload_current_pos", uploadJob.getUploadCurrentPos());
				values.put("upload_file_length", uploadJob.getUploadFileLength());
				values.put("upload_file_params", uploadJob.getUploadParams());
				values.put("upload_progress", uploadJob.getUploadProgress());
				values.put("upload_msg", uploadJob.getUploadMsg());
				values.put("upload_state", uploadJob.getUploadState());
				values.put("upload_path_id", uploadJob.getUploadPathID());

				if (!isUploadJobExist(uploadJob.getUploadTaskID())){
					try {
						database.insert("upload_task", null, values);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeDatabase();
					}
				}
			}
		}
	}

	/**
	 * 实时刷新任务更新状态
	 * @param uploadJobId
	 * @param uploadState
	 * @param uploadMsg
     */
	public synchronized void updateUploadState (String uploadJobId, int uploadState, String uploadMsg, int uploadProgress) {
		// Updates the message, state and progress of the task with this id; only SQLException is
		// caught here.
		try {
			database = openDatabase();
			if(database.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("upload_msg", uploadMsg);
				values.put("upload_state", uploadState);
				values.put("upload_progress", uploadProgress);

				database.update("upload_task", values, "upload_task_id = ? ", new String[] {uploadJobId});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 该任务是否已经存在
	 * @param uploadJobId
	 * @return
     */
	public synchronized boolean isUploadJobExist(String uploadJobId) {
		// True when any upload_task row has this id; an error while reading leaves it false.
		boolean state = false;
		database = openDatabase();
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(
					"select * from upload_task where upload_task_id = ?",	new String[] { uploadJobId});
			try {
				state = cursor.moveToFirst();
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return state;
	}

	/**
	 * 根据uploadJobId获取uploadJob
	 * @param uploadJobId
	 * @return
     */
	public synchronized UploadTaskVO getUploadJob(String uploadJobId) {
		// Returns the first task with this id, or null.
		UploadTaskVO uploadJob = null;
		Cursor cursor = null;

		try {
			database = openDatabase();
			if (database.isOpen()) {
				cursor = database.rawQuery("select * from upload_task where upload_task_id=?", new String[]{uploadJobId});
				List<UploadTaskVO> uploadJobList = createIUploadTaskByCursor(cursor);
				if (null != uploadJobList && uploadJobList.size() > 0){
					uploadJob = uploadJobList.get(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return uploadJob;
	}

	/**
	 * 根据upload_task_id删除上传任务
	 * @param uploadJobId
     */
	public synchronized void deleteUploadJob(String uploadJobId) {
		String[] args = { uploadJobId };

		database = openDatabase();
		if (database.isOpen()) {
			database.delete("upload_task", "upload_task_id =?", args);
		}
	}

	/**
	 * 获取未完成的uploadJob 集合
	 * @param uploadTargerId upload_target_id群组id或者userid
	 * @param uploadTargetType upload_target_type 群组类型(group, team, discuss)
	 * @param uploadPathId 上传的条件（主任务id 或者 null（头像））
     * @return
     */
	public synchronized List<UploadTaskVO> obtainUnFinishedUploadJob(String uploadTargerId, String uploadTargetType, String uploadPathId) {
		// Returns tasks for the given target, target type and path whose upload_state is anything
		// but 3. All four values are bound as strings, including the state.
		List<UploadTaskVO> uploadJobList = new ArrayList<>();
		Cursor cursor = null;

		try {
			database = openDatabase();
			if (database.isOpen()) {
				String sql = "select * from upload_task where upload_target_id=? and upload_target_type=? and upload_path_id=? and upload_state!=?";
				String [] selectArgs = new String[] {uploadTargerId, uploadTargetType, uploadPathId, "3"};
				cursor = database.rawQuery(sql, selectArgs);
				uploadJobList = createIUploadTaskByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return uploadJobList;
	}

	/**
	 * Maps each remaining row by column name; file length, current position and progress are read
	 * as int.
	 */
	private List<UploadTaskVO> createIUploadTaskByCursor(Cursor cursor) {
		List<UploadTaskVO> uploadTaskVOList = new ArrayList<>();
		while (cursor.moveToNext()) {
			UploadTaskVO uploadTaskVO = new UploadTaskVO();
			uploadTaskVO.setUploadTaskID(cursor.getString(cursor.getColumnIndex("upload_task_id")));
			uploadTaskVO.setUploadTargetID(cursor.getString(cursor.getColumnIndex("upload_target_id")));
			uploadTaskVO.setUploadTargetType(cursor.getString(cursor.getColumnIndex("upload_target_type")));
			uploadTaskVO.setUploadState(cursor.getInt(cursor.getColumnIndex("upload_state")));
			uploadTaskVO.setUploadParams(cursor.getString(cursor.getColumnIndex("upload_file_params")));
			uploadTaskVO.setUploadUrl(cursor.getString(cursor.getColumnIndex("upload_url")));
			uploadTaskVO.setUploadFileUrl(cursor.getString(cursor.getColumnIndex("upload_file_url")));
			uploadTaskVO.setUploadFileLength(cursor.getInt(cursor.getColumnIndex("upload_file_length")));
			uploadTaskVO.setUploadCurrentPos(cursor.getInt(cursor.getColumnIndex("upload_current_pos")));
			uploadTaskVO.setUploadProgress(cursor.getInt(cursor.getColumnIndex("upload_progress")));
			uploadTaskVO.setUploadMsg(cursor.getString(cursor.getColumnIndex("upload_msg")));
			uploadTaskVO.setUploadFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
			uploadTaskVO.setUploadPathID(cursor.getString(cursor.getColumnIndex("upload_path_id")));

			uploadTaskVOList.add(uploadTaskVO);
	}
		return uploadTaskVOList;
	}
}
