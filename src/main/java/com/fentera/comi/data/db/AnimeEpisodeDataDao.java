/*
 * Maps AnimeEpisodeData to the SQLite table ANIME_EPISODE_DATA through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes one entity into a reused prepared
 * statement, and both readEntity forms build or refill an entity from a cursor row. Four orderings
 * must stay in step: the Properties ordinals, the column order in CREATE TABLE, the one-based bind
 * indexes and the zero-based cursor offsets. After an insert, the new row ID becomes the entity's
 * key.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ANIME_EPISODE_DATA".
 */
public class AnimeEpisodeDataDao extends AbstractDao<AnimeEpisodeData, Long> {

    public static final String TABLENAME = "ANIME_EPISODE_DATA";

    /**
     * Properties of entity AnimeEpisodeData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the cursor offset of the column, and true marks _id as the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ep_id = new Property(1, long.class, "ep_id", false, "EP_ID");
        public final static Property Anime_id = new Property(2, long.class, "anime_id", false, "ANIME_ID");
        public final static Property Update_data = new Property(3, String.class, "update_data", false, "UPDATE_DATA");
        public final static Property Update_time = new Property(4, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Play_url = new Property(5, String.class, "play_url", false, "PLAY_URL");
        public final static Property Ep_title = new Property(6, String.class, "ep_title", false, "EP_TITLE");
        public final static Property Ep_order = new Property(7, int.class, "ep_order", false, "EP_ORDER");
    };


    public AnimeEpisodeDataDao(DaoConfig config) {
        super(config);
    }
    
    public AnimeEpisodeDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running the creation again on an existing table is a no-op instead
        // of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every NOT NULL column backs a primitive field, and the TEXT columns back nullable
        // Strings.
        db.execSQL("CREATE TABLE " + constraint + "\"ANIME_EPISODE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EP_ID\" INTEGER NOT NULL ," + // 1: ep_id
                "\"ANIME_ID\" INTEGER NOT NULL ," + // 2: anime_id
                "\"UPDATE_DATA\" TEXT," + // 3: update_data
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 4: update_time
                "\"PLAY_URL\" TEXT," + // 5: play_url
                "\"EP_TITLE\" TEXT," + // 6: ep_title
                "\"EP_ORDER\" INTEGER NOT NULL );"); // 7: ep_order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANIME_EPISODE_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnimeEpisodeData entity) {
        // The statement is reused across entities. Null Strings are skipped rather than bound, so
        // without this clear they would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so it inserts as NULL and SQLite assigns a new row ID.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are one-based: each column's offset plus 1, so ep_id at offset 1 binds to
        // slot 2.
        stmt.bindLong(2, entity.getEp_id());
        stmt.bindLong(3, entity.getAnime_id());
 
        String update_data = entity.getUpdate_data();
        if (update_data != null) {
            stmt.bindString(4, update_data);
        }
        stmt.bindLong(5, entity.getUpdate_time());
 
        String play_url = entity.getPlay_url();
        if (play_url != null) {
            stmt.bindString(6, play_url);
        }
 
        String ep_title = entity.getEp_title();
        if (ep_title != null) {
            stmt.bindString(7, ep_title);
        }
        stmt.bindLong(8, entity.getEp_order());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0 and is null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnimeEpisodeData readEntity(Cursor cursor, int offset) {
        // Every read is shifted by offset. For example, with offset 3 the id comes from column 3
        // and ep_order from column 10.
        AnimeEpisodeData entity = new AnimeEpisodeData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ep_id
            cursor.getLong(offset + 2), // anime_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // update_data
            cursor.getLong(offset + 4), // update_time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // play_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ep_title
            cursor.getInt(offset + 7) // ep_order
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AnimeEpisodeData entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEp_id(cursor.getLong(offset + 1));
        entity.setAnime_id(cursor.getLong(offset + 2));
        entity.setUpdate_data(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdate_time(cursor.getLong(offset + 4));
        entity.setPlay_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEp_title(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEp_order(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnimeEpisodeData entity, long rowId) {
        // Storing rowId in the entity lets later updates and deletes find its row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnimeEpisodeData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks this entity type as one the base DAO may update.
        return true;
    }

}
