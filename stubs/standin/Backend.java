/*
 * Each request takes one path through this class: serve picks a route from the URI path alone.
 * Paths under api/ go through api, which checks the signature and then runs call under the class
 * lock. Other paths give generated PNGs, rule pages from the data's "pages" object, files held by
 * QiniuStandin, or a 404 JSON answer. All handlers read and change one static JSON tree in place,
 * so a test can inspect or edit it through data() and undo every change with reset().
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server (the signed JSON "api/..." service plus its image host and
 * its rule pages), which can't be had. It runs in-process on 127.0.0.1 and works on its own data,
 * loaded from the class-path resource /standin/backend.json: tea houses, rooms, users, orders,
 * messages. The app posts to made-up hosts (https://api.teahouse.example/... and others) and loads
 * images over http; the JVM's http proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=start())
 * brings each http request here, and the https ones come through {@link TlsProxy}, so requests are
 * routed by the URI's path only, whatever the host.
 * The SMS service it would use is a sign-in service: its stand-in is the line "SMS phone code" on
 * stdout, and smsCode(phone).
 */
public class Backend {

    private static final String CERTIFICATEID = "yuecha-client-2017";
    private static final String SHARE = "http://api.teahouse.example/Share/Join?orderid=";
    private static final String[] DAYS = {"今天", "明天", "后天"};
    private static final String[] STATE_TXT = {"", "等待接单", "进行中", "订单成功", "商家拒单", "用户取消", "订单超时"};
    /** Opening hours: bookable slots are OPEN:00 .. CLOSE:00. */
    private static final int OPEN = 10, CLOSE = 22;
    private static final long PAY_MS = 15 * 60 * 1000L;
    private static final DateTimeFormatter TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("H:mm");

    private static HttpServer server;
    private static JSONObject data;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    /**
     * One counter numbers new orders, users and messages alike. After reset the first one made
     * gets 1001, for example "o1001".
     */
    private static int seq;

