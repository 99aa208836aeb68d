/*
 * Resets a view's alpha, scale, translation and rotation on all axes to neutral values, moves its
 * pivot to the centre of its measured size, and clears the interpolator on its ViewCompat
 * animator, which leaves a recycled view ready for a fresh animation.
 */
package com.fentera.comi.widget.animatior;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {

    public static void clear(final View v) {
        ViewCompat.setAlpha(v, 1.0f);
        ViewCompat.setScaleY(v, 1.0f);
        ViewCompat.setScaleX(v, 1.0f);
        ViewCompat.setTranslationY(v, 0.0f);
        ViewCompat.setTranslationX(v, 0.0f);
        ViewCompat.setRotation(v, 0.0f);
        ViewCompat.setRotationY(v, 0.0f);
        ViewCompat.setRotationX(v, 0.0f);
        // Uses the measured size, so the pivot lands at the centre only after the view has been
        // measured. Before that it falls at (0,0).
        ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
        ViewCompat.animate(v).setInterpolator(null);
    }
}
