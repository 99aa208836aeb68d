/*
 * About screen that shows the version, hides the website row when the app does not support it, and
 * routes taps on the contact rows. Each contact action tries an external app first and falls back
 * to a browser or to copying the contact to the clipboard. Tapping the version repeatedly counts
 * down mDevToolsTry until the dev tools screen opens. Views and the click method are wired by
 * ButterKnife, so bind must run after setContentView.
 */
package com.fentera.comi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.widget.ComiTitleBar;

/**
 * <p>Show application orientation info, check version info, online communication channels
 * etc.<br>
 */
public class AboutActivity extends BaseActivity {

  @BindView(R.id.about_title)
  ComiTitleBar mComiTitleBar;

  @BindView(R.id.tv_about_version)
  TextView mTvVersion;

  @BindView(R.id.about_item_web)
  RelativeLayout mLayoutWebsite;

  @BindView(R.id.about_item_website_line)
  View mLineWebsite;

  /**
   * Countdown of taps left on the version text before dev tools open. It is reset to 5 on resume
   * and after each launch.
   */
  private int mDevToolsTry = 5;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_about);
    ButterKnife.bind(this);

    mComiTitleBar.setTitleBarListener(mTitleBarLis);

    mTvVersion.setText(AppInfo.getVersionName());

    if (!AppInfo.SUPPORT_OFFICIAL_WEBSITE_INTRO) {
      mLayoutWebsite.setVisibility(View.GONE);
      mLineWebsite.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    // Leaving and coming back restarts the tap sequence, so taps never add up across visits.
    mDevToolsTry = 5;
    super.onResume();
  }

  @OnClick({R.id.tv_about_version, R.id.about_item_web, R.id.about_item_weibo, R.id
      .about_item_weichat, R.id
      .about_item_qq_group, R.id.about_item_qq})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.about_item_web:
        // Open web browser.
        ThirdPartTool.openBrowser(AboutActivity.this, getString(R.string.offical_web_site));
        break;

      case R.id.about_item_weibo:
        // Try open weibo application, if failed open browser.
        Intent weiboIntent = new Intent(Intent.ACTION_VIEW);
        weiboIntent.addCategory(Intent.CATEGORY_DEFAULT);
        weiboIntent.setData(Uri.parse("sinaweibo://userinfo?nick=" + getString(R.string
            .weibo_official)));
        weiboIntent.setPackage("com.sina.weibo");
        // The intent is pinned to the Weibo package, so if that app is missing startActivity
        // throws and the profile opens in a browser instead.
        try {
          startActivity(weiboIntent);
        } catch (ActivityNotFoundException exception) {
          exception.printStackTrace();
          ThirdPartTool.openBrowser(AboutActivity.this, "http://weibo.com/u/0000000000");
        }
        break;

      case R.id.about_item_weichat:
        // Copy official account to clipboard.
        ThirdPartTool.copyToClipboard(getString(R.string.wechat_open_account),
            getString(R.string.wechat_official));
        ComiToast.showToast(R.string.wechat_copyed_tip);
        break;

      case R.id.about_item_qq_group:
        // Try open QQ group chat, if failed copy official group to clipboard.
        if (!ThirdPartTool.joinQQGroupByKey(getString(R.string.qq_join_key))) {
          ThirdPartTool.copyToClipboard(getString(R.string.about_office_qq_group),
              getString(R.string.office_qq_group));
          ComiToast.showToast(R.string.qq_group_copyed_tip);
        }
        break;

      case R.id.about_item_qq:
        // Try open QQ chat, if failed copy official QQ number to clipboard.
        if (!ThirdPartTool.openQQChat(getString(R.string.office_qq))) {
          ThirdPartTool.copyToClipboard(getString(R.string.about_office_qq_group),
              getString(R.string.office_qq));
          ComiToast.showToast(R.string.qq_copyed_tip);
        }
        break;

      case R.id.tv_about_version:
        // Repeated taps open the dev tools.
        mDevToolsTry--;
        if (mDevToolsTry <= 0) {
          mDevToolsTry = 5;
          startActivity(new ComiIntent.Builder(this, DevToolsActivity.class).build());
        } else if (mDevToolsTry < 4) {
          ComiToast.showToast(String.format(getResources().getString(R.string.dev_tools_retry),
              mDevToolsTry));
        }
        break;

      default:
        break;
    }
  }

  /**
   * This field is set when the activity is constructed, so it already exists when onCreate passes
   * it to the title bar.
   */
  private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar
      .IComiTitleBarListener() {

    @Override
    public void onTitleBarBackClick() {
      finish();
    }
  };
}
