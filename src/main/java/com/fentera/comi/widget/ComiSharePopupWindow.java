/*
 * Shows a bottom-anchored share dialog and sends the prepared content to WeChat, QQ, Qzone or
 * Weibo, or copies the link. Each setter records a share kind and its inputs, then starts a
 * LoadShareInfoTask on the default executor. That task fills the title, content, link and local
 * image path in the background and posts event 498 or 499, which updates the dialog on the main
 * thread. show() inflates a view proxy and routes every button to onClick, which dismisses the
 * dialog and builds a ThirdShareInfo in showShare. Platform results return through
 * mThirdShareListener, which toasts via a StaticHandler, reports statistics through doOnComplete
 * and forwards to the caller's listener.
 */
package com.fentera.comi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.LeagueTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.ImageTool;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.third.IComiThirdShareListener;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdPlatformWechat;
import com.fentera.third.ThirdPlatformWeibo;
import com.fentera.third.ThirdShareInfo;
import com.fentera.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles every button in the dialog; buttons are told apart by comparing the clicked
 * view's id with the ids of the current proxy's views.
 */
public class ComiSharePopupWindow implements View.OnClickListener {

	private static final String TAG = "ComiSharePopupWindow";

	/**
	 * Share kinds. mShareType picks which branch of LoadShareInfoTask fills the share fields and
	 * whether showShare sends a link or only an image. The last setter called decides the kind.
	 */
	private static final int SHARE_TYPE_UNKOWN = 0;
	private static final int SHARE_TYPE_COMIC = 1;
	private static final int SHARE_TYPE_CUSTOM = 2;
	private static final int SHARE_TYPE_IMAGE = 3;
	private static final int SHARE_TYPE_LEAGUE_EPISODE = 4;
	private static final int SHARE_TYPE_BET = 5;
	private static final int SHARE_TYPE_POST = 6;
	private static final int SHARE_TYPE_JS = 7;

	/**
	 * Message ids handled by mHandlerListener, each mapped to one toast; only their distinctness
	 * matters.
	 */
	private static final int MSG_ID_SHARE_SUCCESS       = 1003;
	private static final int MSG_ID_SHARE_ERROR_UNKOWN  = 1000;
	private static final int MSG_ID_SHARE_ERROR_NOWEIXIN = 1001;
	private static final int MSG_ID_SHARE_ERROR_NOQQ     = 1004;
	private static final int MSG_ID_SHARE_ERROR_NETWORK = 1002;

	/**
	 * Written by the setters, read by LoadShareInfoTask on a background thread and by showShare
	 * and doOnComplete on the click thread.
	 */
	private int          mShareType = SHARE_TYPE_UNKOWN;

	private long         mComidId = 0;
	private long         mEpisodeId = 0;
	private long         mPostId = 0;
	private String       mShareTitle;
	private String       mShareContent;
	private String       mShareContentWeibo;
	private String       mAwardTitle;
	private String       mImageUrl;
	/**
	 * Local file of the share image; when non-empty it takes precedence over mImageUrl for the
	 * dialog cover.
	 */
	private String       mImagePath;
	/**
	 * Bitmap given to setShareImage(Bitmap); LoadShareInfoTask saves it as a JPG in the disk cache
	 * and stores that file in mImagePath.
	 */
	private Bitmap       mBitmap;
	/**
	 * If still empty when a platform is tapped, showShare fills it with a default landing link
	 * carrying the channel id, and that value stays for later taps.
	 */
	private String       mShareUrl;
	private String      mComicTitle;
	private String       mEpisodeTitle;
	private Activity     mActivity;

	private Dialog mDialog;

	private ComiShareWindowListener mListener = null;
	/**
	 * Platform last tapped. Empty means none was chosen, which makes the dismiss listener report a
	 * cancel and makes doOnComplete do nothing.
	 */
	private String mClickPlatformName;
	/**
	 * Set by every platform callback; once true, doOnComplete stops reporting, so checkComplete
	 * after a real result does not count the share twice.
	 */
	private boolean mHaveNotifyResult = false;
	/**
	 * Only read for SHARE_TYPE_JS, where it is the extra argument of the statistics report.
	 */
	private String mSourceID;

	/**
	 * Each callback is posted through mHandler and receives the platform name taken from
	 * ThirdShareInfo, or null when no info came back.
	 */
	public interface ComiShareWindowListener {
		void onComplete(String platform);
		void onCancle(String platform);
		void onError(String platform);
	}

	/**
	 * Default proxy, inflating popup_window_shareto or a caller-given layout. That layout must
	 * contain every id looked up in createView, because show() calls setOnClickListener on each of
	 * these views.
	 */
	public static class DefaultComiShareView extends ComiSharePopupViewProxy {

		private int          mLayoutResId = 0;

