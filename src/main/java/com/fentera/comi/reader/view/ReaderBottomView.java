package com.fentera.comi.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.fentera.comi.reader.R;

/**
 * 滚动阅读模式的底部视图: the same bottom area as the page mode, below the last frame of the
 * scroll view, so it takes no minimum height.
 */
public class ReaderBottomView extends AbstractReaderBottomView {

    public ReaderBottomView(Context context) {
        super(context);
    }

    public ReaderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.reader_bottom_view_pager, this);
        onViewInited();
    }
}
