/*
 * Static helpers that store the signed-in account, favorites and bookmarks through the greenDAO
 * session that BaseDB supplies. Every favorite and bookmark row is owned by a ccid, and rows with
 * no owner are filed under the "account_ccid_local" value. The two import methods merge those
 * ownerless rows into a user's rows by collecting an insert list and a delete-key list, then
 * deleting before writing. Each method checks the session first and returns false or null without
 * touching anything when no session is available.
 */
package com.fentera.comi.user.data;

import android.support.v4.util.LongSparseArray;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.db.BookmarksData;
import com.fentera.comi.data.db.BookmarksDataDao;
import com.fentera.comi.data.db.ComiAccountData;
import com.fentera.comi.data.db.ComiAccountDataDao;
import com.fentera.comi.data.db.DaoSession;
import com.fentera.comi.data.db.FavoritesV16Data;
import com.fentera.comi.data.db.FavoritesV16DataDao;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.model.ComiAccountInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库操作集合
 */
public class UserDB {

    /**
     * 获取数据库会话
     */
    private static DaoSession getSession() {
        // Each call asks BaseDB again with the application context, and the methods below call it
        // several times in a row, so every method tests it for null before doing any work.
        return BaseDB.getSession(ComiUser.APP_CONTEXT);
    }

    /**
     * 插入账户信息的数据库
     */
    public static void insertAccount(ComiAccountInfo account) {
        // A missing account, an empty user id or no session makes this a silent no-op.
        if (account == null || TextTool.isEmpty(account.mUserID) || getSession() == null) {
            return;
        }

        ComiAccountData accountData = account.toComiAccountData();
        ComiAccountDataDao accountDao = getSession().getComiAccountDataDao();

        // Looks up an existing row by ccid. When one is found, its id is copied onto the new data,
        // so the write is keyed to that stored row instead of a fresh one. Only the first match is
        // used.
        List<ComiAccountData> list = BaseDB.executeList(accountDao.queryBuilder()
                .where(ComiAccountDataDao.Properties.Ccid.eq(accountData.getCcid())).build(),
                ComiAccountDataDao.class.getSimpleName());
        if (list.size() > 0) {
            accountData.setId(list.get(0).getId());
        }

        BaseDB.executeInsert(accountDao, accountData, ComiAccountDataDao.class.getSimpleName());
    }

    /**
     * 加载账户信息
     */
    public static ComiAccountInfo loadAccount() {
        if (getSession() != null) {
            // Only the first stored row is turned into an account, even if several exist. The
            // method returns null when there are no rows or no session.
            List<ComiAccountData> list = getSession().getComiAccountDataDao().loadAll();
            if (list != null && list.size() > 0) {
                return new ComiAccountInfo(list.get(0));
            }
        }
        return null;
    }

    /**
     * 清除账户信息
     */
    public static void clearAccount() {
        if (getSession() != null) {
            // Removes every stored account row, not only the row for one ccid.
            getSession().getComiAccountDataDao().deleteAll();
        }
    }

    /**
     * 更新数据库中的账户信息
     */
    public static void updateAccount(ComiAccountInfo account, boolean updateDetail) {
        if (account == null) return;

        // The conversion runs before the ccid check because the ccid is read from the converted
        // data, not from the account object.
        ComiAccountData accountData = account.toComiAccountData();
        if (TextTool.isEmpty(accountData.getCcid()) || getSession() == null) {
            return;
        }

        ComiAccountDataDao accountDao = getSession().getComiAccountDataDao();
        List<ComiAccountData> list = BaseDB.executeList(accountDao.queryBuilder()
                .where(ComiAccountDataDao.Properties.Ccid.eq(accountData.getCcid())).build(),
                ComiAccountDataDao.class.getSimpleName());
        // Nothing is written when no row with this ccid exists yet, because this method only
        // updates and never inserts.
        if (list.size() > 0) {
            ComiAccountData data = list.get(0);
            // Empty strings and a birthday of zero or less count as "not supplied". Such values
            // leave the stored fields untouched, so this path can never clear a stored value.
            if (!TextTool.isEmpty(accountData.getName())) {
                data.setName(accountData.getName());
            }
            if (!TextTool.isEmpty(accountData.getAvatar())) {
                data.setAvatar(accountData.getAvatar());
            }
            if (!TextTool.isEmpty(accountData.getPhone_bind())) {
                data.setPhone_bind(accountData.getPhone_bind());
            }
            if (!TextTool.isEmpty(accountData.getIcon())) {
                data.setIcon(accountData.getIcon());
            }
            if (!TextTool.isEmpty(accountData.getGender())) {
                data.setGender(accountData.getGender());
            }
            if (accountData.getBirthday() > 0) {
                data.setBirthday(accountData.getBirthday());
            }
            if (!TextTool.isEmpty(accountData.getVip())) {
                data.setVip(accountData.getVip());
            }
            if (!TextTool.isEmpty(accountData.getLevel_info())) {
                data.setLevel_info(accountData.getLevel_info());
            }

            // With updateDetail set, the short description and the subscribe flag are copied
            // without any emptiness test, so empty values do overwrite the stored ones here.
            if (updateDetail) {
                data.setShort_desc(accountData.getShort_desc());
                data.setShow_subscribe(accountData.getShow_subscribe());
            }

            BaseDB.executeInsert(accountDao, data, ComiAccountDataDao.class.getSimpleName());
        }
    }

