/*
 * Maps ContactsInfoVO entities to the CONTACTS_INFO_VO table for greenDAO, keyed by the text user
 * id. The Properties ordinals, the column order in createTable, the 1-based bind indexes in
 * bindValues and the cursor offsets in readEntity all follow the same 31-column order. Adding,
 * removing or moving a column therefore means changing all four together. Strings are stored as
 * nullable TEXT; int and boolean fields use NOT NULL INTEGER columns, with booleans as 1 or 0.
 * createTable and dropTable are static so MigrationHelper can call them by reflection.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.vo.ContactsInfoVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table {@link ContactsInfoVO}.
*/ 
public class ContactsInfoVODao extends AbstractDao<ContactsInfoVO, String> {

    /**
     * DaoConfig reads this constant for the table name, which MigrationHelper uses to find and
     * copy the table, so it must match the name in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACTS_INFO_VO";

    /**
     * Properties of entity ContactsInfoVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property. Column USER_ID holds the String key that
         * getKey and readKey return and that bindValues puts at index 1.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Relation = new Property(2, String.class, "relation", false, "RELATION");
        public final static Property Pos = new Property(3, String.class, "pos", false, "POS");
        /**
         * An int property becomes a NOT NULL INTEGER column, bound with bindLong and read with
         * getInt, so MigrationHelper writes 0 where an old table lacks it.
         */
        public final static Property Vp = new Property(4, int.class, "vp", false, "VP");
        public final static Property Mobilephone = new Property(5, String.class, "mobilephone", false, "MOBILEPHONE");
        public final static Property Telephone = new Property(6, String.class, "telephone", false, "TELEPHONE");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property SortLetters = new Property(8, String.class, "sortLetters", false, "SORT_LETTERS");
        public final static Property Gender = new Property(9, String.class, "gender", false, "GENDER");
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        public final static Property WorkPlace = new Property(11, String.class, "workPlace", false, "WORK_PLACE");
        public final static Property StaffId = new Property(12, String.class, "staffId", false, "STAFF_ID");
        /**
         * A boolean property is stored as 0 or 1 in a NOT NULL INTEGER column and read back as
         * non-zero for true.
         */
        public final static Property HasOuters = new Property(13, boolean.class, "hasOuters", false, "HAS_OUTERS");
        public final static Property Region = new Property(14, String.class, "region", false, "REGION");
        public final static Property Address = new Property(15, String.class, "address", false, "ADDRESS");
        public final static Property Fax = new Property(16, String.class, "fax", false, "FAX");
        public final static Property StarFriend = new Property(17, boolean.class, "starFriend", false, "STAR_FRIEND");
        public final static Property MobileContactName = new Property(18, String.class, "mobileContactName", false, "MOBILE_CONTACT_NAME");
        public final static Property Name = new Property(19, String.class, "name", false, "NAME");
        public final static Property Introduce = new Property(20, String.class, "introduce", false, "INTRODUCE");
        public final static Property DeptInfos = new Property(21, String.class, "deptInfos", false, "DEPT_INFOS");
        public final static Property OuterDepts = new Property(22, String.class, "outerDepts", false, "OUTER_DEPTS");
        public final static Property NotShowFields = new Property(23, String.class, "notShowFields", false, "NOT_SHOW_FIELDS");
        public final static Property Hide = new Property(24, int.class, "hide", false, "HIDE");
        public final static Property HideMobile = new Property(25, int.class, "hideMobile", false, "HIDE_MOBILE");
        public final static Property Company = new Property(26, String.class, "company", false, "COMPANY");
        public final static Property AdminState = new Property(27, boolean.class, "adminState", false, "ADMIN_STATE");
        public final static Property FriendSwitch = new Property(28, int.class, "friendSwitch", false, "FRIEND_SWITCH");
        public final static Property Authentication = new Property(29, String.class, "authentication", false, "AUTHENTICATION");
        /**
         * Ordinal 30 is the last column: bind index 31 and cursor offset + 30 refer to it.
         */
        public final static Property ThirdUserId = new Property(30, String.class, "thirdUserId", false, "THIRD_USER_ID");
    }


    public ContactsInfoVODao(DaoConfig config) {
        super(config);
    }
    
    public ContactsInfoVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing. With false, it
        // fails if the table exists; MigrationHelper calls it that way right after dropping.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is TEXT PRIMARY KEY NOT NULL, so a second row with the same user id conflicts
        // instead of adding a row.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS_INFO_VO\" (" +
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"RELATION\" TEXT," + // 2: relation
                "\"POS\" TEXT," + // 3: pos
                "\"VP\" INTEGER NOT NULL ," + // 4: vp
                "\"MOBILEPHONE\" TEXT," + // 5: mobilephone
                "\"TELEPHONE\" TEXT," + // 6: telephone
                "\"EMAIL\" TEXT," + // 7: email
                "\"SORT_LETTERS\" TEXT," + // 8: sortLetters
                "\"GENDER\" TEXT," + // 9: gender
                "\"TYPE\" INTEGER NOT NULL ," + // 10: type
                "\"WORK_PLACE\" TEXT," + // 11: workPlace
                "\"STAFF_ID\" TEXT," + // 12: staffId
                "\"HAS_OUTERS\" INTEGER NOT NULL ," + // 13: hasOuters
                "\"REGION\" TEXT," + // 14: region
                "\"ADDRESS\" TEXT," + // 15: address
                "\"FAX\" TEXT," + // 16: fax
                "\"STAR_FRIEND\" INTEGER NOT NULL ," + // 17: starFriend
                "\"MOBILE_CONTACT_NAME\" TEXT," + // 18: mobileContactName
                "\"NAME\" TEXT," + // 19: name
                "\"INTRODUCE\" TEXT," + // 20: introduce
                "\"DEPT_INFOS\" TEXT," + // 21: deptInfos
                "\"OUTER_DEPTS\" TEXT," + // 22: outerDepts
                "\"NOT_SHOW_FIELDS\" TEXT," + // 23: notShowFields
                "\"HIDE\" INTEGER NOT NULL ," + // 24: hide
                "\"HIDE_MOBILE\" INTEGER NOT NULL ," + // 25: hideMobile
                "\"COMPANY\" TEXT," + // 26: company
                "\"ADMIN_STATE\" INTEGER NOT NULL ," + // 27: adminState
                "\"FRIEND_SWITCH\" INTEGER NOT NULL ," + // 28: friendSwitch
                "\"AUTHENTICATION\" TEXT," + // 29: authentication
                "\"THIRD_USER_ID\" TEXT);"); // 30: thirdUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_INFO_VO\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement for one entity. Parameters are 1-based, so property
     * ordinal n binds at index n + 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactsInfoVO entity) {
        // Null strings are simply not bound. Clearing first makes each skipped parameter NULL
        // instead of keeping a value left from the previous entity bound to a reused statement.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // A null user id leaves parameter 1 NULL, which the NOT NULL primary key rejects on
            // insert.
            stmt.bindString(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(3, relation);
        }
 
        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(4, pos);
        }
        // vp is an int and always bound: ordinal 4 at index 5.
        stmt.bindLong(5, entity.getVp());
 
        String mobilephone = entity.getMobilephone();
        if (mobilephone != null) {
            stmt.bindString(6, mobilephone);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(7, telephone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(9, sortLetters);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }
        // type, ordinal 10, is an int and always bound at index 11.
        stmt.bindLong(11, entity.getType());
 
        String workPlace = entity.getWorkPlace();
        if (workPlace != null) {
            stmt.bindString(12, workPlace);
        }
 
        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(13, staffId);
        }
        // Booleans become 1L or 0L; for example, hasOuters true binds 1 at index 14.
        stmt.bindLong(14, entity.getHasOuters() ? 1L: 0L);
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(15, region);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(16, address);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(17, fax);
        }
        // starFriend, ordinal 17, is bound as 1 or 0 at index 18.
        stmt.bindLong(18, entity.getStarFriend() ? 1L: 0L);
 
        String mobileContactName = entity.getMobileContactName();
        if (mobileContactName != null) {
            stmt.bindString(19, mobileContactName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(20, name);
        }
 
        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(21, introduce);
        }
 
        String deptInfos = entity.getDeptInfos();
        if (deptInfos != null) {
            stmt.bindString(22, deptInfos);
        }
 
        String outerDepts = entity.getOuterDepts();
        if (outerDepts != null) {
            stmt.bindString(23, outerDepts);
        }
 
        String notShowFields = entity.getNotShowFields();
        if (notShowFields != null) {
            stmt.bindString(24, notShowFields);
        }
        // hide and hideMobile, ordinals 24 and 25, are ints and always bound at indexes 25 and 26.
        stmt.bindLong(25, entity.getHide());
        stmt.bindLong(26, entity.getHideMobile());
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(27, company);
        }
        // adminState, ordinal 27, is bound as 1 or 0 at index 28, and friendSwitch follows as an
        // int at 29.
        stmt.bindLong(28, entity.getAdminState() ? 1L: 0L);
        stmt.bindLong(29, entity.getFriendSwitch());
 
        String authentication = entity.getAuthentication();
        if (authentication != null) {
            stmt.bindString(30, authentication);
        }
 
        String thirdUserId = entity.getThirdUserId();
        if (thirdUserId != null) {
            // Index 31 is the last parameter, matching the 31 columns.
            stmt.bindString(31, thirdUserId);
        }
    }

    /**
     * The same mapping for a raw SQLiteStatement; the two overloads serve different statement
     * types and must bind identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactsInfoVO entity) {
        // Cleared first for the same reason as the other overload: unbound null strings must
        // become NULL.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(3, relation);
        }
 
        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(4, pos);
        }
        // vp, ordinal 4, always bound at index 5, as in the other overload.
        stmt.bindLong(5, entity.getVp());
 
        String mobilephone = entity.getMobilephone();
        if (mobilephone != null) {
            stmt.bindString(6, mobilephone);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(7, telephone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(9, sortLetters);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }
        stmt.bindLong(11, entity.getType());
 
        String workPlace = entity.getWorkPlace();
        if (workPlace != null) {
            stmt.bindString(12, workPlace);
        }
 
        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(13, staffId);
        }
        // hasOuters as 1 or 0 at index 14, as in the other overload.
        stmt.bindLong(14, entity.getHasOuters() ? 1L: 0L);
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(15, region);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(16, address);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(17, fax);
        }
        stmt.bindLong(18, entity.getStarFriend() ? 1L: 0L);
 
        String mobileContactName = entity.getMobileContactName();
        if (mobileContactName != null) {
            stmt.bindString(19, mobileContactName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(20, name);
        }
 
        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(21, introduce);
        }
 
        String deptInfos = entity.getDeptInfos();
        if (deptInfos != null) {
            stmt.bindString(22, deptInfos);
        }
 
        String outerDepts = entity.getOuterDepts();
        if (outerDepts != null) {
            stmt.bindString(23, outerDepts);
        }
 
        String notShowFields = entity.getNotShowFields();
        if (notShowFields != null) {
            stmt.bindString(24, notShowFields);
        }
        stmt.bindLong(25, entity.getHide());
        stmt.bindLong(26, entity.getHideMobile());
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(27, company);
        }
        stmt.bindLong(28, entity.getAdminState() ? 1L: 0L);
        stmt.bindLong(29, entity.getFriendSwitch());
 
        String authentication = entity.getAuthentication();
        if (authentication != null) {
            stmt.bindString(30, authentication);
        }
 
        String thirdUserId = entity.getThirdUserId();
        if (thirdUserId != null) {
            // thirdUserId closes the statement at index 31 here as well.
            stmt.bindString(31, thirdUserId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in a cursor that may hold other columns
        // before them; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override    
    public ContactsInfoVO readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so both read
        // paths share one mapping.
        ContactsInfoVO entity = new ContactsInfoVO();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContactsInfoVO entity, int offset) {
        // Nullable TEXT columns are checked with isNull, so NULL maps to null.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRelation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPos(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // NOT NULL int columns such as vp are read directly with getInt, without an isNull check.
        entity.setVp(cursor.getInt(offset + 4));
        entity.setMobilephone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTelephone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSortLetters(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        entity.setWorkPlace(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStaffId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Booleans are read as short, and any non-zero value means true, so both 1 and any other
        // non-zero stored value give true.
        entity.setHasOuters(cursor.getShort(offset + 13) != 0);
        entity.setRegion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAddress(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFax(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStarFriend(cursor.getShort(offset + 17) != 0);
        entity.setMobileContactName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setIntroduce(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDeptInfos(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOuterDepts(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setNotShowFields(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // hide and hideMobile come from offsets + 24 and + 25, matching bind indexes 25 and 26.
        entity.setHide(cursor.getInt(offset + 24));
        entity.setHideMobile(cursor.getInt(offset + 25));
        entity.setCompany(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // adminState is non-zero for true, and friendSwitch follows as an int at + 28.
        entity.setAdminState(cursor.getShort(offset + 27) != 0);
        entity.setFriendSwitch(cursor.getInt(offset + 28));
        entity.setAuthentication(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // offset + 30 is the last column, matching ordinal 30.
        entity.setThirdUserId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ContactsInfoVO entity, long rowId) {
        // The key is the user id the entity already carries; rowId is not used because the primary
        // key is the TEXT column, not the SQLite row id.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(ContactsInfoVO entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactsInfoVO entity) {
        // A contact has a key only when its user id is non-null; the entity itself must not be
        // null here.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because ContactsInfoVO has setters, so AbstractDao may change an existing entity
        // object, as readEntity(cursor, entity, offset) does.
        return true;
    }
    
}
