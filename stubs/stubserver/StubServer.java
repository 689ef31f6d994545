// Replacement server (not part of the app): one small HTTP server standing in for every host the
// app calls. It answers the REST API (StubApi), HEAD / with a Date header (time sync), media images
// (a plain PNG per kind) and the HLS streams of the :8116 hosts (StubHls). Used as an HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>) it serves absolute-form requests by their
// host. State lives in memory, seeded from the JSON files in stubs/data/ (or -Dstubserver.data=<dir>).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

    public static final int DEFAULT_PORT = 8099;

    /** Port of the stream hosts; requests for it are HLS. */
    static final int STREAM_PORT = 8116;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile boolean acceptPayments;
    private static volatile long clockSkewMs;
    private static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());

    static StubApi api;
    static StubHls hls;
    private static Set<String> mediaNames;
    private static final Map<String, byte[]> pngs = new HashMap<>();

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ (data " + dataDir().getAbsolutePath() + ")");
        System.out.println("App: -Dcz.eldelor.api=http://127.0.0.1:" + port + "/ -Dcz.eldelor.time=http://127.0.0.1:" + port
                + "/ -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one), with fresh state on its first start
     * and the state it had after a stop(); returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return port();
        }
        if (api == null) {
            reset();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Handler());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Drops all state (sessions, devices, recordings, purchases...) and reads the seed files again. */
    public static synchronized void reset() {
        File dir = dataDir();
        api = new StubApi(dir);
        hls = new StubHls(dir, api);
        mediaNames = new HashSet<>();
        for (String file : new String[]{"account.json", "channels.json", "vod.json", "series.json", "carousels.json", "location.json"}) {
            collectStrings(readJson(dir, file), mediaNames);
        }
        acceptPayments = false;
        clockSkewMs = 0;
        requestLog.clear();
    }

    /** Lets a test accept purchases of titles with a price (refused as unpaid by default). */
    public static void setAcceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    static boolean acceptPayments() {
        return acceptPayments;
    }

    /** Shifts the server's clock (ms) against the JVM clock. */
    public static void setClockSkew(long skewMs) {
        clockSkewMs = skewMs;
    }

    /** The server clock in epoch ms: the JVM clock (a test's clock when run in-process) plus the skew. */
    static long now() {
        return System.currentTimeMillis() + clockSkewMs;
    }

    /** Requests seen since the start or the last reset: "METHOD http://host:port/path?query body". */
    public static List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    static File dataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/data"));
    }

    static JsonObject readJson(File dir, String name) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Stub data file missing: " + new File(dir, name).getAbsolutePath(), e);
        }
    }

    private static void collectStrings(JsonElement e, Set<String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collectStrings(entry.getValue(), out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectStrings(item, out);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            out.add(e.getAsString());
        }
    }

    /** One request: where it went, what it carried, and how to answer it. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String host;
        final int port;
        final String path;
        final Map<String, String> query;
        final String body;
        Map<String, String> form;

        Req(HttpExchange ex, String host, int port, String path, String rawQuery, String body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.host = host;
            this.port = port;
            this.path = path;
            this.query = decodeForm(rawQuery);
            this.body = body;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the form body or, failing that, the query. */
        String param(String name) {
            if (form == null) {
                String type = header("Content-Type");
                form = type != null && type.startsWith("application/x-www-form-urlencoded")
                        ? decodeForm(body) : new HashMap<String, String>();
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        JsonObject json() {
            JsonElement e = body.isEmpty() ? null : new JsonParser().parse(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        void send(int status, String contentType, byte[] data) throws IOException {
            if (contentType != null) {
                ex.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean empty = data == null || data.length == 0 || "HEAD".equals(method);
            ex.sendResponseHeaders(status, empty ? -1 : data.length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        void json(int status, Object value) throws IOException {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            send(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A business refusal: status with {"detail": text}. */
        void error(int status, String detail) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("detail", detail);
            json(status, o);
        }

        void empty(int status) throws IOException {
            send(status, null, null);
        }
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                URI uri = ex.getRequestURI();
                String host = uri.getHost();
                int port = uri.getPort() < 0 ? 80 : uri.getPort();
                if (host == null) {
                    // origin-form: the Host header tells the host (the API and time on this port)
                    String h = ex.getRequestHeaders().getFirst("Host");
                    h = h == null ? "127.0.0.1" : h;
                    int colon = h.lastIndexOf(':');
                    host = colon < 0 ? h : h.substring(0, colon);
                    port = colon < 0 ? 80 : Integer.parseInt(h.substring(colon + 1));
                }
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                Req req = new Req(ex, host, port, uri.getRawPath(), uri.getRawQuery(), body);
                requestLog.add(req.method + " http://" + host + ":" + port + req.path
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (body.isEmpty() ? "" : " " + body));
                if (port == STREAM_PORT) {
                    hls.handle(req);
                } else if (host.startsWith("media.")) {
                    media(req);
                } else if (req.path.equals("/")) {
                    // time sync: the JDK server adds the Date header to every answer
                    req.empty(200);
                } else {
                    api.handle(req);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                }
            } finally {
                ex.close();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    //region media images

    /** Kind, width, height, colour: one plain image per kind of picture. */
    private static final Object[][] KINDS = {
            {"channel_logo", 48, 48, 0x1E88E5},
            {"epg-cover", 64, 36, 0x43A047},
            {"vod", 40, 56, 0xE53935},
            {"series_cover", 40, 56, 0x8E24AA},
            {"series_ep_cover", 64, 36, 0xFB8C00},
            {"series_default_ep_cover", 64, 36, 0x6D4C41},
            {"movie-format", 32, 16, 0x546E7A},
            {"vod-provider", 32, 16, 0x00897B},
            {"carrousel", 96, 40, 0xFDD835},
            {"weather", 32, 32, 0x29B6F6},
    };

    /** /imagefactory/{kind}/{variant}/{name}, /carrousel/{name}, /weather/{name}: names from the seed data. */
    private static void media(Req req) throws IOException {
        String[] parts = req.path.replaceFirst("^/+", "").split("/");
        String kind = null;
        String name = null;
        if (parts.length == 4 && parts[0].equals("imagefactory")) {
            kind = parts[1];
            name = parts[3];
        } else if (parts.length == 2 && (parts[0].equals("carrousel") || parts[0].equals("weather"))) {
            kind = parts[0];
            name = parts[1];
        }
        name = name == null ? null : URLDecoder.decode(name, StandardCharsets.UTF_8);
        Object[] spec = null;
        for (Object[] k : KINDS) {
            if (k[0].equals(kind)) {
                spec = k;
            }
        }
        if (spec == null || !mediaNames.contains(name)) {
            req.empty(404);
            return;
        }
        byte[] png;
        synchronized (pngs) {
            png = pngs.get(kind);
            if (png == null) {
                png = png((Integer) spec[1], (Integer) spec[2], (Integer) spec[3]);
                pngs.put(kind, png);
            }
        }
        req.send(200, "image/png", png);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit RGB
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] word = new byte[4];
        putInt(word, 0, data.length);
        out.write(word);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        putInt(word, 0, (int) crc.getValue());
        out.write(word);
    }

    static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    //endregion
}
