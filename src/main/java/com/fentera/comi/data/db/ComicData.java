/*
 * A plain mutable bean for one comic record: fields set through the constructors or setters and
 * read back through getters, with no logic of its own. Twelve fields, from update_txt through
 * actor_list, share their names with the ComicDataDao properties that ComiDBUpgrade adds as
 * COMIC_DATA columns.
 */
package com.fentera.comi.data.db;

public class ComicData {

    /**
     * Boxed Long, so it can be null when the record has no id yet, as with the no-argument
     * constructor.
     */
    private Long comic_id;
    private String title;
    private String author;
    private String source;
    private String summary;
    private String cover_url;
    private Long info_update_time;
    private Long list_update_time;
    private Integer weekday;
    private String vecweekday;
    private String update_txt;
    private String ext_list;
    private String cover_large;
    /**
     * Declared as primitive long, unlike the other numeric fields, so it is 0 rather than null
     * when never set.
     */
    private long auth_id;
    private String auth_icon;
    private String notice_icon;
    private String notice;
    private String rating;
    private String summary_lite;
    private String flag;
    private String avatar;
    private String actor_list;

    /**
     * Leaves every field at its Java default: null for the object fields and 0 for auth_id.
     */
    public ComicData() {
    }

    /**
     * Sets only comic_id; all other fields stay null, and auth_id stays 0.
     */
    public ComicData(Long comic_id) {
        this.comic_id = comic_id;
    }

    /**
     * Takes all 22 fields in the order they are declared, including notice_icon before notice, so
     * callers must pass arguments in that exact order.
     */
    public ComicData(Long comic_id, String title, String author, String source, String summary, String cover_url, Long info_update_time, Long list_update_time, Integer weekday, String vecweekday, String update_txt, String ext_list, String cover_large, long auth_id, String auth_icon, String notice_icon, String notice, String rating, String summary_lite, String flag, String avatar, String actor_list) {
        this.comic_id = comic_id;
        this.title = title;
        this.author = author;
        this.source = source;
        this.summary = summary;
        this.cover_url = cover_url;
        this.info_update_time = info_update_time;
        this.list_update_time = list_update_time;
        this.weekday = weekday;
        this.vecweekday = vecweekday;
        this.update_txt = update_txt;
        this.ext_list = ext_list;
        this.cover_large = cover_large;
        this.auth_id = auth_id;
        this.auth_icon = auth_icon;
        this.notice_icon = notice_icon;
        this.notice = notice;
        this.rating = rating;
        this.summary_lite = summary_lite;
        this.flag = flag;
        this.avatar = avatar;
        this.actor_list = actor_list;
    }

    public Long getComic_id() {
        return comic_id;
    }

    public void setComic_id(Long comic_id) {
        this.comic_id = comic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public Long getInfo_update_time() {
        return info_update_time;
    }

    public void setInfo_update_time(Long info_update_time) {
        this.info_update_time = info_update_time;
    }

    public Long getList_update_time() {
        return list_update_time;
    }

    public void setList_update_time(Long list_update_time) {
        this.list_update_time = list_update_time;
    }

    public Integer getWeekday() {
        return weekday;
    }

    public void setWeekday(Integer weekday) {
        this.weekday = weekday;
    }

    public String getVecweekday() {
        return vecweekday;
    }

    public void setVecweekday(String vecweekday) {
        this.vecweekday = vecweekday;
    }

    public String getUpdate_txt() {
        return update_txt;
    }

    public void setUpdate_txt(String update_txt) {
        this.update_txt = update_txt;
    }

    public String getExt_list() {
        return ext_list;
    }

    public void setExt_list(String ext_list) {
        this.ext_list = ext_list;
    }

    public String getCover_large() {
        return cover_large;
    }

    public void setCover_large(String cover_large) {
        this.cover_large = cover_large;
    }

    /**
     * Returns 0, never null, when auth_id was not set.
     */
    public long getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(long auth_id) {
        this.auth_id = auth_id;
    }

    public String getAuth_icon() {
        return auth_icon;
    }

    public void setAuth_icon(String auth_icon) {
        this.auth_icon = auth_icon;
    }

    public String getNotice_icon() {
        return notice_icon;
    }

    public void setNotice_icon(String notice_icon) {
        this.notice_icon = notice_icon;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSummary_lite() {
        return summary_lite;
    }

    public void setSummary_lite(String summary_lite) {
        this.summary_lite = summary_lite;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag( String flag ) {
        this.flag = flag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getActor_list() {
        return actor_list;
    }

    public void setActor_list(String actor_list) {
        this.actor_list = actor_list;
    }
}
