/*
 * Holds one ANIME_REFRESH_DATA row: an anime id key and a JSON text that may be null.
 * AnimeRefreshDataDao builds it through the two-argument constructor and fills it through the
 * setters. The key is a primitive long, so it always has a value, which is 0 after the no-argument
 * constructor.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "ANIME_REFRESH_DATA".
 */
public class AnimeRefreshData {

    /** Not-null value. */
    private long anime_id;
    private String json_str;

    public AnimeRefreshData() {
    }

    public AnimeRefreshData(long anime_id, String json_str) {
        this.anime_id = anime_id;
        this.json_str = json_str;
    }

    public long getAnime_id() {
        return anime_id;
    }

    public void setAnime_id(long anime_id) {
        this.anime_id = anime_id;
    }

    public String getJson_str() {
        return json_str;
    }

    public void setJson_str(String json_str) {
        this.json_str = json_str;
    }

}
