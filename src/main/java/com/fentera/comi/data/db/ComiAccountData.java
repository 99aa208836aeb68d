/*
 * Holds one COMI_ACCOUNT_DATA row: a nullable surrogate id, four primitives (type, author_id,
 * birthday and show_subscribe) and thirteen strings that may be null. ComiAccountDataDao builds it
 * through the eighteen-argument constructor and refreshes it through the setters. Fields are kept
 * and returned exactly as assigned, with no conversion or validation.
 */
package com.fentera.comi.data.db;

/**
 * Entity mapped to table "COMI_ACCOUNT_DATA".
 */
public class ComiAccountData {

    /**
     * Stays null until ComiAccountDataDao writes back the id that SQLite assigns on insert.
     */
    private Long id;
    /** Not-null value. */
    private int type;
    private String ccid;
    private String ccpwd;
    private String name;
    private String icon;
    private String gender;
    private String city;
    private String province;
    /** Not-null value. */
    private long author_id;
    private String avatar;
    private String token;
    private String phone_bind;
    /** Not-null value. */
    private long birthday;
    private String vip;
    private String level_info;
    private String short_desc;
    /** Not-null value. */
    private int show_subscribe;

    /**
     * Leaves the four primitives at 0 and every String null.
     */
    public ComiAccountData() {
    }

    /**
     * Leaves every field except id at its default: 0 for primitives and null for Strings.
     */
    public ComiAccountData(Long id) {
        this.id = id;
    }

    /**
     * The eighteen parameters follow column ordinals 0 to 17, and ComiAccountDataDao.readEntity
     * passes values in that order. Long runs of String parameters (ccid through province, avatar
     * through phone_bind, vip through short_desc) mean a reordering would swap values silently
     * rather than fail to compile.
     */
    public ComiAccountData(Long id, int type, String ccid, String ccpwd, String name, String icon, String gender, String city, String province, long author_id, String avatar, String token, String phone_bind, long birthday, String vip, String level_info, String short_desc, int show_subscribe) {
        this.id = id;
        this.type = type;
        this.ccid = ccid;
        this.ccpwd = ccpwd;
        this.name = name;
        this.icon = icon;
        this.gender = gender;
        this.city = city;
        this.province = province;
        this.author_id = author_id;
        this.avatar = avatar;
        this.token = token;
        this.phone_bind = phone_bind;
        this.birthday = birthday;
        this.vip = vip;
        this.level_info = level_info;
        this.short_desc = short_desc;
        this.show_subscribe = show_subscribe;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public String getCcpwd() {
        return ccpwd;
    }

    public void setCcpwd(String ccpwd) {
        this.ccpwd = ccpwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(long author_id) {
        this.author_id = author_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone_bind() {
        return phone_bind;
    }

    public void setPhone_bind(String phone_bind) {
        this.phone_bind = phone_bind;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel_info() {
        return level_info;
    }

    public void setLevel_info(String level_info) {
        this.level_info = level_info;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public int getShow_subscribe() {
        return show_subscribe;
    }

    public void setShow_subscribe(int show_subscribe) {
        this.show_subscribe = show_subscribe;
    }

}
