/*
 * Reports Integer.MAX_VALUE pages so the bottom pager seems to scroll without end;
 * PagerBottomAdapter maps each position back onto its views with a modulo.
 */
package com.vellalia.comico.adapter;

import android.content.Context;
import android.view.View;

import com.vellalia.comico.bean.HomeBottomAdBean;

import java.util.List;

public final class PagerInfiniteBottomAdapter extends PagerBottomAdapter{
    public PagerInfiniteBottomAdapter(List<View> views, Context context, List<HomeBottomAdBean> data){
        super(views,context,data);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
