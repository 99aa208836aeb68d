/*
 * Wraps one greenDAO session over a single SQLite database, with static helpers that turn the
 * app's model objects into generated table rows and back. Each data helper gets the shared session
 * through getSession(null), so the session must first be opened once with a real Context; until
 * then writes return false or -1 and reads return null or empty results. Inserts go through
 * executeInsert, which uses insert-or-replace and turns SQLite failures into -1 or false plus a
 * reported statistic. Built queries go through executeList, which never returns null. Many writers
 * look up an existing row by its natural key and copy its primary key, so the replace overwrites
 * that row.
 */
package com.fentera.comi.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.fentera.comi.data.db.AnimeEpisodeData;
import com.fentera.comi.data.db.AnimeEpisodeDataDao;
import com.fentera.comi.data.db.AnimeInfoData;
import com.fentera.comi.data.db.AnimeInfoDataDao;
import com.fentera.comi.data.db.AnimeRefreshData;
import com.fentera.comi.data.db.AnimeRefreshDataDao;
import com.fentera.comi.data.db.ComicData;
import com.fentera.comi.data.db.ComicDataDao;
import com.fentera.comi.data.db.ComicDownloadData;
import com.fentera.comi.data.db.ComicDownloadDataDao;
import com.fentera.comi.data.db.ComicExtV34;
import com.fentera.comi.data.db.ComicExtV34Dao;
import com.fentera.comi.data.db.DaoMaster;
import com.fentera.comi.data.db.DaoSession;
import com.fentera.comi.data.db.EpisodeData;
import com.fentera.comi.data.db.EpisodeDataDao;
import com.fentera.comi.data.db.FrameData;
import com.fentera.comi.data.db.FrameDataDao;
import com.fentera.comi.data.db.JsonStringData;
import com.fentera.comi.data.db.JsonStringDataDao;
import com.fentera.comi.data.db.ListPageData;
import com.fentera.comi.data.db.ListPageDataDao;
import com.fentera.comi.data.db.PraiseData;
import com.fentera.comi.data.db.PraiseDataDao;
import com.fentera.comi.data.db.TimeLineListData;
import com.fentera.comi.data.db.TimeLineListDataDao;
import com.fentera.comi.data.db.UserInfoPageData;
import com.fentera.comi.data.db.UserInfoPageDataDao;
import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.AnimeRefreshInfo;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ComicRefreshInfo;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.task.business.TimeLineTask;
import com.fentera.comi.task.business.UserHomePageTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; the shared session field is its one piece of mutable state.
 */
public class BaseDB {
    private static final String TAG = "BaseDB";

    /**
     * Name of the database file that the open helper creates or opens; a different name would
     * point every helper at a different file.
     */
    private static final String DB_NAME = "fentera_db";
    /**
     * Returned by the single-row insert on failure; callers detect failure by comparing the result
     * against -1.
     */
    public static final long INVALID_LONG_DB_ID = -1;

    /**
     * Created lazily and then shared by every helper in this class; stays null until getSession
     * gets a non-null Context and opening succeeds.
     */
    private static DaoSession DAO_SESSION;
    /**
     * Synchronized so that concurrent first calls cannot build two sessions. With a null context
     * it only returns whatever session already exists, which is how every other helper here calls
     * it. If opening throws IllegalArgumentException, the field stays null and a later call with a
     * Context tries again.
     */
    public static synchronized DaoSession getSession(Context context){
        if (DAO_SESSION == null && context != null) {
            try {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
                // getWritableDatabase opens the file and creates it if needed, so this first call
                // does disk I/O on the calling thread.
                SQLiteDatabase db = helper.getWritableDatabase();
                // One session hands out one DAO per table; every helper below takes its DAO from
                // this single session.
                DAO_SESSION = new DaoMaster(db).newSession();
            }catch (IllegalArgumentException e){
                ComiLog.logError(TAG,"func getSession : handle IllegalArgumentException");
                e.printStackTrace();
            }
        }

        return DAO_SESSION;
    }

    /**
     * Writes one entity with insert-or-replace and returns its row id. It returns
     * INVALID_LONG_DB_ID when the DAO or entity is null or a caught SQLite error occurs. tableName
     * only labels the debug log and the error report. If the entity carries a primary key that
     * already exists, that row is overwritten, which is why callers copy ids from rows they looked
     * up first.
     */
    public static <T, K> long executeInsert(AbstractDao<T, K> dao, T dataToInsert, String tableName) {
        if (dao != null && dataToInsert != null ) {
            try {
                long id = dao.insertOrReplace(dataToInsert);
                ComiLog.logDebug(TAG, "executeInsert single : success , table = " + tableName + " , dbid = " + id);
                return id;
            }catch (SQLiteFullException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_full", tableName);
                return INVALID_LONG_DB_ID;
            }catch (SQLiteDiskIOException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_io", tableName);
                return INVALID_LONG_DB_ID;
            }catch (SQLiteException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_other", tableName);
                return INVALID_LONG_DB_ID;
            }
        }
        // Reached only when the DAO or the entity is null; same value as INVALID_LONG_DB_ID.
        return -1;
    }

    /**
     * Batch form: insertOrReplaceInTx writes the whole iterable inside one transaction. A caught
     * failure therefore rolls the batch back as a unit, and the method returns false rather than a
     * partial count. An empty iterable still reaches the DAO and yields true.
     */
    public static <T, K> boolean executeInsert(AbstractDao<T, K> dao, Iterable<T> itToInsert, String tableName) {
        if (dao != null && itToInsert != null ) {
            try {
                dao.insertOrReplaceInTx(itToInsert);
                ComiLog.logDebug(TAG, "executeInsert multi : success , table = " + tableName);
                return true;
            }catch (SQLiteFullException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_full", tableName);
                return false;
            }catch (SQLiteDiskIOException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_io", tableName);
                return false;
            }catch (SQLiteException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_other", tableName);
                return false;
            }
        }

        return false;
    }

    /**
     * Runs a built query and never returns null: a null query or a caught SQL error both give a
     * new empty list, so callers can call size() directly. Disk I/O errors are reported under
     * their own label; other runtime exceptions are not caught.
     */
    public static <T> List<T> executeList(Query<T> query, String tableName) {
        List<T> ret = null;
        if (query != null) {
            try {
                ret = query.list();
            }catch (SQLiteDiskIOException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_io_list", tableName);
            } catch (SQLException e) {
                e.printStackTrace();
                BaseStat.reportErrorInfoDatabase("database_io_other", tableName);
            }
        }

        return (ret == null) ? (new ArrayList<T>()) : ret;
    }

    /**
     * Converts the valid entries to rows and writes them in one batch. A null or empty list counts
     * as success without touching the database. Invalid entries are dropped silently, so a list of
     * only invalid entries runs an empty batch and returns true.
     */
    public static boolean insertComics(final List<ComicInfo> mlist) {
        if (getSession(null) != null) {
            final ComicDataDao comicDataDao = BaseDB.getSession(null).getComicDataDao();
            if (mlist != null && mlist.size() > 0) {
                List<ComicData> mt = new ArrayList<>();
                for (ComicInfo comic : mlist) {
                    if (comic.isValidInfo()){
                        mt.add(comic.toComicData());
                    }
                }

                return BaseDB.executeInsert(comicDataDao, mt, ComicDataDao.class.getSimpleName());
            }
            return true;
        }
        return false;
    }

