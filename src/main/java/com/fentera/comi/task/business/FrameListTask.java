/*
 * Loads one comic episode's reading data: the frame list with per-frame effects, or the source and
 * script URLs of a web episode, plus episode details such as title, praise and comment counts, and
 * reward or ad attachments. doRun runs on the task thread. It first reads the local database and
 * posts a result from it, then sends a protocol request carrying the stored update_time. If the
 * server reports newer content, the task stores it and posts that result instead; otherwise it
 * only refreshes the stored episode details. Results are kept in separate DB and network fields,
 * which the event handlers read afterwards to call the listener, so every field an event reports
 * is set before that event is posted. Frame and effect URLs are rewritten through
 * tryReplaceResourceUrl to an offline copy or a size-adapted URL, and a missing offline file
 * switches the task to network URLs.
 */
package com.fentera.comi.task.business;

import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.image.ImageSizeInfo;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Instances can only be created through the two static request methods, because the constructor is
 * private; each instance runs one load for one comic, episode and account.
 */
@SuppressWarnings("unused")
public class FrameListTask extends ComiTaskBase {
    private static final String TAG = "FrameListTask";

    /**
     * These values are matched case-insensitively by haveFlag against the '|'-separated flag
     * string of a result. The four open flags pick a default read mode (h_page 3, h_scroll 1,
     * v_page 2, v_scroll 0), and pageread_support enables page reading.
     */
    public static final String FLAG_OPEN_H_SCROLL = "h_scroll";
    public static final String FLAG_OPEN_V_SCROLL = "v_scroll";
    public static final String FLAG_OPEN_H_PAGE = "h_page";
    public static final String FLAG_OPEN_V_PAGE = "v_page";
    public static final String FLAG_PAGE_SUPPORT = "pageread_support";

    /**
     * Event types posted by doRun. Each one selects a listener callback in the event handlers and
     * decides whether the DB fields or the network fields are reported.
     */
    private static final int EVENT_FRAME_DATA_FROM_DB = 501;
    private static final int EVENT_FRAME_DATA_FROM_NET = 502;
    private static final int EVENT_WEBEP_DATA_FROM_DB = 503;
    private static final int EVENT_WEBEP_DATA_FROM_NET = 504;
    private static final int EVENT_FRAME_EXTINFO_FROM_NET = 505;
    private static final int EVENT_EP_ATTCHMENT_FROM_NET = 506;

    /**
     * These modes steer tryReplaceResourceUrl. Normal mode prefers offline copies. Info-only
     * leaves URLs and sizes exactly as loaded. Not-use-offline ignores offline copies and only
     * computes size-adapted URLs.
     */
    private static final int LOAD_MODE_READ_NORMAL = 0;
    private static final int LOAD_MODE_INFO_ONLY = 1;
    private static final int LOAD_MODE_READ_NOT_USE_OFFLINE = 2;

    /**
     * In onFrameListDataObtain, a ret of 0 means success; otherwise ret is the server's return
     * code or -1.
     */
    public interface FrameListTaskListener {
        void onFrameListDataObtain(int ret, EpisodeExtInfo extInfo, List<FrameInfo> frameList,
                                   EpisodeEffectInfo frame_cool_info);
        void onWebEpDataObtain(boolean ok, String source_url, String inject_js_url, EpisodeExtInfo extInfo);
        void onEpExtInfoUpdate(EpisodeExtInfo extInfo);
        void onEpAttchmentGet(ReadRewardInfo reward, AdContent content, AdContent banner);
    }

    /**
     * Runs on the caller's thread through syncExecute and in sync event mode. Because the mode is
     * info-only, frame URLs and sizes come back exactly as stored or returned. An empty ccid is
     * replaced by a fixed placeholder, so the pending-praise lookup in doRun still gets an account
     * key.
     */
    public static void requestFrameListInfoOnlySync(long comic_id, long ep_id, String ccid,
                                                    StatInfo stat_info, FrameListTaskListener lis) {
        String account_ccid = TextTool.isEmpty(ccid) ? "account_ccid_local" : ccid;

        FrameListTask fltask = new FrameListTask(comic_id, ep_id, account_ccid, stat_info);
        fltask.mLoadMode = LOAD_MODE_INFO_ONLY;
        fltask.mLis = lis;
        fltask.setSyncEventMode();
        ComiTaskExecutor.defaultExecutor().syncExecute(fltask);
    }

    /**
     * Queues the task on the default executor, which runs it asynchronously. A tag is attached
     * only when it is non-null.
     */
    public static void requestFrameList(long comic_id, long ep_id, String ccid, StatInfo stat_info,
                                        FrameListTaskListener lis, Object tag) {
        String account_ccid = TextTool.isEmpty(ccid) ? "account_ccid_local" : ccid;

        FrameListTask fltask = new FrameListTask(comic_id, ep_id, account_ccid, stat_info);
        fltask.mLis = lis;
        if (tag != null) {
            fltask.setTag(tag);
        }
        ComiTaskExecutor.defaultExecutor().execute(fltask);
    }


