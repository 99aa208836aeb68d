/*
 * Records a user's favorites and bookmarks for comics and anime in the local user database and
 * mirrors each change into UserCache. Static entry points build fresh Favorites or Bookmark
 * records stamped with the current account id, and hand a task of one type to the default
 * executor. Single bookmarks first pass through a static handler that copies already cached
 * details into them. doRun does the database work for the chosen type, records the outcome in
 * mSuccess and the task's lists, and posts an event code. doEventMainThread matches that code,
 * updates UserCache only on success, and publishes a FavorEvent, BookmarkEvent or UserCacheEvent,
 * or calls the load listener.
 */
package com.fentera.comi.user.task;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.fentera.comi.data.BaseCache;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.AnimeRefreshInfo;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ComicRefreshInfo;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.ContentInfosTask;
import com.fentera.comi.toolbox.CollectionTool;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.data.UserDB;
import com.fentera.comi.user.event.BookmarkEvent;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.event.UserCacheEvent;
import com.fentera.comi.user.stat.UserStat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance carries one operation: its type, account id and inputs are fixed before it runs,
 * and doRun fills the same lists and flag that the later event handling reads.
 */
public class UserDataTask extends ComiTaskBase {
    private static final String TAG = "UserDataTask";

    /**
     * Task types. The public ones also travel as the operate type in FavorEvent and BookmarkEvent,
     * so receivers can tell, for example, a single favor from a favor by list. LOAD_USER_DATA is
     * private and is reached only through loadUserData.
     */
    public static final int         FAVOR_SINGLE            = 1;
    public static final int         UNFAVOR_SINGLE          = 2;
    public static final int         FAVOR_BY_LIST           = 3;
    private static final int        LOAD_USER_DATA          = 4;
    public static final int         BOOKMARK_SINGLE         = 5;
    public static final int         DEL_BOOKMARK_SINGLE     = 6;
    public static final int         CLEAR_BOOKMARK          = 7;
    public static final int         MARK_ALL_FAVOR_NOTIFY   = 8;
    public static final int         DEL_BOOKMARK_MULTI      = 9;
    public static final int         UNFAVOR_MULTI           = 10;

    /**
     * Event codes posted from doRun, each handled by a case in doEventMainThread. Some codes are
     * shared by two task types, such as EVENT_DEL_BOOKMARK_FINISH for both DEL_BOOKMARK_SINGLE and
     * DEL_BOOKMARK_MULTI.
     */
    private static final int        EVENT_LOAD_DATA_FROM_DB_FINISH  = 501;
    private static final int        EVENT_FAVOR_FINISH              = 502;
    private static final int        EVENT_UNFAVOR_FINISH            = 503;
    private static final int        EVENT_BOOKMARK_FINISH           = 504;
    private static final int        EVENT_DEL_BOOKMARK_FINISH       = 505;
    private static final int        EVENT_CLEAR_BOOKMARK_FINISH     = 506;
    private static final int        EVENT_MARK_NOTIFY_FINISH        = 507;
    private static final int        EVENT_REFRESH_INFO_ADD          = 508;

    /**
     * Message code paired with a Bookmark in msg.obj; bookmark() is the only sender in this class.
     */
    private static final int        MSG_BOOKMARK_SINGLE     = 900;

    private static final StaticHandler.StaticHandlerListener mHandlerLis;
    private static final StaticHandler mHandler;

