/*
 * Binds UserTitleView's background image, avatar, name and intro views by id from the given source
 * view, and unbind nulls all four fields. No click listeners are set here. The stored target is
 * cleared first, so a second unbind throws IllegalStateException.
 */
package com.fentera.comi.view.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.UserAvatarView;

public class UserTitleView_ViewBinding implements Unbinder {
  private UserTitleView target;

  @UiThread
  public UserTitleView_ViewBinding(UserTitleView target) {
    // Searches the target's own children, so the layout must already be inflated into it.
    this(target, target);
  }

  @UiThread
  public UserTitleView_ViewBinding(UserTitleView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong type, so a layout change
    // that drops one fails at bind time.
    target.mImgBackground = Utils.findRequiredViewAsType(source, R.id.author_title_background, "field 'mImgBackground'", ComiImageView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.author_title_avatar, "field 'mAvatar'", UserAvatarView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.author_title_name, "field 'mTxtName'", TextView.class);
    target.mTxtIntro = Utils.findRequiredViewAsType(source, R.id.author_title_intro, "field 'mTxtIntro'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserTitleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBackground = null;
    target.mAvatar = null;
    target.mTxtName = null;
    target.mTxtIntro = null;
  }
}