    /**
     * 合并本地的favorites缓存到指定用户的收藏数据中
     */
    public static boolean importFavoritesFromLocal(String ccid) {
        // Merging the local owner into itself is refused with false. If there are no local rows,
        // the method returns true with nothing done.
        if (getSession() == null || "account_ccid_local".equals(ccid)) {
            return false;
        }

        FavoritesV16DataDao favoritesDB = getSession().getFavoritesV16DataDao();
        List<FavoritesV16Data> local = BaseDB.executeList(favoritesDB.queryBuilder()
                .where(FavoritesV16DataDao.Properties.Ccid.eq("account_ccid_local")).build(),
                FavoritesV16DataDao.class.getSimpleName());
        if (local.size() <= 0) {
            return true;
        }

        List<FavoritesV16Data> user = BaseDB.executeList(favoritesDB.queryBuilder()
                .where(FavoritesV16DataDao.Properties.Ccid.eq(ccid)).build(),
                FavoritesV16DataDao.class.getSimpleName());
        List<FavoritesV16Data> insertList = new ArrayList<FavoritesV16Data>();
        List<Long> deleteList = new ArrayList<Long>();
        for (FavoritesV16Data localItems : local) {
            // Only local rows with favor type 1 take part in the merge. Every other local row is
            // queued for deletion.
            if (localItems.getFavor_type() == 1) {
                // Times go through checkTimeUnit on both sides before they are compared, so stored
                // values in mixed units compare on one scale.
                localItems.setFavor_time(TimeTool.checkTimeUnit(localItems.getFavor_time()));

                FavoritesV16Data insertItem = null;
                if (user.size() > 0) {
                    for (FavoritesV16Data userItems : user) {
                        // A user row matches when both its comic id and its favor_for equal the
                        // local row's. The first such row wins.
                        if (userItems.getComic_id() == localItems.getComic_id() && userItems.getFavor_for() == localItems.getFavor_for()) {
                            insertItem = userItems;
                            break;
                        }
                    }
                }

                if (insertItem != null) {
                    insertItem.setFavor_time(TimeTool.checkTimeUnit(insertItem.getFavor_time()));
                    // The newer row wins. Example: user time 100 and local time 200 means the
                    // local row's own key is queued for deletion. The local row then takes the
                    // user row's id, becomes owned by ccid and gets sync status 1. With local time
                    // 100 and user time 200, or equal times, the local row is simply deleted and
                    // the user row is not written.
                    if (insertItem.getFavor_time() < localItems.getFavor_time()) {
                        deleteList.add(localItems.getId());
                        localItems.setId(insertItem.getId());

                        localItems.setCcid(ccid);
                        localItems.setSync_status(1);
                        insertList.add(localItems);
                    } else {
                        deleteList.add(localItems.getId());
                        continue;
                    }
                } else {
                    // A local favorite that the user doesn't have is kept under its own id and
                    // handed to the user.
                    localItems.setCcid(ccid);
                    localItems.setSync_status(1);
                    insertList.add(localItems);
                }
            } else {
                deleteList.add(localItems.getId());
            }
        }

        // The deletions are committed in their own transaction before the insert call runs.
        favoritesDB.deleteByKeyInTx(deleteList);
        return BaseDB.executeInsert(favoritesDB, insertList, FavoritesV16DataDao.class.getSimpleName());
    }

