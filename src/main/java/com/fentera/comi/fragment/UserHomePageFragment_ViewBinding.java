/*
 * Binds UserHomePageFragment's views. The constructor finds the four views by id in the inflated
 * layout and assigns them to the fragment's fields, failing at bind time if a view is missing or
 * has the wrong type. unbind nulls those fields and is allowed only once per binding.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;

public class UserHomePageFragment_ViewBinding implements Unbinder {
  private UserHomePageFragment target;

  @UiThread
  public UserHomePageFragment_ViewBinding(UserHomePageFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.user_page_list, "field 'mListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.user_page_empty, "field 'mEmptyView'", EmptyView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.user_page_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.user_page_loading, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserHomePageFragment target = this.target;
    // Clearing target makes a second unbind throw instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEmptyView = null;
    target.mErrorView = null;
    target.mLoadingView = null;
  }
}