    /** Starts the server once (per class loader), loading the data; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            // The data is loaded before the server exists, so no request can see a null tree.
            reset();
            try {
                final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                // Started from a daemon thread: the server's dispatcher thread inherits that, so
                // the stand-in never keeps a JVM alive on its own.
                Thread starter = new Thread() {
                    @Override
                    public void run() {
                        s.start();
                    }
                };
                starter.setDaemon(true);
                starter.start();
                // Waits until the daemon thread has started the server, and only then publishes it
                // in the field, so a second start() returns a port that is already live.
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.getAddress().getPort();
    }

    /** Reloads the data file and forgets everything made since (users, orders, codes, messages). */
    public static synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/standin/backend.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            codes.clear();
            seq = 1000;
            long now = System.currentTimeMillis();
            for (JSONObject shop : list(data, "shops")) {
                for (JSONObject room : list(shop, "Rooms")) {
                    // Each room gets its shop's id copied into it, because room lookups (orders,
                    // GetParlorInfo, ReserveOrder) find the shop only through Mid.
                    room.put("Mid", shop.getString("Id"));
                }
            }
            // The file gives times relative to now: created Ago minutes ago, booked for Day (0 =
            // today) at At.
            for (JSONObject o : list(data, "orders")) {
                JSONObject room = room(o.getString("Cid"));
                o.put("Mid", room.getString("Mid")).put("ActualMoney", price(room));
                o.put("CreateMs", now - o.getLong("Ago") * 60000);
                o.put("OrderTime", LocalDate.now().plusDays(o.getInt("Day")).atTime(LocalTime.parse(o.getString("At"))).format(ISO));
            }
            for (JSONObject m : list(data, "messages")) {
                m.put("CreateMs", now - m.getLong("Ago") * 60000);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last SMS code made for that phone, or null. */
    public static synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** The live data (shops, ads, users, orders, messages...); changes take effect at once. */
    public static synchronized JSONObject data() {
        return data;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            JSONObject pages = data().optJSONObject("pages");
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/api/")) {
                out = bytes(api(ex, path.substring(5)).toString());
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                out = png(path.substring(5));
            } else if (path.startsWith("/Configure/RuleExplain/") && pages != null && pages.has(name)) {
                type = "text/html; charset=utf-8";
                JSONObject page = pages.getJSONObject(name);
                out = bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.getString("Title")
                        + "</title></head><body><h3>" + page.getString("Title") + "</h3>" + page.getString("Body") + "</body></html>");
            } else if (path.startsWith("/qiniu/") && QiniuStandin.file(path.substring(7)) != null) {
                type = "application/octet-stream";
                out = QiniuStandin.file(path.substring(7));
            } else {
                status = 404;
                out = bytes(fail(404, "接口不存在").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = bytes("{\"code\":500,\"msg\":\"服务器错误\"}");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Each answer ends its connection, so a kept https tunnel never outlives a test's change of
        // the proxy settings.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** A POST to api/...: checks the client's certificate id and the sign, then answers. */
    private static JSONObject api(HttpExchange ex, String name) throws IOException, JSONException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        Headers h = ex.getRequestHeaders();
        String timestamp = h.getFirst("timestamp"), sign = h.getFirst("sign");
        // The timestamp header is the HMAC key and the sorted body values are the message. A
        // missing header, or any one-byte difference in the body after encoding, gives 401.
        if (!CERTIFICATEID.equals(h.getFirst("certificateid")) || timestamp == null || sign == null
                || !sign.equals(hmac(signedText(req), timestamp))) {
            return fail(401, "签名错误");
        }
        synchronized (Backend.class) {
            return call(name, req);
        }
    }

    private static JSONObject call(String name, JSONObject req) throws JSONException {
        switch (name) {
            case "Other/GetPageCon": {
                JSONArray ads = new JSONArray();
                for (JSONObject ad : list(data, "ads")) {
                    if (str(ad, "PageType").equals(str(req, "pagetype"))) {
                        ads.put(copy(ad, "RemotePath", "IsHref", "HrefPath"));
                    }
                }
                return ok(ads);
            }
            case "Other/GetRegionModel": {
                for (JSONObject city : list(data, "cities")) {
                    for (JSONObject region : list(city, "Regions")) {
                        if (str(city, "Name").equals(str(req, "city")) && str(region, "RegionName").equals(str(req, "name"))) {
                            return ok(copy(region, "Id", "RegionName").put("CityName", city.get("Name")));
                        }
                    }
                }
                return fail(404, "未开通该地区");
            }
            case "Merchant/GetRegionList": {
                JSONArray out = new JSONArray();
                for (JSONObject city : list(data, "cities")) {
                    out.put(new JSONObject().put("Key", city.get("Name")).put("Value", city.get("Regions")));
                }
                return ok(out);
            }
            case "Client/GetIndexMerchantList": {
                List<JSONObject> shops = new ArrayList<>();
                for (JSONObject shop : list(data, "shops")) {
                    if (str(shop, "Name").contains(str(req, "name"))) {
                        shops.add(shop);
                    }
                }
                return ok(items(shops, req));
            }
            case "Client/GetActivityMerchantList": {
                List<JSONObject> shops = new ArrayList<>();
                for (JSONObject shop : list(data, "shops")) {
                    if (inRegion(shop, req) && !list(shop, "Activities").isEmpty()) {
                        shops.add(shop);
                    }
                }
                return ok(items(shops, req));
            }
            case "Client/GetMerchantList": {
                int type = num(req, "parlortype", -1);
                int min = num(req, "minmoney", Integer.MIN_VALUE), max = num(req, "maxmoney", Integer.MAX_VALUE);
                List<JSONObject> shops = new ArrayList<>();
                for (JSONObject shop : list(data, "shops")) {
                    boolean hasType = type == -1;
                    for (JSONObject room : list(shop, "Rooms")) {
                        hasType |= room.optInt("ParlorType") == type;
                    }
                    int money = minMoney(shop);
                    if (hasType && inRegion(shop, req) && str(shop, "Name").contains(str(req, "name")) && money >= min && money <= max) {
                        shops.add(shop);
                    }
                }
                return ok(items(shops, req));
            }
            case "Client/GetMerchantInfo": {
                JSONObject shop = shop(str(req, "mid"));
                if (shop == null) {
                    return fail(10, "商家不存在");
                }
                JSONArray images = new JSONArray();
                for (JSONObject album : list(shop, "Albums")) {
                    for (String url : strings(album.optJSONArray("Imgs"))) {
                        images.put(new JSONObject().put("HttpsPath", url));
                    }
                }
                if (images.length() == 0) {
                    images.put(new JSONObject().put("HttpsPath", shop.get("Cover")));
                }
                JSONArray rooms = new JSONArray();
                for (JSONObject room : list(shop, "Rooms")) {
                    rooms.put(copy(room, "Id", "Title", "Num", "Money", "ActivityMoney", "ParlorType", "IsActivity", "IsToilet", "IsWindow")
                            .put("ShowImg", room.get("Img")));
                }
                JSONObject user = user(str(req, "uid"));
                boolean collect = user != null && strings(user.optJSONArray("Collects")).contains(shop.getString("Id"));
                return ok(new JSONObject().put("ShopInfo", copy(shop, "Id", "Name", "DetailedAddress", "StarLavel", "CorporationTel", "IsOpen"))
                        .put("CoverPath", shop.get("Cover")).put("ImgList", images).put("FacilityList", texts(shop, "Facilities"))
                        .put("ParlorList", rooms).put("ActivityList", activities(shop)).put("IsCollect", collect));
            }
            case "Client/GetMerchantImgList": {
                JSONObject shop = shop(str(req, "mid"));
                if (shop == null) {
                    return fail(10, "商家不存在");
                }
                JSONArray out = new JSONArray();
                List<JSONObject> albums = list(shop, "Albums");
                for (int a = 0; a < albums.size(); a++) {
                    JSONArray images = new JSONArray();
                    List<String> urls = strings(albums.get(a).optJSONArray("Imgs"));
                    for (int i = 0; i < urls.size(); i++) {
                        images.put(new JSONObject().put("Id", shop.get("Id") + "-" + (a + 1) + "-" + (i + 1)).put("HttpsPath", urls.get(i)));
                    }
                    out.put(new JSONObject().put("Title", albums.get(a).get("Title")).put("ImgList", images));
                }
                return ok(out);
            }
            case "Client/CollectMerchant": {
                if (str(req, "uid").isEmpty()) {
                    return fail(6, "请先登录");
                }
                JSONObject user = user(str(req, "uid"));
                if (user == null) {
                    return fail(7, "用户不存在");
                }
                String mid = str(req, "mid");
                boolean collect = "1".equals(str(req, "iscollect"));
                // The app deletes a message by un-collecting its id: that user's message goes.
                JSONArray messages = data.getJSONArray("messages");
                // The loop only runs when iscollect is not "1". If a message of this user has the
                // given id, it removes that message and returns, leaving the user's Collects
                // untouched.
                for (int i = messages.length() - 1; i >= 0 && !collect; i--) {
                    JSONObject m = messages.getJSONObject(i);
                    if (mid.equals(str(m, "Id")) && str(m, "Uid").equals(str(user, "Id"))) {
                        messages.remove(i);
                        return ok(JSONObject.NULL);
                    }
                }
                if (collect && shop(mid) == null) {
                    return fail(10, "商家不存在");
                }
                JSONArray collects = user.getJSONArray("Collects");
                for (int i = collects.length() - 1; i >= 0; i--) {
                    if (mid.equals(collects.optString(i))) {
                        collects.remove(i);
                    }
                }
                if (collect) {
                    collects.put(mid);
                }
                return ok(JSONObject.NULL);
            }
            case "Client/GetCollectMerchantList": {
                JSONObject user = user(str(req, "uid"));
                if (user == null) {
                    return fail(7, "用户不存在");
                }
                List<String> ids = strings(user.optJSONArray("Collects"));
                Collections.reverse(ids);
                List<JSONObject> shops = new ArrayList<>();
                for (String id : ids) {
                    if (shop(id) != null) {
                        shops.add(shop(id));
                    }
                }
                return ok(new JSONObject().put("total", shops.size()).put("list", items(shops, req)));
            }
            case "Client/GetParlorInfo": {
                JSONObject room = room(str(req, "cid"));
                if (room == null) {
                    return fail(10, "包间不存在");
                }
                JSONObject shop = shop(room.getString("Mid"));
                LocalDateTime now = LocalDateTime.now();
                JSONArray days = new JSONArray();
                for (int d = 0; d < DAYS.length; d++) {
                    JSONArray hours = new JSONArray();
                    // Today starts at the next whole hour: at 14:30 the slots are 15:00..22:00,
                    // and from 22:00 on the list for today is empty. The other days run from OPEN
                    // to CLOSE inclusive, which is 13 slots.
                    for (int h = d == 0 ? Math.max(OPEN, now.getHour() + 1) : OPEN; h <= CLOSE; h++) {
                        hours.put(new JSONObject().put("ChargeStandardId", room.get("Id") + "-" + h)
                                .put("Time", String.format("%02d:00", h))
                                .put("ChargeStandard", copy(room, "StaMoney", "Overtime"))
                                .put("SurplusNum", surplus(room, now.toLocalDate().plusDays(d).atTime(h, 0))));
                    }
                    days.put(new JSONObject().put("Key", DAYS[d]).put("Value", hours));
                }
                JSONArray images = new JSONArray().put(new JSONObject().put("HttpsPath", room.get("Img")))
                        .put(new JSONObject().put("HttpsPath", shop.get("Cover")));
                return ok(copy(room, "Id", "Title", "IsWindow", "IsToilet", "Money", "ParlorType")
                        .put("MerchantInfo", copy(shop, "Id", "Name", "DetailedAddress", "CorporationTel"))
                        .put("Repertory", new JSONObject().put("InfoList", days))
                        .put("FacilityList", texts(shop, "Facilities")).put("TeaNum", shop.opt("TeaNum"))
                        .put("TeaData", texts(shop, "Tea")).put("GivingList", texts(shop, "Gifts")).put("ImgList", images));
            }
            case "Other/SendReserveParlorSms":
            case "Other/SendLoginSms": {
                String phone = str(req, "phone");
                if (!phone.matches("^1[3-9]\\d{9}$")) {
                    return fail(1, "手机号码格式错误");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("SMS " + phone + " " + code);
                return ok(JSONObject.NULL);
            }
            case "Other/ClientLogin": {
                String phone = str(req, "phone");
                if (!str(req, "code").equals(codes.get(phone))) {
                    return fail(2, "验证码错误");
                }
                return ok(new JSONObject().put("userid", userByPhone(phone).get("Id")).put("phone", phone));
            }
            case "Client/ReserveOrder": {
                JSONObject room = room(str(req, "cid"));
                if (room == null) {
                    return fail(10, "包间不存在");
                }
                JSONObject shop = shop(room.getString("Mid"));
                if (!shop.optBoolean("IsOpen")) {
                    return fail(4, "该商家未营业");
                }
                JSONObject user;
                if (str(req, "uid").isEmpty()) {
                    if (!str(req, "code").equals(codes.get(str(req, "phone")))) {
                        return fail(2, "验证码错误");
                    }
                    user = userByPhone(str(req, "phone"));
                } else {
                    user = user(str(req, "uid"));
                    if (user == null) {
                        return fail(7, "用户不存在");
                    }
                }
                LocalDateTime at = orderTime(str(req, "ordertime"));
                if (at == null) {
                    return fail(11, "预订时间错误");
                }
                // Only orders in state 1 or 2 hold a room. A cancelled order (state 5) frees its
                // slot again.
                if (surplus(room, at) <= 0) {
                    return fail(3, "该时段已订满");
                }
                JSONObject order = new JSONObject().put("Id", "o" + (++seq)).put("Uid", user.get("Id")).put("Cid", room.get("Id"))
                        .put("Mid", shop.get("Id")).put("Statet", 1).put("PeopleNum", num(req, "num", 1))
                        .put("CreateMs", System.currentTimeMillis()).put("OrderTime", at.format(ISO))
                        .put("ActualMoney", price(room)).put("Join", new JSONArray());
                data.getJSONArray("orders").put(order);
                message(user.getString("Id"), "预订成功", "您已预订" + shop.get("Name") + "「" + room.get("Title") + "」，时间 "
                        + at.format(TXT) + "，共" + order.get("PeopleNum") + "人，请按时到店。");
                return ok(new JSONObject().put("orderid", order.get("Id")).put("userid", user.get("Id")));
            }
            case "Client/GetOrderList": {
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject o : list(data, "orders")) {
                    if (str(o, "Uid").equals(str(req, "uid")) && !o.optBoolean("Deleted")) {
                        orders.add(o);
                    }
                }
                newestFirst(orders);
                JSONArray out = new JSONArray();
                for (JSONObject o : page(orders, req)) {
                    out.put(orderJson(o));
                }
                return ok(new JSONObject().put("total", orders.size()).put("list", out));
            }
            case "Client/GetOrderInfo": {
                JSONObject o = order(str(req, "orderid"));
                return o == null ? fail(9, "订单不存在") : ok(orderJson(o));
            }
            case "Client/GetOrderDetailed": {
                JSONObject o = order(str(req, "orderid"));
                if (o == null) {
                    return fail(9, "订单不存在");
                }
                List<String> ids = strings(o.optJSONArray("Join"));
                ids.add(0, o.getString("Uid"));
                JSONArray people = new JSONArray();
                for (String id : ids) {
                    JSONObject u = user(id);
                    if (u != null) {
                        people.put(new JSONObject().put("UserId", id).put("NickName", displayName(u)).put("HeadImg", u.opt("HeadImg"))
                                .put("IsFanZhu", id.equals(o.getString("Uid"))));
                    }
                }
                return ok(orderJson(o).put("JoinList", people));
            }
            case "Client/GetSharePath": {
                JSONObject o = order(str(req, "orderid"));
                return o == null ? fail(9, "订单不存在") : ok(SHARE + o.getString("Id"));
            }
            case "Client/CancelOrder":
            case "Client/DelUserOrder":
            case "Client/EvaluateMerchant":
            case "Client/ExcludeJoin": {
                JSONObject o = order(str(req, name.endsWith("DelUserOrder") ? "oid" : "orderid"));
                if (o == null) {
                    return fail(9, "订单不存在");
                }
                if (!str(o, "Uid").equals(str(req, "uid"))) {
                    return fail(8, "无权操作");
                }
                return ownerCall(name, o, req);
            }
            case "Other/GetMsgByPage": {
                List<JSONObject> messages = new ArrayList<>();
                for (JSONObject m : list(data, "messages")) {
                    if (str(m, "Uid").equals(str(req, "userid"))) {
                        messages.add(m);
                    }
                }
                newestFirst(messages);
                JSONArray out = new JSONArray();
                for (JSONObject m : page(messages, req)) {
                    out.put(copy(m, "Id", "MsgTypeTxt", "Content").put("CreateTimeTxts", text(m.getLong("CreateMs"))));
                }
                return ok(new JSONObject().put("total", messages.size()).put("list", out));
            }
            case "Other/GetAccountInfo":
            case "Client/EditNickName":
            case "Other/SetUserHeadImg": {
                JSONObject user = user(str(req, name.endsWith("SetUserHeadImg") ? "accountid" : "uid"));
                if (user == null) {
                    return fail(7, "用户不存在");
                }
                if (name.endsWith("EditNickName")) {
                    user.put("NickName", str(req, "nickname"));
                    return ok(JSONObject.NULL);
                }
                if (name.endsWith("SetUserHeadImg")) {
                    user.put("HeadImg", QiniuStandin.publicUrl(str(req, "qiniucode")));
                    return ok(new JSONObject().put("Path", user.get("HeadImg")));
                }
                return ok(copy(user, "Id", "NickName", "Pheone", "HeadImg"));
            }
            case "Other/GetQiNiuToken":
                return ok(QiniuStandin.uploadToken());
            default:
                return fail(404, "接口不存在");
        }
    }

    /** The order changes only its owner may make. */
    private static JSONObject ownerCall(String name, JSONObject o, JSONObject req) throws JSONException {
        String shopName = shop(o.getString("Mid")).getString("Name");
        switch (name) {
            case "Client/CancelOrder": {
                int state = o.optInt("Statet");
                if (state != 1 && state != 2) {
                    return fail(5, "订单无法取消");
                }
                o.put("Statet", 5).put("Reason", str(req, "reason"));
                message(o.getString("Uid"), "订单取消", "您在" + shopName + "的订单（" + o.get("Id") + "）已取消。");
                return ok(JSONObject.NULL);
            }
            case "Client/DelUserOrder":
                o.put("Deleted", true);
                return ok(JSONObject.NULL);
            case "Client/EvaluateMerchant": {
                // The shop's StarLavel is the mean of its ratings on 0..10; its data value counts as one.
                JSONObject shop = shop(o.getString("Mid"));
                // A star of "4" adds 8. For a shop with StarLavel 9 and no ratings yet, sum = 9 +
                // 8 = 17 and count = 2, so StarLavel becomes 8.5. A non-numeric star throws, and
                // serve turns that into 500.
                double sum = shop.optDouble("RateSum", shop.optDouble("StarLavel")) + Double.parseDouble(str(req, "star")) * 2;
                int count = shop.optInt("RateNum", 1) + 1;
                shop.put("RateSum", sum).put("RateNum", count).put("StarLavel", Math.round(sum / count * 10) / 10.0);
                o.put("IsEvaluate", true).put("Star", str(req, "star")).put("Remark", str(req, "remark"));
                message(o.getString("Uid"), "评价成功", "感谢您对" + shopName + "的评价。");
                return ok(JSONObject.NULL);
            }
            default: { // ExcludeJoin: userids is the text of a JSON array of user ids
                List<String> out = strings(new JSONArray(str(req, "userids")));
                JSONArray kept = new JSONArray();
                for (String id : strings(o.optJSONArray("Join"))) {
                    if (!out.contains(id)) {
                        kept.put(id);
                    }
                }
                o.put("Join", kept);
                return ok(JSONObject.NULL);
            }
        }
    }

    /** One order as the order list, order info and order detail read it. */
    private static JSONObject orderJson(JSONObject o) throws JSONException {
        JSONObject room = room(o.getString("Cid")), shop = shop(o.getString("Mid"));
        int state = o.optInt("Statet");
        // DownTime is the milliseconds left of the 15-minute window after creation, and only while
        // the state is 1. It stops at 0 and is 0 in every other state.
        long left = state == 1 ? Math.max(0, o.getLong("CreateMs") + PAY_MS - System.currentTimeMillis()) : 0;
        return copy(o, "Id", "Mid", "Statet", "ActualMoney", "OrderTime", "PeopleNum").put("OrderId", o.get("Id"))
                .put("StatetTxt", state < STATE_TXT.length ? STATE_TXT[state] : "").put("DownTime", left)
                .put("Cover", shop.get("Cover")).put("CreateTimeTxts", text(o.getLong("CreateMs")))
                .put("MerchantName", shop.get("Name")).put("DueName", room.get("Title")).put("ParlorType", room.get("ParlorType"))
                .put("IsToilet", room.optBoolean("IsToilet")).put("IsWindow", room.optBoolean("IsWindow"))
                .put("IsFinish", state >= 3).put("IsEvaluate", o.optBoolean("IsEvaluate"));
    }

    /** Shop list items, nearest first when the request has lat/lng, paged by index and size. */
    private static JSONArray items(List<JSONObject> shops, final JSONObject req) throws JSONException {
        final boolean near = !str(req, "lat").isEmpty() && !str(req, "lng").isEmpty();
        if (near) {
            Collections.sort(shops, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // Subtracting int distances in metres is fine here, because Earth distances
                    // stay far below int overflow.
                    return distance(req, a) - distance(req, b);
                }
            });
        }
        JSONArray out = new JSONArray();
        for (JSONObject shop : page(shops, req)) {
            JSONObject info = copy(shop, "Id", "Name", "DetailedAddress", "StarLavel", "Lat", "Lng")
                    .put("Distance", near ? distance(req, shop) : 0).put("MinMoney", minMoney(shop));
            out.put(new JSONObject().put("MainInfo", info).put("ShowImg", shop.get("Cover")).put("ActivityList", activities(shop)));
        }
        return out;
    }

    private static JSONArray activities(JSONObject shop) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list(shop, "Activities")) {
            out.put(copy(a, "ActivityTime", "ManJiuSong", "XiangZheKou")
                    .put("TigImgResourcesInfoDto", new JSONObject().put("Paths", a.get("Tag")).put("HttpsPath", a.get("Tag")))
                    .put("LittleImgResourcesInfoDto", new JSONObject().put("HttpsPath", a.get("Little"))));
        }
        return out;
    }

    /** Haversine distance in metres from the request's lat/lng to the shop. */
    private static int distance(JSONObject req, JSONObject shop) {
        double lat1 = Math.toRadians(Double.parseDouble(str(req, "lat"))), lat2 = Math.toRadians(shop.optDouble("Lat"));
        double dLng = Math.toRadians(shop.optDouble("Lng") - Double.parseDouble(str(req, "lng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    /** Rooms of the type still free at that day and hour: Num less the active orders (state 1 or 2). */
    private static int surplus(JSONObject room, LocalDateTime slot) {
        int used = 0;
        for (JSONObject o : list(data, "orders")) {
            LocalDateTime at = LocalDateTime.parse(o.optString("OrderTime"));
            int state = o.optInt("Statet");
            if (str(o, "Cid").equals(str(room, "Id")) && (state == 1 || state == 2)
                    && at.toLocalDate().equals(slot.toLocalDate()) && at.getHour() == slot.getHour()) {
                used++;
            }
        }
        return Math.max(0, room.optInt("Num") - used);
    }

    /** ordertime is "yyyy-M-d HH:mm" or "HH:mm" (today); null if it is neither. */
    private static LocalDateTime orderTime(String text) {
        try {
            return text.contains(" ") ? LocalDateTime.parse(text, DAY_TIME) : LocalDate.now().atTime(LocalTime.parse(text, TIME));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** What a room costs: the activity price while the room has an activity. */
    private static int price(JSONObject room) {
        return room.optBoolean("IsActivity") ? room.optInt("ActivityMoney") : room.optInt("Money");
    }

    private static int minMoney(JSONObject shop) {
        int min = Integer.MAX_VALUE;
        for (JSONObject room : list(shop, "Rooms")) {
            min = Math.min(min, price(room));
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    private static boolean inRegion(JSONObject shop, JSONObject req) {
        return str(req, "region").isEmpty() || str(req, "region").equals(str(shop, "Region"));
    }

    private static JSONObject shop(String id) {
        return find(list(data, "shops"), id);
    }

    private static JSONObject room(String id) {
        for (JSONObject shop : list(data, "shops")) {
            JSONObject room = find(list(shop, "Rooms"), id);
            if (room != null) {
                return room;
            }
        }
        return null;
    }

    private static JSONObject user(String id) {
        return find(list(data, "users"), id);
    }

    private static JSONObject order(String id) {
        return find(list(data, "orders"), id);
    }

    private static JSONObject find(List<JSONObject> items, String id) {
        for (JSONObject item : items) {
            if (str(item, "Id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The user with that phone; a new one is made if there is none. */
    private static JSONObject userByPhone(String phone) throws JSONException {
        for (JSONObject user : list(data, "users")) {
            if (str(user, "Pheone").equals(phone)) {
                return user;
            }
        }
        JSONObject user = new JSONObject().put("Id", "u" + (++seq)).put("Pheone", phone)
                .put("NickName", JSONObject.NULL).put("HeadImg", JSONObject.NULL).put("Collects", new JSONArray());
        data.getJSONArray("users").put(user);
        return user;
    }

    /** The nick name, or the phone with its middle four digits hidden while there is none. */
    private static String displayName(JSONObject user) {
        String phone = str(user, "Pheone");
        return !str(user, "NickName").isEmpty() ? str(user, "NickName")
                : phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static void message(String uid, String type, String content) throws JSONException {
        data.getJSONArray("messages").put(new JSONObject().put("Id", "m" + (++seq)).put("Uid", uid)
                .put("MsgTypeTxt", type).put("Content", content).put("CreateMs", System.currentTimeMillis()));
    }

    /** Sorts by CreateMs, newest first; of two made in the same millisecond the later one first. */
    private static void newestFirst(List<JSONObject> items) {
        // Reversing before the stable sort puts the later-added of two items with the same
        // CreateMs first.
        Collections.reverse(items);
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("CreateMs"), a.optLong("CreateMs"));
            }
        });
    }

    /** Page "index" (from 1) of "size" items. */
    private static <T> List<T> page(List<T> all, JSONObject req) {
        int size = Math.max(1, num(req, "size", 10));
        // With index 2 and size 10, from is 10 and items 10..19 are returned. An index below 1, or
        // one that is not a number, counts as 1, and a page past the end is empty.
        int from = (Math.max(1, num(req, "index", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JSONArray texts(JSONObject o, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (String s : strings(o.optJSONArray(key))) {
            out.put(new JSONObject().put("ShowTxt", s));
        }
        return out;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.opt(key));
        }
        return to;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static List<String> strings(JSONArray array) {
        List<String> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optString(i));
        }
        return out;
    }

    /** A value as text; a missing value, and the "null" a Java null becomes in the app's JSON, are "". */
    private static String str(JSONObject o, String key) {
        // optString turns a JSON null into "null", so a literal "null" string in the data also
        // reads as "".
        String s = o.optString(key, "");
        return "null".equals(s) ? "" : s;
    }

    private static int num(JSONObject req, String key, int fallback) {
        try {
            return Integer.parseInt(str(req, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String text(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TXT);
    }

    private static JSONObject ok(Object value) throws JSONException {
        return new JSONObject().put("code", 0).put("data", value);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /**
     * The text the client signs: the body's values in key order joined by '&', backslashes
     * removed, percent-encoded like android.net.Uri.encode(s, "UTF-8") (UTF-8 bytes, upper-case
     * hex; ASCII letters, digits and _-!.~'()* stay as they are).
     */
    private static String signedText(JSONObject req) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            values.append(i == 0 ? "" : "&").append(req.opt(keys.get(i)));
        }
        StringBuilder out = new StringBuilder();
        for (byte b : values.toString().replace("\\", "").getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c < 128 && (Character.isLetterOrDigit(c) || "_-!.~'()*".indexOf(c) >= 0)) {
                out.append((char) c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    /** Lower-case hex HMAC-SHA256 of data under key. */
    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 32x32 PNG in one colour, taken from the image name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // The colour depends only on the name's hash. OR-ing 0x404040 keeps each channel at 0x40
        // or above, so no image comes out near black.
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
