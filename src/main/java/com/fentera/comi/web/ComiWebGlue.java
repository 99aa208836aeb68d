/*
 * Static relay: the open and query methods forward to the IComiWebComiGlueInterface registered
 * with setGlueImpl, and the loadJS methods forward to the IComiWebInnerInterface held in
 * mInnerInterface. Both references are shared static state, so the last assignment applies to
 * every caller. Until one is set, the matching calls do nothing or return null, 0 or false.
 * Several wrappers first build a StatInfo from their category, name and source arguments.
 */
package com.fentera.comi.web;

import android.app.Activity;
import android.content.Context;

import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.web.js.ComiMainJs.JSFavorParam;
import com.fentera.comi.web.js.ComiMainJs.JSPraiseParam;
import com.fentera.comi.web.js.ComiMainJs.JSRechargeParam;

public class ComiWebGlue {

    /**
     * Public and assigned directly by other code; each loadJS method checks it for null on every
     * call, so setting it to null stops forwarding.
     */
    public static IComiWebInnerInterface mInnerInterface;

    /**
     * Assigned only through setGlueImpl; null until then.
     */
    private static IComiWebComiGlueInterface mImpl;

    /**
     * Replaces any earlier implementation; passing null turns every forwarding method back into a
     * no-op or a default return.
     */
    public static void setGlueImpl(IComiWebComiGlueInterface implementation) {
        mImpl = implementation;
    }

    /**
     * Builds a StatInfo from category and name with source_id set to source, and also passes
     * source as the interface's name argument, so the implementation receives source twice.
     * Example: source "banner" arrives as name "banner" and as statInfo.source_id "banner".
     */
    public static void openComicDetailActivity(Context context, long comicId, String category, String name, String source) {
        if (mImpl != null) {
            StatInfo statInfo = new StatInfo(category, name);
            statInfo.source_id = source;
            mImpl.openComicDetailActivity(context, comicId, source, statInfo);
        }
    }

    /**
     * Same StatInfo pattern as openComicDetailActivity; pages is passed through as given,
     * unparsed.
     */
    public static void openComicReadActivity(Context context, long comicId, long chapterId, String pages, String category, String name, String source) {
        if (mImpl != null) {
            StatInfo statInfo = new StatInfo(category, name);
            statInfo.source_id = source;
            mImpl.openComicReadActivity(context, comicId, chapterId, pages, source, statInfo);
        }
    }

    public static void openFeedbackActivity(Context context) {
        if (mImpl != null) {
            mImpl.openFeedbackActivity(context);
        }
    }

    /**
     * title and page map by position onto the interface's from and name parameters.
     */
    public static void openLoginActivity(Context context, String title, String page) {
        if (mImpl != null) {
            mImpl.openLoginActivity(context, title, page);
        }
    }

    public static void openAuthorActivity(Context context, long authorId, String name, String source) {
        if (mImpl != null) {
            mImpl.openAuthorActivity(context, authorId, name, source);
        }
    }

    public static void openLeagueActivity(Context context, String name, String leagueName) {
        if (mImpl != null) {
            mImpl.openLeagueActivity(context, name, leagueName);
        }
    }
    
    public static void returnToMainTab(Context context, String page, boolean jumpHome, boolean isUpdate){
    	if(mImpl != null){
    		mImpl.returnToMainTab(context, page, jumpHome, isUpdate);
    	}
    }
    
    public static void openMallActivity(Context context){
    	if(mImpl != null){
    		mImpl.openMallActivity(context);
    	}
    }

    /**
     * content fills the interface's url parameter, and the category "js_api" and the campaign
     * string are fixed, so every browser opened through here carries the same tags.
     */
    public static void openWebBrowserActivity(Context context, String title, CharSequence content){
        if(mImpl != null) {
            mImpl.openWebBrowserActivity(context, title, content, "js_api", "页面调用");
        }
    }

    public static void openPostDetailActivityForResult(Activity activity, long postId, String postTitle, int requestCode){
        if(mImpl != null) {
            mImpl.openPostDetailActivityForResult(activity, postId, postTitle, requestCode);
        }
    }

    /**
     * Builds StatInfo with the no-argument constructor and sets only source_id, taken from name.
     */
    public static void openPostSendActivityForResult(Activity activity, String forumName, long forumId, long topicId,
                                                     long groupId, String name, int requestCode) {
        if(mImpl != null) {
            StatInfo statInfo = new StatInfo();
            statInfo.source_id = name;
            mImpl.openPostSendActivityForResult(activity, forumName, forumId, topicId, groupId, statInfo, requestCode);
        }
    }
    
    /**
     * Returns null when no implementation is set; loadJSLoginSuccess passes that null on
     * unchanged.
     */
    public static String getAccountInfoJson(){
    	if(mImpl != null){
    		return mImpl.getAccountInfoJson();
    	}else{
    		return null;
    	}
    }
    
    /**
     * listener is only passed through; this class never calls it, and with no implementation set
     * it is dropped.
     */
    public static void showSharePopupWin(Activity activity, String title, String summary, 
    		String iconUrl, String bundleUrl, String shareURL, String platforms, ComiShareWindowListener listener){
    	if(mImpl != null){
    		mImpl.showSharePopupWin(activity, title, summary, iconUrl, bundleUrl, shareURL, platforms, listener);
    	}
    }
    
    /**
     * Falls back to 0 unread messages without an implementation.
     */
    public static int getHXUnreadMsgCount(){
    	if(mImpl != null){
    		return mImpl.getHXUnreadMsgCount();
    	}else{
    		return 0;
    	}
    }
    
    /**
     * false means either that the implementation reported false or that none is set; callers
     * cannot tell the two apart.
     */
    public static boolean logoutAccount(){
    	if(mImpl != null){
    		return mImpl.logoutAccount();
    	}else{
    		return false;
    	}
    }
    
