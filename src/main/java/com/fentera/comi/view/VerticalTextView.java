/*
 * Lays out a string as a sequence of child TextViews inside this LinearLayout: one child per
 * character, or a single child for integer-like text. Each setText call rebuilds the children from
 * scratch. setTextColor recolours whatever TextView children exist at that moment.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.TextTool;

public class VerticalTextView extends LinearLayout {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int textColor) {
        int nCount = getChildCount();

        for (int index = 0; index < nCount; index++) {
            View child = getChildAt(index);

            if (child instanceof TextView) {
                ((TextView)child).setTextColor(textColor);
            }
        }
    }

    /**
     * Clearing first means content that TextTool.isEmpty accepts leaves the layout with no
     * children at all.
     */
    public void setText(String content, int textColor) {
        removeAllViews();

        if (TextTool.isEmpty(content)) {
            return;
        }

        boolean vertical = true;

        // Text that TextTool.isIntNumber accepts stays whole in one child instead of being split.
        if (TextTool.isIntNumber(content)) {
            vertical = false;
        }


        if (vertical) {
            // The loop has no update clause because the pre-increment inside substring advances
            // index, so "AB" yields a child "A" and then a child "B".
            for (int index = 0; index < content.length();) {
                TextView textView = new TextView(getContext());
                textView.setText(content.substring(index, ++index));
                textView.setTextColor(textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.timeline_item_left_slogan_textsize));
                textView.setGravity(Gravity.CENTER);
                this.addView(textView);
            }
        } else {

            TextView textView = new TextView(getContext());
            textView.setText(content);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.timeline_item_left_slogan_textsize));
            textView.setGravity(Gravity.CENTER);
            this.addView(textView);
        }
    }
}
