/*
 * Runs ComiTaskBase tasks on a thread pool whose waiting queue is a priority queue, so queued
 * high-priority tasks start before normal ones. Two lazily created shared instances exist, a
 * general one and a smaller one for downloads, and uninit shuts both down. Each instance also owns
 * a Volley network and a main-thread event delivery, which its tasks reach through package fields.
 * The pool's hooks keep a list of running tasks, so cancellation by tag can remove waiting tasks
 * from the queue and mark running ones cancelled.
 */
package com.fentera.comi.task;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.fentera.comi.toolbox.ComiLog;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Comi引擎任务线程池
 * 
 */
public class ComiTaskExecutor {

    private static final String TAG = "ComiTaskExecutor";

    /** 默认任务线程池配置 */
    private static final int DEFAULT_POOL_SIZE_CORE = 10;
    private static final int DEFAULT_POOL_SIZE_MAX  = 20;
    private static final int DEFAULT_POOL_KEEP_ALIVE = 2;

    /** 默认下载任务线程池配置 */
    private static final int DOWNLOAD_POOL_SIZE_CORE = 5;
    private static final int DOWNLOAD_POOL_SIZE_MAX  = 10;
    private static final int DOWNLOAD_POOL_KEEP_ALIVE = 1;

    /**
     * Double-checked lazy singletons. volatile lets the unsynchronized first read see a fully
     * built instance, and each instance has its own lock, so the two pools are created
     * independently.
     */
    private static volatile ComiTaskExecutor sDefaultExecutor;
    private static final Object     mSynObjDefault = new Object();
    private static volatile ComiTaskExecutor sDownloadExecutor;
    private static final Object     mSynObjDownload = new Object();

    private ThreadPoolExecutor  mThreadPoolExecutor;

    /**
     * The default delivery posts events to the Android main thread; tasks read this field directly
     * in postEvent.
     */
    ComiTaskEventDelivery       mDelivery = new MainThreadDelivery();

    /**
     * Shared by all tasks of this executor for the blocking HTTP calls in performVolley.
     */
    Network mVolleyNetwork;

    /**
     * Passed to the pool as its work queue, so the pool's own queuing and this executor's cancel
     * and lookup methods see the same tasks. Ordering uses ComiTaskBase.compareTo.
     */
    private final PriorityBlockingQueue<Runnable> mWaitingQueue = new PriorityBlockingQueue<Runnable>();
    /**
     * Tasks currently running on pool threads, kept up to date by beforeExecute and afterExecute.
     * It is guarded by its own monitor because those hooks run on worker threads.
     */
    private final ArrayList<ComiTaskBase>   mWorkingQueue = new ArrayList<ComiTaskBase>();

    /**
     * 默认线程池的静态访问点
     *
     * @return ComiTaskExecutor
     */
    public static ComiTaskExecutor defaultExecutor() {
        ComiTaskExecutor executor = sDefaultExecutor;
        if (executor == null) {
            synchronized (mSynObjDefault) {
                // Read again under the lock, so a thread that lost the race uses the instance
                // another thread just created.
                executor = sDefaultExecutor;
                if (executor == null) {
                    ComiLog.logDebug(TAG, "create default executor");
                    executor = new ComiTaskExecutor(DEFAULT_POOL_SIZE_CORE, DEFAULT_POOL_SIZE_MAX, DEFAULT_POOL_KEEP_ALIVE);
                    sDefaultExecutor = executor;
                }
            }
        }

        return executor;
    }


    /**
     * 下载线程池的静态访问点
     *
     * @return ComiTaskExecutor
     */
    public static ComiTaskExecutor downloadExecutor() {
        ComiTaskExecutor executor = sDownloadExecutor;
        if (executor == null) {
            synchronized (mSynObjDownload) {
                executor = sDownloadExecutor;
                if (executor == null) {
                    ComiLog.logDebug(TAG, "create download executor");
                    executor = new ComiTaskExecutor(DOWNLOAD_POOL_SIZE_CORE, DOWNLOAD_POOL_SIZE_MAX, DOWNLOAD_POOL_KEEP_ALIVE);
                    sDownloadExecutor = executor;
                }
            }
        }

        return executor;
    }

    /**
     * 逆初始化线程池
     */
    public static void uninit() {
        // Each pool is cancelled and shut down under its own lock and its field is cleared, so the
        // next defaultExecutor or downloadExecutor call builds a new pool.
        synchronized (mSynObjDefault) {
            if (sDefaultExecutor != null) {
                sDefaultExecutor.onExitApp();
            }

            sDefaultExecutor = null;
        }

        synchronized (mSynObjDownload) {
            if(sDownloadExecutor != null) {
                sDownloadExecutor.onExitApp();
            }

            sDownloadExecutor = null;
        }
    }

