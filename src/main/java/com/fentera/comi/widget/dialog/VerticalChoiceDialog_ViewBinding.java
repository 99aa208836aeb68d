/*
 * Wires a VerticalChoiceDialog to its views by filling the dialog's nine view fields from its view
 * tree and attaching click listeners to the three choice rows that call handleClick. It keeps the
 * row views so that unbind can later detach those listeners and null every field, after which the
 * binding cannot be used again.
 */
package com.fentera.comi.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class VerticalChoiceDialog_ViewBinding implements Unbinder {
  private VerticalChoiceDialog target;

  /**
   * Kept only so that unbind can remove the click listeners set on the three rows.
   */
  private View viewChoice1;
  private View viewChoice2;
  private View viewChoice3;

  @UiThread
  public VerticalChoiceDialog_ViewBinding(VerticalChoiceDialog target) {
    // Searches the dialog window's whole view tree, so setContentView must have run before this
    // constructor or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerticalChoiceDialog_ViewBinding(final VerticalChoiceDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field and method in that exception's message.
    view = Utils.findRequiredView(source, R.id.dialog_v_choice_1, "field 'mLayoutChoice1' and method 'handleClick'");
    target.mLayoutChoice1 = Utils.castView(view, R.id.dialog_v_choice_1, "field 'mLayoutChoice1'", RelativeLayout.class);
    this.viewChoice1 = view;
    // The debouncing listener ignores a click that comes in rapid succession after another, so a
    // quick double tap on a row produces a single handleClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_v_choice_2, "field 'mLayoutChoice2' and method 'handleClick'");
    target.mLayoutChoice2 = Utils.castView(view, R.id.dialog_v_choice_2, "field 'mLayoutChoice2'", RelativeLayout.class);
    this.viewChoice2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_v_choice_3, "field 'mLayoutChoice3' and method 'handleClick'");
    target.mLayoutChoice3 = Utils.castView(view, R.id.dialog_v_choice_3, "field 'mLayoutChoice3'", RelativeLayout.class);
    this.viewChoice3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleClick(clickedView);
      }
    });
    // Each text and image view is looked up and type-checked in one step, so a view of the wrong
    // class raises an exception here rather than a failed cast later.
    target.mTxtChoice1 = Utils.findRequiredViewAsType(source, R.id.dialog_v_choice_txt_1, "field 'mTxtChoice1'", TextView.class);
    target.mTxtChoice2 = Utils.findRequiredViewAsType(source, R.id.dialog_v_choice_txt_2, "field 'mTxtChoice2'", TextView.class);
    target.mTxtChoice3 = Utils.findRequiredViewAsType(source, R.id.dialog_v_choice_txt_3, "field 'mTxtChoice3'", TextView.class);
    target.mImgChoice1 = Utils.findRequiredViewAsType(source, R.id.dialog_v_choice_img_1, "field 'mImgChoice1'", ImageView.class);
    target.mImgChoice2 = Utils.findRequiredViewAsType(source, R.id.dialog_v_choice_img_2, "field 'mImgChoice2'", ImageView.class);
    target.mImgChoice3 = Utils.findRequiredViewAsType(source, R.id.dialog_v_choice_img_3, "field 'mImgChoice3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerticalChoiceDialog target = this.target;
    // A second unbind call fails here, before anything is cleared, because the first call nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutChoice1 = null;
    target.mLayoutChoice2 = null;
    target.mLayoutChoice3 = null;
    target.mTxtChoice1 = null;
    target.mTxtChoice2 = null;
    target.mTxtChoice3 = null;
    target.mImgChoice1 = null;
    target.mImgChoice2 = null;
    target.mImgChoice3 = null;

    // Removing the listeners stops taps on the retained row views from reaching a dialog whose
    // fields are now null.
    viewChoice1.setOnClickListener(null);
    viewChoice1 = null;
    viewChoice2.setOnClickListener(null);
    viewChoice2 = null;
    viewChoice3.setOnClickListener(null);
    viewChoice3 = null;
  }
}
