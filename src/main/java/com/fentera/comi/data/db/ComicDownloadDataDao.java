/*
 * Maps ComicDownloadData objects to the COMIC_DOWNLOAD_DATA table for greenDAO's AbstractDao,
 * which drives insert, load and refresh through these overrides. Each Property ordinal, the CREATE
 * TABLE column order, the bind index (ordinal plus one) and the cursor position (offset plus
 * ordinal) must stay aligned. The key lives in an autoincrement "_id" column, so inserting an
 * entity with a null id makes SQLite assign one, which updateKeyAfterInsert copies back onto the
 * entity.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMIC_DOWNLOAD_DATA".
*/
public class ComicDownloadDataDao extends AbstractDao<ComicDownloadData, Long> {

    public static final String TABLENAME = "COMIC_DOWNLOAD_DATA";

    /**
     * Properties of entity ComicDownloadData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named "_id" rather than ID, unlike the other columns, so queries must
         * use this Property's column name instead of an upper-cased field name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comic_id = new Property(1, long.class, "comic_id", false, "COMIC_ID");
        public final static Property Ep_id = new Property(2, long.class, "ep_id", false, "EP_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Totalbytes = new Property(4, Long.class, "totalbytes", false, "TOTALBYTES");
        public final static Property Finish_time = new Property(5, Long.class, "finish_time", false, "FINISH_TIME");
        public final static Property Frameinfo = new Property(6, String.class, "frameinfo", false, "FRAMEINFO");
    };


    public ComicDownloadDataDao(DaoConfig config) {
        super(config);
    }
    
    public ComicDownloadDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so an id is not
        // reused after its row is deleted. COMIC_ID, EP_ID and FRAMEINFO are NOT NULL, matching
        // the three unconditional binds in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_DOWNLOAD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER NOT NULL ," + // 1: comic_id
                "\"EP_ID\" INTEGER NOT NULL ," + // 2: ep_id
                "\"STATUS\" INTEGER," + // 3: status
                "\"TOTALBYTES\" INTEGER," + // 4: totalbytes
                "\"FINISH_TIME\" INTEGER," + // 5: finish_time
                "\"FRAMEINFO\" TEXT NOT NULL );"); // 6: frameinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_DOWNLOAD_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ComicDownloadData entity) {
        // Clearing first keeps a reused statement from carrying a previous entity's values into
        // columns that are skipped below for null.
        stmt.clearBindings();
 
        // Leaving the id unbound inserts NULL into the autoincrement key, which makes SQLite
        // generate it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally, so an entity whose comic or episode id was
        // never set is stored with 0.
        stmt.bindLong(2, entity.getComic_id());
        stmt.bindLong(3, entity.getEp_id());
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        Long totalbytes = entity.getTotalbytes();
        if (totalbytes != null) {
            stmt.bindLong(5, totalbytes);
        }
 
        Long finish_time = entity.getFinish_time();
        if (finish_time != null) {
            stmt.bindLong(6, finish_time);
        }
        // Bound without a null check: an entity whose frameinfo is null cannot be inserted, since
        // bindString rejects null and the column is NOT NULL.
        stmt.bindString(7, entity.getFrameinfo());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a row without a key, because getLong alone cannot yield null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ComicDownloadData readEntity(Cursor cursor, int offset) {
        // Columns 1, 2 and 6 are read without isNull because they are NOT NULL in the table; the
        // others may be NULL and become null.
        ComicDownloadData entity = new ComicDownloadData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // comic_id
            cursor.getLong(offset + 2), // ep_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // totalbytes
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // finish_time
            cursor.getString(offset + 6) // frameinfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ComicDownloadData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComic_id(cursor.getLong(offset + 1));
        entity.setEp_id(cursor.getLong(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTotalbytes(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFinish_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFrameinfo(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ComicDownloadData entity, long rowId) {
        // rowId is the autoincrement value SQLite assigned, or the id that was bound; storing it
        // lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ComicDownloadData entity) {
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
