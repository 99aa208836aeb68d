/*
 * Holds one LIST_PAGE_DATA row as plain mutable fields, which ListPageDataDao fills from cursors
 * and reads when it binds statements.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "LIST_PAGE_DATA".
 */
public class ListPageData {

    /**
     * This stays null until the entity is inserted. A null id lets SQLite choose the key, and the
     * DAO then stores the generated row id here.
     */
    private Long id;
    /** Not-null value. */
    private int listpage_type;
    /** Not-null value. */
    private long listpage_id;
    /**
     * Apart from id, this is the only field that may be null, and it is stored as NULL when it is.
     */
    private String listpage_json;

    public ListPageData() {
    }

    public ListPageData(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order in which ListPageDataDao.readEntity passes
     * values.
     */
    public ListPageData(Long id, int listpage_type, long listpage_id, String listpage_json) {
        this.id = id;
        this.listpage_type = listpage_type;
        this.listpage_id = listpage_id;
        this.listpage_json = listpage_json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getListpage_type() {
        return listpage_type;
    }

    public void setListpage_type(int listpage_type) {
        this.listpage_type = listpage_type;
    }

    public long getListpage_id() {
        return listpage_id;
    }

    public void setListpage_id(long listpage_id) {
        this.listpage_id = listpage_id;
    }

    public String getListpage_json() {
        return listpage_json;
    }

    public void setListpage_json(String listpage_json) {
        this.listpage_json = listpage_json;
    }

}
