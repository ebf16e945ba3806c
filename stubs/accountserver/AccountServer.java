// Stand-in for the account server (the SDK's sign-in service), not the real service: one small
// HTTP server on 127.0.0.1 that answers every path the SDK calls from an in-memory user table and
// prints each answer and every SMS code it "sends" to standard output.
package accountserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.util.DesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    /** The config's data; every base URL points at this server. */
    public final Map<String, Object> config = new LinkedHashMap<>();
    /** Status of the /sdk/config answer (0 = ok). */
    public int configStatus = 0;
    /** Users by username; "password" holds the DES form the SDK sends. */
    public Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();

    private final int mPort;
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();     // phone -> last code
    private final Map<String, String> mTapPhones = new ConcurrentHashMap<>(); // TapTap kid -> bound phone
    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private HttpServer mServer;
    private int mNextUid = 10000;

    public AccountServer(int port) {
        mPort = port;
        String base = "http://127.0.0.1:" + port;
        for (String key : new String[]{"loginUrl", "accountUrl", "logmonitorUrl", "surveyUrl", "policyUrl"}) {
            config.put(key, base);
        }
        config.put("privacyUrl", base + "/privacy.html");
        config.put("licenseUrl", base + "/license.html");
        Map<String, Object> pritatix = new LinkedHashMap<>();
        pritatix.put("payLevel", "1");
        pritatix.put("gmPhoneNum", "400-000-0000");
        pritatix.put("guestLogin", 3);
        Map<String, Object> channelConfig = new LinkedHashMap<>();
        channelConfig.put("pritatix", pritatix);
        config.put("channelConfig", channelConfig);
        config.put("plugConfig", new LinkedHashMap<String, Object>());

        Map<String, Object> tester = newUser("tester", "1", 1);
        tester.put("password", DesUtil.encrypt("123456"));
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.out.println("AccountServer listening on http://127.0.0.1:" + mPort);
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = readParams(exchange);
        Map<String, Object> user;
        String phone = p.get("phone");
        switch (path) {
            case "/privacy.html":
            case "/license.html":
                send(exchange, 200, "text/html", "<html><body><h3>" + ("/privacy.html".equals(path) ? "用户隐私政策" : "用户协议") + "（示例）</h3></body></html>");
                return;
            case "/sdk/config":
                answer(exchange, path, configStatus, null, config);
                return;
            case "/login/sdk_login":
                user = users.get(String.valueOf(p.get("username")));
                if (user == null) {
                    answer(exchange, path, 10001, "账号不存在", null);
                } else if (!"1".equals(user.get("isFast")) && !String.valueOf(user.get("password")).equals(p.get("userpwd"))) {
                    answer(exchange, path, 1, "密码错误", null);
                } else {
                    user.put("token", randomHex());
                    Object loginStatus = user.get("loginStatus");
                    int status = loginStatus == null ? 0 : Integer.parseInt(String.valueOf(loginStatus));
                    answer(exchange, path, status, status == 10019 ? "充值登录提示" : "登录成功", userJson(user));
                }
                return;
            case "/login/sdk_check_login":
                user = findBy("sid", p.get("sid"));
                if (user != null && String.valueOf(user.get("token")).equals(p.get("token"))) {
                    answer(exchange, path, 0, "登录成功", userJson(user));
                } else {
                    answer(exchange, path, 1, "登录已失效，请重新登录", null);
                }
                return;
            case "/sdk/register/guest_register":
                user = newUser("游客" + randomDigits(), "0", 0);
                user.put("isFast", "1");
                answer(exchange, path, 0, "注册成功", userJson(user));
                return;
            case "/login/send_mt_code":
            case "/login/send_phone_code":
                if (phone == null || !phone.matches("^1\\d{10}$")) {
                    answer(exchange, path, 1, "手机号格式错误", null);
                } else if (phone.startsWith("137")) {
                    answer(exchange, path, 10004, "该手机号未注册，请使用账号密码登录", null);
                } else if (phone.startsWith("170")) {
                    answer(exchange, path, 1, "虚拟运营商号段暂不支持验证码登录", null);
                } else if (phone.startsWith("139")) {
                    String code = randomDigits();
                    mCodes.put(phone, code);
                    System.out.println("Uplink code for " + phone + ": " + code);
                    answer(exchange, path, 70023, "请发送短信验证", mtCode("10690000", code));
                } else {
                    sendDownlinkCode(phone);
                    answer(exchange, path, 0, "验证码已发送", mtCode("", ""));
                }
                return;
            case "/login/phone_code_login":
                if (phone != null && p.get("code") != null && p.get("code").equals(mCodes.get(phone))) {
                    answer(exchange, path, 0, "登录成功", userJson(phoneUser(phone)));
                } else {
                    answer(exchange, path, 1, "验证码错误", null);
                }
                return;
            case "/login/bind_phone":
                // BaseBean: the status is text here.
                if (phone != null && p.get("unionId") != null && p.get("code") != null && p.get("code").equals(mCodes.get(phone))) {
                    mTapPhones.put(p.get("unionId"), phone);
                    sendJson(exchange, path, 200, result("0", "绑定成功", null));
                } else {
                    sendJson(exchange, path, 200, result("1", "验证码错误", null));
                }
                return;
            case "/sdk/bind_id_card":
                user = findBy("sid", p.get("sid"));
                String idCard = p.get("idCard");
                String realName = p.get("realName");
                if (user != null && idCard != null && idCard.matches("^\\d{17}[\\dXx]$") && realName != null && !realName.trim().isEmpty()) {
                    user.put("realNameAuth", "1");
                    user.remove("reAuthTip");
                    answer(exchange, path, 0, "绑定身份证成功", null);
                } else {
                    answer(exchange, path, 1, "身份证信息有误", null);
                }
                return;
            case "/sdk/adult_check":
                user = findBy("sid", p.get("sid"));
                sendJson(exchange, path, 200, Collections.singletonMap("adult", user != null && "1".equals(user.get("realNameAuth")) ? "1" : "0"));
                return;
            case "/login/taptap":
                String kid = String.valueOf(p.get("kid"));
                String tapName = "tap_" + (kid.length() > 8 ? kid.substring(0, 8) : kid);
                user = users.containsKey(tapName) ? users.get(tapName) : newUser(tapName, "1", 1);
                user.put("token", randomHex());
                answer(exchange, path, 0, "登录成功", userJson(user));
                return;
            case "/login/tap_union":
                // data is sent as JSON text: the TapTap plug passes it through and LoginIndexDialog
                // parses String.valueOf(data) as JSON.
                String boundPhone = p.get("kid") == null ? null : mTapPhones.get(p.get("kid"));
                if (boundPhone != null) {
                    answer(exchange, path, 0, "登录成功", mGson.toJson(userJson(phoneUser(boundPhone))));
                } else {
                    answer(exchange, path, 15003, "请绑定手机号", mGson.toJson(Collections.singletonMap("unionId", p.get("kid"))));
                }
                return;
            default:
                if (path.startsWith("/api/")) {
                    sendJson(exchange, path, 200, Collections.singletonMap("status", "success"));
                } else {
                    sendJson(exchange, path, 404, result(1, "not found", null));
                }
        }
    }

    /** Creates and stores a user with fresh uid, sid and token. */
    private synchronized Map<String, Object> newUser(String username, String realNameAuth, int isSetPwd) {
        Map<String, Object> user = new LinkedHashMap<>();
        int uid = mNextUid++;
        user.put("uid", uid);
        user.put("userId", String.valueOf(uid));
        user.put("sid", randomHex());
        user.put("token", randomHex());
        user.put("username", username);
        user.put("isFast", "0");
        user.put("realNameAuth", realNameAuth);
        user.put("isSetPwd", isSetPwd);
        user.put("registTime", String.valueOf(System.currentTimeMillis()));
        users.put(username, user);
        return user;
    }

    /** The user whose username is the phone number, created on first use; a fresh token each time. */
    private Map<String, Object> phoneUser(String phone) {
        Map<String, Object> user = users.containsKey(phone) ? users.get(phone) : newUser(phone, "1", 0);
        user.put("token", randomHex());
        return user;
    }

    private Map<String, Object> findBy(String field, String value) {
        for (Map<String, Object> user : users.values()) {
            if (value != null && value.equals(String.valueOf(user.get(field)))) {
                return user;
            }
        }
        return null;
    }

    /** The user as the SDK sees it: every field but the password and the test hooks. */
    private Map<String, Object> userJson(Map<String, Object> user) {
        Map<String, Object> json = new LinkedHashMap<>(user);
        json.remove("password");
        json.remove("loginStatus");
        return json;
    }

    private void sendDownlinkCode(String phone) {
        String code = randomDigits();
        mCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private Map<String, Object> mtCode(String moPhone, String code) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("moPhone", moPhone);
        data.put("code", code);
        data.put("timeout", 60);
        return data;
    }

    private String randomDigits() {
        return String.format("%06d", mRandom.nextInt(1000000));
    }

    private String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Reads query and body: form fields, a params=<json> field, or a JSON body. */
    private Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("application/json")) {
            parseJson(body, params);
        } else {
            parseForm(body, params);
            if (params.containsKey("params")) {
                parseJson(params.get("params"), params);
            }
        }
        return params;
    }

    private void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseJson(String text, Map<String, String> params) {
        try {
            Map<String, Object> json = mGson.fromJson(text, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (json != null) {
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    params.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                }
            }
        } catch (RuntimeException e) {
            System.out.println("AccountServer: body is not JSON: " + text);
        }
    }

    private void answer(HttpExchange exchange, String path, int status, String message, Object data) throws IOException {
        sendJson(exchange, path, 200, result(status, message, data));
    }

    /** {"status":status,"message":message,"data":data}, leaving out null parts. */
    private Map<String, Object> result(Object status, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        if (message != null) {
            body.put("message", message);
        }
        if (data != null) {
            body.put("data", data);
        }
        return body;
    }

    private void sendJson(HttpExchange exchange, String path, int httpCode, Map<String, ?> body) throws IOException {
        System.out.println("AccountServer " + path + " -> status " + body.get("status") + (body.containsKey("message") ? " " + body.get("message") : ""));
        send(exchange, httpCode, "application/json", mGson.toJson(body));
    }

    private void send(HttpExchange exchange, int httpCode, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