    /**
     * Null or invalid input returns false before the session is consulted; otherwise the result is
     * true only when the insert did not return -1.
     */
    public static boolean insertComic(final ComicInfo comic) {
        if (comic == null || !comic.isValidInfo()) {
            return false;
        }
        if (getSession(null) != null) {
            final ComicDataDao comicDataDao = BaseDB.getSession(null).getComicDataDao();
            return executeInsert(comicDataDao, comic.toComicData(), ComicDataDao.class.getSimpleName()) != -1;
        }
        return false;
    }

    /**
     * Loads by primary key, so comic_id is the table key; an id of 0, like a missing row, gives
     * null.
     */
    public static ComicInfo queryComic(long comic_id) {
        if (getSession(null) != null && comic_id != 0) {
            final ComicDataDao comicDataDao = BaseDB.getSession(null).getComicDataDao();
            ComicData comicData = comicDataDao.load(comic_id);
            if (comicData != null) {
                return new ComicInfo(comicData);
            }
        }
        return null;
    }

    /**
     * Batch lookup with one SQL IN clause. Ids with no row are simply absent from the map, and
     * duplicate ids produce one entry. The map is keyed by the comic_id that the ComicInfo built
     * from each row reports. Null or empty input gives an empty map.
     */
    public static Map<Long, ComicInfo> queryComic(List<Long> idList) {
        Map<Long, ComicInfo> mRet = new HashMap<>();
        if (idList != null && idList.size() > 0 && getSession(null) != null) {
            final ComicDataDao comicDataDao = BaseDB.getSession(null).getComicDataDao();

            List<ComicData> dataList = executeList(comicDataDao.queryBuilder()
                            .where(ComicDataDao.Properties.Comic_id.in(idList))
                            .build(),
                    ComicDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                for (ComicData data : dataList) {
                    ComicInfo mInfo = new ComicInfo(data);
                    mRet.put(mInfo.comic_id, mInfo);
                }
            }
        }
        return mRet;
    }

    /**
     * True only when the row write did not fail; a null or invalid anime returns false without
     * writing.
     */
    public static boolean insertAnime(final AnimeInfo anime) {
        if (getSession(null) != null && anime != null && anime.isValidInfo()) {
            return executeInsert(BaseDB.getSession(null).getAnimeInfoDataDao(), anime.toDBData(), AnimeInfoDataDao.class.getSimpleName()) != -1;
        }
        return false;
    }

    /**
     * Unlike the comic batch, the batch result is not passed back: the method returns true
     * whenever a session exists, even if executeInsert reported a failure, and also for a null or
     * empty list.
     */
    public static boolean insertAnime(final List<AnimeInfo> animeList) {
        if (getSession(null) != null) {
            final AnimeInfoDataDao animeDao = BaseDB.getSession(null).getAnimeInfoDataDao();

            if (animeList != null && animeList.size() > 0) {
                List<AnimeInfoData> mt = new ArrayList<>();
                for (AnimeInfo anime : animeList) {
                    if (anime.isValidInfo()){
                        mt.add(anime.toDBData());
                    }
                }

                BaseDB.executeInsert(animeDao, mt, AnimeInfoDataDao.class.getSimpleName());
            }

            return true;
        }
        return false;
    }

    /**
     * Same primary-key load as queryComic: animeId is the key, and 0 means no lookup.
     */
    public static AnimeInfo queryAnime(long animeId) {
        if (getSession(null) != null && animeId != 0) {
            final AnimeInfoDataDao animeInfoDataDao = BaseDB.getSession(null).getAnimeInfoDataDao();
            AnimeInfoData data = animeInfoDataDao.load(animeId);
            if (data != null) {
                return new AnimeInfo(data);
            }
        }
        return null;
    }

    /**
     * Keys come straight from each row's anime_id column; ids without a stored row are absent from
     * the result.
     */
    public static Map<Long, AnimeInfo> queryAnime(List<Long> idList) {
        Map<Long, AnimeInfo> ret = new HashMap<>();

        if (getSession(null) != null && idList != null && idList.size() > 0) {
            final AnimeInfoDataDao animeInfoDataDao = BaseDB.getSession(null).getAnimeInfoDataDao();

            List<AnimeInfoData> dataList = executeList(animeInfoDataDao.queryBuilder()
                            .where(AnimeInfoDataDao.Properties.Anime_id.in(idList))
                            .build(),
                    AnimeInfoDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                for (AnimeInfoData data : dataList) {
                    ret.put(data.getAnime_id(), new AnimeInfo(data));
                }
            }
        }

        return ret;
    }

    /**
     * Merges incoming episodes with stored ones, then writes them in one insert-or-replace batch.
     * A valid episode matching a stored row by comic id and episode id takes that row's primary
     * key, so it overwrites it instead of adding a duplicate. Its zero, negative or empty fields
     * fall back to the stored values. Null or empty input returns true, and no session returns
     * false.
     */
    public static boolean insertComicEpisodes(final List<ComicEpisode> comicEpisodeList){
        boolean bSuccess = false;
        if (getSession(null) != null) {
            final EpisodeDataDao dao = BaseDB.getSession(null).getEpisodeDataDao();
            if (comicEpisodeList != null && comicEpisodeList.size() > 0) {
                // loadAll reads the whole episode table, not just the comics in the input, so the
                // cost grows with everything stored; the rows are grouped by comic id for the
                // lookups below.
                List<EpisodeData> dbDataList = dao.loadAll();
                Map<Long, List<EpisodeData>> dbMap = new HashMap<>();
                if (dbDataList != null && dbDataList.size() > 0) {
                    for (EpisodeData data : dbDataList) {
                        List<EpisodeData> mList = dbMap.get(data.getComic_id());
                        if (mList == null) {
                            mList = new ArrayList<>();
                            dbMap.put(data.getComic_id(), mList);
                        }
                        mList.add(data);
                    }
                }

                List<EpisodeData> mt = new ArrayList<>();
                for (ComicEpisode episodeInfo : comicEpisodeList) {
                    if (episodeInfo!= null && episodeInfo.isValidInfo()){
                        EpisodeData data = episodeInfo.toEpisodeData();
                        if (dbMap.containsKey(episodeInfo.comic_id)) {
                            List<EpisodeData> dbList = dbMap.get(episodeInfo.comic_id);

                            for (EpisodeData inDbData : dbList) {
                                // Episode ids are compared only within the same comic's group, so
                                // equal episode ids under different comics remain separate rows.
                                if (inDbData.getEp_id() == data.getEp_id()) {
                                    // Reusing the stored primary key is what makes insertOrReplace
                                    // overwrite this row.
                                    data.setId(inDbData.getId());

                                    // Example: stored total size 1200 and incoming 0 write 1200,
                                    // while incoming 900 stays 900. The same keep-if-missing rule
                                    // applies to update time, update date and comment count.
                                    if (data.getEp_total_size() <= 0) {
                                        data.setEp_total_size(inDbData.getEp_total_size());
                                    }

                                    if (data.getUpdate_time() <= 0) {
                                        data.setUpdate_time(inDbData.getUpdate_time());
                                    }

                                    if (TextTool.isEmpty(data.getUpdate_date())) {
                                        data.setUpdate_date(inDbData.getUpdate_date());
                                    }

                                    if (data.getComment_count() <= 0) {
                                        data.setComment_count(inDbData.getComment_count());
                                    }

                                    // Stops at the first stored row with this episode id.
                                    break;
                                }
                            }
                        }

                        // Added whether or not a stored match was found.
                        mt.add(data);
                    }
                }
                bSuccess = BaseDB.executeInsert(dao, mt, EpisodeDataDao.class.getSimpleName());
            }else {
                bSuccess = true;
            }
        }
        return bSuccess;
    }

