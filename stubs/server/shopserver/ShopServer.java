// Stands in for the platform's server: serves the app's Retrofit interfaces from a JSON data file, state kept in memory.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * HTTP on 127.0.0.1 (default port 8686). Each endpoint is one entry of a path -> handler map
 * (see ShopEndpoints and PlatformEndpoints). Answers have the BaseData shape
 * {success, stateCode, description, data, now}; 1001 = not logged in, 1002 = weak password.
 * Dates in the data file may be written relative to the start day: "@0" today, "@-2 12:00:00"
 * two days ago at noon, "@now" the start time.
 */
public class ShopServer {
    public static final int DEFAULT_PORT = 8686;
    static final int OK = 1000, NO_LOGIN = 1001, EASY_PWD = 1002, FAIL = 1003;
    static final String COOKIE = "JSESSIONID";

    /** The whole state: the data file as loaded, changed in place by the write endpoints. */
    public final JsonObject data;
    /** session id -> shop id */
    public final Map<String, String> sessions = new HashMap<>();
    /** codeType + ":" + phone -> the SMS code last sent */
    public final Map<String, String> smsCodes = new HashMap<>();

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private int seq = 1000;

    interface Handler {
        Object handle(Req r);
    }

    private static class Route {
        final String method;
        final boolean login;
        final Handler handler;

        Route(String method, boolean login, Handler handler) {
            this.method = method;
            this.login = login;
            this.handler = handler;
        }
    }

    /** A business failure: answered with success=false and this code and description. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String description) {
            super(description);
            this.code = code;
        }

        Fail(String description) {
            this(FAIL, description);
        }
    }

    /** One request: query and form parameters, the body, the session's shop. */
    class Req {
        final Map<String, List<String>> params = new HashMap<>();
        String body;
        String sessionId;
        JsonObject shop;
        /** description of a successful answer */
        String message = "操作成功";
        String setCookie;

        String p(String name) {
            return params.containsKey(name) ? params.get(name).get(0) : null;
        }

        /** every value of a repeated parameter */
        List<String> list(String name) {
            return params.containsKey(name) ? params.get(name) : new ArrayList<String>();
        }

        String need(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数" + name);
            return v.trim();
        }

        int pInt(String name, int def) {
            String v = p(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数" + name + "格式错误");
            }
        }

        double pDouble(String name) {
            try {
                return Double.parseDouble(need(name));
            } catch (NumberFormatException e) {
                throw new Fail("参数" + name + "格式错误");
            }
        }

        JsonElement json() {
            if (body == null || body.trim().isEmpty()) throw new Fail("请求内容为空");
            return JsonParser.parseString(body);
        }

        String shopId() {
            return s(shop, "id");
        }

        /** Starts a new session for the shop and sets its cookie. */
        void login(JsonObject s) {
            if (sessionId != null) sessions.remove(sessionId);
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, s(s, "id"));
            shop = s;
            setCookie = COOKIE + "=" + sessionId + "; Path=/; HttpOnly";
        }

