/*
 * Plain data holder for one comic entry: public fields with matching getters, where only the like
 * state and the like count also have setters, so those two are the values meant to change after an
 * entry is built. The fields are public, so callers may also read or write them directly.
 */
package com.vellalia.comico.bean;

/**
 * One comic entry of the home sections and of the bookcase feed; the bookcase list is also kept
 * in preferences as JSON.
 */
public class HomeRecBean {
    public int comic_id;
    public int ep_id;
    public String title;
    public String subtitle;
    public String icon;
    public String category;
    public String lastChapter;
    /**
     * Named isLike, so its accessors follow the boolean bean pattern as isLike() and
     * setLike(boolean).
     */
    public boolean isLike;
    public int likeCount;
    public int commentCount;

    public int getComic_id() {
        return comic_id;
    }

    public int getEp_id() {
        return ep_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
