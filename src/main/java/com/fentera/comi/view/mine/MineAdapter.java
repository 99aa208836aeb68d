/*
 * Supplies a ListView with exactly two rows: a header view at position 0 and a main view at
 * position 1, each reused from convertView when it is already of the right class. getView
 * refreshes both rows from shared state every time. The header gets the check-in duty from
 * DutyTask and a loading indicator driven by the load mode. The main view gets
 * UserCache.getCurrentValidKubi() and the stored unread count. Setters that don't call
 * notifyDataSetChanged take effect only on the next getView.
 */
package com.fentera.comi.view.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.DutyTask.MineDutyResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.user.UserCache;

/**
 * 我的页面ListView
 */
public class MineAdapter extends BaseAdapter {

    private static final String TAG = "MineAdapter";

    public interface MineAdapterListener {

        void onAvatarClick();
        void openRecharge();
        void onMallClick();
        void onNightModeClick();
        void onVipCheckinClick();
        void onThemeClick();

        void onHistoryDetailClick();
        void onMyPostsClick();
        void onLevelDetailClick();

        void onItemClick(MineDutyResult.DutyItem dutyItem);
    }

    /**
     * Load modes read by getView to drive the header's loading view.
     */
    public static final int LOAD_MODE_NO = 0;
    public static final int LOAD_MODE_PULL_TIP = 1;
    public static final int LOAD_MODE_REFRESH_TIP = 2;
    public static final int LOAD_MODE_ING = 3;

    private Activity mActivity;
    private int mUnReadMsgCount = 0;
    private int mLoadMode = LOAD_MODE_NO;

    private MineAdapterListener mListener;

    public MineAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setListener(MineAdapterListener listener) {
        mListener = listener;
    }

    public int getLoadMode() {
        return mLoadMode;
    }

    /**
     * Both branches store the given mode, so this is a plain assignment followed by a refresh that
     * re-runs getView.
     */
    public void showLoadingView(int loadMode) {
        if (loadMode != LOAD_MODE_NO) {
            mLoadMode = loadMode;
        } else {
            mLoadMode = LOAD_MODE_NO;
        }

        notifyDataSetChanged();
    }

    /**
     * This does not notify; the main view reads the count on the next getView.
     */
    public void setUnreadMsgCount(int unReadMsgCount) {
        mUnReadMsgCount = unReadMsgCount;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == 0) {
            MineHeaderView headerView;

            // A recycled view of another class is replaced, because row 0 must be a
            // MineHeaderView.
            if (convertView == null || !(convertView instanceof MineHeaderView)) {
                headerView = new MineHeaderView(mActivity);
                convertView = headerView;
            } else {
                headerView = (MineHeaderView) convertView;
            }

            // The check-in duty is fetched here by type, since DutyListAdapter drops check-in
            // items from its own list.
            headerView.updateCheckinDuty(DutyTask.getDutyItemByType("checkin"));

            headerView.setActionListener(mListener);

            MineLoadingView loadingView = headerView.mLoadingView;

            switch (mLoadMode) {
                // LOAD_MODE_NO hides the indicator but keeps its space. It is logged as an error
                // each time the header is drawn in this mode.
                case LOAD_MODE_NO: {
                    loadingView.setVisibility(View.INVISIBLE);
                    ComiLog.logError(TAG, "invalid loadmode");
                    break;
                }
                case LOAD_MODE_PULL_TIP: {
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                }
                case LOAD_MODE_REFRESH_TIP: {
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                }
                // Only this mode switches the indicator into its loading state. The two tip modes
                // just show it, and unknown values leave its visibility unchanged.
                case LOAD_MODE_ING: {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.updateToLoading();
                    break;
                }
                default:
                    break;
            }

        } else if (position == 1) {
            MineMainView mainView;

            if (convertView == null || !(convertView instanceof MineMainView)) {
                mainView = new MineMainView(mActivity);
                convertView = mainView;
            } else {
                mainView = (MineMainView) convertView;
            }

            mainView.updateWealInfo(UserCache.getCurrentValidKubi());
            mainView.updateView(mUnReadMsgCount);
            mainView.setActionListener(mListener);

        }

        return convertView;
    }
}
