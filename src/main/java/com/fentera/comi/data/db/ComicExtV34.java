/*
 * Holds one COMIC_EXT_V34 row: a primitive comic id used as the key (0 unless set) and a JSON text
 * that may be null.
 */
package com.fentera.comi.data.db;

public class ComicExtV34 {
    private long comic_id;
    private java.lang.String comic_ext_json;

    public ComicExtV34() {
    }

    /**
     * Leaves the JSON text null, which the DAO stores as SQL NULL.
     */
    public ComicExtV34(long comic_id) {
        this.comic_id = comic_id;
    }

    public ComicExtV34(long comic_id, java.lang.String comic_ext_json) {
        this.comic_id = comic_id;
        this.comic_ext_json = comic_ext_json;
    }

    public long getComic_id() {
        return comic_id;
    }

    public void setComic_id(long comic_id) {
        this.comic_id = comic_id;
    }

    public java.lang.String getComic_ext_json() {
        return comic_ext_json;
    }

    public void setComic_ext_json(java.lang.String comic_ext_json) {
        this.comic_ext_json = comic_ext_json;
    }
}
