/*
 * Maps MessageVO objects to rows of the MESSAGE_VO SQLite table and back, on top of the greenDAO
 * AbstractDao base class. Each field has four positions that must stay in step: its Property
 * ordinal, its column position in createTable, its cursor offset and its bind index, which is the
 * ordinal plus one. Writes go through bindValues, which fills an insert or update statement from
 * the entity's getters. Reads go through readEntity, which either builds a new object or refills
 * an existing one from a cursor row. After an insert, updateKeyAfterInsert stores the generated
 * row id in the object, and getKey and hasKey expose that id as the key.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.vo.MessageVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table {@link MessageVO}.
*/ 
public class MessageVODao extends AbstractDao<MessageVO, Long> {

    /**
     * Table name used by the base class; the SQL literals in createTable and dropTable spell the
     * same name and must be changed with it.
     */
    public static final String TABLENAME = "MESSAGE_VO";

    /**
     * Properties of entity MessageVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name. Ordinal 0 is the key column "_id". The ordinal equals the cursor offset, so Body,
         * at ordinal 8, is read at offset + 8 and bound at index 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Oid = new Property(1, long.class, "oid", false, "OID");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property BothId = new Property(3, String.class, "bothId", false, "BOTH_ID");
        public final static Property ReadState = new Property(4, int.class, "readState", false, "READ_STATE");
        public final static Property SendState = new Property(5, int.class, "sendState", false, "SEND_STATE");
        public final static Property RecordState = new Property(6, int.class, "recordState", false, "RECORD_STATE");
        public final static Property Date = new Property(7, long.class, "date", false, "DATE");
        public final static Property Body = new Property(8, String.class, "body", false, "BODY");
        /**
         * Data is the only byte[] field; it is stored as a BLOB column and written with bindBlob
         * instead of bindString.
         */
        public final static Property Data = new Property(9, byte[].class, "data", false, "DATA");
        public final static Property Ttl = new Property(10, long.class, "ttl", false, "TTL");
        public final static Property EndDate = new Property(11, long.class, "endDate", false, "END_DATE");
        public final static Property MediaType = new Property(12, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property MsgType = new Property(13, String.class, "msgType", false, "MSG_TYPE");
        public final static Property LiveState = new Property(14, int.class, "liveState", false, "LIVE_STATE");
        public final static Property Msg = new Property(15, String.class, "msg", false, "MSG");
        public final static Property MsgCount = new Property(16, int.class, "msgCount", false, "MSG_COUNT");
    }


