package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (it cannot be had), and inside it for the WeChat sign-in, the
 * WeChat/Alipay pay and the upgrade services. HTTPS on loopback; it answers the endpoints of the
 * app from the plain data file beside it (data.json) and its own state: users, sign-in codes,
 * followers, orders and lesson history. Media, images and the upgrade package are small
 * placeholder files it makes, their md5 computed from their bytes.
 *
 * <p>Sign-in completes only through its own "scan" call (the sign-in QR code is that call's URL),
 * the follow-account page only through its "subscribe" call. Orders stay unpaid: only a test's own
 * call to {@link #markPaid} pays one.
 *
 * <p>Run by itself: {@code StandInServer <port>}; its certificate is made by the build
 * (target/standin/server.p12).
 */
public class StandInServer {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static StandInServer shared;

    private final JSONObject data;
    private final HttpsServer http;
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>();
    private final Map<String, String> latestCodes = new HashMap<>();
    private final Map<String, Integer> scannedCodes = new HashMap<>();
    private final Map<String, Integer> deviceUsers = new HashMap<>();
    private final Map<String, Boolean> followers = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<Integer, LinkedHashMap<String, JSONObject>> histories = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUid = 1001;
    private int historySeq;

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stand-in server on https://localhost:" + server.port());
    }

    /** Starts the server once per process; a later call returns the running one. */
    public static synchronized StandInServer start(int port) throws Exception {
        if (shared == null) {
            shared = new StandInServer(port);
        }
        return shared;
    }

    private StandInServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "standin".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ------------------------------------------------------------------ the stand-in's own calls

    /**
     * The device's latest sign-in QR code is scanned: the device's user (made on its first scan)
     * is signed in on it.
     */
    public synchronized int scan(String deviceId) throws JSONException {
        Integer uid = deviceUsers.get(deviceId);
        if (uid == null) {
            uid = nextUid++;
            JSONObject user = new JSONObject()
                    .put("uid", uid).put("fname", "User " + uid).put("lname", "").put("email", "")
                    .put("face", "/img/face_" + uid + ".png").put("over_time", 0).put("formal", 0)
                    .put("coupon_used", false).put("coupon_count", 0).put("coupons", "[]")
                    .put("paytimes", 0).put("custom", 0).put("is_exper", false);
            users.put(uid, user);
            deviceUsers.put(deviceId, uid);
        }
        if (latestCodes.containsKey(deviceId)) {
            scannedCodes.put(latestCodes.get(deviceId), uid);
        }
        tokens.put(UUID.randomUUID().toString(), uid);
        return uid;
    }

    /** The access token a user is signed in with, or null when signed out. */
    public synchronized String tokenOf(int uid) {
        for (Map.Entry<String, Integer> entry : tokens.entrySet()) {
            if (entry.getValue() == uid) return entry.getKey();
        }
        return null;
    }

    /** Turns a switch of the online config on or off. */
    public synchronized void setSwitch(String name, boolean on) throws JSONException {
        data.getJSONObject("switches").put(name, on);
    }

    /** Sets the newest version the upgrade service offers. */
    public synchronized void setLatestVersion(int version) throws JSONException {
        data.getJSONObject("update").put("version", version);
    }

    /** The device's user follows the public account. */
    public synchronized void subscribe(String deviceId) {
        followers.put(deviceId, true);
    }

    /** The code last texted to a phone number, as the phone's owner reads it. */
    public synchronized String smsCodeOf(String phone) {
        return smsCodes.get(phone);
    }

    /** Pays an order: for tests only, nothing over HTTP reaches this. */
    public synchronized void markPaid(String orderId) throws JSONException {
        JSONObject order = orders.get(orderId);
        if (order == null || order.optBoolean("paid")) {
            return;
        }
        order.put("paid", true);
        JSONObject user = users.get(order.getInt("uid"));
        JSONObject product = product(order.getString("pid"));
        long from = Math.max(System.currentTimeMillis(), user.optLong("over_time"));
        user.put("formal", 1)
                .put("paytimes", user.optInt("paytimes") + 1)
                .put("over_time", from + product.optInt("days") * DAY_MS)
                .put("last_order", new JSONObject().put("price", String.valueOf(product.optDouble("price"))));
    }

    /** The order ids made for a user, oldest first. */
    public synchronized List<String> ordersOf(int uid) {
        List<String> ids = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (order.optInt("uid") == uid) ids.add(order.optString("orderid"));
        }
        return ids;
    }

    // ---------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/media/") || path.startsWith("/apk/")) {
                send(exchange, 200, "application/octet-stream", placeholder(path));
            } else if (path.startsWith("/standin/")) {
                send(exchange, 200, "text/plain", standIn(path, q).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    byte[] body = readAll(exchange.getRequestBody());
                    JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        q.put(key, json.getString(key));
                    }
                }
                if (!q.containsKey("deviceid")) {
                    q.put("deviceid", String.valueOf(exchange.getRequestHeaders().getFirst("deviceid")));
                }
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
                Object answer;
                synchronized (this) {
                    answer = api(path.substring("/api/".length()), q, token, base);
                }
                JSONObject envelope = answer instanceof JSONObject && ((JSONObject) answer).has("status")
                        ? (JSONObject) answer : new JSONObject().put("status", 0).put("data", answer);
                send(exchange, 200, "application/json; charset=utf-8",
                        withBase(new JSONObject(envelope.toString()), base).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String standIn(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/standin/scan":
                synchronized (this) {
                    String device = loginCodes.get(q.get("code"));
                    if (device == null || !q.get("code").equals(latestCodes.get(device))) return "unknown code";
                    return "signed in as " + scan(device);
                }
            case "/standin/subscribe":
                subscribe(q.get("deviceid"));
                return "subscribed";
            default:
                return "unknown";
        }
    }

    private Object api(String endpoint, Map<String, String> q, String token, String base) throws Exception {
        int uid = parseInt(q.get("uid"));
        String device = q.containsKey("deviceid") ? q.get("deviceid") : "";
        switch (endpoint) {
            case "lesson/home": {
                JSONObject home = data.getJSONObject("home");
                JSONObject result = new JSONObject();
                JSONArray groups = new JSONArray();
                JSONArray classification = home.getJSONArray("classification");
                for (int i = 0; i < classification.length(); i++) {
                    JSONObject group = classification.getJSONObject(i);
                    groups.put(new JSONObject().put("class_title", group.getString("class_title"))
                            .put("lessons", summaries(group.getJSONArray("lessons"), uid)));
                }
                result.put("classification", groups);
                result.put("subjects", courseItems(home.getJSONArray("subjects"), uid));
                result.put("plan", courseItems(home.getJSONArray("plan"), uid));
                return result;
            }
            case "lesson/zhuanti":
                return courseItem(subject(parseInt(q.get("class_id"))), uid);
            case "lesson/classmore":
                return new JSONObject().put("subjects", courseItems(data.getJSONArray("classmore"), uid));
            case "lesson/detail":
                return lessonDetail(q.get("lesson_id"), uid);
            case "set/screen":
                return data.getJSONObject("screen");
            case "set/prompt":
                return data.getJSONObject("prompt");
            case "setting/init": {
                JSONObject config = new JSONObject(data.getJSONObject("config").toString());
                return config.put("cdn", new JSONArray().put(base));
            }
            case "update/info":
                return update();
            case "sync/addhistory": {
                JSONObject lesson = lesson(q.get("lesson_id"));
                if (lesson == null || !users.containsKey(uid)) return failure("no such lesson or user");
                LinkedHashMap<String, JSONObject> history = histories.get(uid);
                if (history == null) histories.put(uid, history = new LinkedHashMap<>());
                history.remove(q.get("lesson_id"));
                history.put(q.get("lesson_id"), new JSONObject().put("lesson_id", q.get("lesson_id"))
                        .put("mode", parseInt(q.get("mode"))).put("progress", parseInt(q.get("progress")))
                        .put("updated_timestamp", System.currentTimeMillis()).put("seq", ++historySeq));
                return new JSONObject().put("success", true);
            }
            case "sync/gethistory": {
                JSONArray list = new JSONArray();
                List<JSONObject> rows = new ArrayList<>(histories.containsKey(uid)
                        ? histories.get(uid).values() : new ArrayList<JSONObject>());
                for (int i = rows.size() - 1; i >= 0; i--) {
                    JSONObject row = rows.get(i);
                    JSONObject lesson = lesson(row.getString("lesson_id"));
                    list.put(new JSONObject(row.toString())
                            .put("lesson_title", lesson.getString("title"))
                            .put("lesson_desc", lesson.getString("description"))
                            .put("clips", lesson.getString("preview"))
                            .put("image", lesson.getString("image"))
                            .put("calorie", lesson.getString("calorie"))
                            .put("duration", lesson.getLong("duration"))
                            .put("locked", locked(lesson, uid)));
                }
                return new JSONObject().put("history", list);
            }
            case "sync/history/clean":
                histories.remove(uid);
                return new JSONObject().put("success", true);
            case "user": {
                JSONObject user = users.get(uid);
                return user == null ? failure("no such user") : user;
            }
            case "user/info": {
                // the questionnaire's answers: a new plan begins, chosen by them
                JSONObject user = users.get(uid);
                if (user == null) return failure("no such user");
                return user.put("answers", new JSONObject(q)).put("custom", 1).put("plan_since", historySeq);
            }
            case "user/dzclean": {
                JSONObject user = users.get(uid);
                if (user == null) return failure("no such user");
                user.put("plan_since", historySeq);
                return new JSONObject().put("success", true);
            }
            case "user/sendsms": {
                if (!String.valueOf(q.get("phone")).matches("1[3-9]\\d{9}")) return failure("Not a phone number");
                String code = String.format("%04d", new java.util.Random().nextInt(10000));
                smsCodes.put(q.get("phone"), code);
                return new JSONObject().put("sent", true);
            }
            case "user/bindphone": {
                // only the code last texted to the number binds it, and only once
                JSONObject user = users.get(uid);
                if (user == null) return failure("Please sign in first");
                if (!String.valueOf(q.get("code")).equals(smsCodes.get(q.get("phone")))) return failure("Wrong code");
                smsCodes.remove(q.get("phone"));
                return user.put("phone", q.get("phone"));
            }
            case "lesson/dingzhi":
                return plan(uid);
            case "user/logout": {
                // the device's user is signed out there: its tokens end, its scanned code too
                boolean signedOut = tokens.remove(token) != null;
                Integer user = deviceUsers.get(device);
                for (java.util.Iterator<Map.Entry<String, Integer>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
                    if (it.next().getValue().equals(user)) {
                        it.remove();
                        signedOut = true;
                    }
                }
                scannedCodes.remove(latestCodes.get(device));
                return new JSONObject().put("success", signedOut);
            }
            case "user/wxlogin": {
                String code = UUID.randomUUID().toString();
                loginCodes.put(code, device);
                latestCodes.put(device, code);
                return new JSONObject().put("code_url", "/standin/scan?code=" + code);
            }
            case "user/wxuser": {
                Integer signedIn = latestCodes.containsKey(device) ? scannedCodes.get(latestCodes.get(device)) : null;
                if (signedIn == null) return new JSONObject().put("activate", 0);
                JSONObject user = new JSONObject(users.get(signedIn).toString());
                String accessToken = null;
                for (Map.Entry<String, Integer> entry : tokens.entrySet()) {
                    if (entry.getValue().equals(signedIn)) accessToken = entry.getKey();
                }
                return user.put("activate", 1).put("access_token", accessToken)
                        .put("userName", user.getString("fname")).put("userIcon", user.getString("face"));
            }
            case "wechat/qrcode":
                return new JSONObject().put("img", "/img/follow_" + device + ".png");
            case "wechat/user":
                return new JSONObject().put("subscribe", followers.containsKey(device));
            case "lt/productlist": {
                JSONArray list = new JSONArray();
                JSONArray products = data.getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    if (!products.getJSONObject(i).optBoolean("upgrade")) list.put(products.get(i));
                }
                return new JSONObject().put("list", list).put("tips", data.getJSONObject("product_tips"));
            }
            case "pay/highproduct":
                for (int i = 0; i < data.getJSONArray("products").length(); i++) {
                    JSONObject product = data.getJSONArray("products").getJSONObject(i);
                    if (product.optBoolean("upgrade")) return product;
                }
                return failure("no upgrade product");
            case "pay/wxtrade":
            case "pay/alitrade": {
                if (!users.containsKey(uid) || product(q.get("pid")) == null) return failure("no such user or product");
                String orderId = (endpoint.endsWith("wxtrade") ? "wx" : "ali") + (orders.size() + 1);
                orders.put(orderId, new JSONObject().put("orderid", orderId).put("uid", uid)
                        .put("pid", q.get("pid")).put("paid", false));
                return new JSONObject().put("orderid", orderId).put("code_url", "/pay/order/" + orderId);
            }
            default:
                if (endpoint.matches("setting/[^/]+/switch")) {
                    String name = endpoint.split("/")[1];
                    return new JSONObject().put("switch", data.getJSONObject("switches").optBoolean(name));
                }
                return failure("unknown endpoint " + endpoint);
        }
    }

    // ------------------------------------------------------------------------ data

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", msg);
    }

    private JSONObject lesson(String id) throws JSONException {
        JSONArray lessons = data.getJSONArray("lessons");
        for (int i = 0; i < lessons.length(); i++) {
            if (String.valueOf(lessons.getJSONObject(i).getInt("id")).equals(id)) return lessons.getJSONObject(i);
        }
        return null;
    }

    private JSONObject subject(int id) throws JSONException {
        JSONArray subjects = data.getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            if (subjects.getJSONObject(i).getInt("id") == id) return subjects.getJSONObject(i);
        }
        return null;
    }

    private JSONObject product(String id) throws JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_id").equals(id)) return products.getJSONObject(i);
        }
        return null;
    }

    private boolean paid(int uid) {
        JSONObject user = users.get(uid);
        return user != null && user.optInt("formal") == 1;
    }

    private boolean locked(JSONObject lesson, int uid) {
        return lesson.optBoolean("vip") && !paid(uid);
    }

    private JSONArray summaries(JSONArray ids, int uid) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject lesson = lesson(ids.getString(i));
            result.put(new JSONObject().put("lesson_id", String.valueOf(lesson.getInt("id")))
                    .put("title", lesson.getString("title")).put("keywords", lesson.getString("keywords"))
                    .put("intensity", lesson.getInt("intensity")).put("duration", lesson.getLong("duration"))
                    .put("calorie", lesson.getString("calorie")).put("image", lesson.getString("image"))
                    .put("corner", lesson.optString("corner")).put("locked", locked(lesson, uid))
                    .put("lock_mode", lesson.optBoolean("vip") ? 1 : 0));
        }
        return result;
    }

    private JSONObject courseItem(JSONObject subject, int uid) throws JSONException {
        if (subject == null) return failure("no such subject");
        JSONObject item = new JSONObject(subject.toString());
        JSONArray lessons = summaries(subject.optJSONArray("lessons") == null ? new JSONArray() : subject.getJSONArray("lessons"), uid);
        long duration = 0;
        boolean locked = false;
        for (int i = 0; i < lessons.length(); i++) {
            duration += lessons.getJSONObject(i).getLong("duration");
            locked |= lessons.getJSONObject(i).getBoolean("locked");
        }
        return item.put("lessons", lessons).put("duration", duration).put("locked", locked);
    }

    private JSONArray courseItems(JSONArray ids, int uid) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            result.put(courseItem(subject(ids.getInt(i)), uid));
        }
        return result;
    }

    /**
     * The user's plan, chosen by the "goal" answer; a lesson's status comes from the history
     * written since the plan began, and today's lesson is the first not completed.
     */
    private JSONObject plan(int uid) throws JSONException {
        JSONObject user = users.get(uid);
        JSONArray groups = new JSONArray();
        if (user == null || user.optInt("custom") != 1) return new JSONObject().put("classification", groups);
        String goal = user.getJSONObject("answers").optString("goal");
        JSONArray plans = data.getJSONArray("plans");
        JSONObject plan = plans.getJSONObject(plans.length() - 1);
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("goal").equals(goal)) plan = plans.getJSONObject(i);
        }
        Map<String, JSONObject> history = histories.containsKey(uid) ? histories.get(uid) : new HashMap<String, JSONObject>();
        boolean todayFound = false;
        JSONArray classification = plan.getJSONArray("classification");
        for (int i = 0; i < classification.length(); i++) {
            JSONObject group = classification.getJSONObject(i);
            JSONArray lessons = summaries(group.getJSONArray("lessons"), uid);
            for (int j = 0; j < lessons.length(); j++) {
                JSONObject lesson = lessons.getJSONObject(j);
                JSONObject row = history.get(lesson.getString("lesson_id"));
                int status = row == null || row.getInt("seq") <= user.getInt("plan_since") ? 0
                        : row.getInt("progress") >= 100 ? 2 : 1;
                lesson.put("lesson_status", status).put("lesson_today", !todayFound && status != 2 ? 1 : 0);
                todayFound |= status != 2;
            }
            groups.put(new JSONObject().put("class_id", group.getString("class_id"))
                    .put("class_title", group.getString("class_title")).put("lessons", lessons));
        }
        return new JSONObject().put("classification", groups);
    }

    private JSONObject lessonDetail(String id, int uid) throws Exception {
        JSONObject source = lesson(id);
        if (source == null) return failure("no such lesson");
        JSONObject lesson = new JSONObject(source.toString());
        lesson.put("locked", locked(source, uid));
        lesson.put("preview_md5", md5(placeholder(lesson.getString("preview"))));
        JSONArray actions = lesson.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i).put("lesson_id", source.getInt("id"));
            JSONArray elements = action.getJSONArray("elements");
            for (int j = 0; j < elements.length(); j++) {
                JSONObject element = elements.getJSONObject(j);
                element.put("md5", md5(placeholder(element.getString("url"))));
            }
        }
        JSONObject relate = new JSONObject();
        for (String kind : new String[]{"pause", "end"}) {
            JSONArray related = new JSONArray();
            JSONArray ids = source.optJSONArray("relate_" + kind);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject other = lesson(ids.getString(i));
                related.put(new JSONObject().put("id", other.getInt("id")).put("name", other.getString("name"))
                        .put("title", other.getString("title")).put("cover", other.getString("cover"))
                        .put("image", other.getString("image")).put("calorie", other.getString("calorie"))
                        .put("open_from", "recommend_" + kind)
                        .put("duration", String.valueOf(other.getLong("duration")))
                        .put("locked", locked(other, uid)).put("vip", other.optBoolean("vip")));
            }
            relate.put(kind, related);
        }
        lesson.remove("relate_pause");
        lesson.remove("relate_end");
        return new JSONObject().put("lesson", lesson.put("relate", relate));
    }

    private JSONObject update() throws Exception {
        JSONObject update = new JSONObject(data.getJSONObject("update").toString());
        String addr = "/apk/app-" + update.getInt("version") + ".apk";
        return update.put("addr", addr).put("md5", md5(placeholder(addr)));
    }

    /** Every string that is a path of this server becomes an absolute URL on it. */
    private static Object withBase(Object value, String base) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, withBase(object.get(key), base));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, withBase(array.get(i), base));
            }
        } else if (value instanceof String && ((String) value).startsWith("/")) {
            return base + value;
        }
        return value;
    }

    // ----------------------------------------------------------------------- files

    /** The bytes of a placeholder media file or package, the same for the same path. */
    static byte[] placeholder(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 64; i++) text.append("placeholder ").append(name).append('\n');
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A small image of one colour, chosen by the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
