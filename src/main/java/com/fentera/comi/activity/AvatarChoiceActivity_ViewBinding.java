/*
 * Connects an AvatarChoiceActivity to its layout by looking up the title bar and recycler view by
 * id and storing them in the activity's fields. No click listeners are attached here, because item
 * clicks are handled by the activity's own view holders. unbind clears both fields, and a second
 * call throws because target is already null.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class AvatarChoiceActivity_ViewBinding implements Unbinder {
  private AvatarChoiceActivity target;

  @UiThread
  public AvatarChoiceActivity_ViewBinding(AvatarChoiceActivity target) {
    // The decor view is the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AvatarChoiceActivity_ViewBinding(AvatarChoiceActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.avatar_choice_titlebar, "field 'mTitleBar'", ComiTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.avatar_choice_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarChoiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
