/*
 * Static bridge that lets reader code reach host-app features through one registered
 * implementation. These features are opening screens, loading a single post, creating ads and
 * handling content actions. setGlueImpl stores that implementation in a static field shared by
 * every caller, and each static method forwards its arguments to it unchanged. When no
 * implementation is registered, the void methods do nothing and the two ad factories return null.
 * Registration must therefore happen before reader screens call in, or their calls are silently
 * dropped.
 */
package com.fentera.comi.reader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.fentera.ad.AbstractAd;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;

public class ComiReaderGlue {

    /**
     * A single static reference, so the last value passed to setGlueImpl is used by all callers in
     * the process.
     */
    private static IComiReaderGlueInterface mImpl;

    /**
     * Passing null turns every forwarding method back into a no-op.
     */
    public static void setGlueImpl(IComiReaderGlueInterface impl) {
        mImpl = impl;
    }

    public static void openComicDetailActivity(Context ctx, long comicID, String title, String refer) {
        if ( mImpl != null ) {
            mImpl.openComicDetailActivity(ctx, comicID, title, refer);
        }
    }

    public static void openLoginActivity(Context ctx, String from, String statPos) {
        if ( mImpl != null ) {
            mImpl.openLoginActivity(ctx, from, statPos);
        }
    }

    public static void returnToMainActivity(Context ctx) {
        if ( mImpl != null ) {
            mImpl.returnToMainActivity(ctx);
        }
    }

    public static void openPostListActivity(Context ctx, String from, long comicID, long epID, String statPos) {
        if ( mImpl != null ) {
            mImpl.openPostListActivity(ctx, from, comicID, epID, statPos);
        }
    }

    /**
     * The post arrives only through the listener's onObtainSinglePost. With no implementation
     * registered, the listener is never called.
     */
    public static void obtainPostByID(long postID, IComiReaderGluePostListener lis, String posName) {
        if ( mImpl != null ) {
            mImpl.obtainPostByID(postID, lis, posName);
        }
    }

    public static void openPostDetailActivity(Context ctx, PostInfo postInfo, UserInfo user, String stat) {
        if ( mImpl != null ) {
            mImpl.openPostDetailActivity(ctx, postInfo, user, stat);
        }
    }

    public static void openVipActivityForResult(Activity activity, long comicID, long poolID, int requestCode) {
        if ( mImpl != null ) {
            mImpl.openVipActivityForResult(activity, comicID, poolID, requestCode);
        }
    }

    public static void openReadLevelActivityForResult(Activity activity, int requestCode) {
        if ( mImpl != null ) {
            mImpl.openReadLevelActivityForResult(activity, requestCode);
        }
    }

    public static void handleContentAction(Context ctx, IContentActionListener lis, StatInfo info) {
        if ( mImpl != null ) {
            mImpl.handleContentAction(ctx, lis, info);
        }
    }

    /**
     * Returns null without an implementation, so callers must check for null before using the ad.
     */
    public static AbstractAd createBannerAd(Activity activity, View parentView, int adType) {
        if ( mImpl != null ) {
            return mImpl.createBannerAd(activity, parentView, adType);
        }

        return null;
    }

    /**
     * Returns null without an implementation, just like createBannerAd.
     */
    public static AbstractAd createAd(ViewStub viewStub, AdContent adContent, int adType) {
        if ( mImpl != null ) {
            return mImpl.createAd(viewStub, adContent, adType);
        }

        return null;
    }

    public static void openUserHomepageActivity(Context ctx, long ccid, String nickName) {
        if ( mImpl != null ) {
            mImpl.openUserHomepageActivity(ctx, ccid, nickName);
        }
    }

    /**
     * Receives an error code, the requested post ID, and the loaded post with its author.
     */
    public interface IComiReaderGluePostListener {
        public void onObtainSinglePost(int error, long postID, PostInfo postInfo, UserInfo user);
    }

    /**
     * Contract the host app implements; each method matches a static forwarder above with the same
     * parameters.
     */
    public interface IComiReaderGlueInterface {
        public void openComicDetailActivity(Context ctx, long comicID, String title, String refer);

        public void openLoginActivity(Context ctx, String from, String statPos);

        public void returnToMainActivity(Context ctx);

        public void openPostListActivity(Context ctx, String from, long comicID, long epID, String statPos);

        public void obtainPostByID(long postID, IComiReaderGluePostListener lis, String posName);

        public void openPostDetailActivity(Context ctx, PostInfo postInfo, UserInfo user, String stat);

        public void openVipActivityForResult(Activity activity, long comicID, long epID, int requestCode);

        public void openReadLevelActivityForResult(Activity activity, int requestCode);

        public void handleContentAction(Context ctx, IContentActionListener lis, StatInfo info);

        public AbstractAd createBannerAd(Activity activity, View parentView, int adType);

        public AbstractAd createAd(ViewStub viewStub, AdContent adContent, int adType);

        void openUserHomepageActivity(Context ctx, long ccid, String nickName);
    }
}
