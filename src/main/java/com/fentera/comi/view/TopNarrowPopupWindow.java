/*
 * Builds a small popup from one of two layouts, sized to wrap its content, with a transparent
 * background. The one-argument constructor uses the wider layout; passing true picks the narrow
 * layout and fixes its text view's width. The popup never takes focus, and the first touch inside
 * it dismisses it.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.ConvertTool;

public class TopNarrowPopupWindow extends PopupWindow {

    public TopNarrowPopupWindow(Context context) {
        this(context, false);
    }

    public TopNarrowPopupWindow(Context context, boolean bMinWidth) {
        super(context);

        View contentView = null;

        if (bMinWidth) {
            contentView = LayoutInflater.from(context).inflate(R.layout.popwin_top_narrow_min, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.popwin_top_narrow, null);
        }

        setContentView(contentView);

        if (contentView != null) {
            TextView textView = (TextView) contentView.findViewById(R.id.popwin_top_narrow_txt);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // In min-width mode the text width is 60dp converted to pixels; otherwise the text
            // view wraps its content.
            params.width = bMinWidth ? ConvertTool.convertDP2PX(60.0f) : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(params);
        }

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        super.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The popup is unfocusable and outside-touchable, so touches outside it arrive
                // here; returning true consumes them without dismissing.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }

                dismiss();

                return false;
            }
        });
    }
}
