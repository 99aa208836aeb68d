/*
 * Lets UI code reach features of the host application through one statically registered
 * IComiUiGlueInterface implementation: bookmark queries, login, recharge, the browser and an
 * activity-creation hook. Each static method forwards to that implementation. Until setGlueImpl is
 * called, queries return null and the open and hook methods do nothing, so registration must
 * happen before the UI relies on them.
 */
package com.fentera.comi.ui;

import android.content.Context;

import com.fentera.comi.data.model.Bookmark;

public class ComiUiGlue {

    public static interface IComiUiGlueInterface {
        public Bookmark queryReadmark(long chapterID, long bookID);
        public Bookmark queryBookmark(long bookID);
        public void openLoginActivity(Context context, String from, String fromID);
        public void openKubiRechargeActivity(Context context, String depict, long cost, long bean, long destBook, long destChapter);
        public void openBrowser(Context context, String source, String title, String url);
        public void onBaseActivityCreate(Context context);
    }

    /**
     * Shared by every caller in the process. A later setGlueImpl call replaces the previous
     * implementation, and passing null turns all forwarding off.
     */
    private static IComiUiGlueInterface mImpl = null;

    public static void setGlueImpl(IComiUiGlueInterface impl) {
        mImpl = impl;
    }

    /**
     * 获取章节阅读书签
     *
     * @param chapterID 章节ID
     * @param bookID 漫画ID
     * @return Bookmark 阅读书签, null表示不存在
     */
    public static Bookmark queryReadmark(long chapterID, long bookID) {
        // A null result means either that no readmark exists or that no implementation is
        // registered; callers cannot tell the two apart.
        return mImpl != null ? mImpl.queryReadmark(chapterID, bookID) : null;
    }

    /**
     * 查询书签
     *
     * @param bookID 漫画ID
     * @return Bookmark 查询到的书签, null代表不存在
     */
    public static Bookmark queryBookmark(long bookID) {
        return mImpl != null ? mImpl.queryBookmark(bookID) : null;
    }

    /**
     * 打开登录界面
     *
     * @param context Context
     * @param from 从哪里打开登录界面
     * @param fromID 打开登录界面的业务场景的ID
     */
    public static void openLoginActivity(Context context, String from, String fromID) {
        if (mImpl != null) {
            mImpl.openLoginActivity(context, from, fromID);
        }
    }

    /**
     * 打开酷币充值界面
     *
     * @param context Context
     * @param depict 描述
     */
    public static void openKubiRechargeActivity(Context context, String depict, long cost, long bean, long destBook, long destChapter) {
        // All six arguments are passed through unchanged; cost, bean and the destination IDs are
        // not checked here.
        if (mImpl != null) {
            mImpl.openKubiRechargeActivity(context, depict, cost, bean, destBook, destChapter);
        }
    }

    /**
     * 打开浏览器界面
     *
     * @param context Context
     */
    public static void openBrowser(Context context, String source, String title, String url) {
        if (mImpl != null) {
            mImpl.openBrowser(context, source, title, url);
        }
    }

    public static void onBaseActivityCreate(Context context) {
        if (mImpl != null) {
            mImpl.onBaseActivityCreate(context);
        }
    }

}
