/*
 * Keeps the reader's place in one comic, which is the comic id, an ascending array of episode ids,
 * the index and id of the current episode, the episode list and the current episode's extension
 * info, and reports every loaded result to one listener. A caller sets the Intent parameters and
 * the listener, then calls active. With an episode-id array in the Intent, the episode list is
 * read from the local database and the frame list is then requested. Without one, the comic-detail
 * request builds the array first. Each frame-list request runs again when navigation moves the
 * index, and its response passes through FrameListResponseAction, which updates the praise, effect
 * and bottom-post state before the frames are handed on.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ContentExtInfo;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.offline.EpDownloadEntity;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.R;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.ComicDetailsTask;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.CollectionTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.task.UserDataTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ReaderDataSource
{
    /**
     * Used as the task tag for the frame-list, praise and post requests, and passed to cancelAll
     * at the start of every frame-list request.
     */
    private static final String TAG = "ReaderDataSource";

    /**
     * Callbacks that the data source drives; the TIP constants are the first argument of
     * showTipDialog and tell which prompt is being asked for.
     */
    public interface ReaderDataSourceListener
    {
        /**
         * 1 is used when an offline reader switches to an episode that is not fully downloaded on
         * a connection that is neither Wi-Fi nor disconnected, 2 for an offline episode flagged as
         * a bad file, and 3 for the effect-version update prompt.
         */
        int TIP_DIALOG_OFFLINE_NETUSE = 1;
        int TIP_DIALOG_OFFLINE_BADFILE = 2;
        int TIP_DIALOG_UPDATETIP = 3;

        /**
         * Read each time a dialog is shown, to resolve its strings and to open the market app, so
         * it must return a live context at those points.
         */
        Context getActivityContext();

        void onUpdateBottomPost(PostInfo postInfo, UserInfo userInfo);

        void onComicDetailUpdated();
        void onFavorStatusUpdate(boolean isFavor);
        void onStartChangeEpisode(long epid);
        /**
         * The data source sends result 0 with a non-null frame list as its success case and -1
         * with null data when the detail request failed; defaultMode falls back to
         * READ_MODE_V_SCROLL when no extension info came back.
         */
        void onFrameDataObtain(int result, long epid, Bookmark bookmark, List<FrameInfo> frameList, EpisodeEffectInfo effectInfo, int defaultMode);
        void onWebEpDataObtain(boolean success, long epid, String title, String content);
        void onEpExtInfoUpdate(EpisodeExtInfo info);
        void onEpAtttacment(FrameListTask.ReadRewardInfo rewardInfo, AdContent adContent, AdContent guardContent);

        /**
         * confirmAction and cancelAction may be null; the code here passes null as cancelAction
         * for the network-use and update prompts.
         */
        public void showTipDialog(int id, String title, String tip, String btn, Runnable confirmAction, Runnable cancelAction);
    }

    /**
     * Every use is null-checked, so results that arrive while no listener is set are dropped.
     */
    private ReaderDataSourceListener mListener;

    private long    mComicID;                               //!< 漫画ID
    public  String  mComicTitle;                            //!< 漫画名称
    private long    mCurrentEPID;                           //!< 当前章节ID
    /**
     * Stays -1 until active or a detail callback finds the current id in the array; if the id is
     * never found it keeps its old value, and with -1 all navigation checks fail.
     */
    private int     mCurrentIDIndex = -1;                   //!< 当前章节在ID列表中的索引
    /**
     * Index order is navigation order, so next means index + 1. When the detail callbacks build
     * the array it is sorted by id in ascending order; an array from the Intent is used as given.
     */
    private long[]  mEPIDArray;                             //!< 章节ID列表
    private List<Long> mCategoryIds = new ArrayList<Long>();//!< 漫画标签ID列表
    private List<ComicEpisode> mEpList;

    private EpisodeExtInfo mExtInfo = null;                 //!< 章节扩展信息
    /**
     * Holds PRAISED_ALREADY, PRAISED_CANCEL or 0, and is written only through setPraised;
     * processPraiseClick compares it with PRAISED_ALREADY before sending a praise.
     */
    private int mPraise = 0;                                //!< 点赞标志：1表示已点赞

    /**
     * Set from the comic's "grid" flag in fillComicInfo; loadEpListInfo can also turn it on when
     * none of the stored episodes has a poster.
     */
    private boolean mIsGridComic = false;                   //!< 是否是格子漫画

    private StatInfo mStatInfo = null;
    private boolean mPraiseClick = false;
    private boolean mHaveEffect = false;
    private boolean mIsFromOffline = false;
    /**
     * Once the user confirms the network-use prompt, it stays true for the rest of this instance,
     * so the prompt is not shown again.
     */
    private boolean mHaveConfirmUseNet = false;

    /**
     * Shows the bottom post only when the result is 499, both the post and the user are present
     * and end posts are supported; any other outcome clears the bottom post with nulls.
     */
    private ComiReaderGlue.IComiReaderGluePostListener mPostListener = new ComiReaderGlue.IComiReaderGluePostListener() {
        @Override
        public void onObtainSinglePost(int result, long episodeId, PostInfo post, UserInfo user) {
            if (mListener != null && result == 499
                    && post != null && user != null && AppInfo.SUPPORT_READER_END_POST) {
                mListener.onUpdateBottomPost(post, user);
            } else {
                if (mListener != null) {
                    mListener.onUpdateBottomPost(null, null);
                }
            }
        }
    };

    public ReaderDataSource() {

    }

    /**
     * Must run before active. An episode id of 0 means that no episode was chosen, and active then
     * starts at index 0.
     */
    public void setParams(Intent intent) {
        mComicID = BaseIntent.getComicID(intent);
        mComicTitle = BaseIntent.getComicTitle(intent);
        mCurrentEPID = BaseIntent.getEPID(intent);
        mEPIDArray = BaseIntent.getEpisodeIDArray(intent);
    }

    public void setListener(ReaderDataSourceListener listener) {
        mListener = listener;
    }

    public EpisodeExtInfo getEpExtInfo() {
        return mExtInfo;
    }

    /**
     * False until extension info has loaded, and false again after each episode change, since the
     * change clears mExtInfo.
     */
    public boolean isPagerSupport() {
        return mExtInfo != null && mExtInfo.mSupportPageRead;
    }

    public void setStatInfo(StatInfo statInfo) {
        mStatInfo = statInfo;
    }

    public void setIsFromOffline(boolean isFromOffline) {
        mIsFromOffline = isFromOffline;
    }

    /**
     * A missing or empty array makes both isFirst and isLast true. For ids [10, 20, 30] at index
     * 2, isFirst is false and isLast is true; at index -1 both are false.
     */
    public boolean isFirst() {
        return mEPIDArray == null
                || mEPIDArray.length < 1
                || mCurrentIDIndex == 0;
    }

    public boolean isLast() {
        return mEPIDArray == null
                || mEPIDArray.length < 1
                || mCurrentIDIndex >= mEPIDArray.length -1;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // ------------数据激活
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    /**
     * 开始获取漫画信息
     */
    public void active(boolean forceUseNet) {
        // With a preset array and no forced network, the current episode is found in that array
        // and the frame list waits for the database episode list; otherwise the detail request
        // builds the array itself.
        if (mEPIDArray != null && mEPIDArray.length > 0 && !forceUseNet) {
            if (mCurrentEPID != 0) {
                for (int i = 0; i < mEPIDArray.length; ++i) {
                    if (mCurrentEPID == mEPIDArray[i]) {
                        mCurrentIDIndex = i;
                        break;
                    }
                }
            } else {
                // For array [5, 7, 9] and no chosen id, reading starts at index 0, which is
                // episode 5.
                mCurrentIDIndex = 0;
                mCurrentEPID = mEPIDArray[mCurrentIDIndex];
            }
            // The runnable runs from doEventMainThread after mEpList is set, so the frame request
            // starts only after the database list has been applied.
            loadEpListInfo(new Runnable() {
                @Override
                public void run() {
                    postFrameListDataRequest();
                }
            });
        } else {
            postDetailPageDataRequest(forceUseNet);
        }
    }

    /**
     * Does nothing while the index is -1 or out of range. It re-derives the id from the index and
     * clears the extension info so that the praise and favor state cannot come from the earlier
     * load.
     */
    public void reloadCurrentEp() {
        if (mEPIDArray != null
                && mEPIDArray.length > 0
                && mCurrentIDIndex >= 0
                && mCurrentIDIndex < mEPIDArray.length
                && mCurrentIDIndex < mEPIDArray.length) {
            mCurrentEPID = mEPIDArray[mCurrentIDIndex];
            mExtInfo = null;
            postFrameListDataRequest();
            // With mExtInfo just cleared, this only resets mPraise to 0; the listener is not
            // notified.
            setPraised(0);
        }
    }

    /**
     * Raises the shown praise count locally before the request is sent. mPraise turns to
     * PRAISED_ALREADY only when proccessPraiseEvent accepts a successful event.
     */
    public void processPraiseClick() {
        mPraiseClick = true;
        if (mPraise != BaseData.PRAISED_ALREADY) {
            if (mExtInfo != null) {
                mExtInfo.mPraiseCount++;

            }
            postPariseTask(true);
        }
    }

    /**
     * True when the index is past the first slot; for example, index 1 allows moving back to index
     * 0.
     */
    boolean canChangeToPrevious() {
        return mEPIDArray != null
                && mEPIDArray.length > 0
                && mCurrentIDIndex > 0
                && mCurrentIDIndex - 1 < mEPIDArray.length;
    }

    boolean canChangeToNext() {
        return mEPIDArray != null
                && mEPIDArray.length > 0
                && mCurrentIDIndex >= 0
                && mCurrentIDIndex < mEPIDArray.length - 1
                && mCurrentIDIndex + 1 < mEPIDArray.length;
    }

    /**
     * For ids [10, 20, 30] at index 0, this calls changeToEp(20). It returns what changeToEp
     * returns, which is also true when a prompt postpones the switch.
     */
    public boolean changeToNext() {
        if (mEPIDArray != null
                && mEPIDArray.length > 0
                && mCurrentIDIndex >= 0
                && mCurrentIDIndex < mEPIDArray.length - 1
                && mCurrentIDIndex + 1 < mEPIDArray.length) {
            return changeToEp(mEPIDArray[mCurrentIDIndex + 1]);
        }
        return false;
    }

    public boolean changeToPrevious() {
        if (mEPIDArray != null
                && mEPIDArray.length > 0
                && mCurrentIDIndex > 0
                && mCurrentIDIndex - 1 < mEPIDArray.length) {
            return changeToEp(mEPIDArray[mCurrentIDIndex - 1]);
        }
        return false;
    }

    /**
     * Returns false when epid is already current or is not in the array. A switch from offline
     * reading to an episode that is not fully downloaded, over a connection that is neither Wi-Fi
     * nor disconnected and not yet confirmed, waits for the prompt; only confirming it switches,
     * and cancelling leaves the episode unchanged.
     */
    public boolean changeToEp(long epid) {
        if (mEPIDArray != null
                && mEPIDArray.length > 0
                && mCurrentEPID != epid)
        {
            for (int i = 0; i< mEPIDArray.length; ++i) {
                if (mEPIDArray[i] == epid) {
                    final EpDownloadEntity entity = OfflineDownloader.instance().getEpDownload(mComicID, epid);
                    int activeNetType = DeviceInfo.getActiveNetworkType();
                    if (mIsFromOffline && !mHaveConfirmUseNet
                            && activeNetType != DeviceInfo.NETWORK_DISCONNECTED
                            && activeNetType != DeviceInfo.WIFI_ACTIVE
                            && (entity == null || entity.getStatus() != EpDownloadEntity.STATUS_FINISHED)
                            && mListener != null) {
                        // A final copy of the loop index, so the confirm runnable can capture it.
                        final int targetEpIdx = i;
                        mListener.showTipDialog(ReaderDataSourceListener.TIP_DIALOG_OFFLINE_NETUSE,
                                mListener.getActivityContext().getString(R.string.nowifi_read_tip_title),
                                mListener.getActivityContext().getString(R.string.nowifi_read_tip_content),
                                mListener.getActivityContext().getString(R.string.read_continue_btn),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set before switching, so any later change in this
                                        // instance skips the prompt.
                                        mHaveConfirmUseNet = true;
                                        changeToEpIdx(targetEpIdx);
                                    }
                                }, null);
                    } else {
                        changeToEpIdx(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public long getCurrentEpId() {
        return mCurrentEPID;
    }

    /**
     * A linear scan of mEpList; returns null while the list is not loaded or when no entry has
     * that id.
     */
    public ComicEpisode getEpInfo(long epId) {
        if (mEpList != null) {
            for (ComicEpisode info: mEpList) {
                if (info.ep_id == epId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Skips the index that is already current, so the same episode is not requested again. The
     * caller passes an index found inside the array. After that it follows the same reload
     * sequence as reloadCurrentEp.
     */
    private void changeToEpIdx(int idx) {
        if (idx != mCurrentIDIndex && idx < mEPIDArray.length) {
            mCurrentIDIndex = idx;
            mCurrentEPID = mEPIDArray[mCurrentIDIndex];
            mExtInfo = null;
            postFrameListDataRequest();
            setPraised(0);
        }
    }

    public boolean isPraiseClick() {
        return mPraiseClick;
    }

    /**
     * Returns the live list; fillComicInfo clears and refills it in place, so a caller's reference
     * sees later changes.
     */
    public List<Long> getCategoryIds() {
        return mCategoryIds;
    }

    public List<ComicEpisode> getEpInfoList() {
        return mEpList;
    }

    public boolean isGridComic() {
        return mIsGridComic;
    }

    /**
     * Accepts only successful "comic" praise events for this comic and its current episode. An
     * event value of 0 is treated like PRAISED_CANCEL, and any other value is ignored.
     */
    public void proccessPraiseEvent(PraiseEvent event) {
        if (event != null && event.mOptResult
                && "comic".equals(event.mPraiseType)
                && event.mComicID == mComicID
                && event.mEPID == mCurrentEPID) {
            switch (event.mPraise) {
                case BaseData.PRAISED_ALREADY:
                    setPraised(BaseData.PRAISED_ALREADY);
                    break;
                case 0:
                case BaseData.PRAISED_CANCEL:
                    setPraised(BaseData.PRAISED_CANCEL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing until extension info for the current episode has loaded. It toggles between
     * unFavor and favor based on the cached favor state.
     */
    public void processFavorClick(String from) {
        if (mExtInfo != null) {
            if (UserCache.isFavorComic(mComicID)) {
                UserDataTask.unFavor(1, mComicID, mCurrentEPID, from);
            } else {
                UserDataTask.favor(1, mComicID, mCurrentEPID, from, null);
            }
        }
    }

    /**
     * Returns an empty string instead of null while no extension info is loaded.
     */
    String getOriginalEpTitle() {
        if (mExtInfo != null) {
            return mExtInfo.mOriginalEpTitle;
        }
        return "";
    }

    public boolean isHaveEffect() {
        return mHaveEffect;
    }

    /**
     * 加载指定漫画的章节列表 （会反向排序，第一个元素为最新章节）
     * @param actionAfterFinish 加载完成后的动作
     */
    void loadEpListInfo(final Runnable actionAfterFinish) {
        // doRun reads the database on the executor and keeps the results in task fields;
        // doEventMainThread then applies them to the data source's state.
        ComiTaskExecutor.defaultExecutor().execute(new ComiTaskBase() {
            private List<ComicEpisode> mDbEpisodeList;
            private ComicInfo mDbComicInfo;
            private boolean mHideTitle = false;

            @Override
            protected void doRun() {
                mDbEpisodeList = BaseDB.queryComicEpisode(mComicID);
                if (mDbEpisodeList != null) {
                    // Episodes with an empty title are dropped before sorting and numbering, so
                    // they get no index and do not affect the poster check.
                    Iterator<ComicEpisode> itor = mDbEpisodeList.iterator();
                    while (itor.hasNext()) {
                        if (TextUtils.isEmpty(itor.next().ep_title)) {
                            itor.remove();
                        }
                    }
                }

                // fillComicInfo overwrites mIsGridComic from the "grid" flag, so on the main
                // thread it must run before the poster result, which can only turn it on.
                mDbComicInfo = BaseDB.queryComic(mComicID);

                if (mDbEpisodeList != null) {
                    Collections.sort(mDbEpisodeList);

                    // Numbers start at 1 in sorted order before the list is reversed: episodes
                    // sorting as A, B, C get 1, 2, 3, and the list then reads C, B, A with those
                    // numbers kept.
                    int idx = 1;
                    // Stays true only if no remaining episode has a poster, and it is also true
                    // for an empty list.
                    boolean hideTitle = true;
                    for (ComicEpisode info: mDbEpisodeList) {
                        info.index = (idx++);
                        if (!TextTool.isEmpty(info.ep_poster)) {
                            hideTitle = false;
                        }
                    }

                    mHideTitle = hideTitle;

                    Collections.reverse(mDbEpisodeList);
                }
                postEvent(499);
            }

            @Override
            protected void doEventMainThread(ComiTaskEvent event) {
                if (mDbComicInfo != null) {
                    fillComicInfo(mDbComicInfo);
                }
                if (mDbEpisodeList != null && !mIsGridComic) {
                    mIsGridComic = mHideTitle;
                }
                // Replaces mEpList even when the query returned null.
                mEpList = mDbEpisodeList;
                if (actionAfterFinish != null) {
                    actionAfterFinish.run();
                }

                // Signals a detail update only for a non-empty list, and only after
                // actionAfterFinish has run.
                if (!CollectionTool.isEmpty(mEpList) && mListener != null) {
                    mListener.onComicDetailUpdated();
                }
            }
        });
    }

    /**
     * Any value other than PRAISED_ALREADY, including PRAISED_CANCEL, is kept in mPraise as given
     * but written to the extension info as 0. The listener hears about it only while extension
     * info is loaded.
     */
    private void setPraised(int praise) {
        mPraise = praise;
        if (mPraise == BaseData.PRAISED_ALREADY) {
            if (mExtInfo != null) {
                mExtInfo.mPraise = BaseData.PRAISED_ALREADY;
                if (mListener != null) {
                    mListener.onEpExtInfoUpdate(mExtInfo);
                }
            }
        } else {
            if (mExtInfo != null)
            {
                mExtInfo.mPraise = 0;
                if (mListener != null) {
                    mListener.onEpExtInfoUpdate(mExtInfo);
                }
            }
        }
    }

    /**
     * Only a praise request is sent, carrying the current user's id, token and type; false sends
     * nothing.
     */
    private void postPariseTask(boolean praise) {
        if (praise) {
            PraiseTask.praiseComic(mComicID, mCurrentEPID, UserCache.getCurrentCCID(),
                    UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(),
                    TAG);
        }
    }

    // 更新漫画信息
    private void fillComicInfo(ComicInfo info) {
        if (info == null) {
            return;
        }

        mComicTitle = info.comic_title;
        // Replaces the grid flag outright, so a comic without the "grid" flag sets it back to
        // false.
        mIsGridComic = info.haveFlag("grid");

        // Category ids are rebuilt from each extension entry's desc, without duplicates and in
        // first-seen order; entries whose desc yields null are skipped. For example, [3, 5] and
        // then [5, 8] give [3, 5, 8].
        mCategoryIds.clear();
        if (info.ext_list != null) {
            for (ContentExtInfo extInfo: info.ext_list) {
                List<CategoryInfo> infoList = BaseData.getCategorys(extInfo.desc);
                if (infoList == null) {
                    continue;
                }

                for (CategoryInfo categoryInfo: infoList) {
                    if (!mCategoryIds.contains(categoryInfo.category_id)) {
                        mCategoryIds.add(categoryInfo.category_id);
                    }
                }
            }
        }
    }


    /**
     * @brief 阅读副本信息获取请求
     */
    private void postFrameListDataRequest() {
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);

        if (mListener != null) {
            // The listener hears of the switch and is given a not-favored state before data
            // arrives; FrameListResponseAction sends the real favor state later.
            mListener.onStartChangeEpisode(mCurrentEPID);
            mListener.onFavorStatusUpdate(false);
        }

        FrameListTask.requestFrameList(mComicID, mCurrentEPID, UserCache.getCurrentCCID(), mStatInfo,
                new FrameListTask.FrameListTaskListener() {
                    @Override
                    public void onFrameListDataObtain(int result, EpisodeExtInfo extendInfo, List<FrameInfo> frameList, EpisodeEffectInfo info) {
                        doFrameListResponse(result, frameList, extendInfo, info);
                    }

                    @Override
                    public void onWebEpDataObtain(boolean success, String url, String title, EpisodeExtInfo extendInfo) {
                        // Web episodes never carry effects. The extension info and praise are
                        // updated only on success, and the episode id reported is 0 when no
                        // extension info came back.
                        mHaveEffect = false;
                        if (success) {
                            mExtInfo = extendInfo;
                            if (mExtInfo != null) {
                                setPraised(mExtInfo.mPraise);
                            }
                        }
                        if (mListener != null) {
                            mListener.onWebEpDataObtain(success,
                                    extendInfo != null ? extendInfo.mEPID : 0,
                                    url, title);
                        }
                    }

                    @Override
                    public void onEpExtInfoUpdate(EpisodeExtInfo episodeExtInfo) {
                        // Replaces mExtInfo even with null, and the praise state is then left as
                        // it was.
                        mExtInfo = episodeExtInfo;
                        if (mExtInfo != null) {
                            setPraised(mExtInfo.mPraise);
                        }

                        if (mListener != null) {
                            mListener.onEpExtInfoUpdate(episodeExtInfo);
                        }
                    }

                    @Override
                    public void onEpAttchmentGet(FrameListTask.ReadRewardInfo rewardInfo, AdContent adcontent, AdContent guardContent) {
                        if (mListener != null) {
                            mListener.onEpAtttacment(rewardInfo, adcontent, guardContent);
                        }
                    }
                },
                TAG);
    }

    /**
     * Wraps one frame-list response so that it can run at once or later from the bad-file prompt.
     * It reads mCurrentEPID when it runs, not the id that was requested.
     */
    private class FrameListResponseAction implements Runnable {
        private int result;
        private List<FrameInfo> frameList;
        private EpisodeExtInfo extendInfo;
        private EpisodeEffectInfo effectInfo;

        public FrameListResponseAction(int result, List<FrameInfo> frameList, EpisodeExtInfo extendInfo, EpisodeEffectInfo effectInfo) {
            this.result = result;
            this.frameList = frameList;
            this.extendInfo = extendInfo;
            this.effectInfo = effectInfo;
        }

        @Override
        public void run() {
            Bookmark bookmark = UserCache.queryReadmarkComic(mComicID, mCurrentEPID);

            mHaveEffect = false;

            boolean haveEndPost = false;
            // The extension info, praise and effect check apply only on success, which is result 0
            // with frames; on failure mExtInfo keeps its earlier value, which is null after an
            // episode change.
            if (result == 0 && frameList != null) {
                mExtInfo = extendInfo;
                if (mExtInfo != null) {
                    setPraised(mExtInfo.mPraise);

                    // With an end-post id, mPostListener updates the bottom post later; otherwise
                    // the bottom post is cleared with nulls below.
                    if (mExtInfo.mEpPostId != 0 && AppInfo.SUPPORT_READER_END_POST) {
                        haveEndPost = true;
                        ComiReaderGlue.obtainPostByID(mExtInfo.mEpPostId, mPostListener, TAG);
                    }
                }

                // Drops the effects when checkClientVersionCode says this client cannot render
                // them; that call may also show the update prompt.
                if (checkClientVersionCode(effectInfo)) {
                    effectInfo = null;  // 客户端版本过旧，且无法向下适配的 不进行特效情况
                }
            }

            // True only when effects remain after the version check and the list holds at least
            // one entry.
            mHaveEffect = effectInfo != null
                    && effectInfo.effect_list != null
                    && effectInfo.effect_list.size() > 0;

            if (mListener != null) {
                if (!haveEndPost) {
                    mListener.onUpdateBottomPost(null, null);
                }
                // The default read mode comes from the response's extension info even when the
                // request failed, and is vertical scrolling when that info is null.
                mListener.onFrameDataObtain(result, mCurrentEPID, bookmark, frameList, effectInfo, extendInfo != null ? extendInfo.mDefaultReadMode : EpisodeExtInfo.READ_MODE_V_SCROLL);
                mListener.onFavorStatusUpdate(UserCache.isFavorComic(mComicID));
            }
        }
    }

    /**
     * The bad-file prompt appears only for a successful response flagged as a bad offline file.
     * Confirming runs the full action. Cancelling hands over the frames without updating mExtInfo,
     * praise or the bottom post, with mHaveEffect false even though the effect info is still
     * passed on.
     */
    private void doFrameListResponse(int result, List<FrameInfo> frameList, EpisodeExtInfo extendInfo, EpisodeEffectInfo effectInfo) {
        Runnable action = new FrameListResponseAction(result, frameList, extendInfo, effectInfo);

        // 离线包校验坏文件的提示
        if (result == 0
                && extendInfo != null
                && extendInfo.mIsBadFileOfflineEp
                && mListener != null) {
            mListener.showTipDialog(ReaderDataSourceListener.TIP_DIALOG_OFFLINE_BADFILE,
                    mListener.getActivityContext().getString(R.string.read_offline_bad_file_tip_title),
                    mListener.getActivityContext().getString(R.string.read_offline_bad_file_tip_content),
                    mListener.getActivityContext().getString(R.string.read_continue_btn),
                    action,
                    new Runnable() {
                        @Override
                        public void run() {
                            mHaveEffect = false;

                            Bookmark bookmark = UserCache.queryReadmarkComic(mComicID, mCurrentEPID);
                            if (mListener != null) {
                                mListener.onFrameDataObtain(result, mCurrentEPID, bookmark, frameList, effectInfo, extendInfo.mDefaultReadMode);
                                mListener.onFavorStatusUpdate(UserCache.isFavorComic(mComicID));
                            }
                        }
                    });
        } else {
            action.run();
        }
    }

    // 返回true表示客户端版本不足以显示特效（4为本客户端支持的特效版本）
    private boolean checkClientVersionCode(EpisodeEffectInfo info) {

        // Versions above 4 with action 2 or 3 bring up the update prompt, whose confirm opens the
        // market app. The method returns true for action 1 or 3. So action 1 drops effects
        // silently, 2 prompts but keeps them, 3 prompts and drops them, and any other action keeps
        // them. For example, version 5 with action 3 prompts and returns true.
        if (mListener != null
                && info != null
                && info.effect_version != 0 && info.effect_version > 4) {
            if (info.lower_impl_action == 3 || info.lower_impl_action == 2) {
                mListener.showTipDialog(ReaderDataSourceListener.TIP_DIALOG_UPDATETIP,
                        mListener.getActivityContext().getString(R.string.read_update_tip_title),
                        mListener.getActivityContext().getString(R.string.read_upate_tip_content),
                        mListener.getActivityContext().getString(R.string.read_update_btn), new Runnable() {

                    @Override
                    public void run() {
                        ThirdPartTool.startMarketApp(mListener.getActivityContext());
                    }
                }, null);
            }
        }

        return info != null
                && info.effect_version != 0 && info.effect_version > 4
                && (info.lower_impl_action == 3 || info.lower_impl_action == 1);
    }

    /**
     * @brief 详情页数据获取请求
     */
    private void postDetailPageDataRequest(boolean forceUseNet) {
        // Tags the detail request with the "readerpage" origin.
        StatInfo statInfo = new StatInfo();
        statInfo.stat_from = "readerpage";
        statInfo.stat_from_name = "\u9605\u8bfb\u9875";
        // The two flags carry state from onDetailsPageCacheObtain to onDetailsPageDataObtain
        // within this one request.
        ComicDetailsTask.requestComicDetails(mComicID, statInfo, new ComicDetailsTask.ComicDetailsTaskListener() {
                    private boolean mIsDbFail = false;
                    private boolean mHaveNotifyDbData = false;
                    @Override
                    public void onDetailsPageCacheObtain(int result, ComicInfo info, List<ComicEpisode> episodeList) {
                        // True only when no array existed before this callback; a forced reload of
                        // a comic that already has an array gives false.
                        boolean initial = mEPIDArray == null;
                        boolean dbSuccess = result == 499;

                        if (info != null) {
                            fillComicInfo(info);
                        }

                        // mEpList is sorted and then reversed, while mEPIDArray is sorted by id in
                        // ascending order. For example, ids 30, 10, 20 give the array [10, 20,
                        // 30]. If the current id is not found, the index keeps its old value.
                        if (dbSuccess && episodeList != null && episodeList.size() > 0) {
                            mEpList = episodeList;
                            Collections.sort(mEpList);
                            Collections.reverse(mEpList);
                            mEPIDArray = new long[episodeList.size()];
                            for (int i = 0; i < episodeList.size(); ++i) {
                                mEPIDArray[i] = episodeList.get(i).ep_id;
                            }

                            // 按ID升序排列
                            Arrays.sort(mEPIDArray);

                            if (mCurrentEPID != 0) {
                                for (int i = 0; i < mEPIDArray.length; ++i) {
                                    if (mCurrentEPID == mEPIDArray[i]) {
                                        mCurrentIDIndex = i;
                                        break;
                                    }
                                }
                            } else {
                                mCurrentIDIndex = 0;
                                mCurrentEPID = mEPIDArray[mCurrentIDIndex];
                            }
                        }

                        // The frame list is requested from cached data only on the first load
                        // without forced network. Any other outcome marks mIsDbFail, except a
                        // forced first load whose cache succeeded, where both flags stay false.
                        if (initial && dbSuccess) {
                            if (!forceUseNet) {
                                postFrameListDataRequest();
                                mHaveNotifyDbData = true;
                            }
                        } else {
                            mIsDbFail = true;
                        }
                    }

                    @Override
                    public void onDetailsPageDataObtain(int result, ComicInfo info, List<ComicEpisode> episodeList) {
                        boolean initial = mEPIDArray == null;
                        boolean webSuccess = result == 501;

                        if (info != null) {
                            fillComicInfo(info);
                        }

                        if (webSuccess && episodeList != null && episodeList.size() > 0) {
                            mEpList = episodeList;
                            Collections.sort(mEpList);
                            Collections.reverse(mEpList);
                            mEPIDArray = new long[episodeList.size()];
                            for (int i = 0; i < episodeList.size(); ++i) {
                                mEPIDArray[i] = episodeList.get(i).ep_id;
                            }

                            // 按ID升序排列
                            Arrays.sort(mEPIDArray);

                            if (mCurrentEPID != 0) {
                                for (int i = 0; i < mEPIDArray.length; ++i) {
                                    if (mCurrentEPID == mEPIDArray[i]) {
                                        mCurrentIDIndex = i;
                                        break;
                                    }
                                }
                            } else {
                                mCurrentIDIndex = 0;
                                mCurrentEPID = mEPIDArray[mCurrentIDIndex];
                            }
                        }

                        // Requests frames on a first load from the network, when the cache neither
                        // failed nor requested frames (such as a forced load, or no cache callback
                        // at all, even if the network failed), or on a forced load whose network
                        // call succeeded. For example, with a cache 499 first load, frames were
                        // already requested, so a later 501 sends only the detail update.
                        if ((initial && webSuccess)
                                || (!mIsDbFail && !mHaveNotifyDbData)
                                || (forceUseNet && webSuccess)) {
                            postFrameListDataRequest();
                        } else if (mIsDbFail && mListener != null) {
                            // Reached only after the cache failed and none of the request
                            // conditions held, so the reader gets -1 with no frames.
                            mListener.onFrameDataObtain(-1, mCurrentEPID, null, null, null, EpisodeExtInfo.READ_MODE_V_SCROLL);
                        }
                        if (result == 501) {
                            if (mListener != null) {
                                mListener.onComicDetailUpdated();
                            }
                        }
                    }
                },
                "ReaderDataSource" + "comicDetail",
                forceUseNet);
    }
}
