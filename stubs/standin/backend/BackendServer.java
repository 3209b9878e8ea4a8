/*
 * Stand-in for the app's backend (REST server). The real server can't be had, so this small
 * in-memory server (JDK HttpServer + Gson) answers every path the app's Retrofit interfaces
 * request under /api/, computing each answer from what the app sent before. Not part of the app.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the stand-in server and routes each request to its handler.
 * <p>
 * Every answer is HTTP 200 with a JSON body {@code {"code":..,"message":..,"res":..}}; code
 * {@link #CODE_OK} means success. A request needing a user without a known Access-Token gets
 * {@link #CODE_NOT_LOGGED_IN}.
 */
public class BackendServer {

    /** BaseRes.code of a successful answer. */
    static final int CODE_OK = 200;
    /** BaseRes.code for a refused request (the message says why). */
    static final int CODE_ERROR = 1;
    /** BaseRes.code when the Access-Token is missing or unknown. */
    static final int CODE_NOT_LOGGED_IN = 20000;

    /** One parsed request. */
    static class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        final Map<String, String> pathVars = new LinkedHashMap<>();
        String token;
        Store.User user;

        String param(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }

        int intParam(int def, String... keys) {
            try {
                return Integer.parseInt(param(keys).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long longParam(long def, String... keys) {
            try {
                return Long.parseLong(param(keys).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A file part of a multipart request. */
    static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    /** A refusal carried to the client as {code, message}. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req req) throws ApiError;
    }

    private static class Route {
        final String[] segments;
        final boolean needsUser;
        final Handler handler;

        Route(String pattern, boolean needsUser, Handler handler) {
            this.segments = pattern.split("/");
            this.needsUser = needsUser;
            this.handler = handler;
        }

        boolean matches(String[] parts, Map<String, String> vars) {
            if (parts.length != segments.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    final Store store = new Store();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public BackendServer() {
        new AccountApi(this).register();
        new ContactsApi(this).register();
        new PhotoApi(this).register();
        new MomentsApi(this).register();
    }

    /** Adds a route; {name} segments match any one path segment. */
    void route(String pattern, boolean needsUser, Handler handler) {
        routes.add(new Route(pattern, needsUser, handler));
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port) and returns the port in use. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** The base URL the app's Retrofit builder should use, e.g. "http://127.0.0.1:8080/api/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/api/";
    }

    // ---- answers ---------------------------------------------------------------------------

    /** A success answer with res (may be null) and optional extra top-level fields. */
    static Map<String, Object> ok(Object res, Object... extra) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", CODE_OK);
        m.put("message", "success");
        m.put("res", res);
        for (int i = 0; i + 1 < extra.length; i += 2) m.put((String) extra[i], extra[i + 1]);
        return m;
    }

    static ApiError error(String message) {
        return new ApiError(CODE_ERROR, message);
    }

    /** The user named by an id parameter, or a refusal when there is none. */
    Store.User target(String id) throws ApiError {
        Store.User u = null;
        try {
            u = store.user(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (u == null) throw error("This user is not available.");
        return u;
    }

    /** Page of a list: page_num from 1 (0 is taken as 1), page_size default 15. */
    static <T> List<T> page(List<T> all, Req req) {
        int size = req.intParam(15, "page_size");
        if (size <= 0) size = 15;
        int num = Math.max(1, req.intParam(1, "page_num"));
        int from = (num - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/api/app/photo/file/")) {
                serveFile(ex, raw.substring("/api/app/photo/file/".length()));
                return;
            }
            Object body;
            synchronized (this) {
                body = dispatch(ex, raw);
            }
            if (body == null) {
                send(ex, 404, "application/json", gson.toJson(errorBody(404, "No such path: " + raw)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(errorBody(500, "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex, String raw) throws IOException {
        // Paths come as /api/<path>.
        String path = raw;
        if (path.startsWith("/api/")) path = path.substring(4);
        path = path.replaceAll("^/+", "");
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = path;
        parseParams(ex.getRequestURI().getRawQuery(), req.params);
        readBody(ex, req);
        req.token = ex.getRequestHeaders().getFirst("Access-Token");
        if (req.token != null) {
            Long id = store.tokens.get(req.token);
            if (id != null) req.user = store.user(id);
        }
        String[] parts = path.split("/");
        for (Route r : routes) {
            req.pathVars.clear();
            if (!r.matches(parts, req.pathVars)) continue;
            try {
                if (r.needsUser && req.user == null) {
                    throw new ApiError(CODE_NOT_LOGGED_IN, "Please sign in again.");
                }
                return r.handler.handle(req);
            } catch (ApiError e) {
                return errorBody(e.code, e.getMessage());
            }
        }
        return null;
    }

    private static Map<String, Object> errorBody(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("res", null);
        return m;
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        Store.Photo found = null;
        synchronized (this) {
            for (Store.Photo p : store.photos.values()) {
                if (p.storageKey.equals(key)) found = p;
            }
        }
        if (found == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, found.contentType, found.data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            parseMultipart(body, boundary, req);
        }
    }

    /** Splits a multipart body: parts with a filename become files, the others params. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            Part part = new Part();
            part.contentType = "application/octet-stream";
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    part.name = headerValue(h, "name");
                    part.fileName = headerValue(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = h.substring(13).trim();
                }
            }
            part.data = data;
            if (part.fileName != null) {
                req.files.add(part);
            } else if (part.name != null) {
                req.params.put(part.name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Starts the stand-in on the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer();
        int p = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + s.getBaseUrl() + " (port " + p + ")");
    }
}
