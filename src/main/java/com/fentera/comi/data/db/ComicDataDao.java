/*
 * Maps ComicData objects to rows of the COMIC_DATA table for greenDAO's AbstractDao, which calls
 * these methods when it inserts, loads or refreshes entities. The column order is fixed in four
 * places that must agree: each Property ordinal, the CREATE TABLE column list, the 1-based indices
 * in bindValues (ordinal plus one) and the cursor positions in both readEntity methods (offset
 * plus ordinal). COMIC_ID is declared INTEGER PRIMARY KEY, so it is SQLite's rowid: an entity
 * inserted with a null id gets one from SQLite, copied back through updateKeyAfterInsert.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMIC_DATA".
*/
public class ComicDataDao extends AbstractDao<ComicData, Long> {

    /**
     * Table name for queries; it must match the quoted name hard-coded in the createTable and
     * dropTable SQL strings.
     */
    public static final String TABLENAME = "COMIC_DATA";

    /**
     * Properties of entity ComicData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag). Ordinals double as cursor column offsets
         * in readEntity, so inserting a property means renumbering every later one and shifting
         * the matching SQL, bind and read positions.
         */
        public final static Property Comic_id = new Property(0, Long.class, "comic_id", true, "COMIC_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Source = new Property(3, String.class, "source", false, "SOURCE");
        public final static Property Summary = new Property(4, String.class, "summary", false, "SUMMARY");
        public final static Property Cover_url = new Property(5, String.class, "cover_url", false, "COVER_URL");
        /**
         * Both update times are nullable Longs kept in INTEGER columns; a missing time is stored
         * as SQL NULL and read back as null, not 0.
         */
        public final static Property Info_update_time = new Property(6, Long.class, "info_update_time", false, "INFO_UPDATE_TIME");
        public final static Property List_update_time = new Property(7, Long.class, "list_update_time", false, "LIST_UPDATE_TIME");
        /**
         * Weekday is an Integer in an INTEGER column: bindValues widens it with bindLong and the
         * readers narrow it back with getInt.
         */
        public final static Property Weekday = new Property(8, Integer.class, "weekday", false, "WEEKDAY");
        public final static Property Vecweekday = new Property(9, String.class, "vecweekday", false, "VECWEEKDAY");
        public final static Property Update_txt = new Property(10, String.class, "update_txt", false, "UPDATE_TXT");
        public final static Property Ext_list = new Property(11, String.class, "ext_list", false, "EXT_LIST");
        public final static Property Cover_large = new Property(12, String.class, "cover_large", false, "COVER_LARGE");
        /**
         * The one property typed as primitive long; it maps to the only NOT NULL column, AUTH_ID,
         * so it is always written and never left NULL.
         */
        public final static Property Auth_id = new Property(13, long.class, "auth_id", false, "AUTH_ID");
        public final static Property Auth_icon = new Property(14, String.class, "auth_icon", false, "AUTH_ICON");
        public final static Property Notice_icon = new Property(15, String.class, "notice_icon", false, "NOTICE_ICON");
        public final static Property Notice = new Property(16, String.class, "notice", false, "NOTICE");
        public final static Property Rating = new Property(17, String.class, "rating", false, "RATING");
        public final static Property Summary_lite = new Property(18, String.class, "summary_lite", false, "SUMMARY_LITE");
        public final static Property Flag = new Property(19, String.class, "flag", false, "FLAG");
        public final static Property Avatar = new Property(20, String.class, "avatar", false, "AVATAR");
        public final static Property Actor_list = new Property(21, String.class, "actor_list", false, "ACTOR_LIST");
    };


    /**
     * Builds the DAO without a session; the second constructor also passes the DaoSession that
     * owns it.
     */
    public ComicDataDao(DaoConfig config) {
        super(config);
    }
    
