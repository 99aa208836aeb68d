/*
 * Shows a two-column grid of themes loaded through ThemeTask and lets the signed-in user apply
 * one, buying it first when it is sold for kubi. The loading, error and grid views are switched so
 * that one shows at a time. The first load, the error view's reload, pull-to-refresh and each
 * AccountEvent all call requestThemeList, and its listener fills the adapter's list. Tapping an
 * item runs onClick's checks for sign-in, vip, level, purchase and already-applied before
 * ThemeTask.applyTheme. The apply result replaces the list and toasts on failure codes.
 */
package com.fentera.comi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.dialog.ProductBuyDialog;
import com.fentera.comi.event.ProductBuyEvent;
import com.fentera.comi.task.business.ProductBuyTask;
import com.fentera.comi.task.business.ThemeTask;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.LabelTextView;
import com.fentera.comi.widget.PullRefreshRecyclerView;
import com.fentera.comi.widget.dialog.ComiLoadingDialog;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeMallActivity extends BaseActivity {
    @BindView(R.id.theme_mall_title)
    ComiTitleBar        mComiTitleBar;
    @BindView(R.id.theme_mall_recycler_view)
    PullRefreshRecyclerView mRecyclerView;
    @BindView(R.id.theme_mall_loading)
    LoadingView         mLoadingView;
    @BindView(R.id.theme_mall_error)
    ErrorView           mErrorView;

    /// 主题Grid适配器
    private ThemeGridAdapter mAdapter;
    /**
     * Loading dialog shown while an apply or a purchase-then-apply runs. It is null whenever none
     * is showing, and that is what keeps a second one from being created.
     */
    private ComiLoadingDialog mApplyingDlg;
    /**
     * VIP prompt dialog, non-null only while shown, so repeated taps on vip themes open at most
     * one.
     */
    private HorizontalConfirmDialog mTipConfirmDlg;

    /**
     * Retry from the error view switches to the loading view first, and the list response then
     * chooses between grid and error again.
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            showLoading();
            requestThemeList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_mall);
        // Must run after setContentView so the @BindView fields resolve against the inflated
        // layout; every use of the bound views below depends on it.
        ButterKnife.bind(this);

        mAdapter = new ThemeGridAdapter();
        // Two spans: ThemeItemDecoration relies on this, treating even positions as the left
        // column and odd positions as the right.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new ThemeItemDecoration(this));

        // A finished pull gesture refetches the list, and onThemePageGet calls finishLoadData to
        // end the refresh state.
        mRecyclerView.setListener(new PullRefreshRecyclerView.PullRefreshRecyclerViewListener() {
            @Override
            public void onPullRefreshFinish() {
                requestThemeList();
            }

            @Override
            public boolean isActivityFinishing() {
                return ThemeMallActivity.this.isFinishing();
            }
        });

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                ThemeMallActivity.this.finish();
            }
        });

        mErrorView.setErrorViewListener(mErrorViewLis);

        // Starts in the loading view; the first response switches to grid or error.
        showLoading();
        requestThemeList();
    }

    /**
     * Any account event refetches the list, since vip, level and bought state decide which themes
     * can be used. The immediate notify redraws with the old list until the response replaces it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (mAdapter != null && event != null) {
            requestThemeList();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by list requests and by every apply call, whether it comes from a tap on an item or
     * follows a purchase.
     */
    private ThemeTask.ThemeTaskListener mThemeTaskListener = new ThemeTask.ThemeTaskListener() {
        @Override
        public void onThemePageGet(List<ThemeTask.ThemeInfo> themeList) {
            // Ends the pull-refresh state for both outcomes, including the first load.
            mRecyclerView.finishLoadData();
            // A null or empty list is shown as the error view, whose reload repeats the request.
            if (themeList != null && themeList.size() > 0) {
                showContent();
                mAdapter.mThemeList = themeList;
                mAdapter.notifyDataSetChanged();
            } else {
                showError();
            }
        }

        @Override
        public void onThemeApplyResult(int code, List<ThemeTask.ThemeInfo> themeList) {
            endApplyLoadingDlg();
            // A failed apply brings no list: the grid keeps the themes it shows.
            if (themeList != null) {
                mAdapter.mThemeList = themeList;
            }
            mAdapter.notifyDataSetChanged();

            // Each of the three known failure codes maps to its own message string, any other
            // non-zero code gets the unknown-error string, and 0 shows no toast.
            if (code == -12) {
                ComiToast.showToast(R.string.error_not_vip);
            } else if (code == -10) {
                ComiToast.showToast(R.string.error_level_not_enough);
            } else if (code == -13) {
                ComiToast.showToast(R.string.error_not_buyed);
            } else if (code != 0){
                ComiToast.showToast(R.string.theme_apply_unkown_error);
            }
        }
    };

    /**
     * Asynchronous; the result arrives in mThemeTaskListener.onThemePageGet.
     */
    private void requestThemeList() {
        ThemeTask.getThemePage(mThemeTaskListener);
    }

    /**
     * Each of the three show methods leaves exactly one of the error, loading and grid views
     * visible.
     */
    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    // 显示应用的loading
    private void showApplyLoadingDlg() {
        // Creates and shows a dialog only when none exists, so a second tap while applying does
        // not stack dialogs.
        if (mApplyingDlg == null) {
            mApplyingDlg = new ComiLoadingDialog(this);
            // Outside touches do not close it; it stays until endApplyLoadingDlg runs in a task
            // callback.
            mApplyingDlg.setCanceledOnTouchOutside(false);
            mApplyingDlg.setProHintStrRes(R.string.theme_apply_loading_tip);
            // Clears the field however the dialog is dismissed, so the next apply can show a new
            // one.
            mApplyingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mApplyingDlg = null;
                }
            });
            mApplyingDlg.show();
        }
    }

    /**
     * Called first in both the apply and the buy callbacks, and does nothing when no dialog is
     * showing. The dismiss listener also clears the field.
     */
    private void endApplyLoadingDlg() {
        if (mApplyingDlg != null) {
            mApplyingDlg.dismiss();
            mApplyingDlg = null;
        }
    }

    /**
     * With gap g, every side gets g, the outer side of each column gets 2g and the first row's top
     * gets 2g. With g = 8 px, a left item gets left 16 and right 8. With its neighbour's left of
     * 8, the space between columns is 16, matching the outer edges.
     */
    private static class ThemeItemDecoration extends RecyclerView.ItemDecoration {
        private int mGap;

        ThemeItemDecoration(Context ctx) {
            mGap = ctx.getResources().getDimensionPixelSize(R.dimen.common_gap);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mGap;
            outRect.top = mGap;
            outRect.right = mGap;
            outRect.bottom = mGap;

            // Even layout positions fall in the left column of the two-span grid.
            if (parent.getChildLayoutPosition(view) %2 == 0) {
                outRect.left = 2 * mGap;
            } else {
                outRect.right = 2 * mGap;
            }

            // Positions 0 and 1 form the first row. Lower rows get a 2g gap from their own top g
            // plus the bottom g of the row above.
            if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1) {
                outRect.top = 2 * mGap;
            }
        }
    }

    private static class ThemeItemHolder extends RecyclerView.ViewHolder {
        ThemeItemView mItemView;
        ThemeItemHolder(ThemeItemView itemView) {
            super(itemView);
            mItemView = itemView;
        }
    }

    /**
     * One grid cell. mThemeInfo is set on each bind and read by onClick and buyTheme.
     */
    private class ThemeItemView extends RelativeLayout implements View.OnClickListener {
        LabelTextView mTvLabel;
        ComiImageView mIvPoster;
        ImageView mIvChecked;
        ThemeTask.ThemeInfo mThemeInfo;

        public ThemeItemView(Context context) {
            super(context);
            initView(context);
        }

        public ThemeItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        /**
         * Measures once to get the width, then measures again with an exact height of 0.67 times
         * that width. A 300 px wide cell becomes 201 px tall, since the cast truncates.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = (int) (width * 0.67f);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.theme_mall_item_view, this);
            mTvLabel = (LabelTextView) findViewById(R.id.theme_item_tv_label);
            mIvPoster = (ComiImageView) findViewById(R.id.theme_item_iv_poster);
            mIvChecked = (ImageView) findViewById(R.id.theme_item_iv_checkbox);

            // Clicks are taken on the background mask view, not on the cell itself.
            findViewById(R.id.theme_item_view_bgmask).setOnClickListener(this);
        }

        private void buyTheme() {
            // Captures the theme now. If recycling rebinds this view to another theme before the
            // purchase result arrives, the theme applied is still the one bought.
            ThemeTask.ThemeInfo buyTheme = mThemeInfo;
            ProductBuyDialog dialog = new ProductBuyDialog(ThemeMallActivity.this, "theme_mall");
            // Only the fourth id slot carries the theme id, and it is 0 when no theme is bound.
            dialog.setProductIDs(0L, 0L, 0L,
                                 (mThemeInfo != null) ? mThemeInfo.id : 0L);
            dialog.setProductBuy(mThemeInfo.kubi_product, R.string.buy, R.string.theme_post_bg_buy_confirm);
            dialog.setRightBtnTitle(R.string.confirm);
            dialog.setBuyTaskListener(new ProductBuyTask.ProductBuyTaskListener() {
                @Override
                public void onBuyResult(ProductBuyEvent evt) {
                    endApplyLoadingDlg();
                    // For mRet -1 or -2 the buy dialog stays open and nothing else happens; every
                    // other result closes it.
                    if (evt != null && (evt.mRet == -1 || evt.mRet == -2)) {
                        return;
                    }

                    dialog.dismiss();

                    if (evt == null || buyTheme == null) {
                        return;
                    }

                    // On success the local copy is set to status 1 before applying, and the apply
                    // result's list replaces it when one comes back.
                    if (evt.mRet != 0) {
                        ComiToast.showToast(R.string.pay_failed);
                    } else {
                        buyTheme.status = 1;
                        showApplyLoadingDlg();
                        ThemeTask.applyTheme(buyTheme.id, mThemeTaskListener);
                    }
                }
            });

            dialog.show();
        }

        @Override
        public void onClick(View v) {
            // An unbound cell has nothing to act on.
            if (mThemeInfo == null) {
                return;
            }

            ComiAccountInfo user = UserCache.getCurrentAccount();
            // Not signed in: opens the login page and stops, and the tap is not resumed after
            // login.
            if (user == null) {
                Intent intent = new ComiIntent.Builder(ThemeMallActivity.this, LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("theme_mall", "主题商城")
                        .build();
                startActivity(intent);
                return;
            }

            // 如果需要VIP且当前用户非VIP, 提示需要VIP
            if (TextTool.isSame(mThemeInfo.type, "vip")
                    && VipInfo.getValidVipType(user.mVip) != 3) {
                // Vip themes need a valid vip type of 3; otherwise a prompt offers the VIP page
                // instead of applying. The prompt is built only when none is showing, and the
                // return below ends the tap either way.
                if (mTipConfirmDlg == null) {
                    mTipConfirmDlg = new HorizontalConfirmDialog(getContext());
                    mTipConfirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mTipConfirmDlg = null;
                        }
                    });
                    mTipConfirmDlg.setContent(R.string.theme_tip_need_vip);
                    mTipConfirmDlg.setRightBtnTitle(R.string.vip_buy);
                    mTipConfirmDlg.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                        @Override
                        public void onLeftBtnClick() {
                            // Both buttons dismiss and clear the field, so the next vip tap can
                            // build a new prompt.
                            if (mTipConfirmDlg != null) {
                                mTipConfirmDlg.dismiss();
                                mTipConfirmDlg = null;
                            }
                        }

                        @Override
                        public void onRightBtnClick() {
                            if (mTipConfirmDlg != null) {
                                mTipConfirmDlg.dismiss();
                                mTipConfirmDlg = null;
                            }

                            Intent intent = new ComiIntent.Builder(getContext(), VipActivity.class)
                                    .putVipPageParams(0L, 0L)
                                    .putStatInfo("theme_mall", "主题商城")
                                    .build();
                            getContext().startActivity(intent);
                        }
                    });
                    mTipConfirmDlg.show();
                }
                return;
            } else if (TextTool.isSame(mThemeInfo.type, "level")) {
                // 如果需要等级, 当前用户无等级信息或等级不够，提示等级不够
                if (user.mLevelInfo == null || user.mLevelInfo.level < mThemeInfo.user_level) {
                    // Level themes pass only when the account's level is at least user_level, and
                    // missing level info counts as too low. A passing tap falls through to the
                    // apply below.
                    ComiToast.showToast(getString(R.string.theme_privilege_limit, mThemeInfo.user_level));
                    return;
                }
            } else if (TextTool.isSame(mThemeInfo.type, "kubi_buy")
                    && mThemeInfo.status == 0
                    && mThemeInfo.kubi_product != null) {
                // Kubi themes with status 0 and a product go through the purchase dialog, which
                // applies on success. Kubi themes with any other status fall through and are
                // applied directly.
                buyTheme();
                return;
            }

            // 已经应用不做任何操作
            if (mThemeInfo.status == 2) {
                // Status 2 matches the checkmark shown in onBindViewHolder, and applying such a
                // theme again is skipped.
                return;
            }

            // Every tap that gets here, including free themes, is applied. The result comes back
            // to onThemeApplyResult, which closes this dialog.
            showApplyLoadingDlg();

            ThemeTask.applyTheme(mThemeInfo.id, mThemeTaskListener);
        }
    }

    /// 主题Grid适配器
    private class ThemeGridAdapter extends RecyclerView.Adapter<ThemeItemHolder> {
        /// 主题列表
        List<ThemeTask.ThemeInfo> mThemeList;

        ThemeGridAdapter() {
        }

        @Override
        public ThemeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeItemHolder(new ThemeItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ThemeItemHolder holder, int position) {
            // Skips binds that arrive for positions outside the current list.
            if (mThemeList == null || position >= mThemeList.size()) {
                return;
            }

            ThemeTask.ThemeInfo theme = mThemeList.get(position);
            holder.mItemView.mThemeInfo = theme;
            // An empty label hides the tag. Otherwise the max length is set to the label's own
            // length before the text is set.
            if (TextTool.isEmpty(theme.label)) {
                holder.mItemView.mTvLabel.setVisibility(View.GONE);
            } else {
                holder.mItemView.mTvLabel.setVisibility(View.VISIBLE);
                holder.mItemView.mTvLabel.setMaxLength(theme.label.length());
                holder.mItemView.mTvLabel.setText(theme.label);
            }

            // The checkmark shows only for status 2, the status that onClick skips.
            if (theme.status == 2) {
                holder.mItemView.mIvChecked.setVisibility(View.VISIBLE);
            } else {
                holder.mItemView.mIvChecked.setVisibility(View.GONE);
            }
            holder.mItemView.mIvPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(theme.poster, 0, true));
        }

        @Override
        public int getItemCount() {
            // Zero items until the first non-empty response assigns mThemeList.
            if (mThemeList != null) {
                return mThemeList.size();
            }
            return 0;
        }
    }
}
