/*
 * Connects BookCaseFragment to its inflated layout: the constructor looks up each view by id,
 * stores it in the fragment's field and sends clicks from the close, delete, select-all and search
 * views to handleClick. Each click target is also kept in its own field so that unbind can remove
 * its listener. unbind nulls every bound field and those listeners, and a second call throws.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BookCaseFragment_ViewBinding implements Unbinder {
  /**
   * Also acts as the bound/unbound flag: unbind sets it to null, and a later unbind sees that and
   * throws.
   */
  private BookCaseFragment target;

  /**
   * Holds the close view so its click listener can be removed in unbind.
   */
  private View view2131230828;

  /**
   * Holds the delete view so its click listener can be removed in unbind.
   */
  private View view2131230826;

  /**
   * Holds the select-all view so its click listener can be removed in unbind.
   */
  private View view2131230827;

  /**
   * Holds the search view so its click listener can be removed in unbind.
   */
  private View view2131230829;

  @UiThread
  public BookCaseFragment_ViewBinding(final BookCaseFragment target, View source) {
    this.target = target;

    View view;
    target.mViewTab = Utils.findRequiredViewAsType(source, R.id.bookcase_tab, "field 'mViewTab'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.bookcase_viewpager, "field 'mViewPager'", ViewPager.class);
    // A single lookup serves both the mImgClose field and the click binding; the quoted text is
    // only used in the error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.bookcase_close, "field 'mImgClose' and method 'handleClick'");
    target.mImgClose = Utils.castView(view, R.id.bookcase_close, "field 'mImgClose'", ImageView.class);
    view2131230828 = view;
    // The debouncing listener drops a second tap that comes before the first has been handled, so
    // handleClick is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mBtnAreaBackground = Utils.findRequiredView(source, R.id.bookcase_btn_area_bg, "field 'mBtnAreaBackground'");
    target.mBtnAreaLine = Utils.findRequiredView(source, R.id.bookcase_btn_area_line, "field 'mBtnAreaLine'");
    target.mLayoutBtnArea = Utils.findRequiredViewAsType(source, R.id.bookcase_btn_area, "field 'mLayoutBtnArea'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bookcase_btn_delete, "field 'mBtnDelete' and method 'handleClick'");
    target.mBtnDelete = Utils.castView(view, R.id.bookcase_btn_delete, "field 'mBtnDelete'", TextView.class);
    view2131230826 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookcase_btn_select_all, "field 'mBtnSelect' and method 'handleClick'");
    target.mBtnSelect = Utils.castView(view, R.id.bookcase_btn_select_all, "field 'mBtnSelect'", TextView.class);
    view2131230827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // The search view has no field in the fragment, so it is only kept here so that its listener
    // can be removed.
    view = Utils.findRequiredView(source, R.id.bookcase_search, "method 'handleClick'");
    view2131230829 = view;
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
    BookCaseFragment target = this.target;
    // Guards against a second unbind, which would otherwise find the fields below already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTab = null;
    target.mViewPager = null;
    target.mImgClose = null;
    target.mBtnAreaBackground = null;
    target.mBtnAreaLine = null;
    target.mLayoutBtnArea = null;
    target.mBtnDelete = null;
    target.mBtnSelect = null;

    // Removing the listeners drops their references to the fragment once the bindings are cleared.
    view2131230828.setOnClickListener(null);
    view2131230828 = null;
    view2131230826.setOnClickListener(null);
    view2131230826 = null;
    view2131230827.setOnClickListener(null);
    view2131230827 = null;
    view2131230829.setOnClickListener(null);
    view2131230829 = null;
  }
}
