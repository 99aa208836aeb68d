/*
 * Models one favourited comic or anime. It converts between the database row (FavoritesV16Data),
 * the sync payload (SyncFavorites) and fields for display that the fill* methods add from server
 * objects. The refreshed episode id list drives the unread count, the read position and whether to
 * notify. key() builds a ContentKey from mFavorFor and mID once and then caches it, so both fields
 * must be set before the first call. Changing either field later does not update the cached key.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.FavoritesV16Data;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;

import java.util.List;

/**
 * 收藏内容
 */
public class Favorites implements Comparable<Favorites>, IUnProguardComi {
    /****************************************************** 基本信息 ************************************************************/

    /*
     * DB 内容
     */
    //uniq id
    public long mID;
    //操作时间
    public long mFavorTime;
    //账号id 区分是否是登录收藏还是游客收藏
    public String mCCID;
    //收藏记录
    public int mFavorType;
    //同步状态
    public int mSyncStatus = 0;
    //已提醒更新到的集id
    public long mNotifyEPID = 0;
    //收藏时的集id
    public long mFavorEpisodeID = 0;

    //收藏时位置信息
    public String mFavorOperatePos;

    //标识收藏是动画还是漫画
    public int mFavorFor = ContentKey.FOR_COMIC;

    /*
     * 服务端返回
     */
    //海报信息
    public String mPosterURL;
    //最近一集更新时间
    public long mLastEPUpdateTime;
    //检查更新
    public List<Long> mEpisodeIDs;
    //最后更新信息字符串
    public String mLastEPUpdateStr;
    //title 信息
    public String mTitle;

    //当前收藏是否全部阅读完
    public boolean isAllRead = false;

    /**********************************K e y***********************************************/

    private ContentKey mKey = null;

    /************************* 同步信息 ************************************************/
    public static final int FAVOR_SYNC_ALL = 0;
    public static final int FAVOR_SYNC_WAIT = 1;
    public static final int FAVOR_SYNC_ALREADY = 2;

    /************************* 收藏类型 ************************************************/
    public static final int FAVOR_TYPE_ALL = 0;
    public static final int FAVOR_TYPE_FAVO = 1;
    public static final int FAVOR_TYPE_DEL = 2;

    /************************* 提醒状态 ************************************************/
    public static final int FAVOR_NOTIFY_UNKNOW = 0;
    public static final int FAVOR_ALREADY_NOTIFY = 1;
    public static final int FAVOR_UNNOTIFY = 3;

    //**************************** 通知服务端参数 ***********************************//
    public static final String JS_INTERFACE = "js_interface";

    //常量定义
    public static final String DETAIL_PAGE = "detail_page";
    public static final String INTRO_PAGE = "intro_page";
    public static final String READ_PAGE_BTN = "read_page_btn";
    public static final String READ_PAGE_DIALOG = "read_page_dialog";
    public static final String SEARCH_PAGE = "search_page";
    public static final String BOOKMARK_PAGE = "bookmark_page";
    public static final String FAVOR_PAGE = "favor_page";

    public static final String ANIME_PAGE = "anime_page";

    public boolean isChecked = false;

    public Favorites() {
        // do nothing
    }

    /**
     * Rebuilds a favourite from a stored row; a null row leaves every field at its default,
     * including mFavorFor as FOR_COMIC.
     */
    public Favorites(FavoritesV16Data data) {
        if (data != null) {
            mID = data.getComic_id();
            mFavorTime = TimeTool.checkTimeUnit(data.getFavor_time());
            mCCID = data.getCcid();
            mFavorType = data.getFavor_type();
            mSyncStatus = data.getSync_status();
            mNotifyEPID = data.getNotify_ep();
            mFavorEpisodeID = data.getFavor_ep_id();
            mFavorOperatePos = data.getFavor_operate_pos();
            mFavorFor = data.getFavor_for();
        }
    }

