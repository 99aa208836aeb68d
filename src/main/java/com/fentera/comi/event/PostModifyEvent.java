/*
 * Event describing a change to posts, carrying the affected posts and users and a source label.
 */
package com.fentera.comi.event;

import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;

import java.util.List;

public class PostModifyEvent extends AbstractEvent {

    /**
     * mModify holds one of these three codes: edit, send or delete.
     */
    public static final int MODIFY_EDIT = 1;
    public static final int MODIFY_SEND = 2;
    public static final int MODIFY_DELETE = 3;

    public int mModify;
    public List<PostInfo> mModifyPosts;
    public List<UserInfo> mModifyUsers;

    public String mFromInclude;  // PostModifyEvent要附加来源信息
}
