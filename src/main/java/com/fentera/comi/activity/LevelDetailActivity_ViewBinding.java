/*
 * Connects the two @BindView fields of LevelDetailActivity to their layout views and clears them
 * again on unbind.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;

public class LevelDetailActivity_ViewBinding implements Unbinder {
	private LevelDetailActivity target;

	@UiThread
	public LevelDetailActivity_ViewBinding(LevelDetailActivity target) {
		// Searches the window's decor view, so the activity's content view must already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public LevelDetailActivity_ViewBinding(LevelDetailActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails when the view is missing or of another type, and the quoted
		// field name goes into that error message.
		target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.level_detail_title, "field 'mComiTitleBar'", ComiTitleBar.class);
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.level_detail_recyclerview, "field 'mRecyclerView'", PullRefreshRecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		LevelDetailActivity target = this.target;
		// A second unbind throws, because the target reference is cleared on the first one.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mComiTitleBar = null;
		target.mRecyclerView = null;
	}
}
