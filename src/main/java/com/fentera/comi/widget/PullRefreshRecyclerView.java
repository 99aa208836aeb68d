/*
 * Turns a RecyclerView into a pull-to-refresh list, using its top padding as the pull distance.
 * While the first item is in view, the touch listener adds half the finger travel to that padding
 * and passes the item's top to PullRefreshView so the header follows the pull. On release or
 * cancel it either starts the header's loading state and calls onPullRefreshFinish, or hides the
 * header. postScroll then animates the padding to its target with a Scroller stepped by MSG_SCROLL
 * messages, and finishLoadData ends loading and animates it back to rest.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.StaticHandler;

public class PullRefreshRecyclerView extends RelativeLayout {

    /**
     * postScroll returns at once while no listener is set or the listener reports the activity
     * finishing, so in those cases the padding is never animated.
     */
    public static interface PullRefreshRecyclerViewListener {
        void onPullRefreshFinish();
        boolean isActivityFinishing();
    }

    private static final int MSG_SCROLL  = 302;                 /* 滚动消息 */
    /**
     * Y of the previous move event, or 0 between gestures; the move handler treats 0 as having no
     * previous point, so the first move of a gesture only records its Y.
     */
    private float mTouchPosY = 0;                               /* 上次触摸Y坐标 */
    private int mPaddingBottom = 0;                             /* 下部偏移 */
    /**
     * Rest value of the top padding; a short pull and finishLoadData animate back to it, and
     * loading holds the padding at this value plus the header's normal height.
     */
    private int mPaddingTop = 0;                                /* 上部标准偏移值 */
    private PullRefreshView mRefreshView = null;                /* 刷新显示样式区域 */
    private Scroller mScroller = null;                          /* 滚动器 */
    private RecyclerView mRecyclerView = null;                  /* 内容区域 */
    private PullRefreshRecyclerViewListener mListener = null;   /* 监听器 */

    /*!
        \brief 滚动动画消息处理
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                // Each message applies the scroller's current Y as the top padding and queues the
                // next message at once, so the animation runs as a chain of messages until
                // computeScrollOffset reports the scroll over.
                if (mScroller != null && mScroller.computeScrollOffset()) {
                    // 获取当前点坐标
                    int top = mScroller.getCurrY();
                    // 移动列表
                    mRecyclerView.setPadding(0, top, 0, mPaddingBottom);
                    // 再次发送消息
                    mHandler.sendEmptyMessage(MSG_SCROLL);
                }
            }
        }
    };

    /**
     * Must stay below mHandlerLis: Java initializes fields in text order, so moving it above would
     * hand the handler a null listener.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pull_refresh_recycler_view, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.pull_refresh_recycler_recyclerview);
        mRefreshView = (PullRefreshView) findViewById(R.id.pull_refresh_recycler_refreshview);

        // Every path of the listener returns false, so the RecyclerView still scrolls on its own
        // while the drag is observed.
        mRecyclerView.setOnTouchListener(mOnTouchListener);
    }

    public PullRefreshRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setListener(PullRefreshRecyclerViewListener listener) {
        mListener = listener;
    }

    /*!
        \brief 完成当前数据加载
     */
    public void finishLoadData() {
        if (mRefreshView != null) {
            mRefreshView.finishLoading();
            // Must follow finishLoading, because onScroll ignores calls during loading; the pair
            // hides the header before the padding scrolls back.
            mRefreshView.onScroll(0);
        }
        if (mRecyclerView != null) {
            postScroll(mPaddingTop);
        }
    }

    /*!
        \brief 设置布局管理器
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    /*!
        \brief 设置adaptor
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration div) {
        mRecyclerView.addItemDecoration(div);
    }

    /*
     *  设置Scroll
     */
    private void postScroll(int paddingTop) {
        if (mListener == null || mListener.isActivityFinishing()) {
            return;
        }
        if (mScroller == null) {
            mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        }
        // 停止之前的滚动
        mScroller.forceFinished(true);
        // Cancelling the running scroll and dropping queued messages stops two message chains from
        // setting the padding at once when a new target arrives mid-animation.
        mHandler.removeMessages(MSG_SCROLL);

        // Moves from the current top padding to the target over 100 ms; for example, from 150 to 0
        // gives a delta of -150, eased by the decelerate interpolator.
        mScroller.startScroll(
                0,
                mRecyclerView.getPaddingTop(),
                0,
                paddingTop-mRecyclerView.getPaddingTop(),
                100);

        // 刷新绘制
        mHandler.sendEmptyMessage(MSG_SCROLL);
    }

    private final OnTouchListener mOnTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // ---------------------------------------------------------------------------------
            // 对触摸区域回调
            if (event == null) return false;

            boolean topVisible = false;
            int deltaY = -1;

            if (mRecyclerView != null &&
                    mRecyclerView.getLayoutManager() != null) {
                View topView = mRecyclerView.getLayoutManager().findViewByPosition(0);
                // Position 0 is found only while the first adapter item is laid out, and the check
                // passes only while its top edge is not above the list; that top, which moves with
                // the padding, becomes the header's pull height.
                if(topView != null && (deltaY=topView.getTop())>=0 ) {
                    topVisible = true;
                }
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // 不处理按下动作
                } break;
                case MotionEvent.ACTION_MOVE: {
                    // 顶端可见的时候移动处理下拉过程
                    if (topVisible && mTouchPosY > 0) {

                        // Half the finger travel since the last move: a 40 px drag down adds 20 px
                        // of padding, and dragging up takes it away.
                        int offset = (int) ((event.getY() - mTouchPosY) * PullRefreshView.RESISTANCE);
                        int paddingTop = mRecyclerView.getPaddingTop() + offset;

                        if (mRecyclerView != null) {
                            mRecyclerView.setPadding(
                                    0,
                                    paddingTop,
                                    0,
                                    mPaddingBottom);
                            // 移动刷新控件
                            mRefreshView.onScroll(deltaY);
                        }
                    }
                    // 此处记录Y坐标
                    mTouchPosY = event.getY();
                } break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // 松开的时候处理修正定位
                    if(mRecyclerView != null && mRefreshView != null) {

                        int paddingTop = mPaddingTop;

                        // Threshold reached: the padding settles one header height above rest so
                        // the spinner stays in view while the listener refreshes.
                        if (mRefreshView.isOverLoadingHeight()) {
                            // 强制进入到加载状态
                            paddingTop = mRefreshView.getNormalHeight() + mPaddingTop;
                            // 刷新动画开始
                            mRefreshView.startLoading();
                            if (mListener != null) {
                                mListener.onPullRefreshFinish();
                            }
                        } else {
                            // 回到刷新区域顶部
                            mRefreshView.onScroll(0);
                        }

                        postScroll(paddingTop);
                    }
                    mTouchPosY = 0;
                } break;
                default: break;
            }
            return false;
        }
    };
}
