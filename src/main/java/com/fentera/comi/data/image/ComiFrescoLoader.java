/*
 * Wraps Fresco's image pipeline in a lazily created singleton. init starts Fresco once and passes
 * this object as the memory-trim registry, so Fresco's trimmable components collect in
 * mTrimmableSets and onApplicationTrim can later trim them by Android trim level. Asynchronous
 * loads and prefetches report through ComiFrescoLoaderListener via the two subscriber classes,
 * with callbacks on the UI-thread executor. isCacheExist and loadImageSync instead block the
 * calling thread on a local monitor until a callback fires or a timeout passes.
 * getLocalPathByImageUrl reads Fresco's disk caches directly to find a cached file.
 */
package com.fentera.comi.data.image;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class ComiFrescoLoader implements MemoryTrimmableRegistry {

    private final static String TAG = "ComiFrescoLoader";
    /**
     * Lock used only by getInstance for the second, synchronized null check.
     */
    private static final Object mSync = new Object();
    /**
     * Volatile so a thread that passes the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile ComiFrescoLoader  instance;

    /**
     * Set as the first step of init and cleared by uninit; loadUniqueImage, preDownloadImage and
     * cleanDiskCache read it through isInited before touching Fresco.
     */
    private boolean                  mHaveInit       = false;
    /**
     * Filled by Fresco through registerMemoryTrimmable, because init hands this object to the
     * pipeline config as its registry; a HashSet, so registering the same trimmable twice keeps
     * one entry.
     */
    private Set<MemoryTrimmable> mTrimmableSets   = new HashSet<MemoryTrimmable>();

    /**
     * Forwards a disk-prefetch outcome to the listener and closes the data source in each terminal
     * callback so the pipeline can release it; cancellation is logged but not reported to the
     * listener.
     */
    private static class PrefetchSubscriber implements DataSubscriber<Void> {

        private String mUrl;
        private ComiFrescoLoaderListener mListener;

        public PrefetchSubscriber(String url, ComiFrescoLoaderListener listener) {
            mUrl = url;
            mListener = listener;
        }

        @Override
        public void onNewResult(DataSource<Void> dataSource) {
            ComiLog.logDebug(TAG, "PrefetchSubscriber onNewResult: " + mUrl);
            if (mListener != null) {
                mListener.onPrefetchComplete(mUrl);
            }
            dataSource.close();
        }

        @Override
        public void onFailure(DataSource<Void> dataSource) {
            ComiLog.logDebug(TAG, "PrefetchSubscriber onFailure: " + mUrl);
            if (mListener != null) {
                mListener.onPrefetchFailed(mUrl);
            }
            dataSource.close();
        }

        @Override
        public void onCancellation(DataSource<Void> dataSource) {
            ComiLog.logDebug(TAG, "PrefetchSubscriber onCancellation: " + mUrl);
            dataSource.close();
        }

        @Override
        public void onProgressUpdate(DataSource<Void> dataSource) {

        }
    }

    /**
     * On success the open data source goes to the listener; on failure and cancellation it is
     * closed here, and cancellation is not reported to the listener at all.
     */
    private static class ClosableImageSubscriber implements DataSubscriber<CloseableReference<CloseableImage>> {

        private String          mUrl;
        private ComiFrescoLoaderListener mListener;

        public ClosableImageSubscriber(String url, ComiFrescoLoaderListener listener) {
            mUrl = url;
            mListener = listener;
        }

        @Override
        public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
            ComiLog.logDebug(TAG, "ClosableImageSubscriber onNewResult: " + mUrl);
            // the listener takes over the data source and is responsible for closing it
            if (mListener != null) {
                mListener.onLoadingComplete(mUrl, dataSource);
            }
        }

        @Override
        public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
            ComiLog.logDebug(TAG, "ClosableImageSubscriber onFailure: " + mUrl);
            if (mListener != null) {
                mListener.onLoadingFailed(mUrl);
            }
            dataSource.close();
        }

        @Override
        public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
            ComiLog.logDebug(TAG, "ClosableImageSubscriber onCancellation: " + mUrl);
            dataSource.close();
        }

        @Override
        public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {

        }
    }

    /**
     * Pipeline results arrive through the UI-thread executor, but the early failures in
     * loadUniqueImage and preDownloadImage call these methods directly on the caller's thread,
     * possibly with a null or empty url.
     */
    public interface ComiFrescoLoaderListener {

        public void onLoadingComplete(String url, DataSource<CloseableReference<CloseableImage>> closeableImageDataSource);

        public void onLoadingFailed(String url);

        public void onPrefetchComplete(String url);

        public void onPrefetchFailed(String url);
    }

    /**
     * A new client with default settings on each call; in init only the pre-Lollipop branch passes
     * it to Fresco, through the OkHttp config factory.
     */
    private static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both constructing one.
     */
    public static ComiFrescoLoader getInstance() {
        if (instance == null) {
            synchronized (mSync) {
                if (instance == null) {
                    instance = new ComiFrescoLoader();
                }
            }
        }

        return instance;
    }

    /**
     * The flag is set before any setup, so a second call returns at once. From Lollipop on, Fresco
     * keeps its default network fetcher; below that, OkHttp backs it. In debug mode each branch
     * adds a request-logging listener and verbose FLog output, and every branch registers this
     * object for memory trimming.
     */
    public void init(Context context) {
        if (mHaveInit) {
            return;
        }
        mHaveInit = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            OkHttpClient okHttpClient = getHttpClient();
            if (AppInfo.isDebugMode()) {
                Set<RequestListener> listeners = new HashSet<>();
                listeners.add(new RequestLoggingListener());
                Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                                                              .setRequestListeners(listeners)
                                                              .setMemoryTrimmableRegistry(this)
                                                              .build());
                FLog.setMinimumLoggingLevel(FLog.VERBOSE);
            } else {
                Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setMemoryTrimmableRegistry(this).build());
            }
        } else {
            OkHttpClient okHttpClient = getHttpClient();
            if (AppInfo.isDebugMode()) {
                Set<RequestListener> listeners = new HashSet<>();
                listeners.add(new RequestLoggingListener());
                ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient)
                                                                             .setRequestListeners(listeners)
                                                                             .setMemoryTrimmableRegistry(this)
                                                                             .build();
                Fresco.initialize(context, config);
                FLog.setMinimumLoggingLevel(FLog.VERBOSE);
            } else {
                ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient)
                                                                             .setMemoryTrimmableRegistry(this)
                                                                             .build();
                Fresco.initialize(context, config);
            }
        }

        // delete the disk cache left behind by the previous image loader
        String oldCachePath = PreferenceTool.loadString("uil_disk_cache_path");
        if (!TextTool.isEmpty(oldCachePath)) {
            // The stored path is cleared before the deletion is queued, so later inits do not
            // queue it again even if the delete fails or stops partway.
            PreferenceTool.saveString("uil_disk_cache_path", "");
            ComiTaskExecutor.defaultExecutor().execute(new ComiTaskBase() {
                @Override
                protected void doRun() {
                    // Runs on the shared background executor, and a path that is no longer a
                    // directory is simply skipped.
                    File cacheDir = new File(oldCachePath);
                    if (cacheDir.isDirectory()) {
                        FileTool.recursiveDelteDir(cacheDir);
                    }
                }
            });
        }
    }

    /**
     * Clearing the flag lets a later init run in full again; the trimmable set is emptied because
     * Fresco will register new components on its next initialize.
     */
    public void uninit() {
        mTrimmableSets.clear();
        mHaveInit = false;
        Fresco.shutDown();
    }

    /**
     * Requests a fully decoded image with no caller context; the UI-thread immediate executor runs
     * callbacks inline when the result arrives on the main thread and posts them to it otherwise.
     */
    private void fetchImage(final String url, final ComiFrescoLoaderListener listener) {
        final  DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(),
                                                            null);
        dataSource.subscribe(new ClosableImageSubscriber(url, listener), UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Fails synchronously through the listener when Fresco is not started or the url is empty,
     * instead of throwing.
     */
    public void loadUniqueImage(final String url, final ComiFrescoLoaderListener listener) {
        if (!isInited() || TextTool.isEmpty(url) ) {
            if (listener != null) {
                listener.onLoadingFailed(url);
            }
            return;
        }
        fetchImage(url, listener);
    }

    public void preDownloadImage(final String url, final ComiFrescoLoaderListener listener) {
        if (TextTool.isEmpty(url)) {
            if (listener != null) {
                listener.onPrefetchFailed(url);
            }
            return;
        }

        if (url.startsWith("file://")) {
            if (FileTool.isFileExist(url)) {
                if (listener != null) {
                    listener.onPrefetchComplete(url);
                }
            } else {
                if (listener != null) {
                    listener.onPrefetchFailed(url);
                }
            }
            return;
        }

        if (!isInited()) {
            if (listener != null) {
                listener.onPrefetchFailed(url);
            }
            return;
        }
        // Fetches only the encoded bytes into the disk cache; nothing is decoded or kept in
        // memory.
        final DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(), null);
        dataSource.subscribe(new PrefetchSubscriber(url, listener), UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Blocks the caller for at most 2000 ms. The subscriber runs on CallerThreadExecutor, that is
     * on whatever thread delivers the result. The method does not check isInited. It returns false
     * on an empty url, failure, cancellation, timeout or interruption.
     */
    public boolean isCacheExist(String url)
    {
        if (TextTool.isEmpty(url)) {
            return false;
        }

        final Object wait = new Object();
        DataSource<Boolean> cacheCheckSource = Fresco.getImagePipeline().isInDiskCache(Uri.parse(url));
        // One-element arrays let the anonymous subscriber write results into locals captured as
        // final.
        final boolean[] isExist    = new boolean[]{false};
        final boolean[] haveSet    = new boolean[]{false};
        cacheCheckSource.subscribe(new BaseDataSubscriber<Boolean>(){

            @Override
            protected void onNewResultImpl(DataSource<Boolean> dataSource)
            {
                // Takes the Boolean only once the source is finished and non-null, so a partial or
                // missing result leaves the default false.
                if(dataSource.getResult() != null && dataSource.isFinished())
                {
                    isExist[0] = dataSource.getResult();
                }
                synchronized (wait)
                {
                    haveSet[0] = true;
                    wait.notifyAll();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Boolean> dataSource)
            {
                synchronized (wait)
                {
                    haveSet[0] = true;
                    wait.notifyAll();
                }
            }

            @Override
            public void onCancellation(DataSource<Boolean> dataSource) {
                synchronized (wait)
                {
                    haveSet[0] = true;
                    wait.notifyAll();
                }
            }
        }, CallerThreadExecutor.getInstance());

        synchronized (wait)
        {
            try {
                // haveSet is read under the same lock the callback takes, so a notify that
                // happened before this point is not missed and the wait is skipped.
                if (!haveSet[0]) {
                    // wait releases the monitor, letting the callback enter its synchronized block
                    // and notify.
                    wait.wait(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return isExist[0];
    }

    /**
     * Prefetches into the disk cache and blocks up to 15 seconds. It returns nothing, so callers
     * cannot tell success from failure or timeout; getLocalPathByImageUrl afterwards shows whether
     * the file arrived.
     */
    public void loadImageSync(final String url) {
        if (TextTool.isEmpty(url)) {
            return ;
        }

        final  Object wait = new Object();
        final DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(), null);
        final boolean[] haveSet    = new boolean[]{false};

        dataSource.subscribe(new DataSubscriber<Void>() {
            @Override
            public void onNewResult(DataSource<Void> dataSource) {
                synchronized (wait)
                {
                    haveSet[0] = true;
                    wait.notifyAll();
                }
                dataSource.close();
            }

            @Override
            public void onFailure(DataSource<Void> dataSource) {
                synchronized (wait)
                {
                    haveSet[0] = true;
                    wait.notifyAll();
                }
                dataSource.close();
            }

            @Override
            public void onCancellation(DataSource<Void> dataSource) {
                synchronized (wait)
                {
                    haveSet[0] = true;
                    wait.notifyAll();
                }
                dataSource.close();
            }

            @Override
            public void onProgressUpdate(DataSource<Void> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());

        synchronized (wait)
        {
            try {
                if (!haveSet[0]) {
                    // 15 * 1000 = 15000 ms, a single timed wait.
                    wait.wait(15 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the pipeline's default encoded cache key for a plain request from the url, then
     * looks in the main disk cache and, if it has no entry, in the small-image cache. Returns null
     * for an empty url, an unparsable uri, a miss in both, or a null resource.
     */
    public String getLocalPathByImageUrl(final String url) {
        File imageFile = null;
        if (TextTool.isEmpty(url)) {
            imageFile = null;
        } else {
            Uri uri = Uri.parse(url);
            if(uri == null)
            {
                return null;
            }
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
            FileCache mainCache = ImagePipelineFactory.getInstance().getMainFileCache();
            FileCache smallCache = ImagePipelineFactory.getInstance().getSmallImageFileCache();
            // When both caches hold the key the main cache wins, because the small cache is only
            // checked in the else branch.
            if (mainCache != null && mainCache.hasKey(cacheKey)) {
                BinaryResource binaryResource = mainCache.getResource(cacheKey);
                if (null != binaryResource) {
                    // The cast reaches the file that backs the cached entry, whose path is
                    // returned below.
                    FileBinaryResource cacheImg = (FileBinaryResource) binaryResource;
                    imageFile = cacheImg.getFile();
                }
            } else if (smallCache != null && smallCache.hasKey(cacheKey)) {
                BinaryResource binaryResource = smallCache.getResource(cacheKey);
                if (null != binaryResource) {
                    FileBinaryResource cacheImg = (FileBinaryResource) binaryResource;
                    imageFile = cacheImg.getFile();
                }
            }
        }

        if(imageFile != null)
        {
            return imageFile.getPath();
        }
        else
        {
            return null;
        }
    }

    /**
     * Clears only the disk caches, leaving memory caches intact; before init it does nothing.
     */
    public void cleanDiskCache() {
        if (isInited()) {
            Fresco.getImagePipeline().clearDiskCaches();
        }
    }

    /**
     * Maps Android trim levels to Fresco trim types: for example TRIM_MEMORY_UI_HIDDEN becomes
     * OnAppBackgrounded and TRIM_MEMORY_COMPLETE becomes OnCloseToDalvikHeapLimit. Any unlisted
     * level leaves the type null, so nothing is trimmed. Each registered trimmable receives the
     * same type.
     */
    public void onApplicationTrim(int level) {
        MemoryTrimType memoryTrimType = null;
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                memoryTrimType = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                memoryTrimType = MemoryTrimType.OnAppBackgrounded;
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                memoryTrimType = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                memoryTrimType = MemoryTrimType.OnCloseToDalvikHeapLimit;
                break;
            default:
                break;
        }

        if (memoryTrimType != null) {
            for (MemoryTrimmable trimmable : mTrimmableSets) {
                if (trimmable != null) {
                    trimmable.trim(memoryTrimType);
                }
            }
        }
    }

    public boolean isInited() {
        return mHaveInit;
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        mTrimmableSets.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        mTrimmableSets.remove(trimmable);
    }
}
