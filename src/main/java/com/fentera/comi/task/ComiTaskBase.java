/*
 * Defines a runnable unit of work that a ComiTaskExecutor runs. Subclasses supply doRun and report
 * progress through postEvent. Events either go straight to doEventTaskThread on the task's own
 * thread, or are handed to the executor's delivery, which later calls onEvent; there, events for
 * cancelled tasks are dropped before doEventMainThread runs. performVolley and performDownload
 * give subclasses blocking network and file helpers that use the executor's shared Volley network
 * and report statistics. setExecutor must run before any event posting, cancellation or Volley
 * call, because all of them go through mExecutor; execute and syncExecute do this.
 */
package com.fentera.comi.task;

import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fentera.comi.download.HttpDownloader;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

/**
 * 任务基类
 *
 */
public abstract class ComiTaskBase implements Runnable, Comparable {

    private static final String TAG = "ComiTaskBase";

    /**
     * Assigned by the executor when the task is submitted. It supplies the delivery used for
     * events, the Volley network, and the waiting queue that cancle removes from.
     */
    private ComiTaskExecutor    mExecutor;
    private Object              mTag;

    /** bridge event mode */
    private boolean             mIsSyncNotifyMode = false;

    /**
     * Set only while performDownload is running, so that markCancled, called from another thread,
     * can reach the active download. It is volatile so that thread sees the current instance.
     */
    private volatile HttpDownloader mDownloader;

    /** task base thread event */
    protected static final int EVENT_BASE_MIN = 500;
    /**
     * Base event values count down from EVENT_BASE_MIN: finish is 499 and error is 498, and both
     * are reused below as the success and failure codes.
     */
    protected static final int EVENT_BASE_FINISH = 499;
    protected static final int EVENT_BASE__ERROR = 498;

    /** task event code */
    public static final int EVENT_CODE_MIN = EVENT_BASE_MIN;
    public static final int EVENT_CODE_SUC = EVENT_BASE_FINISH;
    /**
     * Network failure code, one below the generic failure code 498.
     */
    public static final int EVENT_CODE_NET_FAL = 497;
    public static final int EVENT_CODE_FAL = EVENT_BASE__ERROR;

    public static final int PRIORITY_NORMAL    = 0; // 0 is default priority
    public static final int PRIORITY_HIGH      = 1;

    /**
     * Holds only PRIORITY_NORMAL or PRIORITY_HIGH, because setPriority ignores any other value;
     * this keeps the two-way check in compareTo complete.
     */
    private int mPriority = PRIORITY_NORMAL;
    /** 标记任务被取消 */
    private boolean             mCancled = false;


    /**
     * 取消任务（仅针对未开始的任务）
     *
     * 正在执行的任务，通过回调判断abort值
     */
    public void cancle() {
        // The flag is set first so that, even if the task is already running and cannot be
        // removed, onEvent drops its later queued events and doRun can poll isCancled.
        mCancled = true;
        // Removes the task only if it is still waiting in the pool's queue; a task that is already
        // running stays in the pool.
        mExecutor.cancel(this);
    }

    public void markCancled() {
        mCancled = true;
        // The volatile field is read once into a local, because performDownload may set it to null
        // between the check and the call.
        HttpDownloader downloader = mDownloader;
        if ( downloader != null ) {
            downloader.markCancled();
        }
    }


    /**
     * 任务是否被取消
     *
     * @return 被取消返回true，否则false
     */
    public boolean isCancled() {
        return mCancled;
    }


