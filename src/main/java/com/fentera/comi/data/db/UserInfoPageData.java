/*
 * Holds one USER_INFO_PAGE_DATA row as plain fields: user_id as the key, two further long ids and
 * nullable JSON text. UserInfoPageDataDao reads and writes these fields.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "USER_INFO_PAGE_DATA".
 */
public class UserInfoPageData {

    /** Not-null value. */
    private long user_id;
    /** Not-null value. */
    private long author_id;
    /** Not-null value. */
    private long actor_id;
    /**
     * This is the only field that may be null, in which case it is stored as NULL.
     */
    private String userinfo_json;

    public UserInfoPageData() {
    }

    /**
     * Only the key is set. author_id and actor_id stay 0, and those zeros are what an insert
     * stores, since their columns are NOT NULL.
     */
    public UserInfoPageData(long user_id) {
        this.user_id = user_id;
    }

    /**
     * The parameter order matches the cursor columns that UserInfoPageDataDao.readEntity passes
     * in.
     */
    public UserInfoPageData(long user_id, long author_id, long actor_id, String userinfo_json) {
        this.user_id = user_id;
        this.author_id = author_id;
        this.actor_id = actor_id;
        this.userinfo_json = userinfo_json;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(long author_id) {
        this.author_id = author_id;
    }

    public long getActor_id() {
        return actor_id;
    }

    public void setActor_id(long actor_id) {
        this.actor_id = actor_id;
    }

    public String getUserinfo_json() {
        return userinfo_json;
    }

    public void setUserinfo_json(String userinfo_json) {
        this.userinfo_json = userinfo_json;
    }

}
