/*
 * Maps BookmarksData objects to the BOOKMARKS_DATA table for the greenDAO base class. Rows are
 * keyed by an auto-assigned _id, and the other eight columns are all NOT NULL except ccid.
 * bindValues writes fields into parameter ordinal plus one, and the readEntity methods read cursor
 * offset plus ordinal. updateKeyAfterInsert copies the id SQLite assigns back to the object. These
 * four places and Properties must change together when a column is added or moved.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BOOKMARKS_DATA".
 */
public class BookmarksDataDao extends AbstractDao<BookmarksData, Long> {

    public static final String TABLENAME = "BOOKMARKS_DATA";

    /**
     * Properties of entity BookmarksData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals run 0 to 8 in the same order as createTable. For example, Sync_status has
         * ordinal 7, binds at parameter 8 and is read at offset plus 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comic_id = new Property(1, long.class, "comic_id", false, "COMIC_ID");
        public final static Property Ep_id = new Property(2, long.class, "ep_id", false, "EP_ID");
        public final static Property Mark_time = new Property(3, long.class, "mark_time", false, "MARK_TIME");
        public final static Property Mark_pos = new Property(4, int.class, "mark_pos", false, "MARK_POS");
        public final static Property Mark_type = new Property(5, int.class, "mark_type", false, "MARK_TYPE");
        public final static Property Ccid = new Property(6, String.class, "ccid", false, "CCID");
        public final static Property Sync_status = new Property(7, int.class, "sync_status", false, "SYNC_STATUS");
        public final static Property Mark_for = new Property(8, int.class, "mark_for", false, "MARK_FOR");
    };


    public BookmarksDataDao(DaoConfig config) {
        super(config);
    }
    
    public BookmarksDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No unique constraint covers comic_id, ep_id or mark_type, so the schema accepts several
        // bookmarks for the same episode. Any deduplication has to be done by callers.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARKS_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER NOT NULL ," + // 1: comic_id
                "\"EP_ID\" INTEGER NOT NULL ," + // 2: ep_id
                "\"MARK_TIME\" INTEGER NOT NULL ," + // 3: mark_time
                "\"MARK_POS\" INTEGER NOT NULL ," + // 4: mark_pos
                "\"MARK_TYPE\" INTEGER NOT NULL ," + // 5: mark_type
                "\"CCID\" TEXT," + // 6: ccid
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 7: sync_status
                "\"MARK_FOR\" INTEGER NOT NULL );"); // 8: mark_for
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARKS_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookmarksData entity) {
        // Clearing resets all nine parameters to NULL, so an unbound id or ccid does not keep the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and AUTOINCREMENT then assigns the next unused id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These primitives map to NOT NULL columns and are always bound. The int fields mark_pos,
        // mark_type, sync_status and mark_for are widened to long, and readEntity reads them back
        // with getInt.
        stmt.bindLong(2, entity.getComic_id());
        stmt.bindLong(3, entity.getEp_id());
        stmt.bindLong(4, entity.getMark_time());
        stmt.bindLong(5, entity.getMark_pos());
        stmt.bindLong(6, entity.getMark_type());
 
        // ccid is the only nullable column besides _id, so it is the only field skipped when null.
        String ccid = entity.getCcid();
        if (ccid != null) {
            stmt.bindString(7, ccid);
        }
        stmt.bindLong(8, entity.getSync_status());
        stmt.bindLong(9, entity.getMark_for());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only _id needs an isNull check among the key reads, because it is the one nullable key
        // column here.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookmarksData readEntity(Cursor cursor, int offset) {
        // Feeds the nine columns to the constructor in ordinal order. Only id and ccid are checked
        // for NULL, and the int columns use getInt to match the field types.
        BookmarksData entity = new BookmarksData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // comic_id
            cursor.getLong(offset + 2), // ep_id
            cursor.getLong(offset + 3), // mark_time
            cursor.getInt(offset + 4), // mark_pos
            cursor.getInt(offset + 5), // mark_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ccid
            cursor.getInt(offset + 7), // sync_status
            cursor.getInt(offset + 8) // mark_for
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookmarksData entity, int offset) {
        // Refreshes an existing object field by field, with the same offsets as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComic_id(cursor.getLong(offset + 1));
        entity.setEp_id(cursor.getLong(offset + 2));
        entity.setMark_time(cursor.getLong(offset + 3));
        entity.setMark_pos(cursor.getInt(offset + 4));
        entity.setMark_type(cursor.getInt(offset + 5));
        entity.setCcid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSync_status(cursor.getInt(offset + 7));
        entity.setMark_for(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BookmarksData entity, long rowId) {
        // rowId is the AUTOINCREMENT id just assigned to the row. Storing it lets later updates
        // and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookmarksData entity) {
        // Returns the entity's current id, which is null for a bookmark not yet inserted, and null
        // for a null entity.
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
