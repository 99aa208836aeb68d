/*
 * Runs one background round trip that merges the signed-in account's favorites and bookmarks with
 * the server. startSyncTask builds a SyncTask and hands it to the default executor. doRun then
 * reads stored sync times and local rows from UserDB and posts them in a signed SyncTaskBody. On a
 * zero ret it writes the server's rows, plus any local rows the server did not return, back into
 * UserDB and then saves the new sync times. The static isSyncOperating flag lets only one round
 * start at a time, and a final EVENT_REFRESH_USER_CACHE event decides in doEventMainThread how
 * UserCache is reloaded.
 */
package com.fentera.comi.user.task;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.ContentInfosTask;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.UserConfig;
import com.fentera.comi.user.data.UserDB;
import com.fentera.comi.user.model.ComiAccountInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Instances are built only through startSyncTask, since the constructor is private; the three
 * final flags select what a round does, while the two mutable flags steer the cache reload after
 * it.
 */
public class SyncTask extends ComiTaskBase {

    private static final String TAG = "SyncTask";
    /**
     * Event type posted at the end of doRun and matched in doEventMainThread; both sides must use
     * this same value.
     */
    private static final int EVENT_REFRESH_USER_CACHE = 1;

    /**
     * Set by the caller, and also turned on by doRun when the server reply names any comic or
     * anime id, so the cache is fully reloaded after new content arrives.
     */
    private boolean mNeedRefreshUserData = false;
    /**
     * Passed to UserCache.refreshUserData, or, when no full refresh happens, decides whether all
     * favorites are reloaded on their own.
     */
    private boolean mNeedLoadFavor = false;
    /**
     * When true, local favorites and bookmarks are copied into the account before syncing; if
     * either copy fails, the whole server sync is skipped.
     */
    private final boolean mImportFromLocal;
    private final boolean mSyncFavorites;
    private final boolean mSyncBookmark;

    /**
     * Guard shared by all instances: true from startSyncTask until the end of doRun, so a call
     * arriving meanwhile is dropped rather than queued.
     */
    private static boolean isSyncOperating = false;

    private SyncTask(boolean importLocal, boolean syncFavor, boolean syncBookmark) {
        mImportFromLocal = importLocal;
        mSyncFavorites   = syncFavor;
        mSyncBookmark    = syncBookmark;
    }

