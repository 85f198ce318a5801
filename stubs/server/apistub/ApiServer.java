package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own HTTP API (the service behind Define.REQUEST_BASEURL and the API hosts some
 * managers name in full), which cannot be had here. A small HTTP server on a free loopback port, built on
 * the JDK's com.sun.net.httpserver and Gson; it keeps its state in memory ({@link Store}) and computes
 * every answer from what it stored.
 *
 * Use: {@code ApiServer s = ApiServer.start();} points the app at {@code s.baseUrl()} (system property
 * {@value #BASEURL_PROPERTY}, and Define's REQUEST_BASEURL when Define is loaded); {@code s.stop()} ends it.
 * Tests can use {@link ApiServerRule}.
 *
 * How an area adds a path: in its own file (Accounts, Relations, Posts, Topics, Notifications, ChatGroups,
 * Explore, Video, Upload, AppConfig), inside {@code static void register(ApiServer s)}, call
 * {@code s.route("/post/create", req -> {...})} (exact path) or {@code s.routePrefix("/mission/", ...)}
 * (every path under a prefix; {@code req.path} holds the full path). A handler returns a JsonElement, a
 * bean or map (Gson writes it), or {@link Raw} for a non-JSON body. Read parameters with
 * {@code req.str/num/has}; the signed-in user is {@code req.me()} (error 20201 without a valid token) or
 * {@code req.meOrNull()}; fail with {@code throw new ApiError(code, message)}; page a list with
 * {@code s.page(req, "key", items)}; state goes in {@code s.store}.
 */
public final class ApiServer {

    public static final String BASEURL_PROPERTY = "erciyuan.baseurl";
    private static final String LOOPBACK = "http://127.0.0.1:";

    /** The classes that hold REQUEST_BASEURL (both versions name one). */
    private static final String[] DEFINE_CLASSES = {"com.melrerex.base.define.Define", "com.melrerex.define.Define"};

    /** An answer the server writes as-is (HTML pages, plain text). */
    public static final class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, String body) {
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        /** A binary answer (an image file). */
        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A path's handler. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** An error answer: {"errors":[{"code":..,"message":..}]}. */
    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path, query and form parameters (merged, form last), and the server. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The raw body and its Content-Type (multipart uploads read these). */
        public final byte[] body;
        public final String contentType;
        public final ApiServer server;

        Req(String method, String path, Map<String, String> params, byte[] body, String contentType, ApiServer server) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.contentType = contentType;
            this.server = server;
        }

        public boolean has(String key) {
            String v = params.get(key);
            return v != null && !v.isEmpty();
        }

        public String str(String key) {
            return params.get(key);
        }

        public String str(String key, String def) {
            return has(key) ? params.get(key) : def;
        }

        /** A required parameter: error 10001 when absent. */
        public String need(String key) throws ApiError {
            if (!has(key)) {
                throw new ApiError(Store.ERR_PARAM, "missing parameter " + key);
            }
            return params.get(key);
        }

        public long num(String key, long def) {
            try {
                return has(key) ? Long.parseLong(params.get(key).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user whose access_token came with the request, or null. */
        public Long meOrNull() {
            return server.store.userForToken(params.get("access_token"));
        }

        /** The signed-in user; error 20201 (the app then asks for a new login) without a valid token. */
        public long me() throws ApiError {
            Long uid = meOrNull();
            if (uid == null) {
                throw new ApiError(Store.ERR_RELOGIN, "access token invalid, please sign in again");
            }
            return uid;
        }
    }

    public final Store store = new Store();
    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixed = new LinkedHashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService executor;

    private ApiServer() {
        Accounts.register(this);
        Relations.register(this);
        Posts.register(this);
        Topics.register(this);
        Notifications.register(this);
        ChatGroups.register(this);
        Explore.register(this);
        Video.register(this);
        Upload.register(this);
        AppConfig.register(this);
        Shop.register(this);
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static ApiServer start() {
        ApiServer s = new ApiServer();
        // The port of an earlier server in this JVM is taken again when free, so a base URL the app read once
        // (Define loaded by an earlier test) stays right.
        String prev = System.getProperty(BASEURL_PROPERTY, "");
        int port = prev.startsWith(LOOPBACK) ? Integer.parseInt(prev.substring(LOOPBACK.length())) : 0;
        try {
            try {
                s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot open a loopback port", e);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        pointAppAt(s.baseUrl());
        return s;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The base URL as the app joins it with paths: no trailing slash ("http://127.0.0.1:port"). */
    public String baseUrl() {
        return LOOPBACK + http.getAddress().getPort();
    }

    /** Sets the setting the app reads its base URL from, and Define's field where that class exists. */
    public static void pointAppAt(String baseUrl) {
        System.setProperty(BASEURL_PROPERTY, baseUrl);
        // the picture store's upload host (the qiniu SDK stand-in reads it): this server's upload path
        System.setProperty("qiniu.uphost", baseUrl + Upload.QINIU_UP_PATH);
        for (String name : DEFINE_CLASSES) {
            try {
                Field f = Class.forName(name, true, ApiServer.class.getClassLoader()).getField("REQUEST_BASEURL");
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.set(null, baseUrl);
                }
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException ignored) {
                // not in the build: nothing to point
            }
        }
    }

    public void route(String path, Handler h) {
        exact.put(path, h);
    }

    public void routePrefix(String prefix, Handler h) {
        prefixed.put(prefix, h);
    }

    // ---- JSON helpers ----

    /** {"result": value} as several simple answers carry it. */
    public static JsonObject result(Object value) {
        return obj("result", value);
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else {
                o.addProperty(k, v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    public static JsonObject errorJson(int code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("code", code, "message", message));
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return o;
    }

    /**
     * One page of items by cursor/count: the cursor is the offset of the page ("0" or none: the first page),
     * next_cursor the offset of the next one, "0" at the end. Answer {listKey: [...], "next_cursor": ..}.
     */
    public JsonObject page(Req req, String listKey, List<? extends JsonElement> items) {
        int from = (int) Math.max(0, req.num("cursor", 0));
        int count = (int) req.num("count", 20);
        if (count <= 0) {
            count = 20;
        }
        int to = Math.min(items.size(), from + count);
        JsonArray arr = new JsonArray();
        for (int i = from; i < to; i++) {
            arr.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(listKey, arr);
        o.addProperty("next_cursor", to < items.size() ? String.valueOf(to) : "0");
        return o;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Object answer;
        try {
            Handler h = exact.get(path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixed.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                answer = errorJson(Store.ERR_NOT_FOUND, "no such path " + path);
            } else {
                Req req = new Req(ex.getRequestMethod(), path, params, body, type, this);
                synchronized (store) {
                    answer = h.handle(req);
                }
            }
        } catch (ApiError e) {
            answer = errorJson(e.code, e.getMessage());
        } catch (RuntimeException e) {
            answer = errorJson(Store.ERR_SERVER, "server error: " + e);
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        if (answer instanceof Raw) {
            out = ((Raw) answer).body;
            contentType = ((Raw) answer).contentType;
        } else {
            String json = answer instanceof JsonElement ? gson.toJson((JsonElement) answer) : gson.toJson(answer);
            out = json.getBytes(StandardCharsets.UTF_8);
        }
        // Errors travel with status 200: the app reads the error codes from the body.
        ex.getResponseHeaders().set("Content-Type", contentType);
        // no kept-alive connections: a client's pool never holds one to a server that a test stopped
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** a=1&b=2 into the map; empty pairs ("?&a=1") skipped; undecodable values kept as sent. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
