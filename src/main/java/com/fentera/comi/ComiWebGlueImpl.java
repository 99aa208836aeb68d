/*
 * Implements the browser glue. Requests from a page to open app screens become intents built with
 * ComiIntent.Builder or WebIntent.Builder and started through start. Account, favourite and praise
 * requests are answered from UserCache or passed on to UserDataTask and PraiseTask. A boolean
 * result only says whether a request was sent or answered. The outcomes of favouring and praising
 * reach the page later through events. The recharge dialog's outcome goes back through
 * ComiWebGlue.loadJSRechargeResult.
 */
package com.fentera.comi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentera.comi.activity.AnimeActivity;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.DutyListActivity;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.MainActivity;
import com.fentera.comi.activity.PostDetailActivity;
import com.fentera.comi.activity.PostListActivity;
import com.fentera.comi.activity.PostSendActivity;
import com.fentera.comi.activity.RechargeActivity;
import com.fentera.comi.activity.ThemeMallActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.activity.VipActivity;
import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.web.ComiWebGlue;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.web.js.ComiMainJs;
import com.fentera.comi.widget.ComiSharePopupWindow;
import com.fentera.comi.widget.dialog.RechargeSelectDialog;

/**
 * The in-app browser's way out to the app (installed by MainActivity.initSDK): the pages a web
 * page may open, the account, favourites and praise it may ask for, share and recharge.
 */
public class ComiWebGlueImpl implements ComiWebGlue.IComiWebComiGlueInterface {

    /** The feedback page (the same one the settings open). */
    private static final String FEEDBACK_URL = "http://m.app-site.example/act/question/android.html";

    /**
     * A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK, or
     * startActivity fails.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openComicDetailActivity(Context context, long comicId, String name, StatInfo statInfo) {
        start(context, new ComiIntent.Builder(context, ComicDetailsActivity.class)
                .putDetailsPageParams(comicId).putStatInfo(statInfo).build());
    }

    /** pages: the reader's mode ("league" or another). */
    @Override
    public void openComicReadActivity(Context context, long comicId, long chapterId, String pages, String name, StatInfo statInfo) {
        // The reader gets the page's comic, chapter and mode. It gets null, null and 0L for its
        // other parameters.
        start(context, new ComiIntent.Builder(context, CoolReaderActivity.class)
                .putReaderPageParams(comicId, chapterId, null, null, pages, 0L).putStatInfo(statInfo).build());
    }

    /** authorName and name: where the page was opened from (stat). */
    @Override
    public void openAuthorActivity(Context context, long authorId, String authorName, String name) {
        // The author's page is opened by ID only: nickname null and third argument 1. The reader
        // glue's user page passes a nickname and 0.
        start(context, new ComiIntent.Builder(context, UserHomePageActivity.class)
                .putUserPageParams(authorId, null, 1).putStatInfo(authorName, name).build());
    }

    @Override
    public void openLoginActivity(Context context, String from, String name) {
        start(context, new ComiIntent.Builder(context, LoginActivity.class)
                .putLoginPageParam().putStatInfo(from, name).build());
    }

    @Override
    public void openLeagueActivity(Context context, String from, String name) {
        // The league list is the post list with type "league" and every ID zero. Unlike the
        // reader's call, it is tied to no comic or episode.
        start(context, new ComiIntent.Builder(context, PostListActivity.class)
                .putPostListPageParams("league", 0, 0, 0, 0, null, null).putStatInfo(from, name).build());
    }

    @Override
    public void openFeedbackActivity(Context context) {
        // The feedback address goes through BaseConfig.serverUrl before it is loaded. The page
        // title is the app's name from resources, and the stat source is fixed to "js_api".
        start(context, new WebIntent.Builder(context, ComiWebBrowserActivity.class)
                .putBrowserParams(BaseConfig.serverUrl(FEEDBACK_URL), context.getText(R.string.app_name))
                .putStatInfo("js_api", null).build());
    }

    /** bundleUrl: the page's link; shareURL: the Weibo text; platforms: the page's source id. */
    @Override
    public void showSharePopupWin(Activity activity, String title, String summary, String iconUrl, String bundleUrl,
                                  String shareURL, String platforms, final ComiWebGlue.ComiShareWindowListener listener) {
        // The share window takes the page's fields exactly as the page sent them.
        ComiSharePopupWindow window = new ComiSharePopupWindow(activity);
        window.setJSShareInfo(title, summary, iconUrl, bundleUrl, shareURL, platforms);
        // The window's listener type differs from the glue's, so each callback is forwarded one by
        // one. With no listener the window is still shown, and its outcome reaches no one.
        if (listener != null) {
            window.setListener(new ComiSharePopupWindow.ComiShareWindowListener() {
                @Override
                public void onComplete(String platform) {
                    listener.onComplete(platform);
                }

                @Override
                public void onCancle(String platform) {
                    listener.onCancle(platform);
                }

                @Override
                public void onError(String platform) {
                    listener.onError(platform);
                }
            });
        }
        window.show();
    }

