/*
 * Binds UserListTitle's main title TextView by id when constructed and clears it on unbind. The
 * first unbind nulls the stored target, so a repeat throws IllegalStateException.
 */
package com.fentera.comi.view.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class UserListTitle_ViewBinding implements Unbinder {
  private UserListTitle target;

  @UiThread
  public UserListTitle_ViewBinding(UserListTitle target) {
    this(target, target);
  }

  @UiThread
  public UserListTitle_ViewBinding(UserListTitle target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView, instead of leaving the field
    // null.
    target.mTxtTitleMain = Utils.findRequiredViewAsType(source, R.id.author_list_title_txt_main, "field 'mTxtTitleMain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserListTitle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTitleMain = null;
  }
}
