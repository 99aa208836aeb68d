/*
 * doGet and doPostWithJson only shape a request, as a query string or as a JSON body, and hand it
 * to request, which queues the work on a cached thread pool. On the worker thread the address goes
 * through serverUrl, so the comi.server property is read when the request runs, not when it was
 * queued. The answer reaches the ReqCallBack either as a posted success carrying the body text or
 * through failed, and both use the main-looper handler. One shared instance holds that handler and
 * pool for every caller.
 */
package com.vellalia.sdk.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client: requests run on a background thread and every answer is delivered on the
 * main thread. When the system property comi.server is set (a base URL such as
 * http://127.0.0.1:8080), every request goes to that server instead of the host named in its URL,
 * keeping path and query.
 */
public class NetManager {
    public static final String SERVER_PROPERTY = "comi.server";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Applied separately to connecting and to each read, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NetManager instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }

    public static NetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    /**
     * The address a request really goes to: url itself, or url with its scheme and host replaced by
     * the comi.server setting.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", server.replaceAll("/+$", ""));
    }

    /**
     * POSTs json (application/json) with the given headers (may be null).
     */
    public void doPostWithJson(String url, String json, Map<String, String> headers, ReqCallBack<String> callBack) {
        // A null json still sends an empty body, so the request keeps its JSON Content-Type and
        // output stream. In request, a null body is what marks a GET.
        request("POST", url, json == null ? "" : json, headers, callBack);
    }

    /**
     * GETs url with params (may be null) added as its query.
     */
    public void doGet(String url, Map<String, String> params, Map<String, String> headers, ReqCallBack<String> callBack) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Pairs are joined with & in the map's iteration order, and each key and value
                    // is URL-encoded as UTF-8, so a space becomes +. A null value is sent as an
                    // empty one: {a: "x y", b: null} gives a=x+y&b=.
                    query.append(query.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The query is appended with & when url already has a ?, otherwise with ?. An empty query
        // leaves url untouched.
        String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        request("GET", full, null, headers, callBack);
    }

    private void request(final String method, final String url, final String body,
                         final Map<String, String> headers, final ReqCallBack<String> callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The server override is applied here, on the worker thread, just before
                    // connecting.
                    connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            // A header whose name or value is null is skipped rather than passed
                            // on.
                            if (header.getKey() != null && header.getValue() != null) {
                                connection.setRequestProperty(header.getKey(), header.getValue());
                            }
                        }
                    }
                    if (body != null) {
                        byte[] bytes = body.getBytes(UTF_8);
                        connection.setDoOutput(true);
                        // This is set after the caller's headers, so it replaces any Content-Type
                        // they gave.
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(bytes);
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Any status outside 200–299 is reported as a failure such as "HTTP 404", and
                    // its body is not read.
                    if (code < 200 || code >= 300) {
                        failed(callBack, "HTTP " + code);
                        return;
                    }
                    final String result = readAll(connection.getInputStream());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onReqSuccess(result);
                            }
                        }
                    });
                } catch (IOException e) {
                    // An exception without a message is reported as the text "null".
                    failed(callBack, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        // Runs on every path, including the early return after a bad status.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Each failure, whether from a bad status or from an IOException, comes through here so the
     * callback hears of it on the main thread. A null callback drops it.
     */
    private void failed(final ReqCallBack<String> callBack, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(msg);
                }
            }
        });
    }

    /**
     * Collects the whole stream before decoding, so a multi-byte UTF-8 character split across two
     * 8192-byte reads still decodes whole. read returns -1 at the end of the stream, which stops
     * the loop.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), UTF_8);
    }
}
