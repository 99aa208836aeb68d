/*
 * Connects PostFragment to its layout. The constructor fills the root, list, error, loading,
 * refresh and praise-animation fields. It also gets the send-post button, which serves both as the
 * mFabSendPost field and as the view whose clicks go to handleClick. unbind clears the fields and
 * the click listener, and works only once.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.PullRefreshView;

public class PostFragment_ViewBinding implements Unbinder {
  private PostFragment target;

  /**
   * Kept so that unbind can remove the click listener from the send-post button.
   */
  private View view2131231888;

  @UiThread
  public PostFragment_ViewBinding(final PostFragment target, View source) {
    this.target = target;

    View view;
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.posts_fragment_layout_root, "field 'mLayoutRoot'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.posts_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.posts_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.posts_loading, "field 'mLoadingView'", LoadingView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.posts_refreshview, "field 'mRefreshView'", PullRefreshView.class);
    target.mImgPraiseAnim = Utils.findRequiredViewAsType(source, R.id.posts_praise_img_anim, "field 'mImgPraiseAnim'", ImageView.class);
    // A single lookup serves both the field and the click binding.
    view = Utils.findRequiredView(source, R.id.posts_btn_sendpost, "field 'mFabSendPost' and method 'handleClick'");
    // Casts the view found above to FloatingActionButton, and fails if it is some other type.
    target.mFabSendPost = Utils.castView(view, R.id.posts_btn_sendpost, "field 'mFabSendPost'", FloatingActionButton.class);
    view2131231888 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PostFragment target = this.target;
    // Guards against unbinding twice; after the first call, target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mRecyclerView = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mRefreshView = null;
    target.mImgPraiseAnim = null;
    target.mFabSendPost = null;

    view2131231888.setOnClickListener(null);
    view2131231888 = null;
  }
}
