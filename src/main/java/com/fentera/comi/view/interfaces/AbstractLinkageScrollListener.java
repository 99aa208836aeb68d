/*
 * Base scroll listener with no-op defaults, so subclasses override only the inner-list callbacks
 * they need. isOutsideListHandleClick defaults to false and getBackgroundArcPlus to 0.
 */
package com.fentera.comi.view.interfaces;

public abstract class AbstractLinkageScrollListener {

    public static final int SCROLL_ORIENTATION_UNKNOW = 0;
    public static final int SCROLL_ORIENTATION_UP = 1;
    public static final int SCROLL_ORIENTATION_DOWN = 2;
    public static final int SCROLL_ORIENTATION_H = 3;

    public boolean isOutsideListHandleClick() { return false; };
    public int getBackgroundArcPlus() { return 0; }

    public void onInnerListScroll(int direction) {}
    public void onInnerListScrollToBottom(int direction) {}
    public void onInnerListScrollLeaveBottom(int direction) {}
    public void onInnerListFastScrollToTop() {}
}
