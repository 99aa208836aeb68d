/*
 * Runs the settings screen, routing every row's click through one onClick switch on the view id.
 * The personalization switch mirrors the stored "individuation_status" boolean. Its selected state
 * is read when the screen opens, and each tap writes the opposite value and updates the view
 * together. The other rows close the screen, show a toast or start another activity.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.icomicohd.comi.R;
import com.vellalia.comico.utils.SPUtil;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity mActivity;
    private ImageView mIv_individuation_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Set before intView, which reads the preference through mActivity, so that call gets a
        // non-null context.
        mActivity = this;
        intView();
    }

    private void intView() {
        ((ImageView) findViewById(R.id.iv_setting_back)).setOnClickListener(this);
        //清除缓存
        ((RelativeLayout) findViewById(R.id.set_item_clean_cache)).setOnClickListener(this);
        //清空阅读记录
        ((RelativeLayout) findViewById(R.id.set_item_clean_read)).setOnClickListener(this);

        //个性化开关
        mIv_individuation_switch = (ImageView) findViewById(R.id.iv_individuation_switch);
        // The selected state stands for the stored on/off value, so the switch image shows the
        // saved setting when the screen opens.
        mIv_individuation_switch.setSelected(SPUtil.getBooleanSP(mActivity, "individuation_status"));
        mIv_individuation_switch.setOnClickListener(this);

        // 隐私政策
        ((RelativeLayout) findViewById(R.id.set_item_privacy)).setOnClickListener(this);

        // 关于我们
        ((RelativeLayout) findViewById(R.id.set_item_about)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting_back:
                finish();
                break;
            case R.id.set_item_clean_cache:
                Toast.makeText(mActivity, "已完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.set_item_clean_read:
                Toast.makeText(mActivity, "清空浏览记录已完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_individuation_switch:
                //改变图片
                if (mIv_individuation_switch.isSelected()){
                    SPUtil.setBooleanSP(mActivity,"individuation_status",false);
                    mIv_individuation_switch.setSelected(false);
                }else {
                    SPUtil.setBooleanSP(mActivity,"individuation_status",true);
                    mIv_individuation_switch.setSelected(true);
                }
                break;
            case R.id.set_item_privacy:
                // Opens the privacy page with an ACTION_VIEW intent on its URL, leaving the choice
                // of app to the system.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://docs.example/pages/guide.html");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.set_item_about:
               startActivity(new Intent(mActivity, AboutActivity.class));
                break;
        }
    }
}