    /**
     * Identifies the episode and the account; set once by the constructor and read throughout
     * doRun.
     */
    private final long mComicID;
    private final long mEPID;
    private final String mCCID;
    private final FrameListBody mBody;
    /**
     * The DB and network copies are kept apart because the DB result may already have been
     * delivered before the network result is parsed. mExtendInfoNet is only built when the server
     * returns ret 0.
     */
    private EpisodeExtInfo mExtendInfoDB = null, mExtendInfoNet = null;
    private WebEpData mWebEpDbData, mWebEpNetData;
    private List<FrameInfo> mFrameInfoListDB = null;
    private List<FrameInfo> mFrameInfoListNet = null;
    private EpisodeEffectInfo mFrameCoolInfoDb = null;
    private EpisodeEffectInfo mFrameCoolInfoNet = null;

    /**
     * These come only from the network response and are delivered together through
     * EVENT_EP_ATTCHMENT_FROM_NET.
     */
    private ReadRewardInfo mReadRewardInfo;
    private AdContent mAdContent, mAdBanner;


    private FrameListTaskListener mLis = null;

    /**
     * Holds -1 until a network response arrives, then the server's ret. The failure callbacks pass
     * it on as their ret value.
     */
    private int mNetRetCode = -1;
    /**
     * Read mode by default; the info-only request sets this before running, and doRun switches it
     * to not-use-offline when an offline file is missing.
     */
    private int mLoadMode = LOAD_MODE_READ_NORMAL;

    /**
     * Only the stat info is placed in the request body here. doRun fills in comic_id, ep_id,
     * web_support and update_time before it sends the request.
     */
    private FrameListTask(long comic_id, long ep_id, String ccid, StatInfo stat_info) {
        mComicID = comic_id;
        mEPID = ep_id;
        mCCID = ccid;

        mBody = new FrameListBody();
        mBody.stat_info = stat_info;
    }

