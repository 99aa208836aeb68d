/*
 * Keeps the splash images on disk in step with the server. doRun reads the last saved response
 * JSON from preferences and sends its update_time, or 0 when nothing is cached, in a signed
 * request built with method code 1. It then walks the returned splash_list and downloads each
 * unexpired image that is not yet at its local path. The new response is saved as JSON after that
 * loop, but only when a result came back, the disk cache directory is known and splash_list is
 * non-null; otherwise the run returns early and the old cache stays.
 */
package com.fentera.comi.task.business;

import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

public class SplashInfoTask extends ComiTaskBase {
    private final static String TAG = "SplashInfoTask";

    @Override
    protected void doRun() {
        String content = PreferenceTool.loadString("splashinfojson");
        // A null cacheResult makes the request send update_time 0; otherwise the cached response's
        // own update_time is sent back.
        SplashInfoResult cacheResult = ComiParser.fromJson(content, SplashInfoResult.class);
        SplahInfoBody rquestBody = new SplahInfoBody();
        if (null == cacheResult) {
            rquestBody.update_time = 0;
        } else {
            rquestBody.update_time = cacheResult.update_time;
        }
        ComiLog.logDebug(TAG, "splash request update_time:" + rquestBody.update_time);

        String url = BaseConfig.getSplashInfoProtocolURL();
        ProtocolRequest request = new ProtocolRequest.Builder<SplashInfoResult>(url, SplashInfoResult.class)
                .setMethod(1)
                .setProtocolBody(rquestBody)
                .build();

        SplashInfoResult splashInfoResult = null;
        try {
            // A VolleyError is only logged; splashInfoResult stays null and the null check below
            // ends the run without touching the cache.
            splashInfoResult = (SplashInfoResult) performVolley(request).result;
        } catch (VolleyError volleyError) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            volleyError.printStackTrace();
        }

        if (null == splashInfoResult) {
            ComiLog.logError(TAG, "splash result is null");
            return;
        }

        // An empty disk cache directory or a null splash_list ends the run before any download and
        // before the saved JSON is replaced.
        if (TextTool.isEmpty(FileTool.getDiskCacheDir()) || splashInfoResult.splash_list == null) {
            return;
        }

        // end_time is compared in seconds, so milliseconds are divided by 1000, e.g. 12345678 ms
        // becomes 12345.
        long secondsNow = System.currentTimeMillis() / 1000;
        for (SplashItem splashItem:splashInfoResult.splash_list) {

            ComiLog.logDebug(TAG, "donwl splash: " + ImageUrlCalculator.makeSuitableWidthBaseImageUrl(splashItem.splash_url, 0, true));
            // A plain item downloads its own splash_url only when the url is non-empty, end_time
            // has not passed and the file is not there yet, so images already on disk are not
            // fetched again.
            if (null == splashItem.random_list) {
                if (!TextTool.isEmpty(splashItem.splash_url) && secondsNow <= splashItem.end_time) {
                    String single_splash_path = BaseConfig.makeSplashLocalPath(splashItem.splash_url);
                    if (!FileTool.isFileExist(single_splash_path)) {
                        performDownload(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(splashItem.splash_url, 0, true), single_splash_path);
                    }
                }
            } else {
                // An item with a random_list downloads each variant's non-empty splash_url instead
                // of its own, and checks expiry against the parent's end_time, not the variant's;
                // an empty random_list downloads nothing.
                if (splashItem.random_list.size() > 0) {
                    for(SplashItem rndItem:splashItem.random_list) {
                        if (!TextTool.isEmpty(rndItem.splash_url)) {
                            String rnd_splash_path = BaseConfig.makeSplashLocalPath(rndItem.splash_url);
                            if (!FileTool.isFileExist(rnd_splash_path) && secondsNow <= splashItem.end_time) {
                                performDownload(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(rndItem.splash_url, 0, true), rnd_splash_path);
                            }
                        }
                    }
                }
            }
        }

        // Expired items are saved too, and the update_time saved here is what the next run sends
        // back.
        PreferenceTool.saveString("splashinfojson", ComiParser.toJson(splashInfoResult));
    }

    public class SplashInfoResult extends ProtocolResult {
        public List<SplashItem> splash_list;
        public int ret;
        public String msg;
        public long update_time;
    }

    public class SplahInfoBody extends ProtocolBody {
        public long update_time;

        @Override
        public byte[] getBody() {
            // Signed string is "<base sign>;<update_time>;fentera", e.g. "<base sign>;0;fentera"
            // when there is no cache.
            StringBuffer sb = new StringBuffer(getBaseSign());
            sb.append(";").append(update_time);
            sb.append(";").append("fentera");

            sign = TextTool.MD5ForProtocol(sb.toString());
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public class SplashItem implements IUnProguardComi {
        public long splash_id;
        public long start_time;
        public long end_time;
        public long splash_show_time;
        public String splash_text_color;
        public boolean show_client_logo = false;
        public String splash_url;
        public String splash_action_url;
        public List<SplashItem> random_list;

        /**
         * Copies the variant's id, timing, text colour and logo flag, but not splash_url,
         * splash_action_url or random_list.
         */
        public void copyRandomData(SplashItem rndItem) {
            this.splash_id = rndItem.splash_id;
            this.start_time = rndItem.start_time;
            this.end_time = rndItem.end_time;
            this.splash_show_time = rndItem.splash_show_time;
            this.splash_text_color = rndItem.splash_text_color;
            this.show_client_logo = rndItem.show_client_logo;
        }
    }
}
