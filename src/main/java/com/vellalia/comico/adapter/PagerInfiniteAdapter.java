/*
 * Makes the base pager seem endless by reporting Integer.MAX_VALUE pages, each wrapped onto the
 * view list by modulo in instantiateItem.
 */
package com.vellalia.comico.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public final class PagerInfiniteAdapter extends PagerBaseAdapter{
    public PagerInfiniteAdapter(List<View> views,Context context){
        super(views,context);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

}
