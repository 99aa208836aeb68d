package com.fentera.comi.event;

import com.fentera.comi.task.business.PraiseTask;

public class PraiseEvent extends AbstractEvent {

    public String mPraiseType;		//String, true  点赞对象
    public int mPraise;				//int, true, 当前点赞状态
    public long mComicID;			//Long, true, 漫画id
    public long mEPID;				//Long, true, 点赞对象为diss有ep_id
    public long mCommentID;		    //Long, true, 点赞对象为评论是有comment_id
    public long mPostID;           // Post id
    public String mCCID;            // CCID 监测点赞事件用

    public long mReplyID;

    /**
     * Neither this field nor mAnimeID is copied from PraiseInfo; the sender must set them after
     * construction.
     */
    public boolean mOptResult;      // 添加此值用于区分点赞成功与否

    public long mAnimeID;           // 用于播放点赞动画的动画 ID

    /**
     * With a null info every field keeps its default: null strings, zero ids, false result.
     */
    public PraiseEvent(PraiseTask.PraiseInfo info) {
        if (info != null) {
            mPraiseType = info.praise_type;
            mPraise = info.praise;
            mComicID = info.comic_id;
            mEPID = info.ep_id;
            mCommentID = info.comment_id;
            mPostID = info.post_id;
            mCCID = info.ccid;
            mReplyID = info.reply_id;
        }
    }
}
