/*
 * Connects AvatarEditActivity's annotated fields and click handler to its inflated layout;
 * ButterKnife.bind(activity) constructs it after setContentView. The constructor looks up each
 * required view by id, stores it in the activity's fields, and routes clicks on the confirm and
 * cancel views to handleClick. unbind reverses all of this, and may be called only once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiCropImageView;

public class AvatarEditActivity_ViewBinding implements Unbinder {
    private AvatarEditActivity target;

    /**
     * Kept so unbind can detach the listeners installed here.
     */
    private View confirmClickView;
    private View cancelClickView;

    @UiThread
    public AvatarEditActivity_ViewBinding(AvatarEditActivity target) {
        // The window's decor view is the root searched for the ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AvatarEditActivity_ViewBinding(final AvatarEditActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail with an exception naming the field if the id is absent or the view
        // has the wrong type.
        target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.avatar_edit_crop_img, "field 'mCropImageView'", ComiCropImageView.class);
        // One view backs both the mBtnConfirm field and the click listener.
        view = Utils.findRequiredView(source, R.id.avatar_edit_confirm, "field 'mBtnConfirm' and method 'handleClick'");
        target.mBtnConfirm = Utils.castView(view, R.id.avatar_edit_confirm, "field 'mBtnConfirm'", TextView.class);
        confirmClickView = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a fast double
        // tap reaches handleClick once.
        confirmClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.handleClick(clicked);
            }
        });
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.avatar_edit_progress, "field 'mProgress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.avatar_edit_cancel, "field 'mBtnCancel' and method 'handleClick'");
        target.mBtnCancel = Utils.castView(view, R.id.avatar_edit_cancel, "field 'mBtnCancel'", TextView.class);
        cancelClickView = view;
        cancelClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.handleClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AvatarEditActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCropImageView = null;
        target.mBtnConfirm = null;
        target.mProgress = null;
        target.mBtnCancel = null;

        // Listeners are removed so the views no longer hold a reference back to the activity.
        confirmClickView.setOnClickListener(null);
        confirmClickView = null;
        cancelClickView.setOnClickListener(null);
        cancelClickView = null;
    }
}
