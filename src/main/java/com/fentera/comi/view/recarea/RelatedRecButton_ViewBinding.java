/*
 * Wires RelatedRecButton's views for ButterKnife.bind. The constructor finds the text and image
 * views by id, assigns them to the button's fields, and routes clicks on the button layout to
 * handleClick through a debouncing listener. unbind undoes all of this and may be called only
 * once.
 */
package com.fentera.comi.view.recarea;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class RelatedRecButton_ViewBinding implements Unbinder {
  private RelatedRecButton target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View view2131232085;

  @UiThread
  public RelatedRecButton_ViewBinding(RelatedRecButton target) {
    // The button inflates its layout into itself, so it is both the target and the view searched
    // for ids.
    this(target, target);
  }

  @UiThread
  public RelatedRecButton_ViewBinding(final RelatedRecButton target, View source) {
    this.target = target;

    View view;
    target.mTxtRelatedRec = Utils.findRequiredViewAsType(source, R.id.related_rec_change_txt, "field 'mTxtRelatedRec'", TextView.class);
    target.mImgRelatedRec = Utils.findRequiredViewAsType(source, R.id.related_rec_change_img, "field 'mImgRelatedRec'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.related_rec_button_layout, "method 'handleClick'");
    view2131232085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RelatedRecButton target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtRelatedRec = null;
    target.mImgRelatedRec = null;

    view2131232085.setOnClickListener(null);
    view2131232085 = null;
  }
}
