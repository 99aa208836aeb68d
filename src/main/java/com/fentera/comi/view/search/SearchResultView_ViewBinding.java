/*
 * Wires SearchResultView's child views and click handling for ButterKnife. The constructor looks
 * up each required view in the source hierarchy, stores it in the target's fields, and attaches
 * debouncing click listeners that forward to target.handleClick. unbind reverses this by nulling
 * the fields and listeners, and it may be called only once.
 */
package com.fentera.comi.view.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class SearchResultView_ViewBinding implements Unbinder {
  private SearchResultView target;

  private View view2131232126;
  private View view2131232129;

  @UiThread
  public SearchResultView_ViewBinding(SearchResultView target) {
    // ButterKnife.bind(this) on the view lands here, so the view itself is the root searched for
    // its children.
    this(target, target);
  }

  @UiThread
  public SearchResultView_ViewBinding(final SearchResultView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the inflated layout or the view has
    // another type, so the layout and the field types must stay in step.
    target.mImgPoster = Utils.findRequiredViewAsType(source, R.id.search_list_item_poster, "field 'mImgPoster'", ComiImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.search_list_item_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtAuthor = Utils.findRequiredViewAsType(source, R.id.search_list_item_author, "field 'mTxtAuthor'", TextView.class);
    target.mTxtDesc = Utils.findRequiredViewAsType(source, R.id.search_list_item_desc, "field 'mTxtDesc'", TextView.class);
    // The favor button is both a field and a click source, while the row layout is only a click
    // source; both views are kept so unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.search_list_item_btn_favor, "field 'mBtnFavor' and method 'handleClick'");
    target.mBtnFavor = Utils.castView(view, R.id.search_list_item_btn_favor, "field 'mBtnFavor'", Button.class);
    view2131232126 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mImgPlay = Utils.findRequiredViewAsType(source, R.id.search_list_item_img_play, "field 'mImgPlay'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.search_list_item_layout, "method 'handleClick'");
    view2131232129 = view;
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
    SearchResultView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgPoster = null;
    target.mTxtTitle = null;
    target.mTxtAuthor = null;
    target.mTxtDesc = null;
    target.mBtnFavor = null;
    target.mImgPlay = null;

    view2131232126.setOnClickListener(null);
    view2131232126 = null;
    view2131232129.setOnClickListener(null);
    view2131232129 = null;
  }
}