    /**
     * 收藏数据的选择性插入
     */
    public static boolean insertFavorites(List<Favorites> datas) {
        // Returns false for a null or empty list, or when there is no session.
        if (getSession() != null && datas != null && datas.size() > 0) {
            FavoritesV16DataDao favoritesDB = getSession().getFavoritesV16DataDao();
            List<FavoritesV16Data> favoritesList = favoritesDB.loadAll();
            if (favoritesList == null) {
                favoritesList = new ArrayList<FavoritesV16Data>();
            }

            List<FavoritesV16Data> inserDatas = new ArrayList<FavoritesV16Data>();
            for (Favorites items : datas) {
                FavoritesV16Data inserItem = items.toFavoritesData();
                inserItem.setFavor_time(TimeTool.checkTimeUnit(inserItem.getFavor_time()));
                // Loads every favorite of every owner once and scans it for each incoming item.
                // Cost is rows × items, and the first match by comic id, ccid and kind wins.
                for (FavoritesV16Data dbItem : favoritesList) {
                    if (TextTool.isEmpty(dbItem.getCcid())) {
                        // Rows with an empty ccid are treated as local only in memory so that
                        // equals() can run on them. This change is never written back for rows
                        // that don't match.
                        dbItem.setCcid("account_ccid_local");
                    }

                    if (dbItem.getComic_id() == inserItem.getComic_id() && dbItem.getCcid().equals(inserItem.getCcid())
                            && dbItem.getFavor_for() == inserItem.getFavor_for()) {
                        inserItem.setId(dbItem.getId());
                        // Stored notify_ep values are kept when the incoming value means "unset".
                        // That is 0 when favor_for isn't 2, and -1 when it is 2. Example:
                        // favor_for 1 with incoming 0 and stored 5 gives 5.
                        if (inserItem.getFavor_for() != 2) {
                            if (inserItem.getNotify_ep() == 0) {
                                inserItem.setNotify_ep(dbItem.getNotify_ep());
                            }
                        } else {
                            if (inserItem.getNotify_ep() == -1) {
                                inserItem.setNotify_ep(dbItem.getNotify_ep());
                            }
                        }
                        break;
                    }
                }
                // Every incoming item is written. Matched items carry the stored id, and unmatched
                // ones go in as new rows.
                inserDatas.add(inserItem);
            }

            return BaseDB.executeInsert(favoritesDB, inserDatas, FavoritesV16DataDao.class.getSimpleName());
        }

        return false;
    }

    /**
     * 插入收藏的接口
     */
    public static Favorites insertFavorites(Favorites favorites) {
        if (getSession() == null || favorites == null) {
            return null;
        }

        // The caller's object is changed in place: an empty ccid becomes the local owner and the
        // favor type is forced to 1.
        if (TextTool.isEmpty(favorites.mCCID)) {
            favorites.mCCID = "account_ccid_local";
        }
        favorites.mFavorType = 1;
        FavoritesV16DataDao favoritesDB = getSession().getFavoritesV16DataDao();

        // At most one row is expected per comic id, ccid and favor_for. Only the first result
        // supplies the id and notify_ep.
        List<FavoritesV16Data> dbDatas = BaseDB.executeList(favoritesDB.queryBuilder()
                .where(FavoritesV16DataDao.Properties.Comic_id.eq(favorites.mID),
                        FavoritesV16DataDao.Properties.Ccid.eq(favorites.mCCID),
                        FavoritesV16DataDao.Properties.Favor_for.eq(favorites.mFavorFor)).build(),
                FavoritesV16DataDao.class.getSimpleName());

        FavoritesV16Data favData = favorites.toFavoritesData();
        if (dbDatas.size() > 0) {
            favData.setId(dbDatas.get(0).getId());
            // This uses the same notify_ep rule as the list overload: 0 is "unset" unless
            // favor_for is 2, where -1 is.
            if (favData.getFavor_for() != 2) {
                if (favData.getNotify_ep() == 0) {
                    favData.setNotify_ep(dbDatas.get(0).getNotify_ep());
                }
            } else {
                if (favData.getNotify_ep() == -1) {
                    favData.setNotify_ep(dbDatas.get(0).getNotify_ep());
                }
            }
        }

        long insertID = BaseDB.executeInsert(favoritesDB, favData, FavoritesV16DataDao.class.getSimpleName());
        // On success, the argument object itself is returned, already changed. A return value of
        // -1 from the insert gives null.
        if (insertID != -1) {
            return favorites;
        }

        return null;
    }

