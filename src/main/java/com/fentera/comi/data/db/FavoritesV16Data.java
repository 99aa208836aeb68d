/*
 * Carries one favorites row between code and the FAVORITES_V16_DATA table. FavoritesV16DataDao
 * builds it through the full constructor when reading a cursor, and reads it back through the
 * getters when binding an insert or update. Fields map one to one onto columns in declaration
 * order, and the DAO assigns id after an insert.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "FAVORITES_V16_DATA".
 */
public class FavoritesV16Data {

    /**
     * Null until the row is inserted, when FavoritesV16DataDao.updateKeyAfterInsert writes the
     * generated row id here. A null id leaves the key parameter unbound, so SQLite picks the
     * value.
     */
    private Long id;
    /** Not-null value. */
    private long comic_id;
    /** Not-null value. */
    private long favor_time;
    /** Not-null value. */
    private int favor_type;
    /**
     * Nullable, and stored in a TEXT column that may hold NULL.
     */
    private String ccid;
    /** Not-null value. */
    private int sync_status;
    /** Not-null value. */
    private long notify_ep;
    /** Not-null value. */
    private long favor_ep_id;
    /**
     * Nullable like ccid; a null value leaves its statement parameter unbound.
     */
    private String favor_operate_pos;
    /** Not-null value. */
    private int favor_for;

    /**
     * favor_for starts at 0 here even though the table column defaults to 1. bindValues always
     * binds the field's value rather than leaving the column out, so the default never applies.
     */
    public FavoritesV16Data() {
    }

    public FavoritesV16Data(Long id) {
        this.id = id;
    }

    /**
     * Argument order equals the column index order in FavoritesV16DataDao.Properties, which
     * readEntity relies on when it passes cursor values positionally.
     */
    public FavoritesV16Data(Long id, long comic_id, long favor_time, int favor_type, String ccid, int sync_status, long notify_ep, long favor_ep_id, String favor_operate_pos, int favor_for) {
        this.id = id;
        this.comic_id = comic_id;
        this.favor_time = favor_time;
        this.favor_type = favor_type;
        this.ccid = ccid;
        this.sync_status = sync_status;
        this.notify_ep = notify_ep;
        this.favor_ep_id = favor_ep_id;
        this.favor_operate_pos = favor_operate_pos;
        this.favor_for = favor_for;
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

    public long getFavor_time() {
        return favor_time;
    }

    public void setFavor_time(long favor_time) {
        this.favor_time = favor_time;
    }

    public int getFavor_type() {
        return favor_type;
    }

    public void setFavor_type(int favor_type) {
        this.favor_type = favor_type;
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

    public long getNotify_ep() {
        return notify_ep;
    }

    public void setNotify_ep(long notify_ep) {
        this.notify_ep = notify_ep;
    }

    public long getFavor_ep_id() {
        return favor_ep_id;
    }

    public void setFavor_ep_id(long favor_ep_id) {
        this.favor_ep_id = favor_ep_id;
    }

    public String getFavor_operate_pos() {
        return favor_operate_pos;
    }

    public void setFavor_operate_pos(String favor_operate_pos) {
        this.favor_operate_pos = favor_operate_pos;
    }

    public int getFavor_for() {
        return favor_for;
    }

    public void setFavor_for(int favor_for) {
        this.favor_for = favor_for;
    }

}
