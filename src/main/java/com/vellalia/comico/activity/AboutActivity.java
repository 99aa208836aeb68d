/*
 * Shows the app version and a list of contact rows, each of which opens a browser, launches
 * another app, or copies an account to the clipboard with a toast. initView registers this
 * activity as the single click listener for every row and fills the version label from the package
 * info. onClick then branches on the clicked view's id. The group and chat rows try to open the
 * app first, and copy the number only when the ThirdPartTool call returns false.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.icomicohd.comi.R;
import com.vellalia.comico.utils.ComiToast;
import com.vellalia.comico.utils.ThirdPartTool;

/**
 * @ClassName: AboutActivity
 * @Description: 关于类
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate before initView registers any click listener, so the back row can always use
     * it to finish the screen.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comico_activity_about);
        mActivity = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_about_back).setOnClickListener(this);
        findViewById(R.id.about_item_web).setOnClickListener(this);
        findViewById(R.id.about_item_weibo).setOnClickListener(this);
        findViewById(R.id.about_item_weichat).setOnClickListener(this);
        findViewById(R.id.about_item_qq_group).setOnClickListener(this);
        findViewById(R.id.about_item_qq).setOnClickListener(this);

        TextView tv_version = (TextView) findViewById(R.id.tv_about_version);
        try {
            // Only versionName is read from the result. Looking up its own package name is
            // expected to succeed, but on NameNotFoundException the label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_INSTRUMENTATION);
            String versionName = packageInfo.versionName;
            tv_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_about_back:
                mActivity.finish();
                break;
            //官方网站
            case R.id.about_item_web:
                ThirdPartTool.openBrowser(this, getString(R.string.offical_web_site));
                break;
            //微信
            case R.id.about_item_weichat:
                // The empty-string concatenation turns both resource strings into plain String
                // arguments. The first is the clipboard label and the second is the copied
                // account.
                ThirdPartTool.copyToClipboard(getString(R.string.wechat_open_account) + "", getString(R.string.wechat_official) + "");
                ComiToast.showToast(R.string.wechat_copyed_tip);
                break;
            //微博
            case R.id.about_item_weibo:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("sinaweibo://userinfo?nick=" + getString(R.string.weibo_official) + ""));
                // Fixing the package sends the URI straight to that app. If the app is not
                // installed, startActivity throws ActivityNotFoundException and the catch opens
                // the profile page in a browser instead.
                i.setPackage("com.sina.weibo");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ThirdPartTool.openBrowser(this, "http://weibo.com/u/1234567890");
                }
                break;
            //Q群
            case R.id.about_item_qq_group:
                // A false return means the group could not be opened. The group number is then
                // copied with its label and a toast tells the user it was copied.
                if (!ThirdPartTool.joinQQGroupByKey(getString(R.string.qq_join_key))) {
                    ThirdPartTool.copyToClipboard(getString(R.string.about_office_qq_group), getString(R.string.office_qq_group));
                    ComiToast.showToast(R.string.qq_group_copyed_tip);
                }
                break;
            //QQ
            case R.id.about_item_qq:
                // Same fallback as the group row: if the chat cannot be opened, the account number
                // is copied under the group label string and a toast confirms it.
                if (!ThirdPartTool.openQQChat(getString(R.string.office_qq))) {
                    ThirdPartTool.copyToClipboard(getString(R.string.about_office_qq_group), getString(R.string.office_qq));
                    ComiToast.showToast(R.string.qq_copyed_tip);
                }
                break;
        }
    }
}
