/*
 * Keeps the greenDAO schema metadata for the app's database and hands out sessions built on it.
 * The constructor records one configuration per DAO class, and newSession turns those
 * configurations into a DaoSession over the same database. SCHEMA_VERSION is the version the
 * nested open helpers report to SQLiteOpenHelper, so Android compares it with the stored version
 * and sends table creation, upgrade and downgrade to ComiDBUpgrade. createAllTables and
 * dropAllTables cover the same tables the constructor registers.
 */
package com.fentera.comi.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose stored database
	 * is older. A stored version above it triggers onDowngrade instead.
	 */
	public static final int SCHEMA_VERSION = 45;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists)
	{
		// With ifNotExists true, each CREATE gets IF NOT EXISTS, so a database that already has
		// some of these tables only gains the missing ones. With false, an existing table makes
		// execSQL throw and stops the remaining creates.
		ComicDataDao.createTable(db, ifNotExists);
		EpisodeDataDao.createTable(db, ifNotExists);
		FrameDataDao.createTable(db, ifNotExists);
		AreaV40Dao.createTable(db, ifNotExists);
		TimeLineListDataDao.createTable(db, ifNotExists);
		ListPageDataDao.createTable(db, ifNotExists);
		FavoritesV16DataDao.createTable(db, ifNotExists);
		BookmarksDataDao.createTable(db, ifNotExists);
        JsonStringDataDao.createTable(db, ifNotExists);

		ComicDownloadDataDao.createTable(db, ifNotExists);

		ComiAccountDataDao.createTable(db, ifNotExists);
        FollowDataDao.createTable(db, ifNotExists);
        PraiseDataDao.createTable(db, ifNotExists);

		ComicExtV34Dao.createTable(db, ifNotExists);
		AnimeInfoDataDao.createTable(db, ifNotExists);
		AnimeEpisodeDataDao.createTable(db, ifNotExists);
		AnimeRefreshDataDao.createTable(db, ifNotExists);

        UserInfoPageDataDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists)
	{
		// With ifExists false, a missing table makes execSQL throw and skips the drops after it. A
		// new DAO has to be added here, in createAllTables and in the constructor.
		ComicDataDao.dropTable(db, ifExists);
		EpisodeDataDao.dropTable(db, ifExists);
		FrameDataDao.dropTable(db, ifExists);
		AreaV40Dao.dropTable(db, ifExists);
		TimeLineListDataDao.dropTable(db, ifExists);
		ListPageDataDao.dropTable(db, ifExists);
		FavoritesV16DataDao.dropTable(db, ifExists);
		BookmarksDataDao.dropTable(db, ifExists);
        JsonStringDataDao.dropTable(db, ifExists);

		ComicDownloadDataDao.dropTable(db, ifExists);

		ComiAccountDataDao.dropTable(db, ifExists);
        FollowDataDao.dropTable(db, ifExists);
        PraiseDataDao.dropTable(db, ifExists);

		ComicExtV34Dao.dropTable(db, ifExists);
		AnimeInfoDataDao.dropTable(db, ifExists);
		AnimeEpisodeDataDao.dropTable(db, ifExists);
		AnimeRefreshDataDao.dropTable(db, ifExists);

        UserInfoPageDataDao.dropTable(db, ifExists);
	}

	/**
	 * Concrete helper the app can instantiate; all schema changes go through ComiDBUpgrade.
	 */
	public static class DevOpenHelper extends OpenHelper
	{
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * Runs ComiDBUpgrade's migration for the old and new version pair, then runs the same
		 * onCreate step a fresh install gets. anyVersion is the new version, SCHEMA_VERSION.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int anyVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + anyVersion + " by dropping all tables");
			ComiDBUpgrade.onUpgrade(db, oldVersion, anyVersion);
			onCreate(db);
		}

		/**
		 * Overrides SQLiteOpenHelper's default, which throws when the stored version is newer, and
		 * leaves that case to ComiDBUpgrade.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			ComiDBUpgrade.onDowngrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Fixes the version given to SQLiteOpenHelper at SCHEMA_VERSION; subclasses must supply
	 * onUpgrade.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper
	{
		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this only when the database has no version yet. Creation is
		 * delegated to ComiDBUpgrade rather than to createAllTables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			ComiDBUpgrade.onCreate(db);
		}

	}

	/**
	 * registerDaoClass builds each DAO's DaoConfig (table and column metadata) and stores it in
	 * daoConfigMap. DaoSession looks up every one of its DAOs in that map, so a DAO left out here
	 * makes session construction fail.
	 */
	public DaoMaster(SQLiteDatabase db)
	{
		super(db, SCHEMA_VERSION);
		registerDaoClass(ComicDataDao.class);
		registerDaoClass(EpisodeDataDao.class);
		registerDaoClass(FrameDataDao.class);
		registerDaoClass(AreaV40Dao.class);
		registerDaoClass(TimeLineListDataDao.class);
		registerDaoClass(ListPageDataDao.class);
		registerDaoClass(FavoritesV16DataDao.class);
		registerDaoClass(BookmarksDataDao.class);
        registerDaoClass(JsonStringDataDao.class);

		registerDaoClass(ComicDownloadDataDao.class);

		registerDaoClass(ComiAccountDataDao.class);
        registerDaoClass(FollowDataDao.class);
        registerDaoClass(PraiseDataDao.class);

		registerDaoClass(ComicExtV34Dao.class);
		registerDaoClass(AnimeInfoDataDao.class);
		registerDaoClass(AnimeEpisodeDataDao.class);
		registerDaoClass(AnimeRefreshDataDao.class);

        registerDaoClass(UserInfoPageDataDao.class);
	}

	/**
	 * The default Session scope caches loaded entities for the whole session, so loading the same
	 * key twice gives back the same object until clear() is called.
	 */
	public DaoSession newSession()
	{
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	/**
	 * Lets the caller pick the identity scope that every DAO of the new session will use.
	 */
	public DaoSession newSession(IdentityScopeType type)
	{
		return new DaoSession(db, type, daoConfigMap);
	}

}
