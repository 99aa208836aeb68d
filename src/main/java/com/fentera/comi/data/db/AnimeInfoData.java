/*
 * Holds one anime's details: title, summary, cover and share URLs, an ext_list string, a rating
 * and two separate update timestamps. anime_id is a nullable Long, and it is the only identifier
 * the class has.
 */
package com.fentera.comi.data.db;

/**
 * 动画信息实体.
 */
public class AnimeInfoData {

    /**
     * Null when the no-arg constructor is used and stays so until set.
     */
    private Long anime_id;
    private String title;
    private String summary;
    private String cover_url;
    /**
     * The info and list update times are kept apart, so each can change on its own. Both are
     * primitives that read 0 until set.
     */
    private long info_update_time;
    private long list_update_time;
    private String ext_list;
    /** Not-null value. */
    private float rating;
    private String share_url;

    /**
     * Leaves every reference null, including anime_id, and every number 0.
     */
    public AnimeInfoData() {
    }

    public AnimeInfoData(Long anime_id) {
        this.anime_id = anime_id;
    }

    /**
     * Arguments are positional. info_update_time and list_update_time are both long, and title,
     * summary and cover_url are all Strings, so swapping either group still compiles but stores
     * the wrong values.
     */
    public AnimeInfoData(Long anime_id, String title, String summary, String cover_url, long info_update_time, long list_update_time, String ext_list, float rating, String share_url) {
        this.anime_id = anime_id;
        this.title = title;
        this.summary = summary;
        this.cover_url = cover_url;
        this.info_update_time = info_update_time;
        this.list_update_time = list_update_time;
        this.ext_list = ext_list;
        this.rating = rating;
        this.share_url = share_url;
    }

    public Long getAnime_id() {
        return anime_id;
    }

    public void setAnime_id(Long anime_id) {
        this.anime_id = anime_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public long getInfo_update_time() {
        return info_update_time;
    }

    public void setInfo_update_time(long info_update_time) {
        this.info_update_time = info_update_time;
    }

    public long getList_update_time() {
        return list_update_time;
    }

    public void setList_update_time(long list_update_time) {
        this.list_update_time = list_update_time;
    }

    public String getExt_list() {
        return ext_list;
    }

    public void setExt_list(String ext_list) {
        this.ext_list = ext_list;
    }

    /** Not-null value. */
    public float getRating() {
        return rating;
    }

    /**
     * Float rating with no range check; any value given is stored as is.
     */
    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

}
