/*
 * Converts between JSON and objects with one shared Gson instance, turning any parse or
 * serialisation failure into a null or empty result instead of an exception. Top-level JSON arrays
 * are parsed by wrapping them in an object whose "data" field maps onto ParseResult.
 * ParameterizedTypeImpl supplies the generic List<T> type that erasure removes at runtime.
 * toProtocolRequestBody builds on toJson to produce request bytes in UTF-8.
 */
package com.fentera.comi.toolbox;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 基于Gson的JSON序列化和反序列化接口
 */
public class ComiParser {
    private static final String TAG = "ComiParser";

    /**
     * A minimal ParameterizedType that lets Gson see a full type such as ParseResult<List<Foo>>;
     * it reports no owner type.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {

        private final Class raw;

        private final Type[] args;

        public ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            this.args = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    /**
     * 解析结果
     *
     * @param <T> 解析的数据
     */
    public static class ParseResult<T> {
        public T data;
    }

    /**
     * Gson instances are thread-safe, so every method shares this one.
     */
    private static final Gson mGson = new Gson();

    // 屏蔽构造函数，防止意外创建
    private ComiParser() {
        ComiLog.logError(TAG, "ComiParser can not be create");
    }

    public static <T> T fromJson(final String json, Class<T> classType) {
        T classT = null;
        if (!TextTool.isEmpty(json)) {
            try {
                classT = mGson.fromJson(json, classType);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classT;
    }

    /**
     * The reader uses the platform default charset, and the stream is not closed here, so the
     * caller keeps ownership of it.
     */
    public static <T> T fromJson(InputStream inputStream, Class<T> classType) {
        T classT = null;
        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                JsonReader jsonReader = new JsonReader(inputStreamReader);
                classT = mGson.fromJson(jsonReader, classType);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classT;
    }

    public static <T> ParseResult<List<T>> fromJsonList(final String json, final Class<T> classType) {
        ParseResult<List<T>> listT = null;
        if (!TextUtils.isEmpty(json) && classType != null) {
            try {
                StringBuilder sb = new StringBuilder();
                // A JSON array such as [1,2] becomes {"data":[1,2]}, which fills ParseResult.data
                // as a List<T>; input that is not an array, or is malformed, makes the result
                // null.
                sb.append("{\"data\":").append(json).append("}");
                Type type = new ParameterizedTypeImpl(ParseResult.class, new Type[]{new ParameterizedTypeImpl(List.class, new Class[]{classType})});
                listT = mGson.fromJson(sb.toString(), type);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listT;
    }

    public static String toJson(final Object object) {
        // Returns an empty string, not null, for a null object or a failed serialisation.
        String json = "";
        if (object != null) {
            try {
                json = mGson.toJson(object);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static byte[] toProtocolRequestBody(final Object object) {
        byte[] ret = null;
        final String json = ComiParser.toJson(object);
        ComiLog.logDebug(TAG, "toProtocolRequestBody : json = " + json);
        // Returns null when toJson gave an empty string; otherwise it returns UTF-8 bytes, using
        // the platform default encoding only if UTF-8 is unsupported.
        if (!TextTool.isEmpty(json)) {
            try {
                ret = json.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                ret = json.getBytes();
                ComiLog.logError(TAG, "func toProtocolRequestBody : handle UnsupportedEncodingException");
                e.printStackTrace();
            }
        }

        return ret;
    }
}
