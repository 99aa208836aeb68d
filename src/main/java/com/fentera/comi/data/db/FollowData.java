/*
 * Holds one FOLLOW_DATA row for FollowDataDao. The full constructor takes values in column order
 * when a cursor is read, and the getters supply them when writes are bound. id stays null until an
 * insert sets it.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "FOLLOW_DATA".
 */
public class FollowData {

    private Long id;
    /**
     * Nullable, unlike the three primitive fields below, which read as 0 until set.
     */
    private String ccid;
    /** Not-null value. */
    private long follow_id;
    /** Not-null value. */
    private long follow_time;
    /** Not-null value. */
    private int sync_status;

    public FollowData() {
    }

    public FollowData(Long id) {
        this.id = id;
    }

    /**
     * Argument order must stay aligned with FollowDataDao.Properties, because readEntity passes
     * cursor columns positionally.
     */
    public FollowData(Long id, String ccid, long follow_id, long follow_time, int sync_status) {
        this.id = id;
        this.ccid = ccid;
        this.follow_id = follow_id;
        this.follow_time = follow_time;
        this.sync_status = sync_status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public long getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(long follow_id) {
        this.follow_id = follow_id;
    }

    public long getFollow_time() {
        return follow_time;
    }

    public void setFollow_time(long follow_time) {
        this.follow_time = follow_time;
    }

    public int getSync_status() {
        return sync_status;
    }

    public void setSync_status(int sync_status) {
        this.sync_status = sync_status;
    }

}
