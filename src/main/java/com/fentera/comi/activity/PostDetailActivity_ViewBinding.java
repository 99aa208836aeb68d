/*
 * Connects PostDetailActivity to its layout. It looks up eight views by id into the activity's
 * fields. The comment-shadow image and the send-reply guide also get debouncing listeners that
 * both forward to the activity's onClick. unbind nulls every field and removes both listeners, and
 * a second call throws.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiEditSendView;
import com.fentera.comi.widget.ComiTitleBar;

public class PostDetailActivity_ViewBinding implements Unbinder {
  private PostDetailActivity target;

  /**
   * These two references exist only so unbind can detach the click listeners.
   */
  private View commentShadowView;
  private View sendGuideView;

  @UiThread
  public PostDetailActivity_ViewBinding(PostDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostDetailActivity_ViewBinding(final PostDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.post_detail_title, "field 'mTitleBar'", ComiTitleBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.post_detail_listview, "field 'mListView'", ListView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.post_detail_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.post_detail_loading, "field 'mLoadingView'", LoadingView.class);
    target.mSendView = Utils.findRequiredViewAsType(source, R.id.post_detail_comment_post, "field 'mSendView'", ComiEditSendView.class);
    // The view is found once as a plain View, then cast to ImageView for the field, and that same
    // View receives the listener. The description string names both the field and the method for
    // the missing-view error.
    view = Utils.findRequiredView(source, R.id.post_detail_comment_shadow, "field 'mIvCommentShadow' and method 'onClick'");
    target.mIvCommentShadow = Utils.castView(view, R.id.post_detail_comment_shadow, "field 'mIvCommentShadow'", ImageView.class);
    commentShadowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The guide layout is stored as a plain View with no cast, since the field only needs View.
    view = Utils.findRequiredView(source, R.id.layout_post_detail_send_reply_guide, "field 'mLayoutSendGuide' and method 'onClick'");
    target.mLayoutSendGuide = view;
    sendGuideView = view;
    // Both listeners call the same onClick, which gets the clicked view and can tell the two apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The praise animation image is bound without a listener, so unbind only has to null its
    // field.
    target.mImgPraiseAnim = Utils.findRequiredViewAsType(source, R.id.post_detail_praise_img_anim, "field 'mImgPraiseAnim'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the guard above.
    this.target = null;

    target.mTitleBar = null;
    target.mListView = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mSendView = null;
    target.mIvCommentShadow = null;
    target.mLayoutSendGuide = null;
    target.mImgPraiseAnim = null;

    // Removing the listeners stops clicks from reaching the activity after its fields are nulled.
    commentShadowView.setOnClickListener(null);
    commentShadowView = null;
    sendGuideView.setOnClickListener(null);
    sendGuideView = null;
  }
}
