/*
 * A bottom bar of three image tabs (home, bookcase, mine) that keeps exactly one tab selected and
 * tells a listener when the tab changes. After inflation it finds its children, makes itself their
 * click listener, then clicks home so home starts selected. That first click happens inside
 * onFinishInflate, so a listener set afterwards does not hear it. Clicking the tab that is already
 * current does nothing.
 */
package com.vellalia.comico.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.icomicohd.comi.R;
import com.vellalia.comico.listener.IBottomBarItemClickListener;

public class BottomBar extends LinearLayout implements View.OnClickListener {
  private ImageView mIv_home;
  private ImageView mIv_bookcase;
  private ImageView mIv_mine;
  private IBottomBarItemClickListener mListener;
  /**
   * -1 matches no view id, so the first click always passes the repeat check.
   */
  private int mCurrentTabId = -1;

  public BottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * set the listener for bottom item click
   * @param listener see {@link IBottomBarItemClickListener}
   */
  public void setIBottomBarItemClickListener(IBottomBarItemClickListener listener){
    mListener = listener;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initView();
    findViewById(R.id.iv_home).performClick();
  }

  private void initView() {
    mIv_home = (ImageView) findViewById(R.id.iv_home);
    mIv_home.setOnClickListener(this);

    mIv_bookcase = (ImageView) findViewById(R.id.iv_bookcase);
    mIv_bookcase.setOnClickListener(this);
    mIv_mine = (ImageView) findViewById(R.id.iv_mine);
    mIv_mine.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    // A repeat click on the current tab neither notifies the listener nor changes selection.
    if(mCurrentTabId == v.getId()) return;
    mCurrentTabId = v.getId();
    defaultIndicator();
    // The listener is told the view id before the new tab is marked selected.
    if(mListener!=null) mListener.onItemClicked(v.getId());
    switch (v.getId()) {
      case R.id.iv_home:
        mIv_home.setSelected(true);
        break;
      case R.id.iv_bookcase:
        mIv_bookcase.setSelected(true);
        break;
      case R.id.iv_mine:
        mIv_mine.setSelected(true);
        break;
    }
  }

  /**
   * Clears all three so that only the tab set in onClick ends up selected.
   */
  private void defaultIndicator() {
    mIv_home.setSelected(false);
    mIv_bookcase.setSelected(false);
    mIv_mine.setSelected(false);
  }
}
