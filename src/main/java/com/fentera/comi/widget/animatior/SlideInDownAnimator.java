/*
 * Gives RecyclerView items a vertical slide with fade: an added row starts one row height above
 * its slot and fully transparent, then animates down into place at full alpha. A removed row rises
 * by its own height while fading out.
 */
package com.fentera.comi.widget.animatior;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

/**
 * Added items slide down into place and fade in; removed items slide up and fade out.
 */
public class SlideInDownAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // The negative height places the row its own height above its slot, so a 120px row starts
        // at -120.
        ViewCompat.setTranslationY(holder.itemView, -holder.itemView.getHeight());
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        // The remove animation runs with the reverse interpolator, while the add animation runs
        // with the forward one.
        ViewCompat.animate(holder.itemView)
                .translationY(-holder.itemView.getHeight())
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mReverseInterpolator)
                .setListener(removeListener(holder))
                .start();
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationY(0)
                .alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(addListener(holder))
                .start();
    }
}
