/*
 * Data holder for one entry in a comic's episode list: comic and episode ids, episode title, like
 * count and update time. Fields are public and each also has a plain getter and setter, so code
 * may use either, with no checks in between.
 */
package com.vellalia.comico.bean;

public class ComicDirBean {
    public int comic_id;
    public int ep_id;
    public String ep_title;
    public int like_counts;
    /**
     * Kept as a long, unlike the int fields, so large time values do not overflow.
     */
    public long update_time;

    public int getComic_id() {
        return comic_id;
    }

    public void setComic_id(int comic_id) {
        this.comic_id = comic_id;
    }

    public int getEp_id() {
        return ep_id;
    }

    public void setEp_id(int ep_id) {
        this.ep_id = ep_id;
    }

    public String getEp_title() {
        return ep_title;
    }

    public void setEp_title(String ep_title) {
        this.ep_title = ep_title;
    }

    public int getLike_counts() {
        return like_counts;
    }

    public void setLike_counts(int like_counts) {
        this.like_counts = like_counts;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
