package com.rendanix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's PhalApi-style backend, which can't be had here. It serves api.php/<Class>/<method>
 * with {"code","msg","data"} replies, keeps accounts, sessions, profiles, results and uploads in
 * memory for its run, and serves the web test pages and the agreement and privacy pages.
 */
public class BackendStub {
    /** Every profile key that getUserData returns and updateUserData may store. */
    static final String[] PROFILE_KEYS = {"nickname", "sex", "age", "mobile", "job", "nation", "province_code",
            "city_code", "area_code", "hypertension", "mellitus", "weight", "smoke", "activity", "sleep_time",
            "age_group", "blood_type", "education", "fbg", "diabetic_retinopathy", "triglyceride", "cholesterol",
            "ldl", "drink", "siesta", "total_sleep_time_at_night", "cannot_complete_iadl"};
    static final String VERSION = "1.0";
    private static final String COOKIE = "PHPSESSID";

    static class Account {
        String uid;
        String username;
        String password;
        String email;
        String headImage = "";
        final Map<String, String> profile = new LinkedHashMap<String, String>();
        final List<String> complaints = new ArrayList<String>();
    }

    static class Result {
        String uid;
        int type;
        String score;
        String medicalResult;
        String date;
    }

    /** The doctor password, from the system property stub.doctorPassword (default "doctor"). */
    public final String doctorPassword = System.getProperty("stub.doctorPassword", "doctor");
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final List<Result> results = new ArrayList<Result>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private final JSONArray regions;
    private final AtomicInteger nextUid = new AtomicInteger(1000);
    private HttpServer server;
    private String baseUrl;

