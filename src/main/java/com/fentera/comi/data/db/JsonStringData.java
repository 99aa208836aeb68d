/*
 * Pairs a numeric json_id with its json_content string for the JSON_STRING_DATA table. Unlike the
 * other entities it has no separate id field, so json_id is the only identifier it carries.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "JSON_STRING_DATA".
 */
public class JsonStringData {

    /** Not-null value. */
    private long json_id;
    private String json_content;

    public JsonStringData() {
    }

    /**
     * json_content may be passed as null. json_id is primitive, so the no-argument constructor
     * leaves it at 0.
     */
    public JsonStringData(long json_id, String json_content) {
        this.json_id = json_id;
        this.json_content = json_content;
    }

    public long getJson_id() {
        return json_id;
    }

    public void setJson_id(long json_id) {
        this.json_id = json_id;
    }

    public String getJson_content() {
        return json_content;
    }

    public void setJson_content(String json_content) {
        this.json_content = json_content;
    }

}