		public DefaultComiShareView() {
			mLayoutResId =R.layout.popup_window_shareto;
		}
		public DefaultComiShareView(int layoutResID) {
			mLayoutResId =layoutResID;
		}
		@Override
		public View createView(Context context) {
			// Inflated with no parent because the Dialog adopts the view through setContentView.
			View vLayout=LayoutInflater.from(context).inflate(
					mLayoutResId, null);
			mImageViewCover = (ComiImageView) vLayout.findViewById(R.id.iv_comi_cover);
			mTvShareTitle = (TextView) vLayout.findViewById(R.id.tv_share_title);
			mTvAwardTitle = (TextView) vLayout.findViewById(R.id.tv_share_awardtitle);
			mLayoutCopyLink = (LinearLayout) vLayout.findViewById(R.id.share_link);
			mBtnShareCancel = vLayout.findViewById(R.id.btn_share_cancel);
			mBtnShareQq     = vLayout.findViewById(R.id.share_qq);
			mBtnShareQzone  = vLayout.findViewById(R.id.share_qzone);
			mBtnShareWechat = vLayout.findViewById(R.id.share_wechat);
			mBtnShareWechatMoment = vLayout.findViewById(R.id.share_wechatmoments);
			mBtnShareWeibo  = vLayout.findViewById(R.id.share_weibo);

			return  vLayout;
		}
	}

	/**
	 * Holds the views that show(), onClick and LoadShareInfoTask touch. Subclasses fill the fields
	 * in createView; returning null from createView makes show() give up without creating a
	 * dialog.
	 */
	public static abstract class ComiSharePopupViewProxy {

		public ComiImageView mImageViewCover = null;
		public TextView mTvShareTitle = null;
		public TextView mTvAwardTitle = null;

		public LinearLayout mLayoutCopyLink = null;
		public View mBtnShareCancel;
		public View mBtnShareQq;
		public View mBtnShareQzone;
		public View mBtnShareWechat;
		public View mBtnShareWechatMoment;
		public View mBtnShareWeibo;

		public abstract View createView(Context context);
	}

