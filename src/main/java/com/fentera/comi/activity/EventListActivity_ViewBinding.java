package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

public class EventListActivity_ViewBinding implements Unbinder {
  private EventListActivity target;

  @UiThread
  public EventListActivity_ViewBinding(EventListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventListActivity_ViewBinding(EventListActivity target, View source) {
    this.target = target;

    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.eventlist_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.eventlist_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.eventlist_error, "field 'mErrorView'", ErrorView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.eventlist_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventListActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so the holder no longer keeps the
    // activity reachable.
    this.target = null;

    target.mComiTitleBar = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mRecyclerView = null;
  }
}
