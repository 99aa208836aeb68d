package com.fentera.comi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.RechargeActivity;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.ui.ComiUiGlue;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.umeng.message.PushAgent;

/**
 * The shared views' way out to the app: read and book marks from the user's cache, the login,
 * recharge and browser screens (installed by MainActivity.initSDK).
 */
public class ComiUiGlueImpl implements ComiUiGlue.IComiUiGlueInterface {

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The episode holder asks with (comic, episode). */
    @Override
    public Bookmark queryReadmark(long comicID, long episodeID) {
        return UserCache.queryReadmarkComic(comicID, episodeID);
    }

    @Override
    public Bookmark queryBookmark(long bookID) {
        return UserCache.queryBookmarkComic(bookID);
    }

    @Override
    public void openLoginActivity(Context context, String from, String fromID) {
        start(context, new ComiIntent.Builder(context, LoginActivity.class)
                .putLoginPageParam().putStatInfo(from, fromID).build());
    }

    /** The recharge page, back to the comic and episode the coins are wanted for. */
    @Override
    public void openKubiRechargeActivity(Context context, String depict, long cost, long bean, long destBook, long destChapter) {
        start(context, new ComiIntent.Builder(context, RechargeActivity.class)
                .putVipPageParams(destBook, destChapter).putStatInfo(depict, null).build());
    }

    @Override
    public void openBrowser(Context context, String source, String title, String url) {
        start(context, new WebIntent.Builder(context, ComiWebBrowserActivity.class)
                .putBrowserParams(url, title).putStatInfo(source, title).build());
    }

    /** Every screen reports the app's start to the push service (its statistics of opened apps). */
    @Override
    public void onBaseActivityCreate(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }
}
