/*
 * Lets the user pick episodes of one comic for offline download and starts the download. onCreate
 * reads the comic id and stat info from the intent, shows the loading state and asks
 * ComicDetailsTask for the episode list, first from cache and then from the network. mergeData
 * reveals the list only once OfflineDownloader has loaded and the adapter holds items. The start
 * button splits the selection into unbought-product, vip and free episodes, then goes through
 * storage permission and the mobile-data check in commitDown. Only free episode ids are committed;
 * after that a vip or purchase dialog, or the download list screen, follows. The adapter calls
 * onSelectedChange so the buttons track the selection.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.ComicDownSelectListAdapter;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.ComicDetailsTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.SDCardTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ComicDownSelectActivity extends BaseActivity implements ComicDownSelectListAdapter.ComicDownSelectAdapterListener {

    private static final String TAG = "ComicDownSelectActivity";

    /**
     * Back on the title bar only closes this screen; the whole flow has no other way to leave
     * except after a download is started.
     */
    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {

        public void onTitleBarBackClick() {
            finish();
        }
    };

    /**
     * Stays 0 until onCreate reads it from the intent; the same id feeds the details request, the
     * downloader commit and every follow-up intent.
     */
    private long                mComicId = 0;
    /**
     * May be null, in which case the usage report after a download start is skipped.
     */
    private StatInfo            mStatInfo = null;

    /**
     * Holds the episode list, sort order and selection; created in onCreate before the details
     * request so the request callbacks find it non-null.
     */
    private ComicDownSelectListAdapter mAdapter;

    @BindView(R.id.comic_down_select_list)
    RecyclerView         mEpSelListRecycler;

    @BindView(R.id.tv_down_select_msgtip)
    TextView             mTvSelectTip;

    @BindView(R.id.tv_down_select_order)
    TextView             mTvDownOrder;

    @BindView(R.id.tv_down_select_startdown)
    TextView             mTvStartDown;

    @BindView(R.id.tv_down_select_all)
    TextView             mTvSelectAll;

    @BindView(R.id.comicdown_select_error)
    ErrorView            mErrorView;

    @BindView(R.id.comicdown_select_loading)
    LoadingView          mLoadingView;

    @BindView(R.id.layout_down_select_bottom)
    View                 mLayoutBottom;

    @BindView(R.id.layout_down_select_top)
    View                 mLayoutTop;

    @BindView(R.id.down_select_title)
    ComiTitleBar         mComiTitleBar;

    @BindView(R.id.progress_down_size_percent)
    ProgressBar          mProgressDownSize;

    @BindView(R.id.tv_down_size_percent)
    TextView             mTxtDownSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_select);
        // Views must be bound here, before any of the calls below touch them.
        ButterKnife.bind(this);

        mComicId = BaseIntent.getComicID(getIntent());
        mStatInfo = BaseIntent.getStatInfo(getIntent());

        mComiTitleBar.setTitleBarListener(mTitleBarLis);

        mAdapter = new ComicDownSelectListAdapter();
        // Makes the adapter call onSelectedChange whenever the selection changes.
        mAdapter.setListener(this);
        mAdapter.setActivity(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mEpSelListRecycler.setLayoutManager(linearLayoutManager);
        mEpSelListRecycler.setAdapter(mAdapter);

        mEpSelListRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // Hides the list and bars until mergeData finds both the downloader and the episode data
        // ready.
        showLoading();
        postDownListRequest(mComicId);

        // The storage bar is computed once here and is not refreshed after a download is
        // committed.
        updateSpaceState();
    }

    @OnClick({R.id.tv_down_select_all, R.id.tv_down_select_order,
            R.id.tv_down_select_startdown, R.id.layout_down_select_top})
    public void onClick(View v) {
        // Guards every click, including the top layout bound to this method, until the adapter
        // exists.
        if (this.mAdapter == null) {
            return;
        }

        // Captured as final so the nested Runnables below can commit to it.
        final OfflineDownloader downloader = OfflineDownloader.instance();
        switch (v.getId()) {
            case R.id.tv_down_select_all:
                this.mAdapter.selectAll();
                break;
            case R.id.tv_down_select_order:

                // Flips the adapter's order and then relabels the button, which always names the
                // order a further tap would switch to.
                this.mAdapter.setIsAscendingOrder(!mAdapter.isAscendingOrder());
                updateOrderText();

                break;
            case R.id.tv_down_select_startdown:
                final List<ComicEpisode> eps = this.mAdapter.getSelectedEps();;
                // With nothing selected the click ends here, so no permission request or network
                // check happens.
                if (eps == null || eps.isEmpty()) {
                    return;
                }

                final ArrayList<ComicEpisode> productEps = new ArrayList<ComicEpisode>();
                final ArrayList<ComicEpisode> vipEps = new ArrayList<ComicEpisode>();
                final ArrayList<Long> freeEpIds = new ArrayList<Long>();
                for (ComicEpisode ep : eps) {
                    // The checks run in order, so an episode with an unbought product goes to
                    // productEps even if it is also vip-only. An episode reaches vipEps when its
                    // vip_type is 3 and the user's valid vip type is not 3. Every other episode
                    // counts as free, and only its ep_id is kept for the downloader.
                    if (ep.product_info != null && !UserCache.isProductBuyed(ep.product_info)) {
                        // product
                        productEps.add(ep);
                    } else if (ep.vip != null && ep.vip.vip_type == 3 &&
                            VipInfo.getValidVipType(UserCache.getVipInfo()) != 3) {
                        // vip
                        vipEps.add(ep);
                    } else {
                        // free
                        freeEpIds.add(ep.ep_id);
                    }
                }

                // Asks for read and write storage with the given rationale text; the Runnable
                // carries the rest of the start flow.
                requestPermission(new int[] {PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE,
                        },
                        getString(R.string.permission_write_storage),
                        new Runnable() {
                    @Override
                    public void run() {
                        // commitDown runs this at once on Wi-Fi or with no connection, otherwise
                        // only after the user confirms mobile-data use.
                        commitDown(new Runnable() {
                            @Override
                            public void run() {
                                // reset slaver info
                                SDCardTool.resetSlaverSDCard();

                                // commit free eps
                                downloader.commitEpDownload(mComicId, freeEpIds);

                                // Free episodes are already committed above, so neither dialog can
                                // undo them. The vip dialog takes priority: with both vip and
                                // product episodes selected, only the vip prompt appears.
                                if (vipEps.size() > 0) {
                                    //需要vip弹窗
                                    final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(ComicDownSelectActivity.this);
                                    dialog.setContent(R.string.down_need_vip_tip_content);
                                    dialog.setLeftBtnTitle(R.string.cancel);
                                    dialog.setRightBtnTitle(R.string.confirm);
                                    // Extra line telling the user the free episodes already
                                    // started, shown only when there were some.
                                    if (freeEpIds.size() > 0) {
                                        dialog.showTip(R.string.down_free_have_started);
                                    }
                                    dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                                        @Override
                                        public void onLeftBtnClick() {
                                            dialog.dismiss();
                                            // Cancel moves on to the download list only if free
                                            // episodes were started; otherwise the user stays on
                                            // this screen to change the selection.
                                            if (!isFinishing()) {
                                                if (freeEpIds.size() > 0) {
                                                    finish();
                                                    startActivity(new ComiIntent.Builder(ComicDownSelectActivity.this, ComicDownActivity.class)
                                                            .putComicDownParam(mComicId, 1)
                                                            .putStatInfo("offline_download_select", "\u4e0b\u8f7d\u9009\u62e9\u9875")
                                                            .build());
                                                }
                                            }

                                        }

                                        @Override
                                        public void onRightBtnClick() {
                                            dialog.dismiss();
                                            // Opens the vip page for this comic with 0L as the
                                            // second parameter; this screen stays open behind it.
                                            startActivity(new ComiIntent.Builder(ComicDownSelectActivity.this, VipActivity.class)
                                                    .putVipPageParams(mComicId, 0l)
                                                    .putStatInfo("offline_download_select", "\u4e0b\u8f7d\u9009\u62e9\u9875")
                                                    .build());
                                        }
                                    });
                                    dialog.show();
                                } else if (productEps.size() > 0) {
                                    //显示购物 弹窗
                                    final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(ComicDownSelectActivity.this);
                                    dialog.setContent(R.string.down_need_buy_tip_content);
                                    dialog.setLeftBtnTitle(R.string.cancel);
                                    dialog.setRightBtnTitle(R.string.confirm);
                                    if (freeEpIds.size() > 0) {
                                        dialog.showTip(R.string.down_free_have_started);
                                    }
                                    // Both buttons of the purchase prompt behave alike: dismiss,
                                    // then go to the download list only when free episodes were
                                    // started.
                                    dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                                        @Override
                                        public void onLeftBtnClick() {
                                            dialog.dismiss();
                                            if (!isFinishing()) {
                                                if (freeEpIds.size() > 0) {
                                                    finish();
                                                    startActivity(new ComiIntent.Builder(ComicDownSelectActivity.this, ComicDownActivity.class)
                                                            .putComicDownParam(mComicId, 1)
                                                            .putStatInfo("offline_download_select", "\u4e0b\u8f7d\u9009\u62e9\u9875")
                                                            .build());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRightBtnClick() {
                                            dialog.dismiss();

                                            if (!isFinishing()) {
                                                if (freeEpIds.size() > 0) {
                                                    finish();
                                                    startActivity(new ComiIntent.Builder(ComicDownSelectActivity.this, ComicDownActivity.class)
                                                            .putComicDownParam(mComicId, 1)
                                                            .putStatInfo("offline_download_select", "\u4e0b\u8f7d\u9009\u62e9\u9875")
                                                            .build());
                                                }
                                            }
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Every selected episode was free, so the screen closes and
                                    // the download list opens directly.
                                    if (!isFinishing()) {
                                        finish();
                                        startActivity(new ComiIntent.Builder(ComicDownSelectActivity.this, ComicDownActivity.class)
                                                .putComicDownParam(mComicId, 1)
                                                .putStatInfo("offline_download_select", "\u4e0b\u8f7d\u9009\u62e9\u9875")
                                                .build());
                                    }
                                }
                            }
                        });

                        // report
                        if (mStatInfo != null) {
                            // Runs as soon as commitDown has been called, even if the mobile-data
                            // prompt is still open or later cancelled. Both reports count all
                            // selected episodes, including vip and product ones; the second also
                            // carries the comic id.
                            ComiStat.reportDownloadUse(mStatInfo.stat_from, eps.size());
                            ComiStat.reportDownloadUse(mStatInfo.stat_from, mComicId, eps.size());
                        }
                    }
                });

                break;
        }
    }

    /**
     * Starts loading the downloader's records if needed, because mergeData refuses to show the
     * list until isLoaded is true. The request uses its own fixed stat source, not mStatInfo. The
     * cache callback and the network callback may each fill the adapter, so the list can be set
     * twice.
     */
    private void postDownListRequest(final long comicId) {
        final OfflineDownloader downloader = OfflineDownloader.instance();
        if (downloader.isLoaded() == false) {
            downloader.loadAll();
        }

        final StatInfo statInfo = new StatInfo();
        statInfo.stat_from = "offline_download_select";
        statInfo.stat_from_name = "\u4e0b\u8f7d\u9009\u62e9\u9875";

        ComicDetailsTask.requestComicDetails(comicId, statInfo, new ComicDetailsTask.ComicDetailsTaskListener() {
            @Override
            public void onDetailsPageCacheObtain(int eventCode, ComicInfo comicInfo, List<ComicEpisode> dataList) {
                ComiLog.logDebug(TAG, "set detalspage data from db, eventCode = " + eventCode);
                // Cached data is applied only on EVENT_CODE_SUC; any other cache result leaves the
                // screen in its current state for the network callback.
                if (eventCode == ComiTaskBase.EVENT_CODE_SUC && mAdapter != null){
                    if (comicInfo != null) {
                        mComiTitleBar.setTitle(comicInfo.comic_title);
                    }
                    mAdapter.setData(comicInfo, dataList);

                    mergeData();
                }
            }

            @Override
            public void onDetailsPageDataObtain(int eventCode, ComicInfo comicInfo, List<ComicEpisode> dataList) {
                ComiLog.logDebug(TAG, "set detalspage data from net , eventCode = "+eventCode);
                // Only DETAILSPAGE_EVENT_CODE_UPDATED replaces the data. Any other result shows
                // the error view only when the adapter is still empty, so a list filled from cache
                // stays visible.
                if (eventCode == ComicDetailsTask.DETAILSPAGE_EVENT_CODE_UPDATED && mAdapter != null) {
                    if (comicInfo != null) {
                        mComiTitleBar.setTitle(comicInfo.comic_title);
                    }

                    mAdapter.setData(comicInfo, dataList);

                    mergeData();
                } else {
                    if (mAdapter != null && mAdapter.getItemCount() == 0) {
                        showError();
                    }
                }
            }
        }, "ComicDownSelectActivity");
    }

    /**
     * Returns without change while the downloader is unloaded or the adapter is empty, so the
     * loading view stays up. Otherwise it switches to content and redraws the rows.
     */
    private void mergeData() {
        if (OfflineDownloader.instance().isLoaded() == false
                || mAdapter.getItemCount() == 0) {
            return;
        }

        showContent();

        mAdapter.notifyDataSetChanged();
    }

    private void updateSpaceState() {
        // Device storage is the fallback; it is replaced by the free space of whichever card path
        // the offline download path begins with, checking the primary card first.
        long availableBytes = DeviceInfo.getStorageSpace();
        final OfflineDownloader downloader = OfflineDownloader.instance();
        long downloadedBytes = downloader.getTotalDownloadEndBytes();

        String primarySDCardPath = SDCardTool.getPrimarySDCard();
        String slaverSDCardPath = SDCardTool.getSlaveSDCard();

        final String offlineDownPath = BaseConfig.getOfflineDownloadPath();
        if (offlineDownPath.startsWith(primarySDCardPath)) {
            // get primarySDcard available size
            availableBytes = SDCardTool.getAvailableSizeOf(primarySDCardPath);
        } else if (offlineDownPath.startsWith(slaverSDCardPath)) {
            availableBytes = SDCardTool.getAvailableSizeOf(slaverSDCardPath);
        }

        String text = "";
        if (availableBytes > 0) {
            // The float factor avoids integer truncation. Example: 300 MB downloaded and 700 MB
            // free gives 300*100/1000 = 30; 1 of 3 units gives 33.33, which the int cast cuts to
            // 33.
            mProgressDownSize.setProgress((int)(downloadedBytes * 100.f / (availableBytes + downloadedBytes)));
            text = String.format(getString(R.string.down_percent), ConvertTool.convertBytes2HumanSize(downloadedBytes), ConvertTool.convertBytes2HumanSize(availableBytes));
        } else {
            // With no free space reported, the bar is shown full and the text shows zero free.
            mProgressDownSize.setProgress(100);
            text = String.format(getString(R.string.down_percent), ConvertTool.convertBytes2HumanSize(downloadedBytes), ConvertTool.convertBytes2HumanSize(0));
        }

        mTxtDownSize.setText(text);
   }

    /**
     * Only the loading view stays visible; the list, error view and both bars are hidden.
     */
    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLayoutBottom.setVisibility(View.GONE);
        mLayoutTop.setVisibility(View.GONE);

        mEpSelListRecycler.setVisibility(View.GONE);
    }

    /**
     * The tip shows the total episode count, not the selected count. While ascending, the button
     * reads descending, the order a tap would switch to.
     */
    private void updateOrderText() {
        if (mAdapter != null) {
            mTvSelectTip.setText(getString(R.string.down_sel_tip, mAdapter.getItemCount()));
            if (mAdapter.isAscendingOrder()) {
                mTvDownOrder.setText(getString(R.string.descending));
            } else {
                mTvDownOrder.setText(getString(R.string.ascending));
            }
        }
    }

    /**
     * Relabels the order button and count tip before making the list and both bars visible.
     */
    private void showContent() {
        updateOrderText();

        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.VISIBLE);
        mLayoutTop.setVisibility(View.VISIBLE);

        mEpSelListRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the error view; reached from the network callback when no episodes were ever
     * loaded.
     */
    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
        mLayoutTop.setVisibility(View.GONE);

        mEpSelListRecycler.setVisibility(View.GONE);
    }

    /**
     * Wi-Fi and no connection run the action at once. Any other network type gets a confirm
     * prompt, and cancelling it drops the action, so nothing is committed and no navigation
     * follows.
     */
    private void commitDown(final Runnable runnable) {
        // check active network
        int connType = DeviceInfo.getActiveNetworkType();
        if (connType == DeviceInfo.NETWORK_DISCONNECTED
                || connType == DeviceInfo.WIFI_ACTIVE) {
            runnable.run();
            return;
        }

        final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);

        // prompt
        dialog.setTitle(R.string.down_tip_title);
        dialog.setContent(R.string.down_wireless_conitnue_tip_content);

        dialog.setLeftBtnTitle(R.string.cancel);
        dialog.setRightBtnTitle(R.string.confirm);

        dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
            @Override
            public void onLeftBtnClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightBtnClick() {
                dialog.dismiss();

                runnable.run();
            }
        });

        dialog.show();
    }

    /**
     * Called by the adapter on each selection change. The start button is enabled only for at
     * least one selected episode. The select-all button reads cancel once everything is selected.
     */
    public void onSelectedChange() {
        if (this.mAdapter == null) {
            this.mTvStartDown.setEnabled(false);
            return;
        }

        if (this.mAdapter.getSelectedCount() > 0) {
            this.mTvStartDown.setEnabled(true);
        } else {
            this.mTvStartDown.setEnabled(false);
        }

        if (this.mAdapter.isAllSelected()) {
            this.mTvSelectAll.setText(R.string.cancel);
        } else {
            this.mTvSelectAll.setText(R.string.select_all);
        }
    }
}