    /**
     * 删除收藏的接口
     */
    public static boolean deleteFavorites(Favorites favorites) {
        if (getSession() == null || favorites == null) {
            return false;
        }

        if (TextTool.isEmpty(favorites.mCCID)) {
            favorites.mCCID = "account_ccid_local";
        }
        // The caller's object is marked with favor type 2 before anything is written.
        favorites.mFavorType = 2;
        FavoritesV16DataDao favoritesDB = getSession().getFavoritesV16DataDao();

        List<FavoritesV16Data> dbDatas = BaseDB.executeList(favoritesDB.queryBuilder()
                .where(FavoritesV16DataDao.Properties.Comic_id.eq(favorites.mID),
                        FavoritesV16DataDao.Properties.Ccid.eq(favorites.mCCID),
                        FavoritesV16DataDao.Properties.Favor_for.eq(favorites.mFavorFor)).build(),
                FavoritesV16DataDao.class.getSimpleName());

        // For the local owner, matching rows are removed outright and nothing is written.
        if ("account_ccid_local".equals(favorites.mCCID)) {
            if (dbDatas.size() > 0) {
                favoritesDB.deleteInTx(dbDatas);
            }
        } else {
            // For a signed-in owner, nothing is deleted. A type-2 row is written instead, keyed to
            // the existing row when one matches, or added as new.
            FavoritesV16Data favData = favorites.toFavoritesData();
            // 做update
            if (dbDatas.size() > 0) {
                favData.setId(dbDatas.get(0).getId());
            }
            BaseDB.executeInsert(favoritesDB, favData, FavoritesV16DataDao.class.getSimpleName());
        }

        // Returns true whether or not anything matched or the write succeeded.
        return true;
    }

    /**
     * 加载收藏数据
     * @param favorType      0 = 全部收藏 1 = 正式收藏 2 = 已删除的收藏
     */
    public static List<Favorites> loadFavorites(String ccid, int syncStatus, int favorType) {
        if (getSession() != null) {
            if (TextTool.isEmpty(ccid)) {
                // An empty ccid reads the local owner's rows.
                ccid = "account_ccid_local";
            }

            FavoritesV16DataDao favoritesDB = getSession().getFavoritesV16DataDao();
            QueryBuilder<FavoritesV16Data> qb = favoritesDB.queryBuilder();
            qb.where(FavoritesV16DataDao.Properties.Ccid.eq(ccid));
            // Zero means "any" for both syncStatus and favorType. Each non-zero filter is ANDed
            // with the ccid condition.
            if (syncStatus != 0) {
                qb.where(FavoritesV16DataDao.Properties.Sync_status.eq(syncStatus));
            }
            if (favorType != 0) {
                qb.where(FavoritesV16DataDao.Properties.Favor_type.eq(favorType));
            }
            List<FavoritesV16Data> temp = BaseDB.executeList(qb.build(), FavoritesV16DataDao.class.getSimpleName());
            // Returns null, not an empty list, when no rows match.
            if (temp.size() > 0) {
                List<Favorites> result = new ArrayList<Favorites>();
                for (FavoritesV16Data items : temp) {
                    Favorites _item = new Favorites(items);
                    // Times are normalized on the way out, so callers see one unit whatever was
                    // stored.
                    _item.mFavorTime = TimeTool.checkTimeUnit(_item.mFavorTime);
                    result.add(_item);
                }

                return result;
            }
        }


        return null;
    }

