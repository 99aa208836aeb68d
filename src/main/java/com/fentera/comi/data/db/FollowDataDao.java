/*
 * Maps FollowData objects to FOLLOW_DATA through greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, and bindValues writes an entity's fields into a statement. readEntity and
 * readKey rebuild an entity or its key from a cursor row. All of them share one column order, with
 * Properties index n, cursor column offset + n and statement parameter n + 1 naming the same
 * column, so these methods must change together.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FOLLOW_DATA".
 */
public class FollowDataDao extends AbstractDao<FollowData, Long> {

    public static final String TABLENAME = "FOLLOW_DATA";

    /**
     * Properties of entity FollowData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ccid = new Property(1, String.class, "ccid", false, "CCID");
        public final static Property Follow_id = new Property(2, long.class, "follow_id", false, "FOLLOW_ID");
        public final static Property Follow_time = new Property(3, long.class, "follow_time", false, "FOLLOW_TIME");
        public final static Property Sync_status = new Property(4, int.class, "sync_status", false, "SYNC_STATUS");
    };


    public FollowDataDao(DaoConfig config) {
        super(config);
    }
    
    public FollowDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated creation a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and CCID may hold NULL. The other columns are NOT NULL with no default, so
        // every insert must supply them, which bindValues does from primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CCID\" TEXT," + // 1: ccid
                "\"FOLLOW_ID\" INTEGER NOT NULL ," + // 2: follow_id
                "\"FOLLOW_TIME\" INTEGER NOT NULL ," + // 3: follow_time
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 4: sync_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOW_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FollowData entity) {
        // Bindings persist between uses of a statement. Clearing them stops a skipped null id or
        // ccid from carrying over the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving parameter 1 unbound on insert lets AUTOINCREMENT assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ccid = entity.getCcid();
        if (ccid != null) {
            stmt.bindString(2, ccid);
        }
        // Parameter numbers are 1-based: follow_id is property 2 and parameter 3.
        stmt.bindLong(3, entity.getFollow_id());
        stmt.bindLong(4, entity.getFollow_time());
        stmt.bindLong(5, entity.getSync_status());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the key column yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FollowData readEntity(Cursor cursor, int offset) {
        // Each table column is read from cursor column offset plus its index. With offset 2, ccid
        // comes from cursor column 3 and sync_status from column 6.
        FollowData entity = new FollowData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ccid
            cursor.getLong(offset + 2), // follow_id
            cursor.getLong(offset + 3), // follow_time
            cursor.getInt(offset + 4) // sync_status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FollowData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCcid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFollow_id(cursor.getLong(offset + 2));
        entity.setFollow_time(cursor.getLong(offset + 3));
        entity.setSync_status(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FollowData entity, long rowId) {
        // Copies the generated row id into the entity so that it carries its key for later updates
        // or deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FollowData entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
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
