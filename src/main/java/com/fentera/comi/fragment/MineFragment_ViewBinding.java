/*
 * Connects MineFragment to its layout. The constructor looks up the list view and the coin
 * animation image by id. unbind sets both fields back to null and throws if it is called a second
 * time.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_mine, "field 'mListView'", ListView.class);
    target.mAnimatorCoin = Utils.findRequiredViewAsType(source, R.id.mine_animator_coin, "field 'mAnimatorCoin'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mAnimatorCoin = null;
  }
}