	/**
	 * The activity is the dialog context, the source of string resources inside LoadShareInfoTask
	 * and the host passed to the Weibo share.
	 */
	public ComiSharePopupWindow(Activity act) {
		mActivity = act;
	}
	/*
		一个分享窗口不可同时分享2种意思的内容
		例如不可同时是分享漫画我的笔记
	 */
	public void setComiInfo(long comidId, long episodeId) {
		// An episode id of 0 makes the task share the comic's details page and cover. A non-zero
		// id uses the episode's poster and reading page when that episode is found in the
		// database.
		mShareType       = SHARE_TYPE_COMIC;
		mComidId          = comidId;
		mEpisodeId = episodeId;
		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

	// 设置自定义分享信息
	// shareTitle     - 分享标题，不可为空
	// shareContent   - 分享摘要，不可为空
	// imageUrl       - 分享用的图片，不可为空
	// shareUrl       - 分享链接，不可为空
    // shareContentWeibo - 分享摘要，可为空.该参数只分享到新浪微博需使用，可以包含话题等（新浪微博特殊语法）.
	public void setCustomShareInfo(String shareTitle
			, String shareContent
			, String imageUrl
			, String shareUrl
            , String shareContentWeibo) {

		// Validation happens in the background task: an empty title, content or image URL posts
		// event 498, and the dialog then shows the error title.
		mShareType     = SHARE_TYPE_CUSTOM;
		mShareTitle    = shareTitle;
		mShareContent  = shareContent;
		mImageUrl      = imageUrl;
		mShareUrl      = shareUrl;
        mShareContentWeibo = shareContentWeibo;

		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

	// 设置自定义分享信息
	// shareTitle     - 分享标题，不可为空
	// shareContent   - 分享摘要，不可为空
	// imageUrl       - 分享用的图片，不可为空
	// shareUrl       - 分享链接
	// shareContentWeibo - 分享摘要，可为空.该参数只分享到新浪微博需使用，可以包含话题等（新浪微博特殊语法）.
	// sourceID  - 来源ID
	public void setJSShareInfo(String shareTitle
			, String shareContent
			, String imageUrl
			, String shareUrl
			, String shareContentWeibo
			, String sourceID) {
		// Follows the same path as custom shares in LoadShareInfoTask; the source id only affects
		// the statistics report in doOnComplete.
		mShareType     = SHARE_TYPE_JS;
		mShareTitle    = shareTitle;
		mShareContent  = shareContent;
		mImageUrl      = imageUrl;
		mShareUrl      = shareUrl;
		mSourceID      = sourceID;
		mShareContentWeibo = shareContentWeibo;

		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

	public void setLeagueShareInfo(long comicId, long epId) {
		// The episode is looked up in cached league JSON rather than in the comic tables; if no
		// entry matches both ids, the task posts event 498.
		mShareType       = SHARE_TYPE_LEAGUE_EPISODE;
		mComidId         = comicId;
		mEpisodeId       = epId;
		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

	public void setShareImage(String imagePath) {
		// The path is only checked for existence in the task; the file is shared where it is.
		mShareType = SHARE_TYPE_IMAGE;
		mImagePath = imagePath;
		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

    public void setShareImage(Bitmap bitmap) {
        // A bitmap takes priority over a path: the task first tries to save the bitmap and falls
        // back to mImagePath only when there is no bitmap or saving fails.
        mShareType = SHARE_TYPE_IMAGE;
        mBitmap = bitmap;
        LoadShareInfoTask task = new LoadShareInfoTask();
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

	public void setBetComic(long comicId, long epId) {
		// Same database lookup as comic shares, but the title and content come from the bet
		// strings and the link points to the betting page.
		mShareType       = SHARE_TYPE_BET;
		mComidId         = comicId;
		mEpisodeId       = epId;
		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

	public void setPostInfo(PostInfo postInfo) {
		if (postInfo == null) {
			return;
		}
		// Only the first text block and the first non-long image are kept, because of the isEmpty
		// checks. Example: entries [long image, text "a", normal image, text "b"] give content "a"
		// and an image URL built from the third entry.
		mShareType = SHARE_TYPE_POST;
		mPostId = postInfo.post_id;
		mPostTitle = postInfo.post_title;
		if (postInfo.post_rich != null) {
			for (PostInfo.PostRich rich : postInfo.post_rich) {
				if (rich == null) {
					continue;
				}
				switch (rich.content_type) {
					case "text" :
						if (TextTool.isEmpty(mPostContent)) {
							mPostContent = rich.text;
						}
						break;
					case "img" :
						if (TextTool.isEmpty(mImageUrl) && !rich.isLongImage()) {
							mImageUrl = ImageUrlCalculator.makeSuitableWidthUploadImageUrl(rich.img_url, 4, false);
						}
						break;
				}
			}
		}

		// Uses a fixed default image whenever the post yields no valid http URL, for example when
		// it has no images or only long ones.
		if (!TextTool.isValidHttpUrl(mImageUrl)) {
			mImageUrl = "http://up.cdn.example/post_share_default";
		}

		LoadShareInfoTask task = new LoadShareInfoTask();
		ComiTaskExecutor.defaultExecutor().execute(task);
	}

	private String mPostTitle;
	private String mPostContent;

	public void setListener(ComiShareWindowListener listener) {
		mListener = listener;
	}

	/**
	 * Lets the caller count a share as completed when no platform callback arrived. It does
	 * nothing if no platform was tapped or a result was already notified.
	 */
	public void checkComplete() {
		doOnComplete(mClickPlatformName);
	}

	public void setAwardTitle(String title) {
		mAwardTitle = title;
	}

	public void show() {
		show(new DefaultComiShareView());
	}

	public void show(ComiSharePopupViewProxy viewProxy) {
		// A second call while the dialog is visible is ignored; a null proxy falls back to the
		// default layout.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		if (viewProxy == null) {
			viewProxy = new DefaultComiShareView();
		}
		View vLayout = viewProxy.createView(mActivity);
		if (vLayout == null) {
			return;
		}
		// Stored before the dialog exists so that onClick and the task's main-thread events can
		// reach these views.
		mViewProxy = viewProxy;
		mDialog = new Dialog(mActivity, R.style.ComiDialog_NoBorderDialog);
		mDialog.setContentView(vLayout);
		mDialog.setCanceledOnTouchOutside(true);
        mViewProxy.mBtnShareCancel.setOnClickListener(this);
        mViewProxy.mBtnShareQq.setOnClickListener(this);
        mViewProxy.mBtnShareQzone.setOnClickListener(this);
        mViewProxy.mBtnShareWechat.setOnClickListener(this);
        mViewProxy.mBtnShareWechatMoment.setOnClickListener(this);
        mViewProxy.mBtnShareWeibo.setOnClickListener(this);
        mViewProxy.mLayoutCopyLink.setOnClickListener(this);
		// Fires for back presses and outside touches as well as for dismissDialog after a tap.
		// Only the first kind leaves mClickPlatformName empty, so only it reports a cancel.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (TextTool.isEmpty(mClickPlatformName)) {
					mThirdShareListener.onShareCancel(null);
				}
			}
		});
		mDialog.show();
		// Window attributes are changed after show(): the current ones are copied, then width is
		// set to MATCH_PARENT and height to WRAP_CONTENT, so the panel spans the bottom edge.
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(mDialog.getWindow().getAttributes());
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		// Covers a background task that finished before the dialog existed. Otherwise the default
		// image and loading title stay until event 499 or 498 replaces them.
		if (!TextTool.isEmpty(mImagePath)) {
			mViewProxy.mImageViewCover.loadImage(FileTool.convertPathToUri(mImagePath), mImgLoadingLis);
		} else if (!TextTool.isEmpty(mImageUrl)) {
			mViewProxy.mImageViewCover.loadImage(mImageUrl, mImgLoadingLis);
		} else {
            mViewProxy.mImageViewCover.loadLocalResource(R.drawable.img_default);
			mViewProxy.mTvShareTitle.setText(R.string.share_window_title_loading);
		}
		if (!TextTool.isEmpty(mAwardTitle)) {
			mViewProxy.mTvAwardTitle.setVisibility(View.VISIBLE);
			mViewProxy.mTvAwardTitle.setText(mAwardTitle);
		}

		// 图片分享不显示复制链接
		if (mShareType == SHARE_TYPE_IMAGE) {
			mViewProxy.mLayoutCopyLink.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the field so the next show() builds a fresh dialog.
	 */
	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private ComiSharePopupViewProxy mViewProxy = null;

	/**
	 * Runs on the thread mHandler is bound to; ids not listed produce no toast.
	 */
	private final StaticHandler.StaticHandlerListener mHandlerListener = new StaticHandler.StaticHandlerListener() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ID_SHARE_SUCCESS :
					ComiToast.showToast(R.string.share_success);
					break;
				case MSG_ID_SHARE_ERROR_UNKOWN :
					ComiToast.showToast(R.string.share_error);
					break;
				case MSG_ID_SHARE_ERROR_NOWEIXIN :
					ComiToast.showToast(R.string.weixin_not_installed);
					break;
				case MSG_ID_SHARE_ERROR_NETWORK:
					ComiToast.showToast(R.string.share_error_network);
					break;
				case MSG_ID_SHARE_ERROR_NOQQ:
					ComiToast.showToast(R.string.share_error_noqq);
					break;
			}
		}
	};

	private final StaticHandler mHandler = new StaticHandler(mHandlerListener);

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// A click that arrives before any proxy exists is ignored.
		if (mViewProxy == null) {
			return;
		}
		if (vid ==  mViewProxy.mBtnShareCancel.getId()) {
			dismissDialog();
			return;
		}
		// Dialog delivers its dismiss listener through a message after this method returns. By
		// then showShare has set mClickPlatformName, so a platform tap is not reported as a
		// cancel.
		if (vid ==  mViewProxy.mBtnShareQq.getId()) {
			dismissDialog();
			showShare(ThirdShareInfo.TO_QQ);
		}
		else if (vid ==  mViewProxy.mBtnShareQzone.getId()) {
			dismissDialog();
			showShare(ThirdShareInfo.TO_QZONE);
		}
		else if (vid ==  mViewProxy.mBtnShareWechat.getId()) {
			dismissDialog();
			showShare(ThirdShareInfo.TO_WECHAT_SESSION);
		}
		else if (vid ==  mViewProxy.mBtnShareWechatMoment.getId()) {
			dismissDialog();
			showShare(ThirdShareInfo.TO_WECHAT_TIMELINE);
		}
		else if (vid ==  mViewProxy.mBtnShareWeibo.getId()) {
			dismissDialog();
			showShare(ThirdShareInfo.TO_WEIBO);
		} else if (vid ==  mViewProxy.mLayoutCopyLink.getId()) {
			dismissDialog();
			// 复制到一个固定key
			if (ThirdPartTool.copyToClipboard("share_link", mShareUrl)) {
				ComiToast.showToast(R.string.share_link_copy);
			} else {
				ComiToast.showToast(R.string.share_link_copy_fail);
			}
		}
	}

