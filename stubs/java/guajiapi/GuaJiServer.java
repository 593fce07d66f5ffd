/*
 * Stand-in for the app's backend, the "GuaJiApi" of the SMS provider (every URL in the app ending in
 * {@code /GuaJiApi/<Controller>/<Action>}, plus {@code submit_ajax.ashx} and {@code msgTest/}), which cannot be had.
 * A small HTTP server on loopback that keeps real state in memory (users, tokens, codes, points, signs, templates,
 * default templates, hang-up settings, tasks, orders, vouchers, feedback, sign-ins, verification) and answers in the
 * shapes the app's callers parse: {@code {"Success":..,"Msg":"..","Data":..}}, Data being the JSON text the caller
 * parses again, lists as {@code {"rows":[...],"total":N}} with rows first. The host part of a URL is ignored.
 * <p>
 * It cannot send SMS. What it would send (a verification code, a hang-up SMS, a test send, a mass send) is recorded
 * in its send log ({@link #sendLog()}) and printed to its console. Review by the provider's staff is not rebuilt:
 * signs, templates and verifications are approved when saved; a test may reject a template or a verification through the stand-in's own calls.
 * Payments are not rebuilt either: an order is recorded unpaid, and only {@link #recordPaidRecharge} (a test's call)
 * records a paid recharge and credits its points; the recharge list shows paid ones.
 * <p>
 * Run by itself: {@code java guajiapi.GuaJiServer [port]} (default 8089, binds 127.0.0.1, runs until killed).
 * In a test: {@code GuaJiServer s = GuaJiServer.start(0); ... s.baseUrl() ... s.stop();}
 */
package guajiapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class GuaJiServer {

    /** Keys the app signs its requests with (UserUtils: Login, Register; Register/ForgetPwd: YzmCode, ForgetPassword; utils/Auth: msgTest). */
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String AUTH_KEY = "YOUR_AUTH_KEY";
    static final String TOKEN_BAD = "Token失效，请重新登录";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Template type 1 去电 (callTo), 2 来电 (call), 3 未接来电 (noCall). */
    static final String[] TYPE_NAMES = {"", "去电", "来电", "未接来电"};
    /** Plan code -> {messages, price in yuan}, as Recharge, PayCallback and UserInfo.amount have them. */
    static final Map<Integer, int[]> PLANS = new TreeMap<>(Map.of(31, new int[]{500, 36}, 32, new int[]{2000, 136},
            33, new int[]{5000, 288}, 34, new int[]{10000, 550}, 45, new int[]{18888, 998}, 46, new int[]{46888, 2266}));
    static final int SIGN_IN_POINTS = 11;

    /** One message the stand-in would have sent. kind: code, hangup, test, mass, msgtest. */
    public static final class SendRecord {
        public final String kind, username, text, time;
        public final List<String> mobiles;

        SendRecord(String kind, String username, List<String> mobiles, String text, String time) {
            this.kind = kind;
            this.username = username;
            this.mobiles = Collections.unmodifiableList(new ArrayList<>(mobiles));
            this.text = text;
            this.time = time;
        }

        @Override
        public String toString() {
            return time + " [" + kind + "] to " + String.join(",", mobiles) + ": " + text;
        }
    }

    static final class User {
        int id, points, used;
        String username, password, token;
        boolean paid;
        String nature = "0", passed = "0", reject = "", cardFront = "", cardBack = "";
        String sendFrequency = "1", sendFreqDays = "0", sendgjtype = "2,1,3", blackPhones = "", whitePhones = "";
        final Integer[] defaults = new Integer[4];              // template id of the default template per type 1..3
        final Map<String, LocalDateTime> lastHangup = new HashMap<>(); // number -> last hang-up send
        final List<String> signInDays = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
    }

    static final class Sign {
        int id;
        String user, sign, filepath, filecompresspath, isaudit = "1", reject = "", time;
    }

    static final class Template {
        int id, type, signId;
        String user, content, isaudit = "1", reject = "", time;
    }

    static final class Task {
        int id, cost;
        String user, content, createTime, sendTime, issend = "0";
        List<String> mobiles;
        LocalDateTime sendAt;
    }

    static final class Order {
        int id, plan;
        String user, orderid, payType, createTime, payTime;
        boolean paid;
    }

    static final class Voucher {
        int id, count;
        String user, type, time;
    }

    private final HttpServer http;
    private final ScheduledExecutorService timer;
    private final Random random = new SecureRandom();
    private int nextId = 10001;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, LocalDateTime> msgTests = new HashMap<>();
    private final Map<String, String> images = new HashMap<>();
    private final List<Sign> signs = new ArrayList<>();
    private final List<Template> templates = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private final List<SendRecord> sendLog = new ArrayList<>();

    private GuaJiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "guajiapi-timed-sends");
            t.setDaemon(true);
            return t;
        });
    }

    public static void main(String[] args) throws IOException {
        GuaJiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[GuaJiApi] stand-in server on " + server.baseUrl() + " (it sends no SMS: see the WOULD SEND lines)");
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static GuaJiServer start(int port) throws IOException {
        GuaJiServer server = new GuaJiServer(port);
        server.http.start();
        server.timer.scheduleWithFixedDelay(() -> {
            synchronized (server) {
                server.releaseDue();
            }
        }, 1, 1, TimeUnit.SECONDS);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        timer.shutdownNow();
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---------------------------------------------------------------- test-only calls (the stand-in's own calls)

    /** The verification code last sent to this number, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Records a paid recharge of the plan (the newest unpaid order of that plan becomes paid, else a new paid one) and credits its points. */
    public synchronized void recordPaidRecharge(String username, int planCode) {
        User u = user(username);
        int[] plan = PLANS.get(planCode);
        if (plan == null) throw new IllegalArgumentException("no plan " + planCode);
        Order o = null;
        for (Order x : orders) if (x.user.equals(username) && x.plan == planCode && !x.paid) o = x;
        if (o == null) o = newOrder(u, planCode, "test");
        o.paid = true;
        o.payTime = now();
        u.paid = true;
        u.points += plan[0];
        log("paid recharge " + o.orderid + " for " + username + ": +" + plan[0] + " points, now " + u.points);
    }

    /** Rejects the user's newest template of this type: for types 1, 2, 3 the default template of that type, 4 a mass-send template. */
    public synchronized void rejectTemplate(String username, int templateType, String reason) {
        user(username);
        Template t = null;
        for (Template x : templates) if (x.user.equals(username) && x.type == templateType) t = x;
        if (t == null) throw new IllegalArgumentException(username + " has no template of type " + templateType);
        t.isaudit = "2";
        t.reject = reason;
    }

    /** Rejects the user's verification with this reason (isQFCationPassed "2"). */
    public synchronized void rejectAuth(String username, String reason) {
        User u = user(username);
        u.passed = "2";
        u.reject = reason;
    }

    /** Everything the stand-in would have sent, oldest first. */
    public synchronized List<SendRecord> sendLog() {
        releaseDue();
        return new ArrayList<>(sendLog);
    }

    public synchronized int points(String username) {
        return user(username).points;
    }

    /** The user's orders as GetRechargeList rows, newest first. */
    public synchronized List<Map<String, Object>> orders(String username) {
        user(username);
        return newestFirst(orders.stream().filter(o -> o.user.equals(username)).map(this::orderRow).collect(Collectors.toList()));
    }

    /** The user's mass-send tasks as GetTaskOkList rows, newest first. */
    public synchronized List<Map<String, Object>> tasks(String username) {
        user(username);
        releaseDue();
        return newestFirst(tasks.stream().filter(t -> t.user.equals(username)).map(this::taskRow).collect(Collectors.toList()));
    }

    public synchronized List<String> feedback(String username) {
        return new ArrayList<>(user(username).feedback);
    }

    /** Days (yyyy-MM-dd) the user signed in on. */
    public synchronized List<String> signInDays(String username) {
        return new ArrayList<>(user(username).signInDays);
    }

    /** Registers a user with no points, as Register does once the code checks out. */
    public synchronized void addUser(String username, String password) {
        newUser(username, password);
    }

    private User newUser(String username, String password) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.password = password;
        users.put(username, u);
        return u;
    }

    private User user(String username) {
        User u = users.get(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String route = route(path);
            log(ex.getRequestMethod() + " " + path + (p.containsKey("action") ? " action=" + p.get("action") : "")
                    + (p.containsKey("username") ? " username=" + p.get("username") : "")
                    + (p.containsKey("mobile") ? " mobile=" + p.get("mobile") : ""));
            String body;
            int status = 200;
            try {
                synchronized (this) {
                    releaseDue();
                    body = dispatch(route, p);
                }
                if (body == null) {
                    status = 404;
                    body = fail("接口不存在：" + path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                body = fail("服务器错误：" + e);
            }
            if (body.startsWith("{\"Success\":false")) log("  -> refused: " + JSON.parseObject(body).getString("Msg"));
            boolean html = route.equals("submit_ajax.ashx") && status == 200;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** "UserMsg/Login" for .../GuaJiApi/UserMsg/Login, "submit_ajax.ashx", "msgTest", or the path itself. */
    static String route(String path) {
        int i = path.indexOf("/GuaJiApi/");
        if (i >= 0) return path.substring(i + "/GuaJiApi/".length()).replaceAll("/+$", "");
        if (path.endsWith("/submit_ajax.ashx")) return "submit_ajax.ashx";
        if (path.endsWith("/msgTest/") || path.endsWith("/msgTest")) return "msgTest";
        return path;
    }

    private String dispatch(String route, Map<String, String> p) {
        switch (route) {
            case "UserMsg/YzmCode": return yzmCode(p);
            case "UserMsg/Register": return register(p);
            case "UserMsg/Login": return login(p);
            case "UserMsg/ForgetPassword": return forgetPassword(p);
            case "submit_ajax.ashx": return appPage(p);
            case "msgTest": return msgTest(p);
            case "SendSms/UploadImg": return uploadImg(p);
        }
        BiFunction<User, Map<String, String>, String> h = userRoutes.get(route);
        if (h == null) return null;
        User u = loggedIn(p);
        return u == null ? fail(TOKEN_BAD) : h.apply(u, p);
    }

    /** The endpoints that take username + token. */
    private final Map<String, BiFunction<User, Map<String, String>, String>> userRoutes = Map.ofEntries(
            Map.entry("UserMsg/LoginOut", (u, p) -> {
                u.token = null;
                return ok("退出登录成功", "");
            }),
            Map.entry("UserMsg/UpdatePassword", this::updatePassword),
            Map.entry("UserMsg/GetMsgUserData", (u, p) -> ok("", settings(u))),
            Map.entry("UserMsg/UpdateMsgUserData", this::updateSettings),
            Map.entry("UserMsg/AuthUser", this::authUser),
            Map.entry("UserMsg/GetAuthUser", (u, p) -> ok("", row("userNature", u.nature, "isQFCationPassed", u.passed, "rejectreason", u.reject))),
            Map.entry("UserMsg/AddfeedBack", this::feedback),
            Map.entry("Msgarticle/GetArticlesByCategory", this::articles),
            Map.entry("SendSms/GetSignDataList", this::signList),
            Map.entry("SendSms/SaveSignData", this::saveSign),
            Map.entry("SendSms/DelSign", this::delSigns),
            Map.entry("SendSms/GetTemplateDataList", this::templateList),
            Map.entry("SendSms/SaveTemplateData", this::saveTemplate),
            Map.entry("SendSms/DelTemplate", this::delTemplates),
            Map.entry("SendSms/SaveSignTemplate", this::saveDefault),
            Map.entry("SendSms/GetDefaultTemplateDataList", (u, p) -> defaultList(u)),
            Map.entry("SendSms/SendTest", this::sendTest),
            Map.entry("SendSms/SendGjMsg", this::sendHangup),
            Map.entry("SendSms/SendMsg", (u, p) -> massSend(u, p.get("mobiles"), p.get("content"), p.get("sendTime"))),
            Map.entry("SendSms/SendPubMsg", this::pubSend),
            Map.entry("SendSms/MsgSign", (u, p) -> signIn(u)),
            Map.entry("SendMsgLog/GetTaskOkList", (u, p) -> page(tasks.stream().filter(t -> t.user.equals(u.username)).map(this::taskRow), "CreateTime", p)),
            Map.entry("RechargeMsg/CreateOrder", this::createOrder),
            Map.entry("RechargeMsg/GetRechargeList", (u, p) -> page(orders.stream().filter(o -> o.paid && o.user.equals(u.username)).map(this::orderRow), "action_time", p)),
            Map.entry("RechargeMsg/GetVoucherList", (u, p) -> page(vouchers.stream().filter(v -> v.user.equals(u.username))
                    .map(v -> row("id", v.id, "vouchertype", v.type, "voucher", v.count, "createtime", v.time)), "createtime", p)));

    // ---------------------------------------------------------------- accounts

    private String yzmCode(Map<String, String> p) {
        String mobile = p.getOrDefault("username", "");
        if (!signed(p, SIGN_KEY)) return fail("签名验证失败");
        if (!mobile.matches("1\\d{10}")) return fail("请填写正确的手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        send("code", null, List.of(mobile), "您的验证码是" + code + "，请勿泄露给他人。");
        return ok("发送成功", "");
    }

    private String register(Map<String, String> p) {
        String mobile = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (!signed(p, SIGN_SALT)) return fail("签名验证失败");
        if (users.containsKey(mobile)) return fail("该手机号已注册，请直接登录");
        if (!checkCode(mobile, p.get("code"))) return fail("验证码错误");
        if (password.length() < 6) return fail("您输入的密码长度不能少于6位");
        User u = newUser(mobile, password);
        u.token = newToken();
        return ok("注册成功", loginData(u));
    }

    private String login(Map<String, String> p) {
        if (!signed(p, SIGN_SALT)) return fail("签名验证失败");
        User u = users.get(p.getOrDefault("username", ""));
        String password = p.getOrDefault("password", ""), token = p.getOrDefault("token", "");
        if (password.isEmpty() && !token.isEmpty()) {          // UserUtils.defaultLogin: the stored token
            if (u == null || !token.equals(u.token)) return fail(TOKEN_BAD);
        } else {
            if (u == null || !password.equals(u.password)) return fail("用户名或密码错误");
            u.token = newToken();
        }
        return ok("登录成功", loginData(u));
    }

    private String forgetPassword(Map<String, String> p) {
        String mobile = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (!signed(p, SIGN_KEY)) return fail("签名验证失败");
        User u = users.get(mobile);
        if (u == null) return fail("该手机号未注册");
        if (!checkCode(mobile, p.get("code"))) return fail("验证码错误");
        if (password.length() < 6) return fail("您输入的密码长度不能少于6位");
        u.password = password;
        return ok("找回密码成功", "");
    }

    private String updatePassword(User u, Map<String, String> p) {
        String password = p.getOrDefault("password", "");
        if (password.length() < 6) return fail("您输入的密码长度不能少于6位");
        u.password = password;
        return ok("修改密码成功", "");
    }

    private boolean checkCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    /** The user for username + token, or null. */
    private User loggedIn(Map<String, String> p) {
        User u = users.get(p.getOrDefault("username", ""));
        String token = p.get("token");
        return u != null && token != null && token.equals(u.token) ? u : null;
    }

    /** sign = upper-case MD5 of every other parameter as name+value sorted by name, then the key (as the app builds it). */
    static boolean signed(Map<String, String> p, String key) {
        StringBuilder s = new StringBuilder();
        new TreeMap<>(p).forEach((k, v) -> {
            if (!k.equals("sign")) s.append(k).append(v);
        });
        return md5(s + key).equals(p.get("sign"));
    }

    private Map<String, Object> loginData(User u) {
        List<Map<String, Object>> defaults = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            Template t = defaultTemplate(u, type);
            if (t == null) continue;
            Sign s = sign(u, t.signId);
            defaults.add(row("templatetype", type, "signid", String.valueOf(t.signId), "sign", s == null ? "" : s.sign,
                    "templateid", String.valueOf(t.id), "tmpContent", t.content));
        }
        return row("username", u.username, "token", u.token, "userid", String.valueOf(u.id), "isusedpoint", String.valueOf(u.used),
                "remainpoint", String.valueOf(u.points), "isQFCationPassed", u.passed, "userNature", u.nature,
                "rejectreason", u.reject, "defaultTemplate", defaults);
    }

    /** submit_ajax.ashx?action=getAppPage&pageName=...: the page's plain text file as HTML. */
    private String appPage(Map<String, String> p) {
        String name = p.getOrDefault("pageName", "");
        if (!"getAppPage".equals(p.get("action")) || !name.matches("guaji_agreement_y|guaji_yinSi_y")) return null;
        return Arrays.stream(resource(name + ".txt").split("\r?\n")).filter(l -> !l.isBlank())
                .map(l -> "<p>" + l.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>")
                .collect(Collectors.joining("\n"));
    }

    // ---------------------------------------------------------------- hang-up settings, verification, feedback

    private Map<String, Object> settings(User u) {
        return row("userid", String.valueOf(u.id), "sendFrequency", u.sendFrequency, "sendFreqDays", u.sendFreqDays,
                "sendgjtype", u.sendgjtype, "blackPhones", u.blackPhones, "whitePhones", u.whitePhones);
    }

    /** msguser: {userid, sendFrequency 1 day / 2 week / 3 month / 4 other, sendFreqDays, sendgjtype "2,1,3", blackPhones, whitePhones}. */
    private String updateSettings(User u, Map<String, String> p) {
        JSONObject m = object(p.get("msguser"));
        if (m == null) return fail("参数格式错误");
        String frequency = m.getString("sendFrequency"), types = m.getString("sendgjtype");
        if (frequency == null || !frequency.matches("[1-4]")) return fail("请选择发送频率");
        if (types == null || types.isEmpty()) return fail("请至少选择一个");
        u.sendFrequency = frequency;
        u.sendFreqDays = m.getString("sendFreqDays") == null ? "0" : m.getString("sendFreqDays");
        u.sendgjtype = types;
        u.blackPhones = m.getString("blackPhones") == null ? "" : m.getString("blackPhones");
        u.whitePhones = m.getString("whitePhones") == null ? "" : m.getString("whitePhones");
        return ok("保存成功", "");
    }

    /** userNature 1 personal (cardFront and cardBack) or 2 enterprise (cardFront); approved when submitted. */
    private String authUser(User u, Map<String, String> p) {
        String nature = p.getOrDefault("userNature", ""), front = p.getOrDefault("cardFront", ""), back = p.getOrDefault("cardBack", "");
        if (u.passed.equals("1")) return fail("您的账号已认证过了，如需重新认证，请联系客服");
        if (!nature.equals("1") && !nature.equals("2")) return fail("认证类型错误");
        if (front.isEmpty() || (nature.equals("1") && back.isEmpty())) return fail("请上传完整的证件照片");
        u.nature = nature;
        u.cardFront = front;
        u.cardBack = back;
        u.passed = "1";
        u.reject = "";
        return ok("认证资料提交成功，已审核通过。", row("isQFCationPassed", u.passed));
    }

    private String feedback(User u, Map<String, String> p) {
        String content = p.getOrDefault("content", "");
        if (content.isEmpty()) return fail("反馈内容不能为空");
        u.feedback.add(content);
        log("feedback from " + u.username + ": " + content);
        return ok("提交成功", "");
    }

    // ---------------------------------------------------------------- signs and templates

    private Sign sign(User u, int id) {
        for (Sign s : signs) if (s.id == id && s.user.equals(u.username)) return s;
        return null;
    }

    private Template defaultTemplate(User u, int type) {
        Integer id = u.defaults[type];
        if (id != null) for (Template t : templates) if (t.id == id) return t;
        return null;
    }

    private String signList(User u, Map<String, String> p) {
        String audit = p.getOrDefault("isaudit", ""), q = p.getOrDefault("qsign", "");
        return page(signs.stream().filter(s -> s.user.equals(u.username) && (audit.isEmpty() || audit.equals(s.isaudit)) && s.sign.contains(q))
                .map(s -> row("id", s.id, "UserID", u.id, "sign", s.sign, "isaudit", s.isaudit, "rejectreason", s.reject,
                        "filepath", s.filepath, "filecompresspath", s.filecompresspath, "createtime", s.time)), null, p);
    }

    /** usersign: {'id':0,'UserID':..,'sign':'..','filepath':'..','filecompresspath':'..'} (single-quoted, as Sign and SetDefaultTemplates build it). */
    private String saveSign(User u, Map<String, String> p) {
        JSONObject m = object(p.get("usersign"));
        if (m == null) return fail("参数格式错误");
        String text = m.getString("sign");
        if (text == null || text.trim().isEmpty()) return fail("签名不能为空");
        if (text.length() > 8) return fail("签名不能超过8个字");
        Sign s = new Sign();
        s.id = nextId++;
        s.user = u.username;
        s.sign = text;
        s.filepath = m.getString("filepath") == null ? "" : m.getString("filepath");
        s.filecompresspath = m.getString("filecompresspath") == null ? "" : m.getString("filecompresspath");
        s.time = now();
        signs.add(s);
        return ok("添加签名成功", String.valueOf(s.id));
    }

    private String delSigns(User u, Map<String, String> p) {
        List<Integer> ids = ids(p.get("ids"));
        if (!signs.removeIf(s -> s.user.equals(u.username) && ids.contains(s.id))) return fail("签名不存在");
        return ok("删除成功", "");
    }

    private String templateList(User u, Map<String, String> p) {
        String type = p.getOrDefault("templatetype", ""), audit = p.getOrDefault("isaudit", ""), q = p.getOrDefault("qtmpContent", "");
        return page(templates.stream().filter(t -> t.user.equals(u.username) && (type.isEmpty() || type.equals(String.valueOf(t.type)))
                        && (audit.isEmpty() || audit.equals(t.isaudit)) && t.content.contains(q))
                .map(t -> row("id", t.id, "UserID", u.id, "tmpContent", t.content, "templatetype", t.type, "isaudit", t.isaudit,
                        "rejectreason", t.reject, "createtime", t.time)), null, p);
    }

    /** usertemplate: {'id':0,'UserID':..,'tmpContent':'..','templatetype':4} (as DxTemplates builds it). */
    private String saveTemplate(User u, Map<String, String> p) {
        JSONObject m = object(p.get("usertemplate"));
        if (m == null) return fail("参数格式错误");
        String content = m.getString("tmpContent");
        if (content == null || content.isEmpty()) return fail("模板内容不能为空");
        if (content.length() > 300) return fail("模板内容不能超过300个字符");
        Template t = newTemplate(u, m.getIntValue("templatetype"), content);
        return ok("添加成功", String.valueOf(t.id));
    }

    private Template newTemplate(User u, int type, String content) {
        Template t = new Template();
        t.id = nextId++;
        t.user = u.username;
        t.type = type;
        t.content = content;
        t.time = now();
        templates.add(t);
        return t;
    }

    private String delTemplates(User u, Map<String, String> p) {
        List<Integer> ids = ids(p.get("ids"));
        if (!templates.removeIf(t -> t.user.equals(u.username) && ids.contains(t.id))) return fail("模板不存在");
        for (int type = 1; type <= 3; type++) if (ids.contains(u.defaults[type])) u.defaults[type] = null;
        return ok("删除成功", "");
    }

    /** The default template of type 1/2/3 with its sign; Data is the template id (SetDefaultTemplates keeps it). */
    private String saveDefault(User u, Map<String, String> p) {
        int type = parseInt(p.get("templatetype"), 0);
        String content = p.getOrDefault("tmpContent", "");
        Sign s = sign(u, parseInt(p.get("signid"), 0));
        if (type < 1 || type > 3) return fail("模板类型错误");
        if (s == null) return fail("请选择签名");
        if (content.isEmpty()) return fail("短信内容不能为空");
        Template t = defaultTemplate(u, type);
        if (t == null) {
            t = newTemplate(u, type, content);
            u.defaults[type] = t.id;
        }
        t.content = content;
        t.signId = s.id;
        t.isaudit = "1";
        t.reject = "";
        t.time = now();
        return ok("保存成功", String.valueOf(t.id));
    }

    /** {isaudit, rejectreason} of a default template together with its sign: "1" approved, "2" rejected. */
    private String[] audit(User u, Template t) {
        Sign s = sign(u, t.signId);
        if (t.isaudit.equals("2")) return new String[]{"2", t.reject};
        if (s == null) return new String[]{"2", "签名已删除，请重新选择签名"};
        if (s.isaudit.equals("2")) return new String[]{"2", "签名【" + s.sign + "】被驳回：" + s.reject};
        return new String[]{t.isaudit, ""};
    }

    private String defaultList(User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            Template t = defaultTemplate(u, type);
            if (t == null) continue;
            String[] a = audit(u, t);
            Sign s = sign(u, t.signId);
            rows.add(row("templatetype", String.valueOf(type), "isaudit", a[0], "rejectreason", a[1], "templateid", String.valueOf(t.id),
                    "signid", String.valueOf(t.signId), "sign", s == null ? "" : s.sign, "tmpContent", t.content));
        }
        return ok("", rows(rows, rows.size()));
    }

    /** iscompress, data (base64, a "data:...;base64," prefix allowed): kept; Data {Img, Imgcompress} paths (the stand-in does not shrink images). */
    private String uploadImg(Map<String, String> p) {
        String data = p.getOrDefault("data", "").replaceFirst("^data:[^,]*,", "");
        if (data.isEmpty()) return fail("图片不能为空");
        try {
            Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return fail("图片格式不正确");
        }
        int id = nextId++;
        String img = "/upload/sign/" + id + ".jpg", compressed = "/upload/sign/" + id + "_s.jpg";
        images.put(img, data);
        images.put(compressed, data);
        return ok("上传成功", row("Img", img, "Imgcompress", compressed));
    }

    private String articles(User u, Map<String, String> p) {
        Object rows = JSON.parseObject(resource("articles.json")).get(p.getOrDefault("category_id", ""));
        return ok("", rows == null ? List.of() : rows);
    }

    // ---------------------------------------------------------------- sending

    /** Points for one recipient, as Send shows it: up to 70 characters 1, longer ceil(length / 60). */
    static int cost(String text) {
        return text.length() <= 70 ? 1 : (int) Math.ceil(text.length() / 60.0);
    }

    /** Digits only, without a leading 86 country code. */
    static String number(String s) {
        String d = s.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    static List<String> numbers(String list) {
        return list == null ? List.of() : Arrays.stream(list.split("[,，;]+")).map(GuaJiServer::number).filter(n -> !n.isEmpty()).distinct().collect(Collectors.toList());
    }

    private void takePoints(User u, int points, String kind) {
        u.points -= points;
        u.used += points;
        Voucher v = new Voucher();
        v.id = nextId++;
        v.user = u.username;
        v.type = kind;
        v.count = points;
        v.time = now();
        vouchers.add(v);
    }

    private String remain(User u) {
        return JSON.toJSONString(row("remainpoint", String.valueOf(u.points)));
    }

    /** SendGjMsg: callType call/callTo/noCall, mobile. The hang-up rule of the provider. */
    private String sendHangup(User u, Map<String, String> p) {
        int type = Arrays.asList("", "callTo", "call", "noCall").indexOf(p.getOrDefault("callType", ""));
        String mobile = number(p.getOrDefault("mobile", ""));
        if (type < 1) return fail("未知的通话类型");
        if (mobile.isEmpty()) return fail("号码为空");
        String name = TYPE_NAMES[type];
        if (!u.sendgjtype.contains(String.valueOf(type))) return fail("未开启" + name + "挂机短信");
        Template t = defaultTemplate(u, type);
        if (t == null) return fail("未设置" + name + "挂机短信内容");
        if (!audit(u, t)[0].equals("1")) return fail(name + "挂机短信内容未审核通过");
        if (numbers(u.blackPhones).contains(mobile)) return fail("号码" + mobile + "在黑名单中，不发送");
        LocalDateTime last = u.lastHangup.get(mobile), now = LocalDateTime.now();
        if (last != null && !numbers(u.whitePhones).contains(mobile) && now.isBefore(nextAllowed(u, last)))
            return fail("号码" + mobile + "在发送频率内已发送过，不再发送");
        String text = "【" + sign(u, t.signId).sign + "】" + t.content;
        if (u.points < cost(text)) return fail("短信余额不足，请充值");
        takePoints(u, cost(text), "挂机短信");
        u.lastHangup.put(mobile, now);
        send("hangup", u.username, List.of(mobile), text);
        return ok("发送成功", remain(u));
    }

    /** Frequency 1 once a day, 2 once a week, 3 once a month, 4 "其他": once every sendFreqDays days (0 = every call). */
    private LocalDateTime nextAllowed(User u, LocalDateTime last) {
        switch (u.sendFrequency) {
            case "2": return last.plusWeeks(1);
            case "3": return last.plusMonths(1);
            case "4": return last.plusDays(parseInt(u.sendFreqDays, 0));
            default: return last.plusDays(1);
        }
    }

    /** SendTest (GjTest): the approved default template of templatetype to the given number; no settings apply. */
    private String sendTest(User u, Map<String, String> p) {
        int type = parseInt(p.get("templatetype"), 0);
        String mobile = number(p.getOrDefault("mobile", ""));
        if (type < 1 || type > 3) return fail("模板类型错误");
        if (mobile.isEmpty()) return fail("请输入正确的手机号");
        Template t = defaultTemplate(u, type);
        if (t == null) return fail("请先设置" + TYPE_NAMES[type] + "挂机短信内容");
        if (!audit(u, t)[0].equals("1")) return fail(TYPE_NAMES[type] + "挂机短信内容未审核通过");
        String text = "【" + sign(u, t.signId).sign + "】" + t.content;
        if (u.points < cost(text)) return fail("短信余额不足，请充值");
        takePoints(u, cost(text), "测试短信");
        send("test", u.username, List.of(mobile), text);
        return ok("发送成功", remain(u));
    }

    /** SendMsg: mobiles (comma-separated), content (with its 【sign】), sendTime ("" now, else yyyy-MM-dd HH:mm:ss). */
    private String massSend(User u, String mobiles, String content, String sendTime) {
        List<String> to = numbers(mobiles);
        if (content == null || content.isEmpty()) return fail("请填写短信内容");
        if (to.isEmpty()) return fail("收信人不能为空，请选择至少一个收信人");
        LocalDateTime at = LocalDateTime.now();
        if (sendTime != null && !sendTime.isEmpty()) {
            try {
                at = LocalDateTime.parse(sendTime, TIME);
            } catch (DateTimeParseException e) {
                return fail("定时发送时间格式不正确");
            }
        }
        int points = cost(content) * to.size();
        if (u.points < points) return fail("您的短信余额不足，本次需要" + points + "条，剩余" + u.points + "条");
        takePoints(u, points, "群发短信");
        Task t = new Task();
        t.id = nextId++;
        t.user = u.username;
        t.mobiles = to;
        t.content = content;
        t.cost = points;
        t.createTime = now();
        t.sendAt = at;
        t.sendTime = at.format(TIME);
        tasks.add(t);
        releaseDue();
        if (t.issend.equals("0")) log("timed send " + t.id + " of " + u.username + " waits until " + t.sendTime);
        return ok(t.issend.equals("0") ? "定时发送已提交" : "发送成功", remain(u));
    }

    /** SendPubMsg: mobiles, templateid, signid (content is rebuilt from the stored sign and template). */
    private String pubSend(User u, Map<String, String> p) {
        Template t = null;
        for (Template x : templates) if (x.user.equals(u.username) && String.valueOf(x.id).equals(p.get("templateid"))) t = x;
        Sign s = sign(u, parseInt(p.get("signid"), 0));
        if (t == null || !t.isaudit.equals("1")) return fail("请选择审核通过的模板");
        if (s == null || !s.isaudit.equals("1")) return fail("请选择审核通过的签名");
        return massSend(u, p.get("mobiles"), "【" + s.sign + "】" + t.content, "");
    }

    /** Hands every task whose time has come to the send log (Issend "1": handed on; no delivery report ever comes). */
    private void releaseDue() {
        LocalDateTime now = LocalDateTime.now();
        for (Task t : tasks)
            if (t.issend.equals("0") && !t.sendAt.isAfter(now)) {
                t.issend = "1";
                send("mass", t.user, t.mobiles, t.content);
            }
    }

    private Map<String, Object> taskRow(Task t) {
        return row("TaskID", t.id, "CreateTime", t.createTime, "SendTime", t.sendTime, "Mobiles", String.join(",", t.mobiles),
                "MsgCount", t.mobiles.size(), "MsgContent", t.content, "Issend", t.issend, "points", t.cost);
    }

    /** msgTest/ (DxTest): action=testMsgS, mobile, timestamp (s), secretValue = MD5(AUTH_KEY + timestamp) upper-case; {status, msg}. */
    private String msgTest(Map<String, String> p) {
        String mobile = number(p.getOrDefault("mobile", "")), ts = p.getOrDefault("timestamp", "");
        if (!"testMsgS".equals(p.get("action"))) return null;
        long age = Math.abs(System.currentTimeMillis() / 1000 - parseLong(ts));
        if (age > 300 || !md5(AUTH_KEY + ts).equals(p.get("secretValue"))) return status("0", "校验失败");
        if (mobile.isEmpty()) return status("0", "手机号不能为空");
        LocalDateTime last = msgTests.get(mobile), now = LocalDateTime.now();
        if (last != null && now.isBefore(last.plusSeconds(60))) return status("2", "您发送得太频繁了，请60秒后再试");
        msgTests.put(mobile, now);
        send("msgtest", null, List.of(mobile), "这是一条短信测试消息，收到即表示短信通道正常。");
        return status("1", "发送成功");
    }

    private static String status(String status, String msg) {
        return JSON.toJSONString(row("status", status, "msg", msg));
    }

    // ---------------------------------------------------------------- billing and sign-in

    private Order newOrder(User u, int plan, String payType) {
        Order o = new Order();
        o.id = nextId++;
        o.user = u.username;
        o.plan = plan;
        o.payType = payType;
        o.createTime = now();
        o.orderid = "GJ" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
        orders.add(o);
        return o;
    }

    /** CreateOrder: rechargeType (plan code), payType wechat|alipay; an unpaid order, Data the fields the pay SDK takes. */
    private String createOrder(User u, Map<String, String> p) {
        int plan = parseInt(p.get("rechargeType"), 0);
        String payType = p.getOrDefault("payType", "");
        if (!PLANS.containsKey(plan)) return fail("套餐不存在");
        if (!payType.equals("wechat") && !payType.equals("alipay")) return fail("支付方式不正确");
        Order o = newOrder(u, plan, payType);
        String body = PLANS.get(plan)[0] + "条短信";
        log("order " + o.orderid + " for " + u.username + ": " + body + " " + PLANS.get(plan)[1] + "元 via " + payType + " (unpaid)");
        if (payType.equals("alipay")) {
            String biz = JSON.toJSONString(row("out_trade_no", o.orderid, "total_amount", PLANS.get(plan)[1] + ".00", "subject", body,
                    "product_code", "QUICK_MSECURITY_PAY"));
            // The order string has no sign or sign_type field, both of which Alipay app pay
            // requires, so the Alipay SDK cannot complete a payment with it.
            String info = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + URLEncoder.encode(now(), StandardCharsets.UTF_8) + "&version=1.0";
            return ok("下单成功", row("orderid", o.orderid, "orderInfo", info));
        }
        // WeChat app pay: sign = upper-case MD5 of the sorted fields joined as k=v&..&key=API key.
        Map<String, Object> w = row("appid", "YOUR_WECHAT_APP_ID", "noncestr", md5(o.orderid + random.nextLong()), "package", "Sign=WXPay",
                "partnerid", "YOUR_WECHAT_PARTNER_ID", "prepayid", "wx" + o.orderid, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signText = new TreeMap<>(w).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        Map<String, Object> data = row("orderid", o.orderid);
        data.putAll(w);
        data.put("sign", md5(signText + "&key=YOUR_WECHAT_API_KEY"));
        return ok("下单成功", data);
    }

    private Map<String, Object> orderRow(Order o) {
        return row("id", o.id, "orderid", o.orderid, "pay_body", PLANS.get(o.plan)[0] + "条短信", "money", PLANS.get(o.plan)[1],
                "action_time", o.paid ? o.payTime : o.createTime, "paytype", o.payType, "ispay", o.paid ? "1" : "0");
    }

    /** MsgSign: once a day, 11 points, only for users with a paid recharge. */
    private String signIn(User u) {
        String today = LocalDate.now().toString();
        if (!u.paid) return fail("本活动仅限充值用户参加，您还未充值过");
        if (u.signInDays.contains(today)) return fail("今日签到成功，请明日再来");
        u.signInDays.add(today);
        u.points += SIGN_IN_POINTS;
        return ok("签到成功，获得" + SIGN_IN_POINTS + "条短信", remain(u));
    }

    // ---------------------------------------------------------------- helpers

    /** {"rows":[...],"total":N} (rows first); filtered by starttime/endtime on timeKey, sorted by sortorder (id order), paged by page/rows. */
    private String page(java.util.stream.Stream<Map<String, Object>> stream, String timeKey, Map<String, String> p) {
        List<Map<String, Object>> all = stream.collect(Collectors.toList());
        if (timeKey != null) {
            String start = normTime(p.get("starttime")), end = normTime(p.get("endtime"));
            all.removeIf(r -> (start != null && r.get(timeKey).toString().compareTo(start) < 0)
                    || (end != null && r.get(timeKey).toString().compareTo(end) > 0));
        }
        if ("desc".equalsIgnoreCase(p.get("sortorder"))) newestFirst(all);
        int page = parseInt(p.get("page"), 0), size = parseInt(p.get("rows"), 0);
        List<Map<String, Object>> rows = all;
        if (page > 0 && size > 0) rows = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        return ok("", rows(rows, all.size()));
    }

    /** "2020/1/01 00:00:00" or "2020-01-01 00:00:00" as "yyyy-MM-dd HH:mm:ss", null when absent or unreadable. */
    static String normTime(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy[-][/]M[-][/]d H:m:s")).format(TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Records are kept in the order they were made, so reversing puts the newest first. */
    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** A JSON object parameter (single quotes allowed, as the app builds some), or null. */
    static JSONObject object(String s) {
        try {
            return s == null ? null : JSON.parseObject(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String rows(List<Map<String, Object>> rows, int total) {
        return JSON.toJSONString(row("rows", rows, "total", total));
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Success reply; Data is JSON text when given a map or list (callers parse it again), else the string itself. */
    static String ok(String msg, Object data) {
        return JSON.toJSONString(row("Success", true, "Msg", msg, "Data", data instanceof String ? data : JSON.toJSONString(data)));
    }

    static String fail(String msg) {
        return JSON.toJSONString(row("Success", false, "Msg", msg, "Data", ""));
    }

    private void send(String kind, String username, List<String> mobiles, String text) {
        SendRecord r = new SendRecord(kind, username, mobiles, text, now());
        sendLog.add(r);
        log("WOULD SEND " + r);
    }

    private static void log(String line) {
        System.out.println("[GuaJiApi] " + line);
    }

    private String newToken() {
        return md5("token" + random.nextLong() + System.nanoTime());
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static List<Integer> ids(String s) {
        return s == null ? List.of() : Arrays.stream(s.split(",")).map(x -> parseInt(x, -1)).collect(Collectors.toList());
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String resource(String name) {
        try (InputStream in = GuaJiServer.class.getResourceAsStream("/guajiapi/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource guajiapi/" + name + " (stubs/resources must be on the classpath)");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