    public BackendStub() {
        try (InputStream in = BackendStub.class.getResourceAsStream("/regions.json")) {
            regions = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("regions.json", e);
        }
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            if (path.startsWith("/api.php/")) {
                api(exchange, path.substring("/api.php/".length()));
            } else if (path.equals("/index.php")) {
                testPage(exchange);
            } else if (path.equals("/naoyucheshiAPP/fw.html")) {
                html(exchange, 200, page("服务协议", "<p>使用本应用即表示您同意按本协议使用认知测试与健康评估服务。</p>"));
            } else if (path.equals("/naoyucheshiAPP/ys.html")) {
                html(exchange, 200, page("隐私政策", "<p>我们仅为提供测试与评估服务而保存您的账号、资料与测试结果。</p>"));
            } else if (path.startsWith("/uploads/") && images.containsKey(path.substring("/uploads/".length()))) {
                byte[] image = images.get(path.substring("/uploads/".length()));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, image);
            } else {
                html(exchange, 404, page("404", ""));
            }
        } catch (RuntimeException e) {
            html(exchange, 500, page("500", escape(String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    // ---- api.php ----

    private synchronized void api(HttpExchange exchange, String service) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params;
        byte[] upload = null;
        if (contentType.startsWith("multipart/form-data")) {
            params = new LinkedHashMap<String, String>();
            upload = multipartFile(body, contentType, "head_image");
        } else {
            params = parseBody(new String(body, StandardCharsets.UTF_8));
        }
        Account user = accounts.get(sessions.get(cookie(exchange)));
        JSONObject reply;
        switch (service) {
            case "Users/register": reply = register(exchange, params); break;
            case "Users/login": reply = login(exchange, params); break;
            case "Users/checkUserData": reply = checkUserData(exchange, params); break;
            case "Users/editPassword": reply = user == null ? noSession() : editPassword(user, params); break;
            case "Users/logout": reply = user == null ? noSession() : logout(exchange); break;
            case "Users/getUserData": reply = user == null ? noSession() : ok(userData(user)); break;
            case "Users/updateUserData": reply = user == null ? noSession() : updateUserData(user, params); break;
            case "Users/updateUserHeadImage": reply = user == null ? noSession() : updateHeadImage(user, upload); break;
            case "Region/getProvince": reply = ok(regionList(regions, "province")); break;
            case "Region/getCity": reply = ok(regionList(children(regions, params.get("province_code"), "cities"), "city")); break;
            case "Region/getArea": reply = ok(regionList(children(allCities(), params.get("city_code"), "areas"), "area")); break;
            case "Operation/insertComplaint": reply = user == null ? noSession() : insertComplaint(user, params); break;
            case "Operation/getVersions": reply = ok(new JSONObject().fluentPut("version", VERSION)); break;
            case "Operation/checkDoctorPassword": reply = doctorPassword.equals(params.get("doctor_password"))
                    ? ok(null) : fail("会诊密码错误"); break;
            case "Examdaily/getUserExamdaily": reply = userExamdaily(params.get("uid")); break;
            case "Examdaily/getExamdailyList": reply = examdailyList(params); break;
            default: reply = fail("接口 " + service + " 不存在"); break;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject register(HttpExchange exchange, Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (!password.equals(p.get("repassword"))) {
            return fail("两次输入的密码不一致");
        }
        if (find(username) != null) {
            return fail("该用户名已被注册");
        }
        Account account = new Account();
        account.uid = String.valueOf(nextUid.incrementAndGet());
        account.username = username;
        account.password = password;
        account.email = p.getOrDefault("email", "");
        for (String key : PROFILE_KEYS) {
            account.profile.put(key, "");
        }
        account.profile.put("nickname", p.getOrDefault("nickname", ""));
        account.profile.put("mobile", username);
        accounts.put(account.uid, account);
        newSession(exchange, account);
        return ok(summary(account));
    }

    private JSONObject login(HttpExchange exchange, Map<String, String> p) {
        Account account = find(p.get("username"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return fail("用户名或密码错误");
        }
        newSession(exchange, account);
        return ok(summary(account));
    }

    private JSONObject checkUserData(HttpExchange exchange, Map<String, String> p) {
        Account account = find(p.get("username"));
        if (account == null || !account.profile.get("nickname").equals(p.get("nickname"))
                || !account.email.equals(p.get("email"))) {
            return fail("用户信息不匹配");
        }
        newSession(exchange, account);
        return ok(null);
    }

    private JSONObject editPassword(Account user, Map<String, String> p) {
        String password = p.getOrDefault("password", "");
        if (password.isEmpty() || !password.equals(p.get("repassword"))) {
            return fail("两次输入的密码不一致");
        }
        user.password = password;
        return ok(null);
    }

    private JSONObject logout(HttpExchange exchange) {
        sessions.remove(cookie(exchange));
        return ok(null);
    }

    private JSONObject userData(Account user) {
        JSONObject data = new JSONObject(new LinkedHashMap<String, Object>());
        data.put("uid", user.uid);
        data.putAll(user.profile);
        data.put("head_image", user.headImage);
        data.put("region", regionName(user.profile.get("province_code"), user.profile.get("city_code"),
                user.profile.get("area_code")));
        return data;
    }

    private JSONObject updateUserData(Account user, Map<String, String> p) {
        for (String key : PROFILE_KEYS) {
            if (p.containsKey(key)) {
                user.profile.put(key, p.get(key));
            }
        }
        return ok(null);
    }

    private JSONObject updateHeadImage(Account user, byte[] image) {
        if (image == null || image.length == 0) {
            return fail("没有收到头像图片");
        }
        String name = user.uid + "-" + UUID.randomUUID() + ".png";
        images.put(name, image);
        user.headImage = baseUrl + "/uploads/" + name;
        return ok(new JSONObject().fluentPut("head_image", user.headImage));
    }

    private JSONObject insertComplaint(Account user, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("反馈内容不能为空");
        }
        user.complaints.add(content);
        return ok(null);
    }

    private JSONObject userExamdaily(String uid) {
        JSONArray list = new JSONArray();
        for (Result result : results) {
            if (result.uid.equals(uid)) {
                list.add(new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("type_name", typeName(result.type))
                        .fluentPut("score", result.score).fluentPut("medical_result", result.medicalResult));
            }
        }
        return ok(new JSONObject().fluentPut("examdaily_list", list));
    }

    private JSONObject examdailyList(Map<String, String> p) {
        String start = p.getOrDefault("start_time", "");
        String end = p.getOrDefault("end_time", "");
        String nickname = p.getOrDefault("nickname", "");
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        JSONArray rows = new JSONArray();
        for (Account account : accounts.values()) {
            if (!account.profile.get("nickname").contains(nickname)) {
                continue;
            }
            JSONObject byType = new JSONObject(new LinkedHashMap<String, Object>());
            for (Result result : results) {
                if (result.uid.equals(account.uid) && result.date.compareTo(start) >= 0 && result.date.compareTo(end) <= 0) {
                    byType.put(String.valueOf(result.type), new JSONObject().fluentPut("score", result.score));
                }
            }
            if (!byType.isEmpty()) {
                rows.add(new JSONObject(new LinkedHashMap<String, Object>())
                        .fluentPut("nickname", account.profile.get("nickname")).fluentPut("examdaily_list", byType));
            }
        }
        JSONArray pageRows = new JSONArray();
        for (int i = (page - 1) * limit; i >= 0 && i < rows.size() && i < page * limit; i++) {
            pageRows.add(rows.get(i));
        }
        return ok(pageRows);
    }

    // ---- web test pages ----

    private void testPage(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseBody(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                String score = form.getOrDefault("score", "").trim();
                if (!accounts.containsKey(form.get("uid")) || !score.matches("\\d+(\\.\\d+)?")) {
                    html(exchange, 400, page("400", "<p>请先登录并填写得分</p>"));
                    return;
                }
                Result result = new Result();
                result.uid = form.get("uid");
                result.type = Integer.parseInt(form.get("type"));
                result.score = score;
                result.medicalResult = form.getOrDefault("medical_result", "").trim();
                result.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                results.add(result);
            }
            exchange.getResponseHeaders().set("Location", "http://back/");
            send(exchange, 302, new byte[0]);
            return;
        }
        Map<String, String> query = parseBody(String.valueOf(exchange.getRequestURI().getRawQuery()));
        int type = Integer.parseInt(query.getOrDefault("type", "0"));
        html(exchange, 200, page(typeName(type),
                "<form method=\"post\" action=\"index.php\">"
                        + "<input type=\"hidden\" name=\"type\" value=\"" + type + "\">"
                        + "<input type=\"hidden\" name=\"uid\" value=\"" + escape(query.getOrDefault("uid", "")) + "\">"
                        + "<p>得分 <input name=\"score\"></p>"
                        + "<p>诊断 <input name=\"medical_result\"></p>"
                        + "<button type=\"submit\">提交</button></form>"));
    }

    static String typeName(int type) {
        switch (type) {
            case 0: return "注意力测试";
            case 1: return "算术测试";
            case 2: return "视觉追踪";
            case 3: return "表情识别";
            case 4: return "形状分析";
            case 10: return "量表测试";
            default: return "测试" + type;
        }
    }

    // ---- regions ----

    private JSONArray allCities() {
        JSONArray cities = new JSONArray();
        for (int i = 0; i < regions.size(); i++) {
            cities.addAll(regions.getJSONObject(i).getJSONArray("cities"));
        }
        return cities;
    }

    private static JSONArray children(JSONArray parents, String code, String key) {
        for (int i = 0; i < parents.size(); i++) {
            if (parents.getJSONObject(i).getString("code").equals(code)) {
                return parents.getJSONObject(i).getJSONArray(key);
            }
        }
        return new JSONArray();
    }

    private static JSONArray regionList(JSONArray entries, String level) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entries.size(); i++) {
            list.add(new JSONObject(new LinkedHashMap<String, Object>())
                    .fluentPut(level + "_code", entries.getJSONObject(i).getString("code"))
                    .fluentPut(level + "_name", entries.getJSONObject(i).getString("name")));
        }
        return list;
    }

    private String regionName(String province, String city, String area) {
        JSONArray cities = children(regions, province, "cities");
        return nameOf(regions, province) + nameOf(cities, city) + nameOf(children(cities, city, "areas"), area);
    }

    private static String nameOf(JSONArray entries, String code) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.getJSONObject(i).getString("code").equals(code)) {
                return entries.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    // ---- accounts and sessions ----

    private Account find(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    private void newSession(HttpExchange exchange, Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.uid);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
    }

    private static String cookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(COOKIE)) {
                        return pair[1].replace("\"", "");
                    }
                }
            }
        }
        return "";
    }

    private static JSONObject summary(Account account) {
        return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("uid", account.uid)
                .fluentPut("nickname", account.profile.get("nickname")).fluentPut("head_image", account.headImage);
    }

    // ---- replies and request bodies ----

    private static JSONObject ok(Object data) {
        return reply(0, "ok", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String msg) {
        return reply(1, msg, new JSONObject());
    }

    private static JSONObject noSession() {
        return reply(401, "请先登录", new JSONObject());
    }

    private static JSONObject reply(int code, String msg, Object data) {
        return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("code", code).fluentPut("msg", msg)
                .fluentPut("data", data);
    }

    /** A form body (decoded once, the last of repeated names wins) or a JSON object body. */
    static Map<String, String> parseBody(String body) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String text = body.trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(text).entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** The bytes of the named file field of a multipart/form-data body. */
    static byte[] multipartFile(byte[] body, String contentType, String field) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(at, headersEnd).contains("name=\"" + field + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange exchange, int status, String html) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, status, html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
