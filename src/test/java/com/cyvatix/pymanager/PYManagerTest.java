package com.cyvatix.pymanager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PYManagerTest {

    private final PYManager py = PYManager.getInstance();

    @Test
    public void requestSignsAreMd5OfFieldsAndAppKey() throws Exception {
        BlockingQueue<Map<String, String>> forms = new ArrayBlockingQueue<>(10);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            form.put("path", ex.getRequestURI().getPath());
            forms.add(form);
            byte[] out = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        py.mUrlHost = "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php";
        assertFalse(py.mAppKey.isEmpty());
        String ids = py.mUserID + py.mAppID;
        try {
            py.pySubscribeQuery(null);
            Map<String, String> f = take(forms);
            assertEquals("/index.php/cbuy/querySubOrder", f.get("path"));
            assertEquals(md5(ids + f.get("reqTimeStamp") + py.mAppKey), f.get("sign"));

            py.pyPlaceOrder(PYManager.PYChannelType1001, "233:1", null);
            f = take(forms);
            assertEquals("/index.php/cbuy/Cbuy", f.get("path"));
            assertEquals("1001", f.get("channel"));
            assertEquals(md5(ids + "233:1" + "1001" + f.get("reqTimeStamp") + py.mAppKey), f.get("sign"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void pricesJumpUrlAndFreeOrderInfoDecode() throws Exception {
        PayServer server = new PayServer();
        py.mUrlHost = server.start();
        try {
            BlockingQueue<Object> got = new ArrayBlockingQueue<>(1);
            py.pyQueryGoods((ok, items) -> got.add(ok ? items : "failed"));
            @SuppressWarnings("unchecked")
            List<PYGoodsItem> goods = (List<PYGoodsItem>) take(got);
            List<String> prices = new ArrayList<>();
            for (PYGoodsItem item : goods) prices.add(item.goodsID + " " + item.ppd + " " + item.ppdtype + " " + item.name_cn);
            assertEquals("[233:1 6.00 week 包周, 234:1 18.00 month 包月, 235:1 98.00 year 包年]", prices.toString());

            py.pyPlaceOrder(PYManager.PYChannelType1002, "235:1", (ok, model) -> got.add(ok ? model : "failed"));
            PYPlaceOrderModel order = (PYPlaceOrderModel) take(got);
            assertEquals(py.mUrlHost.replace("/index.php", "/pay?order=" + order.orderID), order.jumpurl);
            assertEquals("1002", server.getOrders().get(0).channel);

            // The free order's info is read with the app key: a server with another key refuses it.
            server.setAppKey("another key");
            py.pyFreeOrderCbuy("170:1", "", true, (ok, model) -> got.add(ok));
            assertEquals(false, take(got));
            server.setAppKey(py.mAppKey);
            py.pyFreeOrderCbuy("170:1", "", true, (ok, model) -> got.add(ok ? model : "failed"));
            assertEquals("170:1", ((PYOrderFreeCbuyModel) take(got)).productID);
            assertEquals(py.mUserID, server.getFreeOrders().get(0).uid);
        } finally {
            server.stop();
        }
    }

    private static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
        T value = queue.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", value != null);
        return value;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
