/*
 * Maps FrameData objects to the FRAME_DATA table through greenDAO's AbstractDao. createTable and
 * dropTable handle the schema, bindValues handles writes, and readEntity and readKey handle reads.
 * Properties index n, cursor column offset + n and statement parameter n + 1 refer to the same
 * column in every method, so a schema change must touch them all.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRAME_DATA".
 */
public class FrameDataDao extends AbstractDao<FrameData, Long> {

    public static final String TABLENAME = "FRAME_DATA";

    /**
     * Properties of entity FrameData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comic_id = new Property(1, long.class, "comic_id", false, "COMIC_ID");
        public final static Property Ep_id = new Property(2, long.class, "ep_id", false, "EP_ID");
        public final static Property Frame_json = new Property(3, String.class, "frame_json", false, "FRAME_JSON");
    };


    public FrameDataDao(DaoConfig config) {
        super(config);
    }
    
    public FrameDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nothing here makes a comic_id and ep_id pair unique, so the table can hold several rows
        // for the same episode.
        db.execSQL("CREATE TABLE " + constraint + "\"FRAME_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER NOT NULL ," + // 1: comic_id
                "\"EP_ID\" INTEGER NOT NULL ," + // 2: ep_id
                "\"FRAME_JSON\" TEXT);"); // 3: frame_json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRAME_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FrameData entity) {
        // A null id or frame_json is skipped rather than bound. Clearing old bindings first keeps
        // a previous entity's values out of this write.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // comic_id and ep_id are always bound, so a FrameData made with the no-argument
        // constructor writes 0 for both.
        stmt.bindLong(2, entity.getComic_id());
        stmt.bindLong(3, entity.getEp_id());
 
        String frame_json = entity.getFrame_json();
        if (frame_json != null) {
            stmt.bindString(4, frame_json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FrameData readEntity(Cursor cursor, int offset) {
        // With offset 0, cursor columns 0 to 3 become id, comic_id, ep_id and frame_json. A NULL
        // frame_json stays null instead of being read as a string.
        FrameData entity = new FrameData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // comic_id
            cursor.getLong(offset + 2), // ep_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // frame_json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FrameData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComic_id(cursor.getLong(offset + 1));
        entity.setEp_id(cursor.getLong(offset + 2));
        entity.setFrame_json(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FrameData entity, long rowId) {
        // Stores the row id SQLite generated so the entity can be found by key afterward.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FrameData entity) {
        // Returns null for a null entity rather than throwing.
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
