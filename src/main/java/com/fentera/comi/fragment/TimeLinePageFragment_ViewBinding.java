/*
 * Stores the time line page's ListView in the fragment's field when a layout is bound, and clears
 * that field on unbind. A second call to unbind throws.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class TimeLinePageFragment_ViewBinding implements Unbinder {
  private TimeLinePageFragment target;

  @UiThread
  public TimeLinePageFragment_ViewBinding(TimeLinePageFragment target, View source) {
    this.target = target;

    // The lookup is required, so a layout without this id, or one whose view here is not a
    // ListView, fails at bind time.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_coim_timeline, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLinePageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
