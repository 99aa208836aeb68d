/*
 * Holds one BOOKMARKS_DATA row. Every field except id and ccid is a primitive backed by a NOT NULL
 * column. BookmarksDataDao creates objects through the full constructor and refreshes them through
 * the setters, and the id is filled in after insert.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "BOOKMARKS_DATA".
 */
public class BookmarksData {

    private Long id;
    /** Not-null value. */
    private long comic_id;
    /** Not-null value. */
    private long ep_id;
    /** Not-null value. */
    private long mark_time;
    /** Not-null value. */
    private int mark_pos;
    /** Not-null value. */
    private int mark_type;
    /**
     * ccid is the only nullable field besides id; a null value is stored as SQL NULL.
     */
    private String ccid;
    /** Not-null value. */
    private int sync_status;
    /** Not-null value. */
    private int mark_for;

    public BookmarksData() {
    }

    /**
     * Leaves every numeric field at 0 and ccid null.
     */
    public BookmarksData(Long id) {
        this.id = id;
    }

    /**
     * The parameter order is the column order that BookmarksDataDao.readEntity relies on. Several
     * neighbours share a type (comic_id and ep_id are both long; mark_pos and mark_type are both
     * int), so reordering them would silently swap values instead of failing to compile.
     */
    public BookmarksData(Long id, long comic_id, long ep_id, long mark_time, int mark_pos, int mark_type, String ccid, int sync_status, int mark_for) {
        this.id = id;
        this.comic_id = comic_id;
        this.ep_id = ep_id;
        this.mark_time = mark_time;
        this.mark_pos = mark_pos;
        this.mark_type = mark_type;
        this.ccid = ccid;
        this.sync_status = sync_status;
        this.mark_for = mark_for;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getComic_id() {
        return comic_id;
    }

    public void setComic_id(long comic_id) {
        this.comic_id = comic_id;
    }

    public long getEp_id() {
        return ep_id;
    }

    public void setEp_id(long ep_id) {
        this.ep_id = ep_id;
    }

    public long getMark_time() {
        return mark_time;
    }

    public void setMark_time(long mark_time) {
        this.mark_time = mark_time;
    }

    public int getMark_pos() {
        return mark_pos;
    }

    public void setMark_pos(int mark_pos) {
        this.mark_pos = mark_pos;
    }

    public int getMark_type() {
        return mark_type;
    }

    public void setMark_type(int mark_type) {
        this.mark_type = mark_type;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public int getSync_status() {
        return sync_status;
    }

    public void setSync_status(int sync_status) {
        this.sync_status = sync_status;
    }

    public int getMark_for() {
        return mark_for;
    }

    public void setMark_for(int mark_for) {
        this.mark_for = mark_for;
    }

}
