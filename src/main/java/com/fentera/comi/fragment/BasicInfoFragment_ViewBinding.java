/*
 * Generated ButterKnife binding that fills the fragment's recycler field from the inflated view
 * and clears it again on unbind.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class BasicInfoFragment_ViewBinding implements Unbinder {
  private BasicInfoFragment target;

  @UiThread
  public BasicInfoFragment_ViewBinding(BasicInfoFragment target, View source) {
    this.target = target;

    // Throws if the view has no child with this id or that child is not a RecyclerView.
    target.mComicInfoRecycler = Utils.findRequiredViewAsType(source, R.id.detailspage_comicinfo_list, "field 'mComicInfoRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicInfoFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComicInfoRecycler = null;
  }
}
