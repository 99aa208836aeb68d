package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LIST_PAGE_DATA".
 */
public class ListPageDataDao extends AbstractDao<ListPageData, Long> {

    public static final String TABLENAME = "LIST_PAGE_DATA";

    /**
     * Properties of entity ListPageData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id and its type is a boxed Long, so an entity can exist without
         * a key before it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Listpage_type = new Property(1, int.class, "listpage_type", false, "LISTPAGE_TYPE");
        public final static Property Listpage_id = new Property(2, long.class, "listpage_id", false, "LISTPAGE_ID");
        public final static Property Listpage_json = new Property(3, String.class, "listpage_json", false, "LISTPAGE_JSON");
    };


    public ListPageDataDao(DaoConfig config) {
        super(config);
    }
    
    public ListPageDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above any ever used in the table, so the ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"LIST_PAGE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LISTPAGE_TYPE\" INTEGER NOT NULL ," + // 1: listpage_type
                "\"LISTPAGE_ID\" INTEGER NOT NULL ," + // 2: listpage_id
                "\"LISTPAGE_JSON\" TEXT);"); // 3: listpage_json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIST_PAGE_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ListPageData entity) {
        // Clearing first matters because id and listpage_json are bound only when non-null. A
        // cleared parameter reads as NULL, so a null id lets SQLite generate the key, and a null
        // JSON is stored as NULL rather than as a previous entity's text.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int and long columns are always bound. listpage_type is widened to long here and
        // narrowed back by getInt when it is read.
        stmt.bindLong(2, entity.getListpage_type());
        stmt.bindLong(3, entity.getListpage_id());
 
        String listpage_json = entity.getListpage_json();
        if (listpage_json != null) {
            stmt.bindString(4, listpage_json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 0, the key is
        // read from column 0, which is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ListPageData readEntity(Cursor cursor, int offset) {
        ListPageData entity = new ListPageData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // listpage_type
            cursor.getLong(offset + 2), // listpage_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // listpage_json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ListPageData entity, int offset) {
        // This form fills an existing object with the same column mapping as the constructor form
        // above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setListpage_type(cursor.getInt(offset + 1));
        entity.setListpage_id(cursor.getLong(offset + 2));
        entity.setListpage_json(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ListPageData entity, long rowId) {
        // rowId is the generated _id. For example, the first insert into a table that has never
        // held a row gives 1, which is stored back so later update or delete calls address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ListPageData entity) {
        // An entity whose id is still null yields a null key, just as a null entity does.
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
