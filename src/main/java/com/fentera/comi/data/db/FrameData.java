/*
 * Holds one FRAME_DATA row for FrameDataDao, pairing a comic_id and ep_id with a frame_json
 * string. The DAO builds instances positionally through the full constructor and sets id after an
 * insert.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "FRAME_DATA".
 */
public class FrameData {

    private Long id;
    /** Not-null value. */
    private long comic_id;
    /** Not-null value. */
    private long ep_id;
    /**
     * Nullable text. FrameDataDao leaves its column NULL when this is null.
     */
    private String frame_json;

    public FrameData() {
    }

    public FrameData(Long id) {
        this.id = id;
    }

    public FrameData(Long id, long comic_id, long ep_id, String frame_json) {
        this.id = id;
        this.comic_id = comic_id;
        this.ep_id = ep_id;
        this.frame_json = frame_json;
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

    public String getFrame_json() {
        return frame_json;
    }

    public void setFrame_json(String frame_json) {
        this.frame_json = frame_json;
    }

}
