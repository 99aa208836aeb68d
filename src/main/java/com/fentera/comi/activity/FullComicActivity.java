/*
 * Hosts a ContentListFragment of comics and floats a week and date index over it that tracks
 * scrolling. The scroll listener reads the first visible item's update time and writes it into the
 * index. It places the index in proportion to the scroll position and posts MSG_SHOW_INDEX to the
 * handler. When scrolling goes idle, a delayed MSG_HIDE_INDEX fades the index out. The handler's
 * animations and the scroll code share the index view's visibility: GONE means hidden, and
 * anything else counts as shown or fading.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ContentListFragment;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.ComiTitleBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class FullComicActivity extends BaseActivity{
    private static final int MSG_SHOW_INDEX = 2014123;
    private static final int MSG_HIDE_INDEX = 2014124;

    @BindView(R.id.full_comic_titlebar)
    ComiTitleBar mComiTitleBar;

    @BindView(R.id.full_comic_index)
    LinearLayout mIndexLayout;

    @BindView(R.id.full_comic_update_index_week)
    TextView mIndexWeek;
    @BindView(R.id.full_comic_update_index_date)
    TextView mIndexDate;
    @BindView(R.id.full_comic_update_index)
    LinearLayout mIndexView;

    /**
     * Both sets are built on first use in the handler and then reused for every later show or
     * hide.
     */
    private AnimatorSet mAnimSetShow;
    private AnimatorSet mAnimSetHide;

    private final StaticHandler.StaticHandlerListener mHandlerListener = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_INDEX: {
                    // The listener forces the view VISIBLE at start, end and cancel, so the index
                    // can be seen even though the fade begins at alpha 0.2.
                    if (mAnimSetShow == null) {
                        mAnimSetShow = new AnimatorSet();
                        Animator fadeIn = ObjectAnimator.ofFloat(mIndexView, "alpha", 0.2f, 1.0f).setDuration(300);
                        mAnimSetShow.play(fadeIn);
                        mAnimSetShow.setInterpolator(new AccelerateDecelerateInterpolator());
                        mAnimSetShow.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mIndexView.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mIndexView.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mIndexView.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                    mAnimSetShow.start();
                }
                break;
                case MSG_HIDE_INDEX: {
                    // The view stays VISIBLE while it fades out and only becomes GONE at the end
                    // or on cancel. Until then the scroll code still treats the index as shown and
                    // keeps positioning it.
                    if (mAnimSetHide == null) {
                        mAnimSetHide = new AnimatorSet();
                        Animator fadeOut = ObjectAnimator.ofFloat(mIndexView, "alpha", 1.0f, 0f).setDuration(300);
                        mAnimSetHide.play(fadeOut);
                        mAnimSetHide.setInterpolator(new AccelerateDecelerateInterpolator());
                        mAnimSetHide.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mIndexView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mIndexView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mIndexView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                    mAnimSetHide.start();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * The scroll listener posts to this handler, which is built on mHandlerListener, whose switch
     * runs the show and hide animations.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerListener);

    /**
     * This listener is passed into the fragment in onCreate and is the only thing that drives the
     * index overlay.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mContentListFragment != null && !mContentListFragment.isOverScroll()) {
                int showIndex = mContentListFragment.findFirstVisibleItemPosition();
                int contentCount = mContentListFragment.getItemCount();
                int topOffset = mContentListFragment.getFirstChildViewTop();

                // refresh the index when the first visible item changes or is the first one
                if (showIndex != mShowIndex || showIndex == 0) {
                    final ComicContent contentBean = mContentListFragment.getComicContent(showIndex);
                    if (contentBean != null) {
                        mShowIndex = showIndex;
                        String dayOfWeek = ConvertTool.convertUpdateDayOfWeek(contentBean.content_update_time);
                        String updateDate = ConvertTool.convertUpdateDate(contentBean.content_update_time);
                        if (!TextTool.isEmpty(dayOfWeek) && !TextTool.isEmpty(updateDate)) {
                            mIndexWeek.setText(dayOfWeek);
                            mIndexDate.setText(updateDate);
                        }

                        // A scroll that moves to a new first item cancels a pending delayed hide,
                        // so the index is not faded out mid-scroll.
                        mHandler.removeMessages(MSG_HIDE_INDEX);

                        // A fade-in is requested only when the view is fully GONE, so continued
                        // scrolling does not restart it. It also stays hidden at the very top of
                        // the list, where index 0 has offset 0.
                        if (mIndexView.getVisibility() == View.GONE) {
                            if (showIndex != 0 || topOffset != 0) {
                                mHandler.sendEmptyMessage(MSG_SHOW_INDEX);
                            }
                        }
                    }
                }

                // For example, with showIndex 5, itemHeight 200, topOffset -50, contentCount 20
                // and containerHeight 1000, top = (1000+50)/4000*1000 = 262. That value is kept
                // between 0 and the container height minus the index height. If contentCount or
                // itemHeight is 0, the float result is NaN or infinite, and the int cast plus
                // these clamps bound it.
                if (mIndexView.getVisibility() != View.GONE) {
                    final int containerHeight = mContentListFragment.getRecyclerViewHeight();
                    final int itemHeight = mContentListFragment.getFirstChildViewHeight();

                    int top = (int)(((float)(showIndex * itemHeight - topOffset) / (float)(contentCount * itemHeight)) * containerHeight);
                    top = top < 0 ? 0 : top;
                    top = top > containerHeight - mIndexView.getMeasuredHeight() ? containerHeight - mIndexView.getMeasuredHeight() : top;

                    // A negative y scroll moves the layout's content down, placing the index top
                    // pixels from the top.
                    mIndexLayout.scrollTo(0, -top);
                }

            } else if (mIndexView.getVisibility() == View.VISIBLE) {
                mIndexView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Once scrolling stops, the index stays visible for 500 ms and then fades out, unless
            // the removal in onScrolled cancels the hide first.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mIndexView.getVisibility() == View.VISIBLE) {
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_INDEX, 500);
                }
            }
        }
    };

    /**
     * Starts at -1 so it matches no real position, and the first scroll always fills the index.
     */
    private int mShowIndex = -1;

    private ContentListFragment mContentListFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_comic);
        ButterKnife.bind(this);

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // The fragment gets mOnScrollListener here, so the index only reacts once this fragment's
        // list scrolls.
        mContentListFragment = ContentListFragment.newInstance(
                0,
                0,
                2,
                "all",
                "update_time",
                0L,
                mOnScrollListener,
                true,
                null);
        mContentListFragment.updateStatInfo(new StatInfo("full_comic_page", "\u5168\u90e8\u65b0\u756a"));
        mContentListFragment.setNeedScrollBar(false);

        transaction.replace(R.id.full_comic_content, mContentListFragment);
        transaction.commit();

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });
    }

}
