/*
 * Binds UserOwnComicView's poster, title, description and praise-count views by id. It also
 * attaches a debounced click listener on the content area that forwards to the target's
 * handleClick. unbind clears those four fields and detaches the listener. It may run only once; a
 * repeat throws IllegalStateException.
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
import com.fentera.comi.widget.ComiImageView;

public class UserOwnComicView_ViewBinding implements Unbinder {
  private UserOwnComicView target;

  private View userComicContentView;

  @UiThread
  public UserOwnComicView_ViewBinding(UserOwnComicView target) {
    this(target, target);
  }

  @UiThread
  public UserOwnComicView_ViewBinding(final UserOwnComicView target, View source) {
    this.target = target;

    View view;
    target.mImgPoster = Utils.findRequiredViewAsType(source, R.id.user_comic_poster, "field 'mImgPoster'", ComiImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.user_comic_txt_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtDesc = Utils.findRequiredViewAsType(source, R.id.author_comic_txt_desc, "field 'mTxtDesc'", TextView.class);
    target.mTxtPraiseCount = Utils.findRequiredViewAsType(source, R.id.user_comic_praise_count, "field 'mTxtPraiseCount'", TextView.class);
    // The content area has no field on the target. It is looked up only to attach the click
    // listener, so it is kept in userComicContentView for unbind to release.
    view = Utils.findRequiredView(source, R.id.user_comic_content, "method 'handleClick'");
    userComicContentView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted, so
    // rapid taps start the details screen once.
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
    UserOwnComicView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgPoster = null;
    target.mTxtTitle = null;
    target.mTxtDesc = null;
    target.mTxtPraiseCount = null;

    // Detaching the listener drops its reference to the target, which the anonymous class holds
    // through the final parameter.
    userComicContentView.setOnClickListener(null);
    userComicContentView = null;
  }
}
