/*
 * Robolectric tests of the main screen: tab switching, the downloaded splash on a second start,
 * leaving with back, the download prompts on exit and on mobile data, permission results, the
 * unread-message bar, the registration reward, and the rating prompt with its feedback screen.
 * start builds MainActivity, waits for the bottom bar and for OfflineDownloader to load, then runs
 * one more second of app clock. Time moves only through run and waitFor, which advance the main
 * looper's clock 50 ms per step while a 20 ms real sleep gives background threads time to work.
 * setUp resets static state that would otherwise carry over from the previous test.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.icomico.FeedbackActivity;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.fragment.BookCaseFragment;
import com.fentera.comi.fragment.DailyFragment;
import com.fentera.comi.fragment.HomeFragment;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.ComiUserTask;
import com.fentera.comi.view.BottomBar;
import com.fentera.comi.view.SplashView;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.comi.widget.dialog.LabelGuideDialog;
import com.fentera.comi.widget.dialog.MarketDialog;
import com.icomicohd.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that a test can pause and resume this same activity, as the rating-prompt test does.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Tools keep the context of the first application their class saw; Robolectric keeps
        // classes between tests, so point them at this test's application as a new process would.
        for (Class<?> tool : new Class<?>[]{PreferenceTool.class, com.fentera.comi.toolbox.AppInfo.class}) {
            java.lang.reflect.Field context = tool.getDeclaredField("APP_CONTEXT");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        }
        // Clears BaseDB's cached session, as with the tool contexts above, so no session from an
        // earlier test's application carries over.
        java.lang.reflect.Field session = BaseDB.class.getDeclaredField("DAO_SESSION");
        session.setAccessible(true);
        session.set(null, null);
        // ButterKnife re-enables clicks by a message on the previous test's main looper.
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // The label guide's pulse restarts itself; frames then follow the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Logs out only when an account is logged in, so an account a test registered does not carry
     * into the next test.
     */
    @After
    public void tearDown() {
        if (UserCache.isLoged()) {
            UserCache.resetAccount();
        }
    }

    /** Starts the main screen and lets its splash (its time, or that of a downloaded one) and start-up run. */
    private void start() throws InterruptedException {
        // setup takes the activity through create, start and resume; the bottom bar exists only
        // once the splash has given way to the main screen, which gets 8000 ms of app clock.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        assertTrue(waitFor(8000, () -> mActivity.findViewById(R.id.bottom_bar) != null));
        // The downloads kept in the database load in the background; until then new ones are ignored.
        assertTrue(waitFor(150000, () -> OfflineDownloader.instance().isLoaded()));
        // A further second of app clock lets start-up work posted after the main screen appears
        // run before a test begins.
        run(1000);
    }

    /** Registers a new account as the sign-in with QQ does once QQ has authorised it. */
    private static void registerWithQq() {
        // Each call uses a fresh nanoTime-based user id, so the server sees a new account every
        // time.
        ComiAccountInfo qq = new ComiAccountInfo();
        qq.mAccountType = 1;
        qq.mUserID = "qq-" + System.nanoTime();
        qq.mToken = "token";
        qq.mUserName = "Newbie";
        // The current state and the task's mode are set as the QQ sign-in would set them; the task
        // runs on the app's default executor, so callers must wait for the login to land.
        UserCache.mAccountCurrentState = 4;
        ComiUserTask register = new ComiUserTask(1);
        register.setAccountInfo(qq);
        ComiTaskExecutor.defaultExecutor().execute(register);
    }

    /**
     * Each 50 ms step of app clock costs 20 ms of real sleep, so run(1000) is 20 steps and about
     * 400 ms of real time; a length that is not a multiple of 50 rounds up, so run(70) takes two
     * steps.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the app's clock up to ms (50 ms a step, 20 ms real each) until done holds; background work gets a bound only a hang reaches. */
    private static boolean waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        // Checks done before each step and returns the last check rather than asserting, so
        // callers wrap it in assertTrue; 150000 ms is at most 3000 steps, about a minute of real
        // time.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            run(50);
        }
        return done.getAsBoolean();
    }

    private Fragment current() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_container);
    }

    /**
     * Takes the next started intent off the queue and describes it by its component's class name,
     * or by action and data when it names no component; returns null if nothing was started.
     */
    private String nextStarted() {
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void startShowsHomeTabAndLabelGuideOnce() throws Exception {
        start();
        assertTrue(current() instanceof HomeFragment);
        assertTrue(((BottomBar) mActivity.findViewById(R.id.bottom_bar))
                .findViewById(R.id.layout_bottom_homepage).isSelected());
        // Passes if any shown dialog is a LabelGuideDialog that is still on screen.
        boolean guide = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            guide |= d instanceof LabelGuideDialog && d.isShowing();
        }
        assertTrue(guide);
    }

    @Test
    public void bottomBarSwitchesTabsAndNovelOpensWebPage() throws Exception {
        start();
        BottomBar bar = mActivity.findViewById(R.id.bottom_bar);
        // Calls the bar's own handlers directly; each switch is followed by app time so the
        // fragment transaction completes.
        bar.onClick(bar.findViewById(R.id.layout_bottom_daily));
        run(500);
        assertTrue(current() instanceof DailyFragment);
        bar.onClick(bar.findViewById(R.id.layout_bottom_bookcase));
        run(500);
        assertTrue(current() instanceof BookCaseFragment);
        // A double tap on the selected tab must keep the bookcase shown.
        bar.onDoubleClick(bar.findViewById(R.id.layout_bottom_bookcase));
        run(200);
        assertTrue(current() instanceof BookCaseFragment);

        // The novel tab only starts the web page; the bookcase tab stays selected.
        bar.onClick(bar.findViewById(R.id.layout_bottom_novel));
        assertEquals(ComiWebBrowserActivity.class.getName(), nextStarted());
        assertTrue(bar.findViewById(R.id.layout_bottom_bookcase).isSelected());
    }

    @Test
    public void nextStartShowsTheSplashTheFirstDownloaded() throws Exception {
        start();
        // The first start's handshake fetched the splash list and its image into the splash path.
        assertTrue(waitFor(150000, () -> FileTool.isFileExist(BaseConfig.makeSplashLocalPath("splash/welcome.png"))));

        // A second MainActivity in the same test plays the part of the next launch and must find
        // the splash file that the first one downloaded.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = ((android.view.ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof SplashView);
        ImageView image = (ImageView) ((SplashView) content).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Shown for the item's three seconds, then the main screen.
        run(2000);
        // At 2000 ms the splash is still up; by 5000 ms the main screen must have replaced it.
        assertTrue(next.findViewById(R.id.bottom_bar) == null);
        assertTrue(waitFor(3000, () -> next.findViewById(R.id.bottom_bar) != null));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        start();
        // The first back press only shows the exit toast; the second finishes the activity.
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.app_exit_notic), ShadowToast.getTextOfLatestToast());
        assertTrue(!mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backTwiceWhileDownloadingAsksFirst() throws Exception {
        start();
        // Commits a download of two episode ids so that one is running when back is pressed twice;
        // instead of finishing, the activity must ask first, and the right button confirms
        // leaving.
        OfflineDownloader.instance().commitEpDownload(102, java.util.Arrays.asList(10201L, 10202L));
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        HorizontalConfirmDialog dialog = (HorizontalConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!mActivity.isFinishing());
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void mobileNetworkWhileDownloadingOffersToPause() throws Exception {
        start();
        OfflineDownloader.instance().commitEpDownload(102, java.util.Arrays.asList(10201L, 10202L));
        ConnectivityManager cm = mActivity.getSystemService(ConnectivityManager.class);
        // Switches the shadow's active network to a connected LTE mobile connection and broadcasts
        // the change; idling the looper lets the receiver run and show its dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        HorizontalConfirmDialog dialog = (HorizontalConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The left button pauses the download, so none may be left running.
        dialog.findViewById(R.id.confirm_dlg_tv_btn_left).performClick();
        assertTrue(!OfflineDownloader.instance().haveRunningDownload());
    }

    @Test
    public void quicklyDeniedPermissionLeadsToSystemSettings() throws Exception {
        start();
        boolean[] granted = {false};
        // requestPermission returns false when it has to ask, keeping the action for a later
        // grant.
        assertTrue(!mActivity.requestPermission(new int[]{BaseActivity.PERMISSION_CAMERA}, "Camera", () -> granted[0] = true));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The system answers at once without asking (the user chose "don't ask again").
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        HorizontalConfirmDialog dialog = (HorizontalConfirmDialog) ShadowDialog.getLatestDialog();
        // The dialog's right button must open this app's details page in system settings, and the
        // action must not run.
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mActivity.getPackageName(), settings.getDataString());
        assertTrue(!granted[0]);
    }

    @Test
    public void aPartlyGrantedRequestDoesNotRunItsAction() throws Exception {
        start();
        boolean[] granted = {false};
        // The SMS request asks for two permissions at once; one denial out of two must keep the
        // action from running.
        assertTrue(!mActivity.requestPermission(new int[]{BaseActivity.PERMISSION_SMS}, "SMS", () -> granted[0] = true));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        // The user allows the first permission and denies the second.
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(!granted[0]);
    }

    @Test
    public void unreadMessagesBarOpensTheMessageCentre() throws Exception {
        // This test registers before calling start, so it opens the database and user state
        // itself.
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        // String.valueOf turns a missing CCID into "null", so the comparison below works whether
        // or not someone was logged in.
        String before = String.valueOf(UserCache.getCurrentCCID());
        registerWithQq();
        assertTrue(waitFor(150000, () -> UserCache.isLoged() && !before.equals(UserCache.getCurrentCCID())));
        ComiAccountInfo me = UserCache.getCurrentAccount();
        // Another account replies to my post on the server.
        String other = CommunityTest.post("/userreg", "{\"usertype\":1,\"userid\":\"qq-" + System.nanoTime() + "\",\"nickname\":\"Bob\"}");
        String answer = CommunityTest.post("/postcommit", "{\"post_list\":[{\"operate_type\":1,\"ccid\":\"" + me.mUserID + "\",\"ccpwd\":\""
                + me.mCCPWD + "\",\"post_type\":\"irrigation\",\"post_title\":\"Mine\",\"post_rich\":[{\"content_type\":\"text\",\"text\":\"hi\"}]}]}");
        long postId = Long.parseLong(answer.replaceAll(".*\"post_id\":(\\d+).*", "$1"));
        CommunityTest.post("/replycommit", "{\"operate_type\":1,\"ccid\":\"" + other.replaceAll(".*\"ccid\":\"([^\"]+)\".*", "$1")
                + "\",\"ccpwd\":\"" + other.replaceAll(".*\"ccpwd\":\"([^\"]+)\".*", "$1") + "\",\"post_id\":" + postId
                + ",\"reply_rich\":[{\"content_type\":\"text\",\"text\":\"Nice\"}]}");

        // Started only after the reply exists, so the bar must report exactly one unread message.
        start();
        View bar = mActivity.findViewById(R.id.main_view_notify_bar);
        assertTrue(waitFor(150000, () -> bar.getVisibility() == View.VISIBLE));
        assertEquals(mActivity.getString(R.string.msg_main_notify_content, 1),
                ((TextView) mActivity.findViewById(R.id.main_view_notify_tv_content)).getText().toString());
        bar.performClick();
        assertEquals(PostMomentActivity.class.getName(), nextStarted());
    }

    @Test
    public void registrationRewardOffersTheLottery() throws Exception {
        start();
        // Registering after the main screen is up must bring up the reward dialog with 20 as its
        // amount; its right button opens the lottery page for the new CCID.
        registerWithQq();

        assertTrue(waitFor(150000, () -> ShadowDialog.getLatestDialog() instanceof HorizontalConfirmDialog));
        HorizontalConfirmDialog dialog = (HorizontalConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.reg_reward_content, 20),
                ((TextView) dialog.findViewById(R.id.confirm_dlg_tv_content)).getText().toString());
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();
        Intent web = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ComiWebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(String.valueOf(web.getExtras()).contains("/lottery?ccid=" + UserCache.getCurrentCCID()));
    }

    @Test
    public void ratingPromptOnTheThirdStartOfTheWeek() throws Exception {
        // Seeds this week's usage as two earlier starts, with the week beginning now, so this
        // start counts as the third.
        PreferenceTool.saveString("app_use_data_json",
                "{\"mCurWeekFirstUseTime\":" + System.currentTimeMillis() + ",\"mCurWeekUseCount\":2}");
        start();
        // Back from a comic's page to the main screen.
        mController.pause();
        Robolectric.buildActivity(ComicDetailsActivity.class, new ComiIntent.Builder(mActivity, ComicDetailsActivity.class)
                .putDetailsPageParams(102).build()).setup().pause();
        mController.resume();
        run(200);

        MarketDialog dialog = (MarketDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_market_dislike).performClick();
        Intent feedback = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Choosing dislike opens the feedback screen and records the choice in the saved usage
        // JSON, under its key as spelled there.
        assertTrue(PreferenceTool.loadString("app_use_data_json").contains("\"mClikcType\":\"bad\""));

        // the feedback screen refuses an empty message and keeps and lists one sent
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        // An empty message is refused with a toast; once a message is sent, a new FeedbackActivity
        // built from the same intent must list it, so it outlives the screen that sent it.
        screen.findViewById(android.R.id.button1).performClick();
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(android.R.id.edit)).setText("Pages load slowly");
        screen.findViewById(android.R.id.button1).performClick();
        ListView sent = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get().findViewById(android.R.id.list);
        assertEquals(1, sent.getCount());
        assertEquals("Pages load slowly", sent.getItemAtPosition(0));
    }
}
