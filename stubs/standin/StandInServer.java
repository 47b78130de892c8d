/*
 * Plain stand-in of the game's sign-in and billing servers: the channel SDK's server (every path in
 * APIs) and the aggregation server's token check and order ids, on 127.0.0.1. Everything lives in
 * memory; SMS codes are only printed here and read back by tests; the pay page answers unpaid until
 * a test calls markPaid. Start by hand: mvn -q exec:java -Dexec.mainClass=standin.StandInServer
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrenia.welfareh5sdk.api.net.APIs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final String TG_KEY = "tgkey7477";
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final Pattern COIN_PWD = Pattern.compile("^\\d{6}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static StandInServer shared;

    private final HttpServer http;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> checks = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final List<String> reportChecks = new ArrayList<>();
    private final Set<String> reported = new HashSet<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Set<String> bannedDevices = new HashSet<>();
    private final Set<String> emulators = new HashSet<>();
    private final Map<String, Object> switches = new LinkedHashMap<>();
    private final Map<String, Object> appInfo = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;
    private int payType = 1;

    private static class Account {
        String uid, username, password, phone, realName, idCard, coinPwd, question, answer;
        boolean banned;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 17477);
        start(port);
    }

    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = start(Integer.getInteger("standin.port", 17477));
        }
        return shared;
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        switches.putAll(map("alipay_switch", true, "wechat_switch", true, "phone_one_click_login_switch", true,
                "login_fcm", false, "regster_fcm", false, "user_ticked_switch", false));
        appInfo.putAll(map("appid", "1001", "kf_url", base + "/kf", "policy_url", base + "/policy",
                "public_accounts2", "7477游戏福利", "game_lead_img", base + "/img/guide.png",
                "game_login_loading_img", base + "/img/red_packet.png"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on " + base);
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    public synchronized void setPayType(int type) {
        payType = type;
    }

    public synchronized void banDevice(String deviceId) {
        bannedDevices.add(deviceId);
    }

    public synchronized void markEmulator(String deviceId) {
        emulators.add(deviceId);
    }

    public synchronized void banAccount(String username) {
        accounts.get(username).banned = true;
    }

    public synchronized void setSwitch(String name, boolean on) {
        switches.put(name, on);
    }

    public synchronized void setAppInfo(String key, String value) {
        appInfo.put(key, value);
    }

    public synchronized void setQuestion(String username, String question, String answer) {
        accounts.get(username).question = question;
        accounts.get(username).answer = answer;
    }

    public synchronized Map<String, String> roleReport(String roleId) {
        return roles.get(roleId);
    }

    public synchronized List<String> reportChecks() {
        return new ArrayList<>(reportChecks);
    }

    public synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object answer;
        byte[] body;
        synchronized (this) {
            lastRequests.put(path, p);
            answer = route(path, p);
            body = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        String type = answer instanceof byte[] ? "image/png" : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        log(exchange.getRequestMethod() + " /" + path + (answer == null ? " -> 404" : ""));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, String> p) {
        Account me = user(p.get("token"));
        String phone = p.getOrDefault("phone", "");
        switch (path) {
            case APIs.APP_INFO:
                return ok(appInfo);
            case APIs.SWITCH_INIT:
                return ok(switches);
            case APIs.DEVICE_BANNED: {
                String id = p.getOrDefault("device_id", "");
                return ok(map("type", bannedDevices.contains(id) ? "2" : emulators.contains(id) ? "1" : "0", "device_num", id));
            }
            case APIs.USER_ACCOUNT_CHECK: {
                String name = p.getOrDefault("username", "");
                Account a = name.isEmpty() ? byPhone(phone) : accounts.get(name);
                if (a == null) {
                    return ok(null);
                }
                return a.banned ? fail(3, "账号已被封禁") : fail(2, name.isEmpty() ? "该手机号已注册" : "该账号已存在");
            }
            case APIs.REGISTER:
            case APIs.ACCOUNTREGISTER: {
                String name = p.getOrDefault("username", "");
                String pwd = p.getOrDefault("password", "");
                if (!ACCOUNT.matcher(name).matches() || !ACCOUNT.matcher(pwd).matches()) {
                    return fail(0, "账号和密码须为6-20位字母或数字");
                }
                if (accounts.containsKey(name)) {
                    return fail(2, "该账号已存在");
                }
                Account a = new Account();
                a.username = name;
                a.password = pwd;
                String error = path.equals(APIs.ACCOUNTREGISTER) ? realName(a, p.get("realname"), p.get("idcard")) : null;
                return error != null ? fail(0, error) : session(add(a));
            }
            case APIs.ACCOUNT_LOGIN: {
                Account a = accounts.get(p.getOrDefault("username", ""));
                if (a == null) {
                    return fail(0, "账号不存在");
                }
                return a.banned ? fail(3, "账号已被封禁") : !p.getOrDefault("password", "").equals(a.password) ? fail(0, "账号或密码错误") : session(a);
            }
            case APIs.AUTO_LOGIN:
                if (me == null || !me.uid.equals(p.get("uid"))) {
                    return fail(0, "登录已失效，请重新登录");
                }
                return me.banned ? fail(3, "账号已被封禁") : ok(loginResult(me, p.get("token")));
            case APIs.PHONE_LOGIN: {
                if (!codeOk(phone, "2", p.get("code"))) {
                    return fail(0, "验证码错误");
                }
                Account a = byPhone(phone);
                return a == null ? session(add(phoneAccount(phone))) : a.banned ? fail(3, "账号已被封禁") : session(a);
            }
            case APIs.SEND_SMS: {
                String type = p.getOrDefault("type", "");
                if (type.equals("1") && byPhone(phone) != null) {
                    return fail(2, "该手机号已注册");
                } else if ((type.equals("3") || type.equals("5")) && me == null) {
                    return fail(0, "请先登录");
                } else if (type.equals("3") && !phone.equals(me.phone)) {
                    return fail(0, "请输入绑定的手机号");
                } else if (type.equals("5") && byPhone(phone) != null) {
                    return fail(2, "该手机号已被绑定");
                }
                sms(phone, type);
                return ok(null);
            }
            case APIs.PHONE_CODE_CHECK:
                return codeOk(phone, p.get("type"), p.get("code")) ? ok(map("checkNext", check("reg", phone))) : fail(0, "验证码错误");
            case APIs.PHONE_REGISTER:
                if (!phone.equals(checks.get(p.get("next")))) {
                    return fail(0, "验证已失效，请重新获取验证码");
                }
                return register(phoneAccount(phone), p);
            case APIs.UMENG_ONECLICK_LOGIN: {
                String number = oneClickPhone(p.get("token"));
                if (number == null) {
                    return fail(0, "一键登录验证失败");
                }
                Account a = byPhone(number);
                if (a == null) {
                    Map<String, Object> answer = fail(114, "手机号未注册");
                    answer.put("phone", number);
                    return answer;
                }
                return a.banned ? fail(3, "账号已被封禁") : session(a);
            }
            case APIs.PHONE_REGISTER_IDENTIFY:
                if (!phone.equals(oneClickPhone(p.get("um_token")))) {
                    return fail(0, "一键登录验证失败");
                }
                return register(phoneAccount(phone), p);
            case APIs.USER_INFO:
                return me == null ? notLoggedIn() : ok(map("username", me.username, "phone", me.phone, "id_card", me.idCard));
            case APIs.CHECK_ACCOUNT_STATE: {
                Account a = user(p.get("auth"));
                return a == null ? notLoggedIn() : ok(map("type", a.banned ? "2" : "0"));
            }
            case APIs.REAL_NAME: {
                String error = me == null ? "请先登录" : realName(me, p.get("real_name"), p.get("id_card"));
                return error == null ? ok(null) : fail(0, error);
            }
            case APIs.BIND_PHONE:
                if (me == null) {
                    return notLoggedIn();
                } else if (!codeOk(phone, "5", p.get("code"))) {
                    return fail(0, "验证码错误");
                } else if (byPhone(phone) != null) {
                    return fail(2, "该手机号已被绑定");
                }
                me.phone = phone;
                return ok(null);
            case APIs.CHECK_USERNAME: {
                Account a = accounts.get(p.getOrDefault("username", ""));
                if (a == null) {
                    return fail(10010, "账号不存在");
                } else if (a.phone == null && a.question == null) {
                    return fail(10012, "该账号未绑定手机和密保");
                }
                return ok(map("uid", a.uid, "phone", a.phone, "question", a.question, "prefix", "+86", "checkNext", check("name", a.username)));
            }
            case APIs.SEND_SMS_CODE:
                if (byPhone(phone) == null) {
                    return fail(0, "该手机号未绑定账号");
                }
                sms(phone, "modifypwd");
                return ok(null);
            case APIs.CHECK_SAFE_TYPE: {
                String next = p.getOrDefault("next", "");
                Account a = next.startsWith("name.") ? accounts.get(checks.get(next)) : null;
                if (a == null || !a.uid.equals(p.get("uid"))) {
                    return fail(0, "验证已失效，请重新输入账号");
                } else if ("1".equals(p.get("verify"))) {
                    if (a.answer == null || !a.answer.equals(p.get("answer"))) {
                        return fail(10004, "密保答案错误");
                    }
                } else if (!phone.equals(a.phone) || !codeOk(phone, "modifypwd", p.get("phoneCode"))) {
                    return fail(0, "验证码错误");
                }
                return ok(map("uid", a.uid, "checkNext", check("pwd", a.username)));
            }
            case APIs.CHANGE_PASSWORD: {
                String next = p.getOrDefault("next", "");
                Account a = next.startsWith("pwd.") ? accounts.get(checks.get(next)) : null;
                String pwd = p.getOrDefault("password", "");
                if (a == null || !a.uid.equals(p.get("uid"))) {
                    return fail(0, "验证已失效，请重新找回密码");
                } else if (!PASSWORD.matcher(pwd).matches()) {
                    return fail(0, "密码须为6-20位字母、数字或下划线");
                } else if (!pwd.equals(p.get("repassword"))) {
                    return fail(0, "两次密码不一致");
                }
                a.password = pwd;
                checks.remove(next);
                return ok(null);
            }
            case APIs.UPDATE_USER_PAY_PWD:
                return me == null ? notLoggedIn() : coinPwd(me, p, null);
            case APIs.CHECK_USER:
                if (me == null) {
                    return notLoggedIn();
                }
                return phone.equals(me.phone) && codeOk(phone, "3", p.get("code")) ? ok(map("checkNext", check("coin", me.username))) : fail(2, "验证码未通过");
            case APIs.UPDATE_PAY_PWD: {
                String next = p.getOrDefault("checkNext", "");
                Account a = next.startsWith("coin.") ? accounts.get(checks.get(next)) : null;
                return a == null ? fail(0, "验证已失效，请重新验证手机号") : coinPwd(a, p, next);
            }
            case APIs.CHECK_PAY_CODE:
                if (me == null) {
                    return notLoggedIn();
                }
                return me.coinPwd == null ? fail(0, "请先设置支付密码") : me.coinPwd.equals(p.get("sec_pwd")) ? ok(null) : fail(0, "支付密码错误");
            case APIs.PLATFORM_GAME_PAY: {
                Account a = user(p.get("auth"));
                if (a == null) {
                    return notLoggedIn();
                }
                return Objects.equals(a.coinPwd, p.get("sec_pwd")) ? fail(0, "平台币余额不足") : fail(0, "支付密码错误");
            }
            case APIs.CREATE_ORDER:
            case APIs.CREATE_VIP_ORDER: {
                Account a = user(path.equals(APIs.CREATE_ORDER) ? p.get("auth") : p.get("token"));
                if (a == null) {
                    return notLoggedIn();
                }
                String id = "H5" + System.currentTimeMillis() + nextOrder++;
                orders.put(id, false);
                return ok(map("order_id", id, "pay_url", base + "/pay/page?order_id=" + id));
            }
            case APIs.QUERY_ORDER: {
                Boolean paid = orders.get(p.get("order_id"));
                return paid == null ? fail(0, "订单不存在") : paid ? ok(null) : fail(2, "订单未支付");
            }
            case APIs.REPORT_ROLE_INFO:
                roles.put(p.get("role"), p);
                return ok(null);
            case APIs.REPORT_CHECK:
                if (!signed(p, "gid", "uid", "channel", "event", "time")) {
                    return fail(0, "签名错误");
                }
                reportChecks.add(p.get("event"));
                return ok(map("report", reported.add(p.get("uid") + "/" + p.get("event"))));
            case APIs.REPORT_SETTING:
                return signed(p, "gid", "channel", "time") ? ok(Collections.emptyMap()) : fail(0, "签名错误");
            case APIs.WHITE_LIST:
                return ok(map("type", "0"));
            case APIs.GAME_EVENT:
                return ok(null);
            case APIs.GAME_NOTICE:
            case APIs.USER_NOTICE:
            case APIs.COIN_LIST:
            case APIs.COUPON_LIST:
            case APIs.REWARD:
                return ok(Collections.emptyList());
            case APIs.MIN_TASK:
            case APIs.USER_LEVEL:
            case APIs.HOME_INFO:
                return ok(Collections.emptyMap());
            case "dc/login/verify": {
                if (me == null || !me.uid.equals(p.get("uid"))) {
                    return fail(0, "token验证失败");
                }
                return ok(map("user_id", me.uid, "token", p.get("token"), "username", me.username));
            }
            case "dc/pay/order":
                if (accounts.values().stream().noneMatch(a -> a.uid.equals(p.get("uid")))) {
                    return fail(0, "用户不存在");
                }
                return ok(map("orderId", "DC" + System.currentTimeMillis() + nextOrder++, "payType", payType));
            case "pay/page": {
                Boolean paid = orders.get(p.get("order_id"));
                return page("收银台", paid == null ? "订单不存在" : "订单 " + p.get("order_id") + (paid ? " 已支付" : " 未支付"));
            }
            case "kf":
                return page("客服中心", "请关注公众号：" + appInfo.get("public_accounts2"));
            case "policy":
                return page("用户服务协议及隐私保护政策", "使用本游戏服务即表示同意本协议。");
            case "img/red_packet.png":
                return png(320, 323, 0xD93A2E);
            case "img/guide.png":
                return png(270, 480, 0x2E7DD9);
            default:
                return null;
        }
    }

    private Object register(Account a, Map<String, String> p) {
        if (byPhone(a.phone) != null) {
            return fail(2, "该手机号已注册");
        }
        String error = realName(a, p.get("realname"), p.get("idcard"));
        return error != null ? fail(0, error) : session(add(a));
    }

    private Object coinPwd(Account a, Map<String, String> p, String next) {
        String pwd = p.getOrDefault("new_password", "");
        if (!COIN_PWD.matcher(pwd).matches()) {
            return fail(0, "支付密码须为6位数字");
        } else if (!pwd.equals(p.get("again_password"))) {
            return fail(0, "两次密码不一致");
        }
        a.coinPwd = pwd;
        checks.remove(next);
        return ok(null);
    }

    private String realName(Account a, String name, String idCard) {
        if (name == null || name.trim().isEmpty()) {
            return "请输入真实姓名";
        } else if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return "身份证号码格式错误";
        }
        a.realName = name;
        a.idCard = idCard;
        return null;
    }

    private Account add(Account a) {
        a.uid = String.valueOf(nextUid++);
        accounts.put(a.username, a);
        return a;
    }

    private Account phoneAccount(String phone) {
        Account a = new Account();
        a.username = "p" + phone;
        a.phone = phone;
        return a;
    }

    private Object session(Account a) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        sessions.put(token, a.username);
        return ok(loginResult(a, token));
    }

    private Map<String, Object> loginResult(Account a, String token) {
        return map("token", token, "uid", a.uid, "username", a.username, "cp_uid", "");
    }

    private Account user(String token) {
        String name = token == null ? null : sessions.get(token);
        return name == null ? null : accounts.get(name);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && !phone.isEmpty() && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private void sms(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        lastCodes.put(phone, code);
        log("SMS to " + phone + " (type " + type + "): " + code);
    }

    private boolean codeOk(String phone, String type, String code) {
        return code != null && code.equals(codes.get(phone + "|" + type));
    }

    /** A check value for the next step of a flow, bound to the account or phone it was given for. */
    private String check(String step, String who) {
        String value = step + "." + Long.toHexString(random.nextLong());
        checks.put(value, who);
        return value;
    }

    /** The one-click token is "ck." + Base64(phone + ":" + nonce); null when it is not one. */
    private static String oneClickPhone(String token) {
        if (token == null || !token.startsWith("ck.")) {
            return null;
        }
        try {
            String text = new String(Base64.getMimeDecoder().decode(token.substring(3)), StandardCharsets.UTF_8);
            return text.indexOf(':') > 0 ? text.substring(0, text.indexOf(':')) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Util.getSignString's rule: MD5 of the sorted k=v pairs joined by & with the tg key appended. */
    private static boolean signed(Map<String, String> p, String... keys) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String key : keys) {
            sorted.put(key, p.get(key));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + TG_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(p.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = fail(1, "成功");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> notLoggedIn() {
        return fail(0, "请先登录");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    private static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void log(String line) {
        System.out.println("[StandInServer] " + line);
    }
}
