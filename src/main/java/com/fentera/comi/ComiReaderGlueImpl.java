/*
 * Implements the reader's glue interface by turning each reader request into an intent built with
 * ComiIntent.Builder for the matching app screen, or by handing it to the app's post, content and
 * ad helpers. Screens opened without a result go through start. Screens opened for a result need
 * an Activity and carry the reader's own request code, so the answer comes back to the reader's
 * screen. The class holds no state, so each call stands alone and they may come in any order.
 */
package com.fentera.comi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.fentera.ad.AbstractAd;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.MainActivity;
import com.fentera.comi.activity.PostDetailActivity;
import com.fentera.comi.activity.PostListActivity;
import com.fentera.comi.activity.ReadLevelSetActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.activity.VipActivity;
import com.fentera.comi.ad.AdCompat;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.task.business.PostTask;

/**
 * The reader's way out to the app's screens and services (installed by MainActivity.initSDK).
 */
public class ComiReaderGlueImpl implements ComiReaderGlue.IComiReaderGlueInterface {

    /**
     * An Activity can start another screen inside its own task, but any other Context, such as the
     * application, needs FLAG_ACTIVITY_NEW_TASK or startActivity fails. addFlags keeps whatever
     * flags the caller already set on the intent.
     */
    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    public void openComicDetailActivity(Context ctx, long comicID, String title, String refer) {
        start(ctx, new ComiIntent.Builder(ctx, ComicDetailsActivity.class)
                .putDetailsPageParams(comicID).putStatInfo(title, refer).build());
    }

    @Override
    public void openLoginActivity(Context ctx, String from, String statPos) {
        start(ctx, new ComiIntent.Builder(ctx, LoginActivity.class)
                .putLoginPageParam().putStatInfo(from, statPos).build());
    }

    @Override
    public void returnToMainActivity(Context ctx) {
        // setFlags replaces every flag the builder may have set, so the intent carries only
        // CLEAR_TOP, plus NEW_TASK if start adds it. With CLEAR_TOP, a MainActivity already in the
        // task is brought forward and the screens above it, the reader included, are closed.
        Intent intent = new ComiIntent.Builder(ctx, MainActivity.class).setHideMainSplash().build();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(ctx, intent);
    }

    /**
     * The post list gets the reader's comic and episode IDs, zeros for the other two numeric
     * parameters and the reader's position. Its stat source is always "readerpage".
     */
    @Override
    public void openPostListActivity(Context ctx, String from, long comicID, long epID, String statPos) {
        // the reader passes the league's ID in the third place ("league", 0, leagueID)
        start(ctx, new ComiIntent.Builder(ctx, PostListActivity.class)
                .putPostListPageParams(from, comicID, epID, 0, 0, statPos, null)
                .putStatInfo("readerpage", statPos).build());
    }

    @Override
    public void obtainPostByID(long postID, final ComiReaderGlue.IComiReaderGluePostListener lis, String posName) {
        // The reader's listener is wrapped in a PostTask listener that forwards only the
        // single-post result. When lis is null the request still runs and its result is dropped.
        PostTask.obtainPostByID(postID, new PostTask.AbstractPostTaskListener() {
            @Override
            public void onObtainSinglePost(int eventCode, long postID, PostInfo getPostsInfo, UserInfo getUserInfo) {
                if (lis != null) {
                    lis.onObtainSinglePost(eventCode, postID, getPostsInfo, getUserInfo);
                }
            }
        }, posName);
    }

    @Override
    public void openPostDetailActivity(Context ctx, PostInfo postInfo, UserInfo user, String stat) {
        start(ctx, new ComiIntent.Builder(ctx, PostDetailActivity.class)
                .putPostDetailPageParams(postInfo, user, 0).putStatInfo("readerpage", stat).build());
    }

    @Override
    public void openVipActivityForResult(Activity activity, long comicID, long epID, int requestCode) {
        // Opened for a result so the reader learns through requestCode what happened on the VIP
        // page. The stat position is a fixed label of the reading page, not a value from the
        // reader.
        activity.startActivityForResult(new ComiIntent.Builder(activity, VipActivity.class)
                .putVipPageParams(comicID, epID).putStatInfo("readerpage", "阅读页").build(), requestCode);
    }

    @Override
    public void openReadLevelActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new ComiIntent.Builder(activity, ReadLevelSetActivity.class).build(),
                requestCode);
    }

    @Override
    public void handleContentAction(Context ctx, IContentActionListener lis, StatInfo info) {
        ComiData.handleContentAction(ctx, lis, info);
    }

    @Override
    public AbstractAd createBannerAd(Activity activity, View parentView, int adType) {
        return AdCompat.createBannerAd(activity, parentView, adType);
    }

    @Override
    public AbstractAd createAd(ViewStub viewStub, AdContent adContent, int adType) {
        return AdCompat.createAd(viewStub, adContent, adType);
    }

    @Override
    public void openUserHomepageActivity(Context ctx, long ccid, String nickName) {
        // The user page gets the ccid and nickname with 0 as its third argument. The browser's
        // author page passes null and 1 in the same places.
        start(ctx, new ComiIntent.Builder(ctx, UserHomePageActivity.class)
                .putUserPageParams(ccid, nickName, 0).putStatInfo("readerpage", "阅读页").build());
    }
}
