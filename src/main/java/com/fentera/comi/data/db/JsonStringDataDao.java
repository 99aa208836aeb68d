/*
 * Maps JsonStringData objects to rows of a two-column SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement, and readKey and both readEntity forms turn a cursor row back into a key or an object.
 * Each column's position is encoded in four places that must agree: the Properties ordinal, the
 * order in the CREATE TABLE text, the bind index (ordinal plus one) and the cursor index (offset
 * plus ordinal). The key json_id is supplied by the caller, not generated.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "JSON_STRING_DATA".
 */
public class JsonStringDataDao extends AbstractDao<JsonStringData, Long> {

    public static final String TABLENAME = "JSON_STRING_DATA";

    /**
     * Properties of entity JsonStringData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes json_id both the first column and the value
         * greenDAO uses as the entity key.
         */
        public final static Property Json_id = new Property(0, long.class, "json_id", true, "JSON_ID");
        public final static Property Json_content = new Property(1, String.class, "json_content", false, "JSON_CONTENT");
    };


    public JsonStringDataDao(DaoConfig config) {
        super(config);
    }
    
    public JsonStringDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // JSON_ID is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid. A second row
        // with the same json_id breaks the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"JSON_STRING_DATA\" (" + //
                "\"JSON_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: json_id
                "\"JSON_CONTENT\" TEXT);"); // 1: json_content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JSON_STRING_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JsonStringData entity) {
        // Cleared parameters read as NULL. A null json_content therefore leaves parameter 2 NULL
        // instead of keeping the text bound for the previous entity on a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJson_id());
 
        String json_content = entity.getJson_content();
        if (json_content != null) {
            stmt.bindString(2, json_content);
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
    public JsonStringData readEntity(Cursor cursor, int offset) {
        JsonStringData entity = new JsonStringData( //
            cursor.getLong(offset + 0), // json_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // json_content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JsonStringData entity, int offset) {
        entity.setJson_id(cursor.getLong(offset + 0));
        entity.setJson_content(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(JsonStringData entity, long rowId) {
        // JSON_ID aliases the rowid, so rowId equals the id just bound. For example, inserting
        // json_id 42 returns 42, and 42 is written back.
        entity.setJson_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JsonStringData entity) {
        if(entity != null) {
            return entity.getJson_id();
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
