/*
 * Brings an existing local SQLite schema up to date when the app's database version changes,
 * mainly by adding columns with ALTER TABLE and dropping tables that are no longer read. onUpgrade
 * runs the per-table steps (comic, episode, bookmark, favorites, account, praise) in a fixed
 * chain, where each step runs only if the previous one returned true, and then removes old tables.
 * Any failed step, or an old version below 13, ends with every table dropped through DaoMaster.
 * onDowngrade always drops everything and rebuilds through onCreate. Column names come from the
 * generated DAO Properties, so the added columns carry the names those DAOs use.
 */
package com.fentera.comi.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fentera.comi.toolbox.ComiLog;

/**
 * 数据库升级
 *
 */
class ComiDBUpgrade {
    /** tag */
    private final static String TAG     = "ComiDBUpgrade";

    /**
     * Entry point for a version increase. The steps share only the upgrade_sucess flag: a false
     * result from any step skips every later step and leads to the drop of all tables below.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "onUpgrade : oldVersion = " + oldVersion + " , newVersion = " + newVersion);
        // Starts false so that a database older than version 13, which skips the whole block,
        // falls through to the drop-all branch.
        boolean upgrade_sucess  =   false;

        // Example: oldVersion 12 skips the block, so the flag stays false and all tables are
        // dropped. oldVersion 40 runs every step, and each step adds only the columns introduced
        // after version 40.
        if (oldVersion >= 13) {
            /* 更新功能数据库表 */
            upgrade_sucess      =   updateComicTable(db, oldVersion, newVersion);
            if (upgrade_sucess) {
                upgrade_sucess  =   updateEpisodeTable(db, oldVersion, newVersion);
            }
            if (upgrade_sucess) {
                upgrade_sucess  =   updateBookmarkTable(db, oldVersion, newVersion);
            }
            if (upgrade_sucess) {
                upgrade_sucess  =   updateFavoritesTable(db, oldVersion, newVersion);
            }
            if (upgrade_sucess) {
                upgrade_sucess  =   updateAccountTable(db, oldVersion, newVersion);
            }
            if (upgrade_sucess) {
                upgrade_sucess  =   updatePraiseTable(db, oldVersion, newVersion);
            }

