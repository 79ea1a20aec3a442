/*
 * Replacement for the app's backend, used for runs and tests. The app's own server (ApiService and
 * ApiService2, "api/..." and "addons/unishop/..." paths) and the outside express-tracking service
 * can't be had, so this small HTTP server on 127.0.0.1 stands in for both: in-memory state seeded
 * from /backend/seed.json, real work per endpoint (SMS codes, accounts, tokens, files...).
 *
 * Protocol, as the app's Retrofit interfaces declare it: POST form-urlencoded (some GET with a query,
 * some multipart), the session token in a "token" header, every reply HTTP 200 with
 * {"code": "1" | "0" | "401", "msg": ..., "data": ...}; data matches the app's beans in dao/bean.
 *
 * Adding an endpoint: one line in routes(), `on(path, (p, u) -> ...)` for open calls or
 * `authed(path, ...)` for calls that need a login (401 otherwise). Return ok(msg, data); refuse with
 * `throw refuse(msg)` or need(condition, msg). Multipart file parts are stored as files (served at
 * /files/<name>) and their field's value is the stored name.
 */
package backend;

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
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Backend {

    /** One endpoint: the request's fields and the token's user (null when none) in, the reply out. */
    public interface Handler {
        Reply handle(Map<String, String> p, User u);
    }

    /** An account: UserInfo's fields plus what only the server sees (mobile, password, grade id). */
    public static final class User {
        Integer user_id;
        String mobile, password, username, nickname, avatar, school_name, prov, city, area;
        int gender;
        Integer grade_category_id, prov_id, city_id, area_id;
        /** TiKuRecordBean items: the question-bank files the user downloaded (api/user/downlog). */
        final List<Map<String, Object>> downlogs = new ArrayList<>();
    }

    /** The reply wrapper, the app's BaseResult2. */
    public static final class Reply {
        final String code, msg;
        final Object data;

        Reply(String code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Thrown by a handler to refuse the call: becomes code "0" with the message. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String msg) {
            super(msg, null, false, false);
        }
    }

    static final class StoredFile {
        final byte[] bytes;
        final String type;

        StoredFile(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Reply NOT_LOGGED_IN = new Reply("401", "请先登录", null);

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private final AtomicInteger uploads = new AtomicInteger();

    // State, seeded from seed.json. Handlers run one at a time (under this object's lock).
    final JsonObject seed;
    final JsonObject settings;
    final List<User> users = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Map<String, Object>> suggestions = new ArrayList<>();
    /** Set only by a test's own calls, buy and issueCode: courses bought per user id; codes (核销码) -> their subject id. */
    final Map<Integer, Set<Integer>> bought = new HashMap<>();
    final Map<String, Integer> codes = new HashMap<>();
    private int nextUserId;

    private Backend() {
        seed = seedFile("seed.json");
        settings = seed.getAsJsonObject("settings");
        users.addAll(Arrays.asList(GSON.fromJson(seed.get("users"), User[].class)));
        nextUserId = users.stream().mapToInt(u -> u.user_id).max().orElse(0) + 1;
        putFiles(seed.getAsJsonArray("files"));
        routes();
    }

    /** A seed file on the classpath under /backend/ (seed.json, or a route class's own). */
    static JsonObject seedFile(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IllegalStateException("/backend/" + name + " is not on the classpath");
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a seed file's "files": each a name, a type and its bytes as "base64" or "text". */
    void putFiles(JsonArray list) {
        for (JsonElement e : list) {
            JsonObject f = e.getAsJsonObject();
            byte[] bytes = f.has("base64") ? Base64.getDecoder().decode(f.get("base64").getAsString())
                    : f.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            putFile(f.get("name").getAsString(), bytes, f.has("type") ? f.get("type").getAsString() : null);
        }
    }

    // ---------------------------------------------------------------------------------- endpoints

    private void routes() {
        on("api/sms/send", (p, u) -> {
            String mobile = p.getOrDefault("mobile", ""), event = p.getOrDefault("event", "");
            need(!mobile.isEmpty(), "请输入手机号");
            need(!event.isEmpty(), "事件不能为空");
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(mobile + "|" + event, code);
            System.out.println("sms code for " + mobile + " " + event + ": " + code);
            return ok("发送成功", null);
        });
        on("api/user/register", (p, u) -> {
            String mobile = p.getOrDefault("mobile", ""), pwd = p.getOrDefault("password", "");
            need(!mobile.isEmpty(), "请输入手机号");
            need(!pwd.isEmpty(), "请输入密码");
            need(pwd.equals(p.get("confirm_password")), "两次输入的密码不一致");
            need(userByMobile(mobile) == null, "手机号已被注册");
            useCode(mobile, "register", p.get("code"));
            User user = new User();
            user.user_id = nextUserId++;
            user.mobile = mobile;
            user.username = mobile;
            user.password = pwd;
            user.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            user.avatar = "";
            users.add(user);
            return ok("注册成功", loginData(user, newSession(user)));
        });
        on("api/user/login", (p, u) -> {
            User user = userByMobile(p.getOrDefault("mobile", ""));
            need(user != null, "手机号未注册");
            need(user.password.equals(p.get("password")), "密码错误");
            return ok("登录成功", loginData(user, newSession(user)));
        });
        on("api/user/resetPwd", (p, u) -> {
            String mobile = p.getOrDefault("mobile", ""), pwd = p.getOrDefault("new_password", "");
            need(!mobile.isEmpty(), "请输入手机号");
            need(!pwd.isEmpty(), "请输入密码");
            need(pwd.equals(p.get("confirm_new_password")), "两次输入的密码不一致");
            User user = userByMobile(mobile);
            need(user != null, "手机号未注册");
            useCode(mobile, "resetpwd", p.get("captcha")); // the event ResetPwdActivity sends
            user.password = pwd;
            sessions.values().removeIf(s -> s == user); // a new password ends the old sessions
            return ok("重置密码成功", null);
        });
        authed("api/user/info", (p, u) -> ok("获取成功", userInfo(u)));
        on("api/index/getkaipingvideo", (p, u) -> {
            String name = setting("kaiping_video");
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("video_file", name.isEmpty() || !files.containsKey(name) ? "" : fileUrl(name));
            return ok("获取成功", video);
        });
        on("api/index/showThirdLogin", (p, u) -> {
            Map<String, Object> show = new LinkedHashMap<>();
            show.put("is_show", settings.get("show_third_login").getAsInt());
            return ok("获取成功", show);
        });
        StartRoutes.register(this);
        ProfileRoutes.register(this);
        CourseRoutes.register(this);
        QuestionBankRoutes.register(this);
        CenterRoutes.register(this);
        ShopRoutes.register(this);
        ExpressRoutes.register(this);
    }

    /** PwdLoginData: {"userinfo": {"token", "grade_category_id", "city"}}. */
    Map<String, Object> loginData(User user, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", token);
        info.put("grade_category_id", user.grade_category_id);
        info.put("city", user.city);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userinfo", info);
        return data;
    }

    /** UserInfo: the profile without the server-only fields, with the grade's name. */
    Map<String, Object> userInfo(User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", user.user_id);
        m.put("username", user.username);
        m.put("nickname", user.nickname);
        m.put("avatar", user.avatar);
        m.put("gender", user.gender);
        m.put("school_name", user.school_name);
        m.put("grade_category_name", gradeName(user.grade_category_id));
        m.put("prov", user.prov);
        m.put("city", user.city);
        m.put("area", user.area);
        return m;
    }

    String gradeName(Integer id) {
        if (id == null) return null;
        for (JsonElement e : seed.getAsJsonArray("grades")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    String newSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    /** Checks the SMS code sent for (mobile, event) and uses it up. */
    void useCode(String mobile, String event, String code) {
        String key = mobile + "|" + event;
        need(code != null && !code.isEmpty() && code.equals(smsCodes.get(key)), "验证码不正确");
        smsCodes.remove(key);
    }

    String setting(String key) {
        JsonElement e = settings.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ------------------------------------------------------------------------ handler helpers

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    void authed(String path, Handler h) {
        on(path, (p, u) -> u == null ? NOT_LOGGED_IN : h.handle(p, u));
    }

    static Reply ok(String msg, Object data) {
        return new Reply("1", msg, data);
    }

    /** A reply sent as the body alone, in an outside service's own shape (exp/index). */
    static Reply raw(Object body) {
        return new Reply(null, null, body);
    }

    /** The field as a whole number, or absent when it was not sent or is empty; other text is refused. */
    static int num(Map<String, String> p, String key, int absent) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return absent;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw refuse(key + " 不正确");
        }
    }

    static Refusal refuse(String msg) {
        return new Refusal(msg);
    }

    static void need(boolean condition, String msg) {
        if (!condition) throw refuse(msg);
    }

    // ---------------------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from seed.json. */
    public static Backend start(int port) {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        b.executor = Executors.newCachedThreadPool();
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for the app's "langquan.api" / "langquan.express". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent for (mobile, event) and not yet used, or null. */
    public synchronized String lastCode(String mobile, String event) {
        return smsCodes.get(mobile + "|" + event);
    }

    /** Logs the account with this mobile in, as api/user/login would; returns the token. */
    public synchronized String tokenFor(String mobile) {
        User user = userByMobile(mobile);
        if (user == null) throw new IllegalArgumentException("no user " + mobile);
        return newSession(user);
    }

    /** Marks the course bought for the account with this mobile; no endpoint or seed entry does. */
    public synchronized void buy(String mobile, int courseId) {
        User user = userByMobile(mobile);
        if (user == null) throw new IllegalArgumentException("no user " + mobile);
        bought.computeIfAbsent(user.user_id, k -> new HashSet<>()).add(courseId);
    }

    /** Issues a new verification code (核销码) for the subject and returns it; none is issued otherwise. */
    public synchronized String issueCode(int subjectId) {
        String code;
        do code = String.format("%08d", random.nextInt(100000000)); while (codes.containsKey(code));
        codes.put(code, subjectId);
        return code;
    }

    /** Stores a file served at /files/<name>; returns its URL. */
    public String putFile(String name, byte[] bytes, String type) {
        files.put(name, new StoredFile(bytes, type != null ? type : guessType(name)));
        return fileUrl(name);
    }

    public byte[] file(String name) {
        StoredFile f = files.get(name);
        return f == null ? null : f.bytes;
    }

    public String fileUrl(String name) {
        return server == null ? "/files/" + name : baseUrl() + "files/" + name;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend replacement listening on " + b.baseUrl() + " (port " + b.port() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------- transport

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                StoredFile f = files.get(path.substring("files/".length()));
                if (f == null) send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
                else send(ex, 200, f.bytes, f.type);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                System.out.println("backend: no endpoint " + ex.getRequestMethod() + " /" + path);
                sendJson(ex, 404, new Reply("0", "no such endpoint: " + path, null));
                return;
            }
            Map<String, String> p = params(ex);
            Reply reply;
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst("token");
                User user = token == null ? null : sessions.get(token);
                try {
                    reply = h.handle(p, user);
                } catch (Refusal r) {
                    reply = new Reply("0", r.getMessage(), null);
                }
            }
            System.out.println("backend: " + ex.getRequestMethod() + " /" + path + " -> " + (reply.code == null ? "raw reply" : reply.code + " " + reply.msg));
            sendJson(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, new Reply("0", "server error: " + e, null));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, Reply reply) throws IOException {
        send(ex, status, GSON.toJson(reply.code == null ? reply.data : reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** Query fields, then the body's form-urlencoded or multipart fields. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, p);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become fields; file parts are stored as files and their field holds the stored name. */
    private void parseMultipart(byte[] body, String type, Map<String, String> p) {
        String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // final delimiter
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename == null) {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    String partType = headers.replaceFirst("(?is).*content-type:\\s*([^\r\n]+).*", "$1");
                    String stored = "upload" + uploads.incrementAndGet() + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
                    putFile(stored, content, partType.equals(headers) ? null : partType.trim());
                    p.put(name, stored);
                }
            }
            at = end + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String guessType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }
}
