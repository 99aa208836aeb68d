/*
 * Connects NewRecFragment to its layout. The constructor looks up the root, refresh, list, error,
 * loading, praise-animation and refresh-intro views by id. unbind sets every one of those fields
 * back to null and works only once.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.PullRefreshView;

public class NewRecFragment_ViewBinding implements Unbinder {
  private NewRecFragment target;

  @UiThread
  public NewRecFragment_ViewBinding(NewRecFragment target, View source) {
    this.target = target;

    // The root is fetched as a plain View with no type check, unlike the typed lookups below.
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.new_rec_fragment_layout_root, "field 'mLayoutRoot'");
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.new_rec_refreshview, "field 'mRefreshView'", PullRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.new_rec_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.new_rec_errorview, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.new_rec_loadingview, "field 'mLoadingView'", LoadingView.class);
    target.mPraiseAnim = Utils.findRequiredViewAsType(source, R.id.new_rec_praise_img_anim, "field 'mPraiseAnim'", ImageView.class);
    // The id must refer to a TextView, or the lookup fails.
    target.mTxtRefreshIntro = Utils.findRequiredViewAsType(source, R.id.new_rec_refresh_intro, "field 'mTxtRefreshIntro'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewRecFragment target = this.target;
    // Guards against unbinding twice; after the first call, target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mRefreshView = null;
    target.mRecyclerView = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mPraiseAnim = null;
    target.mTxtRefreshIntro = null;
  }
}
