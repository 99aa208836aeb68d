/*
 * Runs one Weibo share. onCreate checks the share info and app key, builds a WeiboMultiMessage
 * from whichever text, image and link fields are set, and sends it through WbShareHandler. The SDK
 * reports back via onNewIntent, which feeds the result to this activity's WbShareCallback methods.
 * Those forward it to the listener held by ThirdPlatformWeibo, and handleFinish closes the
 * activity and clears that listener.
 */
package com.fentera.third.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fentera.comi.toolbox.TextTool;
import com.fentera.third.IComiThirdShareListener;
import com.fentera.third.ThirdPlatformWeibo;
import com.fentera.third.ThirdShareInfo;
import com.fentera.third.util.ImageUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends Activity implements WbShareCallback {

    // Fields
    private ThirdShareInfo mShareInfo = null;
    /**
     * Created only after the early checks pass, so it stays null on the failure path; onNewIntent
     * checks for that.
     */
    private WbShareHandler mShareHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShareInfo = getIntent().getParcelableExtra(ThirdShareInfo.KEY_SHARE_INFO);
        if(mShareInfo == null || TextTool.isEmpty(ThirdPlatformWeibo.getAppKey())){
            IComiThirdShareListener listener = ThirdPlatformWeibo.getShareListener();
            if(listener != null){
                listener.onShareFail(mShareInfo);
            }
            handleFinish();
            return;
        }

        mShareHandler = new WbShareHandler(this);
        mShareHandler.registerApp();

        // A recreated activity must not send again; it only treats its Intent as a result and then
        // closes.
        if(savedInstanceState != null){
            mShareHandler.doResultIntent(getIntent(),this);
            handleFinish();
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // Set share content text
        if(!TextTool.isEmpty(mShareInfo.mShareContent)){
            TextObject textObject = new TextObject();
            textObject.text = mShareInfo.mShareContent;
            weiboMessage.textObject = textObject;
        }

        // Set share content image
        if(!TextTool.isEmpty(mShareInfo.mShareImagePath)){
            ImageObject imageObject = new ImageObject();
            weiboMessage.imageObject = imageObject;
            Bitmap bitmap = null;
            try{
                bitmap = BitmapFactory.decodeFile(mShareInfo.mShareImagePath);
            }catch (Exception | Error e){
                e.printStackTrace();
            }

            if(bitmap != null){
                imageObject.setImageObject(bitmap);
            }
        }

        // Set share URL
        if(!TextTool.isEmpty(mShareInfo.mShareURL)){
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = Utility.generateGUID();
            webpageObject.title = mShareInfo.mShareTitle;
            webpageObject.description = mShareInfo.mShareContent;
            // The link thumbnail is built from the same local image path and is set only when a
            // live, unrecycled bitmap comes back.
            Bitmap bitmap = ImageUtil.createThumb(mShareInfo.mShareImagePath,64,64,true);
            if(bitmap != null && !bitmap.isRecycled()){
                webpageObject.setThumbImage(bitmap);
            }

            webpageObject.actionUrl = mShareInfo.mShareURL;
            weiboMessage.mediaObject = webpageObject;
        }

        // The activity stays open after sending; it finishes when the result arrives in
        // onNewIntent or onActivityResult.
        mShareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleFinish runs after doResultIntent, so the listener is still set while the result is
        // dispatched to this activity's callbacks.
        if(mShareHandler != null){
            mShareHandler.doResultIntent(intent,this);
        }
        handleFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleFinish();
    }

    /**
     * The three callbacks only notify; they neither clear the listener nor finish, leaving that to
     * the path that delivered the result.
     */
    @Override
    public void onWbShareSuccess() {
        IComiThirdShareListener listener = ThirdPlatformWeibo.getShareListener();
        if(listener != null){
            listener.onShareSuccess(mShareInfo);
        }
    }

    @Override
    public void onWbShareCancel() {
        IComiThirdShareListener listener = ThirdPlatformWeibo.getShareListener();
        if(listener != null){
            listener.onShareCancel(mShareInfo);
        }
    }

    @Override
    public void onWbShareFail() {
        IComiThirdShareListener listener = ThirdPlatformWeibo.getShareListener();
        if(listener != null){
            listener.onShareFail(mShareInfo);
        }
    }

    /**
     * Every close path clears the shared listener here, including the early failure in onCreate
     * after it has reported.
     */
    private void handleFinish(){
        if(!isFinishing()){
            finish();
        }
        ThirdPlatformWeibo.setShareListener(null);
    }
}
