/*
 * Robolectric tests open CoolReaderActivity with native graphics and check reading, episode
 * navigation, popups, the buy dialog, danmaku, bookmarks, favours and the egg reward against the
 * server prepared by ReaderTesting. open builds the reader intent and records each controller in
 * OPENED, and closeReaders destroys them all after every test. read builds on open and waits until
 * the loading view is gone and a reader is chosen. Asynchronous effects are checked by polling a
 * condition with ReaderTesting.waitFor. danmaku queries the server with its own CommentTask, so a
 * sent comment is checked apart from what the reader displays.
 */
package com.fentera.comi.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.PayTesting;
import com.fentera.comi.data.model.CommentInfo;
import com.fentera.comi.dialog.ProductBuyDialog;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.view.CoolReadPager;
import com.fentera.comi.reader.view.CoolReadPrimary;
import com.fentera.comi.reader.view.CoolReadWeb;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.CommentTask;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.user.UserCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoolReaderActivityTest {
    @Before
    public void setUp() throws Exception {
        ReaderTesting.setUp();
    }

    /** Readers a test opened; one left open keeps saving its bookmark every ten seconds into later tests. */
    private static final List<ActivityController<CoolReaderActivity>> OPENED = new ArrayList<>();

    @After
    public void closeReaders() {
        for (ActivityController<CoolReaderActivity> controller : OPENED) {
            controller.destroy();
        }
        OPENED.clear();
    }

    private static ActivityController<CoolReaderActivity> open(long comicId, long epId) {
        // Most tests read in mode "other"; the float-button test passes "league" and "bet"
        // instead.
        return open(comicId, epId, "other");
    }

    private static ActivityController<CoolReaderActivity> open(long comicId, long epId, String mode) {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), CoolReaderActivity.class)
                .putReaderPageParams(comicId, epId, null, null, mode, 0).build();
        // setup() drives the activity through create, start, resume and visible, so the reader
        // starts loading the episode right away.
        ActivityController<CoolReaderActivity> controller = Robolectric.buildActivity(CoolReaderActivity.class, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /** Opens the reader and waits until the episode's content shows. */
    private static CoolReaderActivity read(long comicId, long epId, String mode) throws Exception {
        CoolReaderActivity activity = open(comicId, epId, mode).get();
        View loading = activity.findViewById(R.id.comi_read_loading);
        // Content counts as shown only when the loading view is no longer VISIBLE (GONE or
        // INVISIBLE) and mCurrentReader has been set.
        assertTrue(ReaderTesting.waitFor(activity.getWindow().getDecorView(),
                () -> loading.getVisibility() != View.VISIBLE && activity.mCurrentReader != null));
        return activity;
    }

    /**
     * Depth-first search. It returns root itself when root matches, and otherwise the first match
     * among the children in order. Views that are not ViewGroups end the loop at once, and null
     * means no match in the tree.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Robolectric records the most recent popup in the application, so calling this right after a
     * click returns the popup that click opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The danmaku the server holds for an episode, through the reader's own obtain request. */
    private static List<String> danmaku(long comicId, long epId) throws Exception {
        List<String> texts = new ArrayList<>();
        boolean[] done = {false};
        CommentTask task = new CommentTask(2);
        // The request is limited to the "danmaku" kind for the current account, and the listener
        // collects comment_txt from each returned entry.
        task.setObatainPage(comicId, epId, 0, 500, 2, Arrays.asList("danmaku"), UserCache.getCurrentCCID());
        task.setCommentTaskListener(new CommentTask.CommentTaskListener() {
            public void onSubmitFinish(int type, int c, List<CommentInfo> list) { }
            public void onObatinFinish(int type, int c, boolean isEnd, List<String> include, List<CommentInfo> list) {
                if (list != null) {
                    for (CommentInfo info : list) {
                        texts.add(info.comment_txt);
                    }
                }
                // done is set even when list is null, so a failed request yields an empty list
                // instead of a timeout.
                done[0] = true;
            }
            public void onDeleteFinish(int type, int c, List<CommentInfo> list) { }
        });
        ComiTaskExecutor.defaultExecutor().execute(task);
        assertTrue(ReaderTesting.waitFor(null, () -> done[0]));
        return texts;
    }

    private static String title(CoolReaderActivity activity) {
        return ((TextView) activity.findViewById(R.id.reader_opt_txt_title)).getText().toString();
    }

    @Test
    public void anEffectIdIsReadBackFromTheResourceIdOfAnyFrame() {
        // makeResourceId packs three values, and getEffectIdFromResourceId must return the second
        // one, 2, from the packed id.
        assertEquals(2, com.fentera.comi.reader.view.CoolFrame.getEffectIdFromResourceId(
                com.fentera.comi.reader.view.CoolFrame.makeResourceId(3, 2, 1)));
    }

    @Test
    public void theStopCommandStopsTheBackgroundMusic() throws Exception {
        // Registers a 60-second media file with no preparation delay at that path, so the shadow
        // player can prepare it without a real file.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/sdcard/bgm.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        com.fentera.comi.toolbox.SoundPlayer sounds = new com.fentera.comi.toolbox.SoundPlayer();
        sounds.controllBGM(null, "/sdcard/bgm.mp3", com.fentera.comi.toolbox.SoundPlayer.CONTROLL_START, true);
        // mMediaPlayer is private, so reflection fetches the exact player that controllBGM
        // started.
        java.lang.reflect.Field field = com.fentera.comi.toolbox.SoundPlayer.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        android.media.MediaPlayer player = (android.media.MediaPlayer) field.get(sounds);
        assertTrue(ReaderTesting.waitFor(null, player::isPlaying));

        // The stop command passes an empty path, and the assertion runs without a wait, so the
        // stop must take effect immediately.
        sounds.controllBGM(null, "", com.fentera.comi.toolbox.SoundPlayer.CONTROLL_STOP, true);
        assertFalse(player.isPlaying());
    }

    @Test
    public void framesLoadTheNextEpisodeFollowsAndTheBookmarkIsKept() throws Exception {
        // Opened with open instead of read, because this test waits only for the loading view and
        // then checks the error view itself.
        ActivityController<CoolReaderActivity> controller = open(101, 10101);
        CoolReaderActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        View loading = activity.findViewById(R.id.comi_read_loading);
        // the frames come through Fresco from the server stand-in before the loading view goes
        assertTrue(ReaderTesting.waitFor(root, () -> loading.getVisibility() != View.VISIBLE));
        assertEquals("Episode 1", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.comi_read_error).getVisibility());

        // The bottom right button goes to the next episode. The wait needs both the new title and
        // the loading view gone, so episode 2 must have finished loading.
        activity.findViewById(R.id.read_bottom_optarea_right2).performClick();
        assertTrue(ReaderTesting.waitFor(root, () -> "Episode 2".equals(title(activity))
                && loading.getVisibility() != View.VISIBLE));

        // Pausing the reader must store a bookmark for comic 101 that names episode 10102, the
        // episode reached.
        controller.pause();
        assertTrue(ReaderTesting.waitFor(null, () -> UserCache.queryBookmarkComic(101) != null
                && UserCache.queryBookmarkComic(101).mEpisodeID == 10102));
    }

    @Test
    public void aPaidEpisodeOffersTheBuyDialog() throws Exception {
        // Episode 10103 is paid, so the reader shows the error view and a ProductBuyDialog instead
        // of frames.
        CoolReaderActivity activity = open(101, 10103).get();
        assertTrue(ReaderTesting.waitFor(activity.getWindow().getDecorView(),
                () -> ShadowDialog.getLatestDialog() instanceof ProductBuyDialog));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comi_read_error).getVisibility());
        assertNotNull(activity.findViewById(R.id.error_view_txt_line1));
    }

    @Test
    public void theCatalogueSettingsAndBrightnessPopupsWork() throws Exception {
        CoolReaderActivity activity = read(102, 10201, "other");
        View root = activity.getWindow().getDecorView();
        // This episode opens in the scroll reader, CoolReadPrimary, in the default mode.
        assertTrue(activity.mCurrentReader instanceof CoolReadPrimary);

        activity.findViewById(R.id.reader_opt_btn_catalog).performClick();
        RecyclerView catalogue = activity.findViewById(R.id.lv_read_ep_catalog);
        // The catalogue must list three entries, and its first child shows Episode 3.
        assertTrue(ReaderTesting.waitFor(root, () -> catalogue.getChildCount() == 3));
        View third = catalogue.getChildAt(0);
        assertEquals("Episode 3", ((TextView) third.findViewById(R.id.detailspage_ep_title)).getText().toString());
        // Tapping the entry's content area closes the catalogue at once, before episode 3 has
        // loaded.
        third.findViewById(R.id.detailspage_ep_content).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_read_ep_catalog).getVisibility());
        assertTrue(ReaderTesting.waitFor(root, () -> "Episode 3".equals(title(activity))
                && activity.findViewById(R.id.comi_read_loading).getVisibility() != View.VISIBLE));

        // more -> settings -> page mode: the pager reader takes over
        activity.findViewById(R.id.reader_opt_btn_more).performClick();
        // Each popup() lookup returns the latest popup, so after the settings click the next
        // lookup reaches the settings popup rather than the more menu.
        popup().getContentView().findViewById(R.id.reader_opt_btn_setting).performClick();
        popup().getContentView().findViewById(R.id.layout_read_mode_page).performClick();
        popup().dismiss();
        // Page mode must replace mCurrentReader with a CoolReadPager and finish reloading the
        // episode.
        assertTrue(ReaderTesting.waitFor(root, () -> activity.mCurrentReader instanceof CoolReadPager
                && activity.findViewById(R.id.comi_read_loading).getVisibility() != View.VISIBLE));

        // brightness: leaving "follow the system" applies the slider's value to the window
        activity.findViewById(R.id.reader_opt_btn_bright).performClick();
        popup().getContentView().findViewById(R.id.iv_read_bright_auto).performClick();
        // The default of true means a missing key would also fail, so the tap must actively store
        // false.
        assertFalse(PreferenceTool.loadBoolean("reader_bright_autho_withsys", true));
        // With system brightness off, the window brightness must be 1 within 0.01.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void pageAndWebEpisodesOpenInTheirReaders() throws Exception {
        // Episode 10302 opens in the pager reader, and 10303 is a web episode whose WebView must
        // load the episode's web URL.
        assertTrue(read(103, 10302, "other").mCurrentReader instanceof CoolReadPager);
        CoolReaderActivity web = open(103, 10303, "other").get();
        View root = web.getWindow().getDecorView();
        WebView[] page = new WebView[1];
        // The WebView is created asynchronously, so find runs in every poll and keeps its match in
        // page[0] for later lines; String.valueOf keeps a null URL from throwing.
        assertTrue(ReaderTesting.waitFor(root, () -> (page[0] = find(root, WebView.class)) != null
                && String.valueOf(shadowOf(page[0]).getLastLoadedUrl()).endsWith("/web/episode/10303")));
        assertTrue(web.mCurrentReader instanceof CoolReadWeb);
        // the page engine reports the page loaded: the reader shows it
        shadowOf(page[0]).getWebViewClient().onPageFinished(page[0], shadowOf(page[0]).getLastLoadedUrl());
        assertTrue(ReaderTesting.waitFor(root, () -> web.findViewById(R.id.comi_read_loading).getVisibility() != View.VISIBLE));
    }

    @Test
    public void favourSharePullAndTheFavourPromptOnLeaving() throws Exception {
        ActivityController<CoolReaderActivity> controller = open(104, 10401, "other");
        CoolReaderActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        assertTrue(ReaderTesting.waitFor(root, () -> activity.findViewById(R.id.comi_read_loading).getVisibility() != View.VISIBLE));

        activity.findViewById(R.id.iv_read_bottom_icon_share).performClick();
        // The share dialog is dismissed so that getLatestDialog later returns the leave prompt,
        // not this dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // a pull past the episode's end reads the next one, a pull at the top goes back
        ((CoolReadPrimary) activity.mCurrentReader).onPullUpToRefesh();
        assertTrue(ReaderTesting.waitFor(root, () -> "Episode 2".equals(title(activity))));
        ((CoolReadPrimary) activity.mCurrentReader).onPullDownToRefesh();
        assertTrue(ReaderTesting.waitFor(root, () -> "Episode 1".equals(title(activity))
                && activity.findViewById(R.id.comi_read_loading).getVisibility() != View.VISIBLE));

        // two episodes read and not favoured: leaving asks, and favouring from the prompt keeps it
        activity.findViewById(R.id.reader_opt_btn_close).performClick();
        // While the prompt is up the reader keeps running. Its right button must both favour the
        // comic and finish the activity, and the favour is saved asynchronously.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(com.fentera.comi.R.id.confirm_dlg_tv_btn_right).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ReaderTesting.waitFor(null, () -> UserCache.isFavorComic(104)));

        // the favour button toggles it back off
        CoolReaderActivity again = read(104, 10401, "other");
        again.findViewById(R.id.iv_read_bottom_icon_favor).performClick();
        assertTrue(ReaderTesting.waitFor(again.getWindow().getDecorView(), () -> !UserCache.isFavorComic(104)));
    }

    @Test
    public void theLastEpisodeRecommendsComicsOfItsCategories() throws Exception {
        CoolReaderActivity last = read(104, 10403, "other");   // three other comics share its categories
        View recommend = last.findViewById(R.id.read_bottom_three_vertical_view);
        // The recommendation view must become VISIBLE at the last episode.
        assertTrue(ReaderTesting.waitFor(last.getWindow().getDecorView(), () -> recommend.getVisibility() == View.VISIBLE));
    }

    @Test
    public void theFloatButtonVotesInALeagueAndBetsInABet() throws Exception {
        // A VIP account is logged in before any reader opens.
        PayTesting.loginVip();
        CoolReaderActivity league = read(101, 10101, "league");
        View vote = league.findViewById(R.id.reader_float_btn);
        // Each click waits until isShowLoading is false, so the float button's state has loaded
        // before the tap and the tap's request has ended afterwards.
        assertTrue(ReaderTesting.waitFor(league.getWindow().getDecorView(), () -> !league.mIvFloatBtn.isShowLoading()));
        vote.performClick();
        assertTrue(ReaderTesting.waitFor(league.getWindow().getDecorView(), () -> !league.mIvFloatBtn.isShowLoading()));
        // the vote is kept by the server: a new reader finds it
        CoolReaderActivity again = read(101, 10101, "league");
        assertTrue(ReaderTesting.waitFor(again.getWindow().getDecorView(), () -> !again.mIvFloatBtn.isShowLoading()));
        again.findViewById(R.id.reader_float_btn).performClick();
        assertTrue(ReaderTesting.waitFor(again.getWindow().getDecorView(), () -> !again.mIvFloatBtn.isShowLoading()));

        CoolReaderActivity bet = read(102, 10201, "bet");
        assertTrue(ReaderTesting.waitFor(bet.getWindow().getDecorView(), () -> !bet.mIvFloatBtn.isShowLoading()));
        // In bet mode the button's text is hidden before the click and must show after it.
        assertFalse(bet.mIvFloatBtn.isTextViewVisible());
        bet.findViewById(R.id.reader_float_btn).performClick();
        assertTrue(ReaderTesting.waitFor(bet.getWindow().getDecorView(), () -> bet.mIvFloatBtn.isTextViewVisible()));
    }

    @Test
    public void aDanmakuIsSentFromTheReaderButNotAnEmptyOne() throws Exception {
        PayTesting.loginVip();
        // The level privileges are fetched first, and the wait ensures send_danmaku is known
        // before the float button is tapped.
        LevelConfigTask.queryLevelConfig(0);
        assertTrue(ReaderTesting.waitFor(null, () -> LevelConfigTask.getPrivilege("send_danmaku") != null));
        CoolReaderActivity activity = read(103, 10301, "other");
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.reader_float_btn).performClick();
        View editor = activity.findViewById(R.id.reader_comment_post);
        assertEquals(View.VISIBLE, editor.getVisibility());

        EditText input = editor.findViewById(R.id.edit_send_input);
        View send = editor.findViewById(R.id.edit_send_btn_send);
        // Two spaces count as empty: the editor stays open and nothing is sent.
        input.setText("  ");
        send.performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        Thread.sleep(1100);   // one send a second
        input.setText("Look at that dragon");
        send.performClick();
        // A real send closes the editor. The server's danmaku list must then equal exactly this
        // one text, so the earlier blank attempt must not have been stored.
        assertEquals(View.GONE, editor.getVisibility());
        assertTrue(ReaderTesting.waitFor(root, () -> {
            try {
                // If danmaku's own wait fails, the exception turns this poll into false and the
                // outer wait tries again.
                return danmaku(103, 10301).equals(Arrays.asList("Look at that dragon"));
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void anEpisodePraisedInTheReaderCountsOnTheComicsPage() throws Exception {
        // Praises episode 10402. The comic's details page must then list three episodes, with 1 in
        // the praise count of child 1.
        read(104, 10402, "other").findViewById(R.id.iv_read_bottom_icon_praise).performClick();
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDetailsActivity.class)
                .putDetailsPageParams(104).build();
        ComicDetailsActivity details = Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup().get();
        assertTrue(ReaderTesting.waitFor(details.getWindow().getDecorView(), () -> {
            RecyclerView list = details.findViewById(R.id.detailspage_episode_list);
            return list != null && list.getChildCount() == 3
                    && "1".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.detailspage_ep_praise_count)).getText());
        }));
    }

    @Test
    public void aNewAccountIsBelowTheLevelThatSendsDanmaku() throws Exception {
        PayTesting.register("13800000151");   // level 1; danmaku need level 2
        LevelConfigTask.queryLevelConfig(0);
        assertTrue(ReaderTesting.waitFor(null, () -> LevelConfigTask.getPrivilege("send_danmaku") != null));
        CoolReaderActivity activity = read(103, 10301, "other");
        activity.findViewById(R.id.reader_float_btn).performClick();
        // Below the level, the tap must leave the editor GONE and only show a toast.
        assertEquals(View.GONE, activity.findViewById(R.id.reader_comment_post).getVisibility());
        // The toast text is the privilege-limit string formatted with the required level, 2.
        assertEquals(activity.getString(R.string.danmaku_privilege_limit, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookmarkReopensWhereReadingStopped() throws Exception {
        // saved in frame units: 100 units of a 6x drawn episode is 600 pixels down
        com.fentera.comi.user.task.UserDataTask.bookmark(1, 102, 10201, 100);
        assertTrue(ReaderTesting.waitFor(null, () -> UserCache.queryBookmarkComic(102) != null
                && UserCache.queryBookmarkComic(102).mMarkPos == 100));
        CoolReaderActivity activity = read(102, 10201, "other");
        // getCurrentScrollY is compared in frame units, allowing one unit of rounding either side
        // of 100.
        assertTrue(ReaderTesting.waitFor(activity.getWindow().getDecorView(),
                () -> Math.abs(activity.mCurrentReader.getCurrentScrollY() - 100) <= 1));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")   // the start command's screen: a page is shorter than it
    public void leavingPageByPageReadingKeepsThePageShown() throws Exception {
        // The bookmark held before opening is kept so the wait below can detect the save made on
        // show, by reference inequality.
        com.fentera.comi.data.model.Bookmark before = UserCache.queryBookmarkComic(103);
        CoolReaderActivity activity = read(103, 10302, "other");
        // the reader saves its place at once when it shows: that save is kept before the page turns
        assertTrue(ReaderTesting.waitFor(null, () -> UserCache.queryBookmarkComic(103) != before));
        ru.truba.touchgallery.GalleryWidget.GalleryViewPager pager = find(activity.getWindow().getDecorView(),
                ru.truba.touchgallery.GalleryWidget.GalleryViewPager.class);
        // Turns to the second page, index 1.
        pager.setCurrentItem(1);
        // kept in frame pixels, as the scroll reader keeps them
        int shown = (int) (activity.mCurrentReader.getCurrentScrollY() / activity.mCurrentReader.getFrameRatio());
        // A positive value shows the turn moved away from the top of the first page.
        assertTrue(shown > 0);
        // Back must finish the reader and store exactly the computed position as the bookmark.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ReaderTesting.waitFor(null, () -> UserCache.queryBookmarkComic(103) != null
                && UserCache.queryBookmarkComic(103).mMarkPos == shown));
        // opened again, the reader shows that page, not the one before it
        CoolReaderActivity again = read(103, 10302, "other");
        ru.truba.touchgallery.GalleryWidget.GalleryViewPager reopened = find(again.getWindow().getDecorView(),
                ru.truba.touchgallery.GalleryWidget.GalleryViewPager.class);
        // The reopened pager must settle on index 1, the page shown when the reader was left.
        assertTrue(ReaderTesting.waitFor(again.getWindow().getDecorView(), () -> reopened.getCurrentItem() == 1));
    }

    @Test
    public void aTapOnTheEggOpensItsRewardAndThenTheRewardPage() throws Exception {
        PayTesting.loginVip();
        CoolReaderActivity activity = read(102, 10202, "other");
        View root = activity.getWindow().getDecorView();
        // the first reading shows the guide over the page: two taps end it
        activity.findViewById(R.id.layout_read_guide_root).performClick();
        activity.findViewById(R.id.layout_read_guide_root).performClick();
        // the egg sits in the middle of the first frame (30,45 of 60x90), drawn as wide as the screen;
        // its picture loads once the page is drawn
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888);
        // Each poll redraws the root and compares the pixel at the egg's centre with the pixel 40
        // below it; they differ once the picture is drawn. At width 360 the 60x90 frame is drawn
        // 540 tall, so 45 of 90 is 270, which equals 360*3/4.
        assertTrue(ReaderTesting.waitFor(root, () -> {
            root.draw(new android.graphics.Canvas(screen));
            return screen.getPixel(root.getWidth() / 2, root.getWidth() * 3 / 4) != screen.getPixel(root.getWidth() / 2, root.getWidth() * 3 / 4 + 40);
        }));
        int x = root.getWidth() / 2, y = root.getWidth() * 3 / 4;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap, dispatched to the root so it
        // travels the normal touch path to the frame.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The tap must open an EggRewardDialog straight away, with no wait, showing the reward's
        // text.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.fentera.comi.reader.dialogs.EggRewardDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A golden teacup for a keen reader",
                ((TextView) dialog.findViewById(R.id.read_reward_dlg_tv_info)).getText().toString());
        // The get button must close the dialog and start the browser on a URL containing
        // "/reward/7?".
        dialog.findViewById(R.id.read_reward_dlg_btn_get).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("ikey_browser_url").contains("/reward/7?"));
    }
}
