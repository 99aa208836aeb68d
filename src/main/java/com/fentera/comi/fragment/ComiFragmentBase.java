/*
 * Base for pages that build their view once and then reuse it. createView is called either by
 * onCreateView or ahead of time by preCreateView, and its result is cached in mCachedView. Pagers
 * drive needShow and needFree, which reach the onNeedShow and onNeedFree hooks, and the default
 * free releases the image of every ComiImageView in the cached view tree. Subclasses also share
 * the linkage scroll listener set and the update and selection flags.
 */
package com.fentera.comi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiImageView;

import java.util.HashSet;
import java.util.Set;

public abstract class ComiFragmentBase extends Fragment{

    public static final int     SHOW_REASON_INNER_SELECTED   = 1;
    public static final int     SHOW_REASON_MAIN_SELECTED    = 2;
    public static final int     SHOW_REASON_NEW_CREATED      = 3;

    public static final int     FREE_REASON_INNER_UNSELECTED = 1; // 内部Fragment离开时
    public static final int     FREE_REASON_MAIN_UNSELECTED  = 2; // 主Fragment离开时

    protected View              mCachedView = null;
    /**
     * preCreateView sets this to false, so the next needShow call is swallowed and only sets it
     * back. For example, a page built ahead of time and then selected gets no onNeedShow for that
     * first selection.
     */
    private boolean             isSkipPreCreated = true;    // 为false时跳过预创建后的首次needShow

    protected boolean           mNeedUpdateData = true;
    protected boolean           isCurrentSelectedFragment = false;
    protected boolean           isSkipImageFree = false;
    protected  boolean          isEditMode = false;

    private FragmentActivity    mComiActivity;
    protected Set<AbstractLinkageScrollListener> mLinkageScrollListeners = null;


    public void markNeedUpdateData() {
        mNeedUpdateData = true;
    }

    public void setIsCurrentSelectedFragment(boolean val) {
        isCurrentSelectedFragment = val;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean fromCache = false;
        if( mCachedView == null ) {
            mCachedView = createView(inflater, container, savedInstanceState);
        } else {
            fromCache = true;
            // A cached view still attached to its previous parent is detached first, because
            // Android throws IllegalStateException when a view that has a parent is added again.
            ViewGroup parent = (ViewGroup) mCachedView.getParent();
            if (parent != null) {
                parent.removeView(mCachedView);
            }
        }

        // Only a newly built view triggers needShow(SHOW_REASON_NEW_CREATED); a reused view gets
        // no show call here.
        onCreateViewCalled( fromCache );

        return mCachedView;
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Throws NullPointerException while the fragment has no activity.
        return getActivity().getLayoutInflater();
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState);

    public void preCreateView(FragmentActivity comiActivity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so that getComiActivity works before the fragment is attached.
        mComiActivity = comiActivity;
        mCachedView = createView(inflater, container, savedInstanceState);
        isSkipPreCreated = false;
    }

    public void       needShow( int reason ) {
        if( isSkipPreCreated ) {
            onNeedShow(reason);
        } else {
            isSkipPreCreated = true;
        }
    }


    public void       needFree( int reason ) {
        onNeedFree(reason);
    }


    /**
     * Null listeners are ignored, the set is created on first use, and a listener already present
     * is not added again.
     */
    public void addLinkageScrollListener(AbstractLinkageScrollListener listener) {
        if (listener == null) {
            return;
        }

        if (mLinkageScrollListeners == null) {
            mLinkageScrollListeners = new HashSet<>();
        }

        if (! mLinkageScrollListeners.contains(listener)) {
            mLinkageScrollListeners.add(listener);
        }
    }

    public void removeLinkageScrollListener(AbstractLinkageScrollListener listener) {
        if (listener == null) {
            return;
        }

        if (mLinkageScrollListeners == null || ! mLinkageScrollListeners.contains(listener)) {
            return;
        }

        mLinkageScrollListeners.remove(listener);
    }

    protected void    onNeedShow( int reason ) {
    }

    protected void    onNeedFree( int reason ) {
        // Nothing is freed before a view exists, or when the root view is not a ViewGroup.
        if( mCachedView != null && mCachedView instanceof ViewGroup ) {
            freeImageViews((ViewGroup) mCachedView);
        }
    }


    private void  freeImageViews( ViewGroup parent ) {
        // Checked again at each recursion level; a subclass sets isSkipImageFree to keep its
        // images.
        if( mCachedView == null ||  isSkipImageFree ) {
            return;
        }

        final int cnt = parent.getChildCount();

        for( int i = 0; i < cnt; i++ ) {
            View child = parent.getChildAt( i );
            if( child instanceof ComiImageView ) {
                ((ComiImageView)child).freeImage();
            } else if( child instanceof ViewGroup ) {
                freeImageViews( (ViewGroup)child );
            }
        }
    }


    protected void    onCreateViewCalled( boolean fromCache ) {
        if(! fromCache ) {
            needShow(SHOW_REASON_NEW_CREATED);
        }
    }


    protected FragmentActivity getComiActivity() {
        if( mComiActivity != null ) {
            return mComiActivity;
        } else {
            return getActivity();
        }
    }

    protected void  enterEditMode(){
    }

    protected void  exitEditMode(){
    }

    protected  void handleExecute(final int executeId) {

    }

    public boolean onBackPress() {
        return false;
    }

    public void onBottomDoubleClick() {
    }

}