    /**
     * An empty ccid is replaced by "account_ccid_local", and favorFor selects whether anime_id or
     * comic_id becomes mID. A null syncFavorites leaves every field at its default, ccid included.
     */
    public Favorites(String ccid, SyncFavorites syncFavorites, int syncStatus, int favorFor) {
        if (syncFavorites != null) {
            if (TextTool.isEmpty(ccid)) {
                ccid = "account_ccid_local";
            }

            if (favorFor == ContentKey.FOR_ANIME) {

                mID = syncFavorites.anime_id;
                mFavorFor = ContentKey.FOR_ANIME;
                /* 此处判断一下是否不同 */
                if (syncFavorites.favor_ep_id != -1){
                    mFavorEpisodeID = syncFavorites.favor_ep_id;
                }
                // -1 is the anime baseline that isNeedNotify compares against, so any real episode
                // id is larger.
                mNotifyEPID = -1;

            } else {

                mID = syncFavorites.comic_id;
                mFavorFor = ContentKey.FOR_COMIC;
                /* 此处判断一下是否不同 */
                if (syncFavorites.favor_ep_id != 0) {
                    mFavorEpisodeID = syncFavorites.favor_ep_id;
                }
                // 0 is the comic baseline, matching the lastEPID != 0 check in isNeedNotify.
                mNotifyEPID = 0;
            }

            mFavorTime = TimeTool.checkTimeUnit(syncFavorites.favor_time);
            mCCID = ccid;
            mFavorType = syncFavorites.favor_type;
            mSyncStatus = syncStatus;
            // An empty position from the server does not overwrite the field, which then stays
            // null.
            if (!TextTool.isEmpty(syncFavorites.favor_operate_pos)) {
                mFavorOperatePos = syncFavorites.favor_operate_pos;
            }
        }
    }

    /**
     * mID goes into the comic_id column for both kinds; mFavorFor is what tells anime rows apart.
     */
    public FavoritesV16Data toFavoritesData() {
        FavoritesV16Data data = new FavoritesV16Data();

        data.setFavor_type(mFavorType);
        data.setSync_status(mSyncStatus);
        data.setCcid(mCCID);
        data.setComic_id(mID);
        data.setFavor_time(TimeTool.checkTimeUnit(mFavorTime));

        data.setNotify_ep(mNotifyEPID);
        data.setFavor_ep_id(mFavorEpisodeID);
        data.setFavor_operate_pos(mFavorOperatePos);
        data.setFavor_for(mFavorFor);

        return data;
    }

    /**
     * Only one of comic_id and anime_id is set and the other stays 0; ccid and sync status are not
     * part of the payload.
     */
    public SyncFavorites toSyncFavorites() {
        SyncFavorites favor = new SyncFavorites();

        if (mFavorFor != ContentKey.FOR_ANIME){
            favor.comic_id = mID;
        }else{
            favor.anime_id = mID;
        }

        favor.favor_time = TimeTool.checkTimeUnit(mFavorTime);
        favor.favor_type = mFavorType;
        favor.favor_ep_id = mFavorEpisodeID;
        favor.favor_operate_pos = mFavorOperatePos;

        return favor;
    }

    public boolean isValidInfo() {
        if (mFavorFor != ContentKey.FOR_ANIME){
            return (mID != 0) ? true : false;
        }else{
            return (mID != 0) ? true : false;
        }
    }

    /**
     * The title is only present after fillComicInfo or fillAnimeInfo has matched this id.
     */
    public boolean isIntectInfo() {
        //检查title
        return ((isValidInfo()) && (!TextTool.isEmpty(mTitle)));
    }

    public boolean isIntectRefresh() {
        // True only after a refresh has supplied a non-empty episode id list.
        return ((isValidInfo()) && (mEpisodeIDs != null) && (mEpisodeIDs.size() > 0)) ? true : false;
    }

    /**
     * With ids [10, 11, 12] and a bookmark at 11 the result is 3 - 1 - 1 = 1. A bookmark episode
     * missing from the list gives indexOf -1 and so counts all 3 as unread. Without a refresh the
     * result is -1.
     */
    public int getUnreadEpisodeCount(Bookmark bookmark) {
        if (isIntectRefresh()) {
            if (bookmark != null) {
                return mEpisodeIDs.size() - mEpisodeIDs.indexOf(bookmark.mEpisodeID) - 1;
            } else {
                //本地无阅读历史
                return mEpisodeIDs.size();
            }
        }

        return -1;
    }

    /**
     * Returns the bookmark's 1-based position in the episode list; with [10, 11, 12] and a
     * bookmark at 11 it is 2. A missing episode gives 0, and -1 means the bookmark is invalid or
     * there has been no refresh.
     */
    public long getReadIndex(Bookmark bookmark) {
        if (bookmark != null && bookmark.isValidInfo() && isIntectRefresh()) {
            return mEpisodeIDs.indexOf(bookmark.mEpisodeID) + 1;
        }

        return -1;
    }