    /**
     * 合并本地的Bookmark缓存到指定用户的收藏数据中
     */
    public static boolean importBookmarksFromLocal(String ccid) {
        // The local owner is refused as a target, and an empty local set returns true at once.
        if (getSession() == null || "account_ccid_local".equals(ccid)) {
            return false;
        }

        BookmarksDataDao bookmarksDB = getSession().getBookmarksDataDao();
        // 加载本地数据
        List<BookmarksData> localList = BaseDB.executeList(bookmarksDB.queryBuilder()
                .where(BookmarksDataDao.Properties.Ccid.eq("account_ccid_local")).build(),
                BookmarksDataDao.class.getSimpleName());
        if (localList.size() <= 0) {
            return true;
        }
        // 加载已登录用户本地的数据
        List<BookmarksData> userList = BaseDB.executeList(bookmarksDB.queryBuilder()
                .where(BookmarksDataDao.Properties.Ccid.eq(ccid)).build(),
                BookmarksDataDao.class.getSimpleName());
        // When the user has no bookmarks at all, every local row is handed over under its own id.
        // They are written in one call and nothing is deleted.
        if (userList.size() == 0) {
            // 本地没有任何内容
            for (BookmarksData item : localList) {
                item.setCcid(ccid);
                item.setSync_status(1);
                item.setMark_time(TimeTool.checkTimeUnit(item.getMark_time()));
            }
            return BaseDB.executeInsert(bookmarksDB, localList, BookmarksDataDao.class.getSimpleName());
        }

        List<BookmarksData> insertList = new ArrayList<BookmarksData>();
        List<Long> deleteList = new ArrayList<Long>();

        // 将数据合并
        LongSparseArray<List<BookmarksData>> cacheAll = new LongSparseArray<List<BookmarksData>>();
        // Groups the user's rows by comic id so that each local row looks only at rows for its own
        // comic.
        for (BookmarksData userItem : userList) {
            List<BookmarksData> bookList = cacheAll.get(userItem.getComic_id());
            if (bookList == null) {
                bookList = new ArrayList<BookmarksData>();
                cacheAll.put(userItem.getComic_id(), bookList);
            }
            bookList.add(userItem);
        }

        // 上传本地的Bookmark
        for (BookmarksData localItem : localList) {
            localItem.setMark_time(TimeTool.checkTimeUnit(localItem.getMark_time()));
            List<BookmarksData> comicList = cacheAll.get(localItem.getComic_id());
            // A comic the user has no rows for is taken over as is, keeping the local row's id.
            if (comicList == null) {
                // 服务器没有任何该漫画的信息
                localItem.setCcid(ccid);
                localItem.setSync_status(1);
                insertList.add(localItem);
                continue;
            }

            int markType = localItem.getMark_type();
            // For types 2 and 3, the match is by episode. The local row replaces the user row only
            // when the local row is newer and the user row isn't type 1 or 5. Otherwise the local
            // row is dropped. An unmatched episode is taken over.
            if (markType == 2 || markType == 3) {
                // 找到同一Episode的信息
                BookmarksData servSame = null;
                for (BookmarksData items : comicList) {
                    if (items.getEp_id() == localItem.getEp_id()) {
                        servSame = items;
                        break;
                    }
                }
                if (servSame != null) {
                    servSame.setMark_time(TimeTool.checkTimeUnit(servSame.getMark_time()));
                    if (servSame.getMark_time() < localItem.getMark_time()
                            && servSame.getMark_type() != 1 && servSame.getMark_type() != 5) {
                        // The user's row is deleted and the local row keeps its own id, so the
                        // surviving record sits under the local key.
                        deleteList.add(servSame.getId());
                        localItem.setCcid(ccid);
                        localItem.setSync_status(1);
                        insertList.add(localItem);
                    } else {
                        deleteList.add(localItem.getId());
                    }
                    continue;
                }
                localItem.setCcid(ccid);
                localItem.setSync_status(1);
                insertList.add(localItem);
                continue;
            } else if (markType != 1 && markType != 5) {
                // 其他类型的本地信息直接删除
                deleteList.add(localItem.getId());
                continue;
            }

            // 本地有漫画的书签信息
            // 检查服务器中的Last和Latest信息
            if (localItem.getMark_type() == 1
                    || localItem.getMark_type() == 5) {
                // 找到服务器关于此漫画的Last和Latest信息
                BookmarksData servLast = null;
                // There is no break, so when the user has several type-1 or type-5 rows for the
                // comic, the last one in query order is the one used.
                for (BookmarksData items : comicList) {
                    if (items.getMark_type() == 1
                            || items.getMark_type() == 5) {
                        servLast = items;
                    }
                }
                if (servLast != null) {
                    // 找到Last信息，检查Episode ID是否一致
                    servLast.setMark_time(TimeTool.checkTimeUnit(servLast.getMark_time()));
                    // When the local row is newer, it always goes in. If the user row is for the
                    // same episode, the user row is deleted. Otherwise the user row is rewritten
                    // with sync status 1 and type 1→3 or 5→4. Example: user ep 7 type 1 at 100 and
                    // local ep 9 at 200 leaves user ep 7 as type 3 beside the local ep 9 row.
                    if (servLast.getMark_time() < localItem.getMark_time()) {
                        // 服务器端的的信息较旧，用本地较新的覆盖服务器
                        if (servLast.getEp_id() == localItem.getEp_id()) {
                            // 本地较新，但Episode ID是一样的，直接删除服务器信息
                            deleteList.add(servLast.getId());
                        } else {
                            // 本地较新，且是新Episode的信息，将旧信息降级为过去读过的信息
                            if (servLast.getMark_type() == 1) {
                                servLast.setMark_type(3);
                            } else {
                                servLast.setMark_type(4);
                            }
                            servLast.setSync_status(1);
                            insertList.add(servLast);
                        }

                        localItem.setCcid(ccid);
                        localItem.setSync_status(1);
                        insertList.add(localItem);
                    } else {
                        // 服务器端的的信息较新，直接删除本地信息
                        deleteList.add(localItem.getId());
                    }
                    continue;
                }
            }

            // 没有找到Last和Latest信息时
            // 直接将本地的该ID数据插入到数据库中
            // 并将已有的此ID信息Episode ID相匹配的项删除
            Long matchID = null;
            // This point is reached only by a type 1 or 5 local row when the user has no type 1 or
            // 5 row for that comic. The user's first row with the same episode is deleted, and the
            // local row replaces it.
            for (BookmarksData items : comicList) {
                if (items.getEp_id() == localItem.getEp_id()) {
                    matchID = items.getId();
                    break;
                }
            }

            if (matchID != null) {
                deleteList.add(matchID);
            }
            localItem.setCcid(ccid);
            localItem.setSync_status(1);
            insertList.add(localItem);
        }

        // As in the favorites merge, the deletions are committed before the insert call.
        bookmarksDB.deleteByKeyInTx(deleteList);
        return BaseDB.executeInsert(bookmarksDB, insertList, BookmarksDataDao.class.getSimpleName());
    }

