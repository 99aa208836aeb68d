/*
 * Connects ListPageActivity's title bar field to its layout view and clears it on unbind.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class ListPageActivity_ViewBinding implements Unbinder {
	private ListPageActivity target;

	@UiThread
	public ListPageActivity_ViewBinding(ListPageActivity target) {
		// Uses the window's decor view as the search root, so setContentView must have run first.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ListPageActivity_ViewBinding(ListPageActivity target, View source) {
		this.target = target;

		target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.listpage_title, "field 'mComiTitleBar'", ComiTitleBar.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ListPageActivity target = this.target;
		// Unbinding twice throws because the first call nulls the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mComiTitleBar = null;
	}
}
