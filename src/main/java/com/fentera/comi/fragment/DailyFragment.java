/*
 * Hosts a tabbed pager of daily channel pages on the main screen, wiring one RootPageAdapter to
 * both the ViewPager and the MagicIndicator tab strip. createView builds the adapter and binds the
 * views. onNeedShow and onNeedFree pass the hierarchy index on to the adapter and open or close
 * the window in which EventCenter events arrive. Back presses, bottom-tab double clicks and
 * activity results go to whichever page is current, and two result codes ask the host, through
 * IMainExecuteListener, to jump to another main tab.
 */
package com.fentera.comi.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ChannelConfig;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.MainActivity;
import com.fentera.comi.activity.PostMomentActivity;
import com.fentera.comi.adapter.RootPageAdapter;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PostModifyEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.view.interfaces.IMainExecuteListener;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyFragment extends MainFragmentBase implements RootPageAdapter.IRootPageListener, ISkinUpdate {
    static final private String TAG = "DailyFragment";

    /**
     * Request code for the PostMomentActivity launch; onActivityResult hands it to the current
     * page unchanged.
     */
    private static final int REQUEST_CODE_POST_MOMENT = 1009;

    @BindView(R.id.daily_viewpager)
    ViewPager       mViewPager;
    @BindView(R.id.daily_tab)
    MagicIndicator mViewTab;

    @BindView(R.id.daily_icon_msg)
    ImageView mIvMsg;

    private RootPageAdapter mAdapter;

    /**
     * Both listeners stay null unless passed to newInstance; the linkage listener goes to the
     * adapter, and the execute listener is null-checked before each use.
     */
    private AbstractLinkageScrollListener mLinkageScrollLis;
    private IMainExecuteListener mMainExecuteLis = null;


    public static DailyFragment newInstance(AbstractLinkageScrollListener linkLis, IMainExecuteListener mainExecuteLis) {
        DailyFragment fragment = new DailyFragment();
        fragment.mLinkageScrollLis = linkLis;
        fragment.mMainExecuteLis = mainExecuteLis;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ComiLog.logDebug(TAG, "createView");

        View v = inflater.inflate(R.layout.fragment_daily, container, false);
        ButterKnife.bind(this, v);

        // Pages are created with the child fragment manager, so they are tied to this fragment's
        // lifecycle.
        mAdapter = new RootPageAdapter(getChildFragmentManager(), this.getContext(), ChannelConfig.getDailyFragmentPages(), true);
        mAdapter.addLinkageScrollListener(mLinkageScrollLis);
        mAdapter.setRootPageListener(this);
        mViewPager.setAdapter(mAdapter);
        // as the home and bookcase tabs do: selecting a page shows it (and frees the one left)
        mViewPager.addOnPageChangeListener(mAdapter);

        // The tab titles come from the same page list as the adapter, so tab i matches page i; the
        // navigator color comes from the skin, which is why onThemeUpdate sets it again.
        ViewPagerHelper.initMagicIndicator(getComiActivity(), mAdapter.getPageTitles(ChannelConfig.getDailyFragmentPages()), mViewTab, mViewPager,
                getResources().getColor(R.color.banner_txtcolor_normal), getResources().getColor(R.color.banner_txtcolor_clip),
                SkinManager.getInstance().getColor(R.color.common_background_white_alpha), getResources().getDimension(R.dimen.tab_inner_height), getResources().getDimension(R.dimen.tab_margin_vertical));

        // Registers onThemeUpdate for skin changes; onDestroy detaches it.
        SkinManager.getInstance().attach(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏占位高度
            SystemBarTintManager tintManager        = new SystemBarTintManager(getComiActivity());
            SystemBarTintManager.SystemBarConfig systemBarConfig = tintManager.getConfig();
            // Top padding equal to the status bar height keeps the tabs from sitting under the
            // status bar.
            int statusBarHeight = systemBarConfig.getPixelInsetTop(false);
            v.setPadding(0, statusBarHeight, 0, 0);
        }

        // Reports the page shown first; later switches are reported through onPageChanged.
        reportInnerPageOpen();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume, so the icon takes the with-message drawable as soon as the
        // unread count is above zero and goes back to the plain one at zero.
        if (UserCache.loadUnreadMsgCount() > 0) {
            mIvMsg.setImageResource(R.drawable.selector_titlebar_btn_msg_white_withmsg);
        } else {
            mIvMsg.setImageResource(R.drawable.selector_titlebar_btn_msg_white);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SkinManager.getInstance().detach(this);
    }

    @Override
    protected void onNeedShow(int hierarchyIndex) {
        super.onNeedShow(hierarchyIndex);

        // Events arrive only between onNeedShow and onNeedFree, so a post sent while this tab is
        // freed does not switch its page.
        EventCenter.register(this);
        ComiLog.logDebug(TAG, "onNeedShow");
        if (null != mAdapter) {
            mAdapter.needShow(hierarchyIndex);
        }
    }

    @Override
    protected void onNeedFree(int hierarchyIndex) {
        super.onNeedFree(hierarchyIndex);

        ComiLog.logDebug(TAG, "onNeedFree");
        if (null != mAdapter) {
            mAdapter.needFree(hierarchyIndex);
        }

        // Unregistered after the adapter frees its pages, the reverse of the order in onNeedShow.
        EventCenter.unregister(this);
    }

    @Override
    public boolean onBackPress() {
        // Delegates to the current page, and returns false so the caller handles the back press
        // when the adapter, the pager or the page fragment is missing.
        if (mAdapter != null && mViewPager != null) {
            ComiFragmentBase fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragment != null) {
                return fragment.onBackPress();
            }
        }
        return false;
    }

    @Override
    public void onBottomDoubleClick() {
        if (null != mAdapter) {
            // Only the current page scrolls to the top; a page with no inner list gives null and
            // nothing happens.
            IInnerListInterface innerList = mAdapter.getInnerList(mViewPager.getCurrentItem());
            if (innerList != null) {
                innerList.scrollToTop();
            }
        }
    }

    @OnClick({R.id.daily_icon_msg })
    public void handleClick(View v) {
        if (null == v) {
            return;
        }
        switch (v.getId()) {
            case R.id.daily_icon_msg:
                // A signed-in account opens PostMomentActivity for a result; without one,
                // LoginActivity opens carrying a statistics tag for the message-center source.
                if (UserCache.getCurrentAccount() != null) {
                    startActivityForResult(new ComiIntent.Builder(getComiActivity(), PostMomentActivity.class).build(), REQUEST_CODE_POST_MOMENT);
                } else {
                    startActivity(new ComiIntent.Builder(getComiActivity(), LoginActivity.class).putLoginPageParam().putStatInfo("msg_center", "\u6d88\u606f\u4e2d\u5fc3").build());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PostModifyEvent event) {
        // Switches only for a send event from the community include, and only when this pager has
        // the irrigation page; a delay of 0 skips the usual 500 ms wait.
        if (event != null && event.mModify == PostModifyEvent.MODIFY_SEND && mAdapter != null
                && mAdapter.containPageIndex(RootPageAdapter.PAGE_POST_IRRIGATION)
                && "community".equals(event.mFromInclude)) {
            // 切换到圈子
            changePage(RootPageAdapter.PAGE_POST_IRRIGATION, 0);
        }
    }

    public void changePage(final int pageType) {
        changePage(pageType, 500);
    }

    /**
     * The page type is turned into a pager index when the delayed task runs, not now; the null
     * checks inside run matter because the view may be gone by then.
     */
    private void changePage(final int pageType, int delay) {
        if (null != mViewPager) {
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mViewPager && null != mAdapter) {
                        int pageIndex = mAdapter.findPageIndex(pageType);
                        mViewPager.setCurrentItem(pageIndex);
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode, so any activity returning 1100 or 1101
        // redirects the main screen: 1100 to PAGE_REC_COMIC under IDX_HOME_PAGE, 1101 to
        // PAGE_POST_COMMUNITY under IDX_SOCIAL.
        switch (resultCode) {
            case 1100:
                if (null != mMainExecuteLis) {
                    mMainExecuteLis.executeChangePage(MainActivity.IDX_HOME_PAGE, RootPageAdapter.PAGE_REC_COMIC);
                }
                break;
            case 1101:
                if (null != mMainExecuteLis) {
                    mMainExecuteLis.executeChangePage(MainActivity.IDX_SOCIAL, RootPageAdapter.PAGE_POST_COMMUNITY);
                }
                break;
            default:
                break;
        }
        if (null != mAdapter && mViewPager != null){
            // The result then goes to the current page whatever its codes, before the base class
            // handles it.
            Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragment != null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void reportInnerPageOpen() {
        if (mViewPager != null && mAdapter != null) {
            // Reports the current page's title as a level-one page open.
            ComiStat.reportLevel1PageOpen(mAdapter.getPageTitle(mViewPager.getCurrentItem()));
        }
    }

    @Override
    public void onPageChanged(int oldPosition, int position, int oldPageIndex, int pageIndex) {
        reportInnerPageOpen();
    }

    @Override
    public void onThemeUpdate() {
        if (mViewTab != null) {
            mViewTab.setPagerNavigatorColor(SkinManager.getInstance().getColor(R.color.common_background_white_alpha));
        }
    }

    @Override
    public ComiFragmentBase getHostFragment() {
        return this;
    }

}
