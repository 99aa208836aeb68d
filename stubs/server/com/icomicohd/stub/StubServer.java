/*
 * Stand-in for the app's servers (its API, image, captcha, SDK and kmk hosts), which can't be had:
 * one in-process HTTP server on 127.0.0.1 at a free port. Its state lives in memory, loaded from the
 * data files in stubs/data, and every answer is computed from that state and the request. Each part
 * of the app registers its endpoints through an Endpoints class of its own (see ENDPOINTS).
 */
package com.icomicohd.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    /** The system property through which the app's configuration finds this server. */
    public static final String PROPERTY = "comi.server";

    /** The Endpoints classes that register handlers; each part of the app adds its own. */
    private static final String[] ENDPOINTS = {
            "com.icomicohd.stub.CoreEndpoints",
            "com.icomicohd.stub.SdkEndpoints",
            "com.icomicohd.stub.FilesEndpoints",
            "com.icomicohd.stub.AnimeEndpoints",
            "com.icomicohd.stub.KmkEndpoints",
            "com.icomicohd.stub.ReaderEndpoints",
            "com.icomicohd.stub.HomeEndpoints",
            "com.icomicohd.stub.AccountEndpoints",
            "com.icomicohd.stub.BookcaseEndpoints",
            "com.icomicohd.stub.CommunityEndpoints",
            "com.icomicohd.stub.PayEndpoints",
            "com.icomicohd.stub.SettingsEndpoints",
            "com.icomicohd.stub.MainEndpoints",
    };

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public interface Endpoints {
        void register(StubServer server);
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or an empty object when there is none. */
        public JsonObject json() {
            String text = bodyText().trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /** A form or query parameter. */
        public String param(String name) {
            String value = query.get(name);
            if (value == null && !method.equals("GET")) {
                value = parseQuery(bodyText()).get(name);
            }
            return value;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    public static final Gson GSON = new Gson();

    private static StubServer sRunning;

    private final HttpServer mServer;
    private final Map<String, Handler> mHandlers = new ConcurrentHashMap<>();
    private final Catalogue mCatalogue;

    private StubServer() throws IOException {
        mCatalogue = Catalogue.load();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::dispatch);
        for (String name : ENDPOINTS) {
            try {
                ((Endpoints) Class.forName(name).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        mServer.start();
    }

    /** Starts the server (once a process) and points the app at it through {@link #PROPERTY}. */
    public static synchronized StubServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new StubServer();
        }
        System.setProperty(PROPERTY, sRunning.url());
        return sRunning;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public Catalogue catalogue() {
        return mCatalogue;
    }

    /** Registers a handler for a path; a path ending in '/' also takes every path below it. */
    public void register(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    /** The handler registered for exactly this path, or null; lets a later part wrap or call it. */
    public Handler handler(String path) {
        return mHandlers.get(path);
    }

    /** Calls another part's endpoint in-process with a JSON body; a missing one or a failure answers ret -1. */
    public JsonObject call(String path, JsonObject body) {
        try {
            Response out = handler(path).handle(new Request("POST", path, new LinkedHashMap<>(),
                    body.toString().getBytes(StandardCharsets.UTF_8)));
            return JsonParser.parseString(new String(out.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            JsonObject failed = new JsonObject();
            failed.addProperty("ret", -1);
            failed.addProperty("msg", String.valueOf(e));
            return failed;
        }
    }

    private Handler find(String path) {
        Handler handler = mHandlers.get(path);
        String prefix = path;
        while (handler == null && prefix.lastIndexOf('/') > 0) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            handler = mHandlers.get(prefix + "/");
        }
        return handler;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()));
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            Handler handler = find(path);
            response = handler == null ? Response.status(404) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Where the page after the item with id {@code after} starts: 0 for the first page (no id), the end when it is gone. */
    static <T> int pageStart(java.util.List<T> items, long after, java.util.function.ToLongFunction<T> id) {
        if (after == 0) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            if (id.applyAsLong(items.get(i)) == after) {
                return i + 1;
            }
        }
        return items.size();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
