/*
 * Keeps the signed-in user's data in static memory: the current account, a login-state code, the
 * favorites, bookmarks and per-episode read marks, and a locally stored VIP record. Account
 * getters prefer the main account and fall back to the DB account. refreshUserData reloads
 * favorites and bookmarks from the database through UserDataTask. loadAllFavorites and
 * loadAllBookmark return sorted snapshots and, when asked, start network requests through
 * ContentInfosTask and EpisodeListTask. The callbacks of those requests fill the cached entries
 * and post a UserCacheEvent (types 2, 3 and 4); static flags keep a second request of each kind
 * from starting while one is pending.
 */
package com.fentera.comi.user;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.AnimeRefreshInfo;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ComicRefreshInfo;
import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.business.ContentInfosTask;
import com.fentera.comi.task.business.EpisodeListTask;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.event.UserCacheEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.UserDataTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCache {
    private static final String TAG = "UserCache";
    public final static int ACCOUNT_CURRENT_STATE_IDLE    = 0;                      // 0 - 可登录 未登录
    public final static int ACCOUNT_CURRENT_STATE_3_LOGING = ACCOUNT_CURRENT_STATE_IDLE + 1;      // 1 - 只允许 第三方 登录的中间态
    public final static int ACCOUNT_CURRENT_STATE_LOGING  = ACCOUNT_CURRENT_STATE_IDLE + 2;      // 2 - 不可再操作 登录中
    public final static int ACCOUNT_CURRENT_LOGINED       = ACCOUNT_CURRENT_STATE_IDLE + 3;      // 3 - 不可再操作 已登录
    public final static int ACCOUNT_CURRENT_STATE_REGING  = ACCOUNT_CURRENT_STATE_IDLE + 4;      // 4 - 不可再操作 注册中

    /**
     * Lock for every read and write of mComiAccount, so lazy creation in getAccount yields a
     * single instance when several threads ask at once.
     */
    private static final Object mAccountSynObj = new Object();
    private static ComiAccount mComiAccount;

    /**
     * Holds one of the ACCOUNT_CURRENT_* codes. It is public and written from outside this class;
     * here only resetAccount sets it, back to IDLE. isLoginAble accepts 0 or 1, isLoging accepts 2
     * or 4, and isLoged needs 3.
     */
    public static int mAccountCurrentState = ACCOUNT_CURRENT_STATE_IDLE;

    /**
     * Uses the main account's id if there is a main account, otherwise the DB account's id. The
     * sentinel "account_ccid_local" is returned only when no account object exists or both
     * accounts are null. A chosen account whose mUserID is null still yields null, not the
     * sentinel.
     */
    public static String getCurrentCCID(){
        ComiAccount comiAccount = getAccount(false);
        if (comiAccount != null){
            if(comiAccount.getMainAccount() != null){
                return comiAccount.getMainAccount().mUserID;
            } else if(comiAccount.getDBAccount() != null){
                return comiAccount.getDBAccount().mUserID;
            }
        }
        return "account_ccid_local";
    }

    /**
     * Same main-then-DB order as getCurrentCCID, but returns null instead of a sentinel when there
     * is no account.
     */
    public static String getCurrentCCPWD(){
        ComiAccount comiAccount = getAccount(false);
        if (comiAccount != null){
            if(comiAccount.getMainAccount() != null){
                return comiAccount.getMainAccount().mCCPWD;
            } else if(comiAccount.getDBAccount() != null){
                return comiAccount.getDBAccount().mCCPWD;
            }
        }
        return null;
    }

    /**
     * Same precedence as getCurrentCCPWD; null when neither account is present.
     */
    public static String getCurrentCCToken(){
        ComiAccount comiAccount = getAccount(false);
        if (comiAccount != null){
            if(comiAccount.getMainAccount() != null){
                return comiAccount.getMainAccount().mCCToken;
            } else if(comiAccount.getDBAccount() != null){
                return comiAccount.getDBAccount().mCCToken;
            }
        }
        return null;
    }

    /**
     * Defaults to 0 when there is no account, so isThirdPartAccount is false in that case.
     */
    public static int getCurrentUserType(){
        int userType = 0;
        ComiAccount comiAccount = getAccount(false);
        if (comiAccount != null){
            if(comiAccount.getMainAccount() != null){
                userType = comiAccount.getMainAccount().mAccountType;
            }else if(comiAccount.getDBAccount() != null){
                userType = comiAccount.getDBAccount().mAccountType;
            }
        }
        return userType;

    }

    /**
     * The empty and sentinel checks come first, so a local id never counts as current. For
     * example, with no account, getCurrentCCID returns "account_ccid_local", yet passing that same
     * string here still gives false.
     */
    public static boolean isCurrentAccount(String currentCCID){
        return !TextTool.isEmpty(currentCCID) && (!"account_ccid_local".equals(currentCCID))
                && (currentCCID.equals(getCurrentCCID()));
    }

    /**
     * The count is stored per account under "unread_msg_count" plus the CCID. A missing or local
     * id returns 0 without reading preferences.
     */
    public static int loadUnreadMsgCount() {
        String ccid = UserCache.getCurrentCCID();
        if (TextTool.isEmpty(ccid) || "account_ccid_local".equals(ccid)) {
            return 0;
        }

        // For CCID "42" the key read is "unread_msg_count42".
        int count = PreferenceTool.loadInt("unread_msg_count" + ccid);
        return count;
    }

    /**
     * True only when a current account exists and its mPhoneBind is non-empty.
     */
    public static boolean isBindPhone(){
        ComiAccountInfo currentAccount = getCurrentAccount();
        return currentAccount != null && !TextTool.isEmpty(currentAccount.mPhoneBind);
    }

    public static boolean isShowSubscribe(){
        ComiAccountInfo currentAccount = getCurrentAccount();
        // Only the exact value 1 counts; any other value, or no account, gives false.
        return currentAccount != null && currentAccount.mShowSubscribe == 1;
    }

    public static boolean isThirdPartAccount(){
        int type = getCurrentUserType();
        // Account types 1, 2 and 3 count as third party. Type 0, which is the default when no
        // account exists, does not.
        return type == 2 ||
                type == 1 ||
                type == 3;
    }

    /**
     * With initOnNull false this only reads the field and may return null. With true it creates an
     * empty ComiAccount on first use, and later calls return that same object until resetAccount
     * clears it.
     */
    public static ComiAccount getAccount(boolean initOnNull) {
        synchronized (mAccountSynObj) {
            if (initOnNull && mComiAccount == null) {
                mComiAccount = new ComiAccount();
            }
            return mComiAccount;
        }
    }
    public static void resetAccount() {
        // clear server account state
        ComiUser.accountRemove(3);
        // ComiUser.accountRemove is called for types 3, 1 and 2 before the local reference is
        // dropped.
        ComiUser.accountRemove(1);
        ComiUser.accountRemove(2);

        synchronized (mAccountSynObj) {
            // After this, getAccount(false) returns null, so every getCurrent* method falls back
            // to its no-account result.
            mComiAccount = null;
        }
        // The state is reset outside the lock, after the account is cleared.
        mAccountCurrentState = ACCOUNT_CURRENT_STATE_IDLE;
    }
    /**
     * Returns the same account whose fields getCurrentCCID and the other getters read: the main
     * account first, then the DB account, otherwise null.
     */
    public static ComiAccountInfo getCurrentAccount() {
        ComiAccount comiAccount = getAccount(false);
        if(comiAccount != null){
            if(comiAccount.getMainAccount() != null){
                return comiAccount.getMainAccount();
            } else if(comiAccount.getDBAccount() != null){
                return comiAccount.getDBAccount();
            }
        }
        return null;
    }

    /**
     * Returns only the main account and ignores the DB account, so it can be null even when
     * getCurrentAccount is not.
     */
    public static ComiAccountInfo getFromNetAccount(){
        ComiAccount comiAccount = getAccount(false);
        if(comiAccount != null){
            return comiAccount.getMainAccount();
        }
        return null;
    }

    /**
     * Package-private; passes userType straight to ComiAccount.getOtherAccount, or returns null
     * when there is no account.
     */
    static ComiAccountInfo getOtherAccount(int userType) {
        ComiAccount comiAccount = getAccount(false);
        if (comiAccount != null) {
            return comiAccount.getOtherAccount(userType);
        }
        return null;
    }

    public static boolean isLoginAble() {
        // A third-party login in progress (state 1) still allows a new login. States 2, 3 and 4
        // block it.
        return UserCache.mAccountCurrentState == UserCache.ACCOUNT_CURRENT_STATE_IDLE
                || UserCache.mAccountCurrentState == UserCache.ACCOUNT_CURRENT_STATE_3_LOGING;
    }

    public static boolean isLoging() {
        // Registration (state 4) is reported as logging in, the same as state 2.
        return UserCache.mAccountCurrentState == UserCache.ACCOUNT_CURRENT_STATE_LOGING
                || UserCache.mAccountCurrentState == UserCache.ACCOUNT_CURRENT_STATE_REGING;
    }

    public static boolean isLoged() {
        // The state code alone is not enough. The CCID must also be non-empty and not the local
        // sentinel, so state 3 with no account object gives false.
        return UserCache.mAccountCurrentState == UserCache.ACCOUNT_CURRENT_LOGINED
                && (!TextTool.isEmpty(getCurrentCCID()))
                && (!"account_ccid_local".equals(getCurrentCCID()));
    }

    public static boolean checkPrivilege(String type) {
        ComiAccountInfo currentAccount = UserCache.getCurrentAccount();
        // The required level comes from LevelConfigTask. If it has no entry for the type, the
        // check fails.
        PrivilegeInfo checkPriv = LevelConfigTask.getPrivilege(type);
        // All three objects must be present. The comparison is inclusive: a user at level 5 passes
        // a privilege that requires level 5.
        return (currentAccount != null)
                && (currentAccount.mLevelInfo != null)
                && (checkPriv != null)
                && (currentAccount.mLevelInfo.level >= checkPriv.level);
    }

    /**
     * Starts the database side through UserDataTask. The in-memory maps stay empty until
     * refreshUserData fills them.
     */
    public static void init() {
        UserDataTask.init();
    }

    /**
     * Clears the favorites, bookmarks and read marks and resets all three request flags and the
     * refresh timestamp, so the next loadAllFavorites(true) can request at once. The account and
     * local VIP are left untouched.
     */
    public static void unInit() {
        mFavorMap.clear();
        mBookmarkMap.clear();
        mReadMarkMap.clear();
        isBaseInfoObtaining = false;
        isEpisodeInfoObtaining = false;
        isRefreshInfoObtaining = false;
        mLastRefreshInfoObtainTime = 0;
    }

    /**
     * A new token is created for each refresh. The DB callback applies its data only when it
     * brings back the latest token, so the result of an older call that arrives late is dropped.
     */
    private static Object mRefreshUserDataTag;
    public static void refreshUserData(final boolean loadExt){
        ComiLog.logDebug(TAG, "refreshUserData : loadFavor = " + loadExt);
        // Favorites and bookmarks are emptied before the async load, so readers see empty lists
        // until the callback runs. Read marks are not cleared here; reloaded marks overwrite
        // entries with the same key.
        mFavorMap.clear();
        mBookmarkMap.clear();

        mRefreshUserDataTag = new Object();
        UserDataTask.loadUserData(new UserDataTask.IFavoritesListener() {
            @Override
            public void onUserDataLoadFromDB(Object tag, List<Favorites> favorites, List<Bookmark> bookmarks) {
                // equals on a plain Object compares identity, so only the exact token from the
                // latest call matches. Setting it to null below also ignores a repeat callback
                // with that token.
                if(mRefreshUserDataTag != null && mRefreshUserDataTag.equals(tag)){
                    // insert to mem
                    insertFavorites(favorites);
                    insertBookmarks(bookmarks);
                    mRefreshUserDataTag = null;
                    UserCacheEvent event = new UserCacheEvent();
                    // Event type 1 means the DB contents are now in memory; types 2 to 4 are
                    // posted later by the network callbacks.
                    event.mEventType = 1;
                    EventCenter.post(event);
                    if(loadExt) {
                        // Starts the network fetches for the freshly loaded favorites. The
                        // returned list is discarded here.
                        loadAllFavorites(true);
                    }
                }
            }
        }, mRefreshUserDataTag);
    }

    // Favorites
    private final static HashMap<ContentKey, Favorites> mFavorMap = new HashMap<>();
    /**
     * Shared by loadAllFavorites and loadAllBookmark. While one of them has a base-info request
     * pending, the other starts none. It is cleared only inside the request callback.
     */
    private static boolean isBaseInfoObtaining = false;
    /**
     * Pending flag for the favorites refresh-info request. It is cleared in that request's
     * callback.
     */
    private static boolean isRefreshInfoObtaining = false;
    /**
     * Time in milliseconds when the last refresh-info request started. It is used to throttle
     * requests to one every 30 seconds.
     */
    private static long mLastRefreshInfoObtainTime = 0;
    /**
     * Null elements are skipped. Anime favorites are dropped when the app does not support anime.
     * A favorite with a key already in the map replaces the older one.
     */
    public static void insertFavorites(List<Favorites> favorList){
        if(favorList != null && favorList.size() > 0){
            for(Favorites favor : favorList){
                if(favor == null) continue;

                if (AppInfo.isSupportAnime() || !favor.isAnimeFavor()) {
                    mFavorMap.put(favor.key(), favor);
                }
            }
        }
    }
    /**
     * A null or empty list does nothing. Elements are not null-checked, so each must be non-null.
     * Keys not in the map are ignored.
     */
    public static void removeFavorites(List<Favorites> favorList){
        if(favorList != null && favorList.size() > 0){
            for(Favorites favor : favorList) {
                if(mFavorMap.containsKey(favor.key())){
                    mFavorMap.remove(favor.key());
                }
            }
        }
    }

    public static int getFavoritesCount(){
        return mFavorMap.size();
    }
    /**
     * Builds the displayed list from the favorites that have full base info: those with unread
     * episodes first, then read ones or ones without refresh info, each group sorted by its
     * natural order. Favorites without base info are left out of the result and their ids are
     * queued for a fetch. Every favorite's id is queued for a refresh-info fetch. An empty map
     * returns an empty list and starts no request.
     */
    public static List<Favorites> loadAllFavorites(boolean loadExt){
        List<Favorites> resultList = new ArrayList<Favorites>();

        if(mFavorMap.size() > 0){
            List<Favorites> sortInfoList = new ArrayList<Favorites>();
            List<Favorites> sortReadList = new ArrayList<Favorites>();

            final List<Long> requestComicIDs = new ArrayList<>();
            final List<Long> requestAnimeIDs = new ArrayList<>();

            final List<Long> requestComicREIDs = new ArrayList<>();
            final List<Long> requestAnimeREIDs = new ArrayList<>();

            boolean hasEmptyExtInfo = false;
            for(Favorites favor : mFavorMap.values()){

                if(favor.isIntectInfo()){
                    // Reset on every pass, so a favorite that gained new episodes since the last
                    // call loses its all-read flag.
                    favor.isAllRead = false;
                    if(favor.isIntectRefresh()) {
                        // A bookmark whose unread count is zero or less puts the favorite in the
                        // read group at once. In this path isAllRead stays false.
                        if(mBookmarkMap.containsKey(favor.key())
                                && (favor.getUnreadEpisodeCount(mBookmarkMap.get(favor.key())) <= 0)) {
                            sortReadList.add(favor);
                        }else{
                            Bookmark.Key readKey = null;
                            // The starting episode id is 0 for comics and -1 for anime (mFavorFor
                            // 2), the same values the read-mark queries treat as "no episode". It
                            // is replaced below for each episode.
                            if (favor.mFavorFor != 2) {
                                readKey = new Bookmark.Key(favor.mFavorFor, favor.mID, 0);
                            } else {
                                readKey = new Bookmark.Key(favor.mFavorFor, favor.mID, -1);
                            }

                            // Every episode id must have a stored read mark with isReadMark true.
                            // The first missing or unread one ends the scan. An empty mEpisodeIDs
                            // skips the loop, so such a favorite counts as all read.
                            boolean isAllRead = true;
                            for (Long id : favor.mEpisodeIDs) {
                                // One key object is changed for each lookup instead of creating a
                                // new one per episode. It is only used for lookups and never put
                                // in the map.
                                readKey.mark_ep_id = id;
                                if (mReadMarkMap.containsKey(readKey) && mReadMarkMap.get(readKey) != null
                                        && mReadMarkMap.get(readKey).isReadMark()) {
                                    continue;
                                } else {
                                    isAllRead = false;
                                    break;
                                }
                            }

                            if (isAllRead) {
                                favor.isAllRead = true;
                                sortReadList.add(favor);
                            } else {
                                sortInfoList.add(favor);
                            }
                        }
                    }else{
                        // Favorites with base info but no refresh info go to the read group.
                        // hasEmptyExtInfo then forces a refresh request, skipping the 30-second
                        // throttle.
                        sortReadList.add(favor);
                        hasEmptyExtInfo = true;
                    }
                }else{
                    if (favor.mFavorFor != 2) {
                        requestComicIDs.add(favor.mID);
                    } else {
                        requestAnimeIDs.add(favor.mID);
                    }
                }
                // Runs for every favorite, complete or not, so the refresh request always covers
                // the whole favorites map.
                if (favor.mFavorFor != 2) {
                    requestComicREIDs.add(favor.mID);
                } else {
                    requestAnimeREIDs.add(favor.mID);
                }
            }

            // The unread group goes first in the result and the read group after it.
            Collections.sort(sortInfoList);
            Collections.sort(sortReadList);

            resultList.addAll(sortInfoList);
            resultList.addAll(sortReadList);

            // A base-info request starts only when the caller asks for it, none is pending, and at
            // least one favorite lacks base info.
            if (loadExt && !isBaseInfoObtaining && ((requestComicIDs.size() > 0) || (requestAnimeIDs.size() > 0))) {
                ComiLog.logDebug(TAG, "requestComicInfos execute");
                isBaseInfoObtaining = true;
                ContentInfosTask.IComicListTaskListener listener = new ContentInfosTask.IComicListTaskListener() {
                    @Override
                    public void onContentInfoObtain(boolean succ,
                            @NonNull LongSparseArray<ComicInfo> listComic, @NonNull LongSparseArray<AnimeInfo> listAnime) {
                        // Entries are filled only when the returned info is complete and the
                        // favorite is still cached; one removed in the meantime is skipped.
                        boolean favorChanged = false;
                        int count = listComic.size();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                ComicInfo info = listComic.valueAt(i);
                                if (info.isIntectInfo()
                                        && mFavorMap.containsKey(ContentKey.staticKey(1, info.comic_id))) {
                                    UserCache.mFavorMap.get(ContentKey.staticKey(1, info.comic_id)).fillComicInfo(info);
                                }
                            }
                            // Set whenever the comic list is non-empty, even if no entry matched,
                            // so event type 2 can be posted with nothing changed.
                            favorChanged = true;
                        }
                        count = listAnime.size();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                AnimeInfo info = listAnime.valueAt(i);
                                if (info.isIntectInfo()
                                        && mFavorMap.containsKey(ContentKey.staticKey(2, info.anime_id))) {
                                    UserCache.mFavorMap.get(ContentKey.staticKey(2, info.anime_id)).fillAnimeInfo(info);
                                }
                            }
                            favorChanged = true;
                        }

                        if (favorChanged) {
                            UserCacheEvent event = new UserCacheEvent();
                            event.mEventType = 2;
                            EventCenter.post(event);
                        }

                        // Cleared only here. Until this callback runs, neither loader starts
                        // another base-info request.
                        isBaseInfoObtaining = false;
                    }

                    @Override
                    public void onRefreshInfoObtain(boolean suc, @NonNull LongSparseArray<ComicRefreshInfo> listComic, @NonNull LongSparseArray<AnimeRefreshInfo> listAnime) {

                    }
                };
                // The last argument is passed as false.
                ContentInfosTask.requestContentInfos(requestComicIDs, requestAnimeIDs, listener, false);
            }

            // Example: last request at 100000 ms and now 125000 ms gives 25000 < 30000, so no
            // request is sent unless some favorite lacks refresh info. At 130000 ms one is sent.
            long currentTime = System.currentTimeMillis();
            ComiLog.logDebug(TAG, "requestComicExtInfos refresh = " + loadExt + " , emptyExt = " + hasEmptyExtInfo);
            // The id-list check here is always true, because every favorite added its id above.
            // The real conditions are loadExt, no pending request, and either missing refresh info
            // or 30 seconds passed.
            if (loadExt && !isRefreshInfoObtaining && (hasEmptyExtInfo
                    || ((currentTime - mLastRefreshInfoObtainTime >= 30 * 1000)
                    && ((requestComicREIDs.size() > 0) || (requestAnimeREIDs.size() > 0))))) {
                ComiLog.logDebug(TAG, "requestComicExtInfos execute");
                // The time is recorded when the request is sent, not when it returns, so a slow
                // reply still counts against the 30-second window.
                mLastRefreshInfoObtainTime = currentTime;
                isRefreshInfoObtaining = true;
                ContentInfosTask.IComicListTaskListener listener = new ContentInfosTask.IComicListTaskListener() {
                    @Override
                    public void onContentInfoObtain(boolean succ,
                            @NonNull LongSparseArray<ComicInfo> listComic,
                            @NonNull LongSparseArray<AnimeInfo> listAnime) {

                    }

                    @Override
                    public void onRefreshInfoObtain(boolean suc,
                            @NonNull LongSparseArray<ComicRefreshInfo> listComic,
                            @NonNull LongSparseArray<AnimeRefreshInfo> listAnime) {
                        // Only favorites still cached are updated. A non-empty reply posts event
                        // type 3 even if nothing matched.
                        boolean favorChanged = false;
                        if (listComic.size() > 0) {
                            int size = listComic.size();
                            for (int i = 0; i < size; i++) {
                                ComicRefreshInfo info = listComic.valueAt(i);
                                if (UserCache.mFavorMap.containsKey(ContentKey.staticKey(1, info.comic_id))) {
                                    UserCache.mFavorMap.get(ContentKey.staticKey(1, info.comic_id)).fillComicRefreshInfo(info);
                                }
                            }
                            favorChanged = true;
                        }
                        if (listAnime.size() > 0) {
                            int size = listAnime.size();
                            for (int i = 0; i < size; i++) {
                                AnimeRefreshInfo info = listAnime.valueAt(i);
                                if (UserCache.mFavorMap.containsKey(ContentKey.staticKey(2, info.anime_id))) {
                                    UserCache.mFavorMap.get(ContentKey.staticKey(2, info.anime_id)).fillAnimeRefreshInfo(info);
                                }
                            }
                            favorChanged = true;
                        }
                        if (favorChanged) {
                            UserCacheEvent event = new UserCacheEvent();
                            event.mEventType = 3;
                            EventCenter.post(event);
                        }
                        // Lets the next loadAllFavorites(true) send a refresh request again,
                        // subject to the 30-second throttle.
                        isRefreshInfoObtaining = false;
                    }
                };
                // Sends ids only; the reply arrives through onRefreshInfoObtain above.
                ContentInfosTask.requestContentRefreshInfos(requestComicREIDs, requestAnimeREIDs, listener);
            }
        }
        return resultList;
    }

    // BookMark
    private final static HashMap<ContentKey, Bookmark> mBookmarkMap = new HashMap<>();
    /**
     * Keyed by content and episode, so it holds one entry per read episode. mBookmarkMap holds at
     * most one bookmark per content.
     */
    private final static Map<Bookmark.Key, Bookmark> mReadMarkMap = new HashMap<>();
    /**
     * Pending flag for the bookmark episode request; cleared in its callback.
     */
    private static boolean isEpisodeInfoObtaining = false;

    /**
     * Anime marks are dropped when anime is not supported. Every other mark goes into the
     * read-mark map. Only those where isBookMark holds also become the content's bookmark, and a
     * later one for the same content replaces the earlier.
     */
    public static void insertBookmarks(List<Bookmark> markList){
        if(markList == null || markList.size() <= 0) return;
        for(Bookmark mark : markList){
            if (!AppInfo.isSupportAnime() && mark.isAnimeMark()) {
                continue;
            }
            if(mark.isBookMark()){
                mBookmarkMap.put(mark.contentKey(), mark);
            }
            mReadMarkMap.put(mark.key(), mark);
        }
    }
    /**
     * Removes only the per-content bookmark. The matching read marks stay, so episodes still show
     * as read.
     */
    public static void removeBookmarks(List<Bookmark> markList){
        if(markList == null || markList.size() <= 0) return;
        for(Bookmark mark : markList){
            if(mBookmarkMap.containsKey(mark.contentKey())){
                mBookmarkMap.remove(mark.contentKey());
            }
        }
    }

    /**
     * Unlike removeBookmarks, this also clears the read marks.
     */
    public static void clearBookmarks() {
        mBookmarkMap.clear();
        mReadMarkMap.clear();
    }

    /**
     * Returns, in sorted order, only bookmarks with complete info. Incomplete ones are queued for
     * an episode fetch, and also for a base-info fetch if their base info is missing. When loadExt
     * is set the fetches run in the background and the UI learns of them through events 2 and 4.
     */
    public static List<Bookmark> loadAllBookmark(boolean loadExt){
        final List<Bookmark> resultList = new ArrayList<>();
        if(mBookmarkMap.size() > 0){
            List<Long> requestComicIDs = new ArrayList<>();
            List<Long> requestAnimeIDs = new ArrayList<>();

            List<ComicEpisode.Key> requestComicKeys = new ArrayList<>();
            List<AnimeEpisode.Key> requestAnimeKeys = new ArrayList<>();
            for(Bookmark mark : mBookmarkMap.values()){
                if(mark.isIntectInfo()){
                    resultList.add(mark);
                }else {

                    if(!mark.isIntectBaseInfo()){
                        if (mark.mMarkFor != 2) {
                            requestComicIDs.add(mark.mID);
                        } else {
                            requestAnimeIDs.add(mark.mID);
                        }
                    }

                    if (mark.mMarkFor != 2) {
                        requestComicKeys.add(new ComicEpisode.Key(mark.mID, mark.mEpisodeID));
                    } else {
                        requestAnimeKeys.add(new AnimeEpisode.Key(mark.mID, mark.mEpisodeID));
                    }
                }
            }
            Collections.sort(resultList);
            // Uses the same pending flag as loadAllFavorites, so a favorites base-info request in
            // flight stops this one from starting.
            if (loadExt && !isBaseInfoObtaining && ((requestComicIDs.size() > 0) || (requestAnimeIDs.size() > 0))) {
                isBaseInfoObtaining = true;
                ContentInfosTask.IComicListTaskListener listener = new ContentInfosTask.IComicListTaskListener() {
                    @Override
                    public void onContentInfoObtain(boolean succ,
                            @NonNull LongSparseArray<ComicInfo> listComic,
                            @NonNull LongSparseArray<AnimeInfo> listAnime) {
                        // The flag is named for favorites but tracks bookmark updates. Any
                        // non-empty list posts event 2, the same type the favorites loader uses.
                        boolean favorChanged = false;
                        int count = listComic.size();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                ComicInfo info = listComic.valueAt(i);
                                if (info.isIntectInfo()
                                        && UserCache.mBookmarkMap.containsKey(ContentKey.staticKey(1, info.comic_id))) {
                                    UserCache.mBookmarkMap.get(ContentKey.staticKey(1, info.comic_id)).fillComicInfo(info);
                                }
                            }
                            favorChanged = true;
                        }
                        count = listAnime.size();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                AnimeInfo info = listAnime.valueAt(i);
                                if (info.isIntectInfo()
                                        && UserCache.mBookmarkMap.containsKey(ContentKey.staticKey(2, info.anime_id))) {
                                    UserCache.mBookmarkMap.get(ContentKey.staticKey(2, info.anime_id)).fillAnimeInfo(info);
                                }
                            }
                            favorChanged = true;
                        }

                        if (favorChanged) {
                            UserCacheEvent event = new UserCacheEvent();
                            event.mEventType = 2;
                            EventCenter.post(event);
                        }

                        // Frees the shared flag for both loaders.
                        isBaseInfoObtaining = false;
                    }

                    @Override
                    public void onRefreshInfoObtain(boolean suc, @NonNull LongSparseArray<ComicRefreshInfo> listComic, @NonNull LongSparseArray<AnimeRefreshInfo> listAnime) {

                    }
                };
                ContentInfosTask.requestContentInfos(requestComicIDs, requestAnimeIDs, listener, false);
            }


            // The episode request has its own flag, so it can run while a base-info request is
            // pending.
            if (loadExt && !isEpisodeInfoObtaining &&
                    ((requestComicKeys.size() > 0) || (requestAnimeKeys.size() > 0))) {
                isEpisodeInfoObtaining = true;
                EpisodeListTask.IEpisodeListTaskListener listener = new EpisodeListTask.IEpisodeListTaskListener() {
                    @Override
                    public void onEpisodeListObtain(boolean succ,
                            @NonNull Map<ComicEpisode.Key, ComicEpisode> comicEpisodeInfo,
                            @NonNull Map<AnimeEpisode.Key, AnimeEpisode> mapAnimeEpisodeInfo) {

                        boolean markChanged = false;
                        if (comicEpisodeInfo.size() > 0) {
                            for (ComicEpisode info : comicEpisodeInfo.values()) {
                                // The match is by content key only, so a returned episode fills
                                // whichever bookmark the content has now, even if its episode id
                                // changed in the meantime.
                                if (info.isIntectInfo()
                                        && UserCache.mBookmarkMap.containsKey(ContentKey.staticKey(1, info.comic_id))) {
                                    UserCache.mBookmarkMap.get(ContentKey.staticKey(1, info.comic_id)).fillComicEpisode(info);
                                }
                            }
                            markChanged = true;
                        }
                        if (mapAnimeEpisodeInfo.size() > 0) {
                            for (AnimeEpisode info : mapAnimeEpisodeInfo.values()) {
                                if (info.isIntectInfo()
                                        && UserCache.mBookmarkMap.containsKey(ContentKey.staticKey(2, info.anime_id))) {
                                    UserCache.mBookmarkMap.get(ContentKey.staticKey(2, info.anime_id)).fillAnimeEpisode(info);
                                }
                            }
                            markChanged = true;
                        }
                        // Event type 4 marks episode data for bookmarks.
                        if (markChanged) {
                            UserCacheEvent event = new UserCacheEvent();
                            event.mEventType = 4;
                            EventCenter.post(event);
                        }
                        isEpisodeInfoObtaining = false;
                    }
                };
                // Each key pairs a content id with the bookmark's episode id.
                EpisodeListTask.requestEpisodeInfos(requestComicKeys, requestAnimeKeys, listener);
            }
        }

        return resultList;
    }


    // Fast Query
    public static boolean isFavorComic(long comicID){
        // Id 0 is treated as "no content" and always gives false.
        return (comicID != 0) && mFavorMap.containsKey(ContentKey.staticKey(1, comicID));
    }

    public static boolean isFavorAnime(long animeID){
        return (animeID != 0) && mFavorMap.containsKey(ContentKey.staticKey(2, animeID));
    }

    /**
     * Returns null for id 0 or for no bookmark on that comic.
     */
    public static Bookmark queryBookmarkComic(long comicID){
        return (comicID != 0) && mBookmarkMap.containsKey(ContentKey.staticKey(1, comicID)) ?
                mBookmarkMap.get(ContentKey.staticKey(1, comicID)) : null;
    }

    /**
     * Same as the comic query, but using type 2 in the key.
     */
    public static Bookmark queryBookmarkAnime(long animeID){
        return (animeID != 0) && mBookmarkMap.containsKey(ContentKey.staticKey(2, animeID)) ?
                mBookmarkMap.get(ContentKey.staticKey(2, animeID)) : null;
    }

    /**
     * Episode id 0 means "no episode" for comics, the same starting value used in
     * loadAllFavorites, so it never matches.
     */
    public static Bookmark queryReadmarkComic(long comicID, long episodeID){
        if ((comicID != 0) && (episodeID != 0)) {
            Bookmark.Key key = new Bookmark.Key(1, comicID, episodeID);
            if (mReadMarkMap.containsKey(key)) {
                return mReadMarkMap.get(key);
            }
        }
        return null;
    }

    public static Bookmark queryReadmarkAnime(long animeID, long episodeID){
        // For anime the "no episode" value is -1, so episode id 0 is a valid lookup here but not
        // for comics.
        if ((animeID != 0) && (episodeID != -1)) {
            Bookmark.Key key = new Bookmark.Key(2, animeID, episodeID);
            if (mReadMarkMap.containsKey(key)) {
                return mReadMarkMap.get(key);
            }
        }
        return null;
    }

    /**
     * True as soon as one favorite reports isNeedNotify for its bookmarked episode. Without a
     * bookmark the "no episode" value (0 for comics, -1 for anime) is passed. An empty map gives
     * false.
     */
    public static boolean notifyFavorites(){
        if(mFavorMap.size() > 0){
            for(Favorites favor : mFavorMap.values()){
                long episodeID = (favor.mFavorFor != 2) ? 0 : -1;
                if(mBookmarkMap.containsKey(favor.key())){
                    episodeID = mBookmarkMap.get(favor.key()).mEpisodeID;
                }
                if(favor.isNeedNotify(episodeID)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counterpart of notifyFavorites: it stores each favorite's latest episode id as its notify
     * point.
     */
    public static void markAllFavoritesNotify(){
        if(mFavorMap.size() > 0){
            // notify last id
            for(Favorites favor : mFavorMap.values()){
                if(favor.isIntectRefresh()){
                    // Takes the last element of mEpisodeIDs as the latest episode, so the list
                    // must be non-empty whenever isIntectRefresh holds.
                    favor.mNotifyEPID = favor.mEpisodeIDs.get(favor.mEpisodeIDs.size() - 1);
                }
            }
        }
    }

    /**
     * Applies refresh info that was fetched elsewhere. Null or invalid entries and comics not in
     * favorites are skipped. No event is posted, so the caller must tell listeners itself.
     */
    public static void updateComicRefreshInfo(LongSparseArray<ComicRefreshInfo> refreshInfos){
        if(refreshInfos != null && refreshInfos.size() > 0){
            int count = refreshInfos.size();
            for(int i = 0; i < count; i++){
                ComicRefreshInfo info = refreshInfos.valueAt(i);
                if(info == null || !info.isValid()) continue;
                if(mFavorMap.containsKey(ContentKey.staticKey(1, info.comic_id))){
                    Favorites favor = mFavorMap.get(ContentKey.staticKey(1, info.comic_id));
                    if(favor != null){
                        favor.fillComicRefreshInfo(info);
                    }
                }
            }
        }
    }

    /**
     * Anime version of updateComicRefreshInfo: the same skipping rules, key type 2, and no event.
     */
    public static void updateAnimeRefreshInfo(LongSparseArray<AnimeRefreshInfo> refreshInfos){
        if(refreshInfos != null && refreshInfos.size() > 0){
            int count = refreshInfos.size();
            for(int i = 0; i < count; i++){
                AnimeRefreshInfo info = refreshInfos.valueAt(i);
                if(info == null || !info.isValid()) continue;
                if(mFavorMap.containsKey(ContentKey.staticKey(2, info.anime_id))){
                    Favorites favor = mFavorMap.get(ContentKey.staticKey(2, info.anime_id));
                    if(favor != null){
                        favor.fillAnimeRefreshInfo(info);
                    }
                }
            }
        }
    }

    /**
     * Reads the value from the current account's level info. It is null when there is no account
     * or no level info.
     */
    public static String getCurrentValidKubi() {
        String result = null;

        ComiAccountInfo userInfo = UserCache.getCurrentAccount();
        if((userInfo != null) && (userInfo.mLevelInfo != null)){
            result = userInfo.mLevelInfo.kubi;
        }

        return result;
    }

    /**
     * An empty value is ignored, so this cannot clear the field. The account's level info is
     * changed in place.
     */
    public static void updateKubiValid(String kubi){
        if(TextTool.isEmpty(kubi)) return;

        ComiAccountInfo userInfo = UserCache.getCurrentAccount();
        if((userInfo != null) && (userInfo.mLevelInfo != null)){
            userInfo.mLevelInfo.kubi = kubi;
        }
    }

    /**
     * Lock for reads and writes of mLocalVip, separate from the account lock.
     */
    private static final Object mLocalVipSynObj = new Object();
    private static UserInfo mLocalVip;
    public static void updateLocalVip(UserInfo info){
        synchronized (mLocalVipSynObj) {
            UserCache.mLocalVip = info;
        }
    }

    /**
     * With an account present, that account's mVip is returned even when it is null. The local VIP
     * is used only when there is no account at all.
     */
    public static VipInfo getVipInfo(){
        ComiAccountInfo currentAccount = getCurrentAccount();
        if (currentAccount != null){
            return currentAccount.mVip;
        }else {
            synchronized (mLocalVipSynObj) {
                if (mLocalVip != null) {
                    return mLocalVip.vip;
                }
            }
        }
        return null;
    }

    public static void updateVipInfoCheckined(){
        ComiAccountInfo currentAccount = getCurrentAccount();
        // Changes the cached VIP in place. Each call adds another day, whether or not checkined
        // was already 1.
        if (currentAccount != null && currentAccount.mVip != null){
            currentAccount.mVip.checkined = 1;
            currentAccount.mVip.checkin_days += 1;
        }
    }

    /**
     * A product counts as bought only while an account is present and its paid_state is exactly 1.
     */
    public static boolean isProductBuyed(ProductInfo info){
        if(info == null) return false;

        if(UserCache.getCurrentAccount() == null) return false;

        return info.paid_state  == 1;
    }

    /**
     * Unlike getVipInfo, this ignores the account and returns the local record's vip, or null if
     * none is stored.
     */
    public static VipInfo getLocalVip(){
        synchronized (mLocalVipSynObj) {
            if (mLocalVip != null) {
                return mLocalVip.vip;
            }
            return null;
        }
    }
}
