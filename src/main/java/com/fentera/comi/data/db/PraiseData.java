/*
 * Holds one PRAISE_DATA row as plain fields with getters and setters: a nullable generated id,
 * three nullable strings and ten primitive numbers. PraiseDataDao fills it through the 14-argument
 * constructor or the setters and reads it back through the getters.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "PRAISE_DATA".
 */
public class PraiseData {

    /**
     * This is null until the row is inserted. PraiseDataDao then writes the generated row id here.
     */
    private Long id;
    /**
     * praise_type, ccid and cctoken are the only data fields that may be null. Every primitive
     * field maps to a NOT NULL column.
     */
    private String praise_type;
    /** Not-null value. */
    private long comment_id;
    /** Not-null value. */
    private long post_id;
    /** Not-null value. */
    private long comic_id;
    /** Not-null value. */
    private long ep_id;
    /** Not-null value. */
    private int prase;
    /**
     * When null, this is stored as NULL, since PraiseDataDao skips binding it.
     */
    private String ccid;
    /** Not-null value. */
    private int sync;
    /** Not-null value. */
    private long reply_id;
    /** Not-null value. */
    private long update_time;
    /**
     * Like ccid, this is stored as NULL when null.
     */
    private String cctoken;
    /** Not-null value. */
    private int user_type;
    /** Not-null value. */
    private long praise_time;

    /**
     * This leaves every field at its default: id and the strings are null, and the numbers are 0.
     */
    public PraiseData() {
    }

    /**
     * Only the key is set. If the object is inserted as is, every numeric column is written as 0
     * and every string column as NULL.
     */
    public PraiseData(Long id) {
        this.id = id;
    }

    /**
     * The argument order is the column order that PraiseDataDao.readEntity uses. Seven longs and
     * three ints sit side by side, so swapping two parameters of the same type would still compile
     * but silently store values in the wrong fields.
     */
    public PraiseData(Long id, String praise_type, long comment_id, long post_id, long comic_id, long ep_id, int prase, String ccid, int sync, long reply_id, long update_time, String cctoken, int user_type, long praise_time) {
        this.id = id;
        this.praise_type = praise_type;
        this.comment_id = comment_id;
        this.post_id = post_id;
        this.comic_id = comic_id;
        this.ep_id = ep_id;
        this.prase = prase;
        this.ccid = ccid;
        this.sync = sync;
        this.reply_id = reply_id;
        this.update_time = update_time;
        this.cctoken = cctoken;
        this.user_type = user_type;
        this.praise_time = praise_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPraise_type() {
        return praise_type;
    }

    public void setPraise_type(String praise_type) {
        this.praise_type = praise_type;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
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

    public int getPrase() {
        return prase;
    }

    public void setPrase(int prase) {
        this.prase = prase;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public long getReply_id() {
        return reply_id;
    }

    public void setReply_id(long reply_id) {
        this.reply_id = reply_id;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getCctoken() {
        return cctoken;
    }

    public void setCctoken(String cctoken) {
        this.cctoken = cctoken;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public long getPraise_time() {
        return praise_time;
    }

    public void setPraise_time(long praise_time) {
        this.praise_time = praise_time;
    }

}
