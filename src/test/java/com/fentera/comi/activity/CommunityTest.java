package com.fentera.comi.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
    private AccountEvent mAccount;
    private String mOtherCcid;
    private String mOtherPwd;

    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        EventCenter.register(this);
        mAccount = null;
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4));
        assertTrue(HomeTesting.waitFor(() -> mAccount != null
                && mAccount.mAccountEvent == AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS));
        String other = post("/userreg", "{\"usertype\":1,\"userid\":\"qq-" + System.nanoTime()
                + "\",\"nickname\":\"Bob\",\"device_id\":\"another-phone\"}");
        mOtherCcid = other.replaceAll(".*\"ccid\":\"([^\"]+)\".*", "$1");
        mOtherPwd = other.replaceAll(".*\"ccpwd\":\"([^\"]+)\".*", "$1");
    }

    @After
    public void tearDown() {
        EventCenter.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAccount(AccountEvent event) {
        mAccount = event;
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("comi.server") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A post by the given account, written through the server; returns its id. */
    private static long writePost(String ccid, String pwd, String title) throws Exception {
        String answer = post("/postcommit", "{\"post_list\":[{\"operate_type\":1,\"ccid\":\"" + ccid
                + "\",\"ccpwd\":\"" + pwd + "\",\"post_type\":\"irrigation\",\"post_title\":\"" + title
                + "\",\"post_rich\":[{\"content_type\":\"text\",\"text\":\"about " + title + "\"}]}]}");
        return Long.parseLong(answer.replaceAll(".*\"post_id\":(\\d+).*", "$1"));
    }

    private void clickTitleRight(Activity activity) {
        activity.findViewById(R.id.titlebar_right_txt1).performClick();
    }

    private static boolean shows(Activity activity, String text) {
        HomeTesting.layout(activity.getWindow().getDecorView());
        return HomeTesting.texts(activity.getWindow().getDecorView()).toString().contains(text);
    }

    @Test
    public void feedListsPostsOfEveryone() throws Exception {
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
        ((EditText) detail.findViewById(R.id.edit_send_input)).setText("My answer");
        detail.findViewById(R.id.edit_send_btn_send).performClick();
        assertTrue(HomeTesting.waitFor(() -> shows(detail, "My answer")));
        assertTrue(post("/getreplylist", "{\"post_id\":" + postId + ",\"page_size\":20}").contains("My answer"));
    }

    @Test
    public void writeAPostAfterAnEmptyTry() throws Exception {
        Activity send = Robolectric.buildActivity(PostSendActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostSendActivity.class)
                        .putPostSendPageParams("irrigation", 0, 0, 0).build()).setup().get();
        clickTitleRight(send);
        HomeTesting.waitFor(() -> false);
        assertTrue(send.getString(R.string.post_send_failed_empty_title).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) send.findViewById(R.id.post_send_edittext_title)).setText("My first post");
        ((EditText) send.findViewById(R.id.post_send_edittext_content)).setText("Hello all");
        clickTitleRight(send);
        assertTrue(HomeTesting.waitFor(send::isFinishing));
        assertTrue(post("/getpostlist", "{\"include\":\"user\",\"order_type\":\"update_time\",\"page_size\":20,\"user_id\":\""
                + UserCache.getCurrentAccount().mUserID + "\"}").contains("My first post"));
    }

    @Test
    public void messageCentreShowsRepliesAndPraise() throws Exception {
        long postId = writePost(UserCache.getCurrentAccount().mUserID, UserCache.getCurrentAccount().mCCPWD, "Mine");
        post("/replycommit", "{\"operate_type\":1,\"ccid\":\"" + mOtherCcid + "\",\"ccpwd\":\"" + mOtherPwd
                + "\",\"post_id\":" + postId + ",\"reply_rich\":[{\"content_type\":\"text\",\"text\":\"Great one\"}]}");
        post("/praise", "{\"praise_list\":[{\"praise_type\":\"posts\",\"post_id\":" + postId
                + ",\"praise\":1,\"ccid\":\"" + mOtherCcid + "\"}]}");

        Activity moments = Robolectric.buildActivity(PostMomentActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(moments, "Great one")));
        String header = moments.getString(R.string.post_moment_unread_praise, 1);
        assertTrue(shows(moments, header));
    }

    @Test
    public void myPostsListsWhatIWrote() throws Exception {
        writePost(UserCache.getCurrentAccount().mUserID, UserCache.getCurrentAccount().mCCPWD, "Diary");
        Activity mine = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(mine, "Diary")));
    }
}
