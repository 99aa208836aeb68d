/*
 * A reader mode that shows an episode in a ComiWebView and reports scroll, touch and page-load
 * events to the reader listener mListener. When episode data arrives, a background task gets a
 * script, either from a disk cache keyed by the MD5 of its URL or by downloading it. Once it has
 * the script, the task loads the episode URL on the main thread, and each finished page then runs
 * the script through a javascript: URL. Scroll callbacks move the operation bar and the danmaku
 * launcher. onCutBtnClick renders the visible area to a bitmap for ReadCutActivity, and onDestroy
 * blanks and releases the web view.
 */
package com.fentera.comi.reader.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.fentera.comi.reader.ReaderIntent;
import com.fentera.comi.reader.activity.ReadCutActivity;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.web.core.IComiCoreWebInterface;
import com.fentera.comi.web.widget.ComiWebView;
import com.fentera.comi.widget.danmaku.DanmakuLauncher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CoolReadWeb extends CoolReadBase implements IComiCoreWebInterface {
    private static final String TAG = "CoolReadWeb";
    private String mEpUrl;
    private String mJsContent;
    View mWebReadRoot;
    ComiWebView mWebView;
    /**
     * Set on reaching the bottom; the next content-scroll callback skips showing or hiding the bar
     * and clears it again.
     */
    private boolean mIsBottom = false;
    public CoolReadWeb(long epId) {
        super(1, epId);
    }

    private final ComiWebView.ComiWebViewListener mComiWebLis = new ComiWebView.ComiWebViewListener() {
        @Override
        public void onScrollToTop() {
            mListener.showOperationBar(true);
            mIsBottom = false;
        }

        @Override
        public void onScrollToBottom() {
            mListener.showOperationBar(true);
            mIsBottom = true;
        }

        @Override
        public void onScrollToContent(int l, int t, int oldl, int oldt) {
            DanmakuLauncher mDmkLauncher = mListener.getDanmakuLauncher();
            if (mDmkLauncher != null) {
                // Passes the bottom edge of the visible area; a view height of 1000 at t 3000
                // gives 4000.
                mDmkLauncher.setScrollPositionY(getViewHeight() + t);
                if (t >= getComicHeight() - getViewHeight()) {
                    // The padding equals how far the scroll runs past the last full screen; with
                    // comic height 5000, view height 1000 and t 4200 it is 200.
                    mDmkLauncher.setDanmakuViewDrawPaddingBottom(t - (getComicHeight() - getViewHeight()));
                }
                else {
                    mDmkLauncher.setDanmakuViewDrawPaddingBottom(0);
                }
            }
            if (!mIsBottom) {
                // Scrolling down hides the bar, and scrolling up or not moving shows it.
                if (t > oldt) {
                    mListener.hideOperationBar();
                } else {
                    mListener.showOperationBar(true);
                }
            }
            mIsBottom = false;
        }

        @Override
        public void onContentHeightChange(int newHeight) {
        }
    };

    @Override
    public void onPageStart(String url, boolean isManualSet) {
        // The loading state is shown only for loads not set manually.
        if (!isManualSet) {
            mListener.onShowReadLoading();
        }
    }

    @Override
    public void onPageFinish(String url, boolean isManualSet) {
        if (!TextTool.isEmpty(mJsContent)) {
            // Runs after every finished page, as long as a script has been read; the content
            // already begins with "javascript:".
            mWebView.loadUrl(mJsContent);
        }
        if (!isManualSet) {
            mListener.onShowReadContent();
        }
    }

    @Override
    public void onPageError(int statusCode, String description) {
        mListener.onShowReadError();
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (mListener == null) {
            return null;
        }

        mWebView = new ComiWebView(mListener.getActivity());
        mWebReadRoot = mWebView;
        mWebView.setListener(mComiWebLis);
        mWebView.setCoreInterface(this);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mListener.onReaderTouch(event);
                }
                // Returning false leaves the event to the web view, so it still scrolls and
                // clicks.
                return false;
            }
        });

        return mWebReadRoot;
    }

    @Override
    public View getReaderView() {
        return mWebReadRoot;
    }

    @Override
    public void aniScroll(int scrollY) {

    }

    @Override
    public int getCurrentFrameId() {
        if (getViewHeight() != 0) {
            // 每一屏高度为一帧, 用滚动位置除以屏高
            return getCurrentScrollY() / getViewHeight() + 1;
        }
        return 0;
    }

    @Override
    public int getCurrentScrollY() {
        return mWebView.getScrollY();
    }

    @Override
    public int getViewHeight() {
        return mWebView.getHeight();
    }

    @Override
    public int getComicHeight() {
        return mWebView.getContentHeight();
    }

    @Override
    public int getContentHeight() {
        // Returns 0 before createView or after onDestroy, unlike getComicHeight, which reads
        // mWebView directly.
        if (mWebView == null) {
            return 0;
        }
        return mWebView.getContentHeight();
    }

    @Override
    public void onReceiveTitle(String title) {

    }

    @Override
    public void onWebEpDataObtain(boolean isFinished, String defaultUrl, String jsPath) {
        mEpUrl = defaultUrl;
        // Cleared so that a page finishing while the new task runs does not get the previous
        // episode's script.
        mJsContent = null;
        JsLoadTask mJsTask = new JsLoadTask(jsPath);
        // The episode URL is loaded only when this task succeeds, from doEventMainThread.
        ComiTaskExecutor.defaultExecutor().execute(mJsTask);

        if (isFinished) {
            postBookmarkSaveRequest();
        }
    }

    @Override
    public void onLoadingProgress(int newProgress) {

    }

    @Override
    public void onChangeEpisode(long epId) {
        postBookmarkSaveRequest();
    }

    @Override
    public IReaderBottomView getBottomView() {
        return null;
    }

    @Override
    public float getFrameRatio() {
        return 1.0f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Loads a blank page before the destroy hook so the current content stops.
            mWebView.loadUrl("about:blank");
            mWebView.onWebViewDestroy();
            mWebView.setOnTouchListener(null);
        }
        mWebView = null;
        mWebReadRoot = null;
    }

    /**
     * Gets the script off the main thread, caches it under the disk cache's readjs folder, and
     * stores its text in the outer mJsContent.
     */
    private class JsLoadTask extends ComiTaskBase {
        private String mLocalPath;
        private String mJsUrl;

        public JsLoadTask(String jsUrl) {
            mJsUrl = jsUrl;
        }

        private void readJsFile() {
            //read file
            try {
                BufferedReader bis = new BufferedReader(new FileReader(mLocalPath));
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[2048];

                int count = 0;
                // Reads 2048 characters at a time until read returns -1.
                while ((count = bis.read(buf)) > 0) {
                    sb.append(buf, 0, count);
                }
                bis.close();
                // On an IOException mJsContent keeps its previous value, which onWebEpDataObtain
                // set to null, so doRun sees it as empty.
                mJsContent = "javascript:" + sb.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void doRun() {
            mLocalPath = FileTool.mergePath(FileTool.getDiskCacheDir(), "readjs");
            mLocalPath = FileTool.mergePath(mLocalPath, TextTool.MD5(mJsUrl));
            // A cached file is used only if it is non-empty and reads to non-empty text; otherwise
            // it is downloaded again.
            if (FileTool.isFileExist(mLocalPath) && FileTool.getFileSize(mLocalPath) > 0) {
                readJsFile();
                if (!TextTool.isEmpty(mJsContent)) {
                    postEvent(499);
                    return;
                }
            }

            if (performDownload(mJsUrl, mLocalPath)) {
                readJsFile();
                if (!TextTool.isEmpty(mJsContent)) {
                    postEvent(499);
                }
                else {
                    postEvent(498);
                }
            }
            else {
                postEvent(498);
            }
        }

        @Override
        protected void doEventMainThread(ComiTaskEvent event) {
            // The reader may have been destroyed while the task ran.
            if (mWebView == null) {
                return;
            }
            // Event 499 loads the episode page; any other event shows the web view's error state.
            if (event.mEventType == 499) {
                mWebView.loadUrl(mEpUrl);
            }
            else {
                mWebView.showError();
            }
        }
    }

    public Bitmap drawToBitmap(int bmWidth, int bmHeight) {
        Bitmap newBM = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(newBM);
        // Shifting up by scrollY puts the visible part of the page at the bitmap's origin; RGB_565
        // stores no alpha.
        c.translate(0, -mWebView.getScrollY());
        if (mWebView != null) {
            mWebView.draw(c);
        }
        return newBM;
    }

    @Override
    public void onCutBtnClick() {
        int bmHeight = mWebView.getHeight();
        if (DeviceInfo.isOSVersionSupport(Build.VERSION_CODES.JELLY_BEAN)) {
            // From Jelly Bean on, a screen-tall view loses the status bar height; a 1920 screen
            // with a 72 status bar gives 1848.
            if (bmHeight == DeviceInfo.getScreenHeight()) {
                bmHeight = bmHeight - mListener.getStatusBarHeight();
            }
        }
        Bitmap bitmap = null;
        // No bitmap is made and nothing opens if either size is 0 or less.
        if (mWebView.getWidth() > 0 && bmHeight > 0) {
            bitmap = drawToBitmap(mWebView.getWidth(), bmHeight);
        }
        if (bitmap != null) {
            // The bitmap is handed over through a static call before the activity starts.
            ReadCutActivity.prepareBitmap(bitmap);

            ReaderIntent startIntent = new ReaderIntent.Builder(mListener.getActivity(), ReadCutActivity.class).build();
            mListener.getActivity().startActivity(startIntent);
            ComiLog.logDebug(TAG, "onCutBtnClick w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight());
        }
    }
}
