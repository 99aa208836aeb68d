/*
 * Wires TitleView's views for ButterKnife.bind. The constructor looks up four child views by id
 * and assigns them to the title view's fields. It then looks up the header layout once, stores it
 * as mRLView and attaches a debouncing listener that calls handleClick. unbind clears all five
 * fields and the listener; a second call throws IllegalStateException.
 */
package com.fentera.comi.view.recarea;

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

public class TitleView_ViewBinding implements Unbinder {
  private TitleView target;

  /**
   * Holds the header layout so unbind can detach its click listener after the target's fields are
   * cleared.
   */
  private View view2131232016;

  @UiThread
  public TitleView_ViewBinding(TitleView target) {
    // TitleView inflates its layout into itself, so it is searched for its own child views.
    this(target, target);
  }

  @UiThread
  public TitleView_ViewBinding(final TitleView target, View source) {
    this.target = target;

    View view;
    target.mTxtMain = Utils.findRequiredViewAsType(source, R.id.rec_titleview_txt_main, "field 'mTxtMain'", TextView.class);
    target.mTxtSub = Utils.findRequiredViewAsType(source, R.id.rec_titleview_txt_sub, "field 'mTxtSub'", TextView.class);
    target.mImgIcon = Utils.findRequiredViewAsType(source, R.id.rec_titleview_icon, "field 'mImgIcon'", ImageView.class);
    target.mTxtMore = Utils.findRequiredViewAsType(source, R.id.rec_titleview_more, "field 'mTxtMore'", TextView.class);
    // One lookup serves both the field and the click handler, so the view TitleView hides is the
    // same one that receives clicks.
    view = Utils.findRequiredView(source, R.id.rec_titleview_layout, "field 'mRLView' and method 'handleClick'");
    target.mRLView = Utils.castView(view, R.id.rec_titleview_layout, "field 'mRLView'", RelativeLayout.class);
    view2131232016 = view;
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
    TitleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtMain = null;
    target.mTxtSub = null;
    target.mImgIcon = null;
    target.mTxtMore = null;
    target.mRLView = null;

    view2131232016.setOnClickListener(null);
    view2131232016 = null;
  }
}
