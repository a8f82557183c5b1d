/*
 * Stand-in for the mall app's JSON API server, which can't be had here. Test-side code only: it
 * never ships in the app. A small working server on the JDK's com.sun.net.httpserver: its state
 * lives in memory, seeded from /mallapi/seed.json, and it does the work the calls of ApiGoods and
 * ApiUserCenter ask for, answering every field their callers read. It also serves the goods pictures
 * (solid-colour PNGs made at run time), the home page, goods detail and logistics pages, uploaded
 * avatars and the update download. The SMS gateway is a line on System.out (and lastSmsCode for tests).
 * Run on its own: java -cp target/test-classes:<gson jar> mallapi.MallApiServer 8080
 */
package mallapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MallApiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new SecureRandom();
    private static final String JSON = "application/json; charset=utf-8";
    /** Calls whose caller sends AppToken: they answer -100 unless it is the user's current token.
     *  (ResetPwd also sends one, but a logged-out user resets; its SMS code is the check.) */
    private static final Set<String> TOKEN_CHECKED = Set.of("createOrder", "GetCashRollModelLi", "PayOrderCash",
            "GetOrderById", "getOrderByUserIdAndStatus", "GetOrderList", "GetOrderStatusByUserid", "CancelOrder",
            "IGotGood", "getUseInfo", "userSingleModify", "receInfo", "getReceInfor", "CreateUserCode", "AddUserPoints");

    // State, rebuilt from the seed by reset(); every access holds the class lock.
    private static JsonObject seed;
    private static JsonArray goods, orders;
    private static Map<String, JsonObject> users;  // by mobile (= userId)
    private static Map<String, String> smsCodes;   // mobile + "/" + smsType -> last code sent
    private static Map<String, String> inbox;      // mobile -> last code sent, any type
    private static Map<String, byte[]> uploads;    // "upload/head/..." -> JPEG
    private static int seq;                        // ids of new orders, addresses, avatars
    private static String base;                    // base URL of the request being answered
    private static Map<String, Reply> fixed;       // endpoint -> the answer a test fixed for its next call
    private static Set<String> noToken;            // endpoints whose next answer leaves AppToken out
    private static Map<String, String> methods;    // endpoint -> HTTP method of its last call

    static {
        reset();
    }

    private final HttpServer server;

    private MallApiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static MallApiServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", MallApiServer::handle);
        server.start();
        return new MallApiServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MallApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mall API stand-in on " + s.baseUrl() + " (demo login 13800138000 / 123456)");
    }

    /** Drops all state and reloads the seed. */
    public static synchronized void reset() {
        seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        goods = seed.getAsJsonArray("goods");
        orders = seed.getAsJsonArray("orders");
        for (JsonObject g : each(goods)) {
            defaults(g, "goodDefaults");
            if (g.has("shelveInHours")) // kept ahead of the clock: hours after start or reset
                g.addProperty("shelveTime", LocalDateTime.now().plusHours(g.remove("shelveInHours").getAsLong()).format(TIME));
        }
        each(orders).forEach(o -> defaults(o, "orderDefaults"));
        users = new LinkedHashMap<>();
        for (JsonObject u : each(seed.getAsJsonArray("users")))
            users.put(s(u, "userId"), defaults(u, "userDefaults"));
        smsCodes = new HashMap<>();
        inbox = new HashMap<>();
        uploads = new HashMap<>();
        seq = 100;
        fixed = new HashMap<>();
        noToken = new HashSet<>();
        methods = new HashMap<>();
    }

    /** Test switch: the next call of the endpoint (e.g. "GetGoodTypes") answers HTTP 500. */
    public static synchronized void failNext(String endpoint) {
        fixed.put(endpoint, json(500, reply("500", "服务器错误", "", msg("服务器错误"))));
    }

    /** Test switch: the next call of the list endpoint answers an empty list (no rows). */
    public static synchronized void emptyNext(String endpoint) {
        fixed.put(endpoint, json(200, ok(null, rows(new JsonArray()))));
    }

    /** Test switch: the next answer of the endpoint carries no AppToken, as the app allows. */
    public static synchronized void noTokenNext(String endpoint) {
        noToken.add(endpoint);
    }

    /** The HTTP method ("GET" or "POST") of the endpoint's last call, or null. */
    public static synchronized String lastMethod(String endpoint) {
        return methods.get(endpoint);
    }

    /** The SMS gateway's inbox: the last code sent to that mobile (any type), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        return inbox.get(mobile);
    }

    private static String readSeed() {
        try (InputStream in = MallApiServer.class.getResourceAsStream("/mallapi/seed.json")) {
            if (in != null)
                return new String(in.readAllBytes(), UTF_8);
            return Files.readString(Path.of("stubs/server/mallapi/seed.json"), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----

    private record Reply(int status, String type, byte[] body) {
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                form.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), form,
                    host != null ? "http://" + host : "http://127.0.0.1:" + ex.getLocalAddress().getPort());
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, reply("500", "服务器错误", "", msg("服务器错误: " + e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return m;
    }

    private static synchronized Reply route(String method, String path, Map<String, String> form, String requestBase) throws IOException {
        base = requestBase;
        if (path.startsWith("/img/") && path.endsWith(".png"))
            return new Reply(200, "image/png", png(path));
        if (path.startsWith("/upload/")) {
            byte[] jpeg = uploads.get(path.substring(1));
            return jpeg == null ? notFound() : new Reply(200, "image/jpeg", jpeg);
        }
        if (path.equals("/download/app.apk")) {
            byte[] apk = new byte[8192]; // a few KB of bytes, enough for the download progress
            new Random(7).nextBytes(apk);
            return new Reply(200, "application/vnd.android.package-archive", apk);
        }
        if (path.startsWith("/detail/") || path.startsWith("/logistics/") || path.equals("/Freevip.html"))
            return page(path);
        if (!path.startsWith("/mall/interface/")) // every API call's path
            return notFound();
        String name = path.substring(path.lastIndexOf('/') + 1), data = form.getOrDefault("data", "");
        methods.put(name, method);
        Reply once = fixed.remove(name);
        if (once != null)
            return once;
        JsonObject d;
        try {
            d = data.isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(200, refuse("data 不是 JSON 对象"));
        }
        JsonObject r = api(name, d);
        if (r != null && noToken.remove(name))
            r.remove("AppToken");
        return r == null ? json(404, reply("404", "没有这个接口: " + name, "", msg("没有这个接口"))) : json(200, r);
    }

    private static Reply json(int status, JsonObject r) {
        return new Reply(status, JSON, GSON.toJson(r).getBytes(UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
    }

    /** A solid PNG whose colour is the RRGGBB the file name ends in. */
    private static byte[] png(String path) throws IOException {
        String name = path.substring(0, path.length() - ".png".length());
        int rgb;
        try {
            rgb = Integer.parseInt(name.substring(name.length() - 6), 16);
        } catch (RuntimeException e) {
            rgb = name.hashCode() & 0xffffff;
        }
        int size = 320;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, rgb);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** /detail/<goodId>.html, /logistics/<orderId>.html and the home page /Freevip.html */
    private static Reply page(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", ""), body;
        if (path.equals("/Freevip.html")) { // a link for each call of the app's "demo" bridge
            JsonObject g = goods.get(0).getAsJsonObject();
            body = "<h3>首页</h3>";
            for (String[] link : new String[][] { { "clickOnAndroid('" + s(g, "goodId") + "')", s(g, "goodName") },
                    { "SignClick()", "签到" }, { "FreevipPackageClick()", "免费VIP" }, { "PromiseClick()", "承诺" },
                    { "EarnFreevipClick('http://wap.shop.example/App/VipUpgrade','赚免费VIP')", "赚免费VIP" } })
                body += "<p><a href=\"javascript:demo." + link[0] + "\">" + link[1] + "</a></p>";
        } else if (path.startsWith("/detail/")) {
            JsonObject g = find(goods, "goodId", id);
            if (g == null)
                return notFound();
            body = "<h3>" + s(g, "goodName") + "</h3><p>¥" + s(g, "goodPrice") + "（市场价 ¥" + s(g, "publicPrice")
                    + "）</p><img src=\"" + url(s(g, "mainPicture")) + "\" width=\"100%\">";
        } else {
            JsonObject o = find(orders, "orderId", id);
            if (o == null)
                return notFound();
            body = "<h3>物流信息</h3><p>订单号 " + id + "</p><p>"
                    + (s(o, "logisticsInfo").isEmpty() ? "暂无物流信息" : s(o, "logisticsInfo")) + "</p>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    // ---- the API ----

    private static JsonObject api(String name, JsonObject d) {
        JsonObject user = users.get(d.has("userId") ? s(d, "userId") : s(d, "UserId"));
        if (TOKEN_CHECKED.contains(name) && (user == null || s(user, "AppToken").isEmpty()
                || !s(user, "AppToken").equals(s(d, "AppToken"))))
            return reply("-100", "登录已失效", "", msg("登录已失效，请重新登录"));
        switch (name) {
            case "GetGoodTypes":
                return ok(null, rows(seed.getAsJsonArray("goodTypes")));
            case "getGoodList":
                return goodList(d);
            case "getSingleGood": {
                JsonObject g = find(goods, "goodId", s(d, "goodId"));
                return g == null ? refuse("商品不存在") : ok(null, goodRow(g));
            }
            case "createOrder":
                return createOrder(user, d);
            case "GetCashRollModelLi": {
                JsonArray rows = new JsonArray();
                for (JsonObject a : each(user.getAsJsonArray("accounts"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("PayNum", s(a, "PayNum"));
                    row.addProperty("balance", s(a, "balance"));
                    rows.add(row);
                }
                return ok(user, rows(rows));
            }
            case "PayOrderCash":
                return payOrderCash(user, d);
            case "GetOrderById": {
                JsonObject o = userOrder(user, s(d, "orderId"));
                if (o == null)
                    return refuse("订单不存在");
                JsonObject data = orderRow(o);
                data.addProperty("code", "200");
                return ok(user, data);
            }
            case "getOrderByUserIdAndStatus": {
                JsonArray rows = new JsonArray();
                String status = s(d, "statusCode");
                List<JsonObject> newestFirst = each(orders);
                Collections.reverse(newestFirst);
                for (JsonObject o : newestFirst)
                    if (s(o, "userId").equals(s(user, "userId")) && (status.isEmpty() || status.equals(s(o, "status"))))
                        rows.add(orderRow(o));
                return ok(user, rows(rows));
            }
            case "GetOrderList": {
                JsonArray rows = new JsonArray();
                JsonObject o = userOrder(user, s(d, "orderId"));
                if (o != null)
                    rows.add(orderRow(o));
                return ok(user, rows(rows));
            }
            case "GetOrderStatusByUserid": {
                JsonObject data = new JsonObject();
                String[] names = {"bepaid", "beshipped", "bereceived", "beevaluated"};
                for (int i = 0; i < names.length; i++)
                    data.addProperty(names[i], String.valueOf(countOrders(user, String.valueOf(i + 1))));
                data.addProperty("LyInfo", "VIP" + s(user, "level") + " 会员");
                data.addProperty("IntegralCost", s(user, "point"));
                data.addProperty("CheckPoints", checkedInToday(user) ? "1" : "0");
                return ok(user, data);
            }
            case "CancelOrder":
                return moveOrder(user, d, "1", "6", "只有待付款的订单可以取消");
            case "IGotGood":
                return moveOrder(user, d, "3", "4", "只有待收货的订单可以确认收货");
            case "userLogin":
                if (user == null || !s(user, "userPasswd").equals(s(d, "userPasswd")))
                    return refuse("手机号或密码错误");
                user.addProperty("AppToken", UUID.randomUUID().toString().replace("-", ""));
                return userReply(user);
            case "getUseInfo":
                return userReply(user);
            case "userRegister":
                return register(d);
            case "sendSms_Direct": {
                String mobile = s(d, "phone"), type = s(d, "smsType"), code = String.format("%06d", RANDOM.nextInt(1_000_000));
                if (type.equals("1") && !users.containsKey(mobile))
                    return refuse("该手机号未注册");
                smsCodes.put(mobile + "/" + type, code);
                inbox.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return ok(null, msg("验证码已发送"));
            }
            case "CheckPwdInfo":
                return smsCodeRight(d, "1") ? ok(null, msg("验证通过")) : refuse("验证码错误");
            case "ResetPwd":
                if (!smsCodeRight(d, "1"))
                    return refuse("验证码错误");
                smsCodes.remove(s(d, "userId") + "/1");
                user.addProperty("userPasswd", s(d, "userPasswd"));
                return ok(null, msg("密码已重置"));
            case "userSingleModify":
                return modifyUser(user, s(d, "key"), s(d, "value"));
            case "receInfo":
                return receInfo(user, d);
            case "getReceInfor": {
                JsonArray list = new JsonArray();
                for (JsonObject a : each(user.getAsJsonArray("addresses")))
                    if (s(a, "isDefault").equals("true"))
                        list.add(a.deepCopy());
                for (JsonObject a : each(user.getAsJsonArray("addresses")))
                    if (!s(a, "isDefault").equals("true"))
                        list.add(a.deepCopy());
                return ok(user, list);
            }
            case "CreateUserCode": {
                JsonObject c = find(seed.getAsJsonArray("vipCodes"), "code", s(d, "codeId"));
                if (c == null)
                    return refuse("升级码不存在");
                if (used(c))
                    return refuse("升级码已被使用");
                c.addProperty("used", true);
                user.addProperty("level", s(c, "level"));
                return ok(user, msg(s(c, "level")));
            }
            case "AddUserPoints":
                if (checkedInToday(user))
                    return refuse("今日已签到");
                user.addProperty("checkInDate", LocalDate.now().toString());
                user.addProperty("point", String.valueOf(num(user, "point") + 5));
                return ok(user, msg(s(user, "point")));
            case "GetVersion": {
                JsonObject v = seed.getAsJsonObject("version").deepCopy();
                v.addProperty("App_url", url(s(v, "App_url")));
                return ok(null, v);
            }
            default:
                return null;
        }
    }

    private static JsonObject goodList(JsonObject d) {
        JsonArray all = new JsonArray(), page = new JsonArray();
        String type = s(d, "goodTypeId");
        for (JsonObject g : each(goods))
            if (type.isEmpty() || type.equals(s(g, "goodType")))
                all.add(goodRow(g));
        int size = intOr(s(d, "pageSize"), Math.max(all.size(), 1)), index = intOr(s(d, "pageIndex"), 1);
        for (int i = Math.max(index - 1, 0) * size; i < Math.min(all.size(), index * size); i++)
            page.add(all.get(i));
        JsonObject data = rows(page);
        data.addProperty("total", String.valueOf(all.size()));
        return ok(null, data);
    }

    /** Every goods field ApiGoods reads, pictures as absolute URLs, times as of now. */
    private static JsonObject goodRow(JsonObject g) {
        JsonObject r = g.deepCopy();
        LocalDateTime now = LocalDateTime.now().withNano(0), shelve = LocalDateTime.parse(s(g, "shelveTime"), TIME);
        String page = base + "/detail/" + s(g, "goodId") + ".html";
        int sameType = 0;
        for (JsonObject o : each(goods))
            if (s(o, "goodType").equals(s(g, "goodType")))
                sameType++;
        r.addProperty("sum", String.valueOf(num(g, "retain") + num(g, "selled")));
        r.addProperty("sameTypeCount", String.valueOf(sameType));
        r.addProperty("mainPicture", url(s(g, "mainPicture")));
        r.addProperty("icon", url(s(g, "icon")));
        r.addProperty("weCharShare", url(s(g, "mainPicture")));
        r.addProperty("detailPreviewUrl", page);
        r.addProperty("fxUrl", page);
        r.addProperty("SysCurentDate", now.format(TIME));
        Duration left = Duration.between(now, shelve);
        boolean ahead = shelve.isAfter(now);
        r.addProperty("CountDown", ahead ? "即将开抢" : "");
        r.addProperty("CountDownDetail", ahead ? "距开始还有 " + (left.toDays() > 0 ? left.toDays() + "天" : "")
                + left.toHoursPart() + "小时" + left.toMinutesPart() + "分" : "");
        return r;
    }

    private static JsonObject createOrder(JsonObject user, JsonObject d) {
        JsonObject g = find(goods, "goodId", s(d, "goodId"));
        if (g == null)
            return refuse("商品不存在");
        if (num(g, "retain") <= 0)
            return refuse("库存不足");
        if (LocalDateTime.parse(s(g, "shelveTime"), TIME).isAfter(LocalDateTime.now()))
            return refuse("商品尚未开售");
        JsonObject o = new JsonObject();
        int n = ++seq;
        o.addProperty("id", String.valueOf(n));
        o.addProperty("orderId", LocalDateTime.now().format(ORDER_NO) + n);
        o.addProperty("userId", s(user, "userId"));
        o.addProperty("goodId", s(g, "goodId"));
        o.addProperty("price", s(g, "goodPrice"));
        o.addProperty("IntegralCost", s(g, "IntegralCost"));
        o.addProperty("status", "1");
        o.addProperty("createTime", now());
        for (String k : List.of("fullAddress", "remark", "goodAttribute", "platformType"))
            if (!s(d, k).isEmpty())
                o.addProperty(k, s(d, k));
        orders.add(defaults(o, "orderDefaults"));
        g.addProperty("retain", String.valueOf(num(g, "retain") - 1));
        g.addProperty("selled", String.valueOf(num(g, "selled") + 1));
        return ok(user, orderRow(o));
    }

    private static JsonObject payOrderCash(JsonObject user, JsonObject d) {
        JsonObject o = userOrder(user, s(d, "orderId"));
        if (o == null)
            return refuse("订单不存在");
        if (!s(o, "status").equals("1"))
            return refuse("订单不是待付款状态");
        JsonObject account = find(user.getAsJsonArray("accounts"), "PayNum", s(d, "username"));
        if (account == null)
            return refuse("会员账号不存在");
        if (!s(account, "password").equals(s(d, "userpwd")))
            return refuse("密码错误");
        BigDecimal balance = new BigDecimal(s(account, "balance")), price = new BigDecimal(s(o, "price"));
        if (balance.compareTo(price) < 0)
            return refuse("余额不足");
        account.addProperty("balance", balance.subtract(price).toPlainString());
        o.addProperty("status", "2");
        o.addProperty("payTime", now());
        o.addProperty("payType", s(d, "payType"));
        o.addProperty("payId", "P" + s(o, "orderId"));
        o.addProperty("membersAccount", s(account, "PayNum"));
        o.addProperty("payRecord", "现金券 " + s(account, "PayNum") + " 支付 " + s(o, "price"));
        return ok(user, msg("支付成功"));
    }

    private static JsonObject moveOrder(JsonObject user, JsonObject d, String from, String to, String refusal) {
        JsonObject o = userOrder(user, s(d, "orderId"));
        if (o == null)
            return refuse("订单不存在");
        if (!s(o, "status").equals(from))
            return refuse(refusal);
        o.addProperty("status", to);
        JsonObject g = find(goods, "goodId", s(o, "goodId"));
        if (to.equals("6") && g != null) { // a cancelled order's goods go back on the shelf
            g.addProperty("retain", String.valueOf(num(g, "retain") + 1));
            g.addProperty("selled", String.valueOf(num(g, "selled") - 1));
        }
        return ok(user, msg("操作成功"));
    }

    /** The order's fields as the order screens read them, with its goods' name, prices and pictures. */
    private static JsonObject orderRow(JsonObject o) {
        JsonObject r = o.deepCopy(), g = find(goods, "goodId", s(o, "goodId"));
        if (g == null)
            g = new JsonObject();
        r.addProperty("goodName", s(g, "goodName"));
        r.addProperty("publicPrice", s(g, "publicPrice"));
        r.addProperty("mainPicture", url(s(g, "mainPicture")));
        r.addProperty("icon", url(s(g, "icon")));
        r.addProperty("detailPreviewUrl", base + "/detail/" + s(o, "goodId") + ".html");
        r.addProperty("logisticsUrl", base + "/logistics/" + s(o, "orderId") + ".html");
        r.addProperty("statusCode", s(o, "status"));
        return r;
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject data = user.deepCopy();
        for (String k : List.of("accounts", "addresses", "checkInDate"))
            data.remove(k);
        JsonObject address = find(user.getAsJsonArray("addresses"), "isDefault", "true");
        data.addProperty("code", "200");
        data.addProperty("fullAddress", address == null ? "" : s(address, "fullAddress"));
        data.addProperty("CheckPoints", checkedInToday(user) ? "1" : "0");
        data.addProperty("IntegralCost", s(user, "point"));
        data.addProperty("orderSum", String.valueOf(countOrders(user, "")));
        return ok(user, data);
    }

    private static JsonObject register(JsonObject d) {
        String mobile = s(d, "userId");
        if (users.containsKey(mobile))
            return refuse("该手机号已注册");
        if (!smsCodeRight(d, "0"))
            return refuse("短信验证码错误");
        JsonObject code = find(seed.getAsJsonArray("registerCodes"), "code", s(d, "code"));
        if (code == null || used(code))
            return refuse("注册码无效或已被使用");
        code.addProperty("used", true);
        smsCodes.remove(mobile + "/0");
        JsonObject u = new JsonObject();
        u.addProperty("userId", mobile);
        u.addProperty("phone", mobile);
        u.addProperty("userPasswd", s(d, "userPasswd"));
        u.addProperty("createTime", now());
        users.put(mobile, defaults(u, "userDefaults"));
        return ok(null, msg("注册成功"));
    }

    private static JsonObject modifyUser(JsonObject user, String key, String value) {
        switch (key) {
            case "userName":
            case "userPasswd":
                user.addProperty(key, value);
                break;
            case "headPicture": {
                byte[] jpeg;
                try {
                    jpeg = Base64.getMimeDecoder().decode(value); // Android's Base64.DEFAULT breaks lines
                } catch (IllegalArgumentException e) {
                    return refuse("头像数据有误");
                }
                String path = "upload/head/" + s(user, "userId") + "_" + (++seq) + ".jpg";
                uploads.put(path, jpeg);
                user.addProperty("headPicture", path); // relative: the app puts the host in front
                break;
            }
            default:
                return refuse("不能修改 " + key);
        }
        return ok(user, msg("修改成功"));
    }

    private static JsonObject receInfo(JsonObject user, JsonObject d) {
        JsonArray list = user.getAsJsonArray("addresses");
        String type = s(d, "type");
        JsonObject a = type.equals("add") ? new JsonObject() : find(list, "id", s(d, "id"));
        if (!Set.of("add", "modify", "delete").contains(type) || a == null)
            return refuse("地址不存在");
        if (type.equals("delete")) {
            list.remove(a);
        } else {
            if (type.equals("add")) {
                a.addProperty("id", String.valueOf(++seq));
                list.add(a);
            }
            for (String k : List.of("name", "phone", "fullAddress", "postCode"))
                a.addProperty(k, s(d, k));
            boolean isDefault = s(d, "isDefault").equals("true");
            if (isDefault)
                for (JsonObject other : each(list))
                    other.addProperty("isDefault", "false");
            a.addProperty("isDefault", String.valueOf(isDefault));
        }
        if (list.size() > 0 && find(list, "isDefault", "true") == null) // a first address, or the default gone
            list.get(0).getAsJsonObject().addProperty("isDefault", "true");
        JsonObject data = msg("保存成功");
        data.addProperty("id", s(a, "id"));
        return ok(user, data);
    }

    // ---- helpers ----

    private static JsonObject reply(String code, String msg, String token, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("AppToken", token);
        r.add("data", data);
        return r;
    }

    /** Success; AppToken is the user's current token, or "" for calls made without a login. */
    private static JsonObject ok(JsonObject user, JsonElement data) {
        return reply("200", "成功", user == null ? "" : s(user, "AppToken"), data);
    }

    /** Refusal: the reason at top level (XianPay) and in data.msg (the other screens). */
    private static JsonObject refuse(String reason) {
        return reply("400", reason, "", msg(reason));
    }

    private static JsonObject msg(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("msg", text);
        return m;
    }

    private static JsonObject rows(JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add("rows", rows.deepCopy());
        return data;
    }

    private static JsonObject defaults(JsonObject o, String defaultsKey) {
        JsonObject defs = seed.getAsJsonObject(defaultsKey);
        for (String k : defs.keySet())
            if (!o.has(k))
                o.add(k, defs.get(k).deepCopy());
        return o;
    }

    private static JsonObject userOrder(JsonObject user, String orderId) {
        JsonObject o = find(orders, "orderId", orderId);
        return o != null && s(o, "userId").equals(s(user, "userId")) ? o : null;
    }

    private static int countOrders(JsonObject user, String status) {
        int n = 0;
        for (JsonObject o : each(orders))
            if (s(o, "userId").equals(s(user, "userId")) && (status.isEmpty() || s(o, "status").equals(status)))
                n++;
        return n;
    }

    private static boolean checkedInToday(JsonObject user) {
        return s(user, "checkInDate").equals(LocalDate.now().toString());
    }

    private static boolean smsCodeRight(JsonObject d, String type) {
        String code = smsCodes.get(s(d, "userId") + "/" + type);
        return code != null && code.equals(s(d, "smsCode"));
    }

    private static boolean used(JsonObject code) {
        return code.has("used") && code.get("used").getAsBoolean();
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : each(a))
            if (s(o, key).equals(value))
                return o;
        return null;
    }

    private static List<JsonObject> each(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        return Integer.parseInt(s(o, key));
    }

    private static int intOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + "/" + path;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
