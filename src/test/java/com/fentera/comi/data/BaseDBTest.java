/*
 * Exercises BaseDB and UserDB on the "fentera_db" SQLite file. dropSession closes the database
 * held in BaseDB's static DAO_SESSION, clears that field and ComiUser.APP_CONTEXT, and leaves the
 * file on disk. The next getSession then opens the file again and upgrades it if its version is
 * old. Each test calls it first and @After calls it again, so no open database passes from one
 * test to the next. One test writes a favourite, a bookmark, a comic list and an account, drops
 * the session and reads them back. The other two write a file by hand at version 15 or 12 before
 * the first getSession and check what the upgrade keeps.
 */
package com.fentera.comi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.data.UserDB;
import com.fentera.comi.user.model.ComiAccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The greenDAO store "fentera_db": data kept over a restart, and a database of an older schema. */
@RunWith(RobolectricTestRunner.class)
public class BaseDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeSession() throws Exception {
        dropSession();
    }

    /** What a process restart does to the store: the open database goes, the file stays. */
    private static void dropSession() throws Exception {
        // DAO_SESSION is private and static, so it is read and cleared by reflection with a null
        // instance.
        Field f = BaseDB.class.getDeclaredField("DAO_SESSION");
        f.setAccessible(true);
        Object session = f.get(null);
        // Null when no session was opened yet; otherwise its database is closed before the
        // reference is dropped.
        if (session != null) {
            ((com.fentera.comi.data.db.DaoSession) session).getDatabase().close();
        }
        f.set(null, null);
        ComiUser.APP_CONTEXT = null; // the context MainActivity hands the account part goes too
    }

    @Test
    public void favouritesBookmarksListsAndAccountSurviveARestart() throws Exception {
        dropSession();
        assertNotNull(BaseDB.getSession(context)); // as MainActivity opens it

        Favorites fav = new Favorites();
        fav.mID = 101;
        fav.mFavorTime = 1500000000L;
        assertNotNull(UserDB.insertFavorites(fav));
        Bookmark mark = new Bookmark();
        mark.mID = 101;
        mark.mEpisodeID = 7;
        assertTrue(UserDB.insertBookmark(mark));
        // The list is stored under a type, a period and 3, and read back later with all three.
        assertTrue(BaseDB.insertComicList("rank", "week", 3, "{\"list\":[101]}"));
        ComiAccountInfo account = new ComiAccountInfo();
        account.mUserID = "u42";
        account.mUserName = "Reader";
        UserDB.insertAccount(account);

        dropSession();
        assertNull(UserDB.loadAccount()); // no session until the app opens it again
        BaseDB.getSession(context);

        // Reading only works after getSession has opened the file again.
        List<Favorites> favs = UserDB.loadFavorites(null, 0, 1);
        assertEquals(1, favs.size());
        assertEquals(101, favs.get(0).mID);
        // The favourite was inserted with no ccid and comes back under "account_ccid_local".
        assertEquals("account_ccid_local", favs.get(0).mCCID);
        List<Bookmark> marks = UserDB.loadBookmark(null, 0, false);
        assertEquals(1, marks.size());
        assertEquals(7, marks.get(0).mEpisodeID);
        // A bookmark saved without a type comes back as BOOKMARK_TYPE_READ_CLICK.
        assertEquals(Bookmark.BOOKMARK_TYPE_READ_CLICK, marks.get(0).mMarkType);
        assertEquals("{\"list\":[101]}", BaseDB.queryComicList("rank", "week", 3));
        // The same type and number with another period finds nothing, so all three parts of the
        // key count.
        assertNull(BaseDB.queryComicList("rank", "month", 3));
        ComiAccountInfo loaded = UserDB.loadAccount();
        assertEquals("u42", loaded.mUserID);
        assertEquals("Reader", loaded.mUserName);
    }

    @Test
    public void aVersion15DatabaseIsUpgradedAndKeepsItsData() throws Exception {
        dropSession();
        // The same path that getSession opens, so the hand-made tables are what it finds.
        File file = context.getDatabasePath("fentera_db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // These tables follow an older layout: no ccid or sync columns yet, plus FAVORITES_DATA
        // and POST_DATA.
        old.execSQL("CREATE TABLE \"COMIC_DATA\" (\"COMIC_ID\" INTEGER PRIMARY KEY UNIQUE ,\"TITLE\" TEXT,\"AUTHOR\" TEXT,"
                + "\"SOURCE\" TEXT,\"SUMMARY\" TEXT,\"COVER_URL\" TEXT,\"INFO_UPDATE_TIME\" INTEGER,\"LIST_UPDATE_TIME\" INTEGER,"
                + "\"WEEKDAY\" INTEGER,\"VECWEEKDAY\" TEXT)");
        old.execSQL("CREATE TABLE \"EPISODE_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"EP_ID\" INTEGER NOT NULL ,"
                + "\"COMIC_ID\" INTEGER NOT NULL ,\"TITLE\" TEXT,\"POSTER\" TEXT,\"ORDER\" INTEGER,\"UPDATE_DATE\" TEXT,\"EP_TOTAL_SIZE\" INTEGER)");
        old.execSQL("CREATE TABLE \"BOOKMARKS_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,"
                + "\"EP_ID\" INTEGER NOT NULL ,\"MARK_TIME\" INTEGER NOT NULL ,\"MARK_POS\" INTEGER NOT NULL ,\"MARK_TYPE\" INTEGER NOT NULL )");
        old.execSQL("CREATE TABLE \"FAVORITES_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,\"FAVOR_TIME\" INTEGER NOT NULL )");
        old.execSQL("CREATE TABLE \"POST_DATA\" (\"_id\" INTEGER PRIMARY KEY)");
        old.execSQL("INSERT INTO \"COMIC_DATA\" (\"COMIC_ID\",\"TITLE\",\"INFO_UPDATE_TIME\",\"LIST_UPDATE_TIME\") VALUES (?,?,?,?)",
                new Object[]{55, "Old Comic", 1400000000L, 1400000000L});
        old.execSQL("INSERT INTO \"EPISODE_DATA\" (\"EP_ID\",\"COMIC_ID\",\"TITLE\",\"ORDER\",\"EP_TOTAL_SIZE\") VALUES (?,?,?,?,?)",
                new Object[]{2, 55, "Ep 2", 2, 350});
        old.execSQL("INSERT INTO \"BOOKMARKS_DATA\" (\"COMIC_ID\",\"EP_ID\",\"MARK_TIME\",\"MARK_POS\",\"MARK_TYPE\") VALUES (?,?,?,?,?)",
                new Object[]{55, 2, 1400000000L, 4, 1});
        old.execSQL("INSERT INTO \"FAVORITES_DATA\" (\"COMIC_ID\",\"FAVOR_TIME\") VALUES (?,?)", new Object[]{55, 1400000000L});
        // Sets SQLite's user_version to 15, the number the upgrade starts from when getSession
        // opens the file.
        old.setVersion(15);
        old.close();

        SQLiteDatabase db = BaseDB.getSession(context).getDatabase();
        // After the upgrade, the file reports version 45.
        assertEquals(45, db.getVersion());

        List<Favorites> favs = UserDB.loadFavorites(null, 1, 1);
        assertEquals(1, favs.size());
        assertEquals(55, favs.get(0).mID);
        assertEquals(1400000000L, favs.get(0).mFavorTime);
        List<Bookmark> marks = UserDB.loadBookmark(null, 1, false); // ccid and sync_status got their defaults
        assertEquals(1, marks.size());
        assertEquals(2, marks.get(0).mEpisodeID);
        assertEquals(1, marks.get(0).mMarkFor);
        assertEquals("Old Comic", BaseDB.queryComic(55).comic_title);
        assertEquals("Ep 2", BaseDB.queryComicEpisode(55, 2).ep_title);
        // The favourite still loads even though FAVORITES_DATA is gone, so its rows were moved
        // during the upgrade; POST_DATA is dropped, and COMI_ACCOUNT_DATA is created.
        assertFalse(tableExists(db, "FAVORITES_DATA"));
        assertFalse(tableExists(db, "POST_DATA"));
        assertTrue(tableExists(db, "COMI_ACCOUNT_DATA"));
    }

    @Test
    public void aDatabaseOlderThanVersion13StartsEmpty() throws Exception {
        dropSession();
        File file = context.getDatabasePath("fentera_db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE \"BOOKMARKS_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL)");
        old.execSQL("INSERT INTO \"BOOKMARKS_DATA\" (\"COMIC_ID\") VALUES (?)", new Object[]{55});
        // Version 12 is below 13, so the old bookmark row is expected to be gone after getSession.
        old.setVersion(12);
        old.close();

        BaseDB.getSession(context);
        assertTrue(UserDB.loadBookmark(null, 0, true).isEmpty());
        Bookmark mark = new Bookmark();
        mark.mID = 9;
        assertTrue(UserDB.insertBookmark(mark)); // the rebuilt table takes new rows
    }

    /**
     * A table exists when sqlite_master has a row of type table with that name; the cursor is
     * closed in finally on every path.
     */
    private static boolean tableExists(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
