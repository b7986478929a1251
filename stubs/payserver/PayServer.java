/*
 * Stand-in for the payment server that com.cyvatix.pymanager.PYManager talks to: a loopback
 * HttpServer answering the goods query, the subscription query, placing an order (with a plain
 * jump page on the same server) and the free order. The user is unpaid unless a test sets a
 * subscription (or takes the free week).
 */
package payserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayServer {
    /**
     * A placed order (channel "1001" WeChat or "1002" Alipay) or a free order (channel null).
     */
    public static final class Order {
        public final String orderId;
        public final String uid;
        public final String appId;
        public final String productId;
        public final String channel;
        public final String money;

        Order(String orderId, String uid, String appId, String productId, String channel,
              String money) {
            this.orderId = orderId;
            this.uid = uid;
            this.appId = appId;
            this.productId = productId;
            this.channel = channel;
            this.money = money;
        }
    }

    // product id, plan name (PayActivity reads "week"/"month"/other), price, days.
    // The first three are the goods on sale, in the order PayActivity reads them; the last one is
    // the free week SetActivity asks for.
    private static final String[][] PLANS = {
            {"233:1", "week", "6.00", "7"},
            {"234:1", "month", "18.00", "30"},
            {"235:1", "year", "98.00", "365"},
            {"170:1", "week", "0.00", "7"},
    };
    private static final int GOODS = 3;

    private final SecureRandom random = new SecureRandom();
    private final List<Order> orders = new ArrayList<>();
    private final List<Order> freeOrders = new ArrayList<>();
    private HttpServer server;
    private String base;
    private String appKey = "";
    private String[] subPlan;
    private long subTo;
    private int orderCount;

    /**
     * Starts on 127.0.0.1 at a free port and returns the URL for PYManager's mUrlHost.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base + "/index.php";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The key the app holds in PYManager.mAppKey: the free order's info is XOR-ed with its MD5,
     * so without it the free order cannot be read and is refused.
     */
    public synchronized void setAppKey(String key) {
        appKey = key;
    }

    /**
     * Subscribes the user to a plan (product id such as "235:1", or "week"/"month"/"year") until
     * endTimeSeconds; a past end time makes an expired subscription.
     */
    public synchronized void setSubscription(String productId, long endTimeSeconds) {
        String[] plan = plan(productId);
        if (plan == null) throw new IllegalArgumentException("unknown plan " + productId);
        subPlan = plan;
        subTo = endTimeSeconds;
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<Order> getFreeOrders() {
        return new ArrayList<>(freeOrders);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json";
        String body;
        try {
            if (path.equals("/pay")) {
                type = "text/html";
                body = payPage(parseForm(ex.getRequestURI().getRawQuery()).get("order"));
                if (body == null) {
                    code = 404;
                    body = "<html><body>No such order</body></html>";
                }
            } else {
                Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
                synchronized (this) {
                    switch (path) {
                        case "/index.php/product/query_ext":
                            body = goods(form);
                            break;
                        case "/index.php/cbuy/querySubOrder":
                            body = subscription(form);
                            break;
                        case "/index.php/cbuy/Cbuy":
                            body = placeOrder(form);
                            break;
                        case "/index.php":
                            body = freeOrder(form);
                            break;
                        default:
                            code = 404;
                            body = fail("unknown request " + path);
                    }
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            body = fail(String.valueOf(e));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // query_ext: ppd base64(xor(val, price)), abc "1" says it is encoded.
    private String goods(Map<String, String> form) {
        String missing = missing(form, "uid", "appid", "reqTimeStamp", "sign");
        if (missing != null) return fail(missing);
        String key = randomHex();
        JsonArray data = new JsonArray();
        for (int i = 0; i < GOODS; i++) {
            String[] p = PLANS[i];
            JsonObject item = new JsonObject();
            item.addProperty("ppd", b64(xor(key, p[2].getBytes(StandardCharsets.UTF_8))));
            data.add(item);
        }
        JsonObject r = ok();
        r.addProperty("abc", "1");
        r.addProperty("val", key);
        r.add("data", data);
        return r.toString();
    }

    // querySubOrder: data 0 = never subscribed; times are Unix seconds as strings.
    private String subscription(Map<String, String> form) {
        String missing = missing(form, "uid", "appid", "reqTimeStamp", "sign");
        if (missing != null) return fail(missing);
        JsonObject r = ok();
        r.addProperty("today_time", String.valueOf(now()));
        r.addProperty("data", subPlan == null ? 0 : 1);
        if (subPlan != null) {
            r.addProperty("product_name", subPlan[1]);
            r.addProperty("to_time", String.valueOf(subTo));
        }
        return r.toString();
    }

    // Cbuy: records an unpaid order and answers a jump URL, base64(xor(abc, url)).
    private String placeOrder(Map<String, String> form) {
        String missing = missing(form, "uid", "appid", "product_id", "channel", "reqTimeStamp", "sign");
        if (missing != null) return fail(missing);
        String[] plan = plan(form.get("product_id"));
        Order order = new Order(newOrderId(now()), form.get("uid"), form.get("appid"), plan[0],
                form.get("channel"), plan[2]);
        orders.add(order);
        String key = randomHex();
        String jump = base + "/pay?order=" + order.orderId;
        JsonObject r = ok();
        r.addProperty("abc", key);
        r.addProperty("encrypt", "1");
        r.addProperty("jumpurl", b64(xor(key, jump.getBytes(StandardCharsets.UTF_8))));
        return r.toString();
    }

    // Free order: info = base64(xor(md5(appKey), "uid;appid;product_id;reqTimeStamp")). Grants the
    // free plan once to a user that never subscribed.
    private String freeOrder(Map<String, String> form) {
        String missing = missing(form, "info");
        if (missing != null) return fail(missing);
        if (appKey.isEmpty()) return fail("app key unknown");
        String[] info;
        try {
            byte[] plain = xor(md5Hex(appKey), Base64.getDecoder().decode(form.get("info")));
            info = new String(plain, StandardCharsets.UTF_8).split(";", -1);
        } catch (IllegalArgumentException e) {
            return fail("bad info");
        }
        if (info.length != 4 || info[0].isEmpty() || !info[3].matches("\\d+")) return fail("bad info");
        String[] plan = plan(info[2]);
        if (subPlan != null) return fail("free order already used");
        long now = now();
        Order order = new Order(newOrderId(now), info[0], info[1], plan[0], null, plan[2]);
        freeOrders.add(order);
        subPlan = plan;
        subTo = now + Long.parseLong(plan[3]) * 86400;
        return ok().toString();
    }

    private synchronized String payPage(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return "<html><body><p>Order " + o.orderId + "</p><p>Product " + o.productId
                        + "</p><p>Amount " + o.money + "</p><p>Unpaid</p></body></html>";
            }
        }
        return null;
    }

    private static String[] plan(String idOrName) {
        for (String[] p : PLANS) {
            if (p[0].equals(idOrName)) return p;
        }
        for (int i = 0; i < GOODS; i++) {
            if (PLANS[i][1].equals(idOrName)) return PLANS[i];
        }
        return null;
    }

    private String newOrderId(long now) {
        return now + String.format("%04d", ++orderCount);
    }

    private static String missing(Map<String, String> form, String... names) {
        for (String name : names) {
            String v = form.get(name);
            if (v == null || v.isEmpty()) return "missing " + name;
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    private static String fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("msg", msg);
        return r.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        return hex(b);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new HashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) form.put(decode(pair), "");
            else form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }
}
