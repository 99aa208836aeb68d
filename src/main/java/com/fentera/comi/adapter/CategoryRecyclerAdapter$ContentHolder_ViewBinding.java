/*
 * Puts the content tile's single image view into CategoryRecyclerAdapter.ContentHolder from the
 * given item view, and unbind sets it back to null. A second unbind throws IllegalStateException
 * because target is cleared first.
 */
package com.fentera.comi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class CategoryRecyclerAdapter$ContentHolder_ViewBinding implements Unbinder {
  private CategoryRecyclerAdapter.ContentHolder target;

  @UiThread
  public CategoryRecyclerAdapter$ContentHolder_ViewBinding(CategoryRecyclerAdapter.ContentHolder target,
      View source) {
    this.target = target;

    // source is the holder's item view; the lookup throws if iv_category_item is missing or is not
    // a ComiImageView.
    target.mIvCategoryItem = Utils.findRequiredViewAsType(source, R.id.iv_category_item, "field 'mIvCategoryItem'", ComiImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryRecyclerAdapter.ContentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCategoryItem = null;
  }
}
