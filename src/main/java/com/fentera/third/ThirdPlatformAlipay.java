/*
 * Runs an Alipay payment on a worker thread and reports its outcome to a listener on the main
 * looper. init stores the application context and builds the StaticHandler, and requestPay does
 * nothing until that has happened. Each requestPay detaches the previous PayRunner, starts a new
 * one on its own thread, and records it in mCurrentPay. The runner calls PayTask.payV2, wraps the
 * returned map in a PayResult and posts itself back to the handler. The handler turns the result
 * status into exactly one listener call and then clears mCurrentPay.
 */
package com.fentera.third;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;

import java.util.Map;

public class ThirdPlatformAlipay {

    /**
     * Keeps only the resultStatus, result and memo entries of the map returned by payV2 and
     * ignores any other key; a null map leaves all three values null.
     */
    public static class PayResult {
        private String mResultStatus;
        private String mResult;
        private String mMemo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextTool.isSame(key, "resultStatus")) {
                    mResultStatus = rawResult.get(key);
                } else if (TextTool.isSame(key, "result")) {
                    mResult = rawResult.get(key);
                } else if (TextTool.isSame(key, "memo")) {
                    mMemo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return ((new StringBuilder("resultStatus={")).append(mResultStatus).append("};memo={")
                    .append(mMemo).append("};result={").append(mResult).append("}")).toString();
        }

        public String getResultStatus() {
            return mResultStatus;
        }

        public String getMemo() {
            return mMemo;
        }

        public String getResult() {
            return mResult;
        }
    };

    /**
     * For each finished payment, at most one of these methods is called, on the main looper, and
     * only for the most recent request that was not cancelled.
     */
    public interface IAlipayListener {

        /**
         * 支付成功
         */
        void onSucess();

        /**
         * 支付取消
         */
        void onCancel();

        /**
         * 支付失败
         */
        void onFail();

    };

    private static Context mAppContext;

    /**
     * A null context leaves mHandler unset, so later requestPay calls return without any callback.
     */
    public static void init(Context appContext) {
        mAppContext = appContext;
        if (mAppContext != null) {
            mHandler = new StaticHandler(mAppContext.getMainLooper(), mHandlerListener);
        }
    }

    /**
     * Returns silently, with no callback, when activity is null or init has not built a handler.
     */
    public static void requestPay(Activity activity, String payInfo, IAlipayListener listener) {
        if (activity == null || mHandler == null) {
            return;
        }

        // Detaches the earlier runner, so when its payV2 returns it finds no handler and posts
        // nothing, and its listener is never called.
        if (mCurrentPay != null) {
            mCurrentPay.mHandler = null;
            mCurrentPay.mActivity = null;
            mCurrentPay.mListener = null;
        }

        // Drops a finish message already queued by an earlier runner; handling it would call the
        // old listener and set mCurrentPay to null, losing the new runner.
        mHandler.removeMessages(MSG_SDK_PAY_FINISH);

        mCurrentPay = new PayRunner();
        mCurrentPay.mActivity = activity;
        mCurrentPay.mHandler = mHandler;
        mCurrentPay.mPayInfo = payInfo;
        mCurrentPay.mListener = listener;

        // payV2 is a blocking call, so it runs on a separate thread rather than the caller's.
        Thread payThread = new Thread(mCurrentPay);
        payThread.start();
    }
    
    /**
     * Only detaches the runner; the SDK call keeps running, its result is discarded and no
     * listener method is called.
     */
    public static void cancelPay() {
        if (mCurrentPay != null) {
            mCurrentPay.mHandler = null;
            mCurrentPay.mActivity = null;
            mCurrentPay.mListener = null;
        }
        
        mCurrentPay = null;
    }

    private static final int MSG_SDK_PAY_FINISH = 1025;

    private static StaticHandler mHandler;
    private static final StaticHandler.StaticHandlerListener mHandlerListener = new StaticHandler.StaticHandlerListener() {

        @Override
        public void handleMessage(Message msg) {
            // mCurrentPay is cleared after the switch for whatever message arrives.
            switch (msg.what) {
                case MSG_SDK_PAY_FINISH: {
                    if (msg.obj instanceof PayRunner) {
                        PayRunner caller = (PayRunner) msg.obj;

                        if (caller.mListener != null) {
                            // Status "9000" calls onSucess and "6001" calls onCancel; any other
                            // status, such as "4000", or a missing result calls onFail.
                            if (caller.mResult != null
                                    && TextTool.isSame(caller.mResult.getResultStatus(), "9000")) {
                                caller.mListener.onSucess();
                            } else if (caller.mResult != null
                                    && TextTool.isSame(caller.mResult.getResultStatus(), "6001")) {
                                caller.mListener.onCancel();
                            } else {
                                caller.mListener.onFail();
                            }
                            // Clearing the listener ensures that a runner's listener fires at most
                            // once.
                            caller.mListener = null;
                        }
                    }
                }
                    break;
                default:
                    break;
            }

            mCurrentPay = null;
        }
    };

    private static PayRunner mCurrentPay;

    /**
     * requestPay fills the public fields before the thread starts; the main thread later nulls
     * handler, activity and listener to detach a runner that is no longer current.
     */
    private static class PayRunner implements Runnable {

        public String mPayInfo;
        public Activity mActivity;
        public StaticHandler mHandler;
        public IAlipayListener mListener;
        public PayResult mResult;

        @Override
        public void run() {
            PayTask aliPay = new PayTask(mActivity);
            Map<String, String> result = aliPay.payV2(mPayInfo, true);
            mResult = new PayResult(result);

            Message msg = new Message();
            msg.what = MSG_SDK_PAY_FINISH;
            // The message carries the runner itself, so the handler reads the result and the
            // listener from the same request.
            msg.obj = this;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            
            //避免内存泄露，发送后清空
            mHandler = null;
            mActivity = null;
        }
    };
}
