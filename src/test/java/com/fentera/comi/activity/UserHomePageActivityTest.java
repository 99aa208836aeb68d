/*
 * Exercises UserHomePageActivity against the stub servers that HomeTesting.setUp prepares; setUp
 * also opens the database session and the account module and clears any logged-in account. open()
 * builds a page from an intent that carries a user id and a user type. shows() lays out the whole
 * window and searches the texts that HomeTesting collects from it. One test logs in, favours a
 * comic and commits a post before opening its own page; another opens an author page and an id the
 * server doesn't know. The last recreates the activity and checks every profile fragment in it,
 * restored ones too.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.task.SyncTask;
import com.fentera.comi.user.task.UserDataTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A user's page: profile, works, favourites and posts from the server; an unknown user. */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        UserCache.resetAccount();
    }

    /**
     * The tests pass type 0 with reader ids and type 1 with the author id 9001; the null is the
     * middle page parameter.
     */
    private static UserHomePageActivity open(long userId, int userType) {
        return Robolectric.buildActivity(UserHomePageActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
                        .putUserPageParams(userId, null, userType).build()).setup().get();
    }

    /**
     * Lays the window out again on each call, because data arriving after the page opens adds rows
     * that only get sizes and positions on layout.
     */
    private static boolean shows(UserHomePageActivity page, String text) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 3000);
        return HomeTesting.texts(root).contains(text);
    }

    @Test
    public void ownPageShowsProfileFavouritesAndPosts() throws Exception {
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4));
        // loginAccount returns before the login has settled; waiting for isLoged makes the ccid
        // read next belong to this account.
        assertTrue(HomeTesting.waitFor(UserCache::isLoged));
        String ccid = UserCache.getCurrentCCID();
        UserDataTask.favor(1, 102, 0, "test", null); // synced to the account
        // Polls the server's homepage answer until it lists the favoured title, so the page is
        // only opened once the favourite is on the account.
        assertTrue(HomeTesting.waitFor(() -> {
            try {
                // a sync asked for while the login's own sync runs is dropped: ask again, as the app's next sync does
                SyncTask.startSyncTask(false, true, false, false, false);
                return CommunityTest.post("/user_homepage", "{\"user_id\":" + ccid + "}").contains("Tea for Two");
            } catch (Exception e) {
                return false;
            }
        }));
        // Commits one text post signed with this account's ccid and password, so the posts page
        // has an entry to show.
        CommunityTest.post("/postcommit", "{\"post_list\":[{\"operate_type\":1,\"ccid\":\"" + ccid + "\",\"ccpwd\":\""
                + UserCache.getCurrentAccount().mCCPWD + "\",\"post_type\":\"irrigation\",\"post_title\":\"Hello from Vip\","
                + "\"post_rich\":[{\"content_type\":\"text\",\"text\":\"hi\"}]}]}");

        // Type 0 with the account's own ccid, which is why the edit button in the title bar is
        // expected to be visible.
        UserHomePageActivity page = open(Long.parseLong(ccid), 0);
        assertTrue(HomeTesting.waitFor(() -> shows(page, "Tea for Two")));
        assertTrue(shows(page, "Vip Reader"));
        assertTrue(shows(page, page.getString(R.string.user_list_title_favor)));
        assertTrue(shows(page, ccid)); // the own id row
        assertEquals(View.VISIBLE, page.findViewById(R.id.titlebar_right_btn1).getVisibility()); // edit own profile

        ((ViewPager) page.findViewById(R.id.user_page_viewpager)).setCurrentItem(1);
        // Index 1 of the pager is the page with the posts; the wait covers its loading after the
        // switch.
        assertTrue(HomeTesting.waitFor(() -> shows(page, "Hello from Vip")));
    }

    @Test
    public void authorPageListsWorksAndAnUnknownUserShowsNothing() throws Exception {
        UserHomePageActivity author = open(9001, 1);
        assertTrue(HomeTesting.waitFor(() -> shows(author, "Office Hours")));
        assertTrue(shows(author, "Night Courier"));
        assertTrue(shows(author, "Mina Hart"));

        // 424242 has no user on the stub, so the page ends on the empty-search line.
        UserHomePageActivity nobody = open(424242, 0);
        assertTrue(HomeTesting.waitFor(() -> shows(nobody, nobody.getString(R.string.empty_search_line_2))));
    }

    @Test
    public void aRecreatedPageStillShowsTheSameUser() throws Exception {
        org.robolectric.android.controller.ActivityController<UserHomePageActivity> controller =
                Robolectric.buildActivity(UserHomePageActivity.class,
                        new ComiIntent.Builder(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
                                .putUserPageParams(9001, null, 1).build()).setup();
        assertTrue(HomeTesting.waitFor(() -> shows(controller.get(), "Office Hours")));
        // recreate() tears the activity down and builds it again; the fragment manager may then
        // hold restored fragments next to new ones, so each of them is checked.
        controller.recreate();
        // every profile page, the one the system brought back too, shows the same author
        assertTrue(HomeTesting.waitFor(() -> {
            // any stops an empty pass from counting: the wait succeeds only once at least one
            // profile fragment exists and every one has a view showing the author's title.
            boolean any = false;
            for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof com.fentera.comi.fragment.UserHomePageFragment) {
                    if (f.getView() == null) {
                        return false;
                    }
                    HomeTesting.layout(f.getView());
                    if (!HomeTesting.texts(f.getView()).contains("Office Hours")) {
                        return false;
                    }
                    any = true;
                }
            }
            return any;
        }));
    }
}
