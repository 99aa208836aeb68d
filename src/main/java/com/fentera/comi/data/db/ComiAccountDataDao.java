/*
 * Maps ComiAccountData objects to the eighteen-column COMI_ACCOUNT_DATA table for the greenDAO
 * base class. bindValues copies the fields into a reused insert or update statement at parameter
 * ordinal plus one. The two readEntity methods read them back from cursor offset plus ordinal,
 * either into a new object or into an existing one. After an insert, updateKeyAfterInsert stores
 * the id SQLite assigned. Properties, createTable, bindValues, both readEntity methods and the
 * entity constructor all encode the same column order and must be edited together.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMI_ACCOUNT_DATA".
 */
public class ComiAccountDataDao extends AbstractDao<ComiAccountData, Long> {

    public static final String TABLENAME = "COMI_ACCOUNT_DATA";

    /**
     * Properties of entity ComiAccountData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 17 are shared by createTable, the cursor offsets and (plus one) the
         * bind indexes. For example, Token has ordinal 11, is bound at parameter 12 and is read at
         * offset plus 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Ccid = new Property(2, String.class, "ccid", false, "CCID");
        public final static Property Ccpwd = new Property(3, String.class, "ccpwd", false, "CCPWD");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Gender = new Property(6, String.class, "gender", false, "GENDER");
        public final static Property City = new Property(7, String.class, "city", false, "CITY");
        public final static Property Province = new Property(8, String.class, "province", false, "PROVINCE");
        /**
         * author_id is a primitive long in a NOT NULL column, so it is never null here, unlike the
         * String columns around it.
         */
        public final static Property Author_id = new Property(9, long.class, "author_id", false, "AUTHOR_ID");
        public final static Property Avatar = new Property(10, String.class, "avatar", false, "AVATAR");
        public final static Property Token = new Property(11, String.class, "token", false, "TOKEN");
        public final static Property Phone_bind = new Property(12, String.class, "phone_bind", false, "PHONE_BIND");
        public final static Property Birthday = new Property(13, long.class, "birthday", false, "BIRTHDAY");
        public final static Property Vip = new Property(14, String.class, "vip", false, "VIP");
        public final static Property Level_info = new Property(15, String.class, "level_info", false, "LEVEL_INFO");
        public final static Property Short_desc = new Property(16, String.class, "short_desc", false, "SHORT_DESC");
        /**
         * The last column, so any column appended after it takes ordinal 18 and bind index 19.
         */
        public final static Property Show_subscribe = new Property(17, int.class, "show_subscribe", false, "SHOW_SUBSCRIBE");
    };


    public ComiAccountDataDao(DaoConfig config) {
        super(config);
    }
    
    public ComiAccountDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this on a database that already has the table makes
        // SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted account row. Only the
        // four primitive-backed columns are NOT NULL, and every TEXT column accepts NULL because
        // the matching field is a String that bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"COMI_ACCOUNT_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"CCID\" TEXT," + // 2: ccid
                "\"CCPWD\" TEXT," + // 3: ccpwd
                "\"NAME\" TEXT," + // 4: name
                "\"ICON\" TEXT," + // 5: icon
                "\"GENDER\" TEXT," + // 6: gender
                "\"CITY\" TEXT," + // 7: city
                "\"PROVINCE\" TEXT," + // 8: province
                "\"AUTHOR_ID\" INTEGER NOT NULL ," + // 9: author_id
                "\"AVATAR\" TEXT," + // 10: avatar
                "\"TOKEN\" TEXT," + // 11: token
                "\"PHONE_BIND\" TEXT," + // 12: phone_bind
                "\"BIRTHDAY\" INTEGER NOT NULL ," + // 13: birthday
                "\"VIP\" TEXT," + // 14: vip
                "\"LEVEL_INFO\" TEXT," + // 15: level_info
                "\"SHORT_DESC\" TEXT," + // 16: short_desc
                "\"SHOW_SUBSCRIBE\" INTEGER NOT NULL );"); // 17: show_subscribe
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping the table when it is missing makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMI_ACCOUNT_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ComiAccountData entity) {
        // The statement is reused across entities. Clearing it first makes every parameter NULL,
        // so each String skipped below for being null is stored as NULL rather than inheriting the
        // previous account's value, such as its token.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns a fresh id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // type is a primitive int widened to long for binding; readEntity reads it back with
        // getInt.
        stmt.bindLong(2, entity.getType());
 
        // Each String column follows the same pattern: bind only when non-null and otherwise rely
        // on the NULL left by clearBindings.
        String ccid = entity.getCcid();
        if (ccid != null) {
            stmt.bindString(3, ccid);
        }
 
        String ccpwd = entity.getCcpwd();
        if (ccpwd != null) {
            stmt.bindString(4, ccpwd);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(9, province);
        }
        // author_id sits at ordinal 9, so it binds at parameter 10, between province at 9 and
        // avatar at 11.
        stmt.bindLong(10, entity.getAuthor_id());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(11, avatar);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(12, token);
        }
 
        String phone_bind = entity.getPhone_bind();
        if (phone_bind != null) {
            stmt.bindString(13, phone_bind);
        }
        // birthday is a primitive long bound unconditionally into its NOT NULL column.
        stmt.bindLong(14, entity.getBirthday());
 
        String vip = entity.getVip();
        if (vip != null) {
            stmt.bindString(15, vip);
        }
 
        String level_info = entity.getLevel_info();
        if (level_info != null) {
            stmt.bindString(16, level_info);
        }
 
        String short_desc = entity.getShort_desc();
        if (short_desc != null) {
            stmt.bindString(17, short_desc);
        }
        // show_subscribe is the last of the eighteen parameters. It is an int widened to long and
        // read back with getInt.
        stmt.bindLong(18, entity.getShow_subscribe());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ComiAccountData readEntity(Cursor cursor, int offset) {
        // Passes all eighteen columns in ordinal order to the entity constructor. The four NOT
        // NULL numerics are read directly, with getInt for the int fields and getLong for the long
        // ones, and every other column goes through isNull so that SQL NULL becomes Java null.
        ComiAccountData entity = new ComiAccountData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ccid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ccpwd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // city
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // province
            cursor.getLong(offset + 9), // author_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // avatar
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // token
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // phone_bind
            cursor.getLong(offset + 13), // birthday
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // vip
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // level_info
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // short_desc
            cursor.getInt(offset + 17) // show_subscribe
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ComiAccountData entity, int offset) {
        // Overwrites each field of an existing account in place. It must use the same offsets and
        // null checks as the constructor-based readEntity, or the two would disagree on what a row
        // contains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setCcid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCcpwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProvince(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuthor_id(cursor.getLong(offset + 9));
        entity.setAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhone_bind(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBirthday(cursor.getLong(offset + 13));
        entity.setVip(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLevel_info(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShort_desc(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShow_subscribe(cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ComiAccountData entity, long rowId) {
        // rowId is the AUTOINCREMENT id SQLite just gave the row. Storing it lets the same object
        // be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ComiAccountData entity) {
        // Returns null both for a null entity and for an account that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because the entity has the setters that updateKeyAfterInsert and the
        // in-place readEntity call.
        return true;
    }
    
}
