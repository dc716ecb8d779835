package com.syderen.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A small replacement of the shop server the app talks to, for running and testing the app on
 * this machine. It answers R.string.serverurl + "yunlianplus/app/" + endpoint (query string,
 * urlencoded form or multipart/form-data) with {"state": 1|0, "data": "<text>", "errmsg": "..."},
 * doing the work in memory on data seeded from stubs/server/seed.json at each start; it serves
 * the pictures the app loads as plain generated placeholders (uploads are served back as stored)
 * and runs the chat websocket on the next port.
 * Run: java com.syderen.stubserver.ShopServer [port] (default 8098, or -Dstubserver.port), from
 * the project root or with -Dstubserver.seed=<seed.json>. Tests: ShopServer.start(port) / stop().
 */
public final class ShopServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final String API = "/yunlianplus/app/";
    private static final String[] PICTURES = {"product/", "lunbotu/", "avatar/admin/", "avatar/user/", "category/",
            "sendPicture/", "certificate/"};
    private static final Pattern IMAGE = Pattern.compile("(?i).*/[^/]+\\.(png|jpe?g|gif|webp|bmp)");
    private static final Pattern APK = Pattern.compile("certificate/apk/(\\d+)/([^/]+)");
    private static ShopServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final ChatSocket chat;
    private final Store store;
    /** Endpoints that tests make refuse (state 0) or fail (HTTP 500), to reach the app's error paths. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();
    public final Set<String> broken = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8098);
        ShopServer s = start(port);
        System.out.println("shop server on http://localhost:" + s.port() + "/ , websocket on port " + s.wsPort());
    }

    /** Starts a server with fresh seed data on port (0 = any free port), stopping a running one. */
    public static synchronized ShopServer start(int port) throws IOException {
        stop();
        running = new ShopServer(port);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private ShopServer(int port) throws IOException {
        Path seed = Path.of(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        if (!Files.isRegularFile(seed)) {
            throw new IOException("seed data not found: " + seed.toAbsolutePath());
        }
        JSONObject data = JSON.parseObject(Files.readString(seed, StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        File dir = new File(System.getProperty("java.io.tmpdir"), "stubserver/" + http.getAddress().getPort());
        delete(dir);
        store = new Store(data, dir);
        chat = new ChatSocket(port == 0 ? 0 : port + 1, store);
        store.chat = chat;
        chat.start();
        try {
            chat.awaitStart();
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void close() {
        http.stop(0);
        pool.shutdownNow();
        try {
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return chat.getPort();
    }

    public Store store() {
        return store;
    }

    /** Pushes a notice over the websocket to a connected customer. */
    public void notice(int uid, String content) {
        int companyId;
        synchronized (store) {
            companyId = store.user(uid).getIntValue("companyid");
        }
        chat.notice(companyId, uid, content);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                file(ex, path.substring(1));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String endpoint) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Store.Upload> files = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) {
                multipart(body, b.group(1), params, files);
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        JSONObject res = new JSONObject(new LinkedHashMap<>());
        if (broken.contains(endpoint)) {
            send(ex, 500, "text/plain", new byte[0]);
            return;
        }
        try {
            if (refused.contains(endpoint)) {
                throw Store.no("refused");
            }
            Object data = store.call(endpoint, new Store.Req(params, files, host(ex)));
            if (data == null) {
                send(ex, 404, "text/plain;charset=UTF-8", ("unknown endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
                return;
            }
            res.put("state", 1);
            res.put("data", data instanceof JSON ? JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect) : String.valueOf(data));
            res.put("errmsg", "");
        } catch (Store.Refused r) {
            res.put("state", 0);
            res.put("data", "");
            res.put("errmsg", r.getMessage());
        }
        send(ex, 200, "application/json;charset=UTF-8",
                JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null || h.isEmpty()) {
            return "localhost";
        }
        int colon = h.lastIndexOf(':');
        return colon > h.lastIndexOf(']') ? h.substring(0, colon) : h;
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> params, Map<String, Store.Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern nameAttr = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
        Pattern fileAttr = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int at = indexOf(b, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(b, delimiter, start);
            int bodyAt = indexOf(b, headEnd, start);
            if (next < 0 || bodyAt < 0 || bodyAt > next) {
                break;
            }
            String head = new String(b, start, bodyAt - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, bodyAt + 4, Math.max(bodyAt + 4, next - 2));
            Matcher name = nameAttr.matcher(head);
            if (name.find()) {
                Matcher file = fileAttr.matcher(head);
                if (file.find()) {
                    files.put(name.group(1), new Store.Upload(file.group(1), content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex, String rel) throws IOException {
        if (rel.contains("..")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        File f = new File(store.dir, rel);
        Matcher apk = APK.matcher(rel);
        if (f.isFile()) {
            String type = Files.probeContentType(f.toPath());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
        } else if (apk.matches()) {
            byte[] bytes;
            synchronized (store) {
                bytes = store.apk(Integer.parseInt(apk.group(1)), apk.group(2));
            }
            send(ex, bytes == null ? 404 : 200, "application/vnd.android.package-archive", bytes == null ? new byte[0] : bytes);
        } else if (Arrays.stream(PICTURES).anyMatch(rel::startsWith) && IMAGE.matcher(rel).matches()) {
            send(ex, 200, "image/png", placeholder(rel.substring(rel.lastIndexOf('/') + 1)));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A plain picture: one solid shape whose colour and form follow from the name. */
    static byte[] placeholder(String name) throws IOException {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.getHSBColor((h & 0xffff) / 65536f, 0.6f, 0.85f));
        switch (Math.floorMod(h >> 16, 3)) {
            case 0 -> g.fillOval(20, 20, 120, 120);
            case 1 -> g.fillRect(24, 24, 112, 112);
            default -> g.fillRoundRect(16, 36, 128, 88, 32, 32);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
