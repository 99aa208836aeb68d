/*
 * Maps FavoritesV16Data objects to the FAVORITES_V16_DATA table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues turns an entity into statement
 * parameters for writes. readEntity and readKey turn a cursor row back into an entity or its key.
 * Properties index n, cursor column offset + n and statement parameter n + 1 all name the same
 * column, so adding or reordering a column means changing every method together. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITES_V16_DATA".
 */
public class FavoritesV16DataDao extends AbstractDao<FavoritesV16Data, Long> {

    public static final String TABLENAME = "FAVORITES_V16_DATA";

    /**
     * Properties of entity FavoritesV16Data.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property maps to the _id column and is the only property whose primary-key flag
         * is true.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comic_id = new Property(1, long.class, "comic_id", false, "COMIC_ID");
        public final static Property Favor_time = new Property(2, long.class, "favor_time", false, "FAVOR_TIME");
        public final static Property Favor_type = new Property(3, int.class, "favor_type", false, "FAVOR_TYPE");
        public final static Property Ccid = new Property(4, String.class, "ccid", false, "CCID");
        public final static Property Sync_status = new Property(5, int.class, "sync_status", false, "SYNC_STATUS");
        public final static Property Notify_ep = new Property(6, long.class, "notify_ep", false, "NOTIFY_EP");
        public final static Property Favor_ep_id = new Property(7, long.class, "favor_ep_id", false, "FAVOR_EP_ID");
        public final static Property Favor_operate_pos = new Property(8, String.class, "favor_operate_pos", false, "FAVOR_OPERATE_POS");
        public final static Property Favor_for = new Property(9, int.class, "favor_for", false, "FAVOR_FOR");
    };


    public FavoritesV16DataDao(DaoConfig config) {
        super(config);
    }
    
    public FavoritesV16DataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FAVOR_FOR is the only column with a DEFAULT. It applies only to inserts that omit the
        // column, which bindValues never does.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITES_V16_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER NOT NULL ," + // 1: comic_id
                "\"FAVOR_TIME\" INTEGER NOT NULL ," + // 2: favor_time
                "\"FAVOR_TYPE\" INTEGER NOT NULL ," + // 3: favor_type
                "\"CCID\" TEXT," + // 4: ccid
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 5: sync_status
                "\"NOTIFY_EP\" INTEGER NOT NULL ," + // 6: notify_ep
                "\"FAVOR_EP_ID\" INTEGER NOT NULL ," + // 7: favor_ep_id
                "\"FAVOR_OPERATE_POS\" TEXT," + // 8: favor_operate_pos
                "\"FAVOR_FOR\" INTEGER NOT NULL DEFAULT 1 );"); // 9: favor_for
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITES_V16_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FavoritesV16Data entity) {
        // Bindings persist on a statement until cleared. A null ccid or favor_operate_pos is
        // skipped rather than bound, so without this clear the previous entity's value would be
        // written again.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, letting the AUTOINCREMENT key supply the value on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters are 1-based, one more than the Properties index: comic_id is
        // property 1 and parameter 2.
        stmt.bindLong(2, entity.getComic_id());
        stmt.bindLong(3, entity.getFavor_time());
        // int fields are bound with bindLong, which widens them without loss.
        stmt.bindLong(4, entity.getFavor_type());
 
        String ccid = entity.getCcid();
        if (ccid != null) {
            stmt.bindString(5, ccid);
        }
        stmt.bindLong(6, entity.getSync_status());
        stmt.bindLong(7, entity.getNotify_ep());
        stmt.bindLong(8, entity.getFavor_ep_id());
 
        String favor_operate_pos = entity.getFavor_operate_pos();
        if (favor_operate_pos != null) {
            stmt.bindString(9, favor_operate_pos);
        }
        // Always bound, so an entity made with the no-argument constructor writes 0, not the
        // column default of 1.
        stmt.bindLong(10, entity.getFavor_for());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0. A NULL there gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoritesV16Data readEntity(Cursor cursor, int offset) {
        // offset lets this row layout be read from a cursor where this table's columns start part
        // way along; table column k is at cursor column offset + k. With offset 3, for example,
        // comic_id comes from cursor column 4 and favor_for from column 12. Key and TEXT columns
        // check isNull first, while NOT NULL columns are read directly.
        FavoritesV16Data entity = new FavoritesV16Data( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // comic_id
            cursor.getLong(offset + 2), // favor_time
            cursor.getInt(offset + 3), // favor_type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ccid
            cursor.getInt(offset + 5), // sync_status
            cursor.getLong(offset + 6), // notify_ep
            cursor.getLong(offset + 7), // favor_ep_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // favor_operate_pos
            cursor.getInt(offset + 9) // favor_for
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoritesV16Data entity, int offset) {
        // Fills an existing instance in place, using the same offset mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComic_id(cursor.getLong(offset + 1));
        entity.setFavor_time(cursor.getLong(offset + 2));
        entity.setFavor_type(cursor.getInt(offset + 3));
        entity.setCcid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSync_status(cursor.getInt(offset + 5));
        entity.setNotify_ep(cursor.getLong(offset + 6));
        entity.setFavor_ep_id(cursor.getLong(offset + 7));
        entity.setFavor_operate_pos(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFavor_for(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FavoritesV16Data entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Writing it back lets later updates and
        // deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavoritesV16Data entity) {
        // A null entity yields a null key rather than an exception.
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
