/*
 * Maps AnimeInfoData objects to rows of the ANIME_INFO_DATA table and back, on top of the greenDAO
 * AbstractDao base class. The base class fills its prepared insert and update statements through
 * bindValues and builds or refreshes objects from query cursors through the two readEntity
 * methods. All of these rely on one column order: a Property's ordinal is the column's position in
 * createTable and its cursor offset, and the statement parameter index is that ordinal plus one.
 * Adding or moving a column means changing Properties, createTable, bindValues, both readEntity
 * methods and the entity constructor together.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ANIME_INFO_DATA".
 */
public class AnimeInfoDataDao extends AbstractDao<AnimeInfoData, Long> {

    public static final String TABLENAME = "ANIME_INFO_DATA";

    /**
     * Properties of entity AnimeInfoData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set marks the column that getKey and readKey work
         * on. It is a nullable Long, so an entity that has not been saved yet can carry no key.
         */
        public final static Property Anime_id = new Property(0, Long.class, "anime_id", true, "ANIME_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property Cover_url = new Property(3, String.class, "cover_url", false, "COVER_URL");
        public final static Property Info_update_time = new Property(4, long.class, "info_update_time", false, "INFO_UPDATE_TIME");
        public final static Property List_update_time = new Property(5, long.class, "list_update_time", false, "LIST_UPDATE_TIME");
        public final static Property Ext_list = new Property(6, String.class, "ext_list", false, "EXT_LIST");
        /**
         * The primitive float is stored in a REAL NOT NULL column. It is widened to double when
         * bound and narrowed back to float when read, so a value such as 4.5f round-trips
         * unchanged.
         */
        public final static Property Rating = new Property(7, float.class, "rating", false, "RATING");
        public final static Property Share_url = new Property(8, String.class, "share_url", false, "SHARE_URL");
    };


    public AnimeInfoDataDao(DaoConfig config) {
        super(config);
    }
    
    public AnimeInfoDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix ends with a space so it joins cleanly to the table name. With ifNotExists
        // false, creating a table that already exists makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ANIME_ID is declared INTEGER PRIMARY KEY without AUTOINCREMENT, so it becomes the
        // table's rowid. An insert that binds an id stores that value as the rowid, and an insert
        // that leaves it NULL gets a rowid chosen by SQLite. NOT NULL appears only on the
        // primitive-backed columns, which bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"ANIME_INFO_DATA\" (" + //
                "\"ANIME_ID\" INTEGER PRIMARY KEY ," + // 0: anime_id
                "\"TITLE\" TEXT," + // 1: title
                "\"SUMMARY\" TEXT," + // 2: summary
                "\"COVER_URL\" TEXT," + // 3: cover_url
                "\"INFO_UPDATE_TIME\" INTEGER NOT NULL ," + // 4: info_update_time
                "\"LIST_UPDATE_TIME\" INTEGER NOT NULL ," + // 5: list_update_time
                "\"EXT_LIST\" TEXT," + // 6: ext_list
                "\"RATING\" REAL NOT NULL ," + // 7: rating
                "\"SHARE_URL\" TEXT);"); // 8: share_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANIME_INFO_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnimeInfoData entity) {
        // The compiled statement is reused from entity to entity. Clearing it first resets every
        // parameter to NULL, so a field skipped below because it is null is stored as NULL instead
        // of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Parameter indexes are one-based and equal the Property ordinal plus one. For example,
        // anime_id (ordinal 0) binds at 1 and share_url (ordinal 8) binds at 9.
        Long anime_id = entity.getAnime_id();
        if (anime_id != null) {
            stmt.bindLong(1, anime_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(4, cover_url);
        }
        // Both update times are primitive longs mapped to NOT NULL columns, so they are bound with
        // no null check.
        stmt.bindLong(5, entity.getInfo_update_time());
        stmt.bindLong(6, entity.getList_update_time());
 
        String ext_list = entity.getExt_list();
        if (ext_list != null) {
            stmt.bindString(7, ext_list);
        }
        stmt.bindDouble(8, entity.getRating());
 
        String share_url = entity.getShare_url();
        if (share_url != null) {
            stmt.bindString(9, share_url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column: 0 when the row starts at the
        // first column, larger when other columns come before it. A NULL key is returned as null
        // rather than as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnimeInfoData readEntity(Cursor cursor, int offset) {
        // Passes all nine columns to the constructor in ordinal order. Key and text columns go
        // through isNull so that SQL NULL becomes Java null, while the NOT NULL numeric columns
        // are read directly.
        AnimeInfoData entity = new AnimeInfoData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // anime_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover_url
            cursor.getLong(offset + 4), // info_update_time
            cursor.getLong(offset + 5), // list_update_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ext_list
            cursor.getFloat(offset + 7), // rating
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // share_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AnimeInfoData entity, int offset) {
        // Overwrites every field of an existing object in place, using the same offsets and null
        // handling as the constructor-based readEntity above; the two must change together.
        entity.setAnime_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInfo_update_time(cursor.getLong(offset + 4));
        entity.setList_update_time(cursor.getLong(offset + 5));
        entity.setExt_list(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRating(cursor.getFloat(offset + 7));
        entity.setShare_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnimeInfoData entity, long rowId) {
        // rowId is the new row's SQLite rowid, and ANIME_ID is the rowid alias, so this is the
        // stored anime_id. Writing it back gives an entity inserted with a null id its key.
        entity.setAnime_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnimeInfoData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getAnime_id();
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
