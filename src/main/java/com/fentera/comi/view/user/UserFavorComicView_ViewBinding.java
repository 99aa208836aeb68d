/*
 * Connects UserFavorComicView's four child views and its content-area click for ButterKnife,
 * debouncing clicks on that area and forwarding them to target.handleClick. The favor button is
 * bound only as a field, since the view sets its listener in code. unbind clears both the fields
 * and the one stored listener, and it may run only once.
 */
package com.fentera.comi.view.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class UserFavorComicView_ViewBinding implements Unbinder {
  private UserFavorComicView target;

  private View view2131232343;

  @UiThread
  public UserFavorComicView_ViewBinding(UserFavorComicView target) {
    // Used by ButterKnife.bind(this) on the view, so the view itself is searched for its children.
    this(target, target);
  }

  @UiThread
  public UserFavorComicView_ViewBinding(final UserFavorComicView target, View source) {
    this.target = target;

    View view;
    target.mImgPoster = Utils.findRequiredViewAsType(source, R.id.user_comic_poster, "field 'mImgPoster'", ComiImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.user_comic_txt_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtPraiseCount = Utils.findRequiredViewAsType(source, R.id.user_comic_praise_count, "field 'mTxtPraiseCount'", TextView.class);
    target.mBtnFavor = Utils.findRequiredViewAsType(source, R.id.btn_favor, "field 'mBtnFavor'", Button.class);
    // Only the content area is kept in view2131232343, because it is the one view whose listener
    // unbind must clear.
    view = Utils.findRequiredView(source, R.id.user_comic_content, "method 'handleClick'");
    view2131232343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFavorComicView target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgPoster = null;
    target.mTxtTitle = null;
    target.mTxtPraiseCount = null;
    target.mBtnFavor = null;

    view2131232343.setOnClickListener(null);
    view2131232343 = null;
  }
}
