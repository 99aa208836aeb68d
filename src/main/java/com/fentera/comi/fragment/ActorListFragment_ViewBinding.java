/*
 * Binds ActorListFragment's mRecyclerView from the inflated view, and unbind clears it;
 * findRequiredViewAsType throws if the view is missing or has the wrong type.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class ActorListFragment_ViewBinding implements Unbinder {
  private ActorListFragment target;

  @UiThread
  public ActorListFragment_ViewBinding(ActorListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.detailspage_actor_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActorListFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
