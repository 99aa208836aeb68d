/*
 * Maps AreaV40 objects to the AREA_V40 table for the greenDAO base class, using a surrogate _id
 * key separate from the area_id value. An entity with a null id is inserted with _id unbound,
 * SQLite assigns the id, and updateKeyAfterInsert stores it on the object. Column positions,
 * Property ordinals, bind indexes (ordinal plus one) and cursor offsets must stay aligned across
 * all methods.
 */
package com.fentera.comi.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "AREA_V40".
 */
public class AreaV40Dao extends AbstractDao<AreaV40, Long> {

    public static final String TABLENAME = "AREA_V40";

    /**
     * Properties of entity AreaV40.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is its own _id column. area_id is an ordinary column with no unique constraint,
         * so the schema allows several rows with the same area_for and area_id pair.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Area_for = new Property(1, int.class, "area_for", false, "AREA_FOR");
        public final static Property Area_id = new Property(2, long.class, "area_id", false, "AREA_ID");
        public final static Property Area_json = new Property(3, String.class, "area_json", false, "AREA_JSON");
    };


    public AreaV40Dao(DaoConfig config) {
        super(config);
    }
    
    public AreaV40Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite give each new row an id larger than any id the table has ever
        // used, so ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"AREA_V40\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AREA_FOR\" INTEGER NOT NULL ," + // 1: area_for
                "\"AREA_ID\" INTEGER NOT NULL ," + // 2: area_id
                "\"AREA_JSON\" TEXT);"); // 3: area_json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA_V40\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AreaV40 entity) {
        // Clearing resets all four parameters to NULL, so leaving id or area_json unbound stores
        // NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite pick the next id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int area_for is widened to long for binding and read back with getInt.
        stmt.bindLong(2, entity.getArea_for());
        stmt.bindLong(3, entity.getArea_id());
 
        String area_json = entity.getArea_json();
        if (area_json != null) {
            stmt.bindString(4, area_json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id is returned as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AreaV40 readEntity(Cursor cursor, int offset) {
        AreaV40 entity = new AreaV40( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // area_for
            cursor.getLong(offset + 2), // area_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // area_json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AreaV40 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArea_for(cursor.getInt(offset + 1));
        entity.setArea_id(cursor.getLong(offset + 2));
        entity.setArea_json(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AreaV40 entity, long rowId) {
        // Stores the id SQLite assigned on the entity, so it can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AreaV40 entity) {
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
