/*
 * Assigns the child views of a TimeLineListItemView to its fields and later clears them. The
 * constructor finds each view by resource id under a source view; unbind nulls every field and
 * drops the target, so each binding may be unbound only once.
 */
package com.fentera.comi.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class TimeLineListItemView_ViewBinding implements Unbinder {
  private TimeLineListItemView target;

  @UiThread
  public TimeLineListItemView_ViewBinding(TimeLineListItemView target) {
    // Uses the item view itself as the lookup root.
    this(target, target);
  }

  @UiThread
  public TimeLineListItemView_ViewBinding(TimeLineListItemView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not the given class; the quoted text names the
    // field in that error.
    target.mImgPoster = Utils.findRequiredViewAsType(source, R.id.iv_comi_front_cover, "field 'mImgPoster'", ComiImageView.class);
    target.mTxtVertical = Utils.findRequiredViewAsType(source, R.id.tv_left_vertical, "field 'mTxtVertical'", VerticalTextView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_comi_title, "field 'mTxtTitle'", TextView.class);
    target.mImgUp = Utils.findRequiredViewAsType(source, R.id.iv_comi_up, "field 'mImgUp'", ImageView.class);
    target.mTxtAuthor = Utils.findRequiredViewAsType(source, R.id.tv_comi_author, "field 'mTxtAuthor'", TextView.class);
    target.mTxtDesc = Utils.findRequiredViewAsType(source, R.id.tv_comi_describe, "field 'mTxtDesc'", TextView.class);
    target.mTvPraiseCount = Utils.findRequiredViewAsType(source, R.id.tv_praise_count, "field 'mTvPraiseCount'", TextView.class);
    // Kept as a plain View, so no class check applies.
    target.mLayoutMain = Utils.findRequiredView(source, R.id.layout_timeline_main, "field 'mLayoutMain'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineListItemView target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgPoster = null;
    target.mTxtVertical = null;
    target.mTxtTitle = null;
    target.mImgUp = null;
    target.mTxtAuthor = null;
    target.mTxtDesc = null;
    target.mTvPraiseCount = null;
    target.mLayoutMain = null;
  }
}