	/**
	 * Builds one ThirdShareInfo from the shared fields, then dispatches it by platform. With no
	 * network the fail callback runs at once, so the user sees the network toast and the listener
	 * gets onError, without any platform call.
	 */
	private void showShare(int shareTo) {
		ThirdShareInfo shareInfo = new ThirdShareInfo();
		shareInfo.mShareTo = shareTo;
		mClickPlatformName= shareInfo.getPlatformName();
		if (DeviceInfo.getActiveNetworkType() == DeviceInfo.NETWORK_DISCONNECTED) {
			mThirdShareListener.onShareFail(shareInfo);
			return ;
		}

		// 公用部分
		if (shareTo == ThirdShareInfo.TO_WEIBO && SHARE_TYPE_LEAGUE_EPISODE == mShareType) {
			if (!TextTool.isEmpty(mEpisodeTitle)) {
				shareInfo.mShareTitle = mEpisodeTitle;
			}
		} else {
			if (!TextTool.isEmpty(mShareTitle)) {
				shareInfo.mShareTitle = mShareTitle;
			}
		}

		if (TextTool.isEmpty(mShareUrl)) {
			mShareUrl = TextTool.appendUrlPararm("http://m.app.share.example/smart_open/main.php", "ch", AppInfo.getChannelID());
		}
		// Image shares get no URL, so the platforms receive only the image.
		switch (mShareType){
		case SHARE_TYPE_COMIC :
		case SHARE_TYPE_CUSTOM :
		case SHARE_TYPE_LEAGUE_EPISODE :
		case SHARE_TYPE_BET :
		case SHARE_TYPE_POST :
		case SHARE_TYPE_JS:
			shareInfo.mShareURL = mShareUrl;
			break;
		case SHARE_TYPE_IMAGE:
			break;
		}
		if (!TextTool.isEmpty(mShareContent)) {
			shareInfo.mShareContent = mShareContent;
		}
		// For Weibo the dedicated text overrides the general content when present, so topic markup
		// reaches only Weibo.
		if (shareTo == ThirdShareInfo.TO_WEIBO && !TextTool.isEmpty(mShareContentWeibo)) {
			shareInfo.mShareContent=mShareContentWeibo;
		}
		// Both the remote URL and the local file are passed on; the platform classes choose which
		// one to use.
		shareInfo.mShareImageUrl = mImageUrl;
		shareInfo.mShareImagePath = mImagePath;

		// 针对不同渠道单独部分
		switch (shareTo) {
		case ThirdShareInfo.TO_WECHAT_TIMELINE:
		case ThirdShareInfo.TO_WECHAT_SESSION: {
			// Each platform is given the same listener before sharing so that its result reaches
			// this window.
			ThirdPlatformWechat.setShareListener(mThirdShareListener);
			switch (mShareType){
				case SHARE_TYPE_COMIC :
				case SHARE_TYPE_CUSTOM :
				case SHARE_TYPE_LEAGUE_EPISODE :
				case SHARE_TYPE_BET :
				case SHARE_TYPE_POST:
				case SHARE_TYPE_JS:
					ThirdPlatformWechat.shareUrl(shareInfo);
					break;
				case SHARE_TYPE_IMAGE:
					ThirdPlatformWechat.shareImage(shareInfo);
					break;
			}
			break;
		}
		case ThirdShareInfo.TO_QQ: {
			ThirdPlatformQQ.setShareListener(mThirdShareListener);
			ThirdPlatformQQ.shareToQQ(shareInfo);
			break;
		}
		case ThirdShareInfo.TO_QZONE: {
			ThirdPlatformQQ.setShareListener(mThirdShareListener);
			ThirdPlatformQQ.shareToQzone(shareInfo);
			break;
		}
		case ThirdShareInfo.TO_WEIBO:
			ThirdPlatformWeibo.setShareListener(mThirdShareListener);
			ThirdPlatformWeibo.share(mActivity, shareInfo);
			break;
		}
	}

