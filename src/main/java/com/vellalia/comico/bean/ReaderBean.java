/*
 * Data holder for one reader frame of an episode: the episode's praise count and title, plus the
 * frame's image URL and its width and height. Setters store values unchanged, with no null or
 * range checks.
 */
package com.vellalia.comico.bean;

public class ReaderBean {
    public int ep_praise;
    public String ep_title;
    /**
     * Stays null until set, since nothing here gives it a default.
     */
    public String frame_url;
    public int frame_width;
    public int frame_height;

    public int getEp_praise() {
        return ep_praise;
    }

    public void setEp_praise(int ep_praise) {
        this.ep_praise = ep_praise;
    }

    public String getEp_title() {
        return ep_title;
    }

    public void setEp_title(String ep_title) {
        this.ep_title = ep_title;
    }

    public String getFrame_url() {
        return frame_url;
    }

    public void setFrame_url(String frame_url) {
        this.frame_url = frame_url;
    }

    public int getFrame_width() {
        return frame_width;
    }

    public void setFrame_width(int frame_width) {
        this.frame_width = frame_width;
    }

    public int getFrame_height() {
        return frame_height;
    }

    public void setFrame_height(int frame_height) {
        this.frame_height = frame_height;
    }
}