    public ComicDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "COMIC_DATA"
        // (...), so running it on a database that already has the table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMIC_ID INTEGER PRIMARY KEY makes the key an alias of the SQLite rowid, so leaving it
        // unbound lets SQLite pick the next id. AUTH_ID is the only NOT NULL column, matching its
        // unconditional bind in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_DATA\" (" + //
                "\"COMIC_ID\" INTEGER PRIMARY KEY UNIQUE ," + // 0: comic_id
                "\"TITLE\" TEXT," + // 1: title
                "\"AUTHOR\" TEXT," + // 2: author
                "\"SOURCE\" TEXT," + // 3: source
                "\"SUMMARY\" TEXT," + // 4: summary
                "\"COVER_URL\" TEXT," + // 5: cover_url
                "\"INFO_UPDATE_TIME\" INTEGER," + // 6: info_update_time
                "\"LIST_UPDATE_TIME\" INTEGER," + // 7: list_update_time
                "\"WEEKDAY\" INTEGER," + // 8: weekday
                "\"VECWEEKDAY\" TEXT," + // 9: vecweekday
                "\"UPDATE_TXT\" TEXT," + // 10: update_txt
                "\"EXT_LIST\" TEXT," + // 11: ext_list
                "\"COVER_LARGE\" TEXT," + // 12: cover_large
                "\"AUTH_ID\" INTEGER NOT NULL ," + // 13: auth_id
                "\"AUTH_ICON\" TEXT," + // 14: auth_icon
                "\"NOTICE_ICON\" TEXT," + // 15: notice_icon
                "\"NOTICE\" TEXT," + // 16: notice
                "\"RATING\" TEXT," + // 17: rating
                "\"SUMMARY_LITE\" TEXT," + // 18: summary_lite
                "\"FLAG\" TEXT," + // 19: flag
                "\"AVATAR\" TEXT," + // 20: avatar
                "\"ACTOR_LIST\" TEXT);"); // 21: actor_list
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this gives DROP TABLE "COMIC_DATA", which fails if the table is
        // absent; true adds IF EXISTS and turns that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ComicData entity) {
        // Clearing first matters because the statement is reused across inserts: a column skipped
        // below for a null value must end up NULL, not keep the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        // A null key is left unbound, so the insert writes NULL into the rowid column and SQLite
        // assigns a fresh id, which updateKeyAfterInsert then stores on the entity.
        Long comic_id = entity.getComic_id();
        if (comic_id != null) {
            stmt.bindLong(1, comic_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(6, cover_url);
        }
 
        Long info_update_time = entity.getInfo_update_time();
        if (info_update_time != null) {
            stmt.bindLong(7, info_update_time);
        }
 
        Long list_update_time = entity.getList_update_time();
        if (list_update_time != null) {
            stmt.bindLong(8, list_update_time);
        }
 
        Integer weekday = entity.getWeekday();
        if (weekday != null) {
            // The Integer is unboxed and widened to long, since SQLiteStatement has no int bind.
            stmt.bindLong(9, weekday);
        }
 
        String vecweekday = entity.getVecweekday();
        if (vecweekday != null) {
            stmt.bindString(10, vecweekday);
        }
 
        String update_txt = entity.getUpdate_txt();
        if (update_txt != null) {
            stmt.bindString(11, update_txt);
        }
 
        String ext_list = entity.getExt_list();
        if (ext_list != null) {
            stmt.bindString(12, ext_list);
        }
 
        String cover_large = entity.getCover_large();
        if (cover_large != null) {
            stmt.bindString(13, cover_large);
        }
        // No null check here because getAuth_id returns a primitive; index 14 is ordinal 13 plus
        // one.
        stmt.bindLong(14, entity.getAuth_id());
 
        String auth_icon = entity.getAuth_icon();
        if (auth_icon != null) {
            stmt.bindString(15, auth_icon);
        }
 
        String notice_icon = entity.getNotice_icon();
        if (notice_icon != null) {
            stmt.bindString(16, notice_icon);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(17, notice);
        }
 
        String rating = entity.getRating();
        if (rating != null) {
            stmt.bindString(18, rating);
        }
 
        String summary_lite = entity.getSummary_lite();
        if (summary_lite != null) {
            stmt.bindString(19, summary_lite);
        }
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(20, flag);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(21, avatar);
        }
 
        String actor_list = entity.getActor_list();
        if (actor_list != null) {
            // Index 22 is the last column, so the highest bind index equals the 22 columns of
            // COMIC_DATA; adding a column means adding a bind at 23.
            stmt.bindString(22, actor_list);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for SQL NULL, because getLong alone
        // cannot yield null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ComicData readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 22 consecutive cursor columns starting at offset; with offset
        // 5, for example, the title comes from column 6. The argument order must match ComicData's
        // all-fields constructor. Each nullable column is tested with isNull first because
        // getLong, getInt and the boxed constructor parameters would otherwise give a number
        // instead of null.
        ComicData entity = new ComicData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // comic_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // summary
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_url
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // info_update_time
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // list_update_time
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // weekday
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // vecweekday
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // update_txt
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ext_list
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cover_large
            cursor.getLong(offset + 13), // auth_id
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // auth_icon
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // notice_icon
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // notice
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // rating
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // summary_lite
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // flag
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // avatar
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // actor_list
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ComicData entity, int offset) {
        // Refreshes an existing instance in place, using the same column layout as the
        // constructor-based readEntity, so code already holding this object sees the reloaded
        // values.
        entity.setComic_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInfo_update_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setList_update_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setWeekday(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setVecweekday(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdate_txt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExt_list(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCover_large(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // AUTH_ID is read without an isNull check, since the setter takes a primitive and the
        // column is declared NOT NULL.
        entity.setAuth_id(cursor.getLong(offset + 13));
        entity.setAuth_icon(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNotice_icon(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNotice(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRating(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSummary_lite(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFlag(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAvatar(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setActor_list(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ComicData entity, long rowId) {
        // rowId is the rowid SQLite reports for the insert; since COMIC_ID aliases the rowid, it
        // is the id SQLite chose when none was bound, or the bound id otherwise.
        entity.setComic_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ComicData entity) {
        // A null entity yields a null key instead of an exception; a non-null entity can still
        // return null while its comic_id is unset.
        if(entity != null) {
            return entity.getComic_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks ComicData as mutable, so the base class may write the generated key
        // back into the entity after an insert.
        return true;
    }
    
}
