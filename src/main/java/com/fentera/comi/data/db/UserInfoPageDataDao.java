/*
 * Maps UserInfoPageData objects to the four-column USER_INFO_PAGE_DATA table through greenDAO's
 * AbstractDao, keyed by a caller-supplied user_id. bindValues copies the three ids and the JSON
 * text into a prepared statement, and readKey and both readEntity forms rebuild a key or an object
 * from a cursor row. updateKeyAfterInsert writes the insert's row id back to user_id. Properties
 * ordinals, CREATE TABLE order, bind indexes (ordinal plus one) and cursor indexes (offset plus
 * ordinal) must all describe the same column layout.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_INFO_PAGE_DATA".
 */
public class UserInfoPageDataDao extends AbstractDao<UserInfoPageData, Long> {

    public static final String TABLENAME = "USER_INFO_PAGE_DATA";

    /**
     * Properties of entity UserInfoPageData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * user_id is the key and is supplied by the caller, never generated, and the entity stores
         * it as a primitive long.
         */
        public final static Property User_id = new Property(0, long.class, "user_id", true, "USER_ID");
        public final static Property Author_id = new Property(1, long.class, "author_id", false, "AUTHOR_ID");
        public final static Property Actor_id = new Property(2, long.class, "actor_id", false, "ACTOR_ID");
        /**
         * Ordinal 3 means this value is bound at index 4 and read from cursor column offset + 3.
         */
        public final static Property Userinfo_json = new Property(3, String.class, "userinfo_json", false, "USERINFO_JSON");
    };


    public UserInfoPageDataDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoPageDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID as INTEGER PRIMARY KEY doubles as the rowid. author_id and actor_id are NOT
        // NULL, so every row carries all three ids.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_PAGE_DATA\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: user_id
                "\"AUTHOR_ID\" INTEGER NOT NULL ," + // 1: author_id
                "\"ACTOR_ID\" INTEGER NOT NULL ," + // 2: actor_id
                "\"USERINFO_JSON\" TEXT);"); // 3: userinfo_json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_PAGE_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfoPageData entity) {
        // After clearing, parameter 4 reads as NULL unless userinfo_json is bound below, so a null
        // JSON is never replaced by a previous entity's text.
        stmt.clearBindings();
        // The three ids are primitive longs and are always bound.
        stmt.bindLong(1, entity.getUser_id());
        stmt.bindLong(2, entity.getAuthor_id());
        stmt.bindLong(3, entity.getActor_id());
 
        String userinfo_json = entity.getUserinfo_json();
        if (userinfo_json != null) {
            stmt.bindString(4, userinfo_json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no NULL check because the key column is NOT NULL and the entity holds the key
        // as a primitive long.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfoPageData readEntity(Cursor cursor, int offset) {
        // The arguments follow the UserInfoPageData constructor's parameter order: user_id,
        // author_id, actor_id, then the JSON.
        UserInfoPageData entity = new UserInfoPageData( //
            cursor.getLong(offset + 0), // user_id
            cursor.getLong(offset + 1), // author_id
            cursor.getLong(offset + 2), // actor_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // userinfo_json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfoPageData entity, int offset) {
        // This fills an existing object in place with the same mapping as the constructor form
        // above, so the two must change together.
        entity.setUser_id(cursor.getLong(offset + 0));
        entity.setAuthor_id(cursor.getLong(offset + 1));
        entity.setActor_id(cursor.getLong(offset + 2));
        entity.setUserinfo_json(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfoPageData entity, long rowId) {
        // USER_ID aliases the rowid, so rowId equals the user_id just bound. For example,
        // inserting user_id 1001 returns 1001.
        entity.setUser_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfoPageData entity) {
        // The result is null only for a null entity. Otherwise it is the entity's user_id, which
        // may be 0 if it was never set.
        if(entity != null) {
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
