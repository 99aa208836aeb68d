/*
 * Binds the user info activity's views into its fields and routes clicks on eleven views to the
 * activity's single handleClick method, which has to tell them apart by the clicked view. Four
 * views are both stored in a field and clickable. The other seven are clickable only and are kept
 * in private fields here just so unbind can detach their listeners. Binding runs once in the
 * constructor against a root view. Unbind reverses it by nulling the activity's fields and
 * removing every listener, and it throws if called a second time.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.UserAvatarView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  /**
   * Each field holds one clicked view so unbind can clear its listener; the names are used as they
   * stand and must stay paired with the setOnClickListener calls in the constructor and the
   * matching lines in unbind.
   */
  private View view7f090492;
  private View view7f0904a2;
  private View view7f090493;
  private View view7f090311;
  private View view7f0902ea;
  private View view7f0902df;
  private View view7f0902eb;
  private View view7f0902ff;
  private View view7f090301;
  private View view7f09031d;
  private View view7f080674;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // The window's decor view is the search root, so the content view has to be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    // Reused for every clickable view: it is found once, cast into the activity's field where
    // there is one, remembered in its private field, then given a listener.
    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.user_info_titlebar, "field 'mTitleBar'", ComiTitleBar.class);
    // findRequiredView only checks that the view is present; castView then checks its type, so a
    // missing id and a wrong widget class fail with different messages, each naming the field.
    view = Utils.findRequiredView(source, R.id.user_info_nickname_txt, "field 'mTxtNickName' and method 'handleClick'");
    target.mTxtNickName = Utils.castView(view, R.id.user_info_nickname_txt, "field 'mTxtNickName'", EditText.class);
    view7f090492 = view;
    // The debouncing listener drops further clicks until the main thread re-enables it after the
    // current one, so a fast double tap reaches handleClick once. The anonymous class captures
    // target, which is why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.user_info_avatar_icon, "field 'mAvatar'", UserAvatarView.class);
    view = Utils.findRequiredView(source, R.id.user_info_commit, "field 'mLayoutCommit' and method 'handleClick'");
    target.mLayoutCommit = Utils.castView(view, R.id.user_info_commit, "field 'mLayoutCommit'", RelativeLayout.class);
    view7f0904a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mTxtCommit = Utils.findRequiredViewAsType(source, R.id.user_info_commit_txt, "field 'mTxtCommit'", TextView.class);
    target.mProgressCommit = Utils.findRequiredViewAsType(source, R.id.user_info_commit_progress, "field 'mProgressCommit'", ProgressBar.class);
    target.mTxtBirthday = Utils.findRequiredViewAsType(source, R.id.user_info_birthday_state, "field 'mTxtBirthday'", TextView.class);
    target.mTxtGender = Utils.findRequiredViewAsType(source, R.id.user_info_gender_state, "field 'mTxtGender'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_info_desc_edit, "field 'mTxtDesc' and method 'handleClick'");
    target.mTxtDesc = Utils.castView(view, R.id.user_info_desc_edit, "field 'mTxtDesc'", EditText.class);
    view7f090493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_desc_count, "field 'mTxtDescCount' and method 'handleClick'");
    target.mTxtDescCount = Utils.castView(view, R.id.user_info_desc_count, "field 'mTxtDescCount'", TextView.class);
    view7f090311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mImgShowSubscribe = Utils.findRequiredViewAsType(source, R.id.user_info_show_subscribe_selector, "field 'mImgShowSubscribe'", ImageView.class);
    // From here on the views have no field on the activity, so handleClick sees only the view
    // passed as p0 and must branch on its id.
    view = Utils.findRequiredView(source, R.id.user_info_nickname_layout, "method 'handleClick'");
    view7f0902ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_nickname_pen, "method 'handleClick'");
    view7f0902df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_avatar_layout, "method 'handleClick'");
    view7f0902eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_gender_layout, "method 'handleClick'");
    view7f0902ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_birthday_layout, "method 'handleClick'");
    view7f090301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_desc_layout, "method 'handleClick'");
    view7f09031d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_show_subscribe_layout, "method 'handleClick'");
    view7f080674 = view;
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
    UserInfoActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call fails
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mTxtNickName = null;
    target.mAvatar = null;
    target.mLayoutCommit = null;
    target.mTxtCommit = null;
    target.mProgressCommit = null;
    target.mTxtBirthday = null;
    target.mTxtGender = null;
    target.mTxtDesc = null;
    target.mTxtDescCount = null;
    target.mImgShowSubscribe = null;

    // These views outlive the unbinding, so their listeners are removed to stop later clicks from
    // calling handleClick on the activity and to release the captured reference to it.
    view7f090492.setOnClickListener(null);
    view7f090492 = null;
    view7f0904a2.setOnClickListener(null);
    view7f0904a2 = null;
    view7f090493.setOnClickListener(null);
    view7f090493 = null;
    view7f090311.setOnClickListener(null);
    view7f090311 = null;
    view7f0902ea.setOnClickListener(null);
    view7f0902ea = null;
    view7f0902df.setOnClickListener(null);
    view7f0902df = null;
    view7f0902eb.setOnClickListener(null);
    view7f0902eb = null;
    view7f0902ff.setOnClickListener(null);
    view7f0902ff = null;
    view7f090301.setOnClickListener(null);
    view7f090301 = null;
    view7f09031d.setOnClickListener(null);
    view7f09031d = null;
    view7f080674.setOnClickListener(null);
    view7f080674 = null;
  }
}
