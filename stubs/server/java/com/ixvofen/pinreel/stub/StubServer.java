/*
 * Stand-in, not the real service: an in-process HTTP server on 127.0.0.1 that replaces the app's
 * API server, the stock-photo and stock-video APIs of the media picker and the rating-feedback
 * endpoint, none of which can be had here. This class is the HTTP side (start/stop, parsing,
 * replies); StubApi holds the endpoints and the data.
 */
package com.ixvofen.pinreel.stub;

import android.os.Looper;

import com.ixvofen.pinreel.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: {@code StubServer server = new StubServer().start();} ... {@code server.stop();}.
 * start() binds a free port of 127.0.0.1 and sets the system properties that Config reads for
 * the server roots (API, stock photos, stock videos, feedback); stop() clears them.
 */
public class StubServer {
    /** Config's root settings, and the path of each root on this server. */
    private static final String[][] ROOTS = {
            {Config.API_ROOT, "/api"},
            {Config.STOCK_PHOTO_ROOT, "/stock-photo/"},
            {Config.STOCK_VIDEO_ROOT, "/stock-video/"},
            {Config.FEEDBACK_ROOT, "/feedback-api"}};

    private HttpServer http;
    private ExecutorService pool;
    private StubApi api;
    private String baseUrl;

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new StubApi(baseUrl);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        for (String[] root : ROOTS) System.setProperty(root[0], baseUrl + root[1]);
        return this;
    }

    public void stop() {
        for (String[] root : ROOTS) System.clearProperty(root[0]);
        http.stop(0);
        pool.shutdownNow();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Adds an account that /login accepts; returns its id. */
    public long addUser(String email, String password) {
        synchronized (api) {
            return api.addUser(email, password);
        }
    }

    /** The records of the rating-feedback endpoint (the form fields it received, by name). */
    public List<JSONObject> getFeedback() {
        synchronized (api) {
            return api.feedbackRecords();
        }
    }

    /**
     * Runs Robolectric's main looper, where Volley and the app deliver answers, until done holds
     * (at most 20 s); returns whether it does.
     */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            synchronized (api) {
                reply = api.route(req);
            }
        } catch (Fail f) {
            reply = Reply.error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** An error answered with a real HTTP code and {"status", "message"}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The app server's envelope {status, message, data}. */
        static Reply envelope(Object data) {
            try {
                return json(200, new JSONObject().put("status", 200).put("message", "OK").put("data", data == null ? JSONObject.NULL : data));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply error(int code, String message) {
            try {
                return json(code, new JSONObject().put("status", code).put("message", message));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An uploaded file of a multipart request. */
    static final class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One parsed request: path segments, query, form fields (urlencoded or multipart) and files. */
    static final class Req {
        final String method;
        final String[] seg;
        final String auth;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final List<String> args = new ArrayList<>();

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            seg = path.replaceAll("^/|/$", "").split("/");
            for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i]);
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
            auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && boundary.find()) {
                parseMultipart(body, boundary.group(1));
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        /** Matches "GET /api/designs/*"; each * is captured in args. */
        boolean is(String method, String pattern) {
            String[] p = pattern.substring(1).split("/");
            if (!this.method.equals(method) || p.length != seg.length) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        long id(int i) {
            try {
                return Long.parseLong(args.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found");
            }
        }

        /** A form field, else a query parameter, else null. */
        String param(String key) {
            return form.containsKey(key) ? form.get(key) : query.get(key);
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length + 2;
                int head = indexOf(body, headEnd, start);
                int next = head < 0 ? -1 : indexOf(body, delimiter, head + 4);
                if (next < 0) return;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
                String name = headerValue(headers, "[;\\s]name=\"([^\"]*)\"");
                String fileName = headerValue(headers, "filename=\"([^\"]*)\"");
                if (fileName == null) form.put(name, new String(content, StandardCharsets.UTF_8));
                else files.put(name, new Part(fileName, content));
                pos = next;
            }
        }
    }

    private static String headerValue(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
