/*
 * Puts the three header image views, left, middle and right, into
 * CategoryRecyclerAdapter.HeaderHolder from the header item view and clears them again in unbind.
 * target is set to null before the fields, so calling unbind twice throws IllegalStateException
 * instead of silently repeating the work.
 */
package com.fentera.comi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class CategoryRecyclerAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private CategoryRecyclerAdapter.HeaderHolder target;

  @UiThread
  public CategoryRecyclerAdapter$HeaderHolder_ViewBinding(CategoryRecyclerAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if its id is absent from the header layout
    // or is not a ComiImageView.
    target.mIvCategoryHeaderLeft = Utils.findRequiredViewAsType(source, R.id.iv_category_header_left, "field 'mIvCategoryHeaderLeft'", ComiImageView.class);
    target.mIvCategoryHeaderMiddle = Utils.findRequiredViewAsType(source, R.id.iv_category_header_middle, "field 'mIvCategoryHeaderMiddle'", ComiImageView.class);
    target.mIvCategoryHeaderRight = Utils.findRequiredViewAsType(source, R.id.iv_category_header_right, "field 'mIvCategoryHeaderRight'", ComiImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryRecyclerAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCategoryHeaderLeft = null;
    target.mIvCategoryHeaderMiddle = null;
    target.mIvCategoryHeaderRight = null;
  }
}
