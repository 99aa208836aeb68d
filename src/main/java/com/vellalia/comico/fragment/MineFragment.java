/*
 * Shows the "mine" menu, with up to four rows that open web pages plus fixed rows for night mode,
 * privacy and settings. The static fields hold each web row's on-flag, URL and title. They start
 * with built-in defaults and are overwritten by setData, which HomeRecFragment calls with its
 * recommendation reply. initView reads these values once per view creation to decide which rows to
 * show. Taps go through onClick, and the web rows open their URL in a browser only when it uses
 * http or https.
 */
package com.vellalia.comico.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.icomicohd.comi.R;
import com.vellalia.comico.activity.PrivacyActivity;
import com.vellalia.comico.activity.SettingActivity;
import com.vellalia.comico.listener.NightModleListener;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    private String TAG = "LeyoComico";

    /**
     * These static fields are shared by all instances. An open value of 1 makes the matching row
     * visible, and any other value leaves the layout's own visibility unchanged.
     */
    private static int unitom_open = 0;
    private static String unitcom_url = "http://game.comic-portal.example/Index/unicom";
    private static String unitcom_name = "联通专区";

    private static int telecom_open = 0;
    private static String telecom_url = "https://s.game-portal.example/Home/DxVrbt/dxZone";
    private static String telecom_name = "电信专区";

    private static int video_rbt_open = 0;
    private static String video_rbt_url = "https://s.comic-portal.example/Home/MiguVrbt/index.html";
    private static String video_rbt_name = "视频彩铃";

    private static int vip_open = 0;
    private static String vip_url = "http://game.comic-portal.example/Index/kemikumember";
    private static String vip_name = "会员专区";

    /**
     * This is static, so the last constructor call or setListneer call wins for every instance.
     * Night-mode taps are dropped while it is null.
     */
    private static NightModleListener mNightModleListener;
    private RelativeLayout mRl_night_mode, mRl_privacy, mRl_lt, mRl_dx, mRl_video, mRl_vip, mRl_setting;
    private View mView;

    public static void setListneer(NightModleListener nightModleListener) {
        mNightModleListener = nightModleListener;
    }

    public MineFragment() {
    }

    /**
     * This constructor sets the same static listener that setListneer sets.
     */
    public MineFragment(NightModleListener nightModleListener) {
        mNightModleListener = nightModleListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.comico_fragment_mine, null);
        initView();
        initData();
        return mView;
    }

    private void initEvent() {
        mRl_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PrivacyActivity.class);
                startActivity(intent);
            }
        });

        mRl_night_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNightModleListener != null) mNightModleListener.onNightModeClick();
            }
        });
    }

    private void initData() {

    }

    /**
     * Reads unitcom, telecom, video_rbt and vip, in that order. The first missing key or
     * wrong-typed value stops the reading there. Groups already read keep their new values, and
     * the rest keep their old ones. For example, if telecom lacks url, all unitcom fields and
     * telecom_open are updated, but telecom_url, telecom_name and everything after them stay as
     * before.
     */
    public static void setData(JSONObject hecommendJSON) {
        try {
            JSONObject unitcom_object = hecommendJSON.getJSONObject("unitcom");
            unitom_open = unitcom_object.getInt("open");
            unitcom_url = unitcom_object.getString("url");
            unitcom_name = unitcom_object.getString("title");

            JSONObject telecom_object = hecommendJSON.getJSONObject("telecom");
            telecom_open = telecom_object.getInt("open");
            telecom_url = telecom_object.getString("url");
            telecom_name = telecom_object.getString("title");

            JSONObject video_rbt_object = hecommendJSON.getJSONObject("video_rbt");
            video_rbt_open = video_rbt_object.getInt("open");
            video_rbt_url = video_rbt_object.getString("url");
            video_rbt_name = video_rbt_object.getString("title");

            JSONObject vip_object = hecommendJSON.getJSONObject("vip");
            vip_open = vip_object.getInt("open");
            vip_url = vip_object.getString("url");
            vip_name = vip_object.getString("title");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getValue(JSONObject jsonObject) {

    }

    /**
     * Every row gets this fragment as its click listener. The open flags are read only here, so a
     * setData call after this view exists changes no rows until the view is created again.
     */
    private void initView() {
        mRl_night_mode = (RelativeLayout) mView.findViewById(R.id.rl_night_mode);
        mRl_night_mode.setOnClickListener(this);
        mRl_privacy = (RelativeLayout) mView.findViewById(R.id.rl_privacy);
        mRl_privacy.setOnClickListener(this);

        mRl_lt = (RelativeLayout) mView.findViewById(R.id.rl_lt);
        mRl_lt.setOnClickListener(this);
        // Only a flag equal to 1 is acted on. The row title is set only when the row is shown.
        if (unitom_open == 1) {
            mRl_lt.setVisibility(View.VISIBLE);
            TextView tv_unitcom_name = (TextView) mView.findViewById(R.id.tv_unitcom_name);
            tv_unitcom_name.setText(unitcom_name);
        }

        mRl_dx = (RelativeLayout) mView.findViewById(R.id.rl_dx);
        mRl_dx.setOnClickListener(this);
        if (telecom_open == 1) {
            mRl_dx.setVisibility(View.VISIBLE);
            TextView tv_telecom_name = (TextView) mView.findViewById(R.id.tv_telecom_name);
            tv_telecom_name.setText(telecom_name);
        }

        mRl_video = (RelativeLayout) mView.findViewById(R.id.rl_video);
        mRl_video.setOnClickListener(this);
        if (video_rbt_open == 1) {
            mRl_video.setVisibility(View.VISIBLE);
            TextView tv_video_rbt_name = (TextView) mView.findViewById(R.id.tv_video_rbt_name);
            tv_video_rbt_name.setText(video_rbt_name);
        }

        mRl_vip = (RelativeLayout) mView.findViewById(R.id.rl_vip);
        mRl_vip.setOnClickListener(this);
        if (vip_open == 1) {
            mRl_vip.setVisibility(View.VISIBLE);
            TextView tv_vip_name = (TextView) mView.findViewById(R.id.tv_vip_name);
            tv_vip_name.setText(vip_name);
        }

        mRl_setting = (RelativeLayout) mView.findViewById(R.id.rl_setting);
        mRl_setting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_night_mode:
                if (mNightModleListener != null) mNightModleListener.onNightModeClick();
                break;
            case R.id.rl_privacy:
                Intent intent = new Intent(getContext(), PrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_lt:
                openUrl(unitcom_url);
                break;
            case R.id.rl_dx:
                openUrl(telecom_url);
                break;
            case R.id.rl_video:
                openUrl(video_rbt_url);
                break;
            case R.id.rl_vip:
                openUrl(vip_url);
                break;
            case R.id.rl_setting:
                Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            default:
                break;
        }
    }

    private void openUrl(String url) {
        Logger.i("openUrl url: " + url);
        Uri content_url = Uri.parse(url);
        String scheme = content_url.getScheme();
        // An address with a different scheme, or with no scheme such as a relative path where
        // getScheme returns null, is logged and ignored.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Logger.e("openUrl unsupported url: " + url);
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(content_url);
        // This starts the activity from the fragment's context, which is only available while the
        // fragment is attached.
        getContext().startActivity(intent);
    }
}
