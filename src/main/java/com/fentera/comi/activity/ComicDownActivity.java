/*
 * Shows a comic's episodes for offline downloading or deleting, along with a storage usage bar, a
 * pause-all/start-all button and an order toggle. In onCreate it registers a listener with the
 * OfflineDownloader singleton and reads the comic id, stat info and starting edit mode from the
 * intent. Each resume loads the downloader if it has not loaded yet and requests comic details,
 * first from cache and then from the network. The list appears only through mergeData, once the
 * downloader has loaded and the adapter holds chapters; after that, downloader events drive row
 * refreshes, button text and the space display. onDestroy removes the listener and releases the
 * adapter.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.ComicDownListAdapter;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.offline.EpDownloadEntity;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.ComicDetailsTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.SDCardTool;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.Collection;
import java.util.List;

/**
 * 章节下载
 */

public class ComicDownActivity extends BaseActivity implements
        						ComicDownListAdapter.ComicDownListAdapterListener {

    private static final String TAG = "ComicDownActivity";

    @BindView(R.id.offline_down_title) ComiTitleBar mComiTitleBar;

    @BindView(R.id.comic_down_list) ListView mLvComicDown;
    @BindView(R.id.comicdown_loading) LoadingView mLoadingView;
    @BindView(R.id.comicdown_error) ErrorView mErrorView;

    @BindView(R.id.layout_down_edit) View mEditBarLayout;
    @BindView(R.id.tv_down_edit_btn) TextView mTvOperateBtn;
    @BindView(R.id.tv_down_edit_select_all) TextView mTvSelectAll;

    @BindView(R.id.layout_down_content) RelativeLayout mLayoutContent;
    @BindView(R.id.layout_down_more) LinearLayout mLayoutDownMore;
    @BindView(R.id.progress_down_size_percent) ProgressBar mProgressDownSize;
    @BindView(R.id.tv_down_size_percent) TextView mTxtDownSize;
    @BindView(R.id.tv_down_operate_all) TextView mTvOperateAll;
    @BindView(R.id.tv_down_msgtip) TextView mTvSelectTip;

    @BindView(R.id.tv_down_order) TextView mTvDownOrder;

    @BindView(R.id.layout_down_top) View mLayoutTop;

    private ComicDownListAdapter mAdapter;

    /**
     * Comic whose episodes are listed; stays 0 until onCreate reads it from the intent.
     */
    private long mComicId = 0;
    private StatInfo mStatInfo = null;
    /**
     * Current mode. onUpdateDownList can switch it between down and delete as the download list
     * changes, and it decides the button labels and whether the adapter deletes.
     */
    private int mEditMode = EDIT_MODE_SELECT_DOWN;
    /**
     * Mode the screen was opened with, which onUpdateDownList restores when neither list is empty.
     */
    private int mInitialEditMode = EDIT_MODE_SELECT_DOWN;

    public static final int EDIT_MODE_SELECT_DOWN = 0;     //从选择下载界面进入，有开始按钮
    public static final int EDIT_MODE_SELECT_DELETE = 1;    //从选择删除界面进入，有删除按钮

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_down);
        ButterKnife.bind(this);

        // Registered before any load starts in onResume, so the downloader's onLoaded callback
        // reaches this screen.
        OfflineDownloader.instance().addListener(mDownListener);

        mComicId = BaseIntent.getComicID(getIntent());
        mStatInfo = BaseIntent.getStatInfo(getIntent());
        mEditMode = BaseIntent.getDownEditMode(getIntent(), EDIT_MODE_SELECT_DOWN);
        mInitialEditMode = mEditMode;

        mAdapter = new ComicDownListAdapter(this);
        mAdapter.setListener(this);
        mAdapter.setStatInfo(mStatInfo);
        // The adapter's action deletes only when the screen was opened in delete mode; otherwise
        // it starts downloads.
        mAdapter.setEditIsDelete(mEditMode == EDIT_MODE_SELECT_DELETE);
        mLvComicDown.setAdapter(mAdapter);
        mComiTitleBar.setTitleBarListener(new TitleBarListenerImpl());
        mErrorView.setErrorViewListener(mErrorViewLis);

        // Only the loading view shows until mergeData or showError replaces it.
        showLoading();

        requestPermission(new int[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE}, getString(R.string.permission_write_storage), new Runnable() {
            @Override
            public void run() {
                SDCardTool.resetSlaverSDCard();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Runs on every resume, so coming back from the select screen fetches the details again
        // and refreshes the space bar.
        postDownListRequest(mComicId);
        updateSpaceState();
    }

    @Override
    protected void onDestroy(){
        // The listener is removed before mAdapter is set to null, because its callbacks call
        // mAdapter and would otherwise hit a null reference.
        OfflineDownloader.instance().removeListener(mDownListener);
        mDownListener = null;

        mAdapter.onDestory();
        mAdapter = null;

        super.onDestroy();
    }

    /**
     * The layout ids in this list have no case below, so clicks on them fall to default and do
     * nothing.
     */
    @OnClick({R.id.tv_down_edit_btn, R.id.tv_down_edit_select_all, R.id.tv_down_more, R.id.tv_down_operate_all,
            R.id.tv_down_order, R.id.layout_down_top, R.id.layout_down_size_percent, R.id.layout_down_edit,
            R.id.layout_down_more})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_down_edit_btn:
                mAdapter.onClickOperateBtn();
                break;

            case R.id.tv_down_edit_select_all:
                // Works as a toggle: it selects all unless everything is already selected.
                mAdapter.onClickSelectAll(!mAdapter.isSelectedAll());
                break;

            case R.id.tv_down_more:
                ComiStat.reportNormalClick("下载更多漫画");
                // Opens the selection screen for the same comic so more episodes can be queued.
                startActivity(new ComiIntent.Builder(this, ComicDownSelectActivity.class)
                                .putComicDownParam(mComicId, 0)
                                .putStatInfo(null, "缓存更多")
                                .build()
                );
                break;

            case R.id.tv_down_operate_all:
            	// The button's current text is its state. checkUiAfterStateChange sets it to
            	// pause_all while anything runs and to start_all when only paused items remain;
            	// any other text does nothing.
            	if(mTvOperateAll.getText().toString().equals(getString(R.string.pause_all))){
            		OfflineDownloader.instance().pauseAll();
            	}else if(mTvOperateAll.getText().toString().equals(getString(R.string.start_all))){
            		OfflineDownloader.instance().startAll();
            	}
                break;

            case R.id.tv_down_order:
                // Flips the adapter's order, then relabels the button with the order the next
                // click would switch to.
                mAdapter.setIsAscendingOrder(!mAdapter.isAscendingOrder());
                updateOrderText();
                break;
            default:break;
        }
    }

    /**
     * Callbacks from the shared downloader. Each one touches mAdapter, which is why the listener
     * is unregistered before the adapter is released.
     */
    private OfflineDownloader.SimpleOfflineDownloaderListener mDownListener = new OfflineDownloader.SimpleOfflineDownloaderListener(){

        @Override
        public void onLoaded() {
            // Downloader data has just become available; mergeData shows the list if the details
            // have already arrived.
            mergeData();
            updateSpaceState();
        }

        @Override
        public void onEpDownStatusChange(EpDownloadEntity down) {
            mAdapter.notifyDataSetChanged();

            if(down != null && down.getStatus() == EpDownloadEntity.STATUS_FINISHED){
                //当有下载完成时更新空间显示
                updateSpaceState();
            }

            // Works out the pause/start-all button again after every status change.
            checkUiAfterStateChange();
        }

        @Override
        public void onSpeedChange() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNewDownEntity(EpDownloadEntity entity) {
            checkTextBtnMode();
        }

        @Override
        public void onDownEntityDeleted(EpDownloadEntity entity) {
            checkTextBtnMode();
            updateSpaceState();     //当有下载删除时更新空间显示

            // Reloads the adapter's download data before counting rows. With zero rows left, the
            // screen closes and a toast says everything was deleted.
            mAdapter.updateDownloadData();

            if(mAdapter.getCount() == 0){
                finish();
                ComiToast.showToast(R.string.down_all_deleted);
            }
        }
    };

    private void checkUiAfterStateChange(){
        //根据下载中数据多少决定全部暂停和开始按钮
        Collection <EpDownloadEntity> list = OfflineDownloader.instance().getEpDownloadList(mComicId);
        // With no list for this comic, the button is left as it was.
        if(list == null) return;

        int runSize = 0;
        int pauseSize = 0;

        // Statuses 1 and 3 count as running and 2 as paused; any other status counts toward
        // neither.
        for (EpDownloadEntity down : list){
            int dstatus = down.getStatus();
            switch(dstatus){
                case 1:
                case 3:
                    runSize++;
                    break;

                case 2:
                    pauseSize++;
                    break;

                default:break;
            }
        }

        // Running wins over paused. With 2 running and 5 paused the button reads pause_all; with 0
        // running and 5 paused it reads start_all; with neither it is disabled and keeps its old
        // text.
        if(runSize > 0){
            mTvOperateAll.setEnabled(true);
            mTvOperateAll.setText(R.string.pause_all);
        } else if(pauseSize > 0){
            mTvOperateAll.setEnabled(true);
            mTvOperateAll.setText(R.string.start_all);
        }else{
            mTvOperateAll.setEnabled(false);
        }
    }

    private void updateSpaceState(){
        // The progress bar shows downloaded bytes as a share of downloaded bytes plus available
        // space.
        long downSize = OfflineDownloader.instance().getTotalDownloadEndBytes();
        long phoneSpace = DeviceInfo.getStorageSpace();
        String masterPath = SDCardTool.getPrimarySDCard();
        String slavePath = SDCardTool.getSlaveSDCard();

        String downloadPath = BaseConfig.getOfflineDownloadPath();
        // The master card is checked first. If the download path is under neither card, phoneSpace
        // keeps the DeviceInfo storage value.
        if(downloadPath.startsWith(masterPath)){
            phoneSpace = SDCardTool.getAvailableSizeOf(masterPath);        //phoneSpace实际为剩余空间
        }else if(downloadPath.startsWith(slavePath)){
            phoneSpace = SDCardTool.getAvailableSizeOf(slavePath);         //phoneSpace实际为剩余空间
        }

        float percent;
        String info;
        // Example: 200 MB downloaded and 800 MB available gives 200*100/1000 = 20%. With no
        // positive available space the bar is full at 100% and the text shows 0 available.
        if(phoneSpace > 0){
            float totalSpace = phoneSpace + downSize;
            percent = downSize * 100.0f/totalSpace;
            info = String.format(getString(R.string.down_percent), ConvertTool.convertBytes2HumanSize(downSize),
                    ConvertTool.convertBytes2HumanSize(phoneSpace));
        }else{
            percent = 100.0f;
            info = String.format(getString(R.string.down_percent), ConvertTool.convertBytes2HumanSize(downSize),
                    ConvertTool.convertBytes2HumanSize(0));
        }

        // The cast truncates, so 19.9% shows as 19.
        mProgressDownSize.setProgress((int)percent);
        mTxtDownSize.setText(info);
    }

    private void postDownListRequest(long cid) {

        OfflineDownloader downloader =  OfflineDownloader.instance();
        // Once isLoaded is true the load is skipped on later resumes.
        if(!downloader.isLoaded()){
            downloader.loadAll();
        }

        // This request is tagged with its own stat info rather than mStatInfo.
        StatInfo statInfo = new StatInfo();
        statInfo.stat_from = "offline_download_select";
        statInfo.stat_from_name = "下载选择页";
        ComicDetailsTask.requestComicDetails(cid, statInfo, new ComicDetailsTask.ComicDetailsTaskListener() {
            @Override
            public void onDetailsPageCacheObtain(int eventCode, ComicInfo comicInfo, List<ComicEpisode> chapterList) {
                ComiLog.logDebug(TAG, "set detalspage data from db, eventCode = " + eventCode);
                // mAdapter is null after onDestroy, so a late callback for a closed screen is
                // dropped. A failed cache read is ignored and the network result decides what is
                // shown.
                if (eventCode != ComiTaskBase.EVENT_CODE_SUC || mAdapter == null) {
                    return;
                }

                if(comicInfo != null) {
                    mComiTitleBar.setTitle(comicInfo.comic_title);
                }

                mAdapter.setData(comicInfo, chapterList);
                mergeData();
            }

            @Override
            public void onDetailsPageDataObtain(int eventCode, ComicInfo comicInfo, List<ComicEpisode> chapterList) {
                ComiLog.logDebug(TAG, "set detalspage data from net , eventCode = " + eventCode);
                // Any network result other than UPDATED shows the error view only when nothing is
                // listed yet, so cached rows stay on screen after a failed refresh.
                if (eventCode != ComicDetailsTask.DETAILSPAGE_EVENT_CODE_UPDATED || mAdapter == null) {
                    if(mAdapter != null && mAdapter.getCount() == 0) {
                        showError();
                    }
                    return;
                }

                if(comicInfo != null) {
                    mComiTitleBar.setTitle(comicInfo.comic_title);
                }

                mAdapter.setData(comicInfo, chapterList);
                mergeData();
            }
        }, TAG);
    }

    private void mergeData() {
        // Both sources must be ready: it returns until the downloader has loaded and the adapter
        // holds chapters, so whichever of onLoaded or the details callback comes second shows the
        // content.
        if( !OfflineDownloader.instance().isLoaded() ) return;
        if (mAdapter.isEmpty()){
            return;
        }

        showContent();

        mAdapter.notifyDataSetChanged();
        checkUiAfterStateChange();
    }


    private void checkTextBtnMode(){
        //根据编辑状态和下载数据决定右上角按钮和操作按钮文字
        Collection <EpDownloadEntity> list = OfflineDownloader.instance().getEpDownloadList(mComicId);
        // An empty download list hides the right title button only in delete mode; in down mode it
        // falls through to the normal labels.
        if(list == null || list.size() == 0){

            if(mEditMode == EDIT_MODE_SELECT_DELETE) {
                //在选择删除页面，如果项目已经全部删除，则隐藏右上角按钮
                mComiTitleBar.hideTxtRight1();
                return;
            }
        }

        // In edit mode the right button offers cancel; otherwise its label and the action button's
        // text follow mEditMode.
        if(mAdapter.isEditMode()){
            mComiTitleBar.showTxtRight1(R.string.cancel);
        }else{
            if(mEditMode == EDIT_MODE_SELECT_DELETE){
                mComiTitleBar.showTxtRight1(R.string.edit);
                mTvOperateBtn.setText(R.string.delete);
            }else{
                mComiTitleBar.showTxtRight1(R.string.select);
                mTvOperateBtn.setText(R.string.down_start);
            }
        }
    }

    private void updateOrderText(){
        if(mAdapter != null){
            // The tip shows the adapter's row count.
            mTvSelectTip.setText(getString(R.string.down_sel_tip, mAdapter.getCount()));

            // The label names the order a click switches to, so an ascending list shows
            // descending.
            if(mAdapter.isAscendingOrder()){
                mTvDownOrder.setText(getString(R.string.descending));
            }else{
                mTvDownOrder.setText(getString(R.string.ascending));
            }
        }
    }

    private void showLoading(){
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.GONE);
        mLayoutTop.setVisibility(View.GONE);

        mComiTitleBar.hideTxtRight1();
    }

    private void showContent(){
        updateOrderText();

        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);
        mLayoutTop.setVisibility(View.VISIBLE);

        checkTextBtnMode();
    }

    private void showError(){
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        // Unlike showLoading, this makes the content INVISIBLE rather than GONE, so it keeps its
        // space.
        mLayoutContent.setVisibility(View.INVISIBLE);

        mComiTitleBar.hideTxtRight1();
        mLayoutTop.setVisibility(View.GONE);
    }

    private ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener(){

        @Override
        public void onReloadClick() {
            // Retries the whole request and goes back to the loading view.
            postDownListRequest(mComicId);
            showLoading();
        }
    };

    @Override
    public void onEditSelectChanged() {
        // The selected count is appended to the action label. For example, 3 selected in delete
        // mode gives the delete text followed by (3); with none selected the button is unselected
        // and shows the bare label.
        int count = mAdapter.getSelectedCount();

        String desText = getString(R.string.down_start);
        if(mEditMode == EDIT_MODE_SELECT_DELETE){
            desText = getString(R.string.delete);
        }

        if(count > 0){
            mTvOperateBtn.setSelected(true);

            desText += "(" + count + ")";
            mTvOperateBtn.setText(desText);
        }else{
            mTvOperateBtn.setSelected(false);
            mTvOperateBtn.setText(desText);
        }

        if(mAdapter.isSelectedAll()){
            mTvSelectAll.setText(R.string.unselect_all);
        }else{
            mTvSelectAll.setText(R.string.select_all);
        }
    }

    @Override
    public void onEditModeChange() {
        // Edit mode swaps the bottom bars: the edit bar shows and the download-more bar is hidden
        // but keeps its space, and the reverse happens on leaving.
        if(mAdapter.isEditMode()){
            mEditBarLayout.setVisibility(View.VISIBLE);
            mLayoutDownMore.setVisibility(View.INVISIBLE);
        }else{
            mEditBarLayout.setVisibility(View.INVISIBLE);
            mLayoutDownMore.setVisibility(View.VISIBLE);
        }

        checkTextBtnMode();
        updateOrderText();
    }

    //在下载选择操作时，下载数据列表变化，更新界面
    @Override
    public void onUpdateDownList(boolean downEmpty, boolean deleteEmpty) {
        // deleteEmpty is tested first, so when both flags are true the mode becomes delete; with
        // neither set, the mode the screen was opened with comes back.
        if(deleteEmpty){
            mEditMode = EDIT_MODE_SELECT_DELETE;
        }else if(downEmpty){
            mEditMode = EDIT_MODE_SELECT_DOWN;
        }else{
            mEditMode = mInitialEditMode;
        }

        // mEditMode is set before these calls because both read it to choose labels; the adapter
        // is updated afterwards.
        checkTextBtnMode();
        onEditSelectChanged();

        mAdapter.setEditIsDelete(mEditMode == EDIT_MODE_SELECT_DELETE);
    }

    /**
     * Back closes the screen; the right text toggles the adapter's edit mode and swaps the bottom
     * bars.
     */
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {

        @Override
        public void onTitleBarBackClick() {
            ComicDownActivity.this.finish();
        }

        @Override
        public void onTitleBarRightTextClick(String rightText) {
            if (mAdapter.isEditMode()) {
                mAdapter.setEditMode(false);
                mLayoutDownMore.setVisibility(View.VISIBLE);
                mEditBarLayout.setVisibility(View.INVISIBLE);

            } else {
                mAdapter.setEditMode(true);
                // Entering edit mode resets the select-all label.
                mTvSelectAll.setText(R.string.select_all);

                mLayoutDownMore.setVisibility(View.INVISIBLE);
                mEditBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
