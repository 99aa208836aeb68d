/*
 * Bottom view for page-turn reading: it inflates its own layout into this view, then stretches the
 * bottom layout to nearly the screen height and sets a fixed top padding on the post view.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.ConvertTool;

/**
 * 翻页阅读模式的底部视图
 */
public class PageReaderBottomView extends AbstractReaderBottomView {

    public PageReaderBottomView(Context context) {
        super(context);
    }

    public PageReaderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.reader_bottom_view_pager, this);
        // Runs before mLayoutBottom and mPostView are used below.
        onViewInited();
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mgr != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            mgr.getDefaultDisplay().getMetrics(metrics);
            if (metrics.heightPixels > 0) {
                // Minimum height is screen height minus twice 52dp; on a 1920px screen at density
                // 3 that is 1920 - 312 = 1608px, and it is skipped when the height is not
                // positive.
                mLayoutBottom.setMinimumHeight(metrics.heightPixels - ConvertTool.convertDP2PX(52) * 2);
            }
        }
        // Only the top padding changes, to 10dp; left, right and bottom keep their current values.
        mPostView.setPadding(mPostView.getPaddingLeft(), ConvertTool.convertDP2PX(10),
                mPostView.getPaddingRight(), mPostView.getPaddingBottom());
    }
}
