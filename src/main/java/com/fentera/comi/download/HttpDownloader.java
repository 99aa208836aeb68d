/*
 * Downloads a URL over HttpURLConnection into a file. The body goes to saveFileName plus
 * ".downtmp" and is renamed over the target only after all of it has been read, so a partial
 * download never sits at the final path. Results come back as DOWN_CODE_* integers rather than
 * exceptions. A listener, if given, gets the running byte total after each read, and markCancled
 * stops the copy loop at its next chunk. getContentLength opens a similar connection only to read
 * the length.
 */
package com.fentera.comi.download;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fentera.comi.toolbox.FileTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class HttpDownloader {
    public static final int DOWN_CODE_SUCESS = 0;
    public static final int DOWN_CODE_INVALID_PARAM = 1;
    public static final int DOWN_CODE_LOCAL_FILE_ERR = 2;
    public static final int DOWN_CODE_OTHER_ERROR = 3;
    public static final int DOWN_CODE_CANCLED = 5;

    private HttpDownloaderListener mListener;
    /**
     * Volatile so that a cancel set on another thread is seen by the copy loop.
     */
    private volatile boolean mHaveCancled = false;

    public HttpDownloader() {

    }

    public HttpDownloader(HttpDownloaderListener listener) {
        mListener = listener;
    }

    public void markCancled() {
        mHaveCancled = true;
    }

    public int performDownload(String url, String saveFileName) {
        return performDownload(new DownloadRequst(Request.Method.GET, url), saveFileName);
    }

    public int performDownload(DownloadRequst request, String saveFileName) {
        if (request == null) {
            return DOWN_CODE_INVALID_PARAM;
        }

        final String tmpath = saveFileName + ".downtmp";
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // A temp file left by an earlier run is deleted so the new body starts from an empty
            // file.
            if (FileTool.isFileExist(tmpath)) {
                FileTool.deleteFile(tmpath);
            }

            File file = FileTool.ensureFile(tmpath);
            if (file == null) {
                return DOWN_CODE_LOCAL_FILE_ERR;
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
            URL url = new URL(request.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);

            // Only POST is special-cased; any other method goes out as the connection's default
            // GET.
            if (request.getMethod() == Request.Method.POST) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
            }

            conn.connect();

            // The body must be written before getInputStream, since reading the response completes
            // the request.
            if (request.getMethod() == Request.Method.POST) {
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(request.getBody());
                out.close();
            }

            bis = new BufferedInputStream(conn.getInputStream());

            byte[] bufferSizeBytes = new byte[4096];
            int length = bis.read(bufferSizeBytes);

            long total = 0;
            // read returns -1 at end of stream, which ends the loop. Example: a 10000-byte body
            // can arrive as reads of 4096, 4096 and 1808, giving progress totals 4096, 8192 and
            // 10000.
            while (length > 0) {
                // A cancel returns before writing the chunk; the temp file stays behind and the
                // target is untouched.
                if (mHaveCancled) {
                    return DOWN_CODE_CANCLED;
                }

                total += length;

                if (mListener != null) {
                    mListener.onDownloadProgress(total);
                }
                bos.write(bufferSizeBytes, 0, length);
                length = bis.read(bufferSizeBytes);
            }

            // Closed and nulled before the rename so the data is flushed and finally does not
            // close it again.
            bos.close();
            bos = null;

            // The old target is deleted first because File.renameTo can fail when the destination
            // exists.
            if (FileTool.isFileExist(saveFileName)) {
                FileTool.deleteFile(saveFileName);
            }

            if (new File(tmpath).renameTo(new File(saveFileName))) {
                return DOWN_CODE_SUCESS;
            } else {
                return DOWN_CODE_LOCAL_FILE_ERR;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthFailureError e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after one of the caught exceptions, once finally has closed both streams.
        return DOWN_CODE_OTHER_ERROR;
    }

    /**
     * Returns the server's reported length, -1 when none is given, or 0 on failure. The request
     * here is always GET, so the POST branches never run.
     */
    public long getContentLength(String downloadUrl) {
        DownloadRequst request = new DownloadRequst(Request.Method.GET, downloadUrl);
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);

            if (request.getMethod() == Request.Method.POST) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
            }

            conn.connect();

            if (request.getMethod() == Request.Method.POST) {
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(request.getBody());
                out.close();
            }

            return conn.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthFailureError e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return 0;
    }

    public interface HttpDownloaderListener {
        void onDownloadProgress(long totalLength);
    }

    /**
     * Extends Volley's Request only to reuse its method, URL and body accessors; its response
     * hooks do nothing.
     */
    public static class DownloadRequst extends Request<Objects> {
        public DownloadRequst(int method, String url) {
            super(method, url, null);
        }

        @Override
        protected Response<Objects> parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(Objects response) {

        }
    }
}
