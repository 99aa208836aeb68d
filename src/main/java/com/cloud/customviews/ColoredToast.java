/*
 * Builds a toast that shows a custom inflated layout whose text color and rounded background color
 * are chosen by resource id. A Maker inflates the view and creates one toast up front. setColor
 * and setGravity change that view and toast in place. makeToast sets the text, attaches the view
 * and returns that same toast, so repeated makeToast calls on one Maker hand back one shared
 * toast.
 */
package com.cloud.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ColoredToast extends Toast {

    @interface Duration {}

    private ColoredToast(Context context) {
        super(context);
    }


    public static class Maker {

        private Context mContext;
        private View mToastView;
        private TextView mTextMessage;
        private ColoredToast mToast;

        public Maker(Context context) {
            mContext = context;
            mToast = new ColoredToast(context);
            mToastView = LayoutInflater.from(context).inflate(R.layout.toast_colored, null);
            mTextMessage = mToastView.findViewById(R.id.toast_message);
        }

        public Maker setColor (@ColorRes int textColorId, @ColorRes int backgroundColorId) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(mContext.getColor(backgroundColorId));
            // The radius is half the message view's layout height, using integer division, so a 40
            // px height gives a 20 px radius and fully rounded ends.
            gd.setCornerRadius(mTextMessage.getLayoutParams().height/2);
            mToastView.setBackground(gd);
            mTextMessage.setTextColor(mContext.getColor(textColorId));
            return this;
        }

        public Maker setGravity(int gravity, int xOffset, int yOffset){
            mToast.setGravity(gravity,xOffset,yOffset);
            return this;
        }

        public ColoredToast makeToast(@StringRes int id, @Duration int duration) {
            mTextMessage.setText(id);
            // The view is attached only here, so any color or gravity set before makeToast is
            // already applied when the toast is returned.
            mToast.setView(mToastView);
            mToast.setDuration(duration);
            return mToast;
        }

        public ColoredToast makeToast(@NonNull String message, @Duration int duration) {
            mTextMessage.setText(message);
            mToast.setView(mToastView);
            mToast.setDuration(duration);
            return mToast;
        }
    }
}
