/*
 * Connects MineHeaderView's bound fields and click handler to views in its inflated layout. The
 * constructor looks up each required id in the source view, casts it where the field needs a
 * specific type, and stores it in the target's package-visible fields. The five clickable ids get
 * DebouncingOnClickListeners that call target.onClick. unbind then clears those fields and
 * listeners in a single pass.
 */
package com.fentera.comi.view.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.UserAvatarView;

public class MineHeaderView_ViewBinding implements Unbinder {
  private MineHeaderView target;

  /**
   * Views that received click listeners, kept so unbind can detach them; the level and user
   * layouts have no field on the target and are reachable only through these.
   */
  private View mineImgAvatarView;
  private View mineImgCheckinView;
  private View mineTxtCheckinView;
  private View mineLayoutLevelView;
  private View mineLayoutUserView;

  @UiThread
  public MineHeaderView_ViewBinding(MineHeaderView target) {
    // Uses the header itself as the root in which the ids are searched.
    this(target, target);
  }

  @UiThread
  public MineHeaderView_ViewBinding(final MineHeaderView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is missing, so every listed
    // id must exist in the inflated layout.
    view = Utils.findRequiredView(source, R.id.mine_img_avatar, "field 'mIvAvatar' and method 'onClick'");
    target.mIvAvatar = Utils.castView(view, R.id.mine_img_avatar, "field 'mIvAvatar'", UserAvatarView.class);
    mineImgAvatarView = view;
    // The debouncing listener drops clicks that arrive too soon after another one, so rapid taps
    // reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvUserNick = Utils.findRequiredViewAsType(source, R.id.mine_txt_nickname, "field 'mTvUserNick'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mine_loading, "field 'mLoadingView'", MineLoadingView.class);
    view = Utils.findRequiredView(source, R.id.mine_img_checkin, "field 'mBgCheckin' and method 'onClick'");
    // mBgCheckin is declared as a plain View, so it is stored without a cast.
    target.mBgCheckin = view;
    mineImgCheckinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_txt_checkin, "field 'mTvCheckin' and method 'onClick'");
    target.mTvCheckin = Utils.castView(view, R.id.mine_txt_checkin, "field 'mTvCheckin'", TextView.class);
    mineTxtCheckinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mImgVipIcon = Utils.findRequiredViewAsType(source, R.id.mine_img_vip, "field 'mImgVipIcon'", ImageView.class);
    target.mLevelProgressBar = Utils.findRequiredViewAsType(source, R.id.mine_progress_level, "field 'mLevelProgressBar'", ProgressBar.class);
    target.mTvLevel = Utils.findRequiredViewAsType(source, R.id.mine_txt_level, "field 'mTvLevel'", TextView.class);
    target.mImgLevelNarrow = Utils.findRequiredViewAsType(source, R.id.mine_img_level_narrow, "field 'mImgLevelNarrow'", ImageView.class);
    target.mBg = Utils.findRequiredViewAsType(source, R.id.mine_img_bg, "field 'mBg'", ComiImageView.class);
    target.mTvVipCheckin = Utils.findRequiredViewAsType(source, R.id.mine_tv_vip_checkin, "field 'mTvVipCheckin'", TextView.class);
    target.mLayoutIdentity = Utils.findRequiredViewAsType(source, R.id.layout_identity, "field 'mLayoutIdentity'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.mine_layout_level, "method 'onClick'");
    mineLayoutLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_layout_user, "method 'onClick'");
    mineLayoutUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineHeaderView target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatar = null;
    target.mTvUserNick = null;
    target.mLoadingView = null;
    target.mBgCheckin = null;
    target.mTvCheckin = null;
    target.mImgVipIcon = null;
    target.mLevelProgressBar = null;
    target.mTvLevel = null;
    target.mImgLevelNarrow = null;
    target.mBg = null;
    target.mTvVipCheckin = null;
    target.mLayoutIdentity = null;

    // Clearing the listeners removes the views' references to the target through the click
    // callbacks.
    mineImgAvatarView.setOnClickListener(null);
    mineImgAvatarView = null;
    mineImgCheckinView.setOnClickListener(null);
    mineImgCheckinView = null;
    mineTxtCheckinView.setOnClickListener(null);
    mineTxtCheckinView = null;
    mineLayoutLevelView.setOnClickListener(null);
    mineLayoutLevelView = null;
    mineLayoutUserView.setOnClickListener(null);
    mineLayoutUserView = null;
  }
}
