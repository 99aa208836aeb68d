/*
 * Wraps a row view in a RecyclerView holder and hands back the same view it was built with.
 */
package com.fentera.comi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
    private View mItemView;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }
}
