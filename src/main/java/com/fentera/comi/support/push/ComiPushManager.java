/*
 * Sets up push delivery and turns a clicked push into a screen launch. initPush configures the
 * push agent's channel and click handler on the calling thread. It then registers on a new thread,
 * and a successful registration adds the device ID as an alias. updateCCID adds the account ID as
 * a second alias once a registration ID exists. handlePushOperate is called by
 * ComiUmengClickHandler with an intent holding the push extras; it reads the operation name and
 * starts the matching activity.
 */
package com.fentera.comi.support.push;

import android.content.Context;
import android.content.Intent;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.AnimeActivity;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.PostDetailActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class ComiPushManager {

    private static final String TAG = "ComiPushManager";

    /**
     * Alias types under which the device ID and the account ID are registered.
     */
    private static final String UPUSH_ALIAS_TYPE_CCID           = "COMI_ALIAS_CCID";
    private static final String UPUSH_ALIAS_TYPE_DEVICE_ID      = "COMI_ALIAS_DEVICE_ID";

    public static void initPush(Context context) {
        initUPush(context);
    }

    private static void initUPush(final Context context) {
        // A null context skips all push setup without error.
        if (null != context) {
            PushAgent pushAgent = PushAgent.getInstance(context);
            pushAgent.setMessageChannel(AppInfo.getChannelID());
            pushAgent.setNotificationClickHandler(new ComiUmengClickHandler());

            // Registration and the extra channel registrations run off the calling thread, while
            // the agent setup above stays synchronous, so the channel and click handler are set
            // before registering starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pushAgent.register(new IUmengRegisterCallback() {
                        @Override
                        public void onFailure(String code, String message) {
                            ComiLog.logDebug(TAG, "push register failure : " + code + "\n," + message);
                        }

                        @Override
                        public void onSuccess(String message) {
                            ComiLog.logDebug(TAG,"push register success : " + message);

                            // The device alias is added only from the success callback, matching
                            // the registration-ID check that updateCCID makes before adding its
                            // alias.
                            pushAgent.addAlias(AppInfo.getDeviceID(), UPUSH_ALIAS_TYPE_DEVICE_ID, new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean success, String message) {
                                    ComiLog.logDebug(TAG, "push add UPUSH_ALIAS_TYPE_DEVICE_ID : " + success + " , " + message);
                                }
                            });
                        }
                    });

                    //小米通道注册：
                    MiPushRegistar.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

                    //华为通道注册：
                    HuaWeiRegister.register(context);
                }
            }).start();
        }
    }

    public static void updateCCID(Context context, String ccid) {
        // A null context, an empty ID or the literal account_ccid_local adds no alias.
        if (context != null && !TextTool.isEmpty(ccid) && !ccid.equals("account_ccid_local")) {
            PushAgent pushAgent = PushAgent.getInstance(context);
            // An empty registration ID means registration has not succeeded, and this call adds
            // nothing and does not retry.
            if (!TextTool.isEmpty(pushAgent.getRegistrationId())) {
                pushAgent.addAlias(ccid, UPUSH_ALIAS_TYPE_CCID, new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean success, String message) {
                        ComiLog.logDebug(TAG, "push add UPUSH_ALIAS_TYPE_CCID : " + success + " , " + message);
                    }
                });
            }
        }
    }

    public static void handlePushOperate(Context context, Intent intent) {
        ComiLog.logDebug(TAG, "func handlePushOperate start");

        if (context != null && intent != null) {
            // The operation name is read from the extras that the click handler copied into the
            // intent; an empty one ends handling.
            String op = ComiIntent.getPushOperate(intent);

            if (TextTool.isEmpty(op)) {
                return;
            }

            // Each case reads its IDs from the intent and launches only when they are non-zero,
            // tagging the launch as coming from a push; an operation matching no case does
            // nothing.
            switch (op) {
                case "open_authorpage" :
                    long authorID = BaseIntent.getAuthorID(intent);
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_AUTHORPAGE : authorID = " + authorID);
                    if (authorID != 0) {
                        Intent intentAuthor = new ComiIntent.Builder(context, UserHomePageActivity.class)
                                .putUserPageParams(authorID, null, 1)
                                .putStatInfo("push", "\u63a8\u9001").build();
                        // FLAG_ACTIVITY_NEW_TASK is required because the click handler passes the
                        // application context, and starting an activity from a non-activity
                        // context without this flag throws.
                        context.startActivity(intentAuthor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "open_readerpage" :
                    long comicID = BaseIntent.getComicID(intent);
                    long epID = BaseIntent.getEPID(intent);
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_READERPAGE : comicID = " + comicID + " , epID = " + epID);
                    // Both comic and episode IDs must be non-zero; a push with only a comic ID
                    // opens nothing here.
                    if (comicID != 0 && epID != 0) {
                        Intent intentReader = new ComiIntent.Builder(context, CoolReaderActivity.class)
                                .putReaderPageParams(comicID, epID, null, null, "other", 0L)
                                .putStatInfo("push", "\u63a8\u9001").build();
                        context.startActivity(intentReader.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "open_detailspage" :
                    comicID = BaseIntent.getComicID(intent);
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_DETAILSPAGE : comicID = " + comicID);
                    if (comicID != 0) {
                        Intent intentComic = new ComiIntent.Builder(context, ComicDetailsActivity.class)
                                .putDetailsPageParams(comicID).putStatInfo("push", "\u63a8\u9001").build();
                        context.startActivity(intentComic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                // A league push has no page of its own and runs the post-detail code with whatever
                // post ID the intent carries; a zero post ID opens nothing.
                case "open_leaguepage" :
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_LEAGUEPAGE : league, not support");
                    // falls through to the post detail handling
                case "open_postdetail" :
                    long postID = BaseIntent.getPostID(intent);
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_POSTDETAIL : postID = " + postID);
                    if (postID != 0) {
                        Intent intentPost = new ComiIntent.Builder(context, PostDetailActivity.class)
                                .putPostDetailPageParams(null, null, postID)
                                .putStatInfo("push", "\u63a8\u9001").build();
                        context.startActivity(intentPost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "open_eventpage" :
                    String url = BaseIntent.getBrowserUrl(intent);
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_EVENTPAGE : url = " + url);
                    // An empty URL opens nothing; the browser title is the app name from
                    // resources.
                    if (!TextTool.isEmpty(url)) {
                        Intent intentEvent = new WebIntent.Builder(context, ComiWebBrowserActivity.class)
                                .putBrowserParams(url, context.getResources().getText(R.string.app_name))
                                .putStatInfo("push", "\u63a8\u9001").build();
                        context.startActivity(intentEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "open_animepage" :
                    long animeID = BaseIntent.getAnimeID(intent);
                    long episodeID = BaseIntent.getEPID(intent);
                    ComiLog.logDebug(TAG, "PUSH_OPERATE_OPEN_ANIMEPAGE : animeID = " + animeID + " , epID = " + episodeID);
                    // Also gated on AppInfo.isSupportAnime(); a zero or negative episode ID is
                    // passed as -1, so 0 becomes -1L while 7 stays 7.
                    if (animeID != 0 && AppInfo.isSupportAnime()) {
                        Intent intentAnime = new ComiIntent.Builder(context, AnimeActivity.class)
                                .putAnimePageParams(animeID, episodeID <= 0 ? -1L : episodeID)
                                .putStatInfo("push", "\u63a8\u9001").build();
                        context.startActivity(intentAnime.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
            }
        }
    }
}