            if (upgrade_sucess) {
                // Runs only after every table step succeeded. It returns nothing, so its own
                // errors never change the outcome.
                dropAllUnUseTable(db, oldVersion, newVersion);
            }
        }

        /* Clean all tables if any exception during upgrade */
        if (!upgrade_sucess) {
            // Reached when the version was too old or any step reported failure, which discards
            // all local data in the DaoMaster tables.
            DaoMaster.dropAllTables(db, true);
        }
    }

    /**
     * Builds the full current schema for a new database by passing true to
     * DaoMaster.createAllTables.
     */
    public static void onCreate(SQLiteDatabase db) {
        ComiLog.logDebug(TAG, "onCreate");
        /* 创建所有的表 */
        DaoMaster.createAllTables(db, true);
    }

    /**
     * A lower target version is never migrated. The existing tables are thrown away and the schema
     * is rebuilt from scratch, so all stored rows are lost.
     */
    public static void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "onDowngrade : oldVersion = " + oldVersion + " , newVersion = " + newVersion);
        /* 丢弃 更新 和 创建 */
        DaoMaster.dropAllTables(db, true);
        // Recreates the tables right after the drop so the database is usable again at the lower
        // version.
        onCreate(db);
    }

    /**
     * 将升级代码写在这下面
     * 升级解决数据库向上兼容的问题
     */

    private static boolean updateComicTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "updateComicTable from " + oldVersion + " to " + newVersion);
        // A null database counts as a failed step, so onUpgrade stops the chain and drops all
        // tables.
        if (db == null) {
            ComiLog.logError(TAG, "func updateComicTable : SQLiteDatabase is null");
            return false;
        }

        boolean upgrade_version = false;
        // Only versions 13 and up are migrated here. For lower versions the else branch returns
        // true without changing COMIC_DATA.
        if (oldVersion > 12) {
            upgrade_version = true;
            // Each statement takes its column name from ComicDataDao.Properties, so the new column
            // matches the name the DAO reads and writes.
            String add_update_txt = "ALTER TABLE 'COMIC_DATA' ADD '"
                    + ComicDataDao.Properties.Update_txt.columnName + "' TEXT";

            String add_ext_list = "ALTER TABLE 'COMIC_DATA' ADD '"
                    + ComicDataDao.Properties.Ext_list.columnName + "' TEXT";

            String add_cover_large = "ALTER TABLE 'COMIC_DATA' ADD '"
                    + ComicDataDao.Properties.Cover_large.columnName + "' TEXT";

            String add_auth_id      =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Auth_id.columnName + "' INTEGER";

            String add_auth_icon    =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Auth_icon.columnName + "' TEXT";

            String add_notice       =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Notice.columnName + "' TEXT";

            String add_notice_icon  =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Notice_icon.columnName + "' TEXT";

            String add_rating       =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Rating.columnName + "' TEXT";

            String add_summary_lite =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Summary_lite.columnName + "' TEXT";

            String add_flag         =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Flag.columnName + "' TEXT";

            String add_avatar       =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Avatar.columnName + "' TEXT";

            String add_actor_list   =   "ALTER TABLE 'COMIC_DATA' ADD '"
                                    +   ComicDataDao.Properties.Actor_list.columnName + "' TEXT";

            try {
                // The guards are not exclusive, so an old database passes through every later
                // threshold. Example: oldVersion 20 skips the <17 and <18 blocks, then adds
                // summary_lite, flag, avatar and actor_list.
                if (oldVersion < 17) {
                    db.execSQL(add_update_txt);
                    db.execSQL(add_ext_list);
                    db.execSQL(add_cover_large);
                    db.execSQL(add_auth_id);
                    db.execSQL(add_auth_icon);
                    db.execSQL(add_notice);
                    db.execSQL(add_notice_icon);
                }

                if (oldVersion < 18) {
                    db.execSQL(add_rating);
                }

                if (oldVersion < 21) {
                    db.execSQL(add_summary_lite);
                }

                if (oldVersion < 23) {
                    db.execSQL(add_flag);
                }

                if (oldVersion < 32) {
                    db.execSQL(add_avatar);
                }

                if (oldVersion < 45) {
                    db.execSQL(add_actor_list);
                }

                ComiLog.logDebug(TAG, "updateComicTable finish");
            } catch (SQLiteException exc){
                exc.printStackTrace();
                upgrade_version = false;
                ComiLog.logError(TAG, "handle SQLiteException on updateComicTable, db version = " + oldVersion + "," + newVersion);
            }
        } else {
            upgrade_version = true;
        }

        return upgrade_version;
    }

    /**
     * Adds EPISODE_DATA columns by version threshold, using the same pattern and failure handling
     * as updateComicTable. Example: oldVersion 25 adds url, vip and product.
     */
    private static boolean updateEpisodeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "updateEpisodeTable from " + oldVersion + " to " + newVersion);
        if (db == null) {
            ComiLog.logError(TAG, "func updateEpisodeTable : SQLiteDatabase is null");
            return false;
        }

        boolean upgrade_version = false;
        if (oldVersion > 12) {
            upgrade_version = true;
            String add_ep_total_size = "ALTER TABLE 'EPISODE_DATA' ADD '"
                    + EpisodeDataDao.Properties.Ep_total_size.columnName + "' INTEGER";

            String add_update_time = "ALTER TABLE 'EPISODE_DATA' ADD '"
                    + EpisodeDataDao.Properties.Update_time.columnName + "' INTEGER";

            String add_comment_count    =   "ALTER TABLE 'EPISODE_DATA' ADD '"
                                        +   EpisodeDataDao.Properties.Comment_count.columnName + "' INTEGER";

            String add_url              =   "ALTER TABLE 'EPISODE_DATA' ADD '"
                                        + EpisodeDataDao.Properties.Url.columnName + "' TEXT";

            String add_vip              =   "ALTER TABLE 'EPISODE_DATA' ADD '"
                                        + EpisodeDataDao.Properties.Vip.columnName + "' TEXT";

            String add_product          =   "ALTER TABLE 'EPISODE_DATA' ADD '"
                                        + EpisodeDataDao.Properties.Product.columnName + "' TEXT";
            try {
                if (oldVersion < 14) {
                    db.execSQL(add_ep_total_size);
                }
                if (oldVersion < 20) {
                    db.execSQL(add_update_time);
                }
                if (oldVersion < 24) {
                    db.execSQL(add_comment_count);
                }
                if (oldVersion < 27) {
                    db.execSQL(add_url);
                }

                // vip and product were introduced together, so both are added under one threshold.
                if (oldVersion < 44) {
                    db.execSQL(add_vip);
                    db.execSQL(add_product);
                }
                ComiLog.logDebug(TAG, "updateEpisodeTable finish");
            } catch (SQLiteException exc){
                exc.printStackTrace();
                upgrade_version = false;
                ComiLog.logError(TAG, "handle SQLiteException on updateEpisodeTable, db version = " + oldVersion + "," + newVersion);
            }
        } else {
            upgrade_version = true;
        }

        return upgrade_version;
    }

    /**
     * Adds BOOKMARKS_DATA columns with DEFAULT clauses, so existing rows receive values instead of
     * NULL.
     */
    private static boolean updateBookmarkTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "updateBookmarkTable from " + oldVersion + " to " + newVersion);
        if (db == null) {
            ComiLog.logError(TAG, "func updateBookmarkTable : SQLiteDatabase is null");
            return false;
        }

        boolean upgrade_version = false;
        if (oldVersion > 12) {
            upgrade_version = true;
            // Existing bookmarks get ccid 'account_ccid_local', and sync_status and mark_for both
            // default to 1, as shown in the statements below.
            String add_ccid =   "ALTER TABLE 'BOOKMARKS_DATA' ADD '"
                            +   BookmarksDataDao.Properties.Ccid.columnName + "' TEXT"
                            +   " DEFAULT 'account_ccid_local'";

            String add_sync_status  =   "ALTER TABLE 'BOOKMARKS_DATA' ADD '"
                                    +   BookmarksDataDao.Properties.Sync_status.columnName + "' INTEGER"
                                    +   " DEFAULT 1";

            String add_mark_for     =   "ALTER TABLE 'BOOKMARKS_DATA' ADD '"
                                    +   BookmarksDataDao.Properties.Mark_for.columnName + "' INTEGER"
                                    +   " DEFAULT 1";
            try {
                // A database older than 16 gets both account columns, and it also meets the <39
                // threshold, so it gets mark_for too.
                if (oldVersion < 16) {
                    db.execSQL(add_ccid);
                    db.execSQL(add_sync_status);
                }
                if (oldVersion < 39) {
                    db.execSQL(add_mark_for);
                }
                ComiLog.logDebug(TAG, "updateBookmarkTable finish");
            } catch (SQLiteException exc){
                exc.printStackTrace();
                ComiLog.logError(TAG, "handle SQLiteException , db version = " + oldVersion + "," + newVersion);
                upgrade_version = false;
            }
        } else {
            upgrade_version = true;
        }

        return upgrade_version;
    }

    /**
     * Migrates favorites. Databases older than 16 have their FAVORITES_DATA rows copied into
     * FAVORITES_V16_DATA, and later ones have columns added to FAVORITES_V16_DATA. Below 13, the
     * old table is simply dropped.
     */
    private static boolean updateFavoritesTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "updateFavoritesTable from " + oldVersion + " to " + newVersion);
        if (db == null) {
            ComiLog.logError(TAG, "func updateFavoritesTable : SQLiteDatabase is null");
            return false;
        }

        boolean upgrade_version = false;
        if (oldVersion > 12) {
            upgrade_version = true;
            try {
                // The copy path writes notify_ep, favor_ep_id and favor_operate_pos directly in
                // each insert, so it runs none of the ALTERs in the else branch.
                if (oldVersion < 16) {
                    /* 创建新表 FAVORITES_V16_DATA */
                    FavoritesV16DataDao.createTable(db, true);

                    /* 这里需要将老版本的数据迁移到新表中 */
                    Cursor cursor = db.rawQuery("SELECT * FROM 'FAVORITES_DATA'", null);
                    // Copies one old row per iteration. Only COMIC_ID and FAVOR_TIME are read from
                    // the old table; every other column gets a fixed value.
                    while (cursor.moveToNext()) {
                        ContentValues value = new ContentValues();
                        value.put(FavoritesV16DataDao.Properties.Comic_id.columnName, cursor.getLong(cursor.getColumnIndex("COMIC_ID")));
                        value.put(FavoritesV16DataDao.Properties.Favor_time.columnName, cursor.getLong(cursor.getColumnIndex("FAVOR_TIME")));
                        // Old rows are stamped as favor_type 1, owned by the local ccid, with
                        // sync_status 1 and zero or empty episode and position fields.
                        value.put(FavoritesV16DataDao.Properties.Favor_type.columnName, 1);
                        value.put(FavoritesV16DataDao.Properties.Ccid.columnName, "account_ccid_local");
                        value.put(FavoritesV16DataDao.Properties.Sync_status.columnName, 1);
                        value.put(FavoritesV16DataDao.Properties.Notify_ep.columnName, 0L);
                        value.put(FavoritesV16DataDao.Properties.Favor_ep_id.columnName, 0L);
                        value.put(FavoritesV16DataDao.Properties.Favor_operate_pos.columnName, "");

                        // SQLiteDatabase.insert reports failure through its return value rather
                        // than an SQLiteException, and that value is not checked here.
                        db.insert("FAVORITES_V16_DATA", null, value);
                    }

                    // The cursor is closed before FAVORITES_DATA is dropped.
                    cursor.close();

                    /* 老版本的数据移动到新表后，就可以将老版本的彻底删除 */
                    db.execSQL("DROP TABLE IF EXISTS 'FAVORITES_DATA'");
                } else {
                    // Version 16 and later already have FAVORITES_V16_DATA, so only the columns
                    // added after the stored version are appended.
                    String add_notify_ep    =   "ALTER TABLE 'FAVORITES_V16_DATA' ADD '"
                                            +   FavoritesV16DataDao.Properties.Notify_ep.columnName + "' INTEGER";

                    String add_favor_ep_id  =   "ALTER TABLE 'FAVORITES_V16_DATA' ADD '"
                                            +   FavoritesV16DataDao.Properties.Favor_ep_id.columnName + "' INTEGER";

                    String add_favor_operate_pos = "ALTER TABLE 'FAVORITES_V16_DATA' ADD '"
                                                 + FavoritesV16DataDao.Properties.Favor_operate_pos.columnName + "' TEXT";

                    String refresh_data_status = "UPDATE 'FAVORITES_V16_DATA' SET "
                                               + FavoritesV16DataDao.Properties.Sync_status.columnName
                                               + " = 1";

                    String add_favor_for    =   "ALTER TABLE 'FAVORITES_V16_DATA' ADD '"
                                            +   FavoritesV16DataDao.Properties.Favor_for.columnName + "' INTEGER DEFAULT 1";

                    if (oldVersion < 33) {
                        db.execSQL(add_notify_ep);
                    }
                    if (oldVersion < 34) {
                        db.execSQL(add_favor_ep_id);
                        db.execSQL(add_favor_operate_pos);
                    }
                    if (oldVersion < 35) {
                        // Below version 35, sync_status is reset to 1 on every existing row, with
                        // no WHERE clause.
                        db.execSQL(refresh_data_status);
                    }
                    if (oldVersion < 39) {
                        // favor_for uses DEFAULT 1, so existing favorites read as 1 after the
                        // column is added.
                        db.execSQL(add_favor_for);
                    }
                }
                ComiLog.logDebug(TAG, "updateFavoritesTable finish");
            } catch (SQLiteException exc) {
                exc.printStackTrace();
                upgrade_version = false;
                ComiLog.logError(TAG, "handle SQLiteException , db version = " + oldVersion + "," + newVersion);
            }

        } else {
            // Versions up to 12 keep no favorites. The old table is dropped, and the step still
            // reports success unless the DROP throws.
            try {
                /* 老版本的数据直接丢弃 */
                db.execSQL("DROP TABLE IF EXISTS 'FAVORITES_DATA'");
                upgrade_version = true;
            } catch (SQLiteException exc) {
                exc.printStackTrace();
                upgrade_version = false;
                ComiLog.logError(TAG, "handle SQLiteException , db version = " + oldVersion + "," + newVersion);
            }
        }

        return upgrade_version;
    }

    /**
     * Adds COMI_ACCOUNT_DATA columns. Its threshold differs from the other steps: versions 13 to
     * 15 return true without any ALTER.
     */
    private static boolean updateAccountTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "updateAccountTable from " + oldVersion + " to " + newVersion);
        if (db == null) {
            ComiLog.logError(TAG, "func updateAccountTable : SQLiteDatabase is null");
            return false;
        }

        boolean upgrade_version = false;
        // Example: oldVersion 37 adds birthday, vip, level_info, short_desc and show_subscribe.
        if (oldVersion > 15) {
            upgrade_version = true;
            String add_author_id    =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Author_id.columnName + "' INTEGER";

            String add_avatar       =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Avatar.columnName + "' TEXT";

            String add_token        =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Token.columnName + "' TEXT";

            String add_phone_bind   =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Phone_bind.columnName + "' TEXT";

            String add_birthday     =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Birthday.columnName + "' INTEGER";

            String add_vip          =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Vip.columnName + "' TEXT";

            String add_level_info   =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Level_info.columnName + "' TEXT";

            String add_short_desc   =   "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                    +   ComiAccountDataDao.Properties.Short_desc.columnName + "' TEXT";

            String add_show_subscribe = "ALTER TABLE 'COMI_ACCOUNT_DATA' ADD '"
                                      + ComiAccountDataDao.Properties.Show_subscribe.columnName + "' INTEGER";

            try {
                if (oldVersion < 26) {
                    db.execSQL(add_author_id);
                }

                if (oldVersion < 32) {
                    db.execSQL(add_avatar);
                }

                if (oldVersion < 36) {
                    db.execSQL(add_token);
                }

                if (oldVersion < 37) {
                    db.execSQL(add_phone_bind);
                }

                if (oldVersion < 38) {
                    db.execSQL(add_birthday);
                }

                if (oldVersion < 41) {
                    db.execSQL(add_vip);
                }

                if (oldVersion < 42) {
                    db.execSQL(add_level_info);
                }

                // short_desc and show_subscribe share the version-45 threshold and are added
                // together.
                if (oldVersion < 45) {
                    db.execSQL(add_short_desc);
                    db.execSQL(add_show_subscribe);
                }

                ComiLog.logDebug(TAG, "updateAccountTable finish");
            } catch (SQLiteException exc){
                exc.printStackTrace();
                upgrade_version = false;
                ComiLog.logError(TAG, "handle SQLiteException on updateAccountTable, db version = " + oldVersion + "," + newVersion);
            }
        } else {
            upgrade_version = true;
        }

        return upgrade_version;
    }

    /**
     * Adds PRAISE_DATA columns only when the stored version is above 25. Any lower version
     * reaching this step returns true with no change.
     */
    private static boolean updatePraiseTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        ComiLog.logDebug(TAG, "updatePraiseTable from " + oldVersion + " to " + newVersion);
        if (db == null) {
            ComiLog.logError(TAG, "func updatePraiseTable : SQLiteDatabase is null");
            return false;
        }

        boolean upgrade_version = false;
        // Example: oldVersion 30 adds cctoken, user_type and praise_time.
        if (oldVersion > 25) {
            upgrade_version = true;
            String add_reply_id =   "ALTER TABLE 'PRAISE_DATA' ADD '"
                                +   PraiseDataDao.Properties.Reply_id.columnName + "' INTEGER";

            String add_update_time =   "ALTER TABLE 'PRAISE_DATA' ADD '"
                                   +   PraiseDataDao.Properties.Update_time.columnName + "' INTEGER";

            String add_cctoken =   "ALTER TABLE 'PRAISE_DATA' ADD '"
                               +   PraiseDataDao.Properties.Cctoken.columnName + "' TEXT";

            String add_user_type =   "ALTER TABLE 'PRAISE_DATA' ADD '"
                                 +   PraiseDataDao.Properties.User_type.columnName + "' INTEGER";

            String add_praise_time    =   "ALTER TABLE 'PRAISE_DATA' ADD '"
                                      +   PraiseDataDao.Properties.Praise_time.columnName + "' INTEGER";

            try {
                if (oldVersion < 29) {
                    db.execSQL(add_reply_id);
                }
                if (oldVersion < 30) {
                    db.execSQL(add_update_time);
                }
                if (oldVersion < 31) {
                    db.execSQL(add_cctoken);
                    db.execSQL(add_user_type);
                }
                if (oldVersion < 34) {
                    db.execSQL(add_praise_time);
                }

                ComiLog.logDebug(TAG, "updatePraiseTable finish");
            } catch (SQLiteException exc){
                exc.printStackTrace();
                upgrade_version = false;
                ComiLog.logError(TAG, "handle SQLiteException on updatePraiseTable, db version = " + oldVersion + "," + newVersion);
            }
        } else {
            upgrade_version = true;
        }

        return upgrade_version;
    }

    /**
     * Removes tables that later versions no longer use. Failures are only logged and never change
     * onUpgrade's result.
     */
    private static void dropAllUnUseTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            ComiLog.logError(TAG, "func dropAllUnUseTable : SQLiteDatabase is null");
            return;
        }
        // All drops share one try block, so an exception from one DROP skips every drop after it.
        try {
            /* 删除不再使用的旧表 */
            if (oldVersion < 28) {
                // IF EXISTS keeps the statement from failing when the table was never created or
                // was already removed.
                db.execSQL("DROP TABLE IF EXISTS \"EPISODE_EXT_INFO_DATA\"");
                ComiLog.logDebug(TAG, "drop old episode ext info : success !");

                db.execSQL("DROP TABLE IF EXISTS \"COMMENT_PRAISE_DATA\"");
                ComiLog.logDebug(TAG, "drop comment praise : success !");

                db.execSQL("DROP TABLE IF EXISTS \"RANK_LIST_DATA\"");
                ComiLog.logDebug(TAG, "drop rank : success !");

                db.execSQL("DROP TABLE IF EXISTS \"POST_DATA\"");
                ComiLog.logDebug(TAG, "drop old post info : success !");
            }
            // Like the table steps, these thresholds accumulate. A database below 28 also loses
            // the tables listed under 34, 40, 43 and 45.
            if (oldVersion < 34) {
                db.execSQL("DROP TABLE IF EXISTS \"COMIC_EXT_INFO_DATA\"");
                ComiLog.logDebug(TAG, "drop old comic ext info : success !");
            }
            if (oldVersion < 40) {
                db.execSQL("DROP TABLE IF EXISTS \"HOME_PAGE_AREA_DATA\"");
                ComiLog.logDebug(TAG, "drop old homepage area : success");
            }
            if (oldVersion < 43) {
                db.execSQL("DROP TABLE IF EXISTS \"COMMENT_DATA\"");
                ComiLog.logDebug(TAG, "drop old comment info : success !");
            }
            if (oldVersion < 45) {
                db.execSQL("DROP TABLE IF EXISTS \"AUTHOR_PAGE_DATA\"");
                ComiLog.logDebug(TAG, "drop old author page : success !");
            }
        } catch (SQLiteException exc) {
            exc.printStackTrace();
            ComiLog.logError(TAG, "handle SQLiteException on dropAllUnUseTable , db version = " + oldVersion + "," + newVersion);
        }
    }
}