    /**
     * Steps, in order: read the DB, post a DB event if usable data exists, send the request,
     * decide need_update, store and post the network result or a failure, post attachments, then
     * report the network time.
     */
    @Override
    protected void doRun() {
        // Query local db
        FrameListResult db_result = BaseDB.queryFrame(mComicID, mEPID);
        // Pending local praise records for this comic, episode and account. A nonzero praise from
        // the first record overrides the stored or server praise in both the DB and network
        // episode info.
        List<PraiseTask.PraiseInfo> praiseOffline = BaseDB.loadUnSyncPraise("comic", false, mComicID, mEPID, 0L, 0L, null, mCCID);

        // Only the first record is used; a null or empty list gives null, which leaves praise as
        // loaded.
        PraiseTask.PraiseInfo myInfo = (praiseOffline != null && praiseOffline.size() > 0) ? praiseOffline.get(0) : null;
        // A DB row is used only when it exists and its ret is 0. Otherwise every DB field stays
        // null and only the network path can produce a result.
        if (db_result != null && db_result.ret == 0) {
            mExtendInfoDB = new EpisodeExtInfo();
            mExtendInfoDB.mComicID = mComicID;
            mExtendInfoDB.mEPID = mEPID;

            if (db_result.extend_info != null) {
                mExtendInfoDB.mOriginalEpTitle = db_result.extend_info.ep_title;
                // When the episode has a web source_url, mEPTitle holds that URL rather than the
                // title; mOriginalEpTitle always keeps the real title.
                if (db_result.web_ep_data != null && !TextTool.isEmpty(db_result.web_ep_data.source_url)) {
                    mExtendInfoDB.mEPTitle = db_result.web_ep_data.source_url;
                } else {
                    mExtendInfoDB.mEPTitle = db_result.extend_info.ep_title;
                }
                mExtendInfoDB.mEPShareUrl = db_result.extend_info.ep_share_url;
                mExtendInfoDB.mTotalBytes = db_result.extend_info.ep_total_size;
                mExtendInfoDB.mPraiseCount = db_result.extend_info.ep_praise;
                mExtendInfoDB.mCommentCount = db_result.extend_info.comment_count;
                mExtendInfoDB.mPraise = db_result.extend_info.praise;
                mExtendInfoDB.mEpPostId = db_result.extend_info.ep_post_id;
            }
            if (myInfo != null &&
                    myInfo.praise != 0) {
                mExtendInfoDB.mPraise = myInfo.praise;
            }
            // The horizontal flag is computed before filtering, because tryReplaceResourceUrl
            // needs it to size the URLs. postFrameListEvent decides the final read mode later,
            // using the same rules.
            boolean is_h = isDefaultHorizontal(db_result.frame_list, mExtendInfoDB, db_result);
            if (db_result.frame_list != null) {
                // Filtering can set mIsBadFileOfflineEp when a rewritten URL names a local file
                // that does not exist. The effect filtering below can set it too.
                mFrameInfoListDB = filterFrameInfo(db_result.frame_list, mExtendInfoDB, is_h);
            }

            mFrameCoolInfoDb = new EpisodeEffectInfo();
            mFrameCoolInfoDb.copy(db_result.effect_info);
            if (mFrameCoolInfoDb != null && mFrameCoolInfoDb.effect_list != null) {
                mFrameCoolInfoDb.effect_list = filterFrameCoolInfo(mFrameCoolInfoDb.effect_list,
                        mExtendInfoDB, is_h);
            }

            // 下载的离线文件不完整
            if (mExtendInfoDB.mIsBadFileOfflineEp) {
                mLoadMode = LOAD_MODE_READ_NOT_USE_OFFLINE;
                mFrameInfoListDB = filterFrameInfo(db_result.frame_list, mExtendInfoDB, is_h);
                if (mFrameCoolInfoDb != null && mFrameCoolInfoDb.effect_list != null) {
                    mFrameCoolInfoDb.copy(db_result.effect_info);
                    mFrameCoolInfoDb.effect_list = filterFrameCoolInfo(mFrameCoolInfoDb.effect_list,
                            mExtendInfoDB, is_h);
                }
            }

            mWebEpDbData = db_result.web_ep_data;
            // This update_time is sent to the server and compared with the server's value. It
            // stays 0 when there is no usable DB row, and 0 makes any server content count as new.
            mBody.update_time = db_result.update_time;
        }

        // 确认本地存储内容的有效性
        if (mWebEpDbData != null && !TextTool.isEmpty(mWebEpDbData.source_url) &&
                !TextTool.isEmpty(mWebEpDbData.inject_js_url) &&
                mFrameInfoListDB == null) {
            postEvent(EVENT_WEBEP_DATA_FROM_DB, EVENT_CODE_SUC);
        } else if ((mFrameInfoListDB != null && mExtendInfoDB != null && mFrameInfoListDB.size() > 0)) {
            postFrameListEvent(EVENT_FRAME_DATA_FROM_DB, mFrameInfoListDB, mExtendInfoDB, db_result);
        }

        // These must be set before the request is built, because FrameListBody.getBody signs
        // comic_id, ep_id and update_time.
        mBody.comic_id = mComicID;
        mBody.ep_id = mEPID;
        mBody.web_support = DeviceInfo.isWebpSupport();

        ProtocolRequest.Builder build = new ProtocolRequest.Builder<>(BaseConfig.getFramelistProtocolURL(), FrameListResult.class);

        ProtocolRequest request = build.setMethod(1)
                .setProtocolBody(mBody)
                .build();

        boolean need_update = false;
        boolean need_report = false;
        FrameListResult net_result = null;
        // performVolley runs the request inside doRun. On a VolleyError, net_result stays null,
        // need_update stays false, and only the DB-based branches below can report.
        try {
            net_result = (FrameListResult) performVolley(request).result;
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        // Reset so a failed request reports -1.
        mNetRetCode = -1;
        if (net_result != null) {
            need_report = true;
            mNetRetCode = net_result.ret;
            mReadRewardInfo = net_result.read_reward;
            if (AppInfo.SUPPORT_ONLY_PLAY) {
                mAdContent = new AdContent();
                mAdContent.content_type = BaseData.CONTENT_TYPE_ADMOB_AD;
            } else {
                mAdContent = net_result.ad_content;
            }
            mAdBanner = net_result.ad_banner;
            // Example: local update_time 100 and server 100 give false, so only the episode
            // details are refreshed. A server value of 120, or no local row (0), gives true. Both
            // extend_info and frame_list must be present.
            need_update = (net_result.extend_info != null && net_result.frame_list != null) &&
                    (mBody.update_time == 0 || net_result.update_time != mBody.update_time);

            // A web-only episode needs no extend_info to count as new content; only update_time is
            // compared.
            if (net_result.frame_list == null && net_result.web_ep_data != null) {
                mWebEpNetData = net_result.web_ep_data;
                need_update = mBody.update_time == 0 || net_result.update_time != mBody.update_time;
            }

            // A nonzero ret forces need_update so that the branches below report it. need_report
            // is cleared so no timing is reported, and mExtendInfoNet stays null.
            if (net_result.ret == 0) {
                mExtendInfoNet = new EpisodeExtInfo();
                mExtendInfoNet.mComicID = mComicID;
                mExtendInfoNet.mEPID = mEPID;
                // The network info inherits the DB read mode and page support. postFrameListEvent
                // may overwrite both when the network frames are posted.
                if (mExtendInfoDB != null) {
                    mExtendInfoNet.mDefaultReadMode = mExtendInfoDB.mDefaultReadMode;
                    mExtendInfoNet.mSupportPageRead = mExtendInfoDB.mSupportPageRead;
                }

                if (net_result.extend_info != null) {
                    mExtendInfoNet.mOriginalEpTitle = net_result.extend_info.ep_title;
                    if (net_result.web_ep_data != null && !TextTool.isEmpty(net_result.web_ep_data.source_url)) {
                        mExtendInfoNet.mEPTitle = net_result.web_ep_data.source_url;
                    } else {
                        mExtendInfoNet.mEPTitle = net_result.extend_info.ep_title;
                    }

                    mExtendInfoNet.mEPShareUrl = net_result.extend_info.ep_share_url;
                    mExtendInfoNet.mTotalBytes = net_result.extend_info.ep_total_size;
                    mExtendInfoNet.mPraiseCount = net_result.extend_info.ep_praise;
                    mExtendInfoNet.mPraise = net_result.extend_info.praise;
                    mExtendInfoNet.mCommentCount = net_result.extend_info.comment_count;
                    if (myInfo != null &&
                            myInfo.praise != 0) {
                        mExtendInfoNet.mPraise = myInfo.praise;
                    }
                    mExtendInfoNet.mEpPostId = net_result.extend_info.ep_post_id;

                    // If the content is unchanged but local data exists, only the stored episode
                    // details are replaced and the listener is told through
                    // EVENT_FRAME_EXTINFO_FROM_NET. Only doEventMainThread handles that event.
                    if (!need_update && db_result != null &&
                            (mFrameInfoListDB != null || mWebEpDbData != null)) {
                        // Update local database content
                        db_result.extend_info = net_result.extend_info;
                        BaseDB.insertFrame(mComicID, mEPID, db_result);
                        postEvent(EVENT_FRAME_EXTINFO_FROM_NET, EVENT_CODE_SUC);
                    }
                }
            } else {
                need_update = true;
                need_report = false;
            }
        }

        // need_update can only be true when net_result is non-null, so the dereferences below are
        // reached only with a response.
        if (need_update) {
            if (net_result.ret == 0) {
                // Only successful responses are written to the DB; a failed ret still takes the
                // branches below, to report failure.
                BaseDB.insertFrame(mComicID, mEPID, net_result);
            }

            if (net_result.frame_list != null) {
                boolean is_h = isDefaultHorizontal(net_result.frame_list, mExtendInfoNet, net_result);

                // Copies the frames before filtering, so the list in net_result (already stored)
                // is not rewritten.
                mFrameInfoListNet = createFrameInfoList(net_result.frame_list);
                mFrameInfoListNet = filterFrameInfo(mFrameInfoListNet, mExtendInfoNet, is_h);

                // Null when the server sent no effect info; the listener then receives a null
                // effect object.
                mFrameCoolInfoNet = net_result.effect_info == null ? null : new EpisodeEffectInfo();
                if (mFrameCoolInfoNet != null) {
                    mFrameCoolInfoNet.copy(net_result.effect_info);
                }
                if (mFrameCoolInfoNet != null && mFrameCoolInfoNet.effect_list != null) {
                    mFrameCoolInfoNet.effect_list = filterFrameCoolInfo(mFrameCoolInfoNet.effect_list,
                            mExtendInfoNet, is_h);
                }

                // Same fallback as the DB path: re-filter from the original response so that a
                // missing offline file falls back to network URLs.
                if (mExtendInfoNet != null && mExtendInfoNet.mIsBadFileOfflineEp) {
                    mLoadMode = LOAD_MODE_READ_NOT_USE_OFFLINE;
                    mFrameInfoListNet = createFrameInfoList(net_result.frame_list);
                    mFrameInfoListNet = filterFrameInfo(mFrameInfoListNet, mExtendInfoNet, is_h);

                    if (mFrameCoolInfoNet != null && mFrameCoolInfoNet.effect_list != null) {
                        mFrameCoolInfoNet.copy(net_result.effect_info);
                        mFrameCoolInfoNet.effect_list = filterFrameCoolInfo(mFrameCoolInfoNet.effect_list,
                                mExtendInfoNet, is_h);
                    }
                }

                // Posts success only when both the list and mExtendInfoNet are non-null. With a
                // nonzero ret, mExtendInfoNet is null, so a failure event goes out.
                postFrameListEvent(EVENT_FRAME_DATA_FROM_NET, mFrameInfoListNet, mExtendInfoNet, net_result);
            } else if (net_result.web_ep_data != null) {
                boolean bResult = false;
                mWebEpNetData = net_result.web_ep_data;

                // Success only needs a source_url here, unlike the DB check, which also requires
                // inject_js_url.
                if (mWebEpNetData != null && !TextTool.isEmpty(mWebEpNetData.source_url)) {
                    bResult = true;
                }

                postEvent(EVENT_WEBEP_DATA_FROM_NET, bResult ? EVENT_CODE_SUC : EVENT_CODE_FAL);
            } else {
                postEvent(EVENT_FRAME_DATA_FROM_NET, EVENT_CODE_FAL);
            }
        } else if (mWebEpDbData == null && !(mFrameInfoListDB != null && mExtendInfoDB != null)) {
            postEvent(EVENT_FRAME_DATA_FROM_NET, EVENT_CODE_FAL);
        } else if ((mWebEpDbData != null && TextTool.isEmpty(mWebEpDbData.source_url)) ||
                ((mFrameInfoListDB != null && mFrameInfoListDB.size() == 0) && mExtendInfoNet == null)) {
            postEvent(EVENT_FRAME_DATA_FROM_NET, EVENT_CODE_FAL);
        }

        // Posted only when the response carried at least one attachment; the task-thread handler
        // ignores this event.
        if (mAdContent != null || mAdBanner != null || mReadRewardInfo != null) {
            postEvent(EVENT_EP_ATTCHMENT_FROM_NET, EVENT_CODE_SUC);
        }

        // need_report is true only for a ret-0 response, so net_result is non-null here.
        if (need_report) {
            BaseStat.reportEPInfoNetworkTime((int)net_result.mNetworkTimeMs);
        }
    }

    /**
     * Delivers events to the listener; nothing happens when no listener was set. A bad offline
     * episode is reported to OfflineDownloader before the frames are handed over.
     */
    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (mLis != null) {
            switch (event.mEventType) {
                case EVENT_FRAME_DATA_FROM_DB: {
                    if (event.mEventCode == EVENT_CODE_SUC) {
                        if (mExtendInfoDB != null && mExtendInfoDB.mIsBadFileOfflineEp) {
                            OfflineDownloader.instance().setEpDownloadFileBad(mComicID, mEPID);
                        }
                        mLis.onFrameListDataObtain(0,
                                mExtendInfoDB, mFrameInfoListDB, mFrameCoolInfoDb);
                    }
                } break;

                case EVENT_FRAME_DATA_FROM_NET: {
                    if (event.mEventCode == EVENT_CODE_SUC) {
                        if (mExtendInfoNet != null && mExtendInfoNet.mIsBadFileOfflineEp) {
                            OfflineDownloader.instance().setEpDownloadFileBad(mComicID, mEPID);
                        }

                        mLis.onFrameListDataObtain(0,
                                mExtendInfoNet, mFrameInfoListNet,  mFrameCoolInfoNet);
                    } else {
                        // A failure with a server ret of 0 (for example an empty or missing frame
                        // list) is turned into -1, so 0 only ever signals success here.
                        if (mNetRetCode == 0) {
                            mNetRetCode = -1;
                        }

                        mLis.onFrameListDataObtain(mNetRetCode, mExtendInfoNet, mFrameInfoListNet,
                                mFrameCoolInfoNet);
                    }
                } break;

                // mWebEpDbData is non-null here, because doRun posts this event only after
                // checking its URLs.
                case EVENT_WEBEP_DATA_FROM_DB: {
                    mLis.onWebEpDataObtain(event.mEventCode == EVENT_CODE_SUC,
                            mWebEpDbData.source_url, mWebEpDbData.inject_js_url, mExtendInfoDB);
                } break;

                // mWebEpNetData is assigned in doRun before this event is posted, in the branch
                // that requires web_ep_data to be present.
                case EVENT_WEBEP_DATA_FROM_NET: {
                    mLis.onWebEpDataObtain(event.mEventCode == EVENT_CODE_SUC,
                            mWebEpNetData.source_url, mWebEpNetData.inject_js_url, mExtendInfoNet);
                } break;

                case EVENT_FRAME_EXTINFO_FROM_NET: {
                    mLis.onEpExtInfoUpdate(mExtendInfoNet);
                } break;

                case EVENT_EP_ATTCHMENT_FROM_NET: {
                    mLis.onEpAttchmentGet(mReadRewardInfo, mAdContent, mAdBanner);
                } break;
            }
        }
    }

