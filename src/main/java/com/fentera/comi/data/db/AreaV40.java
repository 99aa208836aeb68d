/*
 * Holds one AREA_V40 row: a nullable surrogate id, two required numbers, area_for and area_id, and
 * an optional JSON text. The id stays null until AreaV40Dao writes back the rowid after insert.
 * The one-argument constructor leaves area_for and area_id at 0 and area_json null.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "AREA_V40".
 */
public class AreaV40 {

    private Long id;
    /** Not-null value. */
    private int area_for;
    /** Not-null value. */
    private long area_id;
    private String area_json;

    public AreaV40() {
    }

    public AreaV40(Long id) {
        this.id = id;
    }

    public AreaV40(Long id, int area_for, long area_id, String area_json) {
        this.id = id;
        this.area_for = area_for;
        this.area_id = area_id;
        this.area_json = area_json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getArea_for() {
        return area_for;
    }

    public void setArea_for(int area_for) {
        this.area_for = area_for;
    }

    public long getArea_id() {
        return area_id;
    }

    public void setArea_id(long area_id) {
        this.area_id = area_id;
    }

    public String getArea_json() {
        return area_json;
    }

    public void setArea_json(String area_json) {
        this.area_json = area_json;
    }

}
