/*
 * A Volley request that sends a ProtocolBody and parses the JSON reply into the ProtocolResult
 * subclass given to the Builder. build() appends query parameters to the URL and copies method,
 * body, headers and content type into the request. When Volley asks for the body, the registered
 * pre-filters run on it first, then the body serializes itself. Replies are decoded with the
 * response charset, parsed by ComiParser, and stamped with HTTP status and a network-source flag.
 * deliverResponse is empty, so no listener receives results; VipTask reads them from
 * performVolley's return value instead.
 */
package com.fentera.comi.task.protocol;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议Request
 */
public class ProtocolRequest<T extends ProtocolResult> extends Request<T> {

    private static final String TAG = "ProtocolRequest";

    public static class Builder<T extends ProtocolResult> {

        private final String url;
        private final Class<T> cls;

        /**
         * -1 is Volley's Method.DEPRECATED_GET_OR_POST; it stays unless setMethod receives GET or
         * POST.
         */
        private int method = -1;
        // header
        private Map<String, String> headers = null;
        private Map<String, String> paramGet = null;
        private ProtocolBody protocolBody = null;
        //contentType
        private String contentType = null;

        public Builder(String url, Class<T> cls) {
            this.url = url;
            this.cls = cls;
        }

        /**
         * Any value other than GET or POST is silently ignored and the previous method is kept.
         */
        public Builder<T> setMethod(int method) {
            if (method == Method.GET) {
                this.method = method;
            } else if (method == Method.POST) {
                this.method = method;
            }
            return this;
        }

        /**
         * Putting the same key again replaces its earlier value.
         */
        public Builder<T> addParam(String key, String value) {
            if (paramGet == null) {
                paramGet = new HashMap<>();
            }
            paramGet.put(key, value);
            return this;
        }


        public Builder<T> setProtocolBody(ProtocolBody body) {

            protocolBody = body;
            return this;
        }

        public Builder<T> addHeader(String key, String value) {

            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);

            return this;
        }

        public Builder<T> setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ProtocolRequest<T> build() {
            String finalUrl = url;
            if (paramGet != null && paramGet.size() > 0) {
                StringBuilder paramBuilder = new StringBuilder(url);
                // An empty url gets no "?", and one already ending in "?" gets no second one; for
                // example "/vip" with a="b c" becomes "/vip?a=b%20c".
                if (!TextTool.isEmpty(url) && !url.endsWith("?")) {
                    paramBuilder.append("?");
                }
                int pos = 0;
                // HashMap iteration order is unspecified, so parameter order in the URL may vary;
                // only values go through Uri.encode, and keys are appended as given.
                for (Map.Entry<String, String> one : paramGet.entrySet()) {
                    if (pos > 0) {
                        paramBuilder.append("&");
                    }
                    paramBuilder.append(one.getKey()).append("=").append(Uri.encode(one.getValue()));
                    pos++;
                }
                finalUrl = paramBuilder.toString();
            }

            // No error listener is set; failures reach the caller only as thrown VolleyError.
            ProtocolRequest<T> request = new ProtocolRequest<>(method, finalUrl, null);
            request.mClassT = cls;
            request.mBody = protocolBody;
            if (headers != null && headers.size() > 0) {
                request.setHeaders(headers);
            }
            // Called even when no type was set; setContentType ignores null or empty input,
            // keeping Volley's default.
            request.setContentType(contentType);
            return request;
        }
    }

    private Class<T> mClassT;
    private Map<String, String> mHeaders = Collections.emptyMap();
    private String mContentType = null;
    ProtocolBody mBody = null;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param url URL to fetch the string at
     * @param errorListener Error listener, or null to ignore errors
     */
    public ProtocolRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    /**
     * The value is trimmed first; one that TextTool.isEmpty treats as empty after trimming leaves
     * any earlier type in place.
     */
    public void setContentType(String contentType) {
        if (!TextTool.isEmpty(contentType)) {
            contentType = contentType.trim();
        }
        if (!TextTool.isEmpty(contentType)) {
            mContentType = contentType;
        }
    }

    @Override
    public String getBodyContentType() {
        if (!TextTool.isEmpty(mContentType)) {
            // For example, "application/json" becomes "application/json; charset=UTF-8" with
            // Volley's default params encoding.
            return mContentType + "; charset=" + getParamsEncoding();
        }
        return super.getBodyContentType();
    }

    public void setHeaders(Map<String, String> headers) {

        mHeaders = headers;
    }

    /**
     * Pre-filters run before serialization, so the fields they set are included in the bytes and
     * in any sign that a subclass computes inside its own getBody.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {

        ComiLog.logDebug(TAG, "func getBody : thread id = " + Thread.currentThread().getId());
        ProtocolFilter.getInstance().doPreFilter(mBody);
        if (mBody != null) {
            return mBody.getBody();
        }
        // Without a ProtocolBody, Volley's default body, built from getParams, is used.
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Returns the same map the Builder filled, not a copy, or an empty map when no header was
        // added.
        return mHeaders;
    }

    @Override
    protected void deliverResponse(T response) {


    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        try {
            // If the charset cannot be parsed or decoding throws, the bytes are decoded with the
            // platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            parsed = new String(response.data);
        }

        ComiLog.logDebug(TAG, "func parseNetworkResponse : parsed = \n" + parsed);
        ComiLog.logInfo("httpRequest", "parsed: " + parsed);
        T responseBody;
        try {
            // A JsonParseException is logged and leaves responseBody null instead of failing the
            // request.
            responseBody = ComiParser.fromJson(parsed, mClassT);
        } catch (JsonParseException exception) {
            responseBody = null;
            ComiLog.logError(TAG, "ProtocolRequest handle JsonSyntaxException");
        }

        if (responseBody != null) {
            responseBody.mStatusCode = response.statusCode;
            responseBody.mDataSource = ProtocolResult.DATA_FROM_NET;
        }
        // Reports success even when parsing gave null, and passes no cache entry, so Volley does
        // not cache the reply.
        return Response.success(responseBody, null);
    }
}
