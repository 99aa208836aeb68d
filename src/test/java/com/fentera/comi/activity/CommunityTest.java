/*
 * Drives the community screens under Robolectric against a server reached over HTTP at the address
 * held in the comi.server system property. setUp signs the app in, waits for the main-login
 * AccountEvent that onAccount records, and registers a second account whose ccid and ccpwd are cut
 * out of the raw JSON reply. Tests seed posts, replies and praise through post and writePost, open
 * a screen, then poll with HomeTesting.waitFor until the laid-out view texts or a fresh server
 * query show the expected result. The league test swaps the /getpostlist handler and puts it back
 * in a finally block; writePostAs does the same for the server property.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The community: feeds, a post with its replies, writing a post, the message centre, reports and
 * my posts. The app is signed in as the seeded account (phone bound); a second account, made on
 * the server from another device, writes, replies and praises through the server's own paths.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Last account event seen by onAccount; setUp resets it to null before logging in, so the wait
     * only passes on an event raised by this login.
     */
    private AccountEvent mAccount;
    /**
     * Credentials of the second account, taken from the /userreg reply; tests put them into
     * request bodies to act as that account.
     */
    private String mOtherCcid;
    private String mOtherPwd;

    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        // The database session and user module are ready before this instance subscribes, so the
        // login below can be observed.
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        EventCenter.register(this);
        mAccount = null;
        // The call's true result is asserted, but whether the login finished is judged from the
        // AccountEvent that follows.
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4));
        assertTrue(HomeTesting.waitFor(() -> mAccount != null
                && mAccount.mAccountEvent == AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS));
        // The nanoTime suffix gives every setUp call a different user id, so each test registers
        // its own second account.
        String other = post("/userreg", "{\"usertype\":1,\"userid\":\"qq-" + System.nanoTime()
                + "\",\"nickname\":\"Bob\",\"device_id\":\"another-phone\"}");
        // The pattern swallows the whole reply and keeps the captured value; because . does not
        // cross line breaks it only matches a one-line reply, and on no match replaceAll returns
        // the reply unchanged.
        mOtherCcid = other.replaceAll(".*\"ccid\":\"([^\"]+)\".*", "$1");
        mOtherPwd = other.replaceAll(".*\"ccpwd\":\"([^\"]+)\".*", "$1");
    }

    @After
    public void tearDown() {
        // lets posted work (such as the click debouncer's re-enable) run before the next test
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unregistering stops this instance from receiving account events raised during later
        // tests.
        EventCenter.unregister(this);
    }

    /**
     * POSTING delivers on the thread that posts the event, so mAccount is set without the main
     * looper having to run.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAccount(AccountEvent event) {
        mAccount = event;
    }

    /** Posts to the server stand-in as another device or account would. */
    static String post(String path, String body) throws Exception {
        // The base address is read on every call, so a test that changes the comi.server property
        // redirects the calls that follow.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("comi.server") + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST carrying the body written next.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so a failing server answer surfaces as an
        // exception rather than as a body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A post by the given account, written through the server; returns its id. */
    private static long writePost(String ccid, String pwd, String title) throws Exception {
        // The title is inserted without escaping, so it must hold no double quote or backslash; an
        // apostrophe, as in Bob's morning, is fine.
        String answer = post("/postcommit", "{\"post_list\":[{\"operate_type\":1,\"ccid\":\"" + ccid
                + "\",\"ccpwd\":\"" + pwd + "\",\"post_type\":\"irrigation\",\"post_title\":\"" + title
                + "\",\"post_rich\":[{\"content_type\":\"text\",\"text\":\"about " + title + "\"}]}]}");
        // Keeps the digits after the last post_id key; a reply without one is left whole, and
        // parseLong then throws NumberFormatException, failing the test.
        return Long.parseLong(answer.replaceAll(".*\"post_id\":(\\d+).*", "$1"));
    }

    private void clickTitleRight(Activity activity) {
        // The title bar's right-hand text button; on the write page it sends the post.
        activity.findViewById(R.id.titlebar_right_txt1).performClick();
    }

    private static boolean shows(Activity activity, String text) {
        // Lays out the window first so that rows added after loading are in the tree when its
        // texts are read.
        HomeTesting.layout(activity.getWindow().getDecorView());
        // Substring match over the joined text list: any text containing the argument counts, and
        // an empty argument always matches.
        return HomeTesting.texts(activity.getWindow().getDecorView()).toString().contains(text);
    }

    @Test
    public void feedListsPostsOfEveryone() throws Exception {
        // Written by the second account, so the hot feed must show other users' posts, not only
        // the signed-in user's.
        writePost(mOtherCcid, mOtherPwd, "Bob's morning");
        Activity list = Robolectric.buildActivity(PostListActivity.class,
                new Intent().putExtra("ikey_include", "hot")).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(list, "Bob's morning")));
    }

    @Test
    public void replyToAPost() throws Exception {
        long postId = writePost(mOtherCcid, mOtherPwd, "Question");
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                        .putPostDetailPageParams(null, null, postId).build()).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(detail, "Question")));
        // Request code 501 with the picture Intent acts as the gallery returning an image to
        // attach to the reply.
        detail.onActivityResult(501, Activity.RESULT_OK, picture());
        ((EditText) detail.findViewById(R.id.edit_send_input)).setText("My answer");
        // Sending is asynchronous; the wait needs both the local row and the server's reply list
        // to carry the text.
        detail.findViewById(R.id.edit_send_btn_send).performClick();
        String list = "{\"post_id\":" + postId + ",\"page_size\":20}";
        assertTrue(HomeTesting.waitFor(() -> shows(detail, "My answer") && answers("/getreplylist", list, "My answer")));
        // The attached image must have been uploaded and listed under an img_url the server can
        // serve.
        assertPictureServed(post("/getreplylist", list));
    }

    @Test
    public void writeAPostAfterAnEmptyTry() throws Exception {
        Activity send = Robolectric.buildActivity(PostSendActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostSendActivity.class)
                        .putPostSendPageParams("irrigation", 0, 0, 0).build()).setup().get();
        // With both fields empty the page must refuse with the empty-title toast instead of
        // sending.
        clickTitleRight(send);
        assertTrue(HomeTesting.waitFor(() -> send.getString(R.string.post_send_failed_empty_title).equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) send.findViewById(R.id.post_send_edittext_title)).setText("My first post");
        ((EditText) send.findViewById(R.id.post_send_edittext_content)).setText("Hello all");
        // With a title and content set, sending succeeds and the page finishes; the server query
        // by the current user's id confirms the post was stored.
        clickTitleRight(send);
        assertTrue(HomeTesting.waitFor(send::isFinishing));
        assertTrue(post("/getpostlist", "{\"include\":\"user\",\"order_type\":\"update_time\",\"page_size\":20,\"user_id\":\""
                + UserCache.getCurrentAccount().mUserID + "\"}").contains("My first post"));
    }

    @Test
    public void writeAPostWithAPicture() throws Exception {
        PostSendActivity send = Robolectric.buildActivity(PostSendActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostSendActivity.class)
                        .putPostSendPageParams("irrigation", 0, 0, 0).build()).setup().get();
        // Request code 901 hands the picture to the write page; only the title is filled in before
        // sending.
        send.onActivityResult(901, Activity.RESULT_OK, picture());
        ((EditText) send.findViewById(R.id.post_send_edittext_title)).setText("With a photo");
        clickTitleRight(send);
        assertTrue(HomeTesting.waitFor(send::isFinishing));
        String mine = post("/getpostlist", "{\"include\":\"user\",\"order_type\":\"update_time\",\"page_size\":20,\"user_id\":\""
                + UserCache.getCurrentAccount().mUserID + "\"}");
        assertPictureServed(mine);
    }

    /** The gallery's answer: a picture the user picked. */
    private static Intent picture() throws Exception {
        // Writes a real 40 by 40 JPEG into the cache directory so the file Uri points at a
        // readable image; every call overwrites the same photo.jpg.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(android.net.Uri.fromFile(picture));
    }

    /** The listed picture is on the image host. */
    private static void assertPictureServed(String list) throws Exception {
        // (?s) lets . cross line breaks, so multi-line replies still match; the greedy leading .*
        // picks the last img_url in the list.
        String key = list.replaceAll("(?s).*\"img_url\":\"([^\"]+)\".*", "$1");
        // The key is fetched as a path under the server base, so a key files/img/x.jpg is
        // requested at the base followed by /files/img/x.jpg.
        HttpURLConnection picked = (HttpURLConnection) new URL(System.getProperty("comi.server") + "/" + key).openConnection();
        // getResponseCode returns the status without throwing, so a missing picture fails as an
        // assertion rather than as an exception.
        assertEquals(200, picked.getResponseCode());
    }

    @Test
    public void aLeagueListShowsThePostOfSomeoneWhoSignedUpFromItsWriteButton() throws Exception {
        // The league list is opened before the new user signs up, so it has to pick up a post made
        // after its first load.
        org.robolectric.android.controller.ActivityController<PostListActivity> list = Robolectric.buildActivity(PostListActivity.class,
                new Intent().putExtra("ikey_include", "league").putExtra("ikey_league_id", 1L)).setup();
        // the list shows its first page and fetches the pages after it until none is on its way: its last row is not the loading one (type 1)
        android.support.v7.widget.RecyclerView posts = list.get().findViewById(R.id.posts_recyclerview);
        // The empty-string shows call only forces a layout, since every text contains it; the real
        // checks are the visible RecyclerView and its last row's type.
        assertTrue(HomeTesting.waitFor(() -> shows(list.get(), "") && posts.getVisibility() == View.VISIBLE
                && posts.getAdapter().getItemViewType(posts.getAdapter().getItemCount() - 1) != 1));
        // Paused and stopped, as when the user leaves the list for the write page.
        list.pause().stop();
        // a slow network: the page after the first is still on its way when the user is back on the list
        com.icomicohd.stub.StubServer server = com.icomicohd.stub.StubServer.start();
        // The current /getpostlist handler is kept so the wrapper can delegate to it and the
        // finally block can restore it.
        com.icomicohd.stub.StubServer.Handler pages = server.handler("/getpostlist");
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch back = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean posted = new java.util.concurrent.atomic.AtomicBoolean();
        // Parks only requests made after sending that ask the league feed for a page past the
        // first (a non-zero post_id): it counts down asked and blocks until back opens; every
        // other request passes straight through.
        server.register("/getpostlist", r -> {
            if (posted.get() && r.json().get("post_id").getAsLong() != 0 && "league".equals(r.json().get("include").getAsString())) {
                asked.countDown();
                back.await();
            }
            return pages.handle(r);
        });
        try {
            // Signs up a new user, so the post below comes from someone who has just joined.
            PayTesting.register("13800000031");
            PostSendActivity send = Robolectric.buildActivity(PostSendActivity.class,
                    new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostSendActivity.class)
                            .putPostSendPageParams("league", 0, 1, 0).build()).setup().get();
            ((EditText) send.findViewById(R.id.post_send_edittext_title)).setText("Just joined");
            ((EditText) send.findViewById(R.id.post_send_edittext_content)).setText("Hello");
            clickTitleRight(send);
            // Set only after the click, so page requests made before sending are never parked.
            posted.set(true);
            // The stopped list already shows the new post, and its next-page request is now parked
            // in the handler.
            assertTrue(HomeTesting.waitFor(() -> send.isFinishing() && shows(list.get(), "Just joined") && asked.getCount() == 0));
            // The list returns while that page is still pending; opening back afterwards lets the
            // late page land, and the post must still be shown.
            list.restart().resume();
            back.countDown();
            assertTrue(HomeTesting.waitFor(() -> shows(list.get(), "Just joined")));
        } finally {
            // Opening an already open latch does nothing, and it frees a parked server thread if
            // an assertion failed first.
            back.countDown();
            server.register("/getpostlist", pages);
        }
    }

    @Test
    public void messageCentreShowsRepliesAndPraise() throws Exception {
        // Written as the signed-in account, whose user id and stored password serve as ccid and
        // ccpwd.
        long postId = writePost(UserCache.getCurrentAccount().mUserID, UserCache.getCurrentAccount().mCCPWD, "Mine");
        // The reply and the praise come from the second account, so both are news for the
        // signed-in user.
        post("/replycommit", "{\"operate_type\":1,\"ccid\":\"" + mOtherCcid + "\",\"ccpwd\":\"" + mOtherPwd
                + "\",\"post_id\":" + postId + ",\"reply_rich\":[{\"content_type\":\"text\",\"text\":\"Great one\"}]}");
        post("/praise", "{\"praise_list\":[{\"praise_type\":\"posts\",\"post_id\":" + postId
                + ",\"praise\":1,\"ccid\":\"" + mOtherCcid + "\"}]}");

        Activity moments = Robolectric.buildActivity(PostMomentActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(moments, "Great one")));
        // The unread-praise header formatted with a count of 1, for the single praise sent above.
        String header = moments.getString(R.string.post_moment_unread_praise, 1);
        assertTrue(shows(moments, header));
    }

    @Test
    public void myPostsListsWhatIWrote() throws Exception {
        writePost(UserCache.getCurrentAccount().mUserID, UserCache.getCurrentAccount().mCCPWD, "Diary");
        // The post is seeded on the server only, so the page must fetch it to show it.
        Activity mine = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(mine, "Diary")));
    }

    /**
     * Opens a post's detail page by id and waits until the given text is on screen; callers pass a
     * reply's text when that reply must have loaded.
     */
    private PostDetailActivity openPost(long postId, String title) throws Exception {
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                        .putPostDetailPageParams(null, null, postId).build()).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(detail, title)));
        return detail;
    }

    /** Opens the title bar's menu, lets it be drawn, and returns its rows. */
    private static View openMenu(PostDetailActivity detail) {
        detail.findViewById(R.id.titlebar_right_btn1).performClick();
        // The latest popup window is the menu the click just showed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return menu.getContentView();
    }

    @Test
    public void deleteMyOwnPostFromItsMenu() throws Exception {
        long postId = writePost(UserCache.getCurrentAccount().mUserID, UserCache.getCurrentAccount().mCCPWD, "Oops");
        PostDetailActivity detail = openPost(postId, "Oops");
        View menu = openMenu(detail);
        // On the user's own post the menu hides Report and offers Delete.
        assertEquals(View.GONE, menu.findViewById(R.id.post_detail_more_report).getVisibility());
        menu.findViewById(R.id.post_detail_more_delete).performClick();
        assertTrue(HomeTesting.waitFor(detail::isFinishing));
        assertEquals(detail.getString(R.string.post_delete_sucess), ShadowToast.getTextOfLatestToast());
        // Once the post is deleted, the server answers ret -2 when asked for it.
        assertTrue(post("/getsinglepost", "{\"post_id\":" + postId + "}").contains("\"ret\":-2"));
    }

    @Test
    public void deleteMyOwnReplyByALongPress() throws Exception {
        long postId = writePost(mOtherCcid, mOtherPwd, "Ask me");
        // The signed-in account replies to the other account's post, so the reply it may delete is
        // its own.
        post("/replycommit", "{\"operate_type\":1,\"ccid\":\"" + UserCache.getCurrentAccount().mUserID + "\",\"ccpwd\":\""
                + UserCache.getCurrentAccount().mCCPWD + "\",\"post_id\":" + postId
                + ",\"reply_rich\":[{\"content_type\":\"text\",\"text\":\"Said too much\"}]}");
        PostDetailActivity detail = openPost(postId, "Said too much");
        // Long-pressing the reply row opens a choice dialog whose first option must be Delete.
        detail.findViewById(R.id.layout_post_reply_root).performLongClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(HomeTesting.texts(choice.getWindow().getDecorView()).contains(detail.getString(R.string.delete)));
        choice.findViewById(R.id.dialog_v_choice_1).performClick();
        assertTrue(HomeTesting.waitFor(() -> !shows(detail, "Said too much")));
        // The server's reply list for the post must then hold an entry with type 2.
        assertTrue(post("/getreplylist", "{\"post_id\":" + postId + ",\"page_size\":20}").contains("\"type\":2"));
    }

    /**
     * Turns any request failure into false so it can be polled inside waitFor without throwing out
     * of the lambda.
     */
    private static boolean answers(String path, String body, String part) {
        try {
            return post(path, body).contains(part);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void praiseAPostAndTakeItBack() throws Exception {
        long postId = writePost(mOtherCcid, mOtherPwd, "Sunset");
        PostDetailActivity detail = openPost(postId, "Sunset");
        // Asks for the post on behalf of the signed-in account, so the praise field reflects that
        // account's own state.
        String me = "{\"post_id\":" + postId + ",\"ccid\":\"" + UserCache.getCurrentAccount().mUserID + "\"}";
        detail.findViewById(R.id.edit_send_praise_area).performClick();
        // Passes only when the server counts one praise and no unsynced local praise record is
        // left for this post.
        assertTrue(HomeTesting.waitFor(() -> answers("/getsinglepost", me, "\"praise_count\":1,\"praise\":1")
                && BaseDB.loadUnSyncPraise(null, true, 0, 0, postId, 0, null, null) == null));   // its sync is done
        Thread.sleep(1100);     // and a sync starts at most once a second
        detail.findViewById(R.id.edit_send_praise_area).performClick();
        // The second click takes the praise back: the count drops to 0 and the praise state reads
        // 2.
        assertTrue(HomeTesting.waitFor(() -> answers("/getsinglepost", me, "\"praise_count\":0,\"praise\":2")));
    }

    @Test
    public void shareAPostByItsLink() throws Exception {
        long postId = writePost(mOtherCcid, mOtherPwd, "Worth sharing");
        PostDetailActivity detail = openPost(postId, "Worth sharing");
        openMenu(detail).findViewById(R.id.post_detail_more_share).performClick();
        // The share panel is a dialog; its link button appearing shows the panel is up.
        assertTrue(HomeTesting.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_link) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_link).performClick();
        assertEquals(detail.getString(R.string.share_link_copy), ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must carry the post id.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(String.valueOf(postId)));

        // Weibo isn't installed: its share page gets the failure back, says so and closes.
        com.fentera.third.ThirdPlatformWeibo.init(RuntimeEnvironment.getApplication());
        openMenu(detail).findViewById(R.id.post_detail_more_share).performClick();
        assertTrue(HomeTesting.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo).performClick();
        // Robolectric records the started Intent instead of launching it; building the share page
        // from that Intent lets it run and report the failure.
        Activity weibo = Robolectric.buildActivity(com.fentera.third.activity.WeiboShareActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(HomeTesting.waitFor(weibo::isFinishing));
        assertEquals(detail.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseMessagesListWhoPraisedMe() throws Exception {
        long postId = writePost(UserCache.getCurrentAccount().mUserID, UserCache.getCurrentAccount().mCCPWD, "Liked");
        post("/praise", "{\"praise_list\":[{\"praise_type\":\"posts\",\"post_id\":" + postId
                + ",\"praise\":1,\"ccid\":\"" + mOtherCcid + "\"}]}");
        // Opening the praise page marks the praise read, so the server's unread count afterwards
        // is 0.
        Activity praises = Robolectric.buildActivity(PraiseMomentActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(praises, "Bob")));
        assertTrue(post("/getpostmoment2", "{\"ccid\":\"" + UserCache.getCurrentAccount().mUserID
                + "\",\"page_size\":20}").contains("\"unread_praise_count\":0"));
    }

    @Test
    public void aFailedNextPageLeavesARetryRowUnderThePosts() throws Exception {
        // A bare adapter with no views attached, holding one post; setRetry adds a row after it.
        com.fentera.comi.adapter.PostListRecyclerAdapter adapter = new com.fentera.comi.adapter.PostListRecyclerAdapter(0, "hot", "time", null);
        com.fentera.comi.data.model.PostInfo post = new com.fentera.comi.data.model.PostInfo();
        post.post_id = 1;
        adapter.updatePosts(new java.util.ArrayList<>(java.util.Collections.singletonList(post)), false);
        adapter.setRetry(true);
        // the post, then the row the user taps to load the next page again
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void aPostRowBoundToNoPostAfterAPostWithABackgroundHidesIt() throws Exception {
        // The image loader is started by hand because the host here is not one of the app's
        // screens.
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(RuntimeEnvironment.getApplication());
        // The parent takes a real FragmentActivity as its context so the inflated row has an
        // Activity around it.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class));
        com.fentera.comi.adapter.PostListRecyclerAdapter.PostItemHolder1 row = (com.fentera.comi.adapter.PostListRecyclerAdapter.PostItemHolder1)
                new com.fentera.comi.adapter.PostListRecyclerAdapter(com.fentera.comi.adapter.PostListRecyclerAdapter.ITEM_TYPE_POST_VIEW1, "hot", "time", null)
                        .onCreateViewHolder(parent, com.fentera.comi.adapter.PostListRecyclerAdapter.ITEM_TYPE_POST_VIEW1);
        com.fentera.comi.data.model.PostInfo post = new com.fentera.comi.data.model.PostInfo();
        post.bg_image = "files/img/cover_101.png";
        row.updatePostData(post, null, 0, "hot", null, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.post_item_bottom_bg).getVisibility());
        // Rebinding the same holder with null must clear what the earlier post set, as a recycled
        // row would be.
        row.updatePostData(null, null, 0, "hot", null, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.post_item_bottom_bg).getVisibility());
    }

    @Test
    public void aSocialPageThatFailedLoadsWhenSelectedAgain() throws Exception {
        String server = System.getProperty("comi.server");
        System.setProperty("comi.server", "http://127.0.0.1:1");     // no network: every page fails
        // The post goes to the working server address saved above, while the app's property still
        // points nowhere.
        writePostAs(server, "Back online");
        // a screen's BaseActivity starts the image loader; this host is a plain FragmentActivity
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(RuntimeEnvironment.getApplication());
        android.support.v4.app.FragmentActivity host = Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        com.fentera.comi.fragment.DailyFragment daily = com.fentera.comi.fragment.DailyFragment.newInstance(null, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, daily).commitNow();
        // Each of the two pages the fragment loads fails and shows its own error view.
        assertTrue(HomeTesting.waitFor(() -> shownErrors(host.getWindow().getDecorView()) == 2));
        // The network returns before the second tab is selected, so selecting it must load it
        // again.
        System.setProperty("comi.server", server);
        ((android.support.v4.view.ViewPager) host.findViewById(R.id.daily_viewpager)).setCurrentItem(1);
        assertTrue(HomeTesting.waitFor(() -> shows(host, "Back online")));
    }

    /**
     * Counts visible posts_error views in a tree and skips every branch under a hidden view, so a
     * GONE page root adds 0 even when its error view is VISIBLE.
     */
    private static int shownErrors(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = view.getId() == R.id.posts_error ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                n += shownErrors(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    /** A post about a comic (not in the topic page), written while the app has no network. */
    private void writePostAs(String server, String title) throws Exception {
        // Points post at the given server for this one request and restores the app's value in
        // finally, even if the request throws.
        String now = System.getProperty("comi.server");
        System.setProperty("comi.server", server);
        try {
            // A comic post (comic_id 101) with a title only and no rich content.
            post("/postcommit", "{\"post_list\":[{\"operate_type\":1,\"ccid\":\"" + mOtherCcid + "\",\"ccpwd\":\""
                    + mOtherPwd + "\",\"post_type\":\"comic\",\"comic_id\":101,\"post_title\":\"" + title + "\"}]}");
        } finally {
            System.setProperty("comi.server", now);
        }
    }
}