    /** Back to the main page on the named tab (home, social, mine, bookcase). */
    @Override
    public void returnToMainTab(Context context, String activity, boolean jumpHome, boolean isUpdate) {
        Intent intent = new ComiIntent.Builder(context, MainActivity.class).setHideMainSplash().build();
        // The tab name is added only when the page gives one. Without it MainActivity gets no tab
        // extra.
        if (activity != null) {
            intent.putExtra("ikey_main_tab_name", activity);
        }
        // setFlags drops any flags the builder set. CLEAR_TOP together with SINGLE_TOP closes the
        // screens above an existing MainActivity and hands it this intent, instead of creating a
        // new MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    @Override
    public void openMallActivity(Context context) {
        start(context, new ComiIntent.Builder(context, ThemeMallActivity.class).build());
    }

    /** The browser is called with the URL first and the page title second. */
    @Override
    public void openWebBrowserActivity(Context context, String url, CharSequence title, String category, String campaign) {
        start(context, new WebIntent.Builder(context, ComiWebBrowserActivity.class)
                .putBrowserParams(url, title).putStatInfo(category, campaign).build());
    }

    @Override
    public void openPostDetailActivityForResult(Activity activity, long postId, String postTitle, int requestCode) {
        // The detail page gets no PostInfo or UserInfo, only postId and the post's title as the
        // stat position.
        activity.startActivityForResult(new ComiIntent.Builder(activity, PostDetailActivity.class)
                .putPostDetailPageParams(null, null, postId).putStatInfo("js_api", postTitle).build(), requestCode);
    }

    /** forumName: the post type; the ids are the comic's, the league's and the anime's. */
    @Override
    public void openPostSendActivityForResult(Activity activity, String forumName, long forumId, long topcId, long groupId,
                                              StatInfo statInfo, int requestCode) {
        activity.startActivityForResult(new ComiIntent.Builder(activity, PostSendActivity.class)
                .putPostSendPageParams(forumName, forumId, topcId, groupId).putStatInfo(statInfo).build(), requestCode);
    }

    /** The customer-service chat (Easemob) is not part of this build: it holds no messages. */
    @Override
    public int getHXUnreadMsgCount() {
        return 0;
    }

    @Override
    public boolean logoutAccount() {
        return ComiUser.logoutAccount();
    }

    /** The result reaches the page through the favourite event (MainActivity). */
    @Override
    public boolean subscribe(ComiMainJs.JSFavorParam param) {
        if (param == null) {
            return false;
        }
        // The ID is chosen by type: anime_id when subscribe_type is FOR_ANIME, comic_id for any
        // other type. For example, type FOR_ANIME with anime_id 0 returns false even when comic_id
        // is set.
        long id = param.subscribe_type == ContentKey.FOR_ANIME ? param.anime_id : param.comic_id;
        if (id == 0) {
            return false;
        }
        // Any type other than FOR_ANIME is sent as FOR_COMIC. Returning true means only that the
        // favour request was sent, not that it succeeded.
        UserDataTask.favor(param.subscribe_type == ContentKey.FOR_ANIME ? ContentKey.FOR_ANIME : ContentKey.FOR_COMIC, id, 0, "webpage", null);
        return true;
    }

    /** praise 2 takes a praise back; the result reaches the page through the praise event. */
    @Override
    public boolean praise(ComiMainJs.JSPraiseParam param) {
        // praise_type is checked for null first because a switch on a null value throws
        // NullPointerException.
        if (param == null || param.praise_type == null) {
            return false;
        }
        // The current account's ID, token and type are read once here and passed to each
        // PraiseTask call.
        String ccid = UserCache.getCurrentCCID();
        String token = UserCache.getCurrentCCToken();
        int userType = UserCache.getCurrentUserType();
        // Only the value 2 takes a praise back; any other value of praise sends a praise.
        boolean cancel = param.praise == 2;
        // The returned value is PraiseTask's own result. An unknown praise type sends nothing and
        // returns false.
        switch (param.praise_type) {
            case PraiseTask.PRAISE_TYPE_COMIC:
                return cancel ? PraiseTask.cancelPraiseComic(param.comic_id, param.ep_id, ccid, token, userType, null)
                        : PraiseTask.praiseComic(param.comic_id, param.ep_id, ccid, token, userType, null);
            case PraiseTask.PRAISE_TYPE_POSTS:
                return cancel ? PraiseTask.cancelPraisePost(param.post_id, ccid, token, userType, null)
                        : PraiseTask.praisePost(param.post_id, ccid, token, userType, null);
            case PraiseTask.PRAISE_TYPE_REPLY:
                return cancel ? PraiseTask.cancelPraiseReply(param.post_id, param.reply_id, ccid, token, userType, null)
                        : PraiseTask.praiseReply(param.post_id, param.reply_id, ccid, token, userType, null);
            default:
                return false;
        }
    }

    @Override
    public boolean isSubscribe(ComiMainJs.JSFavorParam param) {
        if (param == null) {
            return false;
        }
        // The same type rule as subscribe decides which ID is looked up. A type other than
        // FOR_ANIME checks comic_id.
        return param.subscribe_type == ContentKey.FOR_ANIME ? UserCache.isFavorAnime(param.anime_id) : UserCache.isFavorComic(param.comic_id);
    }

    /** The signed-in account's public part with its token, or null when no one is signed in. */
    @Override
    public String getAccountInfoJson() {
        // A null result means no JSON for the page, both when no one is signed in and when the
        // cache has no current account.
        if (!UserCache.isLoged()) {
            return null;
        }
        ComiAccountInfo account = UserCache.getCurrentAccount();
        if (account == null) {
            return null;
        }
        // Only the listed fields are copied into the lite form before ComiParser turns it into
        // JSON. The token is among them, so the page can make calls as this account.
        ComiAccountInfo.ComiAccountInfoLite lite = new ComiAccountInfo.ComiAccountInfoLite();
        lite.usertype = account.mAccountType;
        lite.ccid = account.mUserID;
        lite.icon = account.mUserIcon;
        lite.nickname = account.mUserName;
        lite.cctoken = account.mCCToken;
        lite.avatar = account.mAvatar;
        lite.vip = account.mVip;
        return ComiParser.toJson(lite);
    }

    @Override
    public void openAnimeActivity(Context context, long source_id, long media_id, String category, String name) {
        start(context, new ComiIntent.Builder(context, AnimeActivity.class)
                .putAnimePageParams(source_id, media_id).putStatInfo(category, name).build());
    }

    @Override
    public void openRechargeKubiActivity(Context context, String category, String campaign) {
        // The recharge and VIP pages are opened without page parameters, only the page's stat
        // category and campaign.
        start(context, new ComiIntent.Builder(context, RechargeActivity.class).putStatInfo(category, campaign).build());
    }

    @Override
    public void openRechargeVipActivity(Context context, String category, String campaign) {
        start(context, new ComiIntent.Builder(context, VipActivity.class).putStatInfo(category, campaign).build());
    }

    @Override
    public void openDutyListActivity(Context context) {
        start(context, new ComiIntent.Builder(context, DutyListActivity.class).build());
    }

    /** The pay dialog for the page's card; its outcome goes back to the page. */
    @Override
    public void openRechargeDialog(Activity activity, final RechargeCardInfo cardInfo) {
        // With no card no dialog is shown, and the page gets no recharge result.
        if (cardInfo == null) {
            return;
        }
        RechargeSelectDialog dialog = new RechargeSelectDialog(activity, cardInfo);
        // Success, cancel and failure each map to one JSRechargeParam constant sent back with the
        // card ID the dialog reports.
        dialog.setListener(new RechargeSelectDialog.RechargeDialogListener() {
            @Override
            public void onSucess(int type, String card_id) {
                result(card_id, ComiMainJs.JSRechargeParam.SUCCESS);
            }

            @Override
            public void onCancel(int type, String card_id) {
                result(card_id, ComiMainJs.JSRechargeParam.CANCEL);
            }

            @Override
            public void onFail(int type, String card_id) {
                result(card_id, ComiMainJs.JSRechargeParam.FAIL);
            }

            @Override
            public void onGetPayInfo(int errCode, String card_order_id) {
            }

            // A fresh JSRechargeParam is built for each outcome and handed to ComiWebGlue, which
            // passes it to the page.
            private void result(String cardId, String result) {
                ComiMainJs.JSRechargeParam param = new ComiMainJs.JSRechargeParam();
                param.card_id = cardId;
                param.recharge_callback = result;
                ComiWebGlue.loadJSRechargeResult(param);
            }
        });
        dialog.show();
    }
}
