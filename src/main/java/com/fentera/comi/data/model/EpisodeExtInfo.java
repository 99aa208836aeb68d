/*
 * Carries extra per-episode data (praise state and count, comment count, account ccid, share URL,
 * size and read mode) and is Serializable. It can be built empty, copied from another instance, or
 * filled from the lighter EpisodeExtendInfoLite object; the empty and null-input paths set the
 * ccid to the "account_ccid_local" literal.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

import java.io.Serializable;

public class EpisodeExtInfo implements Serializable, IUnProguardComi {

    public static final int READ_MODE_V_SCROLL = 0;
    public static final int READ_MODE_H_SCROLL = 1;
    public static final int READ_MODE_V_PAGE = 2;
    public static final int READ_MODE_H_PAGE = 3;

    public long mComicID;
    public long mEPID;
    public int mPraise = 0;
    public int mPraiseCount;
    public String mEPTitle;
    public String mEPShareUrl;
    public long mTotalBytes;
    public int mCommentCount;
    public String mCCID;

    public boolean mSupportPageRead = false;
    /**
     * Holds one of the four READ_MODE_* constants above; it stays vertical scroll unless the copy
     * constructor sets it.
     */
    public int mDefaultReadMode = READ_MODE_V_SCROLL;

    public String mOriginalEpTitle;

    public boolean mIsBadFileOfflineEp = false;

    public long mEpPostId;

    public EpisodeExtInfo() {
        mPraise = 0;
        mPraiseCount = 0;
        mCommentCount = 0;
        mCCID = "account_ccid_local";
        mEpPostId = 0;
    }

    /**
     * Copies every field of the source, but mOriginalEpTitle is taken from the source's current
     * mEPTitle. A null source falls back to the same values as the no-argument constructor, and
     * mOriginalEpTitle then gets mEPTitle, which is still null at that point.
     */
    public EpisodeExtInfo(EpisodeExtInfo info) {
        if (info != null) {
            mComicID = info.mComicID;
            mEPID = info.mEPID;
            mPraise = info.mPraise;
            mPraiseCount = info.mPraiseCount;
            mEPTitle = info.mEPTitle;
            mEPShareUrl = info.mEPShareUrl;
            mTotalBytes = info.mTotalBytes;
            mCCID = info.mCCID;
            mSupportPageRead = info.mSupportPageRead;
            mDefaultReadMode = info.mDefaultReadMode;
            mOriginalEpTitle = info.mEPTitle;
            mCommentCount = info.mCommentCount;
            mIsBadFileOfflineEp = info.mIsBadFileOfflineEp;
            mEpPostId = info.mEpPostId;
        } else {
            mPraise = 0;
            mPraiseCount = 0;
            mCommentCount = 0;
            mCCID = "account_ccid_local";
            mSupportPageRead = false;
            mOriginalEpTitle = mEPTitle;
            mEpPostId = 0;
        }
    }

    /**
     * Takes only the ids, the praise fields and the ccid from the lite object and sets the comment
     * count to 0. Title, share URL, size and read mode keep their field defaults, so
     * mSupportPageRead is false and the read mode is vertical scroll.
     */
    public EpisodeExtInfo(EpisodeExtendInfoLite info) {
        if (info != null) {
            mComicID = info.comic_id;
            mEPID = info.ep_id;
            mPraise = info.praise;
            mPraiseCount = info.praise_count;
            mCCID = info.ccid;
            mCommentCount = 0;
        } else {
            mPraise = 0;
            mPraiseCount = 0;
            mCommentCount = 0;
            mCCID = "account_ccid_local";
        }
    }

    /**
     * The smaller form of episode data that the constructor above turns into a full
     * EpisodeExtInfo; its snake_case fields map one-to-one onto the m-prefixed fields there.
     */
    public static class EpisodeExtendInfoLite implements IUnProguardComi {
        public long comic_id;
        public long ep_id;
        public int praise = 0;
        public int praise_count;
        public String ccid;
    }
}