    /************************************* 数据刷新 ******************************************************/

    public void fillComicInfo(ComicInfo comicInfo) {
        // Data for a different id is ignored, so one response can be offered to many favourites.
        if (comicInfo != null && comicInfo.comic_id == mID) {
            mTitle = comicInfo.comic_title;
            /*  若海报字段是标准URL 则使用该字段显示，否则使用 large URL */
            mPosterURL = TextTool.isValidHttpUrl(comicInfo.comic_cover_url) ? comicInfo.comic_cover_url : comicInfo.comic_cover_large;
        }
    }

    public void fillAnimeInfo(AnimeInfo animeInfo) {
        // The anime cover URL is used as given, with no fallback to another image field.
        if (animeInfo != null && animeInfo.anime_id == mID) {
            mTitle = animeInfo.anime_title;
            mPosterURL = animeInfo.anime_cover_url;
        }
    }

    public void fillComicRefreshInfo(ComicRefreshInfo comicRefreshInfo) {
        if (comicRefreshInfo != null && comicRefreshInfo.comic_id == mID) {
            mLastEPUpdateStr = comicRefreshInfo.last_ep_update_info;
            mLastEPUpdateTime = comicRefreshInfo.last_ep_update_time;

            // Keeps a reference to the refresh object's list rather than a copy.
            mEpisodeIDs = comicRefreshInfo.ep_id_list;
        }
    }

    public void fillAnimeRefreshInfo(AnimeRefreshInfo animeRefreshInfo) {
        if (animeRefreshInfo != null && animeRefreshInfo.anime_id == mID) {
            mLastEPUpdateStr = animeRefreshInfo.last_ep_update_info;
            mLastEPUpdateTime = animeRefreshInfo.last_ep_update_time;

            mEpisodeIDs = animeRefreshInfo.ep_id_list;
        }
    }

    /* 最新一集比已提醒的集和传入值都新时才需要提醒 */
    public boolean isNeedNotify(long readUpdateTime) {
        // The last element of mEpisodeIDs is taken as the newest episode. For a comic ending in
        // 120, with mNotifyEPID 100 and readUpdateTime 110, the result is true. Without a refresh
        // lastEPID stays at its sentinel (0 for comics, -1 for anime) and the result is false.
        long lastEPID = 0;
        if (mFavorFor != ContentKey.FOR_ANIME){
            if (isIntectRefresh()) {
                lastEPID = mEpisodeIDs.get(mEpisodeIDs.size() - 1);
            }
            if ((lastEPID != 0 && lastEPID > mNotifyEPID) && (lastEPID>readUpdateTime)) {
                return true;
            }
        }else{
            lastEPID = -1;
            if (isIntectRefresh()) {
                lastEPID = mEpisodeIDs.get(mEpisodeIDs.size() - 1);
            }
            if ((lastEPID != -1 && lastEPID > mNotifyEPID) && (lastEPID>readUpdateTime)) {
                return true;
            }
        }

        return false;
    }

    public boolean isAnimeFavor() {
        return (mFavorFor == ContentKey.FOR_ANIME) ? true : false;
    }

    /**
     * Sorts by last update time in descending order: times 200 and 100 give -1, so the 200 entry
     * comes first, and equal times compare as 0.
     */
    @Override
    public int compareTo(@NonNull Favorites another) {
        if (mLastEPUpdateTime == another.mLastEPUpdateTime) {
            return 0;
        } else {
            return (mLastEPUpdateTime > another.mLastEPUpdateTime) ? -1 : 1;
        }
    }

    /**
     * 此处需要注意为了避免null 指针 在数据更新的时候确保先未正常的 id 和 title赋值
     */
    public ContentKey key() {
        // Built on the first call and reused after that, so later changes to mID or mFavorFor are
        // not reflected in the key.
        if (mKey == null) {
            mKey = new ContentKey(mFavorFor, mID);
        }

        return mKey;
    }

    /**********************************************************************************************
     * 同步收藏
     **********************************************************************************************/
    public static class SyncFavorites implements IUnProguardComi {

        /**
         * Only one of comic_id and anime_id is meaningful per entry; the Favorites constructor's
         * favorFor argument decides which one.
         */
        public long comic_id;
        public long anime_id;
        public long favor_time;
        public int favor_type;

        //收藏时的集id
        public long favor_ep_id;

        //收藏时位置信息
        public String favor_operate_pos;

    }
}
