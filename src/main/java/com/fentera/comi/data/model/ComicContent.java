package com.fentera.comi.data.model;

/** A comic (or anime) item of a content list, with the extra poster and count fields lists show. */
public class ComicContent extends BaseContent {
    public String content_poster_v;
    public String content_poster_large;
    public String content_desc_lite;
    public int content_praise_count;
    public long content_update_time;
}
