package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class FullComicActivity_ViewBinding implements Unbinder {
  private FullComicActivity target;

  @UiThread
  public FullComicActivity_ViewBinding(FullComicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FullComicActivity_ViewBinding(FullComicActivity target, View source) {
    this.target = target;

    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.full_comic_titlebar, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mIndexLayout = Utils.findRequiredViewAsType(source, R.id.full_comic_index, "field 'mIndexLayout'", LinearLayout.class);
    target.mIndexWeek = Utils.findRequiredViewAsType(source, R.id.full_comic_update_index_week, "field 'mIndexWeek'", TextView.class);
    target.mIndexDate = Utils.findRequiredViewAsType(source, R.id.full_comic_update_index_date, "field 'mIndexDate'", TextView.class);
    target.mIndexView = Utils.findRequiredViewAsType(source, R.id.full_comic_update_index, "field 'mIndexView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullComicActivity target = this.target;
    // A null target shows the bindings were already cleared, so this second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so the holder stops keeping the activity
    // reachable.
    this.target = null;

    target.mComiTitleBar = null;
    target.mIndexLayout = null;
    target.mIndexWeek = null;
    target.mIndexDate = null;
    target.mIndexView = null;
  }
}
