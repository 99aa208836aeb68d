/*
 * Holds one DAO per entity type for one session over the database passed in by DaoMaster. The
 * constructor takes each configuration from DaoMaster's map, clones it and gives the clone its own
 * identity scope of the requested type. It then builds the DAO on that clone with this session and
 * registers the DAO under its entity class, so the base session's generic entity methods can find
 * it. clear() empties these per-session caches, and the getters return the same DAO instances for
 * as long as the session lives.
 */
package com.fentera.comi.data.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession
{
	/**
	 * These are per-session copies of DaoMaster's configs. Each one carries the identity scope its
	 * DAO uses, and clear() reaches the caches through these fields.
	 */
	private final DaoConfig comicDataDaoConfig;
	private final DaoConfig episodeDataDaoConfig;
	private final DaoConfig frameDataDaoConfig;
	private final DaoConfig areaV40DaoConfig;
	private final DaoConfig timeLineListDataDaoConfig;
	private final DaoConfig listPageDataDaoConfig;
	private final DaoConfig favoritesV16DataDaoConfig;
	private final DaoConfig bookmarksDataDaoConfig;
    private final DaoConfig jsonStringDataDaoConfig;

	private final DaoConfig comicDownloadDataDaoConfig;

	private final DaoConfig comiAccountDataDaoConfig;
    private final DaoConfig followDataDaoConfig;
    private final DaoConfig praiseDataDaoConfig;

	private final DaoConfig comicExtV34DaoConfig;
	private final DaoConfig animeInfoDataDaoConfig;
	private final DaoConfig animeEpisodeDataDaoConfig;
	private final DaoConfig animeRefreshDataDaoConfig;

	private final DaoConfig userInfoPageDataDaoConfig;

	/**
	 * Each DAO is created once in the constructor and shared by every caller of its getter, so all
	 * of those callers see one identity scope.
	 */
	private final ComicDataDao comicDataDao;
	private final EpisodeDataDao episodeDataDao;
	private final FrameDataDao frameDataDao;
	private final AreaV40Dao areaV40Dao;
	private final TimeLineListDataDao timeLineListDataDao;
	private final ListPageDataDao listPageDataDao;
	private final FavoritesV16DataDao favoritesV16DataDao;
	private final BookmarksDataDao bookmarksDataDao;
    private final JsonStringDataDao jsonStringDataDao;

	private final ComicDownloadDataDao comicDownloadDataDao;

	private final ComiAccountDataDao comiAccountDataDao;
    private final FollowDataDao followDataDao;
    private final PraiseDataDao praiseDataDao;

	private final ComicExtV34Dao comicExtV34Dao;
	private final AnimeInfoDataDao animeInfoDataDao;
	private final AnimeEpisodeDataDao animeEpisodeDataDao;
	private final AnimeRefreshDataDao animeRefreshDataDao;

	private final UserInfoPageDataDao userInfoPageDataDao;

	/**
	 * The type argument applies to every DAO of the session alike.
	 */
	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
		Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		// The base class keeps db for session-level work such as running transactions.
		super(db);

		// clone() keeps sessions apart: without it, every session would initialise and share the
		// one DaoConfig in DaoMaster's map, and with it the cache. get() returns null for a class
		// DaoMaster did not register, and clone() on that null throws here.
		comicDataDaoConfig = daoConfigMap.get(ComicDataDao.class).clone();
		// This runs before the DAO constructors below, which receive the config with its scope
		// already set.
		comicDataDaoConfig.initIdentityScope(type);

		episodeDataDaoConfig = daoConfigMap.get(EpisodeDataDao.class).clone();
		episodeDataDaoConfig.initIdentityScope(type);

		frameDataDaoConfig = daoConfigMap.get(FrameDataDao.class).clone();
		frameDataDaoConfig.initIdentityScope(type);

		areaV40DaoConfig = daoConfigMap.get(AreaV40Dao.class).clone();
		areaV40DaoConfig.initIdentityScope(type);

		timeLineListDataDaoConfig = daoConfigMap.get(TimeLineListDataDao.class).clone();
		timeLineListDataDaoConfig.initIdentityScope(type);

		listPageDataDaoConfig = daoConfigMap.get(ListPageDataDao.class).clone();
		listPageDataDaoConfig.initIdentityScope(type);

		favoritesV16DataDaoConfig = daoConfigMap.get(FavoritesV16DataDao.class).clone();
		favoritesV16DataDaoConfig.initIdentityScope(type);

		bookmarksDataDaoConfig = daoConfigMap.get(BookmarksDataDao.class).clone();
		bookmarksDataDaoConfig.initIdentityScope(type);

        jsonStringDataDaoConfig = daoConfigMap.get(JsonStringDataDao.class).clone();
        jsonStringDataDaoConfig.initIdentityScope(type);

		comicDownloadDataDaoConfig = daoConfigMap.get(ComicDownloadDataDao.class).clone();
		comicDownloadDataDaoConfig.initIdentityScope(type);

		comiAccountDataDaoConfig = daoConfigMap.get(ComiAccountDataDao.class).clone();
		comiAccountDataDaoConfig.initIdentityScope(type);

        followDataDaoConfig = daoConfigMap.get(FollowDataDao.class).clone();
        followDataDaoConfig.initIdentityScope(type);

        praiseDataDaoConfig = daoConfigMap.get(PraiseDataDao.class).clone();
        praiseDataDaoConfig.initIdentityScope(type);

		comicExtV34DaoConfig = daoConfigMap.get(ComicExtV34Dao.class).clone();
		comicExtV34DaoConfig.initIdentityScope(type);

		animeInfoDataDaoConfig = daoConfigMap.get(AnimeInfoDataDao.class).clone();
		animeInfoDataDaoConfig.initIdentityScope(type);

		animeEpisodeDataDaoConfig = daoConfigMap.get(AnimeEpisodeDataDao.class).clone();
		animeEpisodeDataDaoConfig.initIdentityScope(type);

		animeRefreshDataDaoConfig = daoConfigMap.get(AnimeRefreshDataDao.class).clone();
		animeRefreshDataDaoConfig.initIdentityScope(type);

        userInfoPageDataDaoConfig = daoConfigMap.get(UserInfoPageDataDao.class).clone();
        userInfoPageDataDaoConfig.initIdentityScope(type);

		// Each DAO receives this session as well as its config, so it keeps a link back to the
		// session that built it.
		comicDataDao = new ComicDataDao(comicDataDaoConfig, this);
		episodeDataDao = new EpisodeDataDao(episodeDataDaoConfig, this);
		frameDataDao = new FrameDataDao(frameDataDaoConfig, this);
		areaV40Dao = new AreaV40Dao(areaV40DaoConfig, this);
		timeLineListDataDao = new TimeLineListDataDao(timeLineListDataDaoConfig, this);
		listPageDataDao = new ListPageDataDao(listPageDataDaoConfig, this);
		favoritesV16DataDao = new FavoritesV16DataDao(favoritesV16DataDaoConfig, this);
		bookmarksDataDao = new BookmarksDataDao(bookmarksDataDaoConfig, this);
        jsonStringDataDao = new JsonStringDataDao(jsonStringDataDaoConfig, this);

		comicDownloadDataDao = new ComicDownloadDataDao(comicDownloadDataDaoConfig, this);

		comiAccountDataDao = new ComiAccountDataDao(comiAccountDataDaoConfig, this);
        followDataDao = new FollowDataDao(followDataDaoConfig, this);
        praiseDataDao = new PraiseDataDao(praiseDataDaoConfig, this);

		comicExtV34Dao = new ComicExtV34Dao(comicExtV34DaoConfig, this);
		animeInfoDataDao = new AnimeInfoDataDao(animeInfoDataDaoConfig, this);
		animeEpisodeDataDao = new AnimeEpisodeDataDao(animeEpisodeDataDaoConfig, this);
		animeRefreshDataDao = new AnimeRefreshDataDao(animeRefreshDataDaoConfig, this);

        userInfoPageDataDao = new UserInfoPageDataDao(userInfoPageDataDaoConfig, this);

		// registerDao maps each entity class to its DAO, so session-level calls such as
		// insert(entity) or load(EpisodeData.class, key) are routed by the entity's class. An
		// entity type missing here cannot be used through those calls.
		registerDao(ComicData.class, comicDataDao);
		registerDao(EpisodeData.class, episodeDataDao);
		registerDao(FrameData.class, frameDataDao);
		registerDao(AreaV40.class, areaV40Dao);
		registerDao(TimeLineListData.class, timeLineListDataDao);
		registerDao(ListPageData.class, listPageDataDao);
		registerDao(FavoritesV16Data.class, favoritesV16DataDao);
		registerDao(BookmarksData.class, bookmarksDataDao);
        registerDao(JsonStringData.class, jsonStringDataDao);

		registerDao(ComicDownloadData.class, comicDownloadDataDao);

		registerDao(ComiAccountData.class, comiAccountDataDao);
        registerDao(FollowData.class, followDataDao);
        registerDao(PraiseData.class, praiseDataDao);

		registerDao(ComicExtV34.class, comicExtV34Dao);
		registerDao(AnimeInfoData.class, animeInfoDataDao);
		registerDao(AnimeEpisodeData.class, animeEpisodeDataDao);
		registerDao(AnimeRefreshData.class, animeRefreshDataDao);

        registerDao(UserInfoPageData.class, userInfoPageDataDao);
	}

	/**
	 * Drops cached entities from every identity scope of this session, so later loads read fresh
	 * rows instead of returning objects already in memory. The rows in the database are not
	 * touched.
	 */
	public void clear()
	{
		comicDataDaoConfig.getIdentityScope().clear();
		episodeDataDaoConfig.getIdentityScope().clear();
		frameDataDaoConfig.getIdentityScope().clear();
		areaV40DaoConfig.getIdentityScope().clear();
		timeLineListDataDaoConfig.getIdentityScope().clear();
		listPageDataDaoConfig.getIdentityScope().clear();
		favoritesV16DataDaoConfig.getIdentityScope().clear();
		bookmarksDataDaoConfig.getIdentityScope().clear();
        jsonStringDataDaoConfig.getIdentityScope().clear();

		comicDownloadDataDaoConfig.getIdentityScope().clear();

		comiAccountDataDaoConfig.getIdentityScope().clear();
        followDataDaoConfig.getIdentityScope().clear();
        praiseDataDaoConfig.getIdentityScope().clear();

		comicExtV34DaoConfig.getIdentityScope().clear();
		animeInfoDataDaoConfig.getIdentityScope().clear();
		animeEpisodeDataDaoConfig.getIdentityScope().clear();
		animeRefreshDataDaoConfig.getIdentityScope().clear();

        userInfoPageDataDaoConfig.getIdentityScope().clear();
	}

	/**
	 * Returns the session's single instance; no new DAO is made per call.
	 */
	public ComicDataDao getComicDataDao()
	{
		return comicDataDao;
	}

	public EpisodeDataDao getEpisodeDataDao()
	{
		return episodeDataDao;
	}

	public FrameDataDao getFrameDataDao()
	{
		return frameDataDao;
	}

	public AreaV40Dao getAreaV40Dao()
	{
		return areaV40Dao;
	}

	public TimeLineListDataDao getTimeLineListDataDao()
	{
		return timeLineListDataDao;
	}

	public ListPageDataDao getListPageDataDao()
	{
		return listPageDataDao;
	}

	public FavoritesV16DataDao getFavoritesV16DataDao()
	{
		return favoritesV16DataDao;
	}

	/**
	 * One-line getters return the constructor-built fields in the same way as the longer ones.
	 */
	public BookmarksDataDao getBookmarksDataDao(){ return bookmarksDataDao; }

    public JsonStringDataDao getJsonStringDataDao(){ return  jsonStringDataDao; }

	public ComicDownloadDataDao getComicDownloadDataDao()
	{
		return comicDownloadDataDao;
	}

	public ComiAccountDataDao getComiAccountDataDao()
	{
		return comiAccountDataDao;
	}

    public FollowDataDao getFollowDataDao()
    {
        return followDataDao;
    }

    public PraiseDataDao getPraiseDataDao()
    {
        return praiseDataDao;
    }

	/**
	 * Same pattern for the fields grouped below.
	 */
	public ComicExtV34Dao getComicExtV34Dao(){ return comicExtV34Dao; }
	public AnimeInfoDataDao getAnimeInfoDataDao(){ return animeInfoDataDao; }
	public AnimeEpisodeDataDao getAnimeEpisodeDataDao(){ return animeEpisodeDataDao; }
	public AnimeRefreshDataDao getAnimeRefreshDataDao(){ return animeRefreshDataDao; }

    /**
     * A new DAO follows the same pattern in this class: a config field, a clone and scope in the
     * constructor, a DAO field, a registerDao call, a line in clear() and a getter.
     */
    public UserInfoPageDataDao getUserInfoPageDataDao() { return userInfoPageDataDao; }
}