    /**
     * 插入书签信息
     */
    public static boolean insertBookmark(List<Bookmark> bookmarks) {
        if (getSession() == null) {
            return false;
        }

        // A null or empty list returns true without any write, unlike the favorites list overload,
        // which returns false.
        if (bookmarks != null && bookmarks.size() > 0) {
            BookmarksDataDao bookmarksDB = getSession().getBookmarksDataDao();
            // Loads every bookmark of every owner and scans the whole list for each incoming item.
            List<BookmarksData> dbBookmarks = bookmarksDB.loadAll();

            if (dbBookmarks == null) {
                dbBookmarks = new ArrayList<BookmarksData>();
            }

            List<BookmarksData> inserDatas = new ArrayList<BookmarksData>();
            for (Bookmark items : bookmarks) {
                BookmarksData inserItem = items.toBookmarkData();
                inserItem.setMark_time(TimeTool.checkTimeUnit(inserItem.getMark_time()));
                boolean needAdd = false;
                boolean needSkip = false;
                // The loop doesn't stop at a match. Every stored row with the same comic, episode
                // and ccid is applied in turn, so later matches see a mark type that earlier ones
                // already changed.
                for (BookmarksData dbItem : dbBookmarks) {
                    if (TextTool.isEmpty(dbItem.getCcid())) {
                        dbItem.setCcid("account_ccid_local");
                    }
                    if (dbItem.getComic_id() == inserItem.getComic_id() && dbItem.getEp_id() == inserItem.getEp_id()
                            && dbItem.getCcid().equals(inserItem.getCcid())) {
                        inserItem.setId(dbItem.getId());
                        needAdd = true;
                        // 已经存在Bookmark信息, 进行修正
                        if (inserItem.getSync_status() == 2) {
                            // Stored type 1, 2 or 3 maps incoming 2→4, 4→3 and 5→1, and keeps 1
                            // and 3. Stored type 4 or 5 maps incoming 1→5 and 2 or 3→4, and keeps
                            // 4 and 5. Any other incoming type is skipped, as in the example:
                            // stored 1 with incoming 2 is saved as 4.
                            switch (dbItem.getMark_type()) {
                                case 1:
                                case 2:
                                case 3:
                                    switch (inserItem.getMark_type()) {
                                        case 1:
                                        case 3:
                                            break;
                                        case 2:
                                            inserItem.setMark_type(4);
                                            break;
                                        case 4:
                                            inserItem.setMark_type(3);
                                            break;
                                        case 5:
                                            inserItem.setMark_type(1);
                                            break;
                                        default:
                                            needSkip = true;
                                            break;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    switch (inserItem.getMark_type()) {
                                        case 1:
                                            inserItem.setMark_type(5);
                                            break;
                                        case 2:
                                            inserItem.setMark_type(4);
                                            break;
                                        case 3:
                                            inserItem.setMark_type(4);
                                            break;
                                        case 4:
                                        case 5:
                                            break;
                                        default:
                                            needSkip = true;
                                            break;
                                    }
                                    break;
                                // Stored rows with any other mark type leave the incoming item
                                // unchanged.
                                default:
                                    break;
                            }
                        }
                    }
                }

                // An incoming sync-status-2 item with no stored match is mapped from 1 or 5 to 5,
                // and from 2, 3 or 4 to 4. Any other type is skipped.
                if (!needAdd && inserItem.getSync_status() == 2) {
                    // 本地不存在时修正新进来的标记类型
                    switch (inserItem.getMark_type()) {
                        case 1:
                        case 5:
                            inserItem.setMark_type(5);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            inserItem.setMark_type(4);
                            break;
                        default:
                            needSkip = true;
                            break;
                    }
                }

                if (!needSkip) {
                    inserDatas.add(inserItem);
                }
            }

            // Skipped items are left out of the write. Everything else goes out in one call.
            return BaseDB.executeInsert(bookmarksDB, inserDatas, BookmarksDataDao.class.getSimpleName());
        }
        return true;
    }

    /**
     * 插入Bookmark
     */
    public static boolean insertBookmark(Bookmark bookmark) {
        if (getSession() == null || bookmark == null) {
            return false;
        }

        if (TextTool.isEmpty(bookmark.mCCID)) {
            bookmark.mCCID = "account_ccid_local";
        }

        BookmarksDataDao bookmarksDB = getSession().getBookmarksDataDao();

        List<BookmarksData> dbDatas = BaseDB.executeList(bookmarksDB.queryBuilder()
                .where(BookmarksDataDao.Properties.Comic_id.eq(bookmark.mID),
                        BookmarksDataDao.Properties.Ccid.eq(bookmark.mCCID)).build(),
                BookmarksDataDao.class.getSimpleName());
        BookmarksData bookmarkData = bookmark.toBookmarkData();
        // The new data is always written as type 1 with the current time, whatever the bookmark
        // carried.
        bookmarkData.setMark_type(1);
        bookmarkData.setMark_time(TimeTool.checkTimeUnit(System.currentTimeMillis()));

        boolean result = false;
        if (dbDatas.size() > 0) {
            // 将其他Episode标记为过去读过的信息
            List<BookmarksData> updateList = new ArrayList<BookmarksData>();
            boolean episodeFound = false;
            // The query covers every episode of the comic for this owner. The row for the same
            // episode is overwritten with the new data under its own id. Every other row is set to
            // type 2 with sync status 2.
            for (BookmarksData items : dbDatas) {
                if (items.getEp_id() == bookmark.mEpisodeID) {
                    // 找到本漫画本Episode的信息
                    episodeFound = true;
                    bookmarkData.setId(items.getId());
                    BaseDB.executeInsert(bookmarksDB, bookmarkData, BookmarksDataDao.class.getSimpleName());
                } else {
                    items.setMark_type(2);
                    items.setSync_status(2);
                    updateList.add(items);
                }
            }
            // This write runs even when the list is empty.
            BaseDB.executeInsert(bookmarksDB, updateList, BookmarksDataDao.class.getSimpleName());

            // When the episode was found, the result is true whatever the earlier write returned.
            if (episodeFound) {
                result = true;
            }
        }

        if (!result) {
            // 在本地没有找到这一个Episode，或者本地根本没有任何信息
            // 则将这一条记录为Recent
            long inserID = BaseDB.executeInsert(bookmarksDB, bookmarkData, BookmarksDataDao.class.getSimpleName());
            if (inserID != -1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 删除Bookmark
     */
    public static boolean deleteBookmark(Bookmark bookmark) {
        if (getSession() == null || bookmark == null) {
            return false;
        }

        if (TextTool.isEmpty(bookmark.mCCID)) {
            bookmark.mCCID = "account_ccid_local";
        }

        BookmarksDataDao bookmarksDB = getSession().getBookmarksDataDao();

        // Looks at every episode of the comic for this owner. Returns false only when there are
        // none.
        List<BookmarksData> dbDatas = BaseDB.executeList(bookmarksDB.queryBuilder()
                        .where(BookmarksDataDao.Properties.Comic_id.eq(bookmark.mID),
                                BookmarksDataDao.Properties.Ccid.eq(bookmark.mCCID)).build(),
                BookmarksDataDao.class.getSimpleName());

        if (dbDatas.size() > 0) {
            List<BookmarksData> updateList = new ArrayList<BookmarksData>();
            // Nothing is physically deleted. For the local owner, every row becomes type 2 with
            // the caller's sync status.
            if ("account_ccid_local".equals(bookmark.mCCID)) {
                // 登出情况下做删除收藏的操作
                for (BookmarksData items : dbDatas) {
                    items.setMark_type(2);
                    items.setSync_status(bookmark.mSyncStatus);
                    updateList.add(items);
                }
            } else {
                // 登录情况下做执行标记已读的操作
                for (BookmarksData items : dbDatas) {
                    // For a signed-in owner, only type 1→3 and 5→4 change. Rows of other types are
                    // left alone, and the method still returns true even if nothing changed.
                    if (items.getMark_type() == 1) {
                        items.setMark_type(3);
                        items.setSync_status(bookmark.mSyncStatus);
                        updateList.add(items);
                    } else if (items.getMark_type() == 5) {
                        items.setMark_type(4);
                        items.setSync_status(bookmark.mSyncStatus);
                        updateList.add(items);
                    }
                }
            }

            if (updateList.size() > 0) {
                BaseDB.executeInsert(bookmarksDB, updateList, BookmarksDataDao.class.getSimpleName());
            }

            return true;
        }

        return false;
    }

    /**
     * 清空所有的Bookmark
     */
    public static boolean clearBookmark(String ccid) {
        if (getSession() == null) {
            return false;
        }

        if (TextTool.isEmpty(ccid)) {
            ccid = "account_ccid_local";
        }

        BookmarksDataDao bookmarksDB = getSession().getBookmarksDataDao();

        List<BookmarksData> dbDatas = BaseDB.executeList(bookmarksDB.queryBuilder()
                        .where(BookmarksDataDao.Properties.Ccid.eq(ccid)).build(),
                BookmarksDataDao.class.getSimpleName());

        if (dbDatas.size() > 0) {
            List<BookmarksData> updateList = new ArrayList<BookmarksData>();
            List<Long> deleteList = new ArrayList<Long>();
            for (BookmarksData items : dbDatas) {
                // Types 1, 3 and 5 become 4 with sync status 1, type 2 rows are deleted, and rows
                // of any other type stay as they are.
                if (items.getMark_type() == 5
                        || items.getMark_type() == 1
                        || items.getMark_type() == 3) {
                    items.setMark_type(4);
                    items.setSync_status(1);
                    updateList.add(items);
                } else if (items.getMark_type() == 2) {
                    deleteList.add(items.getId());
                }
            }

            if (updateList.size() > 0) {
                BaseDB.executeInsert(bookmarksDB, updateList, BookmarksDataDao.class.getSimpleName());
            }

            if (deleteList.size() > 0) {
                bookmarksDB.deleteByKeyInTx(deleteList);
            }
        }

        // Returns true whenever a session exists, even if the owner had no rows.
        return true;
    }

    /**
     * 加载Bookmark
     */
    public static List<Bookmark> loadBookmark(String ccid, int syncStatus, boolean includeHistory) {
        if (getSession() != null) {
            if (TextTool.isEmpty(ccid)) {
                ccid = "account_ccid_local";
            }

            BookmarksDataDao bookmarksDB = getSession().getBookmarksDataDao();
            QueryBuilder<BookmarksData> qb = bookmarksDB.queryBuilder();
            qb.where(BookmarksDataDao.Properties.Ccid.eq(ccid));
            // A syncStatus of zero means any status. Without history, only type 1 and type 5 rows
            // are returned, and that pair is ANDed with the other conditions.
            if (syncStatus != 0) {
                qb.where(BookmarksDataDao.Properties.Sync_status.eq(syncStatus));
            }
            if (!includeHistory) {
                qb.whereOr(BookmarksDataDao.Properties.Mark_type.eq(1),
                        BookmarksDataDao.Properties.Mark_type.eq(5));
            }

            List<BookmarksData> temp = BaseDB.executeList(qb.build(), BookmarksDataDao.class.getSimpleName());
            List<Bookmark> result = new ArrayList<Bookmark>();

            for (BookmarksData items : temp) {
                Bookmark _item = new Bookmark(items);
                _item.mMarkTime = TimeTool.checkTimeUnit(_item.mMarkTime);
                result.add(_item);
            }

            // An empty list is returned when nothing matches. null comes back only when there is
            // no session.
            return result;
        }


        return null;
    }
}
