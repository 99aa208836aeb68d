/*
 * Looks up the views of a PostInfoBottomView inside a source view, stores them in the target's
 * fields, and sends clicks from five of them to the target's single onClick method. The
 * constructor does every lookup and wires every listener in one pass, and each required lookup
 * through Utils fails when an id is missing or the view has the wrong type. The five clickable
 * views are also kept in this object's own fields so that unbind can detach their listeners.
 * unbind clears the target's fields and those listeners, and a second call throws.
 */
package com.fentera.comi.view.post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.UserAvatarView;

public class PostInfoBottomView_ViewBinding implements Unbinder {
  /**
   * Held until unbind sets it to null, which is how unbind detects a repeated call.
   */
  private PostInfoBottomView target;

  /**
   * Each of these five fields keeps one view that received a click listener, so unbind can remove
   * that listener without looking the view up again.
   */
  private View view2131231753;

  private View view2131231752;

  private View view2131231762;

  private View view2131231402;

  private View view2131231403;

  /**
   * Passes the target as the source, so the lookups search the target's own view tree.
   */
  @UiThread
  public PostInfoBottomView_ViewBinding(PostInfoBottomView target) {
    this(target, target);
  }

  @UiThread
  public PostInfoBottomView_ViewBinding(final PostInfoBottomView target, View source) {
    this.target = target;

    // Scratch variable for each clickable view, which is both stored in a target field and kept
    // here for unbind.
    View view;
    target.mTvComicTitle = Utils.findRequiredViewAsType(source, R.id.post_detail_comic_title, "field 'mTvComicTitle'", TextView.class);
    target.mTvComicSubtitle = Utils.findRequiredViewAsType(source, R.id.post_detail_comic_subtitle, "field 'mTvComicSubtitle'", TextView.class);
    target.mTvPostTime = Utils.findRequiredViewAsType(source, R.id.post_detail_time, "field 'mTvPostTime'", TextView.class);
    // The comic layout is stored as a plain View, so no cast is needed; the description names both
    // the field and the method so an error for a missing id mentions both.
    view = Utils.findRequiredView(source, R.id.post_detail_comic_layout, "field 'mLayoutComic' and method 'onClick'");
    target.mLayoutComic = view;
    view2131231753 = view;
    // DebouncingOnClickListener delivers clicks through doClick; every wired view calls the same
    // target.onClick, which must tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutProduct = Utils.findRequiredViewAsType(source, R.id.post_detail_product_info, "field 'mLayoutProduct'", RelativeLayout.class);
    target.mTxtSold = Utils.findRequiredViewAsType(source, R.id.post_detail_sold, "field 'mTxtSold'", TextView.class);
    target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.post_detail_price, "field 'mTxtPrice'", TextView.class);
    target.mImgLoading = Utils.findRequiredViewAsType(source, R.id.post_detail_loading, "field 'mImgLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.post_detail_btn_buy, "field 'mBtnBuy' and method 'onClick'");
    // castView checks that the view already found is a Button before storing it, while the
    // listener below is attached to the uncast reference.
    target.mBtnBuy = Utils.castView(view, R.id.post_detail_btn_buy, "field 'mBtnBuy'", Button.class);
    view2131231752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutRewardUsers = Utils.findRequiredViewAsType(source, R.id.post_detail_layout_reward_users, "field 'mLayoutRewardUsers'", LinearLayout.class);
    target.mTvRewardPrice = Utils.findRequiredViewAsType(source, R.id.post_detail_tv_reward_price, "field 'mTvRewardPrice'", TextView.class);
    target.mTvRewardTip = Utils.findRequiredViewAsType(source, R.id.post_detail_tv_reward_tip, "field 'mTvRewardTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.post_detail_layout_rewardbtn, "field 'mLayoutRewardBtn' and method 'onClick'");
    target.mLayoutRewardBtn = view;
    view2131231762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvRewardTitle = Utils.findRequiredViewAsType(source, R.id.post_detail_tv_reward_title, "field 'mTvRewardTitle'", TextView.class);
    // The header gap is only needed as a View, so it uses the untyped lookup.
    target.mLayoutCommentHeaderGap = Utils.findRequiredView(source, R.id.layout_comment_header_gap, "field 'mLayoutCommentHeaderGap'");
    target.mLayoutCommentHeader = Utils.findRequiredViewAsType(source, R.id.layout_comment_header, "field 'mLayoutCommentHeader'", ViewGroup.class);
    target.mTvReplyCount = Utils.findRequiredViewAsType(source, R.id.tv_reply_count, "field 'mTvReplyCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_comment_sort_default, "field 'mLayoutCommentSortDefault' and method 'onClick'");
    target.mLayoutCommentSortDefault = Utils.castView(view, R.id.layout_comment_sort_default, "field 'mLayoutCommentSortDefault'", ViewGroup.class);
    view2131231402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvCommentSortDefault = Utils.findRequiredViewAsType(source, R.id.tv_comment_sort_default, "field 'mTvCommentSortDefault'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_comment_sort_hot, "field 'mLayoutCommentSortHot' and method 'onClick'");
    target.mLayoutCommentSortHot = Utils.castView(view, R.id.layout_comment_sort_hot, "field 'mLayoutCommentSortHot'", ViewGroup.class);
    view2131231403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The ten reward avatar views are gathered, in the order user1 to user10, into one list, so
    // the target can reach them by index; every one is required, and each error description names
    // the same list field.
    target.mAvatarViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user1, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user2, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user3, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user4, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user5, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user6, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user7, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user8, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user9, "field 'mAvatarViews'", UserAvatarView.class), 
        Utils.findRequiredViewAsType(source, R.id.post_detail_reward_user10, "field 'mAvatarViews'", UserAvatarView.class));
  }

  /**
   * Clears the target's fields first, then removes the five click listeners, so views that outlive
   * the target no longer call into it.
   */
  @Override
  @CallSuper
  public void unbind() {
    PostInfoBottomView target = this.target;
    // On a second call target is already null, so this throws before touching the listener fields
    // that the first call set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvComicTitle = null;
    target.mTvComicSubtitle = null;
    target.mTvPostTime = null;
    target.mLayoutComic = null;
    target.mLayoutProduct = null;
    target.mTxtSold = null;
    target.mTxtPrice = null;
    target.mImgLoading = null;
    target.mBtnBuy = null;
    target.mLayoutRewardUsers = null;
    target.mTvRewardPrice = null;
    target.mTvRewardTip = null;
    target.mLayoutRewardBtn = null;
    target.mTvRewardTitle = null;
    target.mLayoutCommentHeaderGap = null;
    target.mLayoutCommentHeader = null;
    target.mTvReplyCount = null;
    target.mLayoutCommentSortDefault = null;
    target.mTvCommentSortDefault = null;
    target.mLayoutCommentSortHot = null;
    target.mAvatarViews = null;

    // Setting the listener to null drops the anonymous listener, which holds a reference to the
    // target.
    view2131231753.setOnClickListener(null);
    view2131231753 = null;
    view2131231752.setOnClickListener(null);
    view2131231752 = null;
    view2131231762.setOnClickListener(null);
    view2131231762 = null;
    view2131231402.setOnClickListener(null);
    view2131231402 = null;
    view2131231403.setOnClickListener(null);
    view2131231403 = null;
  }
}