        void logout() {
            if (sessionId != null) sessions.remove(sessionId);
            shop = null;
            setCookie = COOKIE + "=; Path=/; Max-Age=0";
        }
    }

    private ShopServer(JsonObject data, int port) throws IOException {
        this.data = data;
        prepare();
        ShopEndpoints.register(this);
        PlatformEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Loads the data and starts serving; port 0 picks a free port (see port()). */
    public static ShopServer start(Reader data, int port) throws IOException {
        return new ShopServer(JsonParser.parseReader(data).getAsJsonObject(), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: ShopServer <data.json> [port]");
            return;
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        try (Reader in = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            ShopServer server = start(in, port);
            System.out.println("ShopServer serving " + args[0] + " on http://127.0.0.1:" + server.port() + "/");
        }
    }

    // ---- routing

    void get(String path, boolean login, Handler h) {
        routes.put(path, new Route("GET", login, h));
    }

    void post(String path, boolean login, Handler h) {
        routes.put(path, new Route("POST", login, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "{\"error\":\"no such endpoint\"}");
                return;
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String answer;
            synchronized (this) {
                Req r = new Req();
                parseParams(ex.getRequestURI().getRawQuery(), r.params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseParams(body, r.params);
                else r.body = body;
                r.sessionId = cookie(ex.getRequestHeaders().getFirst("Cookie"));
                String shopId = r.sessionId == null ? null : sessions.get(r.sessionId);
                if (shopId != null) r.shop = find("shops", "id", shopId);
                answer = gson.toJson(call(route, r));
                if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private JsonObject call(Route route, Req r) {
        JsonObject env = new JsonObject();
        try {
            if (route.login && r.shop == null) throw new Fail(NO_LOGIN, "用户未登录，请先登录");
            Object result = route.handler.handle(r);
            env.addProperty("success", true);
            env.addProperty("stateCode", OK);
            env.addProperty("description", r.message);
            env.add("data", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        } catch (Fail f) {
            env.addProperty("success", false);
            env.addProperty("stateCode", f.code);
            env.addProperty("description", f.getMessage());
        }
        env.addProperty("now", System.currentTimeMillis());
        return env;
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE) && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    private static void parseParams(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        try {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], "UTF-8");
                if (!into.containsKey(key)) into.put(key, new ArrayList<String>());
                into.get(key).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    // ---- loading

    /** Resolves relative dates and turns each shop's plain password into its md5 and a weak flag. */
    private void prepare() {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) e.setValue(resolveDates(e.getValue()));
        for (JsonObject shop : all("shops")) {
            if (shop.has("pwd")) {
                String pwd = shop.remove("pwd").getAsString();
                shop.addProperty("pwdMd5", md5(pwd));
                shop.addProperty("weakPwd", isWeak(pwd));
            }
        }
    }

    /** Weak = what the app refuses for a new password: not 6-16 letters and digits with both present. */
    static boolean isWeak(String pwd) {
        return !pwd.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}");
    }

    private static JsonElement resolveDates(JsonElement el) {
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) e.setValue(resolveDates(e.getValue()));
        } else if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
        } else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            String v = el.getAsString();
            if (v.equals("@now")) return new JsonPrimitive(now());
            if (v.matches("@-?\\d+( .*)?")) {
                String[] parts = v.substring(1).split(" ", 2);
                long day = System.currentTimeMillis() + Integer.parseInt(parts[0]) * 86400000L;
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(day));
                return new JsonPrimitive(parts.length > 1 ? date + " " + parts[1] : date);
            }
        }
        return el;
    }

    // ---- data helpers

    JsonArray arr(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(name)) list.add(e.getAsJsonObject());
        return list;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(name)) if (test.test(o)) list.add(o);
        return list;
    }

    JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : all(name)) if (value.equals(s(o, key))) return o;
        return null;
    }

    /** The row of the session's shop with this key value, or a failure naming what was missing. */
    JsonObject mine(Req r, String name, String key, String value, String what) {
        JsonObject o = find(name, key, value);
        if (o == null || !r.shopId().equals(s(o, "shopId"))) throw new Fail(what + "不存在");
        return o;
    }

    JsonObject config() {
        return data.has("config") ? data.getAsJsonObject("config") : new JsonObject();
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        String v = s(o, key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** A copy of the listed members that the row has. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k).deepCopy());
        return out;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** Page `page` (first page numbered `first`) of `rows` items. */
    static <T> List<T> page(List<T> list, int page, int rows, int first) {
        int from = Math.max(0, (page - first) * rows);
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + rows)));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** "2024-3-5 10:00" or "2024-03-05" -> "2024-03-05"; null stays null. */
    static String day(String dateTime) {
        if (empty(dateTime)) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return f.format(f.parse(dateTime.trim().split(" ")[0]));
        } catch (ParseException e) {
            throw new Fail("日期格式错误：" + dateTime);
        }
    }

    /** The date part of dateTime lies in [from, to]; a null bound is open. */
    static boolean inRange(String dateTime, String from, String to) {
        String d = day(dateTime);
        if (d == null) return false;
        String f = day(from), t = day(to);
        return (f == null || d.compareTo(f) >= 0) && (t == null || d.compareTo(t) <= 0);
    }

    static long millis(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
