/*
 * Shows two swipeable pages, anime recommendations and anime categories, in a ViewPager with a tab
 * indicator, over a background image with an inner arc. The RootPageAdapter is built from mPages,
 * and two scroll listeners are registered on it. One passes scroll deltas to the background arc,
 * and the other shows the title shadow for negative deltas and hides it otherwise. On each page
 * change, onPageChanged saves the arc offset of the page being left and restores the offset saved
 * for the page now shown, so each page keeps its own offset. The back button finishes the
 * activity, and the search button opens SearchActivity.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.RootPageAdapter;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.view.BackgroundImageView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiTitleBarShadow;
import com.fentera.skin.manager.loader.SkinManager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class AnimeRecActivity extends BaseActivity
implements RootPageAdapter.IRootPageListener{

    @BindView(R.id.anime_rec_viewpager)
    ViewPager mViewPager;

    @BindView(R.id.anime_rec_tab)
    MagicIndicator mViewTab;

    @BindView(R.id.statusbar_background)
    BackgroundImageView mImgBackground;

    @BindView(R.id.anime_rec_shadow)
    ComiTitleBarShadow mShadow;

    /**
     * Created in onCreate and used both as the pager's adapter and as one of its page-change
     * listeners.
     */
    private RootPageAdapter mAdapter = null;

    // 动画推荐页 (1) 与动画分类页 (11)
    private final int[] mPages = {1, 11};

    // 动画推荐页的高度
    private int mAnimeRecArcHeight = 0;

    // 动画分类页的高度
    private int mAnimeCategoryArcHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_rec);
        ButterKnife.bind(this);

        // Both scroll listeners are field initializers, so they already exist here even though
        // they are declared further down.
        mAdapter = new RootPageAdapter(getSupportFragmentManager(), getBaseContext(), mPages, false);
        mAdapter.addLinkageScrollListener(mLinkageScrollLis);
        mAdapter.addLinkageScrollListener(mOwnLinkageScrollLis);
        mAdapter.setRootPageListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mAdapter);
        // Tab titles come from the same mPages array, so tab order matches page order. The
        // indicator background colour comes from SkinManager so it follows the current skin, while
        // the text colours come from plain resources.
        ViewPagerHelper.initMagicIndicator(getBaseContext(),mAdapter.getPageTitles(mPages),
                mViewTab, mViewPager,
                getResources().getColor(R.color.banner_txtcolor_normal),
                getResources().getColor(R.color.banner_txtcolor_clip),
                SkinManager.getInstance().getColor(R.color.common_background_white_alpha),
                getResources().getDimension(R.dimen.tab_inner_height),
                getResources().getDimension(R.dimen.tab_margin_vertical));

        // The pager starts on the recommendation page; findPageIndex turns the page id into its
        // pager position.
        mViewPager.setCurrentItem(mAdapter.findPageIndex(1));

        int bannerHeight = this.getResources().getDimensionPixelSize(R.dimen.common_bar_height);

        // This is the banner image width: the screen width minus the banner margin on both sides.
        int imageWidthWithOutPadding = DeviceInfo.getScreenWidth() - this.getResources().getDimensionPixelSize(R.dimen.bannerview_margin) * 2;

        int innerArcHeight = 0;
        // Example: a 1080 px screen with a 30 px margin gives 1020, and 1020 / 2.0769 truncates to
        // 491. Subtracting 10 dp (30 px at density 3) gives 461 px. If the width is zero or
        // negative, the arc height stays 0.
        if (imageWidthWithOutPadding > 0) {
            innerArcHeight = (int) (imageWidthWithOutPadding/2.0769f)
                    - ConvertTool.convertDP2PX(10.0f);
        }

        mImgBackground.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.main_title_bg));
        mImgBackground.updateTitleAreaHeight(bannerHeight);
        // Only a positive arc height is applied; otherwise the background keeps its own default.
        if (innerArcHeight > 0) {
            mImgBackground.updateInnerArcHeight(innerArcHeight);
        }
        mImgBackground.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    /**
     * Both ids reach this method through the binding's debounced listeners. The search intent
     * carries a stat label naming the button.
     */
    @OnClick({R.id.anime_rec_search,R.id.anime_rec_back})
    public void handleClick(View v){
        switch (v.getId()) {
            case R.id.anime_rec_back: {
                finish();
            }
            break;

            case R.id.anime_rec_search: {
                startActivity(new ComiIntent.Builder(this,SearchActivity.class)
                                .putStatInfo(null,"动画搜索按钮")
                                .build());

            }
            break;

            default:
            break;
        }
    }
    /**
     * Passes each inner list scroll delta to the background arc. getBackgroundArcPlus reports the
     * background's current arc value, or falls back to the base class value once mImgBackground
     * has been cleared by unbind.
     */
    private final AbstractLinkageScrollListener mLinkageScrollLis = new AbstractLinkageScrollListener() {
        @Override
        public void onInnerListScroll(int deltaY) {
            if (mImgBackground != null) {
                mImgBackground.updateInnerArcPlus(deltaY);
            }
        }

        @Override
        public int getBackgroundArcPlus() {
            if (mImgBackground != null) {
                return mImgBackground.getInnerArcPlus();
            }
            return super.getBackgroundArcPlus();
        }
    };

    /**
     * Scroll deltas below zero show the title shadow; zero or positive deltas hide it.
     */
    private final AbstractLinkageScrollListener mOwnLinkageScrollLis = new AbstractLinkageScrollListener() {
        @Override
        public void onInnerListScroll(int deltaY) {
            if (mShadow != null) {
                if (deltaY < 0) {
                    mShadow.setVisibility(View.VISIBLE);
                } else {
                    mShadow.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Example: swiping from recommendations to categories stores the current arc value in
     * mAnimeRecArcHeight, then applies mAnimeCategoryArcHeight, which is 0 on the first visit.
     * Saving must come before restoring, or the restored value would overwrite the offset that
     * should be saved.
     */
    @Override
    public void onPageChanged(int oldPosition, int position, int oldPageIndex, int pageIndex) {
        if (mImgBackground != null) {
            // Stores the current arc offset under the page left.
            switch (oldPageIndex) {
                case  RootPageAdapter.PAGE_REC_ANIME : {
                    mAnimeRecArcHeight  = mImgBackground.getInnerArcPlus();
                } break ;

                case  RootPageAdapter.PAGE_CATEGORY_ANIME : {
                    mAnimeCategoryArcHeight = mImgBackground.getInnerArcPlus();
                } break ;

                default:
                    break;
            }


            // The page shown picks which saved offset to restore.
            switch (pageIndex) {
                case  RootPageAdapter.PAGE_REC_ANIME : {
                    mImgBackground.updateInnerArcPlus(mAnimeRecArcHeight);
                    // The shadow follows the same sign rule as the scroll listener, so it matches
                    // the restored offset rather than the last scroll.
                    mShadow.setVisibility(mAnimeRecArcHeight < 0 ? View.VISIBLE: View.GONE);
                } break ;

                case  RootPageAdapter.PAGE_CATEGORY_ANIME : {
                    mImgBackground.updateInnerArcPlus(mAnimeCategoryArcHeight);
                    mShadow.setVisibility(mAnimeCategoryArcHeight < 0 ? View.VISIBLE: View.GONE);
                } break ;

                default:
                    break;
            }
        }

    }

    /**
     * Returns null because this activity's pages are not hosted inside a parent fragment.
     */
    @Override
    public ComiFragmentBase getHostFragment() {
        return null;
    }

}
