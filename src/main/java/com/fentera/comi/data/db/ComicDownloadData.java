/*
 * Holds one row of COMIC_DOWNLOAD_DATA, read and written by ComicDownloadDataDao. The id is a
 * nullable Long, so a new record can be inserted without one and receive the key the database
 * assigns. comic_id and ep_id are primitives that are always stored and default to 0. frameinfo
 * must be set before an insert, because the DAO binds it without a null check into a NOT NULL
 * column.
 */
package com.fentera.comi.data.db;

public class ComicDownloadData {
    private Long id;
    private long comic_id;
    private long ep_id;
    private Integer status;
    private Long totalbytes;
    private Long finish_time;
    private String frameinfo;

    public ComicDownloadData() {
    }

    public ComicDownloadData(Long id) {
        this.id = id;
    }

    /**
     * The parameter order follows the table's column order, which ComicDownloadDataDao.readEntity
     * relies on when it calls this constructor with cursor values.
     */
    public ComicDownloadData(Long id, long comic_id, long ep_id, Integer status, Long totalbytes, Long finish_time, String frameinfo) {
        this.id = id;
        this.comic_id = comic_id;
        this.ep_id = ep_id;
        this.status = status;
        this.totalbytes = totalbytes;
        this.finish_time = finish_time;
        this.frameinfo = frameinfo;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTotalbytes() {
        return totalbytes;
    }

    public void setTotalbytes(Long totalbytes) {
        this.totalbytes = totalbytes;
    }

    public Long getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(Long finish_time) {
        this.finish_time = finish_time;
    }

    public String getFrameinfo() {
        return frameinfo;
    }

    public void setFrameinfo(String frameinfo) {
        this.frameinfo = frameinfo;
    }
}
