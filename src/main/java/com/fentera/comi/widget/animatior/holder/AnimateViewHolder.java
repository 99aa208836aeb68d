/*
 * A RecyclerView view holder that runs its own add and remove animations. Subclasses must supply
 * the animations, and the pre-animation hooks are empty no-ops that can be overridden to set a
 * starting state.
 */
package com.fentera.comi.widget.animatior.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Optional hook to put the view into its starting state before the remove animation; it does
     * nothing by default.
     */
    public void preAnimateRemoveImpl() {}

    public void preAnimateAddImpl() {}

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);
}
