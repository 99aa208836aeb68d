/*
 * Holds one TIME_LINE_LIST_DATA row: a caller-chosen long timeline_id key and nullable JSON text,
 * which TimeLineListDataDao reads and writes.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "TIME_LINE_LIST_DATA".
 */
public class TimeLineListData {

    /** Not-null value. */
    private long timeline_id;
    private String json;

    public TimeLineListData() {
    }

    /**
     * The order matches the cursor columns that TimeLineListDataDao.readEntity passes.
     */
    public TimeLineListData(long timeline_id, String json) {
        this.timeline_id = timeline_id;
        this.json = json;
    }

    public long getTimeline_id() {
        return timeline_id;
    }

    public void setTimeline_id(long timeline_id) {
        this.timeline_id = timeline_id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}