    /**
     * Used for synchronous runs. Unlike the main-thread handler, it skips the bad-download report
     * and the details-update and attachment events. On failure it passes mNetRetCode unchanged,
     * which can be 0.
     */
    @Override
    protected void doEventTaskThread(ComiTaskEvent event) {
        if (mLis != null) {
            switch (event.mEventType) {
                case EVENT_FRAME_DATA_FROM_DB:
                    mLis.onFrameListDataObtain(
                            (event.mEventCode == EVENT_CODE_SUC) ? 0 : mNetRetCode,
                            mExtendInfoDB, mFrameInfoListDB, mFrameCoolInfoDb);
                    break;

                case EVENT_FRAME_DATA_FROM_NET:
                    mLis.onFrameListDataObtain(
                            (event.mEventCode == EVENT_CODE_SUC) ? 0 : mNetRetCode,
                            mExtendInfoNet, mFrameInfoListNet,  mFrameCoolInfoNet);
                    break;

                case EVENT_WEBEP_DATA_FROM_DB:
                    mLis.onWebEpDataObtain(event.mEventCode == EVENT_CODE_SUC,
                            mWebEpDbData.source_url, mWebEpDbData.inject_js_url, mExtendInfoDB);
                    break;

                case EVENT_WEBEP_DATA_FROM_NET:
                    mLis.onWebEpDataObtain(event.mEventCode == EVENT_CODE_SUC,
                            mWebEpNetData.source_url, mWebEpNetData.inject_js_url, mExtendInfoNet);
                    break;
            }
        }
    }

