// Stand-in for the app's backend (and the privacy module's vendor API): one local HTTP server,
// in-memory state seeded from seed.json next to this class. The app reaches it through the Java
// system property backend.url (its HTTP clients keep path and query and swap scheme/host/port), so
// requests are routed by path alone.
//
// API: BackendServer.start(port) (0 = any free port), url, stop(), lastSmsCode(phone);
// extras for tests and the start command:
//   weChatCode(openId)   issues a one-time WeChat auth code for that WeChat user; a test hands it to
//                        WXEntryActivity as WeChat's answer. Seed "wx-open-lily" is bound to
//                        13800000001; any other openId is a new WeChat user (login then asks to bind
//                        a phone).
//   setLatestVersion(versionName, versionCode), setForceVersion(versionName)   the update JSON/APK
//   setProtocolVersions(service, privacy)   the privacy module's protocol update JSON
//   putFile(path, contentType, bytes)   a static file (e.g. for the game's getRemoteJson(url))
//   feedbacks()   the feedback received; setSmsLog(out) prints each SMS code sent (main() uses stdout)
// Run alone: java -cp <classes>:<gson.jar> standin.backend.BackendServer [port]   (default 8765)
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** Where the privacy module's protocol update JSON is served (AppConfig.updateUrl's path). */
    public static final String PROTOCOL_UPDATE_PATH = "/app/protocol/update/protocol.json";
    static final String UPDATE_PATH = "/app/version_upgrade/app_ai_english_upgrade.json";

    public final String url;
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject seed;
    private final BackendState state;
    private final FileStore files = new FileStore();
    private String latestVersion, forceVersion, serviceVersion, privacyVersion;
    private int latestVersionCode;

    private BackendServer(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("standin/backend/seed.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new BackendState(seed, url);
        files.seed(seed);
        JsonObject update = seed.getAsJsonObject("update");
        setLatestVersion(update.get("version").getAsString(), update.get("version_code").getAsInt());
        setForceVersion(update.get("force_version").getAsString());
        JsonObject protocol = seed.getAsJsonObject("protocol");
        setProtocolVersions(protocol.get("service").getAsString(), protocol.get("privacy").getAsString());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public static BackendServer start() {
        return start(0);
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The SMS gateway's last code sent to that phone, or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** A one-time WeChat auth code that the server maps to the WeChat user openId. */
    public String weChatCode(String openId) {
        return state.weChatCode(openId);
    }

    /** The version the update JSON announces; its APK is served at the JSON's download_url. */
    public synchronized void setLatestVersion(String versionName, int versionCode) {
        latestVersion = versionName;
        latestVersionCode = versionCode;
        files.put(apkPath(), null, FileStore.apk(versionName, versionCode));
    }

    /** Apps whose app-version header is below this version are told the update is forced. */
    public synchronized void setForceVersion(String versionName) {
        forceVersion = versionName;
    }

    public synchronized void setProtocolVersions(String service, String privacy) {
        serviceVersion = service;
        privacyVersion = privacy;
    }

    public void putFile(String path, String contentType, byte[] data) {
        files.put(path, contentType, data);
    }

    /** Feedback received: {"id","user_id","content","images":[url]} each. */
    public List<JsonObject> feedbacks() {
        return state.feedbacks();
    }

    public void setSmsLog(PrintStream out) {
        state.smsLog = out;
    }

    private String apkPath() {
        return "/app/version_upgrade/apk/english-" + latestVersion + ".apk";
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Object reply = "POST".equals(method) ? post(path, auth, type, body, ex) : "GET".equals(method) ? get(path, auth, query, ex) : null;
            if (reply instanceof JsonObject) {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof FileStore.Entry) {
                FileStore.Entry e = (FileStore.Entry) reply;
                send(ex, 200, e.contentType, e.data);
            } else {
                send(ex, 404, "application/json; charset=utf-8",
                        BackendState.error(404, "not found: " + method + " " + path).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8",
                    BackendState.error(50000, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object get(String path, String auth, Map<String, String> q, HttpExchange ex) {
        switch (path) {
            case "/front/api/user_info/full/v1":
                return state.userInfo(auth);
            case "/course/portal/api/v1/course/course_list":
                return state.courseList(auth, q);
            case "/zh/api/get/category":
                return state.category(q);
            case "/zh/api/category/group/term":
                return state.categoryGroupTerm(q);
            case "/course/portal/api/v1/course/study/report":
                return state.studyReport(q);
            case UPDATE_PATH:
                return updateJson(ex.getRequestHeaders().getFirst("app-version"));
            case PROTOCOL_UPDATE_PATH:
                return protocolJson();
            default:
                return files.get(path);
        }
    }

    private Object post(String path, String auth, String type, byte[] body, HttpExchange ex) throws IOException {
        switch (path) {
            case "/api/v1.0/user/verification":
                return json(body) == null ? bad() : state.sendSms(json(body));
            case "/msauth/login":
                return json(body) == null ? bad() : state.login(json(body));
            case "/msauth/logout":
                return state.logout(auth);
            case "/front/api/user_info/update/v1":
                return json(body) == null ? bad() : state.updateUserInfo(auth, json(body));
            case "/zh/api/term/signin/v2":
                return json(body) == null ? bad() : state.signIn(auth, json(body));
            case "/api/v1.1/user/unsubscribe/apply":            // privacy module, this app's path (body {"platform":11})
            case "/readportal/api/v1.0/user/deleteLoginAccount": // privacy module, the other platform's path (no body)
                return state.unsubscribe(auth);
            case "/api/v1.0/user/feedback":
                return feedback(Multipart.parse(type, body), auth);
            case "/uproxy/upload":
                return upload(Multipart.parse(type, body));
            case "/drawing":
                return poster(json(body));
            default:
                return null;
        }
    }

    private static JsonObject bad() {
        return BackendState.error(BackendState.BAD_PARAM, "请求体不是 JSON 对象");
    }

    private JsonObject feedback(List<Multipart.Part> parts, String auth) {
        String content = "", key = auth;
        List<String> images = new ArrayList<>();
        for (Multipart.Part p : parts) {
            if (p.name.equals("content")) content = p.text();
            else if (p.name.equals("key") && !p.text().isEmpty()) key = p.text();
            else if (p.name.startsWith("feedback_img") && p.fileName != null && p.data.length > 0) {
                images.add(files.store("feedback", p.fileName, p.data));
            }
        }
        return state.feedback(key, content, images);
    }

    private JsonObject upload(List<Multipart.Part> parts) {
        JsonObject o = new JsonObject();
        for (Multipart.Part p : parts) {
            if (!p.name.equals("file") || p.fileName == null || p.data.length == 0) continue;
            JsonObject data = new JsonObject();
            data.addProperty("URL", url + files.store("file", p.fileName, p.data));
            o.addProperty("Code", 0);
            o.add("Data", data);
            o.addProperty("Msg", "success");
            return o;
        }
        o.addProperty("Code", 400);
        o.addProperty("Msg", "file is missing or empty");
        return o;
    }

    private JsonObject poster(JsonObject req) throws IOException {
        if (req == null) return BackendState.answer(400, "body is not a JSON object", null);
        try {
            byte[] png = files.drawPoster(req);
            String path = files.store("poster", "poster.png", png);
            JsonObject data = new JsonObject();
            data.addProperty("image_url", url + path);
            return BackendState.answer(200, "success", data);
        } catch (IllegalArgumentException e) {
            return BackendState.answer(400, e.getMessage(), null);
        }
    }

    private synchronized JsonObject updateJson(String appVersion) {
        JsonObject android = new JsonObject();
        android.addProperty("version", latestVersion);
        android.addProperty("version_code", latestVersionCode);
        android.addProperty("download_url", url + apkPath());
        android.add("content", seed.getAsJsonObject("update").get("content"));
        android.addProperty("force", appVersion != null && compareVersions(appVersion, forceVersion) < 0);
        android.addProperty("force_version", forceVersion);
        JsonObject o = new JsonObject();
        o.add("android", android);
        return o;
    }

    private synchronized JsonObject protocolJson() {
        JsonObject service = new JsonObject();
        service.addProperty("download_url", url + "/app/html/protocol/HXXUserProtocol.html");
        service.addProperty("version", serviceVersion);
        JsonObject privacy = new JsonObject();
        privacy.addProperty("download_url", url + "/app/html/protocol/HXXPrivatePolicy.html");
        privacy.addProperty("version", privacyVersion);
        JsonObject android = new JsonObject();
        android.add("service", service);
        android.add("privacy", privacy);
        JsonObject o = new JsonObject();
        o.add("android", android);
        return o;
    }

    /** Numeric dot parts compared in turn ("1.2.10" > "1.2.9"); a non-number part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[.-]"), y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.setSmsLog(System.out);
        System.out.println(server.url);
        new CountDownLatch(1).await();
    }
}