    /**
     * subscribe, praise and isSubscribe all return false with no implementation, the same value as
     * a refused or unsubscribed result.
     */
    public static boolean subscribe(JSFavorParam param){
    	if(mImpl != null){
    		return mImpl.subscribe(param);
    	}else{
    		return false;
    	}
    }
    
    public static boolean praise(JSPraiseParam param){
    	if(mImpl != null){
    		return mImpl.praise(param);
    	}else{
    		return false;
    	}
    }
    
    public static boolean isSubscribe(JSFavorParam param){
    	if(mImpl != null){
    		return mImpl.isSubscribe(param);
    	}else{
    		return false;
    	}
    }

    /**
     * Unlike the comic openers, category and name go through as raw arguments instead of inside a
     * StatInfo.
     */
    public static void openAnimeActivity(Context context, long source_id, long media_id, String category, String name){
        if(mImpl != null){
            mImpl.openAnimeActivity(context, source_id, media_id, category, name);
        }
    }


    /**
     * source_id and name land by position in the interface's category and campaign parameters;
     * openRechargeVipActivity does the same.
     */
    public static void openRechargeKubiActivity(Context context, String source_id, String name){
        if(mImpl != null){
            mImpl.openRechargeKubiActivity(context, source_id, name);
        }
    }

    public static void openRechargeVipActivity(Context context, String source_id, String name){
        if(mImpl != null){
            mImpl.openRechargeVipActivity(context, source_id, name);
        }
    }

    public static void openDutyListActivity(Context context){
        if(mImpl != null){
            mImpl.openDutyListActivity(context);
        }
    }

    public static void openRechargeDialog(Activity activity, RechargeCardInfo cardInfo){
        if(mImpl != null) {
            mImpl.openRechargeDialog(activity, cardInfo);
        }
    }

    /**
     * Reads the account JSON through the glue implementation at call time, so this depends on both
     * static references; with an inner interface but no glue implementation, the inner interface
     * receives null.
     */
    public static void loadJSLoginSuccess(){
    	if(mInnerInterface != null){
    		mInnerInterface.loadJSLoginSuccess(getAccountInfoJson());
    	}
    }

    /**
     * totalCoin is forwarded as a string, unparsed.
     */
    public static void loadJSBet(String totalCoin){
        if(mInnerInterface != null){
            mInnerInterface.loadJSBet(totalCoin);
        }
    }

    public static void loadJSLogoutSuccess(){
    	if(mInnerInterface != null){
    		mInnerInterface.loadJSLogoutSuccess();
    	}
    }
    
    public static void loadJSFavorResult(JSFavorParam param){
    	if(mInnerInterface != null){
    		mInnerInterface.loadJSFavorResult(param);
    	}
    }
    
    public static void loadJSPraiseResult(JSPraiseParam param){
    	if(mInnerInterface != null){
    		mInnerInterface.loadJSPraiseResult(param);
    	}
    }

    public static void loadJSRechargeResult(JSRechargeParam param){
        if(mInnerInterface != null){
            mInnerInterface.loadJSRechargeResult(param);
        }
    }
    
	/**
	 * Receiver for the values the loadJS methods push; whatever object is assigned to
	 * mInnerInterface implements it.
	 */
	public interface IComiWebInnerInterface{
		public void loadJSLoginSuccess(String json); 
		public void loadJSLogoutSuccess(); 
		public void loadJSBet(String totalCoin);
		public void loadJSFavorResult(JSFavorParam param);
		public void loadJSPraiseResult(JSPraiseParam param);
		public void loadJSRechargeResult(JSRechargeParam param);
	}
	
	
	/**
	 * App-side actions and queries that the static wrappers delegate to; only one instance is held
	 * at a time.
	 */
	public interface IComiWebComiGlueInterface{
		public void openComicDetailActivity(Context context, long comicId, String name, StatInfo statInfo);
		public void openComicReadActivity(Context context, long comicId, long chapterId, String pages, String name, StatInfo statInfo);
		public void openAuthorActivity(Context context, long authorId, String authorName, String name);
		public void openLoginActivity(Context context, String from, String name); 
		public void openLeagueActivity(Context context, String from, String name); 
		public void openFeedbackActivity(Context context);
	   
		public void showSharePopupWin(Activity activity, String title, String summary, 
				String iconUrl, String bundleUrl, String shareURL, String platforms, ComiShareWindowListener listener);
		public void returnToMainTab(Context context, String activity, boolean jumpHome, boolean isUpdate);
		public void openMallActivity(Context context);
        public void openWebBrowserActivity(Context context, String title, CharSequence url, String category, String campaign);
        public void openPostDetailActivityForResult(Activity activity, long postId, String postTitle, int requestCode);
        public void openPostSendActivityForResult(Activity activity, String forumName, long forumId, long topcId, long groupId, StatInfo statInfo, int requestCode);
		public int getHXUnreadMsgCount();
		public boolean logoutAccount();
		public boolean subscribe(JSFavorParam param); 
		public boolean praise(JSPraiseParam param); 
		public boolean isSubscribe(JSFavorParam param);
		public String getAccountInfoJson();

        public void openAnimeActivity(Context context, long source_id, long media_id, String category, String name);

        public void openRechargeKubiActivity(Context context, String category, String campaign);

        public void openRechargeVipActivity(Context context, String category, String campaign);

        public void openDutyListActivity(Context context);

        public void openRechargeDialog(Activity activity, RechargeCardInfo cardInfo);

	}
	
	/**
	 * Share outcome callbacks, each given a platform string.
	 */
	public interface ComiShareWindowListener{
		public void onComplete(String platform);
		public void onCancle(String platform);
		public void onError(String platform); 
	}
}
