/*
 * Row object for the ANIME_EPISODE_DATA table, which AnimeEpisodeDataDao reads and writes. The
 * nullable Long id is the table key and stays null until the row is inserted. Primitive fields map
 * to NOT NULL columns, while the String fields may be null.
 */
package com.fentera.comi.data.db;

/**
 * 动画剧集信息. Entity mapped to table "ANIME_EPISODE_DATA".
 */
public class AnimeEpisodeData {

    /**
     * Null before insert; AnimeEpisodeDataDao.updateKeyAfterInsert then sets it to the SQLite row
     * ID.
     */
    private Long id;
    /** Not-null value. */
    private long ep_id;
    /** Not-null value. */
    private long anime_id;
    private String update_data;
    /** Not-null value. */
    private long update_time;
    private String play_url;
    private String ep_title;
    /** Not-null value. */
    private int ep_order;

    /**
     * Leaves id and every String null and every number 0.
     */
    public AnimeEpisodeData() {
    }

    public AnimeEpisodeData(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches column offsets 0 to 7 as passed by
     * AnimeEpisodeDataDao.readEntity. ep_id, anime_id and update_time are all long, so swapping
     * any two of them still compiles but loads wrong values.
     */
    public AnimeEpisodeData(Long id, long ep_id, long anime_id, String update_data, long update_time, String play_url, String ep_title, int ep_order) {
        this.id = id;
        this.ep_id = ep_id;
        this.anime_id = anime_id;
        this.update_data = update_data;
        this.update_time = update_time;
        this.play_url = play_url;
        this.ep_title = ep_title;
        this.ep_order = ep_order;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getEp_id() {
        return ep_id;
    }

    public void setEp_id(long ep_id) {
        this.ep_id = ep_id;
    }

    /** Not-null value. */
    public long getAnime_id() {
        return anime_id;
    }

    public void setAnime_id(long anime_id) {
        this.anime_id = anime_id;
    }

    public String getUpdate_data() {
        return update_data;
    }

    public void setUpdate_data(String update_data) {
        this.update_data = update_data;
    }

    /** Not-null value. */
    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getEp_title() {
        return ep_title;
    }

    public void setEp_title(String ep_title) {
        this.ep_title = ep_title;
    }

    /** Not-null value. */
    public int getEp_order() {
        return ep_order;
    }

    public void setEp_order(int ep_order) {
        this.ep_order = ep_order;
    }

}
