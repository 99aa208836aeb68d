package com.fentera.comi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.PostDetailAdapter;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.dialog.ProductBuyDialog;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PostModifyEvent;
import com.fentera.comi.event.PraiseAnimEvent;
import com.fentera.comi.event.ProductBuyEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.PostReplyTask;
import com.fentera.comi.task.business.PostTask;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.task.business.ProductBuyTask;
import com.fentera.comi.task.business.UploadTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.post.PostInfoBottomView;
import com.fentera.comi.widget.ComiEditSendView;
import com.fentera.comi.widget.ComiSharePopupWindow;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.dialog.ComiLoadingDialog;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callbacks (reply delete, reply click, retry, storage permission, buy,
 * reward, sort change) and the upload-failure callback of UploadTask.
 */
public class PostDetailActivity extends BaseActivity
                             implements PostDetailAdapter.PostDetailAdapterListener,
                                        UploadTask.IUploadTaskListener {
    /**
     * Also passed as the request tag to PostTask and PraiseTask, and matched against
     * PraiseAnimEvent.tag so only this page plays the praise animation.
     */
    public static final String TAG = "PostDetailActivity";
    
    @BindView(R.id.post_detail_title)           ComiTitleBar    mTitleBar;
    @BindView(R.id.post_detail_listview)        ListView        mListView;
    @BindView(R.id.post_detail_loading)         LoadingView     mLoadingView;
    @BindView(R.id.post_detail_error)           ErrorView       mErrorView;
    @BindView(R.id.post_detail_comment_post)    ComiEditSendView mSendView;
    @BindView(R.id.post_detail_comment_shadow)  ImageView       mIvCommentShadow;
    @BindView(R.id.post_detail_praise_img_anim) ImageView       mImgPraiseAnim;
    @BindView(R.id.layout_post_detail_send_reply_guide)
                                                View            mLayoutSendGuide;
    
    private StatInfo             mStatInfo = null;
    private PostInfo             mPostInfo;
    private UserInfo             mUserInfo;
    /**
     * A value of 0 means no id is known; then postGetPostInfo and postGetPostReply send nothing,
     * and the error view is shown if no post was received.
     */
    private long                 mPostId;
    /**
     * Set by buy, reward and sort callbacks; whichever result handler runs next calls
     * finishLoading on it and drops the reference. Its sort type also drives reply requests.
     */
    private PostInfoBottomView   mBottomView;
    private PostDetailAdapter    mAdapter;
    /**
     * Output Uri of the camera request, kept until onActivityResult for code 500 reads and clears
     * it.
     */
    private Uri                  mPhotoCamera;
    private ProductBuyDialog     mRewardDlg;
    private ProductBuyDialog     mRewardErrorTipTipDlg;
    /**
     * Set from each successful reply page; once true, scrolling no longer requests pages.
     */
    private boolean              mIsEnd = false;
    /**
     * Ensures the page-enter stat is sent once, from onResume when the post came with the intent
     * or from the first successful fetch otherwise.
     */
    private boolean              mStatReported = false;

    /**
     * The *Geted flags record that data arrived at least once; the *Geting flags mark a request in
     * flight and make a second request call return early.
     */
    private boolean              isPostInfoGeted = false;
    private boolean              isReplyGeted = false;
    private boolean              isPostInfoGeting = false;
    private boolean              isReplyGeting = false;
    
    /**
     * Shared by reply sending, reply deletion and post deletion. Its dismiss listener nulls the
     * field, so the next action builds a fresh dialog with its own hint text.
     */
    private ComiLoadingDialog    mLoadingDlg;
    /**
     * Handles the reward dialog's result. It is a field, not a local, so it can reach mRewardDlg,
     * which onRewardClick replaces on each click.
     */
    private ProductBuyTask.ProductBuyTaskListener mRewardDlgListener = new ProductBuyTask.ProductBuyTaskListener() {
        @Override
        public void onBuyResult(ProductBuyEvent event) {
            // Results -1 and -2 leave the dialog open and change nothing; any other result, or
            // null, dismisses it. For example, mRet 0 copies the returned product into reward_info
            // and refreshes the adapter, while mRet -4 shows the time-limit toast.
            if(event == null || (event.mRet != -1 && event.mRet != -2)) {
                if (mRewardDlg != null) {
                    mRewardDlg.dismiss();
                }

                if(event != null && mPostInfo != null) {
                    // Only a non-zero result releases the bottom view here; on success it keeps
                    // its loading state.
                    if(mBottomView != null && event.mRet != 0) {
                        mBottomView.finishLoading();
                        mBottomView = null;
                    }
                    switch (event.mRet) {
                        case -4:
                            ComiToast.showToast(R.string.post_reward_fail_time_limit);
                            break;
                        case 0:
                            mPostInfo.reward_info = event.mProductInfo;
                            mAdapter.upatePostRewardInfo(mPostInfo.reward_info);
                            ComiToast.showToast(R.string.post_detail_reward_success);
                            break;
                        default:
                            ComiToast.showToast(R.string.pay_failed);
                            break;
                    }
                }
            }
        }
    };
    
    /**
     * Callbacks from the comment bar at the bottom: send, edit-mode change, photo source, theme
     * and praise.
     */
    private final ComiEditSendView.ComiEditSendListener mPostViewLis = new ComiEditSendView.ComiEditSendListener() {
        
        @Override
        public void onSendClick(String text, Uri uri, boolean isReplay, long reply_id) {
            // Checks run in this order: logged in, then phone bound, then content present. With
            // empty text and no photo nothing is sent and edit mode stays on.
            if (UserCache.getCurrentAccount() != null) {
                if (UserCache.isBindPhone()) {
                    if (!TextTool.isEmpty(text) || uri != null) {
                        sendReply(text, uri, reply_id);
                        outEditMode();
                    }
                }
                else {
                    // A logged-in user without a bound phone is offered the register page, opened
                    // with page parameter 3, instead of sending.
                    final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(PostDetailActivity.this);
                    dialog.setTitle(R.string.post_bind_phone_ttitle);
                    dialog.setContent(R.string.post_bind_phone_content);
                    dialog.setSecondContent(R.string.post_bind_phone_content2);
                    dialog.setLeftBtnTitle(R.string.post_bind_left_click);
                    dialog.setRightBtnTitle(R.string.post_bind_right_click);
                    dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                        @Override
                        public void onLeftBtnClick() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onRightBtnClick() {
                            startActivity(new ComiIntent.Builder(PostDetailActivity.this, RegisterActivity.class)
                                    .putRegisterPageParams(3).build());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
            else {
                startActivity(new ComiIntent.Builder(PostDetailActivity.this, LoginActivity.class)
                              .putLoginPageParam()
                              .putStatInfo("send_reply", "\u53d1\u9001\u56de\u590d")
                              .build());
            }
        }
        
        @Override
        public void onEditMode(boolean isEdit) {
            mIvCommentShadow.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onCameraClick() {
            // Needs camera and both storage permissions. The Uri returned by startCamera is saved
            // because the result for request 500 is read from that Uri, not from the returned
            // Intent.
            requestPermission(new int[]{PERMISSION_CAMERA, PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE},
                              getString(R.string.permission_camera),
                              new Runnable() {
                @Override
                public void run() {
                    mPhotoCamera = ThirdPartTool.startCamera(PostDetailActivity.this, 500);
                }
            });
        }
        
        @Override
        public void onGalleryClick() {
            requestPermission(new int[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE},
                              getString(R.string.permission_write_storage),
                              new Runnable() {
                @Override
                public void run() {
                    // The gallery result for request 501 carries the chosen image's Uri in the
                    // Intent's data.
                    ThirdPartTool.choicePhoto(PostDetailActivity.this, 501);
                }
            });
        }
        
        @Override
        public void onThemeClick() {
            ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
            // A null account, an empty user id, or the id "account_ccid_local" counts as not
            // logged in and leads to the login page.
            if (accountInfo == null
                || TextTool.isEmpty(accountInfo.mUserID)
                || "account_ccid_local".equals(accountInfo.mUserID)) {
                startActivity(new ComiIntent.Builder(PostDetailActivity.this, LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("send_post", "\u63d0\u4ea4\u5e16\u5b50")
                        .build());
            } 
            else {
                
                startActivity(new ComiIntent.Builder(PostDetailActivity.this, ThemeMallActivity.class)
                        .build());
            }
        }
        
        @Override
        public void onPraiseClick() {
            // The praise state is toggled locally right after the request is sent, without waiting
            // for its result. Only praise == 1 counts as praised, so any other value sends a
            // praise. Example: praise 1 with count 5 becomes praise 2 with count 4.
            if(mPostInfo != null && mPostInfo.post_id != 0) {
                if(mPostInfo.praise == 1) {
                    PraiseTask.cancelPraisePost(mPostInfo.post_id, UserCache.getCurrentCCID(), 
                            UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                    mPostInfo.praise = 2;
                    mPostInfo.praise_count--;
                }
                else {
                    PraiseTask.praisePost(mPostInfo.post_id, UserCache.getCurrentCCID(), 
                            UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                    mPostInfo.praise = 1;
                    mPostInfo.praise_count++;
                }
                
                // Both the bottom bar and the list are refreshed, because each shows the count.
                mSendView.updatePraise(mPostInfo.praise == 1, mPostInfo.praise_count);
                
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mUnRegisterEventOnPause = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        ButterKnife.bind(this);
        
        // Loading stays visible until a post is available; showContent is then called, either here
        // or from a listener.
        showLoading();
        
        mStatReported = false;
        mStatInfo = BaseIntent.getStatInfo(getIntent());
        mPostInfo = BaseIntent.getPostInfo(getIntent());
        mUserInfo = BaseIntent.getUserInfo(getIntent());
        mPostId = BaseIntent.getPostID(getIntent());
        
        mAdapter = new PostDetailAdapter(this);
        mTitleBar.setTitleBarListener(new TitleBarListenerImpl());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mOnScrollListener);
        mErrorView.setErrorViewListener(mErrorViewLis);
        mAdapter.setListener(this);
        
        // A post passed in the intent is shown at once. A paid post that isPaidOrFree rejects is
        // fetched again, so the server's current state replaces the passed copy.
        if(mPostInfo != null) {
            mPostId = mPostInfo.post_id;
            
            mAdapter.setPostInfo(mPostInfo, mUserInfo);
            
            isPostInfoGeted = true;
            showContent();
            
            if(mPostInfo.is_paid && !mPostInfo.isPaidOrFree()) {
                postGetPostInfo();
            }
        } 
        else {
            postGetPostInfo();
        }

        // Replies are always requested here, in parallel with any post fetch; whichever listener
        // finishes last shows the content.
        postGetPostReply(false);

        mSendView.setComiEditSendListener(mPostViewLis);
        mSendView.disableTextCountLimit();
        mSendView.setNeedPhoto(true);

        // Registered for the activity's whole life; unregistered only in onDestroy.
        EventCenter.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires only when the post came with the intent; a fetched post reports from
        // onObtainSinglePost instead.
        if (!mStatReported && mPostInfo != null)
        {
            mStatReported = true;
            ComiStat.reportPostDetailPageEnter(mStatInfo != null ? mStatInfo.stat_from_name : null,
                    mPostInfo.product_info != null ? mPostInfo.product_info.price_kubi : 0);
        }
    }
    
    @Override
    protected void onDestroy() {
        EventCenter.unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes the reply guide, then leaves edit mode, and only then finishes through
        // handleFinish so the modify event is posted.
        if (mLayoutSendGuide.getVisibility() == View.VISIBLE) {
            mLayoutSendGuide.setVisibility(View.GONE);
        }
        else if (mSendView.isEditMode()) {
            outEditMode();
        }
        else {
            handleFinish(null);
        }
    }
    
    /**
     * Returns to the main page when the activity was started from the normal entry.
     */
    @Override
    public void finish() {
        // Read before super.finish, then used to decide whether MainActivity is reopened.
        String startAppFrom = BaseIntent.getBHOStartSource(getIntent());
        super.finish();
        if ("bho_start_from_normal".equals(startAppFrom)) {
            final Intent mainIntent = new ComiIntent.Builder(this, MainActivity.class)
                                                    .setHideMainSplash()
                                                    .build();
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the top instead of
            // stacking another one.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Codes 500 and 501 are the ones onCameraClick and onGalleryClick pass when starting the
        // camera and gallery.
        case 500:
            if (resultCode == RESULT_OK && mPhotoCamera != null) {
                handlePhotoChoiced(mPhotoCamera);
            }
            // Cleared even on cancel, so a later result cannot reuse a stale capture Uri.
            mPhotoCamera = null;
            break;
            
        case 501:
            if (resultCode == RESULT_OK && data != null) {
                handlePhotoChoiced(data.getData());
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void handlePhotoChoiced(Uri uri) {
        if (mSendView != null) {
            mSendView.updatePhoto(uri);
        }
    }
    
    /**
     * Starts at most one post fetch at a time; the title bar spins and hides its more button until
     * onObtainSinglePost restores it.
     */
    private void postGetPostInfo() {
        if (isPostInfoGeting) {
            return;
        }
        if(mPostId != 0) {
            isPostInfoGeting = true;
            if (mTitleBar != null) {
                mTitleBar.setMoreVisible(false);
                mTitleBar.startLoading();
            }
            PostTask.obtainPostByID(mPostId, mPostTaskListener, TAG);
        }
        else if (!isPostInfoGeted) {
            showError();
        }
    }

    /**
     * Returns true only when a request was actually started; onObtainSinglePost shows content
     * itself when this returns false. The sort type comes from mBottomView, or time-ascending if
     * none is set. The cursor is 0 on reload, otherwise the adapter's last reply id, so pages are
     * appended.
     */
    private boolean postGetPostReply(boolean isReload) {
        if (isReplyGeting) {
            return false;
        }
        if(mPostId != 0) {
            isReplyGeting = true;
            // Bottom state 1 is set before the request; the scroll listener loads more only at
            // state 0, so this blocks repeated triggers.
            mAdapter.setBottomState(1);
            if(isReload) {
                // On reload the old replies are cleared before the first page of the new sort
                // arrives.
                mAdapter.clear();
            }
            PostReplyTask.requestPostReply(mPostId, 
                                           mBottomView == null ? PostReplyTask.PostReplyGetBody.SORT_TIME_ASC : mBottomView.getSortType(), 
                                           isReload ? 0 : mAdapter.getLastReplyId(),
                                           mReplyTaskListener);
            return true;
        }
        else {
            return false;
        }
    }
    
    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mTitleBar.setMoreVisible(true);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);

        // Replying is offered only when isPaidOrFree holds; otherwise this method leaves the send
        // view's visibility unchanged.
        if (mPostInfo != null && mPostInfo.isPaidOrFree()) {
            mSendView.setVisibility(View.VISIBLE);
            // show the send-reply guide once per guide version
            int version = PreferenceTool.loadInt("preference_key_send_replyguide_version", -1);
            if (version != SEND_REPLY_GUIDE_VERSION) {
                mLayoutSendGuide.setVisibility(View.VISIBLE);
                PreferenceTool.saveInt("preference_key_send_replyguide_version", SEND_REPLY_GUIDE_VERSION);
            }
        }
    }

    /**
     * The stored value starts at -1, so the guide shows once for version 1. Raising this constant
     * shows it once more to users who saw an earlier version.
     */
    private static final int SEND_REPLY_GUIDE_VERSION = 1;
    
    /**
     * showLoading and showError each hide the other state views and the title bar's more button;
     * showContent restores that button.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mTitleBar.setMoreVisible(false);
        mErrorView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }
    
    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mTitleBar.setMoreVisible(false);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }
    
    /**
     * Reload retries only what has not arrived yet: replies, post info, or both.
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            showLoading();
            if(!isReplyGeted) {
                postGetPostReply(false);
            }
            if(!isPostInfoGeted) {
                postGetPostInfo();
            }
        }
    };
    
    @Override
    public void onDeleteReplyClick(long reply_id) {
        if(mLoadingDlg == null) {
            mLoadingDlg = new ComiLoadingDialog(this);
            mLoadingDlg.setProHintStrRes(R.string.post_reply_delete_loading);
            mLoadingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDlg = null;
                }
            });
        }
        mLoadingDlg.show();
        
        PostReplyTask.deletePostReply(mPostInfo.post_id, reply_id, mReplyTaskListener);
    }

    @Override
    public void onReplyItemClick(long ref_reply_id, String name) {
        // Replying to a reply is allowed only on a readable post. setReplyInfo stores the target,
        // and its id later reaches sendReply as ref_rely_id.
        if (mPostInfo != null && mPostInfo.isPaidOrFree()) {
            mIvCommentShadow.setVisibility(View.VISIBLE);
            mSendView.setReplyInfo(ref_reply_id, name);
            mSendView.setEditMode(true, true);
            mSendView.showInput();
        }
    }
    
    @Override
    public void onNeedRetry() {
        mAdapter.setBottomState(1);
        mAdapter.notifyDataSetChanged();
        postGetPostReply(false);
    }

    @Override
    public void onRequestStoragePermissioin(Runnable runnable) {
        requestPermission(new int[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE},
                getString(R.string.permission_write_storage),
                runnable);
    }

    @Override
    public void onBuyClick(PostInfoBottomView view) {
        mBottomView = view;
        if(mPostInfo != null && mPostInfo.product_info != null) {
            // A post already marked as paid is only fetched again; onObtainSinglePost then stops
            // the bottom view's loading.
            if(mPostInfo.is_paid) {
                if(mBottomView != null) {
                    mBottomView.startLoading();
                }
                postGetPostInfo();
            }
            else {
                // Buying needs a network connection and a non-empty token; without a token the
                // login page opens.
                if(DeviceInfo.getCurrentNetworkType() != DeviceInfo.NETWORK_DISCONNECTED) {
                    if(!TextTool.isEmpty(UserCache.getCurrentCCToken())) {
                        final ProductBuyDialog dialog = new ProductBuyDialog(this, "buy_post");
                        dialog.setProductIDs(0, 0, mPostId, 0);
                        dialog.setProductBuy(mPostInfo.product_info, R.string.buy, R.string.post_detail_buy_confirm);
                        dialog.setRightBtnTitle(R.string.confirm);
                        dialog.setBuyTaskListener(
                            new ProductBuyTask.ProductBuyTaskListener() {
                                @Override
                                public void onBuyResult(ProductBuyEvent event) {
                                    // As with the reward result, -1 and -2 keep the dialog open.
                                    // Success (0) marks the post paid and fetches it again so the
                                    // full content loads. The bottom view keeps loading until that
                                    // fetch returns.
                                    if(event == null || (event.mRet != -1 && event.mRet != -2)) {
                                        dialog.dismiss();
                                        if(event != null && mPostInfo != null) {
                                            if(mBottomView != null && event.mRet != 0) {
                                                mBottomView.finishLoading();
                                                mBottomView = null;
                                            }
                                            if(event.mRet == 0) {
                                                mPostInfo.is_paid = true;
                                                postGetPostInfo();
                                                ComiToast.showToast(R.string.post_detail_buy_success);
                                            } 
                                            else {
                                                ComiToast.showToast(R.string.pay_failed);
                                            }
                                        }
                                    }
                                }
                            }
                        );
                        dialog.show();
                    }
                    else {
                        startActivity(new ComiIntent.Builder(this, LoginActivity.class)
                                .putLoginPageParam()
                                .putStatInfo("buy_post", "\u5e16\u5b50\u8d2d\u4e70")
                                .build());
                    }
                }
                else {
                    ComiToast.showToast(R.string.post_detail_buy_no_network);
                }
            }
        }
    }
    
    @Override
    public void onRewardClick(PostInfoBottomView view) {
        if (mPostInfo == null || mPostInfo.reward_info == null) {
            return;
        }
        if(DeviceInfo.getCurrentNetworkType() != DeviceInfo.NETWORK_DISCONNECTED) {
            if(!TextTool.isEmpty(UserCache.getCurrentCCToken())) {
                mBottomView = view;
                @SuppressWarnings("ConstantConditions") final ProductInfo product = mPostInfo.reward_info;
                mRewardDlg = new ProductBuyDialog(this, "reward_post");
                mRewardDlg.setProductIDs(0, 0, mPostId, 0);
                mRewardDlg.setProductBuy(product, R.string.buy, R.string.post_detail_buy_confirm);
                mRewardDlg.setRightBtnTitle(R.string.confirm);
                // the reward result is reported by the server through the listener
                mRewardDlg.setBuyTaskListener(mRewardDlgListener);
                mRewardDlg.show();
            } else {
                startActivity(new ComiIntent.Builder(this, LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("reward_post", "\u5e16\u5b50\u6253\u8d4f")
                        .build());
            }
        }
        else {
            ComiToast.showToast(R.string.post_detail_reward_no_network);
        }
    }
    
    @Override
    public void onSortTypeChange(PostInfoBottomView view) {
        mBottomView = view;
        postGetPostReply(true);
    }
    
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page when the last row is visible. Example: first 10, visible 5 and
            // total 15 gives 15 >= 15, which triggers at bottom state 0 if the list is not at its
            // end.
            if (mPostInfo != null
                    && !mIsEnd
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && mAdapter.getBottomState() == 0) {
                mAdapter.setBottomState(1);
                mAdapter.notifyDataSetChanged();
                postGetPostReply(false);
            }
        }
    };
    
    /**
     * Receives both post fetches and post deletion; deletion comes from MorePopupWindow.
     */
    private final PostTask.AbstractPostTaskListener mPostTaskListener = new PostTask.AbstractPostTaskListener() {
        @Override
        public void onObtainSinglePost(int errCode, long post_id, PostInfo postInfo, UserInfo userInfo) {
            // Runs for every fetch result, success or not, so title bar and bottom view spinners
            // always stop.
            if (mTitleBar != null) {
                mTitleBar.finishLoading();
                mTitleBar.setMoreVisible(true);
            }
            if (mBottomView != null) {
                mBottomView.finishLoading();
                mBottomView = null;
            }
            // Success needs the success code and non-null post and author; only then are the
            // adapter and the Geted flag updated.
            if(errCode == ComiTaskBase.EVENT_CODE_SUC && postInfo != null && userInfo != null) {
                isPostInfoGeted = true;
                mPostInfo = postInfo;
                mUserInfo = userInfo;
                if (!mStatReported) {
                    mStatReported = true;
                    ComiStat.reportPostDetailPageEnter(mStatInfo != null ? mStatInfo.stat_from_name : null,
                            mPostInfo.product_info != null ? mPostInfo.product_info.price_kubi : 0);
                }
                mAdapter.setPostInfo(mPostInfo, mUserInfo);

                // If replies never arrived, they are requested again. When that request cannot
                // start (one already in flight, or no id), content is shown now instead of
                // waiting.
                if (!isReplyGeted) {
                    if (!postGetPostReply(false)) {
                        showContent();
                    }
                } 
                else {
                    showContent();
                }

                mAdapter.notifyDataSetChanged();
            }
            else if (mPostInfo != null && mPostInfo.is_paid){
                mAdapter.notifyDataSetChanged();
            }
            else {
                showError();
            }

            // Cleared last, after every branch, so a new fetch is possible only once this result
            // has been handled.
            isPostInfoGeting = false;
        }

        @Override
        public void onDeletePosts(int errCode, List<PostInfo> posts) {
            if(mLoadingDlg != null) {
                mLoadingDlg.dismiss();
                mLoadingDlg = null;
            }
            // The deleted posts go to handleFinish, which posts a modify event of type 3 listing
            // them.
            if(errCode == ComiTaskBase.EVENT_CODE_SUC) {
                ComiToast.showToast(R.string.post_delete_sucess);
                handleFinish(posts);
            }
            else {
                ComiToast.showToast(R.string.post_send_failed);
            }
        }
    };
    
    private final PostReplyTask.PostReplyTaskListener mReplyTaskListener = new PostReplyTask.PostReplyTaskListener() {
        @Override
        public void onGetPostReply(boolean success, boolean isEnd, List<PostReplyInfo> replysOfPage, List<UserInfo> replysUserInfo) {
            if(success) {
                mIsEnd = isEnd;
                isReplyGeted = true;
                mAdapter.addReplyInfo(replysOfPage, replysUserInfo);
                if (isEnd) {
	                 mAdapter.setBottomState(3);
                }
                else {
                     mAdapter.setBottomState(0);
                }
                mAdapter.notifyDataSetChanged();
                
                // Content is shown only while the loading view is still up and post info is
                // present; otherwise onObtainSinglePost shows it later.
                if(mLoadingView.getVisibility() == View.VISIBLE && isPostInfoGeted) {
                    showContent();
                }
            } 
            else {
                // A failed page with a post on screen sets footer state 2 (the adapter's retry
                // leads to onNeedRetry); with no post the whole page shows the error view.
                if(isPostInfoGeted) {
                    showContent();
                    mAdapter.setBottomState(2);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    showError();
                }
            }
            isReplyGeting = false;
        }

        @Override
        public void onSendPostReply(boolean success, int errCode, PostReplyInfo replyInfo) {
            if (mLoadingDlg != null) {
                mLoadingDlg.dismiss();
                mLoadingDlg = null;
            }
            if(success) {
                // Only errCode 0 with a reply adds it to the list, using the current account as
                // author, and raises reply_count. Other success codes just show the review toast.
                if(errCode == 0 && replyInfo != null) {
                    List<PostReplyInfo> replys = new ArrayList<>();
                    replys.add(replyInfo);
                    List<UserInfo> users = new ArrayList<>();
                    ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                    if(accountInfo != null) {
                        users.add(accountInfo.toUserInfo());
                    }
                    mAdapter.addReplyInfo(replys, users);
                    mAdapter.notifyDataSetChanged();
                    
                    if(mPostInfo != null) {
                        mPostInfo.reply_count++;
                    }
                    ComiToast.showToast(R.string.post_reply_send_sucess);
                }
                else {
                    ComiToast.showToast(R.string.post_reply_send_reviewing);
                }
                // On any success the input is cleared and edit mode is left; on failure the typed
                // content stays for another try.
                if (mSendView != null) {
                    mSendView.clearInputContent();
                    outEditMode();
                }
            }
            else {
                ComiToast.showToast(R.string.post_send_failed);
            }
        }

        @Override
        public void onDeletePostReply(boolean success, long reply_id) {
            if(mLoadingDlg != null) {
                mLoadingDlg.dismiss();
                mLoadingDlg = null;
            }
            if(success) {
                // The reply is removed locally and reply_count is lowered by one, without
                // reloading the page.
                mAdapter.removeReplyInfo(reply_id);
                mAdapter.notifyDataSetChanged();
                if(mPostInfo != null) {
                    mPostInfo.reply_count--;
                }
                ComiToast.showToast(R.string.post_delete_sucess);
            }
            else {
                ComiToast.showToast(R.string.post_send_failed);
            }
        }
    };
    
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {
        @Override
        public void onTitleBarBackClick() {
            handleFinish(null);
        }
        
        @Override
        public void onTitleBarMoreClick() {
            // The popup is built only once a post exists, because its constructor reads
            // mPostInfo.ccid. A new popup is created on every click.
            if (mPostInfo != null) {
                MorePopupWindow morePopupWin = new MorePopupWindow(PostDetailActivity.this);
                morePopupWin.showPopupWindow(mTitleBar);
            }
        }
    }

    /**
     * Cached across replies on this page and cleared after an upload fails with a null response or
     * status 401, so the next photo reply fetches a new token.
     */
    private String mUploadToken = null;
    /**
     * Prevents a second token request while one is in flight.
     */
    private boolean isTokenObtaining = false;

    @Override
    public void onUploadFailed(Object key) {
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
        ComiToast.showToast(R.string.post_send_failed);
    }

    private void sendReply(final String reply, Uri uri, final long ref_rely_id) {
        if (mPostInfo == null) {
            return;
        }


        if(mLoadingDlg == null) {
            mLoadingDlg = new ComiLoadingDialog(this);
            mLoadingDlg.setProHintStrRes(R.string.post_reply_send_loading);
            mLoadingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDlg = null;
                }
            });
        }
        // The dialog stays up through token fetch, upload and send; whichever step ends the flow
        // dismisses it.
        mLoadingDlg.show();

        String path = FileTool.getFileFromUri(uri);
        File imgFile = null;
        if (!TextTool.isEmpty(path)) {
            imgFile = new File(path);
        }

        // The upload path is taken whenever a Uri is given, even if no file path resolves, in
        // which case mFile is null and the Uri is used. Without a Uri the reply is sent as text
        // only.
        if ((imgFile != null && imgFile.isFile()) || uri != null) {
            final UploadTask.UploadImage image = new UploadTask.UploadImage();
            image.mKey = new Object();
            image.mFile = imgFile;
            image.mUri = uri;
            // Only a cancellation signal is supplied; it reads image.mCancel whenever the upload
            // library checks for cancellation.
            image.mUploadOption = new UploadOptions(null,
                    null,
                    false,
                    null,
                    new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return image.mCancel;
                        }
            });
            image.mCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Cleared first, so checkUploadToken's isUploading test allows a later attempt
                    // for this image.
                    image.isUploading = false;

                    String image_key = null;
                    if (response != null) {
                        try {
                            image_key = response.getString("key");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ComiLog.logDebug(TAG, "upload complete : key = " + image.mKey + " , uploadkey = " + image_key);

                    // On success the key from the response's "key" field is stored, and the reply
                    // is sent with the image; onSendPostReply then dismisses the dialog.
                    if (info != null && info.isOK()) {
                        image.mUploadKey = image_key;
                        PostReplyTask.sendPostReply(mPostInfo.post_id, ref_rely_id, reply, image, mReplyTaskListener);
                    }
                    else {
                        // the upload token may be invalid, obtain a new one next time
                        if (info == null || info.statusCode == 401) {
                            mUploadToken = null;
                        }
                        ComiLog.logDebug(TAG, "upload failed in sending");

                        if (mLoadingDlg != null) {
                            mLoadingDlg.dismiss();
                            mLoadingDlg = null;
                        }
                        ComiToast.showToast(R.string.post_send_failed);
                    }
                }
            };
            checkUploadToken(image);
        }
        else {
            PostReplyTask.sendPostReply(mPostInfo.post_id, ref_rely_id, reply, null, mReplyTaskListener);
        }
    }

    private void checkUploadToken(final UploadTask.UploadImage image) {
        // Logs only whether a token is set, not the token.
        ComiLog.logDebug(TAG, "checkUploadToken : upload token = " + (TextTool.isEmpty(mUploadToken) ? "empty" : "set"));
        if (!TextTool.isEmpty(mUploadToken)) {
            // Uploads only an image that is not already uploading and has no upload key yet;
            // otherwise the send ends as failed.
            if (!image.isUploading && TextTool.isEmpty(image.mUploadKey)) {
                image.isUploading = true;
                UploadTask uploadTask = new UploadTask(image,
                        getContentResolver(),
                        mUploadToken,
                        this);
                ComiTaskExecutor.defaultExecutor().execute(uploadTask);
            }
            else {
                if (mLoadingDlg != null) {
                    mLoadingDlg.dismiss();
                    mLoadingDlg = null;
                }
                ComiToast.showToast(R.string.post_send_failed);
            }
        }
        else if(!isTokenObtaining) {
            isTokenObtaining = true;
            // With no cached token, one is fetched first; on success it is cached and the upload
            // starts from this callback.
            PostTask.obtainUploadToken(new PostTask.AbstractPostTaskListener() {
                @Override
                public void onObtainUploadToken(int errCode, String uploadToken, String errMsg) {
                    ComiLog.logDebug(TAG, "checkUploadToken : upload token obtain , result = " + errCode);

                    if (errCode == ComiTaskBase.EVENT_CODE_SUC) {
                        mUploadToken = uploadToken;
                        if (!image.isUploading && TextTool.isEmpty(image.mUploadKey)) {
                            image.isUploading = true;
                            UploadTask uploadTask = new UploadTask(image,
                                    getContentResolver(),
                                    mUploadToken,
                                    PostDetailActivity.this);
                            ComiTaskExecutor.defaultExecutor().execute(uploadTask);
                        }
                    }
                    else {
                        if (mLoadingDlg != null) {
                            mLoadingDlg.dismiss();
                            mLoadingDlg = null;
                        }
                        ComiToast.showToast(R.string.post_send_failed);
                    }

                    // Reset after both outcomes, so the next send can request a token again.
                    isTokenObtaining = false;
                }
            }, TAG);
        }
    }
    
    /**
     * Hides the shadow, leaves edit mode, and closes the keyboard using the send view's window
     * token.
     */
    private void outEditMode() {
        mIvCommentShadow.setVisibility(View.GONE);
        mSendView.setEditMode(false, false);
        InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(mSendView.getWindowToken(), 0);
    }
    
    private void handleFinish(List<PostInfo> posts) {
        PostModifyEvent event = new PostModifyEvent();
        // Deleted posts give event type 3 with that list; otherwise type 1 with the current post,
        // so other screens can update it.
        if (posts != null && posts.size() > 0) {
            event.mModify = 3;
            event.mModifyPosts = posts;
        }
        else {
            event.mModify = 1;
            event.mModifyPosts  = new ArrayList<>();
            event.mModifyPosts.add(mPostInfo);
        }
        EventCenter.post(event);
        finish();
    }

    @OnClick({R.id.post_detail_comment_shadow, R.id.layout_post_detail_send_reply_guide})
    public void onClick(View view) {
        // Shadow and guide clicks arrive here through ButterKnife's @OnClick binding.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_post_detail_send_reply_guide:
                mLayoutSendGuide.setVisibility(View.GONE);
                break;

            case R.id.post_detail_comment_shadow:
                outEditMode();
                break;
        }
    }
    
    /**
     * Menu under the title bar's more button. Its items are bound to onClick through
     * PostDetailActivity$MorePopupWindow_ViewBinding.
     */
    public class MorePopupWindow extends PopupWindow {
        private View mContentView;
        
        public MorePopupWindow(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContentView = inflater.inflate(R.layout.post_detail_more_popwin, null);
            mContentView.setBackgroundResource(R.drawable.bg_read_more);
            mContentView.requestLayout();
            ButterKnife.bind(this, mContentView);
            setContentView(mContentView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View delView = mContentView.findViewById(R.id.post_detail_more_delete);
            View rptView = mContentView.findViewById(R.id.post_detail_more_report);
            View shrView = mContentView.findViewById(R.id.post_detail_more_share);

            // The post's author sees delete but not report; everyone else sees report but not
            // delete.
            if (TextTool.isSame(mPostInfo.ccid, UserCache.getCurrentCCID())) {
                rptView.setVisibility(View.GONE);
            }
            else {
                delView.setVisibility(View.GONE);
            }

            if (AppInfo.SUPPORT_SHARE) {
                shrView.setVisibility(View.VISIBLE);
            }
            else {
                shrView.setVisibility(View.GONE);
            }

            setFocusable(true);
            // A background drawable, here fully transparent, together with focusable and
            // outside-touchable, lets a touch outside the popup dismiss it.
            setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            setOutsideTouchable(true);
        }
        
        public void showPopupWindow(View parent) {
            if (!this.isShowing()) {
                // Toggles: the first call shows the popup below parent, shifted right by
                // parent.getRight(); a call while it is showing dismisses it.
                showAsDropDown(parent, parent.getRight(), 0);
            } 
            else {
                this.dismiss();
            }
        }

        @OnClick({R.id.post_detail_more_report, R.id.post_detail_more_delete, R.id.post_detail_more_share})
        public void onClick(View view) {
            // The menu closes before any action, and nothing happens once the post is gone.
            dismiss();
            if (mPostInfo == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.post_detail_more_report:
                    startActivity(new ComiIntent.Builder(PostDetailActivity.this, PostReportActivity.class)
                            .putPostReportPageParams(mPostInfo.post_id, 0)
                            .build());
                    break;

                case R.id.post_detail_more_delete:
                    if (mLoadingDlg == null) {
                        mLoadingDlg = new ComiLoadingDialog(PostDetailActivity.this);
                        mLoadingDlg.setProHintStrRes(R.string.post_reply_delete_loading);
                        mLoadingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mLoadingDlg = null;
                            }
                        });
                    }
                    mLoadingDlg.show();
                    // Deletion reuses the shared loading dialog, and onDeletePosts finishes the
                    // page on success.
                    PostTask.deletePost(mPostInfo.post_type, mPostInfo.post_id, mPostInfo.comic_id,
                                        mPostInfo.league_id, mPostInfo.anime_id,
                                        mPostTaskListener, TAG);
                    break;

                case R.id.post_detail_more_share:
                    ComiSharePopupWindow popupWindow = new ComiSharePopupWindow(PostDetailActivity.this);
                    popupWindow.setPostInfo(mPostInfo);
                    popupWindow.show();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PraiseAnimEvent event) {
        // Only events tagged with this activity's TAG and holding an x,y pair are animated.
        if (event == null
                || event.locations == null
                || event.locations.length != 2
                || TextTool.isEmpty(event.tag)
                || !event.tag.equals(TAG)
                || mImgPraiseAnim == null
                || mListView == null) {
            return;
        }
        int[] listTopImage = new int[2];
        int commonbar_height = this.getResources().getDimensionPixelSize(R.dimen.common_bar_height);
        mListView.getLocationInWindow(listTopImage);
        AnimatorSet animSet = new AnimatorSet();
        // For 700 ms the icon fades out and grows to 1.4x, staying at the event's x. Its y starts
        // at locations[1] minus the list's window top plus the title bar height and rises by 35dp.
        // Example: y 800, list top 200, bar 96 gives a start of 696; at 3x density 35dp is 105 px,
        // so it ends at 591.
        animSet.play(
                ObjectAnimator.ofFloat(mImgPraiseAnim, "alpha",   1.0f, 0.0f).setDuration(700))
                .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "scaleX", 1.0f, 1.4f).setDuration(700))
                .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "scaleY", 1.0f, 1.4f).setDuration(700))
                .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "translationX", event.locations[0], event.locations[0]).setDuration(700))
                .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "translationY", event.locations[1] - listTopImage[1] + commonbar_height,
                        event.locations[1] - ConvertTool.convertDP2PX(35.0f) - listTopImage[1] + commonbar_height).setDuration(700));

        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The icon is visible only while the animation runs; end and cancel both hide it again.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mImgPraiseAnim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mImgPraiseAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mImgPraiseAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent accEvent) {
        // After a main-account login the post is fetched again; if a fetch is already running, the
        // in-flight guard drops this one.
        if (accEvent != null && accEvent.mAccountEvent == AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS) {
            postGetPostInfo();
        }
    }
}