    /**
     * Makes the stored episodes of one comic equal to newEpisodeList: matches reuse their row ids,
     * new episodes are added, and stored episodes missing from the list are deleted. Unlike
     * insertComicEpisodes, no stored values are carried over. Example: stored 1, 2, 3 and new list
     * 2, 3, 4 overwrite 2 and 3, add 4 and delete 1.
     */
    public static boolean replaceComicEpisodes(long comic_id, final List<ComicEpisode> newEpisodeList){
        // A null or empty list returns false and deletes nothing.
        if (newEpisodeList == null || newEpisodeList.size() <= 0 || getSession(null) == null) {
            return false;
        }

        EpisodeDataDao dao = BaseDB.getSession(null).getEpisodeDataDao();
        List<EpisodeData> dbDataList = executeList(dao.queryBuilder()
                        .where(EpisodeDataDao.Properties.Comic_id.eq(comic_id))
                        .build(),
                EpisodeDataDao.class.getSimpleName());

        List<EpisodeData> mt = new ArrayList<>();
        for (ComicEpisode episodeInfo : newEpisodeList) {
            if (episodeInfo == null) {
               continue;
            }else {
                // The comic id is written into the caller's episode objects, so they change even
                // if the write later fails, and validity is checked only after the id is set.
                episodeInfo.comic_id = comic_id;
            }

            if (episodeInfo.isValidInfo()){
                EpisodeData data = episodeInfo.toEpisodeData();
                EpisodeData inDb = null;
                for (EpisodeData inDbData : dbDataList) {
                    if (inDbData.getEp_id() == episodeInfo.ep_id){
                        data.setId(inDbData.getId());
                        inDb = inDbData;
                        break;
                    }
                }

                mt.add(data);
                if (inDb != null) {
                    // Removing matched rows leaves dbDataList holding only the stored episodes the
                    // new list no longer contains. Invalid incoming episodes match nothing, so
                    // their stored rows also end up deleted.
                    dbDataList.remove(inDb);
                }
            }
        }
        boolean ret = BaseDB.executeInsert(dao, mt, EpisodeDataDao.class.getSimpleName());

        // Deletion runs only after the batch write succeeded, so a failed write leaves the old
        // rows in place. deleteInTx removes the leftovers in one transaction, outside
        // executeInsert's error handling.
        if (ret) {
            if (dbDataList.size() > 0) {
                dao.deleteInTx(dbDataList);
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns null, not an empty list, when the comic has no stored episodes or there is no
     * session, so callers must check for null.
     */
    public static List<ComicEpisode> queryComicEpisode(long specifyComicId){
        List<ComicEpisode> pList = null;
        if (getSession(null) != null) {
            final EpisodeDataDao dao = BaseDB.getSession(null).getEpisodeDataDao();
            List<EpisodeData> dataList = executeList(dao.queryBuilder()
                            .where(EpisodeDataDao.Properties.Comic_id.eq(specifyComicId))
                            .build(),
                    EpisodeDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                pList = new ArrayList<>();
                for (EpisodeData eData : dataList) {
                    pList.add(new ComicEpisode(eData));
                }
            }
        }
        return pList;
    }

    /**
     * Matches on both ids and returns the first row; no order is set, so if duplicates exist,
     * which row comes first is up to SQLite.
     */
    public static ComicEpisode queryComicEpisode(long comic_id, long ep_id) {
        if (getSession(null) != null) {
            final EpisodeDataDao dao = BaseDB.getSession(null).getEpisodeDataDao();
            List<EpisodeData> dataList = executeList(dao.queryBuilder()
                            .where(
                                    EpisodeDataDao.Properties.Ep_id.eq(ep_id),
                                    EpisodeDataDao.Properties.Comic_id.eq(comic_id)
                            )
                            .build(),
                    EpisodeDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                return new ComicEpisode(dataList.get(0));
            }
        }
        return null;
    }

    /**
     * Loads the episodes of several comics, keyed by each episode's own key. When two rows give
     * the same key, the first row read is kept and later ones are ignored.
     */
    public static Map<ComicEpisode.Key, ComicEpisode> queryComicEpisode(List<Long> idList) {
        Map<ComicEpisode.Key, ComicEpisode> pList = new HashMap<>();
        if (getSession(null) != null && idList != null && idList.size() > 0) {
            final EpisodeDataDao dao = BaseDB.getSession(null).getEpisodeDataDao();
            List<EpisodeData> dataList = executeList(dao.queryBuilder()
                            .where(EpisodeDataDao.Properties.Comic_id.in(idList))
                            .build(),
                    EpisodeDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                ComicEpisode pData = null;
                for (EpisodeData eData : dataList) {
                    pData = new ComicEpisode(eData);
                    if (!pList.containsKey(pData.key())) {
                        pList.put(pData.key(), pData);
                    }
                }
            }
        }
        return pList;
    }

    /**
     * Same merge rule as insertComicEpisodes, grouped by anime id. A matching stored row lends its
     * primary key. An empty play URL, update data or episode title, or a non-positive update time,
     * falls back to the stored value.
     */
    public static boolean insertAnimeEpisodes(final List<AnimeEpisode> animeEpisodeList) {
        boolean bSuccess = false;
        if (getSession(null) != null) {

            if (animeEpisodeList != null && animeEpisodeList.size() > 0) {
                final AnimeEpisodeDataDao dao = BaseDB.getSession(null).getAnimeEpisodeDataDao();

                List<AnimeEpisodeData> dbDataList = dao.loadAll();
                Map<Long, List<AnimeEpisodeData>> dbMap = new HashMap<>();
                if (dbDataList != null && dbDataList.size() > 0) {
                    for (AnimeEpisodeData data : dbDataList) {
                        List<AnimeEpisodeData> mList = dbMap.get(data.getAnime_id());
                        if (mList == null) {
                            mList = new ArrayList<>();
                            dbMap.put(data.getAnime_id(), mList);
                        }
                        mList.add(data);
                    }
                }

                List<AnimeEpisodeData> mt = new ArrayList<>();
                for (AnimeEpisode episode : animeEpisodeList) {
                    if (episode == null || !episode.isValidInfo()) {
                        continue;
                    }
                    AnimeEpisodeData data = episode.toDBData();
                    // The do-while(false) block runs once; break leaves it early when this anime
                    // has no stored episodes, and control continues to mt.add below.
                    do {
                        if (!dbMap.containsKey(episode.anime_id)) {
                            break;
                        }

                        List<AnimeEpisodeData> dbList = dbMap.get(episode.anime_id);

                        for (AnimeEpisodeData inDbData : dbList) {
                            if (inDbData.getEp_id() == data.getEp_id()) {
                                data.setId(inDbData.getId());

                                if (TextTool.isEmpty(data.getPlay_url())) {
                                    data.setPlay_url(inDbData.getPlay_url());
                                }

                                if (TextTool.isEmpty(data.getUpdate_data())) {
                                    data.setUpdate_data(inDbData.getUpdate_data());
                                }

                                if (data.getUpdate_time() <= 0) {
                                    data.setUpdate_time(inDbData.getUpdate_time());
                                }

                                if (TextTool.isEmpty(data.getEp_title())) {
                                    data.setEp_title(inDbData.getEp_title());
                                }

                                break;
                            }
                        }
                    } while (false);

                    mt.add(data);
                }

                bSuccess = BaseDB.executeInsert(dao, mt, AnimeEpisodeDataDao.class.getSimpleName());
            } else {
                bSuccess = true;
            }
        }
        return bSuccess;
    }

    /**
     * Replacement for one anime, with the same keep, add and delete steps as replaceComicEpisodes;
     * an anime id of 0 is also rejected. Every element must be non-null, because anime_id is
     * assigned to it before any check.
     */
    public static boolean replaceAnimeEpisodes(long anime_id, final List<AnimeEpisode> newEpisodeList){
        if (getSession(null) == null || anime_id == 0 || newEpisodeList == null || newEpisodeList.size() <= 0) {
            return false;
        }

        final AnimeEpisodeDataDao dao = BaseDB.getSession(null).getAnimeEpisodeDataDao();
        List<AnimeEpisodeData> dbDataList = executeList(dao.queryBuilder()
                        .where(AnimeEpisodeDataDao.Properties.Anime_id.eq(anime_id))
                        .build(),
                AnimeEpisodeDataDao.class.getSimpleName());

        List<AnimeEpisodeData> mt = new ArrayList<>();
        for (AnimeEpisode episode : newEpisodeList) {
            episode.anime_id = anime_id;

            if (!episode.isValidInfo()) {
                continue;
            }

            AnimeEpisodeData data = episode.toDBData();
            AnimeEpisodeData inDb = null;
            for (AnimeEpisodeData inDbData : dbDataList) {
                if (inDbData.getEp_id() == episode.ep_id){
                    data.setId(inDbData.getId());
                    inDb = inDbData;
                    break;
                }
            }

            mt.add(data);
            if (inDb != null) {
                dbDataList.remove(inDb);
            }
        }

        boolean ret = BaseDB.executeInsert(dao, mt, AnimeEpisodeDataDao.class.getSimpleName());

        if (ret) {
            if (dbDataList.size() > 0) {
                dao.deleteInTx(dbDataList);
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * A zero anime id or an episode id of -1 returns null before any query runs.
     */
    public static AnimeEpisode queryAnimeEpisode(long animeId, long epId) {
        if (getSession(null) == null || animeId == 0 || epId == -1) {
            return null;
        }

        final AnimeEpisodeDataDao dao = BaseDB.getSession(null).getAnimeEpisodeDataDao();
        List<AnimeEpisodeData> dataList = executeList(
                dao.queryBuilder()
                        .where(
                                AnimeEpisodeDataDao.Properties.Anime_id.eq(animeId),
                                AnimeEpisodeDataDao.Properties.Ep_id.eq(epId)
                        )
                        .build(),
                AnimeEpisodeDataDao.class.getSimpleName());

        if (dataList.size() > 0) {
            return new AnimeEpisode(dataList.get(0));
        }
        return null;
    }

    /**
     * Returns null both when the anime has no stored episodes and when no lookup is made.
     */
    public static List<AnimeEpisode> queryAnimeEpisode(long animeId){
        if (getSession(null) != null && animeId != 0) {
            final AnimeEpisodeDataDao dao = BaseDB.getSession(null).getAnimeEpisodeDataDao();
            List<AnimeEpisodeData> dataList = executeList(dao.queryBuilder()
                            .where(AnimeEpisodeDataDao.Properties.Anime_id.eq(animeId))
                            .build(),
                    AnimeEpisodeDataDao.class.getSimpleName());

            List<AnimeEpisode> pList = null;
            if (dataList.size() > 0) {
                pList = new ArrayList<>();
                for (AnimeEpisodeData eData : dataList) {
                    pList.add(new AnimeEpisode(eData));
                }
            }
            return pList;
        }
        return null;
    }

    /**
     * The first row per episode key wins, as in the comic version.
     */
    public static Map<AnimeEpisode.Key, AnimeEpisode> queryAnimeEpisode(List<Long> idList){
        Map<AnimeEpisode.Key, AnimeEpisode> pList = new HashMap<>();
        if (getSession(null) != null && idList != null && idList.size() > 0) {
            final AnimeEpisodeDataDao dao = BaseDB.getSession(null).getAnimeEpisodeDataDao();
            List<AnimeEpisodeData> dataList = executeList(dao.queryBuilder()
                            .where(AnimeEpisodeDataDao.Properties.Anime_id.in(idList))
                            .build(),
                    AnimeEpisodeDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                AnimeEpisode pData = null;
                for (AnimeEpisodeData eData : dataList) {
                    pData = new AnimeEpisode(eData);
                    if (!pList.containsKey(pData.key())) {
                        pList.put(pData.key(), pData);
                    }
                }
            }
        }
        return pList;
    }

    /**
     * Saves refresh records for several comics, filling gaps in each incoming record from the
     * stored one. The incoming ComicRefreshInfo objects are changed in place. Every entry in the
     * list is saved, whether or not a stored record exists, and a stored record lends values only
     * when it is valid.
     */
    public static boolean updateComicRefreshInfo(List<ComicRefreshInfo> mlist) {
        if (mlist != null && mlist.size() > 0 && getSession(null) != null) {
            // Gathers the ids for one IN query instead of a lookup per comic; every entry must be
            // non-null here.
            List<Long> mIdList = new ArrayList<>();
            for (ComicRefreshInfo mInfo : mlist) {
                mIdList.add(mInfo.comic_id);
            }

            ComicExtV34Dao dao = getSession(null).getComicExtV34Dao();
            List<ComicExtV34> dbItems = executeList(dao.queryBuilder()
                            .where(ComicExtV34Dao.Properties.Comic_id.in(mIdList))
                            .build(),
                    ComicExtV34Dao.class.getSimpleName());

            List<ComicExtV34> mSaveItems = new ArrayList<>();
            for (ComicRefreshInfo mInfo : mlist) {
                // Linear search per incoming record; break stops at the first stored row with the
                // same comic id, whether or not it was valid.
                for (ComicExtV34 mV34 : dbItems) {
                    if (mV34.getComic_id() == mInfo.comic_id ) {
                        ComicRefreshInfo dbInfo = new ComicRefreshInfo(mV34);
                        if (dbInfo.isValid()) {
                            if (TextTool.isEmpty(mInfo.last_ep_update_info)) {
                                mInfo.last_ep_update_info = dbInfo.last_ep_update_info;
                            }
                            // Example: an incoming last update time of 0 with stored 1700 saves
                            // 1700. read_fav_tip_time is borrowed only when it is exactly 0, so a
                            // negative incoming value is kept.
                            if (mInfo.last_ep_update_time <= 0) {
                                mInfo.last_ep_update_time = dbInfo.last_ep_update_time;
                            }
                            if (mInfo.ep_id_list == null || mInfo.ep_id_list.size() == 0) {
                                mInfo.ep_id_list = dbInfo.ep_id_list;
                            }
                            if (mInfo.read_fav_tip_time == 0) {
                                mInfo.read_fav_tip_time = dbInfo.read_fav_tip_time;
                            }
                        }
                        break;
                    }
                }

                mSaveItems.add(mInfo.toDBData());
            }


            // Never empty at this point, since each input entry adds one item; the false below is
            // reached only when the opening guard fails.
            if (mSaveItems.size() > 0) {
                return BaseDB.executeInsert(dao, mSaveItems, ComicExtV34Dao.class.getSimpleName());
            }
        }
        return false;
    }

    /**
     * Single-record form: loads the stored row using the comic id as primary key. It borrows
     * missing values only when that row is valid and has the same comic id, then writes the merged
     * record. The caller's object is changed in place.
     */
    public static boolean updateComicRefreshInfo(ComicRefreshInfo mInfo) {
        if (mInfo != null && mInfo.isValid() && getSession(null) != null) {
            ComicExtV34Dao dao = getSession(null).getComicExtV34Dao();
            ComicExtV34 mV34 = dao.load(mInfo.comic_id);
            if (mV34 != null) {
                ComicRefreshInfo info = new ComicRefreshInfo(mV34);
                if (info.isValid() && info.comic_id== mInfo.comic_id) {
                    if (TextTool.isEmpty(mInfo.last_ep_update_info)) {
                        mInfo.last_ep_update_info = info.last_ep_update_info;
                    }
                    if (mInfo.last_ep_update_time <= 0) {
                        mInfo.last_ep_update_time = info.last_ep_update_time;
                    }
                    if (mInfo.ep_id_list == null || mInfo.ep_id_list.size() <= 0) {
                        mInfo.ep_id_list = info.ep_id_list;
                    }
                    if (mInfo.read_fav_tip_time == 0) {
                        mInfo.read_fav_tip_time = info.read_fav_tip_time;
                    }
                }
            }

            return executeInsert(dao, mInfo.toDBData(), ComicExtV34Dao.class.getSimpleName()) != -1;
        }
        return false;
    }

    /**
     * An id of 0 is treated as no id; a missing row also gives null.
     */
    public static ComicRefreshInfo queryComicRefreshInfo(long comicId) {
        if (comicId != 0 && getSession(null) != null) {
            ComicExtV34Dao dao = getSession(null).getComicExtV34Dao();
            ComicExtV34 mV34 = dao.load(comicId);

            if (mV34 != null) {
                return new ComicRefreshInfo(mV34);
            }
        }
        return null;
    }

    /**
     * The result is keyed by each row's comic id; ids without a stored record are absent.
     */
    public static Map<Long, ComicRefreshInfo> queryComicRefreshInfo(List<Long> idList) {
        Map<Long, ComicRefreshInfo> mRet = new HashMap<>();
        if (idList != null && idList.size() > 0 && getSession(null) != null) {
            ComicExtV34Dao dao = getSession(null).getComicExtV34Dao();

            List<ComicExtV34> dbItems = executeList(dao.queryBuilder()
                            .where(ComicExtV34Dao.Properties.Comic_id.in(idList))
                            .build(),
                    ComicExtV34Dao.class.getSimpleName());

            if (dbItems.size() > 0) {
                for (ComicExtV34 mV34 : dbItems) {
                    mRet.put(mV34.getComic_id(), new ComicRefreshInfo(mV34));
                }
            }
        }
        return mRet;
    }

    /**
     * Anime version of the batch refresh update: favor_notify is borrowed when the incoming value
     * is exactly 0. Incoming objects are changed in place, and every one is saved even without a
     * stored record; each must be non-null.
     */
    public static boolean updateAnimeRefreshInfo(List<AnimeRefreshInfo> mlist) {
        if (getSession(null) == null || mlist == null || mlist.size() <= 0) {
            return false;
        }

        List<Long> mIdList = new ArrayList<>();
        for (AnimeRefreshInfo mInfo : mlist) {
            mIdList.add(mInfo.anime_id);
        }

        AnimeRefreshDataDao dao = getSession(null).getAnimeRefreshDataDao();
        List<AnimeRefreshData> dbItems = executeList(dao.queryBuilder()
                        .where(AnimeRefreshDataDao.Properties.Anime_id.in(mIdList))
                        .build(),
                AnimeRefreshDataDao.class.getSimpleName());

        List<AnimeRefreshData> mSaveItems = new ArrayList<>();
        for (AnimeRefreshInfo mInfo : mlist) {
            for (AnimeRefreshData mData : dbItems) {
                if (mData.getAnime_id() == mInfo.anime_id) {
                    AnimeRefreshInfo dbInfo = new AnimeRefreshInfo(mData);
                    if (dbInfo.isValid()) {
                        if (TextTool.isEmpty(mInfo.last_ep_update_info)) {
                            mInfo.last_ep_update_info = dbInfo.last_ep_update_info;
                        }

                        if (mInfo.last_ep_update_time <= 0) {
                            mInfo.last_ep_update_time = dbInfo.last_ep_update_time;
                        }

                        if (mInfo.ep_id_list == null || mInfo.ep_id_list.size() == 0) {
                            mInfo.ep_id_list = dbInfo.ep_id_list;
                        }

                        if (mInfo.favor_notify == 0) {
                            mInfo.favor_notify = dbInfo.favor_notify;
                        }
                    }
                    break;
                }
            }

            mSaveItems.add(mInfo.toDBData());
        }

        if (mSaveItems.size() > 0) {
            return BaseDB.executeInsert(dao, mSaveItems, AnimeRefreshDataDao.class.getSimpleName());
        }

        return false;
    }

    /**
     * Ids without a stored record are missing from the map; an empty map is returned when no
     * lookup is made.
     */
    public static Map<Long, AnimeRefreshInfo>  queryAnimeRefreshInfo(List<Long> idList) {
        Map<Long, AnimeRefreshInfo>  ret = new HashMap<>();

        if (getSession(null) != null && idList != null && idList.size() > 0) {
            AnimeRefreshDataDao dao = getSession(null).getAnimeRefreshDataDao();
            List<AnimeRefreshData> dataList = executeList(
                    dao.queryBuilder()
                            .where(AnimeRefreshDataDao.Properties.Anime_id.in(idList))
                            .build(),
                    AnimeRefreshDataDao.class.getSimpleName());
            if (dataList.size() > 0) {
                for (AnimeRefreshData data : dataList) {
                    ret.put(data.getAnime_id(), new AnimeRefreshInfo((data)));
                }
            }
        }

        return ret;
    }

    /**
     * json_id is the row's primary key, since loadJsonContent loads by it, so insert-or-replace
     * overwrites earlier content under the same id. Empty content is refused rather than stored,
     * so this method cannot clear an id.
     */
    public static boolean insertJsonContent(int json_id, String json_content) {
        if (getSession(null) != null && !TextTool.isEmpty(json_content)) {
            JsonStringDataDao dao = getSession(null).getJsonStringDataDao();
            JsonStringData data = new JsonStringData();
            data.setJson_id(json_id);
            data.setJson_content(json_content);

            return executeInsert(dao, data, JsonStringDataDao.class.getSimpleName()) != -1;
        }
        return false;
    }

    /**
     * Returns null when nothing is stored; the int id is widened to the long key the DAO expects.
     */
    public static String loadJsonContent(int json_id) {
        String ret = null;
        if (getSession(null) != null) {
            JsonStringDataDao dao = getSession(null).getJsonStringDataDao();
            JsonStringData data = dao.load((long)(json_id));
            if (data != null) {
                ret = data.getJson_content();
            }
        }
        return ret;
    }

    /**
     * Upserts download info keyed by comic id and episode id. The primary key of an existing row
     * is copied into ddata, so the caller's object is changed. Returns the row id or -1.
     */
    public static long insertComiDownloadInfo(ComicDownloadData ddata) {
        if (ddata == null || getSession(null) == null) {
            return INVALID_LONG_DB_ID;
        }

        ComicDownloadDataDao dao = getSession(null).getComicDownloadDataDao();
        List<ComicDownloadData> dataList = executeList(
                dao.queryBuilder()
                        .where(ComicDownloadDataDao.Properties.Comic_id.eq(ddata.getComic_id()),ComicDownloadDataDao.Properties.Ep_id.eq(ddata.getEp_id()))
                        .build(),
                ComicDownloadDataDao.class.getSimpleName());

        if (dataList.size() > 0) {
            ddata.setId(dataList.get(0).getId());
        }

        // This changes the caller's object, so after a save getFrameinfo returns an empty string
        // rather than null.
        if (ddata.getFrameinfo() == null) {
            ddata.setFrameinfo("");
        }

        return executeInsert(dao, ddata, ComicDownloadDataDao.class.getSimpleName());
    }

    /**
     * Returns every stored download row, or null when there is no session; errors here are not
     * caught, unlike reads through executeList.
     */
    public static List<ComicDownloadData> loadAllComiDownloadInfo() {
        if (getSession(null) != null) {
            ComicDownloadDataDao dao = getSession(null).getComicDownloadDataDao();
            return dao.loadAll();
        }

        return null;
    }

    /**
     * Deletes every row with the same comic and episode id, one delete call per row, and reports
     * whether any existed; the argument's own primary key is not used.
     */
    public static boolean deleteComidDownloadInfo(ComicDownloadData data) {
        if (data == null || getSession(null) == null) {
            return false;
        }

        ComicDownloadDataDao dao = getSession(null).getComicDownloadDataDao();
        List<ComicDownloadData> dataList = executeList(
                dao.queryBuilder()
                        .where(ComicDownloadDataDao.Properties.Comic_id.eq(data.getComic_id()),ComicDownloadDataDao.Properties.Ep_id.eq(data.getEp_id()))
                        .build(),
                ComicDownloadDataDao.class.getSimpleName());

        if (dataList.size() > 0) {
            for (ComicDownloadData oData : dataList) {
                dao.delete(oData);
            }
        }

        return dataList.size() > 0;
    }

    /**
     * Stores the frame list as JSON under a comic and episode id. The primary key of an existing
     * row for that pair is copied, so the write overwrites it. Returns false only for no session,
     * null input or a failed write.
     */
    public static boolean insertFrame(long comic_id, long ep_id, FrameListTask.FrameListResult frameList) {
        if (getSession(null) == null || frameList == null ) {
            return false;
        }

        FrameDataDao dao = getSession(null).getFrameDataDao();

        FrameData data = new FrameData();
        data.setComic_id(comic_id);
        data.setEp_id(ep_id);
        data.setFrame_json(ComiParser.toJson(frameList));

        List<FrameData> dataList = executeList(
                dao.queryBuilder()
                        .where(FrameDataDao.Properties.Comic_id.eq(comic_id),FrameDataDao.Properties.Ep_id.eq(ep_id))
                        .build(),
                FrameDataDao.class.getSimpleName());

        if (dataList.size() > 0) {
            data.setId(dataList.get(0).getId());
        }
        return executeInsert(dao, data, FrameDataDao.class.getSimpleName()) != -1;
    }

    /**
     * Parses the first stored row for the pair back into a result object; the return is whatever
     * ComiParser.fromJson yields for that JSON.
     */
    public static FrameListTask.FrameListResult queryFrame(long comic_id, long ep_id){
        if (getSession(null) == null ) {
            return null;
        }

        FrameDataDao dao = getSession(null).getFrameDataDao();
        List<FrameData> dataList = executeList(
                dao.queryBuilder()
                        .where(FrameDataDao.Properties.Comic_id.eq(comic_id),FrameDataDao.Properties.Ep_id.eq(ep_id))
                        .build(),
                FrameDataDao.class.getSimpleName());

        if (dataList.size() > 0) {
            return ComiParser.fromJson(dataList.get(0).getFrame_json(), FrameListTask.FrameListResult.class);
        }

        return null;
    }

    /**
     * Upserts one praise record. Each praise type has its own identity columns, which decide which
     * stored row is overwritten; an unrecognised type builds no query and returns false. A missing
     * ccid is replaced on the caller's object with the local placeholder account id.
     */
    public static boolean insertPraise(final PraiseTask.PraiseInfo data) {
        if (data == null || !data.isValied()) {
            return false;
        }

        if (getSession(null) != null) {
            if (TextTool.isEmpty(data.ccid)) {
                data.ccid = "account_ccid_local";
            }

            QueryBuilder<PraiseData> queryBuilder = null;

            PraiseDataDao dao = getSession(null).getPraiseDataDao();

            // Example: a comic praise matches on account, comic, episode and type, so praising
            // episode 3 twice updates one row, while episode 4 adds another. Posts and replies
            // share one rule on post and reply id, and the type column still keeps them apart.
            // Votes match on account and comic only, with no type condition.
            switch (data.praise_type) {
                case "comic":
                    queryBuilder = dao.queryBuilder()
                            .where(
                                    PraiseDataDao.Properties.Ccid.eq(data.ccid),
                                    PraiseDataDao.Properties.Comic_id.eq(data.comic_id),
                                    PraiseDataDao.Properties.Ep_id.eq(data.ep_id),
                                    PraiseDataDao.Properties.Praise_type.eq(data.praise_type)
                            );
                    break;

                case "comment":
                    queryBuilder = dao.queryBuilder()
                            .where(
                                    PraiseDataDao.Properties.Ccid.eq(data.ccid),
                                    PraiseDataDao.Properties.Comment_id.eq(data.comment_id),
                                    PraiseDataDao.Properties.Praise_type.eq(data.praise_type)
                            );
                    break;

                case "posts":
                case "reply":
                    queryBuilder = dao.queryBuilder()
                            .where(
                                    PraiseDataDao.Properties.Ccid.eq(data.ccid),
                                    PraiseDataDao.Properties.Post_id.eq(data.post_id),
                                    PraiseDataDao.Properties.Reply_id.eq(data.reply_id),
                                    PraiseDataDao.Properties.Praise_type.eq(data.praise_type)
                            );
                    break;
                case "vote":
                    queryBuilder = dao.queryBuilder()
                            .where(
                                    PraiseDataDao.Properties.Ccid.eq(data.ccid),
                                    PraiseDataDao.Properties.Comic_id.eq(data.comic_id)
                            );
                    break;
            }

            if (queryBuilder != null) {
                PraiseData pd = data.toPraiseData();
                List<PraiseData> dataList = executeList(queryBuilder.build(), PraiseDataDao.class.getSimpleName());
                // Copying the first match's key makes the write replace that row; any further
                // matches are left untouched.
                if (dataList.size() > 0) {
                    pd.setId(dataList.get(0).getId());
                }

                // The write time acts as the record's version stamp: clearUnSyncPraise compares it
                // with the snapshot taken by loadUnSyncPraise.
                pd.setUpdate_time(System.currentTimeMillis());

                return executeInsert(dao, pd, PraiseDataDao.class.getSimpleName()) != -1;
            }
        }

        return false;
    }

    /**
     * Loads records whose sync flag is 0, narrowed by each filter that is set. An empty type or a
     * zero id means no filter on that field, and all_ccid drops the account filter. Conditions
     * from successive where calls are combined with AND. Returns null when nothing matches or
     * there is no session.
     */
    public static List<PraiseTask.PraiseInfo> loadUnSyncPraise(String praise_type, boolean all_ccid, long comic_id,
                                                           long ep_id, long post_id, long reply_id, Map<Long,Long> mTimeMap, String ccid) {
        if (getSession(null) == null) {
            return null;
        } else if (TextTool.isEmpty(ccid)) {
            // Falls back to the same placeholder that insertPraise stores, so praises saved
            // without an account are matched.
            ccid = "account_ccid_local";
        }

        QueryBuilder<PraiseData> queryBuilder = getSession(null).getPraiseDataDao().queryBuilder()
                .where(PraiseDataDao.Properties.Sync.eq(0));

        if (!TextTool.isEmpty(praise_type)) {
            queryBuilder.where(PraiseDataDao.Properties.Praise_type.eq(praise_type));
        }

        if (comic_id != 0 ) {
            queryBuilder.where(PraiseDataDao.Properties.Comic_id.eq(comic_id));
        }

        if (ep_id != 0 ) {
            queryBuilder.where(PraiseDataDao.Properties.Ep_id.eq(ep_id));
        }

        if (post_id != 0 ) {
            queryBuilder.where(PraiseDataDao.Properties.Post_id.eq(post_id));
        }

        if (reply_id != 0 ) {
            queryBuilder.where(PraiseDataDao.Properties.Reply_id.eq(reply_id));
        }

        if (!all_ccid) {
            queryBuilder.where(PraiseDataDao.Properties.Ccid.eq(ccid));
        }

        List<PraiseData> dataList = executeList(queryBuilder.build(), PraiseDataDao.class.getSimpleName());

        if (dataList != null && dataList.size() > 0) {
            List<PraiseTask.PraiseInfo> retList =  new ArrayList<>();
            for (PraiseData data : dataList) {
                retList.add(new PraiseTask.PraiseInfo(data));
                // mTimeMap receives each returned row's id mapped to its update time. Pass it to
                // clearUnSyncPraise after syncing, so that only rows unchanged since this load are
                // deleted.
                if (mTimeMap != null) {
                    mTimeMap.put(data.getId(), data.getUpdate_time());
                }
            }
            return retList;
        }

        return null;
    }

    /**
     * Deletes praise rows listed in the snapshot map and returns how many were removed; ids whose
     * row is already gone are skipped. Example: snapshot time 1000 and stored time 1000 delete the
     * row, while stored time 1500 keeps it. A null or zero snapshot time deletes regardless.
     */
    public static int clearUnSyncPraise(Map<Long,Long> mTimeMap) {
        if (getSession(null) != null && mTimeMap != null && mTimeMap.size() > 0) {
            PraiseDataDao dao = getSession(null).getPraiseDataDao();

            int deleteCount = 0;
            for (Long id : mTimeMap.keySet()) {
                if (id == null) {
                    continue;
                }

                PraiseData data = dao.load(id);
                if (data == null) {
                    continue;
                }
                Long updateTime = mTimeMap.get(id);
                // keep records that were updated again after the sync snapshot was taken
                if (updateTime == null || updateTime == 0 || updateTime >= data.getUpdate_time()) {
                    dao.deleteByKey(id);
                    deleteCount++;
                }
            }

            return deleteCount;
        }

        return 0;
    }

    /**
     * Caches one list page's JSON under the list id plus a hash of feature and type joined
     * together. Because the strings are joined before hashing, feature "ab" with type "c" and
     * feature "a" with type "bc" share a key, and different strings may also share a hash. An
     * existing row for the key lends its primary key, so the write overwrites it.
     */
    public static boolean insertComicList(String list_feature, String list_type, long list_id, String list_json) {
        if (getSession(null) == null
                || TextTool.isEmpty(list_feature)
                || TextTool.isEmpty(list_type)) {
            return false;
        }

        ListPageDataDao dao = getSession(null).getListPageDataDao();

        ListPageData data = new ListPageData();
        data.setListpage_type((list_feature + list_type).hashCode());
        data.setListpage_id(list_id);
        data.setListpage_json(list_json);

        List<ListPageData> dataList = executeList(
                dao.queryBuilder()
                        .where(
                                ListPageDataDao.Properties.Listpage_id.eq(data.getListpage_id()),
                                ListPageDataDao.Properties.Listpage_type.eq(data.getListpage_type())
                        )
                        .build(),
                ListPageDataDao.class.getSimpleName());

        if (dataList.size() > 0) {
            data.setId(dataList.get(0).getId());
        }

        return executeInsert(dao, data, ListPageDataDao.class.getSimpleName()) != -1;
    }

    /**
     * Reads back the JSON cached by insertComicList under the same joined-string hash; a hash of 0
     * is treated as no key and returns null.
     */
    public static String queryComicList(String list_feature, String list_type, long list_id) {
        if (getSession(null) == null
                || TextTool.isEmpty(list_feature)
                || TextTool.isEmpty(list_type)) {
            return null;
        }

        ListPageDataDao dao = getSession(null).getListPageDataDao();
        List<ListPageData> dataList;

        int hashType = (list_feature + list_type).hashCode();
        if (hashType != 0) {
            dataList = executeList(
                    dao.queryBuilder()
                            .where(
                                    ListPageDataDao.Properties.Listpage_id.eq(list_id),
                                    ListPageDataDao.Properties.Listpage_type.eq(hashType)
                            )
                            .build(),
                    ListPageDataDao.class.getSimpleName());

            if (dataList.size() > 0) {
                return dataList.get(0).getListpage_json();
            }
        }

        return null;
    }

    /**
     * Caches a user info page as JSON. user_id is always set from info.ccid, so rows saved as
     * author or actor pages carry it too. No existing row is looked up first, and the write result
     * is discarded.
     */
    public static void insertUserPageInfo(int keyType, long keyId, UserHomePageTask.UserInfoPageResult info) {
        if (getSession(null) == null || info == null || info.ccid == 0) {
            return;
        }

        UserInfoPageDataDao dao = getSession(null).getUserInfoPageDataDao();

        UserInfoPageData data = new UserInfoPageData();

        data.setUser_id(info.ccid);

        // keyType: 0 = user, 1 = author, 2 = actor
        if (keyType == 0) {
            // Repeats the assignment above; key type 0 needs no further id column.
            data.setUser_id(info.ccid);
        }else if (keyType == 1) {
            data.setAuthor_id(keyId);
        }else if (keyType == 2) {
            data.setActor_id(keyId);
        }

        data.setUserinfo_json(ComiParser.toJson(info));

        executeInsert(dao, data, UserInfoPageDataDao.class.getSimpleName());
    }

    /**
     * Filters on the column that matches keyType and parses the first hit. For any other keyType
     * no filter is added, so the first row of the table is used. A zero keyId returns null.
     */
    public static UserHomePageTask.UserInfoPageResult queryUserPageInfo(int keyType, long keyId) {
        if (getSession(null) == null || keyId == 0) {
            return null;
        }

        UserHomePageTask.UserInfoPageResult result = null;
        UserInfoPageDataDao dao = getSession(null).getUserInfoPageDataDao();
        QueryBuilder<UserInfoPageData> queryBuilder = dao.queryBuilder();

        if (keyType == 0) {
            queryBuilder.where(UserInfoPageDataDao.Properties.User_id.eq(keyId));
        }else if (keyType == 1) {
            queryBuilder.where(UserInfoPageDataDao.Properties.Author_id.eq(keyId));
        }else if (keyType == 2) {
            queryBuilder.where(UserInfoPageDataDao.Properties.Actor_id.eq(keyId));
        }

        List<UserInfoPageData> datas = executeList(queryBuilder.build(), UserInfoPageData.class.getSimpleName());
        if (datas != null && datas.size() > 0) {
            UserInfoPageData data = datas.get(0);
            result = ComiParser.fromJson(data.getUserinfo_json(), UserHomePageTask.UserInfoPageResult.class);
        }

        return result;
    }


    /**
     * Writes each timeline item as JSON under its timeline id in one batch, skipping items whose
     * comi_list is null; an empty or null collection returns false.
     */
    public static boolean insertTimeLineList(Collection<TimeLineTask.TimeLineResultItem> timelineItem) {
        if (getSession(null) == null || timelineItem == null || timelineItem.size() <= 0) {
            return false;
        }

        TimeLineListDataDao dao = getSession(null).getTimeLineListDataDao();
        List<TimeLineListData> saveDatas = new ArrayList<>();
        for (TimeLineTask.TimeLineResultItem item : timelineItem) {
            if (item.comi_list == null) {
                continue;
            }
            TimeLineListData data = new TimeLineListData();
            data.setTimeline_id(item.timeline_id);
            data.setJson(ComiParser.toJson(item));
            saveDatas.add(data);
        }

        return executeInsert(dao, saveDatas, TimeLineListDataDao.class.getSimpleName());
    }

    /**
     * Rebuilds the map from every stored row, keeping only items whose parsed timeline id equals
     * the row's column; other rows are logged and dropped. Returns null when the table is empty or
     * there is no session. A repeated timeline id keeps the last row read.
     */
    public static Map<Long, TimeLineTask.TimeLineResultItem> loadTimeLineList() {
        if (getSession(null) == null) {
            return null;
        }

        TimeLineListDataDao dao = getSession(null).getTimeLineListDataDao();
        List<TimeLineListData> datas = dao.loadAll();

        if (datas != null && datas.size() > 0) {
            Map<Long, TimeLineTask.TimeLineResultItem> timeItems = new HashMap<>();
            for (TimeLineListData data : datas) {
                TimeLineTask.TimeLineResultItem item = ComiParser.fromJson(data.getJson(), TimeLineTask.TimeLineResultItem.class);
                if (item != null && item.timeline_id == data.getTimeline_id()) {
                    timeItems.put(item.timeline_id, item);
                }else {
                    ComiLog.logError(TAG, "timelineid not equal json timelineid");
                }
            }
            return timeItems;
        }

        return null;
    }

    /**
     * Empties every table the session knows, one deleteAll per DAO, without dropping the schema or
     * closing the session. The calls are not wrapped in one transaction, so an exception midway
     * leaves the earlier tables already cleared.
     */
    public static void clearAllDb() {
        if (getSession(null) != null) {
            Collection<AbstractDao<?, ?>> daos = BaseDB.getSession(null).getAllDaos();

            if (daos != null && daos.size() > 0) {
                for (AbstractDao<?, ?> dao : daos) {
                    dao.deleteAll();
                }
            }
        }
    }

    /**
     * Fixed json_id values for insertJsonContent and loadJsonContent, one per stored document;
     * json_id is the primary key, so two constants with the same number would overwrite each
     * other's content.
     */
    public interface Keys{
        int JSON_ID_UPDATE_INFO = 1;
        int JSON_ID_CATEGORY_LIST = 2;
        int JSON_ID_EVENT_LIST = 3;
        int JSON_ID_LEAGUE = 5;
        int JSON_ID_HOT_SEARCH = 7;
        int JSON_ID_SEARC_HISTORY = 8;
        int JSON_ID_LABEL_GUIDE = 9;
        int JSON_ID_USER_LABEL_SELECTED = 10;
        int JSON_ID_NEW_REC_PAGE_1 = 11;
        int JSON_ID_GAME_LIST = 12;
        int JSON_ID_HOT_POST_PAGE_1 = 13;
        int JSON_ID_ANIME_CATEGORY_LIST = 14;
        int JSON_ID_LEVEL_CONFIG = 15;
    }
}