    /**
     * Builds the DAO from its table configuration alone, with no session passed to the base class.
     */
    public MessageVODao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO as part of a DaoSession, which the base class keeps.
     */
    public MessageVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive long and int fields get NOT NULL columns because their getters cannot return
        // null. String and byte[] fields get nullable TEXT or BLOB columns. Because "_id" is
        // AUTOINCREMENT, SQLite assigns the key when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_VO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OID\" INTEGER NOT NULL ," + // 1: oid
                "\"MID\" TEXT," + // 2: mid
                "\"BOTH_ID\" TEXT," + // 3: bothId
                "\"READ_STATE\" INTEGER NOT NULL ," + // 4: readState
                "\"SEND_STATE\" INTEGER NOT NULL ," + // 5: sendState
                "\"RECORD_STATE\" INTEGER NOT NULL ," + // 6: recordState
                "\"DATE\" INTEGER NOT NULL ," + // 7: date
                "\"BODY\" TEXT," + // 8: body
                "\"DATA\" BLOB," + // 9: data
                "\"TTL\" INTEGER NOT NULL ," + // 10: ttl
                "\"END_DATE\" INTEGER NOT NULL ," + // 11: endDate
                "\"MEDIA_TYPE\" TEXT," + // 12: mediaType
                "\"MSG_TYPE\" TEXT," + // 13: msgType
                "\"LIVE_STATE\" INTEGER NOT NULL ," + // 14: liveState
                "\"MSG\" TEXT," + // 15: msg
                "\"MSG_COUNT\" INTEGER NOT NULL );"); // 16: msgCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_VO\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields to 1-based parameter indexes equal to the Property ordinal plus one, so oid
     * (ordinal 1) goes to index 2. This overload serves greenDAO's Database abstraction; the
     * SQLiteStatement overload below must bind exactly the same way.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageVO entity) {
        // Clearing first means each null field that is skipped below binds as SQL NULL instead of
        // keeping a value left from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert AUTOINCREMENT chooses a new key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getOid());
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }
 
        String bothId = entity.getBothId();
        if (bothId != null) {
            stmt.bindString(4, bothId);
        }
        stmt.bindLong(5, entity.getReadState());
        stmt.bindLong(6, entity.getSendState());
        stmt.bindLong(7, entity.getRecordState());
        stmt.bindLong(8, entity.getDate());
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(9, body);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(10, data);
        }
        stmt.bindLong(11, entity.getTtl());
        stmt.bindLong(12, entity.getEndDate());
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(13, mediaType);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(14, msgType);
        }
        stmt.bindLong(15, entity.getLiveState());
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(16, msg);
        }
        stmt.bindLong(17, entity.getMsgCount());
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for a raw Android SQLiteStatement; any
     * column change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageVO entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOid());
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }
 
        String bothId = entity.getBothId();
        if (bothId != null) {
            stmt.bindString(4, bothId);
        }
        stmt.bindLong(5, entity.getReadState());
        stmt.bindLong(6, entity.getSendState());
        stmt.bindLong(7, entity.getRecordState());
        stmt.bindLong(8, entity.getDate());
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(9, body);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(10, data);
        }
        stmt.bindLong(11, entity.getTtl());
        stmt.bindLong(12, entity.getEndDate());
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(13, mediaType);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(14, msgType);
        }
        stmt.bindLong(15, entity.getLiveState());
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(16, msg);
        }
        stmt.bindLong(17, entity.getMsgCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. Offset is where those columns begin in
        // the cursor row; it is 0 when the row holds only this table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override    
    public MessageVO readEntity(Cursor cursor, int offset) {
        // Passes columns to the all-fields constructor in column order. Nullable columns are
        // tested with isNull first so that SQL NULL becomes Java null. NOT NULL columns are read
        // directly as primitives.
        MessageVO entity = new MessageVO(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // oid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bothId
            cursor.getInt(offset + 4), // readState
            cursor.getInt(offset + 5), // sendState
            cursor.getInt(offset + 6), // recordState
            cursor.getLong(offset + 7), // date
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // body
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9), // data
            cursor.getLong(offset + 10), // ttl
            cursor.getLong(offset + 11), // endDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mediaType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // msgType
            cursor.getInt(offset + 14), // liveState
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // msg
            cursor.getInt(offset + 16) // msgCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageVO entity, int offset) {
        // Overwrites every field of an existing object from the row, using the same offsets as the
        // constructing overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOid(cursor.getLong(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBothId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReadState(cursor.getInt(offset + 4));
        entity.setSendState(cursor.getInt(offset + 5));
        entity.setRecordState(cursor.getInt(offset + 6));
        entity.setDate(cursor.getLong(offset + 7));
        entity.setBody(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setData(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        entity.setTtl(cursor.getLong(offset + 10));
        entity.setEndDate(cursor.getLong(offset + 11));
        entity.setMediaType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMsgType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLiveState(cursor.getInt(offset + 14));
        entity.setMsg(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMsgCount(cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageVO entity, long rowId) {
        // Copies the row id that SQLite assigned into the object, so later updates and deletes can
        // find the row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageVO entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MessageVO entity) {
        // The entity must be non-null. This is true once an id exists, whether the caller set it
        // or an insert stored it.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type can be changed in place through their
        // setters.
        return true;
    }
    
}
