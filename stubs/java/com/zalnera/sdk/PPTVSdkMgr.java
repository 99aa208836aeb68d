/*
 * Stand-in for the PPTV video SDK's player (com.zalnera.sdk.PPTVSdkMgr), which is not served. It
 * renders nothing and plays no adverts. It reads the stream the app asks for (an HLS master playlist
 * whose variants carry FT=<resolution>, each a media playlist of #EXTINF segments), keeps the play
 * state, the duration, the position and the resolution list, moves the position on by one second a
 * second while playing, and reports all of it through the status listener on the main thread.
 */
package com.zalnera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalnera.videoplayer.BasePlayerStatusListener;
import com.zalnera.videoplayer.PPTVVideoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PPTVSdkMgr {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_STOPPED = 5;
    public static final int STATUS_PLAYING = 7;
    public static final int STATUS_PAUSED = 8;
    public static final int STATUS_COMPLETED = 10;

    public static final int ERROR_FT_NOT_OFFERED = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_BAD_STREAM = 2;

    private static PPTVSdkMgr sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private BasePlayerStatusListener mListener;
    private PPTVVideoView mVideoView;

    private int mState = STATUS_IDLE;
    private int mGeneration = 0;
    private String mUrl;
    private final Map<Integer, String> mVariants = new LinkedHashMap<>();
    private int mCurrentFt = -1;
    private int mDuration = 0;
    private int mPosition = 0;

    public static synchronized PPTVSdkMgr getInstance() {
        if (sInstance == null || sInstance.mMain.getLooper() != Looper.getMainLooper()) {
            sInstance = new PPTVSdkMgr(); // a new main looper (a new app process in tests)
        }
        return sInstance;
    }

    public void initVideoView(Context context, PPTVVideoView videoView, View adView) {
        // The context and adView are ignored, and nothing is ever drawn into the kept view. The
        // SDK's player shows its video and adverts in these views.
        mVideoView = videoView;
    }

    public void unInitVideoView() {
        mVideoView = null;
    }

    public void setOnPlayerStatusListener(BasePlayerStatusListener listener) {
        mListener = listener;
    }

    /** params: "encodeurl=<url-encoded stream url>[&ft=<resolution>]". */
    public void play(Context context, String params) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(params, e);
                }
            }
        }
        final String url = map.get("encodeurl");
        final int ft = map.containsKey("ft") ? Integer.parseInt(map.get("ft")) : -1;
        stopTicker();
        final int generation = ++mGeneration;
        mUrl = url;
        mPosition = 0;
        mDuration = 0;
        mVariants.clear();
        setState(STATUS_LOADING);
        if (mListener != null) {
            mListener.onLoading(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<Integer, String> variants = new LinkedHashMap<>();
                int error = -1;
                int chosenFt = ft;
                int duration = 0;
                try {
                    URL master = new URL(url);
                    String text = fetch(master);
                    String[] lines = text.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        String line = lines[i].trim();
                        if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                            int at = line.indexOf("FT=");
                            if (at >= 0) {
                                String num = line.substring(at + 3).split(",")[0].trim();
                                variants.put(Integer.parseInt(num), new URL(master, lines[i + 1].trim()).toString());
                            }
                        }
                    }
                    if (!text.startsWith("#EXTM3U") || variants.isEmpty()) {
                        error = ERROR_BAD_STREAM;
                    } else if (ft != -1 && !variants.containsKey(ft)) {
                        error = ERROR_FT_NOT_OFFERED;
                    } else {
                        if (chosenFt == -1) {
                            chosenFt = variants.keySet().iterator().next();
                        }
                        duration = mediaDuration(variants.get(chosenFt));
                        if (duration <= 0) {
                            error = ERROR_BAD_STREAM;
                        }
                    }
                } catch (HttpStatusException e) {
                    error = ERROR_BAD_STREAM;
                } catch (IOException e) {
                    error = ERROR_NETWORK;
                } catch (RuntimeException e) {
                    error = ERROR_BAD_STREAM;
                }
                final int err = error;
                final int useFt = chosenFt;
                final int dur = duration;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return; // stopped or replaced meanwhile
                        }
                        if (mListener != null) {
                            mListener.onLoading(false);
                        }
                        if (err != -1) {
                            setState(STATUS_STOPPED);
                            if (mListener != null) {
                                mListener.onError(err, 0, 0);
                            }
                            return;
                        }
                        mVariants.putAll(variants);
                        mCurrentFt = useFt;
                        mDuration = dur;
                        setState(STATUS_PLAYING);
                        if (mListener != null) {
                            mListener.onPrepared();
                            mListener.onStarted();
                        }
                        startTicker();
                    }
                });
            }
        }).start();
    }

    public void pause() {
        if (mState == STATUS_PLAYING) {
            stopTicker();
            setState(STATUS_PAUSED);
            if (mListener != null) {
                mListener.onPaused();
            }
        }
    }

    /** Goes on playing; as a player's, the report comes after this call returns. */
    public void resume() {
        if (mState == STATUS_PAUSED) {
            final int generation = mGeneration;
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (generation != mGeneration || mState != STATUS_PAUSED) {
                        return;
                    }
                    setState(STATUS_PLAYING);
                    if (mListener != null) {
                        mListener.onStarted();
                    }
                    startTicker();
                }
            });
        }
    }

    /** Stops the stream; a stream that was loading, playing or paused also reports its completion. */
    public void stop(boolean keepLastFrame) {
        int old = mState;
        mGeneration++;
        stopTicker();
        if (old == STATUS_IDLE || old == STATUS_STOPPED || old == STATUS_COMPLETED) {
            return;
        }
        setState(STATUS_STOPPED);
        if (mListener != null) {
            mListener.onStoped();
            mListener.onCompletion();
        }
        if (!keepLastFrame) {
            mPosition = 0;
        }
    }

    /** Moves the position (clamped to the stream); the result is reported once the move is done. */
    public void seek(int sec) {
        if (mState != STATUS_PLAYING && mState != STATUS_PAUSED) {
            return;
        }
        final int generation = mGeneration;
        final int target = Math.max(0, Math.min(sec, mDuration));
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                mPosition = target;
                if (mListener != null) {
                    mListener.onSeekComplete(mPosition, mDuration);
                }
            }
        });
    }

    /** Switches to another offered resolution, keeping the position. */
    public void changeFt(final int ft) {
        if (!mVariants.containsKey(ft) || (mState != STATUS_PLAYING && mState != STATUS_PAUSED)) {
            return;
        }
        final int generation = mGeneration;
        final String url = mVariants.get(ft);
        if (mListener != null) {
            mListener.onBufferStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int duration;
                try {
                    duration = mediaDuration(url);
                } catch (IOException | RuntimeException e) {
                    duration = -1;
                }
                final int dur = duration;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration || mListener == null) {
                            return;
                        }
                        if (dur <= 0) {
                            mListener.onError(ERROR_BAD_STREAM, 0, 0);
                            return;
                        }
                        mCurrentFt = ft;
                        mDuration = dur;
                        mListener.onResolutionChanged(ft);
                        mListener.onBufferEnd();
                    }
                });
            }
        }).start();
    }

    public List<Integer> getFtList() {
        return new ArrayList<>(mVariants.keySet());
    }

    public int getCurrentFt() {
        return mCurrentFt;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getRelTime() {
        return mPosition;
    }

    public int getPlayState() {
        return mState;
    }

    /** The stream being played, as the app passed it. */
    public String getPlayingUrl() {
        return mUrl;
    }

    private void setState(int state) {
        mState = state;
        if (mListener != null) {
            mListener.onStatus(state);
        }
    }

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mState != STATUS_PLAYING) {
                return;
            }
            mPosition++;
            if (mListener != null) {
                mListener.onProgressUpdate(mPosition, mDuration);
            }
            if (mPosition >= mDuration) {
                mGeneration++;
                setState(STATUS_COMPLETED);
                if (mListener != null) {
                    mListener.onCompletion();
                }
            } else {
                mMain.postDelayed(this, 1000);
            }
        }
    };

    private void startTicker() {
        mMain.removeCallbacks(mTicker);
        mMain.postDelayed(mTicker, 1000);
    }

    private void stopTicker() {
        mMain.removeCallbacks(mTicker);
    }

    private static int mediaDuration(String url) throws IOException {
        double total = 0;
        for (String line : fetch(new URL(url)).split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                total += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return (int) Math.round(total);
    }

    private static final class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }

    private static String fetch(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new HttpStatusException(code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
