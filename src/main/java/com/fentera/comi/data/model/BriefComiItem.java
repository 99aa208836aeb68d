package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

/** One comic of a timeline day, reduced to what the timeline list shows. */
public class BriefComiItem implements IUnProguardComi {
    public long mComiId;
    public String mTitle;
    public String mDescribe;
    public String mIconKey;
    public int mLastEpisode;
    public String mAuthor;
    public boolean mIsUpTag;
    public int mPraiseCount;
    public int mStyle;
    public String mLeftSlogan;
}
