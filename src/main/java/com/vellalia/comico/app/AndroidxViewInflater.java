package com.vellalia.comico.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/**
 * Both versions share one resource table, whose appcompat layouts name the support library's
 * views. The theme's viewInflaterClass points here: androidx screens get the androidx twin of each
 * such view, while the support library's delegate, which can't use this class, keeps its own.
 */
public class AndroidxViewInflater extends AppCompatViewInflater {
    private static final String[][] PACKAGES = {
            {"android.support.v7.widget.RecyclerView", "androidx.recyclerview.widget.RecyclerView"},
            {"android.support.v7.widget.", "androidx.appcompat.widget."},
            {"android.support.v7.view.menu.", "androidx.appcompat.view.menu."},
            {"android.support.v7.app.", "androidx.appcompat.app."},
            {"android.support.v4.widget.DrawerLayout", "androidx.drawerlayout.widget.DrawerLayout"},
            {"android.support.v4.widget.SwipeRefreshLayout", "androidx.swiperefreshlayout.widget.SwipeRefreshLayout"},
            {"android.support.v4.widget.", "androidx.core.widget."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        for (String[] names : PACKAGES) {
            if (name.startsWith(names[0])) {
                try {
                    return (View) Class.forName(names[1] + name.substring(names[0].length()))
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
