/*
 * Wires the developer tools screen's views to the fields of DevToolsActivity, and sends their
 * clicks and long clicks to the activity's handleClick and handleLongClick. The constructor finds
 * each view by ID under a source view and stores it in the activity. For each view that gets a
 * listener, it also keeps the view in a private field of its own. unbind uses those private fields
 * to detach every listener it attached and nulls every activity field it set. Construction needs
 * an inflated layout, and unbind may run only once per instance.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class DevToolsActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets this to null, so a second unbind call throws.
   */
  private DevToolsActivity target;

  /**
   * Each view field below holds a view that received a listener, so unbind can remove that
   * listener without searching for the view again.
   */
  private View view2131231075;

  private View view2131231065;

  private View view2131231071;

  private View view2131231079;

  private View view2131231067;

  private View view2131231074;

  private View view2131231064;

  private View view2131231072;

  private View view2131231073;

  private View view2131231070;

  private View view2131231078;

  private View view2131231082;

  @UiThread
  public DevToolsActivity_ViewBinding(DevToolsActivity target) {
    // Uses the window's decor view as the search root, so any ID inside the activity's content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired lookup throws with its description text if the ID is missing. Each cast
   * throws if the view has another type. A layout change that drops or retypes a view therefore
   * fails here instead of later.
   */
  @UiThread
  public DevToolsActivity_ViewBinding(final DevToolsActivity target, View source) {
    this.target = target;

    View view;
    // The title bar is bound only as a field, with no listener, so it has no private copy.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.dev_titlebar, "field 'mComiTitleBar'", ComiTitleBar.class);
    // The description string names every field and method bound to this ID and is used only in the
    // exception message if the lookup fails.
    view = Utils.findRequiredView(source, R.id.dev_device_id_value, "field 'mTxtDeviceID' and method 'handleClick'");
    target.mTxtDeviceID = Utils.castView(view, R.id.dev_device_id_value, "field 'mTxtDeviceID'", TextView.class);
    view2131231075 = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself, so a quick double
    // tap calls handleClick once. The anonymous class captures target, which is why unbind must
    // detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_ccid_value, "field 'mTxtCCID', method 'handleClick', and method 'handleLongClick'");
    target.mTxtCCID = Utils.castView(view, R.id.dev_ccid_value, "field 'mTxtCCID'", TextView.class);
    view2131231065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // The long-click result is whatever handleLongClick returns. Returning true consumes the
    // press, so the platform does not also deliver a click.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.handleLongClick(p0);
      }
    });
    // The URL, port and see-all inputs get no listeners here, so they have no private copy and
    // unbind only nulls their activity fields.
    target.mTxtURL = Utils.findRequiredViewAsType(source, R.id.dev_open_browser_value, "field 'mTxtURL'", EditText.class);
    view = Utils.findRequiredView(source, R.id.dev_channel_id_value, "field 'mTxtChannelID', method 'handleClick', and method 'handleLongClick'");
    target.mTxtChannelID = Utils.castView(view, R.id.dev_channel_id_value, "field 'mTxtChannelID'", TextView.class);
    view2131231071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.handleLongClick(p0);
      }
    });
    target.mTxtChangePort = Utils.findRequiredViewAsType(source, R.id.dev_change_port, "field 'mTxtChangePort'", TextView.class);
    target.mTxtChangePortValue = Utils.findRequiredViewAsType(source, R.id.dev_change_port_value, "field 'mTxtChangePortValue'", EditText.class);
    target.mTxtSeeAllValue = Utils.findRequiredViewAsType(source, R.id.dev_see_all_value, "field 'mTxtSeeAllValue'", EditText.class);
    view = Utils.findRequiredView(source, R.id.dev_open_browser_clear, "field 'mImgClearUrl' and method 'handleClick'");
    target.mImgClearUrl = Utils.castView(view, R.id.dev_open_browser_clear, "field 'mImgClearUrl'", ImageView.class);
    view2131231079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_change_port_btn, "field 'mBtnChangePort' and method 'handleClick'");
    target.mBtnChangePort = Utils.castView(view, R.id.dev_change_port_btn, "field 'mBtnChangePort'", Button.class);
    view2131231067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // The row views below get listeners but no activity field. handleClick receives the clicked
    // view and must tell the device ID row from its value text, because both go to the same
    // method.
    view = Utils.findRequiredView(source, R.id.dev_device_id, "method 'handleClick'");
    view2131231074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_ccid, "method 'handleClick' and method 'handleLongClick'");
    view2131231064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.handleLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_clear_all, "method 'handleClick'");
    view2131231072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_clear_all_value, "method 'handleClick'");
    view2131231073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_channel_id, "method 'handleClick' and method 'handleLongClick'");
    view2131231070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.handleLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_open_browser_btn, "method 'handleClick'");
    view2131231078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_see_all_btn, "method 'handleClick'");
    view2131231082 = view;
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
    // Copies the target into a local and nulls the field before clearing anything. A repeated call
    // then fails fast with IllegalStateException instead of writing to a released activity.
    DevToolsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields lets the views be collected even if the activity object lives
    // on.
    target.mComiTitleBar = null;
    target.mTxtDeviceID = null;
    target.mTxtCCID = null;
    target.mTxtURL = null;
    target.mTxtChannelID = null;
    target.mTxtChangePort = null;
    target.mTxtChangePortValue = null;
    target.mTxtSeeAllValue = null;
    target.mImgClearUrl = null;
    target.mBtnChangePort = null;

    // Listeners are removed before the private references are dropped. The anonymous listeners
    // capture the activity, so a view that outlives this binding would otherwise still call into
    // it.
    view2131231075.setOnClickListener(null);
    view2131231075 = null;
    view2131231065.setOnClickListener(null);
    view2131231065.setOnLongClickListener(null);
    view2131231065 = null;
    view2131231071.setOnClickListener(null);
    view2131231071.setOnLongClickListener(null);
    view2131231071 = null;
    view2131231079.setOnClickListener(null);
    view2131231079 = null;
    view2131231067.setOnClickListener(null);
    view2131231067 = null;
    view2131231074.setOnClickListener(null);
    view2131231074 = null;
    view2131231064.setOnClickListener(null);
    view2131231064.setOnLongClickListener(null);
    view2131231064 = null;
    view2131231072.setOnClickListener(null);
    view2131231072 = null;
    view2131231073.setOnClickListener(null);
    view2131231073 = null;
    view2131231070.setOnClickListener(null);
    view2131231070.setOnLongClickListener(null);
    view2131231070 = null;
    view2131231078.setOnClickListener(null);
    view2131231078 = null;
    view2131231082.setOnClickListener(null);
    view2131231082 = null;
  }
}
