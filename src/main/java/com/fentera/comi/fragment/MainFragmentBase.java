/*
 * Base for the main-screen tab fragments. It records which side of the host activity a fragment
 * sits on, using the SIDE_FROM_* values 0, 1 and 2, and supplies the show and free hooks. Once the
 * view is created, it asks to be shown from the right. When freed, it removes its cached view from
 * that view's parent container.
 */
package com.fentera.comi.fragment;

import android.view.ViewGroup;

/**
 * Main Fragment Base<br/>
 * 定义主入口各Fragment的基类<br/>
 * Fragment显示时，如果有需要请重载onNeedShow()并根据fromSide进行合理处理<br/>
 * Fragment不显示时，如果有需要请重载onNeedFree()并根据toSide进行合理处理<br/>
 *
 */
public abstract class MainFragmentBase extends ComiFragmentBase {
    /**
     * 表示未知的界面状态
     */
    public static final int SIDE_FROM_UNKOWN = 0;

    /**
     * 表示使用左侧界面时表示的状态
     */
    public static final int SIDE_FROM_LEFT  = 0x01;
    /**
     * 表示使用右侧界面时表示的状态
     */
    public static final int SIDE_FROM_RIGHT = 0x01 << 1;

    /**
     * Fragment相对于父Activity而言，是在哪一侧
     */
    protected int mFromSide = SIDE_FROM_UNKOWN;

    /**
     * 默认实现, 将自己加入显示区域
     */
    @Override
    protected void onCreateViewCalled(boolean visible) {
        // 无条件加入右侧区
        needShow(SIDE_FROM_RIGHT);
    }

    public void setSideFrom(int sideFrom) {
        // Only stored; nothing in this class reads it.
        mFromSide = sideFrom;
    }

    @Override
    protected void onNeedFree(int toSide) {
        // The parent class's free handling runs before the cached view is detached.
        super.onNeedFree(toSide);

        // 将缓存的视图从父容器中移除
        if (mCachedView != null) {
            // Assumes the cached view's parent, if any, is a ViewGroup.
            ViewGroup parent = (ViewGroup)mCachedView.getParent();
            if (parent != null) {
                parent.removeView(mCachedView);
            }
        }
    }

    /**
     * 上报内部页面打开，默认空实现
     */
    public void reportInnerPageOpen() { }
}
