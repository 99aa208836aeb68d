/*
 * Maps EpisodeData objects to rows of the EPISODE_DATA table as hooks for greenDAO's AbstractDao,
 * which builds and runs the SQL. Property ordinals, the column order in createTable, the bind
 * positions in bindValues and the cursor offsets in both readEntity methods all follow one
 * sequence of thirteen columns, so a column has to be moved in all of them together. Wrapper-typed
 * fields map to nullable columns, while primitive fields map to NOT NULL columns and are read
 * without a null check.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EPISODE_DATA".
 */
public class EpisodeDataDao extends AbstractDao<EpisodeData, Long> {

    /**
     * Has to match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "EPISODE_DATA";

    /**
     * Properties of entity EpisodeData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's cursor index. The boolean marks the primary key and
         * is true only for Id, whose column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ep_id = new Property(1, long.class, "ep_id", false, "EP_ID");
        public final static Property Comic_id = new Property(2, long.class, "comic_id", false, "COMIC_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Poster = new Property(4, String.class, "poster", false, "POSTER");
        /**
         * ORDER is an SQL keyword; the column works only because createTable quotes every column
         * name.
         */
        public final static Property Order = new Property(5, Integer.class, "order", false, "ORDER");
        public final static Property Update_date = new Property(6, String.class, "update_date", false, "UPDATE_DATE");
        public final static Property Ep_total_size = new Property(7, Long.class, "ep_total_size", false, "EP_TOTAL_SIZE");
        /**
         * Primitive long, so the column is NOT NULL and an unset value is stored as 0.
         */
        public final static Property Update_time = new Property(8, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Comment_count = new Property(9, int.class, "comment_count", false, "COMMENT_COUNT");
        public final static Property Url = new Property(10, String.class, "url", false, "URL");
        public final static Property Vip = new Property(11, String.class, "vip", false, "VIP");
        public final static Property Product = new Property(12, String.class, "product", false, "PRODUCT");
    };


    /**
     * Form usable without a session; DaoSession calls the two-argument form.
     */
    public EpisodeDataDao(DaoConfig config) {
        super(config);
    }
    
    public EpisodeDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS "EPISODE_DATA" (, which
        // does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, which is why
        // updateKeyAfterInsert can store the insert's rowId as the id. AUTOINCREMENT stops ids of
        // deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"EPISODE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EP_ID\" INTEGER NOT NULL ," + // 1: ep_id
                "\"COMIC_ID\" INTEGER NOT NULL ," + // 2: comic_id
                "\"TITLE\" TEXT," + // 3: title
                "\"POSTER\" TEXT," + // 4: poster
                "\"ORDER\" INTEGER," + // 5: order
                "\"UPDATE_DATE\" TEXT," + // 6: update_date
                "\"EP_TOTAL_SIZE\" INTEGER," + // 7: ep_total_size
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 8: update_time
                "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 9: comment_count
                "\"URL\" TEXT," + // 10: url
                "\"VIP\" TEXT," + // 11: vip
                "\"PRODUCT\" TEXT);"); // 12: product
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EPISODE_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EpisodeData entity) {
        // The statement is reused across entities, and null fields are simply not bound. Without
        // clearing, a null title would keep the previous entity's title; after clearing, unbound
        // parameters are written as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind positions are one more than the Property ordinals: ep_id has ordinal 1 and binds at
        // 2.
        stmt.bindLong(2, entity.getEp_id());
        stmt.bindLong(3, entity.getComic_id());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String poster = entity.getPoster();
        if (poster != null) {
            stmt.bindString(5, poster);
        }
 
        // The Integer is widened to long for bindLong and read back with getInt, so stored values
        // stay within int range.
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(6, order);
        }
 
        String update_date = entity.getUpdate_date();
        if (update_date != null) {
            stmt.bindString(7, update_date);
        }
 
        Long ep_total_size = entity.getEp_total_size();
        if (ep_total_size != null) {
            stmt.bindLong(8, ep_total_size);
        }
        // Primitive fields are always bound, which matches their NOT NULL columns.
        stmt.bindLong(9, entity.getUpdate_time());
        stmt.bindLong(10, entity.getComment_count());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(11, url);
        }
 
        String vip = entity.getVip();
        if (vip != null) {
            stmt.bindString(12, vip);
        }
 
        String product = entity.getProduct();
        if (product != null) {
            stmt.bindString(13, product);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. It is not 0 when a query puts
        // other columns first, and the key is the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EpisodeData readEntity(Cursor cursor, int offset) {
        // With offset 0, cursor column 3 holds title and column 12 holds product. Each nullable
        // column is checked with isNull first because getLong and getInt cannot return null.
        EpisodeData entity = new EpisodeData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ep_id
            cursor.getLong(offset + 2), // comic_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // poster
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // order
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // update_date
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // ep_total_size
            cursor.getLong(offset + 8), // update_time
            cursor.getInt(offset + 9), // comment_count
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // vip
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // product
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EpisodeData entity, int offset) {
        // Fills an existing object in place, using the same offsets as the method above, so an
        // entity already in memory can be refreshed from a row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEp_id(cursor.getLong(offset + 1));
        entity.setComic_id(cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPoster(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdate_date(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEp_total_size(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdate_time(cursor.getLong(offset + 8));
        entity.setComment_count(cursor.getInt(offset + 9));
        entity.setUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVip(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setProduct(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EpisodeData entity, long rowId) {
        // rowId equals _id because _id is the rowid alias, so the entity gets the key SQLite chose
        // and can then be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EpisodeData entity) {
        // A null entity gives a null key instead of an exception; an entity not yet inserted also
        // gives null, because its id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh entities of this type.
        return true;
    }
    
}