    public ComiTaskExecutor(int coreNum, int maxNum, int keepAlive) {
        mThreadPoolExecutor = new ComiThreadPoolExecutor(coreNum, maxNum, keepAlive);
        HttpStack httpStack;
        // Uses HurlStack for API level 9 and up, and the Apache-based client stack otherwise.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
            httpStack = new HurlStack();
        } else {
            httpStack = new HttpClientStack(AndroidHttpClient.newInstance("fentera_adr."));
        }

        mVolleyNetwork = new BasicNetwork(httpStack);
    }

    /**
     * 执行任务
     *
     * @param task 任务对象
     */
    public void execute(ComiTaskBase task) {
        // assign executor
        task.setExecutor(this);
        // ThreadPoolExecutor puts the task in mWaitingQueue only once all core threads are busy;
        // until then the task starts at once and its priority has no effect.
        mThreadPoolExecutor.execute(task);
    }


    /**
     * 同步执行任务
     *
     * @param task 任务对象
     */
    public void syncExecute(ComiTaskBase task) {
        // assign executor
        task.setExecutor(this);
        // Runs on the caller's thread without passing through the pool, so the task never enters
        // either queue and cannot be cancelled by tag.
        task.run();
    }

    /**
     * 取消等待中的任务
     *
     * @param task 任务
     * @return true 取消成功， false 取消失败
     */
    public boolean cancel(ComiTaskBase task) {
        /* 注意:
         * 如果没有执行，则可以取消，
         * 如果正在执行，则取消会失败
         */
        return mWaitingQueue.remove(task);
    }

    /**
     * 根据TAG取消等待中的任务
     *
     * @param tag 任务Tag
     * @return 结果值
     */
    public int cancelAll(Object tag) {
        int iRet = 0;
        // The array is filled from a snapshot of the queue; unused trailing slots stay null and
        // are skipped by the null check below.
        ComiTaskBase[] tasks = new ComiTaskBase[mWaitingQueue.size() * 2];

        mWaitingQueue.toArray(tasks);
        for (ComiTaskBase t : tasks) {
            // Tags match by equals; a task with no tag never matches, and a null tag argument
            // matches nothing.
            if (t != null && t.getTag() != null && t.getTag().equals(tag)) {
                mWaitingQueue.remove(t);
                iRet++;
                ComiLog.logDebug(TAG, "remove a waiting task");
            }
        }

        // Running tasks cannot be removed, so they are only flagged, and they are not counted in
        // the returned total.
        synchronized (mWorkingQueue) {
            for (ComiTaskBase t : mWorkingQueue) {
                if (t.getTag() != null && t.getTag().equals(tag)) {
                    t.markCancled();
                }
            }
        }

        return iRet;
    }

    /**
     * 取消所有等待的任务
     */
    public void cancelAll() {
        // Clears waiting tasks without setting their cancel flags, then flags every running task,
        // which also stops any active download.
        if (mWaitingQueue != null) {
            mWaitingQueue.clear();

            synchronized (mWorkingQueue) {
                for (ComiTaskBase t : mWorkingQueue) {
                    t.markCancled();
                }
            }
        }
    }

    /**
     * 退出应用
     */
    public void onExitApp() {
        cancelAll();
        if (mThreadPoolExecutor != null) {
            // shutdown lets running tasks finish but accepts no new ones; a later execute on this
            // instance is rejected by the pool.
            mThreadPoolExecutor.shutdown();
        }
    }

    /**
     * 根据TAG查找任务，只找到一个, 通常用于判断特定任务是否已经存在
     *
     * @param tag 任务Tag *
     * @return 任务
     */
    public ComiTaskBase findTaskByTag(Object tag) {
        // Checks waiting tasks first, then running ones, and returns the first tag match or null.
        // The cast expects every queued runnable to be a ComiTaskBase.
        for (Runnable r : mWaitingQueue) {
            ComiTaskBase t = (ComiTaskBase) r;
            if (t != null && t.getTag() != null && t.getTag().equals(tag)) {
                return t;
            }
        }

        synchronized (mWorkingQueue) {
            for (ComiTaskBase t : mWorkingQueue) {
                if (t.getTag() != null && t.getTag().equals(tag)) {
                    return t;
                }
            }
        }
        return null;
    }

    private class ComiThreadPoolExecutor extends ThreadPoolExecutor {
        public ComiThreadPoolExecutor(int coreNum, int maxNum, int keepAlive) {
            // Keep-alive is in seconds and applies to threads above the core size.
            super(coreNum, maxNum, keepAlive, TimeUnit.SECONDS, mWaitingQueue);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            synchronized (mWorkingQueue) {
                // Runs on the worker thread just before doRun, making the task visible to
                // cancelAll and findTaskByTag while it runs.
                mWorkingQueue.add((ComiTaskBase) r);
            }
        }


        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            synchronized (mWorkingQueue) {
                // Called even if the task threw, so the running list does not keep finished tasks.
                if ( r instanceof ComiTaskBase )
                    mWorkingQueue.remove(r);
            }
        }
    }
}
