/*
 * Static helpers that hand work to other apps through intents: a chat or group-join screen by
 * custom URL scheme, any non-web scheme, a browser, an app store, the camera, the photo picker, a
 * mail client, and the clipboard. Methods without a Context parameter use APP_CONTEXT, which is
 * copied once from ToolBox.APP_CONTEXT when this class loads. ToolBox.init must therefore run
 * before first use, or those methods keep returning false. Their launches add
 * FLAG_ACTIVITY_NEW_TASK because the application context is not an Activity. A missing target app
 * is caught and reported as false, null, a toast or a printed stack trace.
 */
package com.fentera.comi.toolbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.fentera.tools.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ThirdPartTool {
    /**
     * Read once at class initialization, not on each call, so a later ToolBox.init does not change
     * it.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;
    private static boolean isInitSuccess(){
        if(APP_CONTEXT != null){
            return true;
        }
        return false;
    }

    /**
     * 唤起qq聊天界面
     *
     * @param qqNumber
     */
    public static boolean openQQChat(String qqNumber) {
        if (isInitSuccess()) {
            // qqNumber is appended without encoding as the uin query parameter.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 检查手机上是否安装了qq
            try {
                // The launch itself is the install check: with no handler for the scheme,
                // startActivity throws and the method returns false.
                APP_CONTEXT.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 跳转到QQ验证界面
     *
     * @param speKey
     */
    public static boolean joinQQGroupByKey(String speKey) {
        if (isInitSuccess()) {
            Intent intent = new Intent();
            // speKey is appended unencoded after an already percent-encoded web URL, which is
            // nested as the url parameter.
            intent.setData(Uri.parse(
                    "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                            speKey));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                APP_CONTEXT.startActivity(intent);
                return true;
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
                return false;
            }
        }
        return false;
    }

    /**
     * 调起其他应用的Scheme
     * @param urlScheme
     * @return
     */
    public static boolean postScheme(String urlScheme){
        if(!isInitSuccess()){
            return false;
        }
        if(TextTool.isEmpty(urlScheme)){
            return false;
        }

        Uri schemeUri = Uri.parse(urlScheme);
        // AppInfo.SUPPORT_SCHEME acts as a global switch; when it is off, every scheme is refused.
        if(!AppInfo.SUPPORT_SCHEME){
            return false;
        }
        if(TextTool.isEmpty(schemeUri.getScheme()) || "http".equals(schemeUri.getScheme()) || "https".equals(schemeUri.getScheme())){
            return false;
        }

        Intent intent = new Intent();
        intent.setData(schemeUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both Exception and Error are caught, so any launch failure yields false instead of
        // propagating.
        try {
            APP_CONTEXT.startActivity(intent);
            return true;
        } catch(Exception | Error e) {
            // 没有可处理该Scheme的应用
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 调用手机浏览器
     * @param context 上下文
     * @param url 要打开的连接
     */
    public static void openBrowser(Context context, String url) {
        if (TextTool.isEmpty(url) || context == null) {
            return;
        }

        Uri uri = Uri.parse(url);
        try {
            Intent intent_test =new Intent();
            intent_test.setAction("android.intent.action.VIEW");
            intent_test.setData(uri);
            // The first attempt names the stock browser component explicitly; on success uri is
            // nulled so the generic fallback is skipped.
            intent_test.setClassName("com.android.browser","com.android.browser.BrowserActivity");
            context.startActivity(intent_test);
            uri = null;
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // uri is still set only when that component was not found; then any browsable activity
        // accepting text/html is asked. Only ActivityNotFoundException is caught in either
        // attempt.
        if(uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/html");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到应用商店
     * @param context Context
     * @return 是否跳转成功
     */
    public static boolean startMarketApp(Context context){
        // A null fragment and requestCode 0 make the shared implementation use plain
        // startActivity.
        return startMarketApp(context, null, 0);
    }

    /**
     * 跳转到应用商店
     * @param requestCode
     * @return 是否跳转成功
     */
    public static boolean startMarketApp(Fragment fragment, int requestCode){
        if(fragment == null){
            return false;
        }
        return startMarketApp(fragment.getContext(), fragment, requestCode);
    }

    private static boolean startMarketApp(Context context, Fragment fragment, int requestCode){
        boolean isStarted = false;
        Map<String, String> marketMap = new HashMap<String, String>();
        marketMap.put("m91", "com.dragon.android.pandaspace");
        marketMap.put("baidu", "com.dragon.android.pandaspace");
        marketMap.put("m360","com.qihoo.appstore");
        marketMap.put("qq", "com.tencent.android.qqdownloader");
        marketMap.put("xiaomi", "com.xiaomi.market");
        marketMap.put("wandoujia", "com.wandoujia.phoenix2");
        marketMap.put("himarket", "com.hiapk.marketpho");
        marketMap.put("anzhi", "cn.goapk.market");
        marketMap.put("huawei", "com.huawei.appmarket");
        marketMap.put("lenovo", "com.lenovo.leos.appstore");
        marketMap.put("zte", "zte.com.market");
        marketMap.put("coolpad", "com.yulong.android.coolmart");
        marketMap.put("smartisan", "com.smartisanos.appstore");
        marketMap.put("meizu", "com.meizu.mstoree");
        marketMap.put("baidu", "com.dragon.android.pandaspace");
        // A channel ID missing from the table yields null, which skips straight to the unpinned
        // attempt.
        String marketPackage = marketMap.get(AppInfo.getChannelID());

        PackageManager packageManager = context.getPackageManager();

        if(!TextTool.isEmpty(marketPackage) && packageManager != null ) {
            try {
                // Throws NameNotFoundException when that store is not installed; the catch below
                // leaves isStarted false.
                PackageInfo enablePkg = packageManager.getPackageInfo(marketPackage,
                                                                      0);

                // A disabled store is skipped just like a missing one.
                if((enablePkg.applicationInfo != null) && enablePkg.applicationInfo.enabled)
                {
                    Uri uri = Uri.parse("market://details?id=" + AppInfo.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the package sends the request to that store only, not to a chooser.
                    intent.setPackage(marketPackage);
                    if(fragment != null){
                        if(requestCode == 0){
                            fragment.startActivity(intent);
                        } else {
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        if(requestCode != 0 && context instanceof Activity){
                            ((Activity)context).startActivityForResult(intent, requestCode);
                        } else {
                            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an
                            // activity; in this branch requestCode is not used.
                            if(!(context instanceof Activity)){
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }
                    isStarted = true;
                }
            }catch (PackageManager.NameNotFoundException | ActivityNotFoundException e){
                e.printStackTrace();
            }
        }

        if(!isStarted){
            try {
                Uri uri = Uri.parse("market://details?id=" + AppInfo.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(fragment != null){
                    if(requestCode == 0){
                        fragment.startActivity(intent);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if(requestCode != 0 && context instanceof Activity){
                        ((Activity)context).startActivityForResult(intent, requestCode);
                    } else {
                        if(!(context instanceof Activity)){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
                isStarted = true;
            }catch (ActivityNotFoundException e){
            }
        }

        if(!isStarted){
            ComiToast.showToast(AppInfo.getStringResource(R.string
                                                          .no_market_app));
        }

        return isStarted;
    }

    /**
     * 启动相机应用
     * @param activity 启动的对应Activity
     * @param requestCode 返回值编码
     * @return 照片会保存在何处的Uri，没有图片返回null
     */
    public static Uri startCamera(Activity activity, int requestCode){
        if(activity != null){
            Intent captureImage = new Intent(android.provider.MediaStore
                                                     .ACTION_IMAGE_CAPTURE);

            // Photos go to a ComicoolPhotos folder under the public Pictures directory; if it
            // cannot be created, null is returned before any intent is sent.
            File externalDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_PICTURES), "ComicoolPhotos");
            if(!externalDir.exists()){
                if(!externalDir.mkdirs()){
                    return null;
                }
            }
            // The millisecond suffix keeps file names distinct between calls. The caller must keep
            // the returned Uri, because the camera writes to EXTRA_OUTPUT rather than returning
            // the path.
            Uri fileUri = Uri.fromFile(new File(externalDir.getPath() +
                                                        File.separator +
                                                        "COMI_IMG_" + System
                                                        .currentTimeMillis() +
                                                        ".jpg"));
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Checking resolveActivity first avoids ActivityNotFoundException; with no camera app
            // a toast is shown and null returned.
            if(captureImage.resolveActivity(activity.getPackageManager())
                    != null){
                activity.startActivityForResult(captureImage, requestCode);
                return fileUri;
            } else {
                ComiToast.showToast(R.string.no_camera_app);
            }
        }
        return null;
    }

    /**
     * 选择某个手机上的照片
     * @param activity 启动的对应Activity
     * @param requestCode 返回值编码
     */
    public static void choicePhoto(Activity activity, int requestCode){
        if(activity != null){
            Intent getImage = new Intent();
            getImage.setAction(Intent.ACTION_GET_CONTENT);
            getImage.setType("image/*");
            // Same pre-check as the camera: without a handler for image content, a toast is shown
            // instead of launching.
            if(getImage.resolveActivity(activity.getPackageManager())
                    != null){
                activity.startActivityForResult(getImage, requestCode);
            } else {
                ComiToast.showToast(R.string.no_photo_app);
            }
        }
    }

    /**
     * 启动邮件客户端
     * @param recipient 邮件收件人
     */
    public static boolean sendEmail(String recipient){
        if(isInitSuccess()) {
            Intent intent = new Intent(Intent.ACTION_SENDTO); //it's not
            // ACTION_SEND
            intent.setType("text/plain");
            // Uri.parse receives recipient unchanged, so the caller supplies the full URI.
            intent.setData((Uri.parse(recipient))); //i.e. a mailto: URI
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                APP_CONTEXT.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught; in that case false is returned.
                e.printStackTrace();
            }
        }
        return false;
    }

    /** Copies one text to the clipboard. */
    public static boolean copyToClipboard(CharSequence label, CharSequence text) {
        // An empty label is refused even though the legacy branch below never uses it.
        if (!isInitSuccess() || TextTool.isEmpty(label) || TextTool.isEmpty(text)){
            return false;
        }

        // API 11 and later store ClipData carrying the label; older versions use
        // android.text.ClipboardManager, which keeps only the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) APP_CONTEXT.getSystemService(Context
                                                                                                 .CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
            return true;
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) APP_CONTEXT.getSystemService(Context
                                                                                                                           .CLIPBOARD_SERVICE);
            clipboard.setText(text);
            return true;
        }
    }
}