    /**
     * Returns null for a null input; otherwise a new list in which each element is built by
     * FrameInfo's copy constructor.
     */
    private List<FrameInfo> createFrameInfoList(List<FrameInfo> frame_list) {
        List<FrameInfo> new_list = null;

        if (frame_list != null) {
            new_list = new ArrayList<>();
            for (FrameInfo frame_info : frame_list) {
                new_list.add(new FrameInfo(frame_info));
            }
        }
        return new_list;
    }

    /**
     * Drops frames with an empty URL and any later frame whose id was already kept, resolves the
     * URLs and sizes, flags missing offline files, then sorts by FrameInfo's natural order. An
     * empty-URL frame does not register its id. Example: id 5 without a URL, then id 5 with a URL,
     * then id 7: the second 5 and the 7 are kept.
     */
    private List<FrameInfo> filterFrameInfo(List<FrameInfo> frame_list, EpisodeExtInfo extInfo, boolean is_h) {
        List<FrameInfo> new_list = null;

        if (frame_list != null) {
            new_list = new ArrayList<>();
            Set<Long> set = new HashSet<>();

            for (FrameInfo frame : frame_list) {
                if (!set.contains(frame.frame_id) && !TextTool.isEmpty(frame.frame_url)) {
                    FrameInfo info = new FrameInfo(frame);

                    // The fixed sizes start from the original dimensions and are then replaced
                    // with the dimensions that tryReplaceResourceUrl returns.
                    info.fixed_frame_width = frame.frame_width;
                    info.fixed_frame_height = frame.frame_height;
                    new_list.add(info);

                    set.add(info.frame_id);
                }
            }

            // 对文件地址进行处理
            for (FrameInfo frameInfo : new_list) {
                ImageSizeInfo size = tryReplaceResourceUrl(frameInfo.frame_url, frameInfo.fixed_frame_width,
                        frameInfo.fixed_frame_height, true, is_h);
                frameInfo.frame_url = size.mUrl;
                frameInfo.fixed_frame_width = size.mWidth;
                frameInfo.fixed_frame_height = size.mHeight;

                // One missing local file is enough to mark the whole episode's offline download as
                // bad, which makes doRun re-filter in not-use-offline mode.
                if (extInfo != null && FileTool.isFileUri(frameInfo.frame_url) && !FileTool.isFileExist(frameInfo.frame_url)) {
                    extInfo.mIsBadFileOfflineEp = true;
                }
            }

            Collections.sort(new_list);
        }

        return new_list;
    }