    static {
        // Built once during class initialization; this listener is the only consumer of the
        // bookmark messages that bookmark() sends.
        mHandlerLis = new StaticHandler.StaticHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                ComiLog.logDebug(TAG, "handleMessage : what = " + msg.what
                        + " , tid = " + Thread.currentThread().getId());

                // A message with another code or a payload that is not a Bookmark is only logged.
                if (msg.what == MSG_BOOKMARK_SINGLE && msg.obj instanceof Bookmark) {
                    Bookmark bookmark = (Bookmark)msg.obj;

                    // mark for 2 is anime, anything else is comic
                    Bookmark query_result_mark;
                    if (bookmark.mMarkFor != 2) {
                        query_result_mark = UserCache.queryBookmarkComic(bookmark.mID);
                    } else {
                        query_result_mark = UserCache.queryBookmarkAnime(bookmark.mID);
                    }

                    // A cached bookmark for the same title lends its title details. Episode
                    // details are copied only when it points at the same episode: with cached
                    // episode 11 and new episode 12, only the title is copied, and BOOKMARK_SINGLE
                    // in doRun is left to query the episode.
                    if (query_result_mark != null) {
                        bookmark.copyComicInfo(query_result_mark);

                        if (query_result_mark.mEpisodeID == bookmark.mEpisodeID) {
                            bookmark.copyEpisodeInfo(query_result_mark);
                        }
                    }

                    // The database write runs as a separate task on the executor with a null
                    // request tag; its result goes out through BookmarkEvent.
                    UserDataTask task = new UserDataTask(UserDataTask.BOOKMARK_SINGLE, null);
                    task.mBookmarkList.add(bookmark);

                    ComiTaskExecutor.defaultExecutor().execute(task);
                }
            }
        };

        mHandler = new StaticHandler(mHandlerLis);
    }

    /**
     * Set at construction and never changed; doRun and doEventMainThread both switch on it, and an
     * unknown value does nothing in either.
     */
    private final int                       mTaskType;
    /**
     * The account id is read when the task is built, not when it runs, so CLEAR_BOOKMARK,
     * LOAD_USER_DATA and MARK_ALL_FAVOR_NOTIFY act on the account that was current at creation.
     */
    private final String                    mCCID;

    /**
     * Passed back unchanged to the listener when a load finishes; every other entry point passes
     * null.
     */
    private final Object                    mReqTag;
    /**
     * Set only by loadUserData. When it is null, the load still builds and fills the lists, but no
     * one receives them.
     */
    private IFavoritesListener              mListener               = null;

    /**
     * Input records for favor and unfavor tasks, and output for the load task. The same list
     * object is given to FavorEvent and to the load listener, and the multi-unfavor path removes
     * failed entries from it before that happens.
     */
    private final List<Favorites>           mFavorList              = new ArrayList<>();
    /**
     * Input for bookmark writes and deletes, and output for the load task. The same list object is
     * handed to BookmarkEvent and to the listener.
     */
    private final List<Bookmark>            mBookmarkList           = new ArrayList<>();

    /**
     * Refresh info fetched for newly favored titles that had none stored. These maps are filled
     * only in the favor path and are read when EVENT_REFRESH_INFO_ADD is handled.
     */
    private final LongSparseArray<ComicRefreshInfo> mComicRefreshMap    = new LongSparseArray<>();
    private final LongSparseArray<AnimeRefreshInfo> mAnimeRefreshMap    = new LongSparseArray<>();

    /**
     * Stays false unless the chosen operation reports success; an empty input list leaves it
     * false. Each result event copies it out.
     */
    private boolean                         mSuccess                = false;

    public UserDataTask(int task_type, Object req_tag) {
        mTaskType = task_type;
        mCCID = UserCache.getCurrentCCID();
        mReqTag = req_tag;
    }

    /**
     * Does nothing by itself. If the class is not yet initialized, calling it makes the JVM run
     * the static block on the calling thread, which creates mHandler there.
     */
    public static void init() {
        // just do static init
    }

    /**
     * Receives the filtered and filled favorites and bookmarks from a LOAD_USER_DATA task, along
     * with the caller's tag.
     */
    public interface IFavoritesListener {
        void onUserDataLoadFromDB(Object req_tag, List<Favorites> favorites, List<Bookmark> bookmarks);
    }

    /**
     * Validates and stamps a bookmark, then queues it through mHandler instead of starting a task
     * directly, so the listener can first merge cached details. Any for_where other than 2 is
     * stored as mMarkFor 1.
     */
    public static void bookmark(int for_where, long id, long episode_id, int mark_pos) {
        ComiLog.logDebug(TAG, "bookmark : thread id = " + Thread.currentThread().getId());

        Bookmark bookmark = null;

        // Comics need a nonzero id and a nonzero episode id. Anime need a nonzero id and accept
        // episode 0, but not -1. Input that fails these checks is dropped, and no event is posted.
        if (for_where != 2) {
            if (id != 0 && episode_id != 0) {
                bookmark = new Bookmark();
                bookmark.mMarkFor = 1;
            }
        } else if (id != 0 && episode_id != -1) {
            bookmark = new Bookmark();
            bookmark.mMarkFor = 2;
        }

        if (bookmark != null) {
            Message msg = mHandler.obtainMessage(MSG_BOOKMARK_SINGLE);

            bookmark.mMarkTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
            bookmark.mID = id;
            bookmark.mEpisodeID = episode_id;
            // Negative positions are clamped, so -5 becomes 0; positive values pass through
            // unchanged.
            bookmark.mMarkPos = mark_pos <= 0 ? 0 : mark_pos;
            bookmark.mCCID = UserCache.getCurrentCCID();
            bookmark.mSyncStatus = 1;
            bookmark.mMarkType = 1;

            msg.obj = bookmark;

            msg.sendToTarget();
        }
    }

    /**
     * Only a nonzero id is required, whatever for_where is. The episode id and for_where are
     * stored exactly as given, whereas bookmark() maps for_where to 1 or 2.
     */
    public static void deleteBookmark(int for_where, long id, long episode_id) {
        if ((for_where != 2 ? id != 0 : id != 0)) {
            Bookmark bookmark = new Bookmark();
            bookmark.mMarkFor = for_where;
            bookmark.mMarkTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
            bookmark.mID = id;
            bookmark.mEpisodeID = episode_id;
            bookmark.mCCID = UserCache.getCurrentCCID();
            bookmark.mSyncStatus = 1;

            UserDataTask task = new UserDataTask(DEL_BOOKMARK_SINGLE, null);
            task.mBookmarkList.add(bookmark);

            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /**
     * Builds fresh records instead of reusing the caller's objects, keeping only the mark type, id
     * and episode id, and restamping the time and account. Entries with id 0 are skipped, but the
     * task runs even if none remain, reaching doRun with an empty list and finishing with success
     * false.
     */
    public static void deleteBookmarks(List<Bookmark> bookmarks) {
        if (bookmarks != null && bookmarks.size() > 0) {
            UserDataTask task = new UserDataTask(DEL_BOOKMARK_MULTI, null);
            for (Bookmark b : bookmarks) {

                if (b.mMarkFor != 2 ? b.mID != 0 : b.mID != 0) {
                    Bookmark bookmark = new Bookmark();
                    bookmark.mMarkFor = b.mMarkFor;
                    bookmark.mMarkTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
                    bookmark.mID = b.mID;
                    bookmark.mEpisodeID = b.mEpisodeID;
                    bookmark.mCCID = UserCache.getCurrentCCID();
                    bookmark.mSyncStatus = 1;

                    task.mBookmarkList.add(bookmark);
                }
            }

            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /**
     * Clears the bookmarks of the account that is current when this task is created.
     */
    public static void clearBookmark() {
        UserDataTask task = new UserDataTask(CLEAR_BOOKMARK, null);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Queues a single favorite with the episode id stored as given. The stat is reported only when
     * for_where is 1, after the task is queued.
     */
    public static void favor(int for_where, long id, long episode_id, String from_page, String keyword) {
        if ((for_where != 2 ? id != 0 : id != 0)) {
            Favorites favorites = new Favorites();
            favorites.mFavorFor = for_where;
            favorites.mFavorTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
            favorites.mID = id;
            favorites.mFavorEpisodeID = episode_id;
            favorites.mFavorOperatePos = from_page;
            favorites.mCCID = UserCache.getCurrentCCID();
            favorites.mSyncStatus = 1;

            UserDataTask task = new UserDataTask(FAVOR_SINGLE, null);
            task.mFavorList.add(favorites);

            ComiTaskExecutor.defaultExecutor().execute(task);

            if (for_where == 1) {
                UserStat.reportFavorOperate(from_page, 1, keyword);
            }
        }
    }

    /**
     * Favors many titles at once. Comics get episode 0 and anime get episode -1, and only this
     * path sets mFavorType. Ids of 0 are skipped; the task is queued even if the resulting list is
     * empty.
     */
    public static void favor(int for_where, List<Long> comic_id_list, String from_page, String keyword) {
        if (comic_id_list != null && comic_id_list.size() > 0) {
            UserDataTask task = new UserDataTask(FAVOR_BY_LIST, null);

            for (Long id : comic_id_list) {
                long episode_id = 0;

                boolean need_add = false;
                if (for_where != 2) {
                    need_add = id != 0;
                } else {
                    need_add = id != 0;
                    episode_id = -1;
                }

                if (need_add) {
                    Favorites favorites = new Favorites();
                    favorites.mFavorFor = for_where;
                    favorites.mFavorTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
                    favorites.mID = id;
                    favorites.mFavorEpisodeID = episode_id;
                    favorites.mFavorOperatePos = from_page;
                    favorites.mCCID = UserCache.getCurrentCCID();
                    favorites.mSyncStatus = 1;
                    favorites.mFavorType = 1;

                    task.mFavorList.add(favorites);
                }
            }

            ComiTaskExecutor.defaultExecutor().execute(task);

            // Counts the input list, not the records kept: ids [3, 0, 8] give two favorites but
            // report 3.
            if (for_where == 1) {
                UserStat.reportFavorOperate(from_page, comic_id_list.size(), keyword);
            }
        }
    }

    /**
     * Unfavors one title; unlike favor, it reports its stat whatever for_where is.
     */
    public static void unFavor(int for_where, long id, long episode_id, String from_page) {
        if ((for_where != 2 ? id != 0 : id != 0)) {
            Favorites favorites = new Favorites();
            favorites.mFavorFor = for_where;
            favorites.mFavorTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
            favorites.mID = id;
            favorites.mFavorEpisodeID = episode_id;
            favorites.mFavorOperatePos = from_page;
            favorites.mCCID = UserCache.getCurrentCCID();
            favorites.mSyncStatus = 1;

            UserDataTask task = new UserDataTask(UNFAVOR_SINGLE, null);
            task.mFavorList.add(favorites);

            ComiTaskExecutor.defaultExecutor().execute(task);
            UserStat.reportUnfavorOperate(from_page, 1);
        }
    }

    /**
     * Copies each entry with a nonzero id into a fresh record tagged with from_pos. The task and
     * its stat run only when at least one entry was kept, and the stat counts the kept entries.
     */
    public static void unFavor(String from_pos, List<Favorites> favorites_list) {
        if (favorites_list != null && favorites_list.size() > 0) {
            UserDataTask task = new UserDataTask(UserDataTask.UNFAVOR_MULTI, null);

            for (Favorites fav : favorites_list) {

                if (fav.mFavorFor != 2 ? fav.mID != 0 : fav.mID != 0) {
                    Favorites favorites = new Favorites();
                    favorites.mFavorFor = fav.mFavorFor;
                    favorites.mFavorTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
                    favorites.mID = fav.mID;
                    favorites.mFavorEpisodeID = fav.mFavorEpisodeID;
                    favorites.mFavorOperatePos = from_pos;
                    favorites.mCCID = UserCache.getCurrentCCID();
                    favorites.mSyncStatus = 1;

                    task.mFavorList.add(favorites);
                }
            }

            if (task.mFavorList.size() > 0) {
                ComiTaskExecutor.defaultExecutor().execute(task);
                UserStat.reportUnfavorOperate(from_pos, task.mFavorList.size());
            }
        }
    }

    /**
     * The listener is called from the EVENT_LOAD_DATA_FROM_DB_FINISH case, with req_tag passed
     * back to it.
     */
    public static void loadUserData(IFavoritesListener listener, Object req_tag) {
        UserDataTask task = new UserDataTask(LOAD_USER_DATA, req_tag);
        task.mListener = listener;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Points the notify episode of each valid loaded favorite at its latest known episode; see the
     * MARK_ALL_FAVOR_NOTIFY case.
     */
    public static void markAllFavorNotify() {
        UserDataTask task = new UserDataTask(MARK_ALL_FAVOR_NOTIFY, null);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Runs the database work for mTaskType and posts one result event per case. The favor case may
     * post a second event after fetching refresh info.
     */
    @Override
    protected void doRun() {

        switch (mTaskType) {
            case FAVOR_SINGLE:
            case FAVOR_BY_LIST: {
                ComiLog.logDebug(TAG, "FAVOR_SINGLE or FAVOR_BY_LIST");
                // A single record uses the one-item insert, where a non-null return means success;
                // a larger list uses the batch insert's boolean result. With an empty list,
                // mSuccess stays false, but the event and the sync still go out.
                if (mFavorList.size() > 0) {
                    if (mFavorList.size() == 1) {
                        mSuccess = UserDB.insertFavorites(mFavorList.get(0)) != null;
                    } else {
                        mSuccess = UserDB.insertFavorites(mFavorList);
                    }
                }

                // Ids of favorites that have no stored refresh info. These lists are filled only
                // on success and are fetched after the result event is posted.
                List<Long> need_fill_refresh_comic_id_list = new ArrayList<>();
                List<Long> need_fill_refresh_anime_id_list = new ArrayList<>();

                if (mSuccess) {
                    // Ids are de-duplicated per kind, so each batch query asks for a title only
                    // once. Comics and anime are kept apart because they go to different queries.
                    List<Long> tmp_comic_id_list = new ArrayList<>();
                    List<Long> tmp_anime_id_list = new ArrayList<>();

                    for (Favorites fav: mFavorList) {
                        if (fav.mFavorFor != 2) {
                            if (!tmp_comic_id_list.contains(fav.mID)) {
                                tmp_comic_id_list.add(fav.mID);
                            }
                        } else {
                            if (!tmp_anime_id_list.contains(fav.mID)) {
                                tmp_anime_id_list.add(fav.mID);
                            }
                        }
                    }

                    Map<Long, ComicInfo> comic_info_map = BaseDB.queryComic(tmp_comic_id_list);
                    Map<Long, ComicRefreshInfo> comic_refresh_map = BaseDB.queryComicRefreshInfo(tmp_comic_id_list);
                    tmp_comic_id_list.clear();

                    Map<Long, AnimeInfo> anime_info_map = BaseDB.queryAnime(tmp_anime_id_list);
                    Map<Long, AnimeRefreshInfo> anime_refresh_map = BaseDB.queryAnimeRefreshInfo(tmp_anime_id_list);
                    tmp_anime_id_list.clear();

                    for (Favorites fav: mFavorList) {
                        if (fav.mFavorFor != 2) {
                            ComicInfo info = comic_info_map.get(fav.mID);
                            fav.fillComicInfo(info);

                            // containsKey decides whether a fetch is needed. For favorites on
                            // comics 4 and 9, with refresh info stored only for 4, comic 4 is
                            // filled now and 9 is queued for requestContentRefreshInfosSync.
                            if (comic_refresh_map.containsKey(fav.mID)) {
                                ComicRefreshInfo refresh_info = comic_refresh_map.get(fav.mID);
                                fav.fillComicRefreshInfo(refresh_info);
                            } else {
                                need_fill_refresh_comic_id_list.add(fav.mID);
                            }

                        } else {
                            AnimeInfo info = anime_info_map.get(fav.mID);
                            fav.fillAnimeInfo(info);

                            if (anime_refresh_map.containsKey(fav.mID)) {
                                AnimeRefreshInfo refresh_info = anime_refresh_map.get(fav.mID);
                                fav.fillAnimeRefreshInfo(refresh_info);
                            } else {
                                need_fill_refresh_anime_id_list.add(fav.mID);
                            }
                        }
                    }
                }

                // Posted before the refresh request, so the favor result does not wait for it.
                postEvent(EVENT_FAVOR_FINISH);

                SyncTask.startSyncTask(false, true, false, false, false);

                if (need_fill_refresh_comic_id_list.size() > 0
                        || need_fill_refresh_anime_id_list.size() > 0) {
                    // The task's lists are read right after the call returns and are appended into
                    // this task's maps; EVENT_REFRESH_INFO_ADD then hands those maps to UserCache.
                    ContentInfosTask task = ContentInfosTask.requestContentRefreshInfosSync(need_fill_refresh_comic_id_list, need_fill_refresh_anime_id_list, null);
                    CollectionTool.appendLongSparseArray(mComicRefreshMap, task.getComicRefreshList());
                    CollectionTool.appendLongSparseArray(mAnimeRefreshMap, task.getAnimeRefreshList());

                    postEvent(EVENT_REFRESH_INFO_ADD);
                }

                break;
            }
            case UNFAVOR_SINGLE: {
                ComiLog.logDebug(TAG, "UNFAVOR_SINGLE");

                // Only the first record is deleted; unFavor with a single id is the only place
                // that builds this type, and it supplies exactly one record.
                if (mFavorList.size() > 0) {
                    mSuccess = UserDB.deleteFavorites(mFavorList.get(0));
                }

                postEvent(EVENT_UNFAVOR_FINISH);

                SyncTask.startSyncTask(false, true, false, false, false);

                break;
            }
            case LOAD_USER_DATA: {
                ComiLog.logDebug(TAG, "LOAD_USER_DATA");

                // Both lists belong to the account captured at construction.
                List<Favorites> favor_list = UserDB.loadFavorites(mCCID, 0, 1);
                List<Bookmark> bookmark_list = UserDB.loadBookmark(mCCID, 0, true);

                List<Long> comic_id_list = new ArrayList<>();
                List<Long> anime_id_list = new ArrayList<>();

                // Bookmarks are filtered first into mBookmarkList. Only entries for which
                // isBookMark() holds contribute ids; the others skip filling below but stay in the
                // list handed to the listener.
                if (bookmark_list != null && bookmark_list.size() > 0) {
                    filterBookmark(bookmark_list);
                    if (mBookmarkList.size() > 0) {
                        for (Bookmark b : mBookmarkList) {
                            if (!b.isBookMark()) {
                                continue;
                            }

                            if (b.mMarkFor != 2) {
                                if (!comic_id_list.contains(b.mID)) {
                                    comic_id_list.add(b.mID);
                                }
                            } else {
                                if (!anime_id_list.contains(b.mID)) {
                                    anime_id_list.add(b.mID);
                                }
                            }
                        }
                    }
                }

                // Favorites add their ids to the same lists, so a title that is both bookmarked
                // and favored is queried once: comic 7 in both gives comic_id_list [7].
                if (favor_list != null && favor_list.size() > 0) {
                    filterFavorites(favor_list);
                    if (mFavorList.size() > 0) {
                        for (Favorites fav: mFavorList) {
                            if (fav.mFavorFor != 2) {
                                if (!comic_id_list.contains(fav.mID)) {
                                    comic_id_list.add(fav.mID);
                                }
                            } else {
                                if (!anime_id_list.contains(fav.mID)) {
                                    anime_id_list.add(fav.mID);
                                }
                            }
                        }
                    }
                }

                // One batch query per kind and detail serves both lists. The episode maps are
                // keyed by title id and episode id together.
                Map<Long, ComicInfo> comic_info_map = BaseDB.queryComic(comic_id_list);
                Map<ComicEpisode.Key, ComicEpisode> comic_episode_map = BaseDB.queryComicEpisode(comic_id_list);
                Map<Long, ComicRefreshInfo> comic_refresh_map = BaseDB.queryComicRefreshInfo(comic_id_list);
                comic_id_list.clear();

                Map<Long, AnimeInfo> anime_info_map = BaseDB.queryAnime(anime_id_list);
                Map<AnimeEpisode.Key, AnimeEpisode> anime_episode_map = BaseDB.queryAnimeEpisode(anime_id_list);
                Map<Long, AnimeRefreshInfo> anime_refresh_map = BaseDB.queryAnimeRefreshInfo(anime_id_list);
                anime_id_list.clear();

                if (mFavorList.size() > 0) {
                    for (Favorites fav: mFavorList) {
                        if (fav != null) {
                            if (fav.mFavorFor != 2) {
                                ComicInfo info = comic_info_map.get(fav.mID);
                                fav.fillComicInfo(info);

                                ComicRefreshInfo refresh_info = comic_refresh_map.get(fav.mID);
                                fav.fillComicRefreshInfo(refresh_info);
                            } else {
                                AnimeInfo info = anime_info_map.get(fav.mID);
                                fav.fillAnimeInfo(info);

                                AnimeRefreshInfo refresh_info = anime_refresh_map.get(fav.mID);
                                fav.fillAnimeRefreshInfo(refresh_info);
                            }
                        }
                    }
                }
                if (mBookmarkList.size() > 0) {
                    for (Bookmark b : mBookmarkList) {
                        if (!b.isBookMark()) {
                            continue;
                        }
                        if (b.mMarkFor != 2) {
                            ComicInfo info = comic_info_map.get(b.mID);
                            // Episodes are looked up by the pair, so a bookmark on episode 12 of
                            // comic 7 needs the key (7, 12) to be present in the episode map.
                            ComicEpisode.Key key = new ComicEpisode.Key(b.mID, b.mEpisodeID);
                            ComicEpisode episode = comic_episode_map.get(key);

                            b.fillComicInfo(info);
                            b.fillComicEpisode(episode);
                        } else {
                            AnimeInfo info = anime_info_map.get(b.mID);
                            AnimeEpisode.Key key = new AnimeEpisode.Key(b.mID, b.mEpisodeID);
                            AnimeEpisode episode = anime_episode_map.get(key);

                            b.fillAnimeInfo(info);
                            b.fillAnimeEpisode(episode);
                        }
                    }
                }

                // The listener gets the task's own lists, including bookmarks that failed
                // isBookMark() and were left unfilled.
                postEvent(EVENT_LOAD_DATA_FROM_DB_FINISH);

                break;
            }
            case BOOKMARK_SINGLE: {
                ComiLog.logDebug(TAG, "BOOKMARK_SINGLE");

                // Only the first bookmark is written; the handler listener always adds exactly
                // one.
                if (mBookmarkList.size() > 0) {
                    Bookmark bookmark = mBookmarkList.get(0);
                    mSuccess = UserDB.insertBookmark(bookmark);

                    if (mSuccess) {
                        // These queries run only after a successful insert, and only for the parts
                        // that the two checks reject. Details already copied in the handler are
                        // not fetched again.
                        if (!bookmark.isIntectBaseInfo()) {
                            ComiLog.logDebug(TAG, "BOOKMARK_SINGLE : fill base info");
                            if (bookmark.mMarkFor != 2) {
                                bookmark.fillComicInfo(BaseDB.queryComic(bookmark.mID));
                            } else {
                                bookmark.fillAnimeInfo(BaseDB.queryAnime(bookmark.mID));
                            }
                        }

                        if (!bookmark.isIntectEpisodeInfo()) {
                            ComiLog.logDebug(TAG, "BOOKMARK_SINGLE : fill episode info");
                            if (bookmark.mMarkFor != 2) {
                                bookmark.fillComicEpisode(BaseDB.queryComicEpisode(bookmark.mID, bookmark.mEpisodeID));
                            } else {
                                bookmark.fillAnimeEpisode(BaseDB.queryAnimeEpisode(bookmark.mID, bookmark.mEpisodeID));
                            }
                        }
                    }
                }

                postEvent(EVENT_BOOKMARK_FINISH);

                break;
            }
            case DEL_BOOKMARK_SINGLE: {
                ComiLog.logDebug(TAG, "DEL_BOOKMARK_SINGLE");

                // Deletes only the first record, which deleteBookmark always supplies on its own.
                if (mBookmarkList.size() > 0) {
                    mSuccess = UserDB.deleteBookmark(mBookmarkList.get(0));
                }

                postEvent(EVENT_DEL_BOOKMARK_FINISH);

                break;
            }
            case CLEAR_BOOKMARK: {
                ComiLog.logDebug(TAG, "CLEAR_BOOKMARK");

                // Removes the stored bookmarks for mCCID; the cache is cleared only if this
                // reports success.
                mSuccess = UserDB.clearBookmark(mCCID);

                postEvent(EVENT_CLEAR_BOOKMARK_FINISH);

                break;
            }
            case MARK_ALL_FAVOR_NOTIFY: {
                ComiLog.logDebug(TAG, "MARK_ALL_FAVOR_NOTIFY");

                // Loaded with the same arguments as LOAD_USER_DATA, but with no blacklist or
                // duplicate filtering.
                List<Favorites> favorites = UserDB.loadFavorites(mCCID, 0, 1);

                List<Long> comic_id_list = new ArrayList<>();
                List<Long> anime_id_list = new ArrayList<>();

                if (favorites != null && favorites.size() > 0) {
                    for (Favorites fav: favorites) {
                        // Only valid favorites are updated. Invalid ones keep their values but are
                        // still written back below with the rest.
                        if (fav.isValidInfo()) {
                            if (fav.mFavorFor != 2) {
                                comic_id_list.add(fav.mID);
                            } else {
                                anime_id_list.add(fav.mID);
                            }
                        }
                    }
                }

                Map<Long, ComicRefreshInfo> comic_refresh_map = BaseDB.queryComicRefreshInfo(comic_id_list);
                Map<Long, AnimeRefreshInfo> anime_refresh_map = BaseDB.queryAnimeRefreshInfo(anime_id_list);

                if (favorites != null && favorites.size() > 0) {
                    for (Favorites fav: favorites) {
                        if (fav.isValidInfo()) {
                            if (fav.mFavorFor != 2) {
                                ComicRefreshInfo refresh_info = comic_refresh_map.get(fav.mID);
                                // The notify episode becomes the last id in ep_id_list, so [101,
                                // 102, 105] gives 105. Missing refresh info or an empty list gives
                                // 0 for comics and -1 for anime, the same episode defaults that
                                // favoring by list uses.
                                fav.mNotifyEPID = refresh_info == null
                                        || refresh_info.ep_id_list == null
                                        || refresh_info.ep_id_list.size() <= 0 ? 0 : refresh_info.ep_id_list.get(refresh_info.ep_id_list.size() - 1);
                            } else {
                                AnimeRefreshInfo refresh_info = anime_refresh_map.get(fav.mID);
                                fav.mNotifyEPID = refresh_info == null
                                        || refresh_info.ep_id_list == null
                                        || refresh_info.ep_id_list.size() <= 0 ? -1 : refresh_info.ep_id_list.get(refresh_info.ep_id_list.size() - 1);
                            }
                        }
                    }
                }

                // The whole loaded list is written back in one batch; UserCache is marked only if
                // this succeeds.
                mSuccess =  UserDB.insertFavorites(favorites);

                postEvent(EVENT_MARK_NOTIFY_FINISH);

                break;
            }
            case DEL_BOOKMARK_MULTI: {
                ComiLog.logDebug(TAG, "DEL_BOOKMARK_MULTI");

                // Failed deletions are removed from the list, so the event and the cache removal
                // cover only what was actually deleted. Three bookmarks with one failure leave
                // two, with success true. If nothing is deleted, the event still goes out, with
                // success false.
                Iterator<Bookmark> iterator = mBookmarkList.iterator();
                while(iterator.hasNext()) {
                    Bookmark b = iterator.next();
                    if (!UserDB.deleteBookmark(b)) {
                        iterator.remove();
                    }
                }

				if (mBookmarkList.size() > 0){
					mSuccess = true;
				}

                postEvent(EVENT_DEL_BOOKMARK_FINISH);
                break;
            }
            case UNFAVOR_MULTI: {
                ComiLog.logDebug(TAG, "UNFAVOR_MULTI");

                // Same pruning as DEL_BOOKMARK_MULTI, but here the event and the sync are skipped
                // entirely when no deletion succeeded.
                Iterator<Favorites> iterator = mFavorList.iterator();
                while(iterator.hasNext()) {
                    Favorites f = iterator.next();
                    if (!UserDB.deleteFavorites(f)) {
                        iterator.remove();
                    }
                }

                if (mFavorList.size() > 0){
                    mSuccess = true;

                    postEvent(EVENT_UNFAVOR_FINISH);

                    SyncTask.startSyncTask(false, true, false, false, false);
                }

                break;
            }
            default: break;
        }
    }

    /**
     * Turns each posted event code into cache updates and published events; a null event or an
     * unknown code does nothing.
     */
    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (event == null) {
            return;
        }

        switch (event.mEventType) {
            case EVENT_FAVOR_FINISH: {
                // The cache insert happens only on success, but FavorEvent is published either way
                // and carries mTaskType. Receivers therefore see failures and can tell a single
                // favor from a favor by list.
                if (mSuccess) {
                    UserCache.insertFavorites(mFavorList);
                }

                FavorEvent eve = new FavorEvent();
                eve.mFavorOperateType = mTaskType;
                eve.mSuccess = mSuccess;
                eve.mFavorList = mFavorList;
                EventCenter.post(eve);
                break;
            }
            case EVENT_UNFAVOR_FINISH: {
                // Shared by UNFAVOR_SINGLE and UNFAVOR_MULTI. In the multi case, mFavorList
                // already holds only the favorites that were deleted.
                if (mSuccess) {
                    UserCache.removeFavorites(mFavorList);
                }

                FavorEvent eve = new FavorEvent();
                eve.mFavorOperateType = mTaskType;
                eve.mSuccess = mSuccess;
                eve.mFavorList = mFavorList;
                EventCenter.post(eve);
                break;
            }
            case EVENT_MARK_NOTIFY_FINISH: {
                if (mSuccess) {
                    // This event carries no favorites list, only the task type and the outcome.
                    UserCache.markAllFavoritesNotify();
                }

                FavorEvent eve = new FavorEvent();
                eve.mFavorOperateType = mTaskType;
                eve.mSuccess = mSuccess;
                EventCenter.post(eve);
                break;
            }
            case EVENT_LOAD_DATA_FROM_DB_FINISH: {
                // A load publishes nothing; only the listener, if one is set, receives the lists.
                if (mListener != null) {
                    mListener.onUserDataLoadFromDB(mReqTag, mFavorList, mBookmarkList);
                }
                break;
            }
            case EVENT_REFRESH_INFO_ADD: {
                // The cache event is posted once, and only when at least one map gained entries
                // from the refresh request.
                boolean need_update = false;

                if (mComicRefreshMap.size() > 0) {
                    UserCache.updateComicRefreshInfo(mComicRefreshMap);
                    need_update = true;
                }
                if (mAnimeRefreshMap.size() > 0) {
                    UserCache.updateAnimeRefreshInfo(mAnimeRefreshMap);
                    need_update = true;
                }

                if (need_update) {
                    UserCacheEvent cache_event = new UserCacheEvent();
                    cache_event.mEventType = 3;

                    EventCenter.post(cache_event);
                }

                break;
            }
            case EVENT_BOOKMARK_FINISH: {
                if (mSuccess) {
                    // Inserts the bookmark that doRun may have completed with queried title and
                    // episode details.
                    UserCache.insertBookmarks(mBookmarkList);
                }

                BookmarkEvent bm_event = new BookmarkEvent();
                bm_event.mBookmarkOperateType = mTaskType;
                bm_event.mSuccess = mSuccess;
                bm_event.mBookmarkList = mBookmarkList;

                EventCenter.post(bm_event);
                break;
            }
            case EVENT_DEL_BOOKMARK_FINISH: {
                if (mSuccess) {
                    // Shared by single and multi deletes. For the multi case, doRun has already
                    // removed the failed entries.
                    UserCache.removeBookmarks(mBookmarkList);
                }

                BookmarkEvent del_event = new BookmarkEvent();
                del_event.mBookmarkOperateType = mTaskType;
                del_event.mSuccess = mSuccess;
                del_event.mBookmarkList = mBookmarkList;

                EventCenter.post(del_event);
                break;
            }
            case EVENT_CLEAR_BOOKMARK_FINISH: {
                if (mSuccess) {
                    // Unlike the other bookmark events, the clear event carries no bookmark list.
                    UserCache.clearBookmarks();
                }

                BookmarkEvent clear_event = new BookmarkEvent();
                clear_event.mBookmarkOperateType = mTaskType;
                clear_event.mSuccess = mSuccess;

                EventCenter.post(clear_event);
                break;
            }
        }
    }

    /**
     * Keeps the first valid favorite for each mID and skips blacklisted comics. Comics and anime
     * are checked for duplicates separately, so a comic and an anime with the same id are both
     * kept.
     */
    private void filterFavorites(@NonNull List<Favorites> favorites_list) {
        Set<Long> check_set = new HashSet<>();
        Set<Long> anime_check_set = new HashSet<>();

        for (Favorites f: favorites_list) {

            if (f.isValidInfo()) {
                if ((f.mFavorFor != 2 ? check_set : anime_check_set).contains(f.mID)) {
                    continue;
                }

                if (f.mFavorFor != 2) {
                    // Only comics are checked against the blacklist. A blacklisted comic never
                    // enters check_set, so each of its records fails the same check and is
                    // skipped.
                    if (!BaseCache.comicInBlackList(f.mID)) {
                        mFavorList.add(f);
                        check_set.add(f.mID);
                    }
                } else {
                    mFavorList.add(f);
                    anime_check_set.add(f.mID);
                }
            }
        }
    }

    /**
     * Keeps valid bookmarks in load order and drops blacklisted comics. Unlike filterFavorites, it
     * keeps repeated ids, so two valid bookmarks on comic 7 both reach the listener.
     */
    private void filterBookmark(@NonNull List<Bookmark> bookmarks_list) {
        for (Bookmark b: bookmarks_list) {

            if (b.isValidInfo()) {
                if (b.mMarkFor != 2) {
                    if (!BaseCache.comicInBlackList(b.mID)) {
                        mBookmarkList.add(b);
                    }
                } else {
                    mBookmarkList.add(b);
                }
            }
        }
    }
}
