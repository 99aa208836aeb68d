/*
 * Wires a ReplyItemView's fields to the views of its layout and later clears them, through Butter
 * Knife's Unbinder interface. The two-argument constructor looks up fourteen views by resource id
 * under the source view and assigns each to the matching field of the target. unbind sets the same
 * fields back to null and can succeed only once per binding.
 */
package com.fentera.comi.view.post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.NetNinePatchView;
import com.fentera.comi.widget.UserAvatarView;

public class ReplyItemView_ViewBinding implements Unbinder {
  private ReplyItemView target;

  @UiThread
  public ReplyItemView_ViewBinding(ReplyItemView target) {
    // Uses the target itself as the root of the search, so every id must be found within the
    // target's own view tree.
    this(target, target);
  }

  @UiThread
  public ReplyItemView_ViewBinding(ReplyItemView target, View source) {
    // Kept only so unbind can reach the fields; a null value marks the binding as already cleared.
    this.target = target;

    // Each lookup throws when the id is absent under source or the view has another type, and the
    // quoted text names the field in that error; the first failing lookup stops the binding.
    target.mTvReplyTxt = Utils.findRequiredViewAsType(source, R.id.post_reply_txt, "field 'mTvReplyTxt'", TextView.class);
    target.mTvPraise = Utils.findRequiredViewAsType(source, R.id.post_reply_praise, "field 'mTvPraise'", TextView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.post_reply_author, "field 'mTvUserName'", TextView.class);
    target.mTvReplyTime = Utils.findRequiredViewAsType(source, R.id.post_reply_time, "field 'mTvReplyTime'", TextView.class);
    target.mImgPraise = Utils.findRequiredViewAsType(source, R.id.post_reply_praise_img, "field 'mImgPraise'", ImageView.class);
    target.mTvFloor = Utils.findRequiredViewAsType(source, R.id.post_reply_floor, "field 'mTvFloor'", TextView.class);
    target.mTvReplyRefInfo = Utils.findRequiredViewAsType(source, R.id.post_reply_replyinfo, "field 'mTvReplyRefInfo'", TextView.class);
    target.mUserAvatarView = Utils.findRequiredViewAsType(source, R.id.post_reply_avatar, "field 'mUserAvatarView'", UserAvatarView.class);
    target.mTxtHideID = Utils.findRequiredViewAsType(source, R.id.post_reply_hide_id, "field 'mTxtHideID'", TextView.class);
    target.mIvIdentity = Utils.findRequiredViewAsType(source, R.id.post_reply_iv_identity, "field 'mIvIdentity'", ImageView.class);
    target.mIvLevelBorder = Utils.findRequiredViewAsType(source, R.id.post_reply_bg, "field 'mIvLevelBorder'", NetNinePatchView.class);
    target.mTvLevel = Utils.findRequiredViewAsType(source, R.id.post_reply_level, "field 'mTvLevel'", TextView.class);
    target.mIvVip = Utils.findRequiredViewAsType(source, R.id.post_reply_author_vip, "field 'mIvVip'", ImageView.class);
    // The field is filled with a PostLongImageView, so the view at this id in the layout must be
    // of that type.
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.post_reply_iv_image, "field 'mIvImage'", PostLongImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReplyItemView target = this.target;
    // A second call finds this.target already nulled below and stops here, before touching any
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound field of the target reads null, so the item's code must not use
    // them once unbound.
    target.mTvReplyTxt = null;
    target.mTvPraise = null;
    target.mTvUserName = null;
    target.mTvReplyTime = null;
    target.mImgPraise = null;
    target.mTvFloor = null;
    target.mTvReplyRefInfo = null;
    target.mUserAvatarView = null;
    target.mTxtHideID = null;
    target.mIvIdentity = null;
    target.mIvLevelBorder = null;
    target.mTvLevel = null;
    target.mIvVip = null;
    target.mIvImage = null;
  }
}