    /**
     * needRefresh and loadFavor only affect the cache reload in doEventMainThread; the other three
     * flags go to the constructor. Returns without doing anything while a previous round still
     * holds isSyncOperating.
     */
    public static void startSyncTask(boolean importLocal, boolean syncFavor, boolean syncMark, boolean needRefresh, boolean loadFavor) {
        ComiLog.logDebug(TAG, "fun startSyncTask : isSyncOperating = " + isSyncOperating);
        if (!isSyncOperating) {
            isSyncOperating = true;
            SyncTask task = new SyncTask(importLocal, syncFavor, syncMark);
            task.mNeedRefreshUserData = needRefresh;
            task.mNeedLoadFavor = loadFavor;
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /**
     * Lets code outside the task clear the guard so a later startSyncTask call can start a new
     * round.
     */
    public static void resetSyncState() {
        isSyncOperating = false;
    }

    @Override
    protected void doRun() {
        // With no current account the user falls back to the local placeholder id, which the check
        // below rejects, so nothing is sent to the server.
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        String userId = accountInfo != null ? accountInfo.mUserID : "account_ccid_local";
        String ccpwd = accountInfo != null ? accountInfo.mCCPWD : null;
        int userType = accountInfo != null ? accountInfo.mAccountType : 0;

        SyncTaskBody body = new SyncTaskBody();
        boolean validAction = false;
        // A round is only valid for a real account: a non-empty id that is not the local
        // placeholder, a non-empty password and a non-zero account type.
        if (!TextTool.isEmpty(userId) && !"account_ccid_local".equals(userId)
                && !TextTool.isEmpty(ccpwd) && userType != 0) {
            validAction = true;

            if (mImportFromLocal) {
                // 本地收藏和书签直接导入到当前账号
                boolean favorSuccess = UserDB.importFavoritesFromLocal(userId);
                // Bookmarks are imported only after favorites succeed; a failure in either leaves
                // validAction false.
                validAction = favorSuccess && UserDB.importBookmarksFromLocal(userId);
            }
            body.ccid = userId;
            body.ccpwd = ccpwd;
            body.usertype = userType;
        }

        if (validAction) {
            // A time of -1 is sent for a category that is not being synced; otherwise the last
            // time saved for this user is sent, keyed by user id so accounts keep separate times.
            body.favorites_time = mSyncFavorites ? PreferenceTool.loadLong("favorites_sync_time_" + userId) : -1L;
            body.anime_favorites_time = mSyncFavorites ? PreferenceTool.loadLong("anime_favor_sync_time_" + userId) : -1L;

            List<Favorites> userFavoriteList = null;
            if (mSyncFavorites) {
                // Kept in userFavoriteList so the merge step after the reply can add back local
                // rows the server did not return.
                userFavoriteList = UserDB.loadFavorites(userId, 1, 0);

                if (userFavoriteList != null && userFavoriteList.size() > 0) {
                    List<Favorites.SyncFavorites> syncList = new ArrayList<>();
                    List<Favorites.SyncFavorites> syncAnimeList = new ArrayList<>();

                    for (Favorites favor : userFavoriteList) {
                        // Only favor types 1 and 2 are sent; mFavorFor 2 goes to the anime list
                        // and every other value to the comic list. Lists that end up empty stay
                        // null in the body.
                        if (favor.mFavorType == 2 || favor.mFavorType == 1) {
                            if (favor.mFavorFor != 2) {
                                syncList.add(favor.toSyncFavorites());
                            } else {
                                syncAnimeList.add(favor.toSyncFavorites());
                            }
                        }
                    }

                    if (syncList.size() > 0) {
                        body.favorites_list = syncList;
                    }

                    if (syncAnimeList.size() > 0) {
                        body.anime_favorites_list = syncAnimeList;
                    }
                }
            }

            body.bookmark_time = mSyncBookmark ? PreferenceTool.loadLong("bookmark_sync_time_" + userId) : -1L;
            body.anime_bookmark_time = mSyncBookmark ? PreferenceTool.loadLong("anime_mark_sync_time_" + userId) : -1L;

            List<Bookmark> userBookmarkList = null;
            if (mSyncBookmark) {
                // Bookmarks pass through isSyncAble, with mMarkFor 2 going to the anime list and
                // the rest to the comic list, mirroring the favorites split.
                userBookmarkList = UserDB.loadBookmark(userId, 1, true);
                if(userBookmarkList != null && userBookmarkList.size() > 0) {
                    List<Bookmark.SyncBookmark> syncList = new ArrayList<Bookmark.SyncBookmark>();
                    List<Bookmark.SyncBookmark> syncAnimeList = new ArrayList<Bookmark.SyncBookmark>();

                    for(Bookmark mark: userBookmarkList) {
                        if(mark.isSyncAble()) {
                            if(mark.mMarkFor != 2) {
                                syncList.add(mark.toSyncBookmark());
                            } else {
                                syncAnimeList.add(mark.toSyncBookmark());
                            }
                        }
                    }

                    if(syncList.size() > 0) {
                        body.bookmark_list = syncList;
                    }

                    if(syncAnimeList.size() > 0) {
                        body.anime_bookmark_list = syncAnimeList;
                    }
                }
            }

            ProtocolRequest request = new ProtocolRequest.Builder<>(UserConfig.getAccountSyncProtocolURL(), SyncTaskResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(body)
                    .build();
            // Stays null when the request throws VolleyError, which skips the whole merge but
            // still lets the refresh event and guard reset run.
            SyncTaskResult realResult = null;

            try {
                // The reply is cast to SyncTaskResult, the class given to the request builder
                // above.
                realResult = (SyncTaskResult) performVolley(request).result;
            } catch (VolleyError ve) {
                ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                ve.printStackTrace();
            }

            // Only ret 0 counts as success; any other code keeps local rows and stored sync times
            // unchanged.
            if (realResult != null && realResult.ret == 0) {
                // Collect the distinct content ids named by the server across favorites and
                // bookmarks, so their details can be fetched in one call at the end.
                List<Long> comicIdList = new ArrayList<Long>();
                List<Long> animeIdList = new ArrayList<Long>();

                if(mSyncFavorites) {
                    // Keys of favorites returned by the server, type 1 for comics and 2 for anime,
                    // used to tell which local rows the server left out.
                    Set<ContentKey> favorKeySet = new HashSet<ContentKey>();
                    List<Favorites> favoriteList = new ArrayList<Favorites>();

                    if(realResult.favorites_list != null && realResult.favorites_list.size() > 0) {
                        for(Favorites.SyncFavorites sync: realResult.favorites_list) {
                            // Server rows are built with 2 and 1 here and with 2 and 2 in the
                            // anime loop below; the last argument matches the content type used in
                            // the keys.
                            favoriteList.add(new Favorites(userId, sync, 2, 1));

                            if(sync != null) {
                                if(!comicIdList.contains(sync.comic_id)) {
                                    comicIdList.add(sync.comic_id);
                                }

                                if(!favorKeySet.contains(ContentKey.staticKey(1, sync.comic_id))) {
                                    favorKeySet.add(new ContentKey(1, sync.comic_id));
                                }
                            }
                        }
                    }

                    if(realResult.anime_favorites_list != null && realResult.anime_favorites_list.size() > 0) {
                        for(Favorites.SyncFavorites sync: realResult.anime_favorites_list) {
                            favoriteList.add(new Favorites(userId, sync, 2, 2));

                            if(sync != null) {
                                if(!animeIdList.contains(sync.anime_id)) {
                                    animeIdList.add(sync.anime_id);
                                }

                                if(!favorKeySet.contains(ContentKey.staticKey(2, sync.anime_id))) {
                                    favorKeySet.add(new ContentKey(2, sync.anime_id));
                                }
                            }
                        }
                    }

                    // 服务器结果中没有的本地收藏一并写入数据库
                    if(userFavoriteList != null && userFavoriteList.size() > 0) {
                        // Example: the server returns comic favorites 5 and 7, and a local type 1
                        // favorite has a key() that is neither (1, 5) nor (1, 7); that row gets
                        // mSyncStatus 2 and is written along with 5 and 7, while a local row whose
                        // key matches is left out because the server row stands for it.
                        for(Favorites favor: userFavoriteList) {
                            if(!favorKeySet.contains(favor.key()) && (favor.mFavorType == 2 || favor.mFavorType == 1)) {
                                favor.mSyncStatus = 2;
                                favoriteList.add(favor);
                                // Adding the key also stops a second local row with the same key
                                // from being added.
                                favorKeySet.add(favor.key());
                            }
                        }
                    }

                    // The new sync times are saved only if the insert reports success, so after a
                    // failed write the next round resends the older times.
                    if(UserDB.insertFavorites(favoriteList)) {
                        PreferenceTool.saveLong("favorites_sync_time_" + userId, realResult.favorites_time);
                        PreferenceTool.saveLong("anime_favor_sync_time_" + userId, realResult.anime_favorites_time);
                    }
                }

                if(mSyncBookmark) {
                    Set<Bookmark.Key> markKeySet = new HashSet<Bookmark.Key>();
                    List<Bookmark> bookmarkList = new ArrayList<Bookmark>();

                    if(realResult.bookmark_list != null && realResult.bookmark_list.size() > 0) {
                        for(Bookmark.SyncBookmark sync: realResult.bookmark_list) {
                            bookmarkList.add(new Bookmark(userId, sync, 2, 1));

                            if(sync != null) {
                                if(!comicIdList.contains(sync.comic_id)) {
                                    comicIdList.add(sync.comic_id);
                                }

                                // Bookmarks are keyed by content type, content id and episode id,
                                // so bookmarks on different episodes of the same comic are all
                                // kept.
                                Bookmark.Key key = new Bookmark.Key(1, sync.comic_id, sync.ep_id);
                                if(!markKeySet.contains(key)) {
                                    markKeySet.add(key);
                                }
                            }
                        }
                    }

                    if(realResult.anime_bookmark_list != null && realResult.anime_bookmark_list.size() > 0) {
                        for(Bookmark.SyncBookmark sync: realResult.anime_bookmark_list) {
                            bookmarkList.add(new Bookmark(userId, sync, 2, 2));

                            if(sync != null) {
                                if(!animeIdList.contains(sync.anime_id)) {
                                    animeIdList.add(sync.anime_id);
                                }

                                Bookmark.Key key = new Bookmark.Key(2, sync.anime_id, sync.ep_id);
                                if(!markKeySet.contains(key)) {
                                    markKeySet.add(key);
                                }
                            }
                        }
                    }

                    if(userBookmarkList != null && userBookmarkList.size() > 0) {
                        for(Bookmark mark: userBookmarkList) {
                            // Same merge as for favorites: a local syncable bookmark whose key the
                            // server did not return is marked with mSyncStatus 2 and written
                            // together with the server rows.
                            if(!markKeySet.contains(mark.key()) && mark.isSyncAble()) {
                                markKeySet.add(mark.key());
                                mark.mSyncStatus = 2;
                                bookmarkList.add(mark);
                            }
                        }
                    }

                    // As with favorites, the bookmark times advance only after a successful
                    // insert.
                    if(UserDB.insertBookmark(bookmarkList)) {
                        PreferenceTool.saveLong("bookmark_sync_time_" + userId, realResult.bookmark_time);
                        PreferenceTool.saveLong("anime_mark_sync_time_" + userId, realResult.anime_bookmark_time);
                    }
                }

                // Fetch details for every content id the server named, and force the full cache
                // refresh so the new rows show up.
                if(comicIdList.size() > 0 || animeIdList.size() > 0) {
                    // 同步获取服务器返回内容的信息
                    ContentInfosTask.requestContentInfosSync(comicIdList, animeIdList, null, true);
                    mNeedRefreshUserData = true;
                }
            }
        }

        // 同步结束, 使用最新的数据, 直接刷新
        postEvent(EVENT_REFRESH_USER_CACHE);
        // Cleared here, after the event is posted, on every path through doRun, including invalid
        // accounts and failed requests.
        isSyncOperating = false;
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if(event != null) {
            if(event.mEventType == EVENT_REFRESH_USER_CACHE) {
                // A full refresh takes mNeedLoadFavor with it; without one, favorites are still
                // reloaded when the caller asked for that.
                if(mNeedRefreshUserData) {
                    UserCache.refreshUserData(mNeedLoadFavor);
                } else {
                    if(mNeedLoadFavor) {
                        UserCache.loadAllFavorites(true);
                    }
                }
            }
        }
    }

    /**
     * Request body whose fields are filled in doRun, with lists left null for empty or unsynced
     * categories and times of -1 for unsynced ones.
     */
    private class SyncTaskBody extends ProtocolBody {
        // login info
        public String ccpwd;
        public int usertype;

        // sync info
        public List<Favorites.SyncFavorites> favorites_list;
        public List<Favorites.SyncFavorites> anime_favorites_list;
        public long favorites_time;
        public long anime_favorites_time;

        public List<Bookmark.SyncBookmark> bookmark_list;
        public List<Bookmark.SyncBookmark> anime_bookmark_list;
        public long bookmark_time;
        public long anime_bookmark_time;

        public SyncTaskBody() {

        }

        @Override
        public byte[] getBody() {
            // The signature input joins the base sign, account id, password, account type and a
            // fixed string with semicolons, using empty text for a missing id or password.
            StringBuilder sb = new StringBuilder().append(getBaseSign());
            sb.append(";").append(!TextTool.isEmpty(ccid) ? ccid : "")
                    .append(";").append(!TextTool.isEmpty(ccpwd) ? ccpwd : "")
                    .append(";").append(usertype)
                    .append(";").append("exampleoem");
            // sign is assigned before toProtocolRequestBody serializes this object, and it is
            // recomputed on each getBody call.
            sign = TextTool.MD5ForProtocol(sb.toString());

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Reply to the sync request; ret 0 marks success, and the four time fields are what doRun
     * stores as the next round's sync times.
     */
    private class SyncTaskResult extends ProtocolResult {
        public String ccid;
        public String ccpwd;
        public int usertype;
        public String msg;
        public int ret;

        // sync favor
        public List<Favorites.SyncFavorites> favorites_list;
        public List<Favorites.SyncFavorites> anime_favorites_list;
        public long favorites_time;
        public long anime_favorites_time;

        // sync bookmark
        public List<Bookmark.SyncBookmark> bookmark_list;
        public List<Bookmark.SyncBookmark> anime_bookmark_list;
        public long bookmark_time;
        public long anime_bookmark_time;
    }
}
