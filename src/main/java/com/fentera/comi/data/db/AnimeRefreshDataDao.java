/*
 * Maps AnimeRefreshData to the two-column ANIME_REFRESH_DATA table for the greenDAO base class: an
 * anime id key and one JSON text column. Its key is a primitive long that bindValues binds on
 * every insert, so the stored id is always the caller's value, 0 if never set, and never one
 * picked by SQLite. A second row with an id already present breaks the primary key.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ANIME_REFRESH_DATA".
 */
public class AnimeRefreshDataDao extends AbstractDao<AnimeRefreshData, Long> {

    public static final String TABLENAME = "ANIME_REFRESH_DATA";

    /**
     * Properties of entity AnimeRefreshData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A primitive long.class key, unlike the nullable Long keys of the other tables, so
         * readKey and getKey never see a missing key.
         */
        public final static Property Anime_id = new Property(0, long.class, "anime_id", true, "ANIME_ID");
        public final static Property Json_str = new Property(1, String.class, "json_str", false, "JSON_STR");
    };


    public AnimeRefreshDataDao(DaoConfig config) {
        super(config);
    }
    
    public AnimeRefreshDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL matches the primitive key. The column is still INTEGER PRIMARY KEY, so it
        // doubles as the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"ANIME_REFRESH_DATA\" (" + //
                "\"ANIME_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: anime_id
                "\"JSON_STR\" TEXT);"); // 1: json_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANIME_REFRESH_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnimeRefreshData entity) {
        // Clearing resets JSON_STR to NULL, so an entity whose json_str is null does not inherit
        // the previous entity's text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAnime_id());
 
        String json_str = entity.getJson_str();
        if (json_str != null) {
            stmt.bindString(2, json_str);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed, because the key column is NOT NULL and every row has a value.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnimeRefreshData readEntity(Cursor cursor, int offset) {
        AnimeRefreshData entity = new AnimeRefreshData( //
            cursor.getLong(offset + 0), // anime_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // json_str
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AnimeRefreshData entity, int offset) {
        entity.setAnime_id(cursor.getLong(offset + 0));
        entity.setJson_str(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnimeRefreshData entity, long rowId) {
        // The key column is the rowid alias, so rowId equals the anime_id that bindValues bound,
        // and this writes the same value back.
        entity.setAnime_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnimeRefreshData entity) {
        // The primitive id is boxed, so any non-null entity yields a non-null key.
        if(entity != null) {
            return entity.getAnime_id();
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
