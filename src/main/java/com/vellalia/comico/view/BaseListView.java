package com.vellalia.comico.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 如果放到ScrollView里显示,该种listview显示的条目很多时,会出现listview显示不完全,而且没有滚动条,
 * 所以要重写Listview
 *
 */
public class BaseListView extends ListView {

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context) {
        super(context);
    }

    /**
     * 重写父类中onMeasure方法，这里的主要作用是使listview自适应大小
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The top two bits of a MeasureSpec hold the mode, so shifting by 2 gives the largest
        // allowed size; the list then measures all its rows. Only where the parent leaves the
        // height open (a ScrollView): given a height, the list keeps it and scrolls itself.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? newHeightSpec : heightMeasureSpec);
    }

}
