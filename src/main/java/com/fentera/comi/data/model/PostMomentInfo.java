package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

/**
 * One entry of the user's post moments (praises, replies, picks on the user's posts). type is one
 * of extract, praise2post, praise2reply, reply2post, reply2reply, top, reward2post, finepic.
 */
public class PostMomentInfo implements IUnProguardComi {
    public int idx;
    public String type;
    public String ccid;
    public long post_id;
    public long reply_id;
    public String update_txt;
}