    /**
     * Skips null entries, entries with an empty type, and later duplicates of an effect_id. The
     * rest are copied, and their resource URLs are resolved by type. A type with no case here is
     * kept unchanged, because it falls through to the add.
     */
    private List<FrameEffectInfo> filterFrameCoolInfo(List<FrameEffectInfo> frame_cool_info, EpisodeExtInfo extInfo, boolean is_h) {
        List<FrameEffectInfo> new_list = null;

        if (frame_cool_info != null) {
            new_list = new ArrayList<>();
            Set<Long> set = new HashSet<>();

            for (FrameEffectInfo cool_info : frame_cool_info) {
                if (cool_info == null) {
                    continue;
                }

                FrameEffectInfo info = new FrameEffectInfo();
                info.copy(cool_info);

                // The dedupe check runs on the copy; an id is recorded only after its entry is
                // kept, so a dropped entry does not block a later one with the same id.
                if (set.contains(info.effect_id) || TextTool.isEmpty(info.type)) {
                    continue;
                }

                switch (info.type) {
                    case "ani_image": {
                        // continue here skips the rest of this loop pass, so an ani_image effect
                        // without an image list is dropped, not kept.
                        if (info.ani_image.imagelist == null) {
                            continue;
                        }
                        // All frames of the animation share one width and height. Every call gets
                        // the original pair, because the fields are only overwritten after the
                        // loop, from the last image's result. An empty list leaves size null and
                        // the pair unchanged.
                        ImageSizeInfo size = null;
                        for (int i = 0; i < info.ani_image.imagelist.size(); i++) {
                            size = tryReplaceResourceUrl(info.ani_image.imagelist.get(i).image,
                                    info.ani_image.image_list_width,
                                    info.ani_image.image_list_height, true, is_h);

                            info.ani_image.imagelist.get(i).image = size.mUrl;
                            if (extInfo != null && FileTool.isFileUri(size.mUrl) && !FileTool.isFileExist(size.mUrl)) {
                                extInfo.mIsBadFileOfflineEp = true;
                            }
                        }
                        if (size != null) {
                            info.ani_image.image_list_width = size.mWidth;
                            info.ani_image.image_list_height = size.mHeight;
                        }
                    } break;

                    case "ani_gradient": {
                        ImageSizeInfo size = tryReplaceResourceUrl(info.ani_gradient.image, info.ani_gradient.image_width,
                                info.ani_gradient.image_height, true, is_h);
                        info.ani_gradient.image = size.mUrl;
                        info.ani_gradient.image_width = size.mWidth;
                        info.ani_gradient.image_height = size.mHeight;
                        if (extInfo != null && FileTool.isFileUri(size.mUrl) && !FileTool.isFileExist(size.mUrl)) {
                            extInfo.mIsBadFileOfflineEp = true;
                        }
                    } break;

                    case "ani_property": {
                        ImageSizeInfo size = tryReplaceResourceUrl(info.ani_property.image, info.ani_property.image_width,
                                info.ani_property.image_height, true, is_h);
                        info.ani_property.image = size.mUrl;
                        info.ani_property.image_width = size.mWidth;
                        info.ani_property.image_height = size.mHeight;
                        if (extInfo != null && FileTool.isFileUri(size.mUrl) && !FileTool.isFileExist(size.mUrl)) {
                            extInfo.mIsBadFileOfflineEp = true;
                        }
                    } break;

                    case "state_image": {
                        ImageSizeInfo size = tryReplaceResourceUrl(info.state_image.image, info.state_image.image_width,
                                info.state_image.image_height, true, is_h);
                        info.state_image.image = size.mUrl;
                        info.state_image.image_width = size.mWidth;
                        info.state_image.image_height = size.mHeight;
                        if (extInfo != null && FileTool.isFileUri(size.mUrl) && !FileTool.isFileExist(size.mUrl)) {
                            extInfo.mIsBadFileOfflineEp = true;
                        }
                    } break;

                    case "sound": {
                        // Sounds pass mode false and zero sizes, so only an offline copy can
                        // replace the URL; no size-adapted URL is ever made.
                        ImageSizeInfo size = tryReplaceResourceUrl(info.sound.sound, 0, 0, false, is_h);
                        info.sound.sound = size.mUrl;
                        if (extInfo != null && FileTool.isFileUri(size.mUrl) && !FileTool.isFileExist(size.mUrl)) {
                            extInfo.mIsBadFileOfflineEp = true;
                        }
                    }  break;

                    // Vibrate effects have no resource and are kept as copied.
                    case "vibrate": {
                        ComiLog.logDebug(TAG, "nothing todo");
                    } break;
                }

                new_list.add(info);
                set.add(info.effect_id);
            }
        }

        return new_list;
    }

