/*
 * Runs one QQ or QZone share for the caller. onCreate reads the ThirdShareInfo from the launching
 * Intent, builds the SDK parameter Bundle and calls the Tencent instance with mUiListener as the
 * callback. The SDK result comes back through onActivityResult, which hands it to mUiListener.
 * Each outcome is reported to the listener held by ThirdPlatformQQ, which is then cleared, and the
 * activity finishes.
 */
package com.fentera.third.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.third.IComiThirdShareListener;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdShareInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQShareActivity extends Activity {

    /**
     * Read in onCreate and passed back in every listener call; it stays null when the Intent extra
     * is missing.
     */
    private ThirdShareInfo mShareInfo = null;

    // Fields
    private final IUiListener mUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            IComiThirdShareListener listener = ThirdPlatformQQ.getShareListener();
            handleFinish();
            if(o instanceof JSONObject){
                JSONObject jsonObject = (JSONObject)o;
                // optInt yields 0 when "ret" is absent, so a JSON result without it counts as
                // success; a result that is not a JSONObject reports nothing at all.
                int shareResult = jsonObject.optInt("ret");
                if(listener != null){
                    if(shareResult == 0){
                        listener.onShareSuccess(mShareInfo);
                    }else {
                        listener.onShareFail(mShareInfo);
                    }
                }
            }
            // Clearing the shared listener after each outcome keeps one share from being reported
            // twice.
            ThirdPlatformQQ.setShareListener(null);
        }

        @Override
        public void onError(UiError uiError) {
            IComiThirdShareListener listener = ThirdPlatformQQ.getShareListener();
            handleFinish();
            if(listener != null){
                listener.onShareFail(mShareInfo);
            }
            ThirdPlatformQQ.setShareListener(null);
        }

        @Override
        public void onCancel() {
            IComiThirdShareListener listener = ThirdPlatformQQ.getShareListener();
            handleFinish();
            if(listener != null){
                listener.onShareCancel(mShareInfo);
            }
            ThirdPlatformQQ.setShareListener(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get share info
        mShareInfo = getIntent().getParcelableExtra(ThirdShareInfo.KEY_SHARE_INFO);
        Tencent tencent = ThirdPlatformQQ.getTencent();
        // Share to QQ workflow
        if(mShareInfo != null && tencent != null && ThirdPlatformQQ.isMobileQQSupportShare()){
            // Share to QQ
            if(mShareInfo.mShareTo == ThirdShareInfo.TO_QQ){
                // With no link but a local image path, the image-only request is sent; otherwise
                // the link request goes out, even when the URL is empty.
                if(TextTool.isEmpty(mShareInfo.mShareURL) && !TextTool.isEmpty(mShareInfo.mShareImagePath)){
                    // Share image only
                    Bundle params = new Bundle();
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", mShareInfo.mShareImagePath);
                    params.putString("appName", AppInfo.getAppName());
                    tencent.shareToQQ(this, params, mUiListener);
                }else{
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1); //QQ支持图文分享
                    params.putString("title", mShareInfo.mShareTitle);//可选
                    params.putString("summary", mShareInfo.mShareContent);//可选
                    params.putString("targetUrl", mShareInfo.mShareURL);
                    params.putString("imageUrl", mShareInfo.mShareImageUrl);//可选
                    params.putString("appName", AppInfo.getAppName());//必填
                    tencent.shareToQQ(this, params, mUiListener);
                }
                return;
            }
            // Share to QZONE
            else if(mShareInfo.mShareTo == ThirdShareInfo.TO_QZONE){
                // QZone needs both a title and a link; if either is empty, control falls through
                // to the failure path below.
                if( !TextTool.isEmpty(mShareInfo.mShareTitle) && !TextTool.isEmpty(mShareInfo.mShareURL)){
                    Bundle params = new Bundle();
                    params.putString("title", mShareInfo.mShareTitle);//必填
                    params.putString("summary", mShareInfo.mShareContent);//选填
                    params.putString("targetUrl", mShareInfo.mShareURL);//必填
                    ArrayList<String> imageUrls = new ArrayList<>();
                    // The list always holds exactly one entry, which is null when no image URL was
                    // given.
                    imageUrls.add(mShareInfo.mShareImageUrl);
                    params.putStringArrayList("imageUrl", imageUrls);
                    tencent.shareToQzone(this, params, mUiListener);
                    return;
                }
            }
        }

        // Share to QQ failed
        // 退出该Activity
        IComiThirdShareListener listener = ThirdPlatformQQ.getShareListener();
        // Reached when the share info or the Tencent instance is missing, QQ cannot share, the
        // target is neither QQ nor QZone, or the QZone check fails.
        if(listener != null){
            listener.onShareFail(mShareInfo);
        }
        ThirdPlatformQQ.setShareListener(null);
        handleFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Only these request codes are forwarded to the SDK with mUiListener; any other result
            // just closes the activity.
            case 10103:
            case 10104:
            case 11103:
            case 11104:
                Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
                break;
        }
        handleFinish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The isFinishing guard lets both the listener callbacks and onActivityResult call this
     * without a second finish().
     */
    private void handleFinish(){
        if(!isFinishing()){
            finish();
        }
    }
}
