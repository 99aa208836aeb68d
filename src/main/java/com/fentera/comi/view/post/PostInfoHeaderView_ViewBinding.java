/*
 * Binds the author and praise views of a PostInfoHeaderView into its fields and sends clicks from
 * six views to its onClick, keeping those six views so that unbind can detach their listeners. The
 * constructor does every lookup and fails on a missing id or a wrong view type. unbind clears the
 * fields and listeners, and throws if it is called a second time.
 */
package com.fentera.comi.view.post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.UserAvatarView;

public class PostInfoHeaderView_ViewBinding implements Unbinder {
  private PostInfoHeaderView target;

  /**
   * Each of these six fields keeps one view that received a listener; the last one belongs to the
   * praise layout, which has no field in the target.
   */
  private View view2131231749;

  private View view2131231751;

  private View view2131231759;

  private View view2131231748;

  private View view2131231750;

  private View view2131231426;

  /**
   * Passes the target as the source, so the lookups search the target's own children.
   */
  @UiThread
  public PostInfoHeaderView_ViewBinding(PostInfoHeaderView target) {
    this(target, target);
  }

  @UiThread
  public PostInfoHeaderView_ViewBinding(final PostInfoHeaderView target, View source) {
    this.target = target;

    View view;
    // Each clickable view is found once, cast and stored in the target, then given a listener that
    // calls target.onClick, which chooses the action by view id.
    view = Utils.findRequiredView(source, R.id.post_detail_author_title, "field 'mTvAuthorName' and method 'onClick'");
    target.mTvAuthorName = Utils.castView(view, R.id.post_detail_author_title, "field 'mTvAuthorName'", TextView.class);
    view2131231749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The praise count text and the praise icon get no listener, so praise taps reach onClick only
    // through the praise layout bound below.
    target.mTvPraiseCount = Utils.findRequiredViewAsType(source, R.id.post_detail_praise, "field 'mTvPraiseCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.post_detail_avatar, "field 'mAvatarView' and method 'onClick'");
    target.mAvatarView = Utils.castView(view, R.id.post_detail_avatar, "field 'mAvatarView'", UserAvatarView.class);
    view2131231751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvPraise = Utils.findRequiredViewAsType(source, R.id.post_detail_praise_img, "field 'mIvPraise'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.post_detail_iv_identity, "field 'mIvIdentity' and method 'onClick'");
    target.mIvIdentity = Utils.castView(view, R.id.post_detail_iv_identity, "field 'mIvIdentity'", ImageView.class);
    view2131231759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_detail_author_level, "field 'mTvLevel' and method 'onClick'");
    target.mTvLevel = Utils.castView(view, R.id.post_detail_author_level, "field 'mTvLevel'", TextView.class);
    view2131231748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_detail_author_vip, "field 'mIvVip' and method 'onClick'");
    target.mIvVip = Utils.castView(view, R.id.post_detail_author_vip, "field 'mIvVip'", ImageView.class);
    view2131231750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound only for its click, so the description names just the method and nothing is stored in
    // the target.
    view = Utils.findRequiredView(source, R.id.layout_post_detail_praise, "method 'onClick'");
    view2131231426 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the seven target fields, then detaches each of the six listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    PostInfoHeaderView target = this.target;
    // Stops a second call before it reaches the listener fields, which the first call already set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAuthorName = null;
    target.mTvPraiseCount = null;
    target.mAvatarView = null;
    target.mIvPraise = null;
    target.mIvIdentity = null;
    target.mTvLevel = null;
    target.mIvVip = null;

    view2131231749.setOnClickListener(null);
    view2131231749 = null;
    view2131231751.setOnClickListener(null);
    view2131231751 = null;
    view2131231759.setOnClickListener(null);
    view2131231759 = null;
    view2131231748.setOnClickListener(null);
    view2131231748 = null;
    view2131231750.setOnClickListener(null);
    view2131231750 = null;
    view2131231426.setOnClickListener(null);
    view2131231426 = null;
  }
}
