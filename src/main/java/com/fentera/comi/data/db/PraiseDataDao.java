package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRAISE_DATA".
 */
public class PraiseDataDao extends AbstractDao<PraiseData, Long> {

    public static final String TABLENAME = "PRAISE_DATA";

    /**
     * Properties of entity PraiseData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is a boxed Long with the primary-key flag, so a PraiseData can exist with a null
         * key until it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Praise_type = new Property(1, String.class, "praise_type", false, "PRAISE_TYPE");
        public final static Property Comment_id = new Property(2, long.class, "comment_id", false, "COMMENT_ID");
        public final static Property Post_id = new Property(3, long.class, "post_id", false, "POST_ID");
        public final static Property Comic_id = new Property(4, long.class, "comic_id", false, "COMIC_ID");
        public final static Property Ep_id = new Property(5, long.class, "ep_id", false, "EP_ID");
        /**
         * As a worked case, ordinal 6 means prase is bound at index 7 and read from cursor column
         * offset + 6.
         */
        public final static Property Prase = new Property(6, int.class, "prase", false, "PRASE");
        public final static Property Ccid = new Property(7, String.class, "ccid", false, "CCID");
        public final static Property Sync = new Property(8, int.class, "sync", false, "SYNC");
        public final static Property Reply_id = new Property(9, long.class, "reply_id", false, "REPLY_ID");
        public final static Property Update_time = new Property(10, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Cctoken = new Property(11, String.class, "cctoken", false, "CCTOKEN");
        public final static Property User_type = new Property(12, int.class, "user_type", false, "USER_TYPE");
        /**
         * The last ordinal is 13, so a full entity spans 14 consecutive cursor columns starting at
         * offset.
         */
        public final static Property Praise_time = new Property(13, long.class, "praise_time", false, "PRAISE_TIME");
    };


    public PraiseDataDao(DaoConfig config) {
        super(config);
    }
    
    public PraiseDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, PRAISE_TYPE, CCID and CCTOKEN may hold NULL, and every primitive field maps to
        // a NOT NULL INTEGER column. AUTOINCREMENT keeps SQLite from reusing the ids of deleted
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"PRAISE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRAISE_TYPE\" TEXT," + // 1: praise_type
                "\"COMMENT_ID\" INTEGER NOT NULL ," + // 2: comment_id
                "\"POST_ID\" INTEGER NOT NULL ," + // 3: post_id
                "\"COMIC_ID\" INTEGER NOT NULL ," + // 4: comic_id
                "\"EP_ID\" INTEGER NOT NULL ," + // 5: ep_id
                "\"PRASE\" INTEGER NOT NULL ," + // 6: prase
                "\"CCID\" TEXT," + // 7: ccid
                "\"SYNC\" INTEGER NOT NULL ," + // 8: sync
                "\"REPLY_ID\" INTEGER NOT NULL ," + // 9: reply_id
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 10: update_time
                "\"CCTOKEN\" TEXT," + // 11: cctoken
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 12: user_type
                "\"PRAISE_TIME\" INTEGER NOT NULL );"); // 13: praise_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRAISE_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PraiseData entity) {
        // This is required because the four nullable columns are bound only when non-null.
        // Clearing makes a skipped parameter NULL instead of a value left from the last entity
        // bound to this reused statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String praise_type = entity.getPraise_type();
        if (praise_type != null) {
            stmt.bindString(2, praise_type);
        }
        // Primitive fields are bound unconditionally. prase, sync and user_type are ints widened
        // to long, and readEntity narrows them back with getInt.
        stmt.bindLong(3, entity.getComment_id());
        stmt.bindLong(4, entity.getPost_id());
        stmt.bindLong(5, entity.getComic_id());
        stmt.bindLong(6, entity.getEp_id());
        stmt.bindLong(7, entity.getPrase());
 
        // ccid is bound at 8 because its ordinal is 7. The numbers skipped by the null checks are
        // still reserved for their columns.
        String ccid = entity.getCcid();
        if (ccid != null) {
            stmt.bindString(8, ccid);
        }
        stmt.bindLong(9, entity.getSync());
        stmt.bindLong(10, entity.getReply_id());
        stmt.bindLong(11, entity.getUpdate_time());
 
        // cctoken has ordinal 11, so it is bound at 12.
        String cctoken = entity.getCctoken();
        if (cctoken != null) {
            stmt.bindString(12, cctoken);
        }
        stmt.bindLong(13, entity.getUser_type());
        stmt.bindLong(14, entity.getPraise_time());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes back as a boxed Long, and a NULL in the key column gives null rather than
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PraiseData readEntity(Cursor cursor, int offset) {
        // The arguments must follow the PraiseData constructor's parameter order. The trailing
        // comments name the field each cursor column fills.
        PraiseData entity = new PraiseData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // praise_type
            cursor.getLong(offset + 2), // comment_id
            cursor.getLong(offset + 3), // post_id
            cursor.getLong(offset + 4), // comic_id
            cursor.getLong(offset + 5), // ep_id
            cursor.getInt(offset + 6), // prase
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ccid
            cursor.getInt(offset + 8), // sync
            cursor.getLong(offset + 9), // reply_id
            cursor.getLong(offset + 10), // update_time
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cctoken
            cursor.getInt(offset + 12), // user_type
            cursor.getLong(offset + 13) // praise_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PraiseData entity, int offset) {
        // This fills an existing object in place with the same mapping as the constructor form
        // above, so the two must change together when a column is added or moved.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPraise_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComment_id(cursor.getLong(offset + 2));
        entity.setPost_id(cursor.getLong(offset + 3));
        entity.setComic_id(cursor.getLong(offset + 4));
        entity.setEp_id(cursor.getLong(offset + 5));
        entity.setPrase(cursor.getInt(offset + 6));
        entity.setCcid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSync(cursor.getInt(offset + 8));
        entity.setReply_id(cursor.getLong(offset + 9));
        entity.setUpdate_time(cursor.getLong(offset + 10));
        entity.setCctoken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_type(cursor.getInt(offset + 12));
        entity.setPraise_time(cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PraiseData entity, long rowId) {
        // rowId is the _id SQLite just generated or accepted. Writing it back keeps the object's
        // key in step with its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PraiseData entity) {
        // The result is null both for a null entity and for one whose id has not been set.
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
