/*
 * Drives a RecyclerView game list whose rows are the filtered games, then an entry row when
 * mShowMiguGame is true, then one end row. setGameList tags each source item with a category key,
 * counts items per category, and shows the whole list; doFilter narrows the shown rows to one key.
 * Each GameItemView picks its button action from the installed version code, the offered
 * version_code and any local APK path. It follows downloads by registering with the shared
 * ComiFileDownloader under the item's package_url, and unregisters when RecyclerView recycles it.
 * The host listener supplies the Activity for the entry row's permission request and receives the
 * download work to run behind its storage permission request.
 */
package com.fentera.comi.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltelix.kbk.LeyoKBK;
import com.fentera.comi.R;
import com.fentera.comi.activity.CoreBaseActivity;
import com.fentera.comi.download.ComiFileDownloader;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.GameCenterTask;
import com.fentera.comi.task.business.GameCenterTask.GameCategory;
import com.fentera.comi.task.business.GameCenterTask.GameInfoItem;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.viewholder.SimpleViewHolder;
import com.fentera.comi.widget.ComiImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host callbacks: getActivity is used only by the entry row click, and
     * onRequestStoragePermissioin receives the download work as a Runnable; without a listener,
     * startDownload runs that work directly.
     */
    public interface GameCenterAdapterListener {
        Activity getActivity();
        void onRequestStoragePermissioin(Runnable r);
    }
    private GameCenterAdapterListener mListener;

    private static final int ITEM_TYPE_GAME     = 1;
    private static final int ITEM_TYPE_MIGUGAME = 2;
    private static final int ITEM_TYPE_END      = 3;

    /**
     * Rows actually shown, kept final so it is cleared and refilled rather than replaced;
     * mSourceList keeps the full unfiltered list that doFilter and updateLocalDatas work from.
     */
    private final List<GameInfoItem> mGameList = new ArrayList<>();
    private List<GameInfoItem> mSourceList;
    private List<GameCategory> mGameCategory = null;
    private boolean mShowMiguGame = false;

    /**
     * Rebuilds categories from scratch on every call and shows the full list. When an equal
     * category is already collected, the stored instance is reused so its count grows; otherwise
     * the new one is appended, keeping first-seen order. If equality follows the key, catalog
     * names A, B, A give [A with count 2, B with count 1]. Null items are skipped for counting but
     * still land in mGameList through addAll. A null or empty list leaves categories null and zero
     * rows. The adapter is not notified here.
     */
    public void setGameList(boolean isRefresh, List<GameInfoItem> infoItems) {
        mSourceList = infoItems;
        mGameCategory = null;
        mGameList.clear();

        if (mSourceList != null && mSourceList.size() > 0) {
            mGameCategory = new ArrayList<>();
            // 从mSourceList中统计出category, info通过mCategoryKey关联category
            for (GameInfoItem info : mSourceList) {
                GameCategory category;
                if (info != null) {
                    info.mCategoryKey = TextTool.MD5(info.catalog_name);
                    category = new GameCategory(info.mCategoryKey, info.catalog_name);
                    if (mGameCategory.contains(category)) {
                        category = mGameCategory.get(mGameCategory.indexOf(category));
                    } else {
                        mGameCategory.add(category);
                    }
                    ++category.mCategoryCount;
                }
            }
            mGameList.addAll(mSourceList);
        }
    }

    public void setListener(GameCenterAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Works on the full source list, not the filtered rows; both lists hold the same item objects.
     */
    public void updateLocalDatas() {
        GameCenterTask.fillLocalDatas(mSourceList);
    }

    /**
     * Null until setGameList receives a non-empty list.
     */
    public List<GameCategory> getCategorys() {
        return mGameCategory;
    }

    /**
     * An empty key restores the full list and returns false. Any other key keeps items whose
     * mCategoryKey matches, so it must be the MD5 key from getCategorys, not a catalog name. It
     * returns true even when nothing matches. It returns false with no rows when there is no
     * source. The caller must notify the adapter.
     */
    public boolean doFilter(String category) {
        mGameList.clear();
        if (TextTool.isEmpty(category)) {
            if (mSourceList != null && mSourceList.size() > 0) {
                mGameList.addAll(mSourceList);
            }
            return false;
        }
        if (mSourceList != null && mSourceList.size() > 0) {
            for (GameInfoItem info : mSourceList) {
                if (category.equals(info.mCategoryKey)) {
                    mGameList.add(info);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the three known ones.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_GAME:
                holder = new GameItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_center_item_view, parent, false));
                break;
            case ITEM_TYPE_MIGUGAME:
                SimpleViewHolder miguHolder = new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_center_miguitem, parent, false));
                holder = miguHolder;
                // The switch on the clicked view's id only acts when the inflated root carries
                // game_center_layout_miguenter; otherwise a click does nothing.
                miguHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.game_center_layout_miguenter:
                                // Runs only when the host activity is a CoreBaseActivity.
                                // LeyoKBK.Init and Show are deferred into the Runnable passed with
                                // the READ_PHONE_STATE request.
                                if (mListener != null && mListener.getActivity() instanceof CoreBaseActivity) {
                                    ((CoreBaseActivity)mListener.getActivity()).requestPermission(new int[]{CoreBaseActivity.PERMISSION_READ_PHONE_STATE}, mListener.getActivity().getString(R.string.permission_read_phone_state), new Runnable() {
                                        @Override
                                        public void run() {
                                            LeyoKBK.Init(mListener.getActivity());
                                            LeyoKBK.Show();
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
                break;
            case ITEM_TYPE_END:
                holder = new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_end_view, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 列表末尾的咪咕入口和结束项没有对应的游戏数据
        if (position >= mGameList.size()) {
            return;
        }

        if (holder instanceof GameItemView) {
            GameItemView itemView = (GameItemView) holder;
            itemView.bindItem(mGameList.get(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Detaching here stops a recycled holder from receiving progress for the item it showed
        // before.
        if (holder instanceof GameItemView) {
            GameItemView itemView = (GameItemView) holder;
            itemView.unBind();
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no end row at all. Otherwise one end row is added, plus the entry
        // row when enabled. With 5 games and the entry shown, the count is 7: games at 0 to 4,
        // entry at 5, end at 6.
        if (mGameList.isEmpty()) {
            return 0;
        }
        if (mShowMiguGame) {
            return mGameList.size() + 2;
        }
        return mGameList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: indexes inside mGameList are games, the one right after
        // them is the entry when enabled, and everything else is the end row.
        if (position >= 0 && position < mGameList.size()) {
            return ITEM_TYPE_GAME;
        } else if (position == mGameList.size() && mShowMiguGame) {
            return ITEM_TYPE_MIGUGAME;
        }
        return ITEM_TYPE_END;
    }

    /**
     * mActionType is set by updateActionBtn, by download state, or by a click, and it decides what
     * the next button click does.
     */
    public class GameItemView extends RecyclerView.ViewHolder implements View.OnClickListener, ComiFileDownloader.ComiFileDownloadListener {

        private final static int ACTION_NO       = 0;
        private final static int ACTION_DOWNLOAD = 1;
        private final static int ACTION_OPEN     = 2;
        private final static int ACTION_UPDATE   = 3;
        private final static int ACTION_INSTALL  = 4;
        private final static int ACTION_STOP     = 5;
        private GameInfoItem mItem;
        private int          mActionType;
        private TextView     mTvTitle;
        private TextView     mTvSecondTitle;
        private TextView     mTvThirdTitle;
        private TextView     mTvOperateBtn;
        private ComiImageView mIvPoster;
        private ProgressBar mPbApkDown;
        private TextView mTvAward;

        public GameItemView(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.game_item_tv_main_title);
            mTvSecondTitle = (TextView) itemView.findViewById(R.id.game_item_tv_second_title);
            mTvThirdTitle = (TextView) itemView.findViewById(R.id.game_item_tv_third_title);
            mTvOperateBtn = (TextView) itemView.findViewById(R.id.game_item_tv_operate_btn);
            mIvPoster = (ComiImageView) itemView.findViewById(R.id.game_item_iv_poster);
            mPbApkDown = (ProgressBar)itemView.findViewById(R.id.game_item_progress);
            mTvAward    = (TextView) itemView.findViewById(R.id.game_item_tv_awared);
            mTvOperateBtn.setOnClickListener(this);
        }

        /**
         * The bar's max is mItem.size cast to int, so sizes above Integer.MAX_VALUE wrap.
         * onDownProgress feeds downloadSize into the same bar, so both must be in the same unit.
         */
        public void bindItem(GameInfoItem item) {
            mItem = item;
            mPbApkDown.setVisibility(View.GONE);
            if (mItem != null) {
                mPbApkDown.setMax((int) mItem.size);
                mTvAward.setText(mItem.award);
                mTvTitle.setText(mItem.title);
                mTvThirdTitle.setText(mItem.desc);
                // Without a download count the two-argument string is used; otherwise the
                // three-argument one.
                if (TextTool.isEmpty(mItem.download_count)) {
                    mTvSecondTitle.setText(mTvSecondTitle.getResources().getString(R.string.game_item_second_title_two, mItem.catalog_name,
                            ConvertTool.convertBytes2HumanSize(mItem.size)));
                } else {
                    mTvSecondTitle.setText(mTvSecondTitle.getResources().getString(R.string.game_item_second_title_three, mItem.download_count,
                            mItem.catalog_name, ConvertTool.convertBytes2HumanSize(mItem.size)));
                }
                mIvPoster.loadImage(mItem.poster);
                updateActionBtn();
                // 检查是否在下载
                if (ComiFileDownloader.getInstance().addDownloadListener(mItem.package_url, this)) {
                    showProgressBar();
                    mActionType = ACTION_STOP;
                    mTvOperateBtn.setText(R.string.game_downlaoding_stop);
                }
            }
        }

        /**
         * Version code 0 means not installed. For example, with installed 3 and offered 5, no
         * local APK gives UPDATE and a local APK gives INSTALL. With installed 5 or higher the
         * button shows OPEN. Only the OPEN branch sets the gray style; the other branches get pink
         * through hideProgressBar.
         */
        private void updateActionBtn() {
            if (mItem.mLocalInstalledVersionCode == 0) {
                hideProgressBar();
                if (TextTool.isEmpty(mItem.mLocalApkPath)) {
                    mTvOperateBtn.setText(R.string.download);
                    mActionType = ACTION_DOWNLOAD;
                } else {
                    mActionType = ACTION_INSTALL;
                    mTvOperateBtn.setText(R.string.install);
                }
            } else if (mItem.mLocalInstalledVersionCode < mItem.version_code) {
                hideProgressBar();
                if (TextTool.isEmpty(mItem.mLocalApkPath)) {
                    mActionType = ACTION_UPDATE;
                    mTvOperateBtn.setText(R.string.update);
                } else {
                    mActionType = ACTION_INSTALL;
                    mTvOperateBtn.setText(R.string.install);
                }
            } else {
                mActionType = ACTION_OPEN;
                mTvOperateBtn.setText(R.string.open);
                mTvOperateBtn.setBackgroundResource(R.drawable.selector_common_btn_gray);
                mTvOperateBtn.setTextColor(mTvOperateBtn.getResources().getColor(R.color.common_text_no1));
            }
        }

        /**
         * Unregisters under the current item's URL before dropping the item, so this must run
         * while mItem is still set.
         */
        public void unBind() {
            ComiFileDownloader.getInstance().removeDownloadListener(mItem.package_url, this);
            mItem = null;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.game_item_tv_operate_btn:
                    if (mActionType == ACTION_OPEN) {
                        doStartApplicationWithPackageName(view.getContext(), mItem.package_name);
                        ComiStat.reportGameCenterClick("运行");
                    } else if (mActionType == ACTION_UPDATE) {
                        startDownload();
                        ComiStat.reportGameCenterClick("更新");
                    } else if (mActionType == ACTION_INSTALL) {
                        // Hands the saved APK to the system installer through a file URI. The
                        // new-task flag allows any Context to start it. The install click is
                        // reported even when no path is stored.
                        if (!TextTool.isEmpty(mItem.mLocalApkPath)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(mItem.mLocalApkPath)), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        }
                        ComiStat.reportGameCenterClick("安装");
                    } else if (mActionType == ACTION_DOWNLOAD) {
                        startDownload();
                        ComiStat.reportGameCenterClick("下载");
                    } else if (mActionType == ACTION_STOP) {
                        // The row returns to DOWNLOAD immediately, without waiting for any
                        // downloader callback.
                        ComiFileDownloader.getInstance().cancelDownload(mItem.package_url);
                        hideProgressBar();
                        mTvOperateBtn.setText(R.string.download);
                        mActionType = ACTION_DOWNLOAD;
                        ComiStat.reportGameCenterClick("停止");
                    }
                    break;
            }
        }

        /**
         * Confirms the package is installed, then queries its launcher activities and starts the
         * first one through an explicit component. A missing package throws, and an empty query
         * result makes next() throw. Both are caught and printed, so the click then does nothing.
         */
        private void doStartApplicationWithPackageName(Context context, String packagename) {
            try {
                PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
                if (packageinfo == null) {
                    return;
                }
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(packageinfo.packageName);
                List<ResolveInfo> resolveinfoList = context.getPackageManager()
                        .queryIntentActivities(resolveIntent, 0);
                ResolveInfo resolveinfo = resolveinfoList.iterator().next();
                if (resolveinfo != null) {
                    String packageName = resolveinfo.activityInfo.packageName;
                    String className = resolveinfo.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The button switches to stop before any permission answer, so a second click cancels. Any
         * file already at the target path is deleted before downloading into it, which discards an
         * earlier partial or finished APK for the same version. This holder is passed as the
         * download listener.
         */
        private void startDownload() {
            mActionType = ACTION_STOP;
            mTvOperateBtn.setText(R.string.game_downlaoding_stop);
            GameCenterTask.checkReportGameDownload(mItem.package_name, mItem.version_code);
            if (mListener != null) {
                mListener.onRequestStoragePermissioin(new Runnable() {
                    @Override
                    public void run() {
                        String localPath = GameCenterTask.getApkLocalPath(mItem.package_name, mItem.version_code);
                        FileTool.deleteFile(localPath);
                        showProgressBar();
                        ComiFileDownloader.getInstance().download(mItem.package_url, localPath, true, mItem.package_name, GameItemView.this);
                    }
                });
            } else {
                String localPath = GameCenterTask.getApkLocalPath(mItem.package_name, mItem.version_code);
                FileTool.deleteFile(localPath);
                showProgressBar();
                ComiFileDownloader.getInstance().download(mItem.package_url, localPath, true, mItem.package_name, GameItemView.this);
            }
        }

        /**
         * The button background becomes transparent so the bar behind it shows. Progress starts at
         * a fixed 5 until the first progress callback arrives.
         */
        private void showProgressBar() {
            mPbApkDown.setVisibility(View.VISIBLE);
            mTvOperateBtn.setBackgroundColor(0);
            mTvOperateBtn.setTextColor(mTvOperateBtn.getResources().getColor(R.color.common_text_no1));
            mPbApkDown.setProgress(5);
        }

        private void hideProgressBar() {
            mPbApkDown.setVisibility(View.GONE);
            mTvOperateBtn.setBackgroundResource(R.drawable.selector_common_btn_pink);
            mTvOperateBtn.setTextColor(mTvOperateBtn.getResources().getColor(R.color.common_text_no6));
        }

        @Override
        public void onFileDownSucess(String url, String saveLocalFullPath) {
            mItem.mLocalApkPath = saveLocalFullPath;
            updateActionBtn();
        }

        @Override
        public void onFileDownFail(String url, String errorMessage) {
            // Resets to DOWNLOAD so the next click retries, while the button keeps the failure
            // text.
            hideProgressBar();
            mTvOperateBtn.setText(R.string.game_down_fail);
            mActionType = ACTION_DOWNLOAD;
        }

        @Override
        public void onDownProgress(String url, String localPath, long downloadSize) {
            // Ignores callbacks whose URL differs from the currently bound item's package_url.
            if (TextTool.isSame(url, mItem.package_url)) {
                mPbApkDown.setProgress((int)downloadSize);
            }
        }
    }
}