    public void setTag(Object obj) {
        mTag = obj;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * 在当前任务执行的线程中响应事件
     */
    public void setSyncEventMode() {
        mIsSyncNotifyMode = true;
    }

    public void setPriority(int priority) {
        if (priority == PRIORITY_HIGH || priority == PRIORITY_NORMAL) {
            mPriority = priority;
        }
    }

    /** task method **/
    @Override
    public void run() {
        doRun();
    }

    /** task method **/
    protected abstract void doRun();

    /**
     * Orders tasks for the executor's priority queue, whose head is the smallest element. A HIGH
     * task compared with a NORMAL one gives -1, so the HIGH task is taken first; equal priorities
     * or a non-task argument give 0.
     */
    @Override
    public int compareTo(@NonNull Object task) {
        int compareVal = 0;
        if (task instanceof ComiTaskBase) {
            ComiTaskBase taskBase = (ComiTaskBase) task;
            if ( mPriority == taskBase.mPriority ) {
                compareVal = 0;
            } else if ( mPriority == PRIORITY_HIGH && taskBase.mPriority == PRIORITY_NORMAL ) {
                compareVal = -1;
            } else if ( mPriority == PRIORITY_NORMAL && taskBase.mPriority == PRIORITY_HIGH) {
                compareVal = 1;
            }
        }

        return compareVal;
    }

    /** 以下方法为包内和task包使用 **/

    void setExecutor(ComiTaskExecutor executor) {
        mExecutor = executor;
    }


    /**
     * 接收task事件
     *
     * @param event Task Event
     */
    void onEvent(ComiTaskEvent event) {
        // A cancelled task receives no further delivered events, including events that were
        // already queued before it was cancelled.
        if ( mCancled ) {
            return;
        }

        doEventMainThread(event);

    }


    /**
     * 子类需要通知外部Task事件变化则通过该方法调用
     *
     * @param event Task Event
     */
    protected void postEvent(ComiTaskEvent event) {
        // In sync mode the event is handled at once on the posting thread, skipping the cancel
        // check in onEvent; otherwise it is queued through the executor's delivery.
        if (mIsSyncNotifyMode) {
            doEventTaskThread(event);
        } else {
            mExecutor.mDelivery.postEvent(this, event);
        }
    }

    protected void postEvent(int type) {
        ComiTaskEvent event = new ComiTaskEvent(type);
        postEvent(event);
    }

    protected void postEvent(int type, int code) {
        ComiTaskEvent event = new ComiTaskEvent(type);
        event.mEventCode = code;
        postEvent(event);
    }

    /**
     * Always goes through the delivery, even when sync event mode is set, so the event reaches
     * onEvent instead of doEventTaskThread.
     */
    protected void postToMainThread(int type) {
        ComiTaskEvent event = new ComiTaskEvent(type);
        mExecutor.mDelivery.postEvent(this, event);
    }

    protected <T extends ProtocolResult> Response<T> performVolley(ProtocolRequest<T> request) throws VolleyError {
        Response<T> response = null;
        NetworkResponse netRsp = null;

        if ( request != null ) {
            ComiLog.logDebug(TAG, "func performVolley : " + request.getUrl());

            // 执行网络请求
            try {
                // Blocks the calling thread for the whole HTTP exchange, using the executor's
                // shared BasicNetwork.
                netRsp = mExecutor.mVolleyNetwork.performRequest(request);
                BaseStat.reportNetworkTime(request.getUrl(), (int) netRsp.networkTimeMs);
            } catch (VolleyError e) {

                // 上报网络异常信息
                if ( !TextTool.isEmpty(request.getUrl()) ) {
                    // The reported reason is 'timeout' for a timeout, the simple class name of the
                    // cause when there is one, and 'unknow' otherwise. Nothing is reported when
                    // the URL is empty.
                    if ( e instanceof TimeoutError ) {
                        BaseStat.reportNetworkError("protocol", request.getUrl(), "timeout");
                    } else if ( e.getCause() != null && e.getCause().getClass() != null ) {
                        BaseStat.reportNetworkError("protocol", request.getUrl(), e.getCause().getClass().getSimpleName());
                    } else {
                        BaseStat.reportNetworkError("protocol", request.getUrl(), "unknow");
                    }
                }
                // The original error is rethrown after reporting, so callers see the Volley
                // failure unchanged.
                throw e;
            } catch (Exception e) {
                // 兜底
                if ( !TextTool.isEmpty(request.getUrl()) ) {
                    BaseStat.reportNetworkError("protocol", request.getUrl(), "unknow");
                }
                // Any other exception, such as a runtime error from the stack, is reported and
                // turned into a plain VolleyError, so callers only need to handle VolleyError.
                throw new VolleyError("general exception");
            }

            request.addMarker("network-http-complete");
        } else {
            ComiLog.logWarn(TAG, "func performVolley : request is null");
        }

        // netRsp is null here only when request was null, so a null request ends in a VolleyError
        // instead of a parse.
        if (netRsp == null) {
            throw new VolleyError();
        }

        // 调用协议对象的解析
        response = request.parseNetworkResponse(netRsp);

        // 设置网络信息
        if ( response != null && response.result != null ) {
            // Transport details are copied into the parsed result so callers can read the HTTP
            // status and timing; the data source is set to 2 for every response fetched here.
            response.result.mStatusCode = netRsp.statusCode;
            response.result.mNetworkTimeMs   = netRsp.networkTimeMs;
            response.result.mDataSource      = 2;
        }


        // 上报网络错误码
        if ( !TextTool.isEmpty(request.getUrl()) && netRsp.statusCode != 200 ) {
            // A parsed response is still returned for a non-200 status; the code is only reported,
            // so a 404 is reported as '404'.
            BaseStat.reportNetworkError("protocol", request.getUrl(), String.valueOf(netRsp.statusCode));
        }

        return response;
    }

    protected boolean performDownload(final String url, final String path) {
        return performDownload(url, path, null);
    }

    protected boolean performDownload(final String url, final String path, final HttpDownloader.HttpDownloaderListener listener) {
        boolean result = false;
        // A new downloader is created for each call, and the field exposes it to markCancled while
        // the blocking download runs.
        mDownloader = new HttpDownloader(listener);
        int downloadResult = mDownloader.performDownload(url, path);
        mDownloader = null;

        if(downloadResult == 0) {
            result = true;
        } else {
            // Any non-zero result counts as failure, and the file at path is removed so a later
            // call does not find incomplete data.
            FileTool.deleteFile(path);
        }

        return result;
    }

    /**
     * Both default handlers only log; a subclass overrides the one that matches its event mode.
     */
    protected void doEventTaskThread(ComiTaskEvent event) {
        ComiLog.logWarn(TAG, "un processed doEventTaskThread");
    }

    protected void doEventMainThread(ComiTaskEvent event) {
        ComiLog.logWarn(TAG, "un processed event");
    }
}