	private final AbstractComiImageView.ComiImageViewListener mImgLoadingLis = new AbstractComiImageView.ComiImageViewListener() {

		@Override
		public void onLoadingStarted() {

		}

		@Override
		public void onLoadingFailed() {
		}

		@Override
		public void onLoadingComplete(int nW, int nH) {
			// 做简单 适配长图
			float maxh = ConvertTool.convertDP2PX(80);
			float ratio = (float)nW / (float)nH;
			int newWith = (int) (ratio * maxh);
			if (mViewProxy != null) {
				ViewGroup.LayoutParams params = mViewProxy.mImageViewCover.getLayoutParams();
				params.width = newWith;
				mViewProxy.mImageViewCover.setLayoutParams(params);
			}
		}
	};

	private final IComiThirdShareListener mThirdShareListener = new IComiThirdShareListener() {

		@Override
		public void onShareSuccess(final ThirdShareInfo shareInfo) {
			// Reports statistics before setting mHaveNotifyResult, because doOnComplete returns
			// early once the flag is true; the toast and the listener call are then queued on
			// mHandler.
			doOnComplete((shareInfo != null ? shareInfo.getPlatformName() : null));
			mHaveNotifyResult = true;
			mHandler.obtainMessage(MSG_ID_SHARE_SUCCESS).sendToTarget();
			if (mListener != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onComplete(shareInfo != null? shareInfo.getPlatformName(): null);
					}
				});
			}
		}

		@Override
		public void onShareFail(final ThirdShareInfo shareInfo) {
			// Chooses the toast. A missing network comes first; otherwise a missing WeChat or
			// unsupported QQ gets its own message, and every other platform or cause falls back to
			// the generic error.
			mHaveNotifyResult = true;
			int messageID = MSG_ID_SHARE_ERROR_UNKOWN;
			if (DeviceInfo.getActiveNetworkType() == DeviceInfo.NETWORK_DISCONNECTED) {
				// 判断一下网络条件分享手机网络错误还是当前平台错误？
				messageID = MSG_ID_SHARE_ERROR_NETWORK;
			} else {
                if (shareInfo!=null) {
                    switch (shareInfo.mShareTo) {
                        case ThirdShareInfo.TO_WECHAT_SESSION:
                        case ThirdShareInfo.TO_WECHAT_TIMELINE:
                            if(!ThirdPlatformWechat.isWechatInstalled()) {
                                messageID = MSG_ID_SHARE_ERROR_NOWEIXIN;
                            }
                            break;
                        case ThirdShareInfo.TO_QQ:
                            if( !ThirdPlatformQQ.isMobileQQSupportShare()) {
                                messageID = MSG_ID_SHARE_ERROR_NOQQ;
                            }
                            break;
                    }
                }
			}
			mHandler.obtainMessage(messageID).sendToTarget();
			if (mListener != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onError(shareInfo!=null?shareInfo.getPlatformName():null);
					}
				});
			}
		}

		@Override
		public void onShareCancel(final ThirdShareInfo shareInfo) {
			// Shows no toast for a cancel; marking the result as notified keeps a later
			// checkComplete from reporting a share.
			mHaveNotifyResult = true;
			if (mListener != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onError(shareInfo!=null?shareInfo.getPlatformName():null);
					}
				});
			}
		}
	};

	/**
	 * Reports only when a platform was tapped and no result has been notified yet. Any share with
	 * a non-zero comic id goes to the share statistics with its titles, and comic, post and web
	 * kinds also send an event report; the other kinds send only the first report, and only when
	 * they carry a comic id.
	 */
	private void doOnComplete(String platformName) {
		if (TextTool.isEmpty(mClickPlatformName) || mHaveNotifyResult) {
			return;
		}
		if (mComidId != 0) {
			BaseStat.reportShare(mComidId, mEpisodeId,mComicTitle , mEpisodeTitle, platformName);
		}
		switch (mShareType) {
			case SHARE_TYPE_COMIC:
				BaseStat.reportShareUmeng("comic"
						, platformName
						, null
				);
				break;
			case SHARE_TYPE_POST:
				BaseStat.reportShareUmeng("posts"
						, platformName
						, null
				);
				break;
			case SHARE_TYPE_JS:
				BaseStat.reportShareUmeng("webpage"
						, platformName
						, mSourceID
				);
				break;
		}
	}

	// --------------------------------------------------------------------------------------------
	// 加载分享信息任务
	private class LoadShareInfoTask extends ComiTaskBase {

		@Override
		protected void doRun() {
			ComicInfo info = null;
			ComicEpisode episode = null;
            LeagueTask.LeagueEpisode targetEpisode = null;
			String imageUrl = null;
			switch (mShareType) {
			case SHARE_TYPE_POST:
				// Post shares always end in 499. The image is downloaded synchronously so that its
				// cache path can be shared and shown; setPostInfo has already ensured mImageUrl is
				// an http URL.
				if (!TextTool.isEmpty(mPostTitle)) {
					mShareTitle = mPostTitle;
				} else {
					mShareTitle = mActivity.getString(R.string.share_title_default);
				}
				mShareContent = mPostContent;
				mShareUrl = BaseConfig.makeH5PostPageUrl(mPostId);
				ArrayList<String> tag = new ArrayList<>();
				tag.add(mActivity.getString(R.string.app_name));
				mShareContentWeibo = ThirdPlatformWeibo.makeWeiboShareContent(tag, !TextTool.isEmpty(mShareTitle) ? mShareTitle : mShareContent
						, mActivity.getString(R.string.share_weibo_from), mShareUrl, mShareTitle, false);

				if (TextTool.isValidHttpUrl(mImageUrl)) {
					ComiFrescoLoader.getInstance().loadImageSync(mImageUrl);
					mImagePath = ComiFrescoLoader.getInstance().getLocalPathByImageUrl(mImageUrl);
				}
				postEvent(499);
				break;
			case SHARE_TYPE_BET:
				if (mComidId == 0) {
					ComiLog.logError(TAG, "SHARE_TYPE_BET : params error");
					postEvent(498);
					return;
				}
				info = BaseDB.queryComic(mComidId);
				if (info == null || !info.isIntectInfo()) {
					ComiLog.logError(TAG, "SHARE_TYPE_BET : params error");
					postEvent(498);
					return;
				}
				// Comics flagged "grid" ignore episode posters and use the cover, and they still
				// post 499 when no image URL exists.
				boolean isH = info.haveFlag("grid");
				mComicTitle = info.comic_title;
				if (mEpisodeId != 0) {
					episode = BaseDB.queryComicEpisode(mComidId, mEpisodeId);
				}
				if (episode != null) {
					if (!TextTool.isEmpty(episode.ep_poster) && !isH) {
						imageUrl = episode.ep_poster;
					}
					else {
						imageUrl = info.comic_cover_url;
					}
					mShareTitle = mActivity.getString(R.string.league_share_bet_comic_title, info.comic_title);
					mShareContent = mActivity.getString(R.string.league_share_bet_comic_content, info.comic_title);
					// 以下分享到微博用到
					mEpisodeTitle = episode.ep_title;
				} else {
					imageUrl = info.comic_cover_url;
					mShareTitle = mActivity.getString(R.string.league_share_bet_comic_title, info.comic_title);
					mShareContent = mActivity.getString(R.string.league_share_bet_comic_content, info.comic_title);
				}
				if (!TextTool.isEmpty(imageUrl)) {
					imageUrl  = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(imageUrl,4, false);
					ComiFrescoLoader.getInstance().loadImageSync(imageUrl);
					mImagePath = ComiFrescoLoader.getInstance().getLocalPathByImageUrl(imageUrl);
					mImageUrl = imageUrl;
				}
				if (mEpisodeId != 0) {
					mShareUrl = "http://m.share.example/betting_share.html?anime_id="+mComidId+"&ep_id="+mEpisodeId;
				} else {
					mShareUrl = "http://m.share.example/betting_share.html?anime_id="+mComidId;
				}
				// 渠道参数只加在微博分享内容的链接里
				String weiboShareUrl = TextTool.appendUrlPararm(mShareUrl, "ch", AppInfo.getChannelID());

				if (!TextTool.isEmpty(mShareContent)) {
					List<String> list = new ArrayList<String>();
					list.add(mComicTitle);
					if (!TextTool.isEmpty(mEpisodeTitle)) {
						list.add(mEpisodeTitle);
					}
					mShareContentWeibo = ThirdPlatformWeibo.makeWeiboShareContent(list, mShareContent
							, AppInfo.getStringResource(R.string.share_weibo_from), weiboShareUrl
							, mShareTitle, false);
				}
				if (!TextTool.isEmpty(imageUrl) || isH) {
					postEvent(499);
				} else {
					ComiLog.logError(TAG, "SHARE_TYPE_BET : params error");
					postEvent(498);
				}
				break;
			case SHARE_TYPE_COMIC:
				if (mComidId == 0) {
					ComiLog.logError(TAG, "SHARE_TYPE_COMIC : params error");
					postEvent(498);
					return;
				}
				info = BaseDB.queryComic(mComidId);
				if (info == null || !info.isIntectInfo()) {
					ComiLog.logError(TAG, "SHARE_TYPE_COMIC : params error");
					postEvent(498);
					return;
				}
				isH= info.haveFlag("grid");
				mComicTitle = info.comic_title;
				if (mEpisodeId != 0) {
					episode = BaseDB.queryComicEpisode(mComidId, mEpisodeId);
				}
				if (episode != null) {
					if (!TextTool.isEmpty(episode.ep_poster) && !isH) {
						imageUrl = episode.ep_poster;
					}
					else {
						imageUrl = info.comic_cover_url;
					}
					// Example: comic "A" and episode "Ep1" give the title "[A] Ep1".
					mShareTitle = combineComicAndEpTitle(info.comic_title, episode.ep_title);
					mShareContent = info.comic_desc;
					// 以下分享到微博用到
					mEpisodeTitle = episode.ep_title;
				} else {
					imageUrl = info.comic_cover_url;
					mShareTitle = info.comic_title;
					mShareContent = info.comic_desc;
				}
				if (!TextTool.isEmpty(imageUrl)) {
					imageUrl  = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(imageUrl,4, false);
					ComiFrescoLoader.getInstance().loadImageSync(imageUrl);
					mImagePath = ComiFrescoLoader.getInstance().getLocalPathByImageUrl(imageUrl);
					mImageUrl = imageUrl;
				}
				// A non-zero episode id links to the reading page tagged "other"; otherwise the
				// comic's details page is shared.
				if (mEpisodeId != 0) {
					mShareUrl = BaseConfig.makeH5ReadPageUrl(mComidId, mEpisodeId, "other");
				} else {
					mShareUrl = BaseConfig.makeH5DetailsPageUrl(mComidId);
				}

				if (!TextTool.isEmpty(mShareContent)) {
					List<String> list = new ArrayList<>();
					list.add(mComicTitle);
					if (!TextTool.isEmpty(mEpisodeTitle)) {
						list.add(mEpisodeTitle);
					}
					mShareContentWeibo = ThirdPlatformWeibo.makeWeiboShareContent(list,mShareContent
							, AppInfo.getStringResource(R.string.share_weibo_from), mShareUrl
							, mShareTitle, false);
				}
				if (!TextTool.isEmpty(imageUrl) || isH) {
					postEvent(499);
				} else {
					ComiLog.logError(TAG, "SHARE_TYPE_COMIC : params error");
					postEvent(498);
				}
				break;
			case SHARE_TYPE_JS:
			case SHARE_TYPE_CUSTOM:
				// Web and custom shares need a title, content and image URL. Success then depends
				// on finding the downloaded file's local path, not on the URL alone.
				if (TextTool.isEmpty(mShareTitle) || TextTool.isEmpty(mShareContent) || TextTool.isEmpty(mImageUrl)) {
					ComiLog.logError(TAG, "SHARE_TYPE_CUSTOM : params error");
					postEvent(498);
					return;
				}
				mImageUrl=ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mImageUrl,4, false);
				ComiFrescoLoader.getInstance().loadImageSync(mImageUrl);
				mImagePath = ComiFrescoLoader.getInstance().getLocalPathByImageUrl(mImageUrl);

				// A Weibo text supplied by the caller is kept; otherwise one is built from the
				// content with no topic tags.
				if (TextTool.isEmpty(mShareContentWeibo)) {
					mShareContentWeibo = ThirdPlatformWeibo.makeWeiboShareContent(null, mShareContent
					,(mActivity!=null)? mActivity.getString(R.string.share_weibo_from): null, mShareUrl, mShareTitle, false);
				}

				if (!TextTool.isEmpty(mImagePath)) {
					postEvent(499);
				} else {
					ComiLog.logError(TAG, "SHARE_TYPE_CUSTOM : params error");
					postEvent(498);
				}
				break;
			case SHARE_TYPE_IMAGE:
				if (TextTool.isEmpty(mImagePath) && mBitmap == null) {
					ComiLog.logError(TAG, "SHARE_TYPE_IMAGE : params error");
					postEvent(498);
					return;
				}
				// 位图先存成jpg文件再分享
				String path = FileTool.mergePath(FileTool.getDiskCacheDir(), System.currentTimeMillis() + ".jpg");
				// A saved bitmap replaces any earlier path. When there is no bitmap or saving
				// fails, an existing file at mImagePath still allows the share.
				if (!TextTool.isEmpty(path) && mBitmap != null && ImageTool.saveBitmapToJpg(mBitmap,path)){
					mImagePath = path;
					postEvent(499);
				} else {
					if (FileTool.isFileExist(mImagePath)) {
						postEvent(499);
					} else {
						ComiLog.logError(TAG, "SHARE_TYPE_IMAGE : params error");
						postEvent(498);
					}
				}
				break;
			case SHARE_TYPE_LEAGUE_EPISODE:
                boolean find_ep=false;
				// The first league entry matching both the comic id and the episode id is used; a
				// missing cache or empty list leaves find_ep false and leads to 498.
				LeagueTask.LeagueResult league = ComiParser.fromJson(BaseDB.loadJsonContent(5), LeagueTask.LeagueResult.class);
				if (league != null && league.ep_list != null) {
					for (LeagueTask.LeagueEpisode temp : league.ep_list) {
						if (temp.comic_id == mComidId && temp.ep_id == mEpisodeId) {
                            targetEpisode=temp;
                            find_ep=true;
							break;
						}
					}
                    if (find_ep) {
                        imageUrl = targetEpisode.ep_poster;
                        mEpisodeTitle=targetEpisode.ep_title;
                        mShareTitle = String.format(mActivity.getString(R.string.league_share_title), mEpisodeTitle);
                        if (!TextTool.isEmpty(imageUrl)) {
                            imageUrl  = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(imageUrl,4, false);
                            ComiFrescoLoader.getInstance().loadImageSync(imageUrl);
                            mImagePath = ComiFrescoLoader.getInstance().getLocalPathByImageUrl(imageUrl);
                            mImageUrl = imageUrl;
                        }
                        String league_topic=mActivity.getString(R.string.league_share_topic);
                        mShareUrl = BaseConfig.makeH5ReadPageUrl(mComidId, mEpisodeId, "league");
                        // The general content wraps the episode title in 《》; the Weibo text fills
                        // the same format with #title# and #topic# and appends the share-from
                        // suffix.
                        mShareContent = String.format(mActivity.getString(R.string.league_ep_share_content), "《"+mEpisodeTitle+"》", league_topic);
                        mShareContentWeibo = String.format(mActivity.getString(R.string.league_ep_share_content)
                                , "#"+mEpisodeTitle+"#", "#"+league_topic+"#") + mActivity.getString(R.string.share_weibo_from);

                        postEvent(499);
                    }
				}
                if (!find_ep) {
                    ComiLog.logError(TAG, "SHARE_TYPE_LEAGUE_EPISODE : params error");
                    postEvent(498);
                }
				break;
			default:
				// unsupport
			}
		}

		@Override
		protected void doEventMainThread(ComiTaskEvent event) {
			switch (event.mEventType) {
			case 498 :
				if (mViewProxy != null && mViewProxy.mTvShareTitle != null) {
					mViewProxy.mTvShareTitle.setText(R.string.share_window_title_error);
				}
				break;
			case 499 :
				if (mViewProxy != null && mViewProxy.mTvShareTitle != null) {
					mViewProxy.mTvShareTitle.setText(mShareTitle);
				}
				if (mViewProxy != null && mViewProxy.mImageViewCover != null) {
					// Same image order as show(): the local file, then the URL; with neither, the
					// cover is freed.
					if (!TextTool.isEmpty(mImagePath)) {
						mViewProxy.mImageViewCover.loadImage(FileTool.convertPathToUri(mImagePath),mImgLoadingLis);
					} else if (!TextTool.isEmpty(mImageUrl)) {
						// 没有本地路径时按mImageUrl加载
						mViewProxy.mImageViewCover.loadImage(mImageUrl, mImgLoadingLis);
					} else {
						mViewProxy.mImageViewCover.freeImage();
					}
				}
				break;
			}
		}

	}
	/**
	 * Examples: "A" and "Ep1" give "[A] Ep1"; only "A" gives "A"; only "Ep1" gives "Ep1"; both
	 * empty give an empty string.
	 */
	private static String combineComicAndEpTitle(String comicTitle, String epTitle) {
		if (!TextTool.isEmpty(comicTitle) && !TextTool.isEmpty(epTitle)) {
			StringBuilder builder = new StringBuilder();
			builder.append("[").append(comicTitle).append("] ").append(epTitle);
			return builder.toString();
		} else if (!TextTool.isEmpty(comicTitle)) {
			return comicTitle;
		} else if (!TextTool.isEmpty(epTitle)) {
			return epTitle;
		}
		return "";
	}
}
