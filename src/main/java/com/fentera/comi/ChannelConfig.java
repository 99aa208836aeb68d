package com.fentera.comi;

import android.content.Context;

import com.fentera.comi.adapter.RootPageAdapter;
import com.fentera.comi.fragment.BookCaseFragment;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.DailyFragment;
import com.fentera.comi.fragment.HomeFragment;
import com.fentera.comi.fragment.MineFragment;
import com.fentera.comi.view.interfaces.IMainExecuteListener;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;

/**
 * This channel's main page: its four tabs and the pages each tab's pager holds (RootPageAdapter
 * page codes), and the hooks MainActivity calls when the app's core starts and ends.
 */
public class ChannelConfig extends BaseChannelConfig {

    private static final int[] HOME_PAGES = {
            RootPageAdapter.PAGE_REC_COMIC,
            RootPageAdapter.PAGE_REC_NEW,
            RootPageAdapter.PAGE_CATEGORY_COMIC,
    };

    private static final int[] DAILY_PAGES = {
            RootPageAdapter.PAGE_POST_HOT,
            RootPageAdapter.PAGE_POST_COMMUNITY,
            RootPageAdapter.PAGE_POST_IRRIGATION,
    };

    private static final int[] BOOKCASE_PAGES = {
            RootPageAdapter.PAGE_FAVORITES,
            RootPageAdapter.PAGE_BOOKMARK,
            RootPageAdapter.PAGE_OFFLINE,
    };

    /**
     * The tabs in MainActivity's order (IDX_HOME_PAGE, IDX_SOCIAL, IDX_BOOK_CASE, IDX_MINE). The
     * tabs are the same on a first launch.
     */
    public static ComiFragmentBase[] getRootFragments(IMainExecuteListener mainExecuteLis,
                                                      AbstractLinkageScrollListener linkageScrollLis,
                                                      boolean isFirstLaunch) {
        return new ComiFragmentBase[]{
                HomeFragment.newInstance(linkageScrollLis),
                DailyFragment.newInstance(linkageScrollLis, mainExecuteLis),
                BookCaseFragment.newInstance(mainExecuteLis),
                MineFragment.newInstance(mainExecuteLis),
        };
    }

    public static int[] getHomeFragmentPages() {
        return HOME_PAGES;
    }

    public static int[] getDailyFragmentPages() {
        return DAILY_PAGES;
    }

    public static int[] getBookcaseFragmentPages() {
        return BOOKCASE_PAGES;
    }

    /** Before the app's services start; this channel brings no SDK of its own. */
    public static void coreInit(Context context) {
    }

    /** After the database is open; nothing of this channel's waits on it. */
    public static void coreStart(Context context) {
    }

    /** When the app exits. */
    public static void coreFinish(Context context) {
    }
}