    // Uses the offline copy when one exists, otherwise a size-adapted reader url
    private ImageSizeInfo tryReplaceResourceUrl(String url, int w, int h, boolean mode, boolean is_h) {
        ImageSizeInfo info = new ImageSizeInfo();
        info.mUrl = url;
        info.mWidth = w;
        info.mHeight = h;


        if (mLoadMode == LOAD_MODE_READ_NORMAL) {
            info.mUrl = OfflineDownloader.instance().tryReplaceOneResourceUrl(mComicID, mEPID, url);
            if (info.mUrl.equals(url) && mode && (w > 0 && h > 0)) {
                info = ImageUrlCalculator.makeSuitableWidthReaderUrl(url, w, h, is_h);
            }
        } else if (mLoadMode == LOAD_MODE_READ_NOT_USE_OFFLINE) {
            if (mode) {
                info = ImageUrlCalculator.makeSuitableWidthReaderUrl(url, w, h, is_h);
            }
        }


        return info;
    }

    /**
     * Sets the read mode on extInfo from the result's flags, then posts the event with a success
     * or failure code. The flags are checked in a fixed order, and the last match wins: with both
     * h_page and v_scroll, the mode ends at 0.
     */
    private void postFrameListEvent(int event_type, List<FrameInfo> frame, EpisodeExtInfo extInfo, FrameListResult db_result) {
        boolean result_mode = false;

        if (db_result != null && extInfo != null) {
            if (db_result.haveFlag(FLAG_PAGE_SUPPORT)) {
                extInfo.mSupportPageRead = true;
            }

            if (db_result.haveFlag(FLAG_OPEN_H_PAGE)) {
                result_mode = true;
                extInfo.mDefaultReadMode = 3;
            }

            if (db_result.haveFlag(FLAG_OPEN_H_SCROLL)) {
                result_mode = true;
                extInfo.mDefaultReadMode = 1;
            }

            if (db_result.haveFlag(FLAG_OPEN_V_PAGE)) {
                result_mode = true;
                extInfo.mDefaultReadMode = 2;
            }

            if (db_result.haveFlag(FLAG_OPEN_V_SCROLL)) {
                result_mode = true;
                extInfo.mDefaultReadMode = 0;
            }

            // 无服务器标记情况下支持本地判断
            if (!result_mode && extInfo.mSupportPageRead && frame != null) {
                // 优先判断用户本地配置
                boolean hasReadPreferenceMode = false;
                // A stored user mode of 2 forces mode 0 and skips the frame heuristic; any other
                // stored value leaves the heuristic in charge.
                if (PreferenceTool.containValue("reader_user_mode")) {
                    int user_mode = PreferenceTool.loadInt("reader_user_mode");
                    if (user_mode == 2) {
                        // 用户主动选择了上下模式
                        extInfo.mDefaultReadMode = 0;
                        hasReadPreferenceMode = true;
                    }
                }

                if (!hasReadPreferenceMode) {
                    int wh_num = 0;
                    int hw_num = 0;
                    int scroll_num = 0;
                    int page_num = 0;
                    for (FrameInfo info : frame) {
                        if (info.frame_width != 0 && info.frame_height != 0) {
                            float hw = (float) info.frame_height / (float) info.frame_width;
                            if (hw >= 2.0f) {
                                scroll_num++;
                            } else {
                                page_num++;
                            }
                            if (info.frame_width > info.frame_height) {
                                wh_num++;
                            } else {
                                hw_num++;
                            }
                        }
                    }
                    if (wh_num > hw_num) {
                        result_mode = true;
                        extInfo.mDefaultReadMode = 3;
                    }
                    // Checked after the landscape test, so a scroll majority overrides mode 3 and
                    // also turns page reading off.
                    if (scroll_num > page_num) {
                        result_mode = true;
                        extInfo.mDefaultReadMode = 0;
                        extInfo.mSupportPageRead = false;
                    }

                    if (!result_mode) {
                        extInfo.mDefaultReadMode = 2;
                    }
                }
            }
        }

        // A network result succeeds even with an empty list, while a DB result needs at least one
        // frame.
        if (event_type == EVENT_FRAME_DATA_FROM_NET) {
            postEvent(event_type, (frame == null || extInfo == null) ? EVENT_CODE_FAL : EVENT_CODE_SUC);
        } else {
            postEvent(event_type, (frame == null || extInfo == null || frame.size() <= 0) ? EVENT_CODE_FAL : EVENT_CODE_SUC);
        }
    }

