/*
 * Connects a UserInfoView to its layout. The constructor finds the left text, right text and
 * divider-line views by id and stores them in the target's fields. It also sends debounced clicks
 * on the right text to the target's handleClick. unbind undoes this once: it clears the fields and
 * the listener, and a second call throws.
 */
package com.fentera.comi.view.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class UserInfoView_ViewBinding implements Unbinder {
  private UserInfoView target;

  private View txtRightView;

  @UiThread
  public UserInfoView_ViewBinding(UserInfoView target) {
    // Uses the view itself as the search root, so the ids must be inside the target's own
    // children.
    this(target, target);
  }

  @UiThread
  public UserInfoView_ViewBinding(final UserInfoView target, View source) {
    this.target = target;

    target.mTxtLeft = Utils.findRequiredViewAsType(source, R.id.author_info_txt_left, "field 'mTxtLeft'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.author_info_txt_right, "field 'mTxtRight' and method 'handleClick'");
    target.mTxtRight = Utils.castView(view, R.id.author_info_txt_right, "field 'mTxtRight'", TextView.class);
    // Kept so unbind can detach the click listener after the target's mTxtRight field has been
    // nulled.
    txtRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mImgLine = Utils.findRequiredView(source, R.id.author_info_line, "field 'mImgLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first marks this binding as used, so any later unbind fails at
    // the check above.
    this.target = null;

    target.mTxtLeft = null;
    target.mTxtRight = null;
    target.mImgLine = null;

    txtRightView.setOnClickListener(null);
    txtRightView = null;
  }
}
