/*
 * Maps ComicExtV34 objects to the two-column COMIC_EXT_V34 table for greenDAO's AbstractDao, keyed
 * by comic id with a nullable JSON text. The key is a primitive long, so it is always bound and
 * never null: the caller supplies the id, and an entity that never had one set is stored under 0.
 * Property ordinals, the CREATE TABLE column order, the bind indices and the cursor positions must
 * stay aligned.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMIC_EXT_V34".
*/
public class ComicExtV34Dao extends AbstractDao<ComicExtV34, Long> {

    public static final String TABLENAME = "COMIC_EXT_V34";

    /**
     * Properties of entity ComicExtV34.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Comic_id = new Property(0, long.class, "comic_id", true, "COMIC_ID");
        public final static Property Comic_ext_json = new Property(1, String.class, "comic_ext_json", false, "COMIC_EXT_JSON");
    };


    public ComicExtV34Dao(DaoConfig config) {
        super(config);
    }
    
    public ComicExtV34Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMIC_ID INTEGER PRIMARY KEY makes the comic id the rowid; because a value is always
        // bound, inserting a second row with the same id fails on the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_EXT_V34\" (" + //
                "\"COMIC_ID\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: comic_id
                "\"COMIC_EXT_JSON\" TEXT);"); // 1: comic_ext_json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_EXT_V34\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ComicExtV34 entity) {
        stmt.clearBindings();
        // The key is bound unconditionally because it is primitive; a default-constructed entity
        // therefore writes comic id 0.
        stmt.bindLong(1, entity.getComic_id());
 
        String comic_ext_json = entity.getComic_ext_json();
        if (comic_ext_json != null) {
            stmt.bindString(2, comic_ext_json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the other DAOs this reads the key with no isNull check, matching the NOT NULL key
        // column.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ComicExtV34 readEntity(Cursor cursor, int offset) {
        ComicExtV34 entity = new ComicExtV34( //
            cursor.getLong(offset + 0), // comic_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // comic_ext_json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ComicExtV34 entity, int offset) {
        entity.setComic_id(cursor.getLong(offset + 0));
        entity.setComic_ext_json(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ComicExtV34 entity, long rowId) {
        // Because COMIC_ID is the rowid and is always bound, rowId equals the id that was bound:
        // inserting comic 42 returns 42 and setComic_id(42) leaves the entity unchanged.
        entity.setComic_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ComicExtV34 entity) {
        if(entity != null) {
            return entity.getComic_id();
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