    /**
     * Follows postFrameListEvent's rules but leaves extInfo unchanged, and reads page support from
     * the pageread_support flag rather than from extInfo. Returns true for modes 3 and 1. A null
     * extInfo, as after a failed server ret, gives false.
     */
    private boolean isDefaultHorizontal(List<FrameInfo> frame, EpisodeExtInfo extInfo, FrameListResult db_result) {
        int read_mode = 0;
        boolean set = false;

        if (db_result != null && extInfo != null) {
            if (db_result.haveFlag(FLAG_OPEN_H_PAGE)) {
                set = true;
                read_mode = 3;
            }

            if (db_result.haveFlag(FLAG_OPEN_H_SCROLL)) {
                set = true;
                read_mode = 1;
            }

            if (db_result.haveFlag(FLAG_OPEN_V_PAGE)) {
                set = true;
                read_mode = 2;
            }

            if (db_result.haveFlag(FLAG_OPEN_V_SCROLL)) {
                set = true;
                read_mode = 0;
            }

            // 无服务器标记情况下支持本地判断
            if (!set && db_result.haveFlag(FLAG_PAGE_SUPPORT) && frame != null) {
                // 优先判断用户本地配置
                boolean hasReadPreferenceMode = false;
                if (PreferenceTool.containValue("reader_user_mode")) {
                    int user_mode = PreferenceTool.loadInt("reader_user_mode");
                    if (user_mode == 2) {
                        // 用户主动选择了上下模式
                        set = true;
                        read_mode = 0;
                        hasReadPreferenceMode = true;
                    }
                }

                if (!hasReadPreferenceMode) {
                    int wh_num = 0;
                    int hw_num = 0;
                    int scroll_num = 0;
                    int page_num = 0;
                    for (FrameInfo info : frame) {
                        if (info.frame_width != 0 && info.frame_height != 0) {
                            float hw = (float) info.frame_height / (float) info.frame_width;
                            if (hw >= 2.0f) {
                                scroll_num++;
                            } else {
                                page_num++;
                            }
                            if (info.frame_width > info.frame_height) {
                                wh_num++;
                            } else {
                                hw_num++;
                            }
                        }
                    }
                    if (wh_num > hw_num) {
                        set = true;
                        read_mode = 3;
                    }
                    if (scroll_num > page_num) {
                        set = true;
                        read_mode = 0;
                    }

                    if (!set) {
                        read_mode = 2;
                    }
                }
            }
        }

        return (read_mode == 3
                || read_mode == 1);
    }

    /**
     * Shape of the server response; BaseDB also stores and returns rows in this shape.
     */
    public static class FrameListResult extends ProtocolResult {
        public String flag;
        public int ret;
        public String msg;
        public List<FrameInfo> frame_list;
        public long update_time;
        public FrameProtExtInfo extend_info;
        public WebEpData web_ep_data;
        public EpisodeEffectInfo effect_info;
        public ReadRewardInfo read_reward;
        public AdContent ad_content;
        public AdContent ad_banner;

        /**
         * Example: a flag of "h_page|PageRead_Support" matches "pageread_support". An empty flag
         * or an empty search string returns false.
         */
        public boolean haveFlag(String search_flag) {
            if (!TextTool.isEmpty(flag) && !TextTool.isEmpty(search_flag)) {
                String[] flags = flag.split("\\|");
                for (String one_flag : flags) {
                    if (one_flag.equalsIgnoreCase(search_flag)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static class FrameProtExtInfo implements IUnProguardComi {
        public String ep_title;
        public String ep_share_url;
        public long ep_total_size;
        public int ep_praise;
        public int comment_count;
        public int praise = 0;
        public long ep_post_id = 0;
    }

    public static class WebEpData implements IUnProguardComi {
        public String source_url;
        public String inject_js_url;
    }

    /**
     * Request body for the frame-list protocol. The fixed fields are sent with the values shown
     * unless a caller changes them.
     */
    public static class FrameListBody extends ProtocolBody {
        public long comic_id;
        public long ep_id;
        public StatInfo stat_info;
        /**
         * Sent as-is with every request.
         */
        public int client_effect_version = 4;
        public boolean web_support = false;
        public long update_time;
        public int vip_support = 1;
        public int ep_pay_support = 1;

        @Override
        public byte[] getBody() {
            // The sign is recomputed on every call. It covers comic_id, ep_id and update_time
            // joined by ";" with a fixed suffix. For comic 12, episode 34 and update_time 0, the
            // hashed text ends in ";12;34;0;fentera". These fields must be set before the body is
            // sent.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + comic_id + ";" + ep_id +
                    ";" + update_time + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }

    }

    /**
     * Parsed from the response and passed unchanged to onEpAttchmentGet; reward_status is compared
     * with the status constants below.
     */
    public static class ReadRewardInfo implements IUnProguardComi {
        public static final int REWARD_STATUS_NOT_PRIZE = 0;
        public static final int REWARD_STATUS_PRIZED = 1;
        public static final int REWARD_STATUS_RECEIVED = 2;

        public static final String TYPE_READ_EMBED = "read_embed";
        public static final String TYPE_READ_FLOAT = "read_float";

        public int reward_id;
        public String reward_url;
        public String reward_type;
        public String reward_img;
        public String reward_txt;
        public String pressed_img;
        public List<String> normal_imgs;
        public int normal_imgs_interval;
        public int img_width;
        public int img_height;
        public int reward_status;
        /** 浮层相关参数 */
        public int embed_x;
        public int embed_y;
        public float float_screen_x;
        public float float_screen_y;
        public int float_when_y;
    }
}
