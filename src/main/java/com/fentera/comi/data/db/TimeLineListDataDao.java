/*
 * Maps TimeLineListData objects to a two-column SQLite table through greenDAO's AbstractDao, keyed
 * by a caller-supplied timeline_id rather than a generated id. bindValues writes an entity into a
 * prepared statement, and readKey and both readEntity forms read a cursor row back.
 * updateKeyAfterInsert copies the insert's row id into the entity. The Properties ordinals, the
 * CREATE TABLE column order, the bind indexes and the cursor offsets must all describe the same
 * layout.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TIME_LINE_LIST_DATA".
 */
public class TimeLineListDataDao extends AbstractDao<TimeLineListData, Long> {

    public static final String TABLENAME = "TIME_LINE_LIST_DATA";

    /**
     * Properties of entity TimeLineListData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is declared as primitive long, so every entity carries a key value, 0 if none
         * was set.
         */
        public final static Property Timeline_id = new Property(0, long.class, "timeline_id", true, "TIMELINE_ID");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    };


    public TimeLineListDataDao(DaoConfig config) {
        super(config);
    }
    
    public TimeLineListDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIMELINE_ID is an INTEGER PRIMARY KEY, so it serves as the table's rowid. A second row
        // with the same timeline_id breaks the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_LINE_LIST_DATA\" (" + //
                "\"TIMELINE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: timeline_id
                "\"JSON\" TEXT);"); // 1: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_LINE_LIST_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TimeLineListData entity) {
        // Clearing makes parameter 2 NULL when json is null, so a reused statement never keeps the
        // previous entity's text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimeline_id());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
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
    public TimeLineListData readEntity(Cursor cursor, int offset) {
        TimeLineListData entity = new TimeLineListData( //
            cursor.getLong(offset + 0), // timeline_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimeLineListData entity, int offset) {
        entity.setTimeline_id(cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TimeLineListData entity, long rowId) {
        // Since TIMELINE_ID aliases the rowid, rowId is the timeline_id just bound. For example, 7
        // goes in and 7 comes back, so this write leaves the value unchanged.
        entity.setTimeline_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TimeLineListData entity) {
        if(entity != null) {
            return entity.getTimeline_id();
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
