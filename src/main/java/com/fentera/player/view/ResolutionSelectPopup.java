/*
 * Builds one white, centred, padded row per code in ftList, in list order, on a translucent dark
 * column. Tapping a row passes that row's code to the listener and then dismisses the popup. The
 * popup is focusable and outside-touchable, so it can take taps and react to touches around it.
 * showPopupWindow measures the column itself so it can place the popup's bottom edge on the top of
 * the bar.
 */
package com.fentera.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentera.player.R;

import java.util.List;

/**
 * The list of resolutions the stream offers, opened above the resolution label of the control bar.
 */
public class ResolutionSelectPopup extends PopupWindow {

    public interface ResolutionSelectListener {
        void onResolutionSelect(int ft);
    }

    private ResolutionSelectListener mListener;
    private final LinearLayout mContent;

    public ResolutionSelectPopup(Context context, List<Integer> ftList) {
        super(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(context.getResources().getColor(R.color.player_black_alpha));
        for (final Integer ft : ftList) {
            TextView item = new TextView(context);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            // 8dp converted to pixels; for example, density 2.0 gives 16px on each side.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            item.setText(labelOf(ft));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onResolutionSelect(ft);
                    }
                    // Dismisses even when no listener is set.
                    dismiss();
                }
            });
            mContent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(mContent);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Resolution codes as the control bar names them: 0, 5, 6 standard, 1 high, 2 super. */
    private static int labelOf(int ft) {
        // Any code other than 1 or 2 falls back to the standard label.
        if (ft == 1) {
            return R.string.high_definition;
        } else if (ft == 2) {
            return R.string.super_definition;
        }
        return R.string.standard_definition;
    }

    public void setListener(ResolutionSelectListener listener) {
        mListener = listener;
    }

    /**
     * Opens the list as wide as the anchor, its bottom on the top edge of the bar (barHeight high)
     * that holds the anchor.
     */
    public void showPopupWindow(TextView anchor, int width, int barHeight) {
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content is measured before showing so its height is known for placement; with no
        // width given, the width is measured unconstrained.
        mContent.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The anchor's bottom edge is taken as the bar's bottom. For example, anchor top 1800,
        // height 60 and bar 120 give 1740, and a 300px tall list is then shown at y 1440.
        int barTop = location[1] + anchor.getHeight() - barHeight;
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], barTop - mContent.getMeasuredHeight());
    }
}
