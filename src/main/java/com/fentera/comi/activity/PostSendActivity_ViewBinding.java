/*
 * Looks up the activity's views in a source view, stores them in the activity's fields, and gives
 * five of them click listeners. All five listeners call the same handleClick, which tells them
 * apart by the view passed in. The photo and theme views have only a click handler and no field in
 * the activity, so they are held only here, where unbind can still reach their listeners. unbind
 * reverses the constructor: it clears the activity's fields and every listener, after which the
 * instance can't be used again.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PhotoChoiceView;

/**
 * Binds PostSendActivity's title bar, inputs, photo strip and icons, and sends clicks on the photo,
 * camera, theme and Weibo icons to handleClick.
 */
public class PostSendActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here is how a second unbind is detected.
   */
  private PostSendActivity target;

  /**
   * Each of these five fields holds a clickable view so unbind can detach its listener. They stay
   * set from construction until unbind.
   */
  private View viewPostSendWeiboIcon;

  private View viewPostSendWeiboIconCheck;

  private View viewPostSendCamera;

  private View viewPostSendPhoto;

  private View viewPostSendTheme;

  @UiThread
  public PostSendActivity_ViewBinding(PostSendActivity target) {
    // Looks views up from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostSendActivity_ViewBinding(final PostSendActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source or the view has another
    // type; the quoted text names the field in that error.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.post_send_titlebar, "field 'mTitleBar'", ComiTitleBar.class);
    target.mTxtLength = Utils.findRequiredViewAsType(source, R.id.post_send_txt_lenght, "field 'mTxtLength'", TextView.class);
    target.mEditTextTitle = Utils.findRequiredViewAsType(source, R.id.post_send_edittext_title, "field 'mEditTextTitle'", EditText.class);
    target.mEditTextContent = Utils.findRequiredViewAsType(source, R.id.post_send_edittext_content, "field 'mEditTextContent'", EditText.class);
    target.mPhotoChoiceView = Utils.findRequiredViewAsType(source, R.id.post_send_photos, "field 'mPhotoChoiceView'", PhotoChoiceView.class);
    // The view is found untyped first because the same view both fills mWeiboIcon and gets a
    // listener; castView then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.post_send_weibo_icon, "field 'mWeiboIcon' and method 'handleClick'");
    target.mWeiboIcon = Utils.castView(view, R.id.post_send_weibo_icon, "field 'mWeiboIcon'", ImageView.class);
    viewPostSendWeiboIcon = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first,
    // so a fast double tap calls handleClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_send_weibo_icon_check, "field 'mWeiboCheck' and method 'handleClick'");
    target.mWeiboCheck = Utils.castView(view, R.id.post_send_weibo_icon_check, "field 'mWeiboCheck'", ImageView.class);
    viewPostSendWeiboIconCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_send_camera, "field 'mSendIconCamera' and method 'handleClick'");
    target.mSendIconCamera = Utils.castView(view, R.id.post_send_camera, "field 'mSendIconCamera'", ImageView.class);
    viewPostSendCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // Photo and theme have no field in the activity; they are kept only in this binding for their
    // listeners.
    view = Utils.findRequiredView(source, R.id.post_send_photo, "method 'handleClick'");
    viewPostSendPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_send_theme, "method 'handleClick'");
    viewPostSendTheme = view;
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
    PostSendActivity target = this.target;
    // Bindings can be cleared only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the views; code in the activity that
    // uses them after unbind meets null.
    target.mTitleBar = null;
    target.mTxtLength = null;
    target.mEditTextTitle = null;
    target.mEditTextContent = null;
    target.mPhotoChoiceView = null;
    target.mWeiboIcon = null;
    target.mWeiboCheck = null;
    target.mSendIconCamera = null;

    // Listeners are removed too, because each anonymous listener holds the final target and would
    // otherwise keep the activity reachable through its views.
    viewPostSendWeiboIcon.setOnClickListener(null);
    viewPostSendWeiboIcon = null;
    viewPostSendWeiboIconCheck.setOnClickListener(null);
    viewPostSendWeiboIconCheck = null;
    viewPostSendCamera.setOnClickListener(null);
    viewPostSendCamera = null;
    viewPostSendPhoto.setOnClickListener(null);
    viewPostSendPhoto = null;
    viewPostSendTheme.setOnClickListener(null);
    viewPostSendTheme = null;
  }
}
