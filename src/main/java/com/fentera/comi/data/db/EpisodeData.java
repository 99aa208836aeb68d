/*
 * Holds one episode row as a plain bean with no checks or conversion, so callers get back exactly
 * what they stored. The no-argument constructor leaves every field at its Java default. The
 * id-only constructor sets just the key. The full constructor fills all thirteen fields in
 * declaration order.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "EPISODE_DATA".
 */
public class EpisodeData {

    /**
     * Boxed so that null can mean the row has no key yet. The primitive fields cannot hold null
     * and read as 0 until set.
     */
    private Long id;
    /** Not-null value. */
    private long ep_id;
    /** Not-null value. */
    private long comic_id;
    private String title;
    private String poster;
    /**
     * Boxed, so unlike the primitive counters it may be null when no ordering value was stored.
     */
    private Integer order;
    /**
     * Kept as free text alongside the numeric update_time. The two are set independently, and
     * nothing here keeps them consistent.
     */
    private String update_date;
    /**
     * Boxed Long, so null is possible and is distinct from a size of 0.
     */
    private Long ep_total_size;
    /** Not-null value. */
    private long update_time;
    /** Not-null value. */
    private int comment_count;
    private String url;
    /**
     * Stored as a String rather than a boolean; any reading of its contents is up to the caller.
     */
    private String vip;
    private String product;

    /**
     * Leaves ep_id, comic_id, update_time and comment_count at 0 and every object field null.
     */
    public EpisodeData() {
    }

    public EpisodeData(Long id) {
        this.id = id;
    }

    /**
     * Assigns each argument to the field of the same name. Two long arguments swapped by a caller,
     * such as ep_id and comic_id, compile without complaint and are stored in the wrong fields.
     */
    public EpisodeData(Long id, long ep_id, long comic_id, String title, String poster, Integer order, String update_date, Long ep_total_size, long update_time, int comment_count, String url, String vip, String product) {
        this.id = id;
        this.ep_id = ep_id;
        this.comic_id = comic_id;
        this.title = title;
        this.poster = poster;
        this.order = order;
        this.update_date = update_date;
        this.ep_total_size = ep_total_size;
        this.update_time = update_time;
        this.comment_count = comment_count;
        this.url = url;
        this.vip = vip;
        this.product = product;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getEp_id() {
        return ep_id;
    }

    public void setEp_id(long ep_id) {
        this.ep_id = ep_id;
    }

    public long getComic_id() {
        return comic_id;
    }

    public void setComic_id(long comic_id) {
        this.comic_id = comic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public Long getEp_total_size() {
        return ep_total_size;
    }

    public void setEp_total_size(Long ep_total_size) {
        this.ep_total_size = ep_total_size;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

}
