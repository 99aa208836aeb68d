/*
 * Runs the bookcase screen: a tab strip and a ViewPager of inner pages taken from ChannelConfig,
 * plus a bottom button area for edit mode. createView builds the RootPageAdapter and attaches it
 * to the pager as both adapter and page-change listener. It ties the tab indicator to the same
 * pager, registers for skin changes (undone in onDestroy) and opens on index 1. Edit mode is
 * tracked by the inherited isEditMode flag. Entering it slides the bottom area in and notifies the
 * main listener; switching pages, the close button and back press leave both this fragment's edit
 * mode and the current inner fragment's. Select-all and delete are forwarded to the inner fragment
 * on screen.
 */
package com.fentera.comi.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ChannelConfig;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.SearchActivity;
import com.fentera.comi.adapter.RootPageAdapter;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.view.interfaces.IMainExecuteListener;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class BookCaseFragment extends MainFragmentBase implements RootPageAdapter.IRootPageListener, ISkinUpdate{
    private static final String TAG = "BookCaseFragment";

    /**
     * Codes passed to the current inner fragment's handleExecute by the select-all and delete
     * buttons.
     */
    public static final int BOOKCASE_EXECUTE_TYPE_SELECT        = 1;
    public static final int BOOKCASE_EXECUTE_TYPE_DELETE        = 2;


    @BindView(R.id.bookcase_tab)
    MagicIndicator mViewTab;
    @BindView(R.id.bookcase_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.bookcase_close)
    ImageView mImgClose;

    @BindView(R.id.bookcase_btn_area_bg)
    View mBtnAreaBackground;
    @BindView(R.id.bookcase_btn_area_line)
    View mBtnAreaLine;
    @BindView(R.id.bookcase_btn_area)
    LinearLayout mLayoutBtnArea;

    @BindView(R.id.bookcase_btn_delete)
    TextView mBtnDelete;
    @BindView(R.id.bookcase_btn_select_all)
    TextView mBtnSelect;

    /**
     * Null until createView runs; every method that reads it checks for null first.
     */
    private RootPageAdapter mAdapter = null;
    /**
     * Set only by newInstance; a fragment built through the empty constructor keeps null, and the
     * edit-mode calls then skip the notification.
     */
    private IMainExecuteListener mMainExecuteLis = null;

    public BookCaseFragment() {
    }

    /**
     * The listener is kept in a plain field rather than in the arguments Bundle, so only instances
     * made here carry it.
     */
    public static BookCaseFragment newInstance(IMainExecuteListener lis) {
        BookCaseFragment fragment = new BookCaseFragment();
        fragment.mMainExecuteLis = lis;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ComiLog.logDebug(TAG, "createView");
        View v = inflater.inflate(R.layout.fragment_bookcase, container, false);

        // Fills every @BindView field; it must run before any of those fields is touched below.
        ButterKnife.bind(this, v);

        // create book case inner fragments
        mAdapter = new RootPageAdapter(getChildFragmentManager(), getContext(), ChannelConfig.getBookcaseFragmentPages(), true);
        mAdapter.setRootPageListener(this);

        mViewPager.setAdapter(mAdapter);
        // The adapter receives the pager's page changes itself; this fragment listens to the
        // adapter through setRootPageListener.
        mViewPager.addOnPageChangeListener(mAdapter);

        // Titles come from the same page list given to the adapter, so tabs and pages line up one
        // to one. Only the indicator colour is read through SkinManager, which lets onThemeUpdate
        // refresh it later.
        ViewPagerHelper.initMagicIndicator(
            getComiActivity(), mAdapter.getPageTitles(ChannelConfig.getBookcaseFragmentPages()), mViewTab,
            mViewPager,
            getResources().getColor(R.color.banner_txtcolor_normal),
            getResources().getColor(R.color.banner_txtcolor_clip),
            SkinManager.getInstance().getColor(R.color.common_background_white_alpha),
            getResources().getDimension(R.dimen.tab_inner_height),
            getResources().getDimension(R.dimen.tab_margin_vertical)
        );

        // Paired with detach in onDestroy, so the skin manager stops calling onThemeUpdate once
        // the fragment is gone.
        SkinManager.getInstance().attach(this);

        // set padding on above API19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the root view is padded down by the status bar height so its content
            // sits below the status bar; false leaves the action bar height out of the inset.
            SystemBarTintManager mTintManager = new SystemBarTintManager(getComiActivity());
            SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
            int top = config.getPixelInsetTop(false);
            v.setPadding(0, top, 0, 0);
        }
        // default switch to the second page
        mViewPager.setCurrentItem(1);

        // Runs after setCurrentItem, so the title reported is that of page 1.
        reportInnerPageOpen();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().detach(this);
    }

    @Override
    protected void onNeedShow(int times) {
        // The show count is handed straight to the adapter for its inner pages; before createView
        // there is no adapter and nothing happens.
        ComiLog.logDebug(TAG, "func onNeedShow");
        if (mAdapter != null) {
            mAdapter.needShow(times);
        }
    }

    @Override
    protected void onNeedFree(int times) {
        ComiLog.logDebug(TAG, "func onNeedFree");
        if (mAdapter != null) {
            mAdapter.needFree(times);
        }

        // The inner pages are freed first, then the base class does its own freeing.
        super.onNeedFree(times);
    }

    @Override
    public void reportInnerPageOpen() {
        if (mViewPager != null && mAdapter != null) {
            ComiStat.reportLevel1PageOpen(mAdapter.getPageTitle(mViewPager.getCurrentItem()));
        }
    }

    @Override
    public void onBottomDoubleClick() {
        if (mAdapter != null && mViewPager != null) {
            IInnerListInterface inter = mAdapter.getInnerList(mViewPager.getCurrentItem());
            if (inter != null) {
                inter.scrollToTop();
            }
        }
    }

    @OnClick({R.id.bookcase_search, R.id.bookcase_close, R.id.bookcase_btn_delete, R.id.bookcase_btn_select_all})
    public void handleClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bookcase_search: {
                Intent intent = new ComiIntent.Builder(getComiActivity(), SearchActivity.class)
                    .putStatInfo(null, "书橱搜索按钮")
                    .build();
                startActivity(intent);
                break;
            }

            case R.id.bookcase_close:
                // Hides this fragment's bottom area first, then lets the inner page on screen
                // leave its own edit mode.
                exitEditMode();
                if (mAdapter != null && mViewPager != null) {
                    ComiFragmentBase cfb = mAdapter.getFragment(mViewPager.getCurrentItem());
                    if (cfb != null) {
                        cfb.exitEditMode();
                    }
                }
                break;

            case R.id.bookcase_btn_delete: {
                if (mAdapter != null && mViewPager != null) {
                    // Only the fragment at the pager's current index is asked to delete; other
                    // pages keep their selections.
                    ComiFragmentBase cfb = mAdapter.getFragment(mViewPager.getCurrentItem());
                    if (cfb != null) {
                        cfb.handleExecute(BOOKCASE_EXECUTE_TYPE_DELETE);
                    }
                }
                break;
            }

            case R.id.bookcase_btn_select_all: {
                if (mAdapter != null && mViewPager != null) {
                    ComiFragmentBase cfb = mAdapter.getFragment(mViewPager.getCurrentItem());
                    if (cfb != null) {
                        cfb.handleExecute(BOOKCASE_EXECUTE_TYPE_SELECT);
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onPageChanged(int oldPosition, int position, int oldPageIndex, int pageIndex) {
        exitEditMode();
        if (mAdapter != null) {
            ComiFragmentBase cfb = mAdapter.getFragment(oldPosition);
            if (cfb != null) {
                cfb.exitEditMode();
            }
        }

        reportInnerPageOpen();
    }

    @Override
    protected void enterEditMode() {
        if (!isEditMode) {
            isEditMode = true;
            if (mMainExecuteLis != null) {
                mMainExecuteLis.enterEditMode();
            }
            // handle bottom area
            if (mLayoutBtnArea.getMeasuredHeight() > 0) {
                // The views are made visible in onAnimationStart, onAnimationEnd and
                // onAnimationCancel alike, so they end up shown however the animation finishes.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                    ObjectAnimator.ofFloat(mLayoutBtnArea, "translationY", mLayoutBtnArea.getMeasuredHeight(), 0)
                );
                set.setDuration(300L);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mLayoutBtnArea.setVisibility(View.VISIBLE);
                        mBtnAreaBackground.setVisibility(View.VISIBLE);
                        mBtnAreaLine.setVisibility(View.VISIBLE);
                        mImgClose.setVisibility(View.VISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLayoutBtnArea.setVisibility(View.VISIBLE);
                        mBtnAreaBackground.setVisibility(View.VISIBLE);
                        mBtnAreaLine.setVisibility(View.VISIBLE);
                        mImgClose.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mLayoutBtnArea.setVisibility(View.VISIBLE);
                        mBtnAreaBackground.setVisibility(View.VISIBLE);
                        mBtnAreaLine.setVisibility(View.VISIBLE);
                        mImgClose.setVisibility(View.VISIBLE);
                    }
                });
                set.start();
            } else {
                mLayoutBtnArea.setVisibility(View.VISIBLE);
                mBtnAreaBackground.setVisibility(View.VISIBLE);
                mBtnAreaLine.setVisibility(View.VISIBLE);
                mImgClose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void exitEditMode() {
        if (isEditMode) {
            if (mMainExecuteLis != null) {
                mMainExecuteLis.exitEditMode();
            }

            if (mLayoutBtnArea.getMeasuredHeight() > 0) {
                // handle bottom area
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                    ObjectAnimator.ofFloat(mLayoutBtnArea, "translationY", 0, mLayoutBtnArea.getMeasuredHeight())
                );
                set.setDuration(300L);
                set.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }

                    @Override public void onAnimationRepeat(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLayoutBtnArea.setVisibility(View.GONE);
                        mBtnAreaBackground.setVisibility(View.GONE);
                        mBtnAreaLine.setVisibility(View.GONE);
                        mImgClose.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mLayoutBtnArea.setVisibility(View.GONE);
                        mBtnAreaBackground.setVisibility(View.GONE);
                        mBtnAreaLine.setVisibility(View.GONE);
                        mImgClose.setVisibility(View.GONE);
                    }
                });
                set.start();
            } else {
                mLayoutBtnArea.setVisibility(View.GONE);
                mBtnAreaBackground.setVisibility(View.GONE);
                mBtnAreaLine.setVisibility(View.GONE);
                mImgClose.setVisibility(View.GONE);
            }

            // The flag is cleared at once, before the 300 ms slide finishes.
            isEditMode = false;
        }
    }

    @Override
    public boolean onBackPress() {
        if (isEditMode) {
            exitEditMode();
            if (mAdapter != null && mViewPager != null) {
                ComiFragmentBase cfb = mAdapter.getFragment(mViewPager.getCurrentItem());
                if (cfb != null) {
                    cfb.exitEditMode();
                }
            }
            return true;
        }

        return super.onBackPress();
    }

    /**
     * Ignored outside edit mode. Within it, the select button shows unselect-all when everything
     * is selected and select-all otherwise, and delete is enabled only when canDelete is true.
     */
    public void updateBottomButtonState(boolean allSelected, boolean canDelete) {
        if (isEditMode) {
            mBtnSelect.setText(allSelected ? R.string.unselect_all : R.string.select_all);
            mBtnDelete.setEnabled(canDelete);
        }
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
