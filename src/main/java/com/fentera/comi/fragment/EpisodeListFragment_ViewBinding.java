/*
 * Binds EpisodeListFragment's notice bar, its icon and text, the episode recycler list and the
 * empty-state layout into its fields, and sets them back to null on unbind. The constructor needs
 * the inflated hierarchy that holds all five ids and runs on the UI thread.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class EpisodeListFragment_ViewBinding implements Unbinder {
  private EpisodeListFragment target;

  @UiThread
  public EpisodeListFragment_ViewBinding(EpisodeListFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if its id is absent from source or the view is
    // not of the given class, so a layout change fails at bind time.
    target.mLayoutNotice = Utils.findRequiredViewAsType(source, R.id.detailspage_item_notice, "field 'mLayoutNotice'", RelativeLayout.class);
    target.mImgNotice = Utils.findRequiredViewAsType(source, R.id.comic_notice_icon, "field 'mImgNotice'", ComiImageView.class);
    target.mTxtNotice = Utils.findRequiredViewAsType(source, R.id.comic_notice_txt, "field 'mTxtNotice'", TextView.class);
    target.mEpisodeRecyclerView = Utils.findRequiredViewAsType(source, R.id.detailspage_episode_list, "field 'mEpisodeRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.detailspage_episode_empty, "field 'mEmptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodeListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind throws at the check above.
    this.target = null;

    target.mLayoutNotice = null;
    target.mImgNotice = null;
    target.mTxtNotice = null;
    target.mEpisodeRecyclerView = null;
    target.mEmptyView = null;
  }
}
