// Stand-in for the hospital's server (the app's API backend), which can't be had here: a small
// HTTP server on 127.0.0.1 with in-memory state seeded from seed.json beside this file.
package com.midavia.ehospital.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers every endpoint of ApiClient and AppSession with the envelope {code, msg, data, token}.
 * Calls that need a login read the "token" header; a missing or unknown one answers HTTP 403.
 * A run reads the SMS codes it sends with {@link #lastSmsCode(String)}, as the phone would.
 */
public class BackendStub {

    private static final long SMS_TTL_MS = 5 * 60_000L;
    private static final long SMS_INTERVAL_MS = 60_000L;
    private static final long CANCEL_VERIFIED_MS = 10 * 60_000L;
    private static final int YIPU_PAGE_SIZE = 20;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();          // token -> user id
    private final Map<String, Sms> smsCodes = new HashMap<>();           // type:phone -> code
    private final Map<String, String> lastSms = new HashMap<>();         // phone -> last code texted
    private final Map<String, Long> cancelVerified = new HashMap<>();    // user id -> valid until
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> feedback = new HashMap<>();  // user id -> texts
    private int nextId = 5000;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private static final class Sms {
        final String code;
        final long sentAt;

        Sms(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** Thrown by a handler: answered as the envelope code with msg, or as that HTTP status. */
    private static final class Answer extends RuntimeException {
        final int code;
        final boolean http;

        Answer(int code, String msg, boolean http) {
            super(msg);
            this.code = code;
            this.http = http;
        }
    }

    public BackendStub() {
        try (InputStream in = BackendStub.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        long now = System.currentTimeMillis();
        for (JsonElement consult : db.getAsJsonArray("consults")) {
            JsonObject c = consult.getAsJsonObject();
            long start = now - c.get("startedMinutesAgo").getAsLong() * 60_000L;
            c.addProperty("endsAt", start + c.get("durationMinutes").getAsLong() * 60_000L);
        }
    }

    /** Starts on a free port of 127.0.0.1; returns the base URL, ending with '/'. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The last SMS code texted to this phone, whatever its purpose; null if none. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The IM server's report of a message the patient sent in an online consultation. */
    public synchronized void recordConsultMessage(String consultId) {
        JsonObject c = find(db.getAsJsonArray("consults"), "id", consultId);
        c.addProperty("sent", c.get("sent").getAsInt() + 1);
    }

    /** The doctor's side: 2 accepts the consultation, 3 ends it. */
    public synchronized void setConsultStatus(String consultId, int status) {
        find(db.getAsJsonArray("consults"), "id", consultId).addProperty("status", status);
    }

    /** A copy of the account registered under this phone, or null (e.g. after cancellation). */
    public synchronized JsonObject accountOf(String phone) {
        JsonObject a = accountByPhone(phone);
        return a == null ? null : a.deepCopy();
    }

    /** Feedback texts the account under this phone has sent. */
    public synchronized List<String> feedbackOf(String phone) {
        JsonObject a = accountByPhone(phone);
        List<String> list = a == null ? null : feedback.get(str(a, "id"));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            String userId = token == null ? null : tokens.get(token);
            try {
                if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                    out = files.get(path.substring(6));
                    type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
                } else if (path.startsWith("pages/") && db.getAsJsonObject("pages").has(path.substring(6))) {
                    out = str(db.getAsJsonObject("pages"), path.substring(6)).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (path.equals("ebasic/api/tencent/user/tencentcaptcha/captcha")) {
                    // The slider captcha: sliding to the end hands a passed result to the app's bridge.
                    out = str(db.getAsJsonObject("pages"), "captcha.html")
                            .replace("TICKET", UUID.randomUUID().toString()).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    JsonObject answer = route(path, p, userId, token, contentType, body);
                    if (!answer.has("token") && userId != null) {
                        answer.addProperty("token", token);
                    }
                    out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Answer a) {
                if (a.http) {
                    status = a.code;
                }
                out = gson.toJson(envelope(a.code, a.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, Map<String, String> p, String userId, String token,
                             String contentType, byte[] body) {
        switch (path) {
            // -- accounts --
            case "sms/send": return sendSms(p, userId);
            case "sms/verify": return verifySms(p, login(userId));
            case "user/register": return register(p);
            case "user/resetPassword": return resetPassword(p);
            case "user/loginByPassword": return loginByPassword(p);
            case "user/loginByCode": return loginByCode(p);
            case "user/info": return ok(userInfo(account(login(userId))));
            case "user/update": return updateProfile(p, account(login(userId)));
            case "user/avatar": return uploadAvatar(contentType, body, account(login(userId)));
            case "user/changePhone": return changePhone(p, account(login(userId)));
            case "user/changePassword": return changePassword(p, account(login(userId)), token);
            case "user/cancel": return cancelAccount(p, login(userId));
            case "feedback/submit": return submitFeedback(p, login(userId));
            case "remind/get": return remindSetting(account(login(userId)));
            case "remind/update": return updateRemind(p, account(login(userId)));
            // -- agreements --
            case "agreement/get": return ok(agreement(p.get("code")));
            case "agreement/update": return agreementUpdate(optional(userId, token));
            case "agreement/agree": return agree(p, account(login(userId)));
            // -- messages --
            case "message/page": return messagePage(p, login(userId));
            case "message/list": return messageList(p, login(userId));
            case "message/read": return markRead(p, login(userId));
            case "message/readAll": return markAllRead(login(userId));
            case "message/delete": return deleteMessage(p, login(userId));
            // -- app, content, functions --
            case "app/version": return appVersion(p);
            case "share/qrcode": return shareQrCode();
            case "uniapp/list": return listOrEmpty(resolveAll(db.getAsJsonArray("uniApps")), "暂无小程序");
            case "uniapp/info": return ok(resolve(find(db.getAsJsonArray("uniApps"), "functionName", p.get("funcName"))));
            case "home/banners": return ok(resolveAll(db.getAsJsonArray("banners")));
            case "home/functions": return listOrEmpty(resolveAll(byType("functions", p)), "暂无功能");
            case "function/groups": return listOrEmpty(resolveAll(byType("groups", p)), "暂无功能");
            case "home/recommend": return listOrEmpty(resolveAll(byType("recommend", p)), "暂无推荐");
            case "me/functions": return listOrEmpty(resolveAll(byType("meFunctions", p)), "暂无功能");
            case "home/groups": return homeGroups(p);
            case "home/doctors": return myDoctors(optional(userId, token));
            case "marquee/list": return marquee(p);
            case "news/headlines": return yipuList(p, 0, 10);
            case "yipu/tabs": return yipuTabs(p);
            case "yipu/list": return yipuList(p, num(p, "page"), YIPU_PAGE_SIZE);
            case "yipu/video": return yipuVideo(p);
            // -- care --
            case "aiguide/url": return aiGuideUrl(p, login(userId));
            case "ball/unread": return ballUnread(login(userId));
            case "patient/list": return patients(login(userId));
            case "consult/info": return consultInfo(consult(p, login(userId)));
            case "consult/details": return consultDetails(consult(p, login(userId)));
            default: throw new Answer(404, "接口不存在", true);
        }
    }

    // ---- accounts ----

    private String login(String userId) {
        if (userId == null) {
            throw new Answer(403, "登录已失效", true);
        }
        return userId;
    }

    /** Anonymous without a token; a token that is no longer valid still answers 403. */
    private String optional(String userId, String token) {
        return token == null || token.isEmpty() ? null : login(userId);
    }

    private JsonObject account(String userId) {
        return find(db.getAsJsonArray("accounts"), "id", userId);
    }

    private JsonObject accountByPhone(String phone) {
        return find(db.getAsJsonArray("accounts"), "phone", phone);
    }

    private JsonObject sendSms(Map<String, String> p, String userId) {
        if (!captchaPassed(p)) {
            return fail("请先完成安全验证");
        }
        int type = num(p, "type");
        String phone = checkPhone(p.get("phone"));
        boolean registered = accountByPhone(phone) != null;
        switch (type) {
            case 0:
                if (registered) return fail("该手机号已注册");
                break;
            case 2:
            case 6:
                if (!registered) return fail("该手机号未注册");
                break;
            case 3:
                login(userId);
                if (registered) return fail("该手机号已被使用");
                break;
            case 99:
                if (!phone.equals(str(account(login(userId)), "phone"))) return fail("手机号与当前账号不符");
                break;
            default:
                return fail("不支持的验证码类型");
        }
        String key = type + ":" + phone;
        Sms last = smsCodes.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < SMS_INTERVAL_MS) {
            return fail("验证码发送过于频繁，请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(key, new Sms(code, now));
        lastSms.put(phone, code);
        return envelope(200, "验证码已发送", null);
    }

    /** The slider captcha's result the app passes on: ret 0 with a ticket. */
    private boolean captchaPassed(Map<String, String> p) {
        JsonObject captcha = parseJson(p.get("captcha"));
        return captcha != null && captcha.has("ret") && captcha.get("ret").getAsInt() == 0
                && !str(captcha, "ticket").isEmpty();
    }

    /** Consumes the code sent for this purpose and phone, or throws the reason it fails. */
    private void useSmsCode(int type, String phone, String code) {
        Sms sms = smsCodes.get(type + ":" + phone);
        if (sms == null || code == null || !sms.code.equals(code.trim())) {
            throw new Answer(400, "验证码错误", false);
        }
        smsCodes.remove(type + ":" + phone);
        if (System.currentTimeMillis() - sms.sentAt > SMS_TTL_MS) {
            throw new Answer(400, "验证码已过期，请重新获取", false);
        }
    }

    private JsonObject verifySms(Map<String, String> p, String userId) {
        int type = num(p, "type");
        if (type != 99) {
            return fail("不支持的验证码类型");
        }
        if (!str(account(userId), "phone").equals(p.get("phone"))) {
            return fail("手机号与当前账号不符");
        }
        useSmsCode(type, p.get("phone"), p.get("code"));
        cancelVerified.put(userId, System.currentTimeMillis() + CANCEL_VERIFIED_MS);
        return envelope(200, "验证通过", null);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = checkPhone(p.get("phone"));
        String password = checkPassword(p.get("password"));
        if (accountByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        useSmsCode(0, phone, p.get("code"));
        JsonObject a = new JsonObject();
        String id = "u" + nextId++;
        a.addProperty("id", id);
        a.addProperty("phone", phone);
        a.addProperty("password", password);
        a.addProperty("name", "");
        a.addProperty("nickName", "用户" + phone.substring(7));
        a.addProperty("sex", "");
        a.addProperty("birthday", "");
        a.addProperty("icon", "");
        a.addProperty("yxToken", UUID.randomUUID().toString());
        a.addProperty("needYxLogin", true);
        a.addProperty("consultRemind", 1);
        a.addProperty("clinicRemind", 1);
        // Registering means agreeing to the agreements as they stand.
        JsonObject agreed = new JsonObject();
        for (JsonElement e : db.getAsJsonArray("agreements")) {
            agreed.addProperty(str(e.getAsJsonObject(), "serviceType"), e.getAsJsonObject().get("version").getAsInt());
        }
        a.add("agreed", agreed);
        db.getAsJsonArray("accounts").add(a);
        return envelope(200, "注册成功", null);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String phone = checkPhone(p.get("phone"));
        String password = checkPassword(p.get("password"));
        if (!password.equals(p.get("confirmPassword"))) {
            return fail("两次输入的密码不一致");
        }
        JsonObject a = accountByPhone(phone);
        if (a == null) {
            return fail("该手机号未注册");
        }
        useSmsCode(2, phone, p.get("code"));
        a.addProperty("password", password);
        dropSessions(str(a, "id"), null);
        return envelope(200, "密码已重置", null);
    }

    private JsonObject loginByPassword(Map<String, String> p) {
        if (!captchaPassed(p)) {
            return fail("请先完成安全验证");
        }
        JsonObject a = accountByPhone(p.get("phone"));
        if (a == null || !str(a, "password").equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        return newSession(a);
    }

    private JsonObject loginByCode(Map<String, String> p) {
        if (num(p, "type") != 6) {
            return fail("不支持的验证码类型");
        }
        JsonObject a = accountByPhone(p.get("phone"));
        if (a == null) {
            return fail("该手机号未注册");
        }
        useSmsCode(6, str(a, "phone"), p.get("code"));
        return newSession(a);
    }

    /** One session per account: a new login ends the one before. */
    private JsonObject newSession(JsonObject a) {
        String id = str(a, "id");
        dropSessions(id, null);
        String token = UUID.randomUUID().toString();
        tokens.put(token, id);
        JsonObject answer = ok(userInfo(a));
        answer.addProperty("token", token);
        return answer;
    }

    private void dropSessions(String userId, String keep) {
        tokens.entrySet().removeIf(e -> e.getValue().equals(userId) && !e.getKey().equals(keep));
    }

    private JsonObject userInfo(JsonObject a) {
        JsonObject hospital = db.getAsJsonObject("hospital");
        JsonObject u = new JsonObject();
        u.addProperty("id", str(a, "id"));
        u.addProperty("name", str(a, "name"));
        u.addProperty("nickName", str(a, "nickName"));
        u.addProperty("phone", str(a, "phone"));
        u.addProperty("phoneTm", mask(str(a, "phone"), 3, 4));
        u.addProperty("yxToken", str(a, "yxToken"));
        u.addProperty("hospitalId", str(hospital, "id"));
        u.addProperty("hospitalName", str(hospital, "name"));
        u.addProperty("defaultOrgCode", str(hospital, "orgCode"));
        u.addProperty("icon", str(a, "icon"));
        u.addProperty("birthday", str(a, "birthday"));
        u.addProperty("sex", str(a, "sex"));
        u.addProperty("needYxLoginFlag", a.get("needYxLogin").getAsBoolean());
        return u;
    }

    private JsonObject updateProfile(Map<String, String> p, JsonObject a) {
        String birthday = p.getOrDefault("birthday", "");
        String sex = p.getOrDefault("sex", "");
        String nickname = p.getOrDefault("nickname", "").trim();
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("生日格式不正确");
        if (!sex.isEmpty() && !sex.equals("男") && !sex.equals("女")) return fail("性别不正确");
        if (nickname.length() > 16) return fail("昵称不能超过16个字");
        if (!birthday.isEmpty()) a.addProperty("birthday", birthday);
        if (!sex.isEmpty()) a.addProperty("sex", sex);
        if (!nickname.isEmpty()) a.addProperty("nickName", nickname);
        return envelope(200, "修改成功", null);
    }

    private JsonObject uploadAvatar(String contentType, byte[] body, JsonObject a) {
        byte[] image = multipartFile(contentType, body, "file");
        if (image == null || image.length == 0) {
            return fail("请选择图片");
        }
        String name = "avatar_" + str(a, "id") + "_" + nextId++ + ".jpg";
        files.put(name, image);
        a.addProperty("icon", baseUrl + "files/" + name);
        return envelope(200, "上传成功", new JsonPrimitive(str(a, "icon")));
    }

    private JsonObject changePhone(Map<String, String> p, JsonObject a) {
        String phone = checkPhone(p.get("phone"));
        if (accountByPhone(phone) != null) {
            return fail("该手机号已被使用");
        }
        useSmsCode(3, phone, p.get("code"));
        a.addProperty("phone", phone);
        return envelope(200, "修改成功", null);
    }

    private JsonObject changePassword(Map<String, String> p, JsonObject a, String token) {
        if (!str(a, "password").equals(p.get("oldPassword"))) {
            return fail("原密码错误");
        }
        String password = checkPassword(p.get("newPassword"));
        if (password.equals(p.get("oldPassword"))) {
            return fail("新密码不能与原密码相同");
        }
        a.addProperty("password", password);
        dropSessions(str(a, "id"), token);
        return envelope(200, "修改成功", null);
    }

    private JsonObject cancelAccount(Map<String, String> p, String userId) {
        Long until = cancelVerified.get(userId);
        if (until == null || until < System.currentTimeMillis()) {
            return fail("请先完成短信验证");
        }
        if (p.getOrDefault("reason", "").trim().isEmpty()) {
            return fail("请填写注销原因");
        }
        cancelVerified.remove(userId);
        removeWhere(db.getAsJsonArray("accounts"), "id", userId);
        removeWhere(db.getAsJsonArray("messages"), "userId", userId);
        removeWhere(db.getAsJsonArray("patients"), "userId", userId);
        removeWhere(db.getAsJsonArray("consults"), "userId", userId);
        removeWhere(db.getAsJsonArray("visits"), "userId", userId);
        dropSessions(userId, null);
        return envelope(200, "账号已注销", null);
    }

    private JsonObject submitFeedback(Map<String, String> p, String userId) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) return fail("请填写反馈内容");
        if (content.length() > 500) return fail("反馈内容不能超过500字");
        feedback.computeIfAbsent(userId, k -> new ArrayList<>()).add(content);
        return envelope(200, "成功", new JsonPrimitive("感谢您的反馈"));
    }

    private JsonObject remindSetting(JsonObject a) {
        JsonObject r = new JsonObject();
        r.add("consultRemind", a.get("consultRemind"));
        r.add("clinicRemind", a.get("clinicRemind"));
        return ok(r);
    }

    private JsonObject updateRemind(Map<String, String> p, JsonObject a) {
        int consult = num(p, "consultRemind");
        int clinic = num(p, "clinicRemind");
        if ((consult != 0 && consult != 1) || (clinic != 0 && clinic != 1)) {
            return fail("设置值不正确");
        }
        a.addProperty("consultRemind", consult);
        a.addProperty("clinicRemind", clinic);
        return envelope(200, "设置成功", null);
    }

    // ---- agreements ----

    private JsonObject agreement(String code) {
        JsonObject g = find(db.getAsJsonArray("agreements"), "serviceType", code);
        if (g == null) {
            return null;
        }
        JsonObject out = g.deepCopy();
        out.remove("version");
        return out;
    }

    /** The agreements changed since this user last agreed to them. */
    private JsonObject agreementUpdate(String userId) {
        if (userId == null) {
            return envelope(204, "未登录", null);
        }
        JsonObject agreed = account(userId).getAsJsonObject("agreed");
        JsonObject data = new JsonObject();
        String[][] kinds = {{"u_service_agreement", "uServiceAgreement"}, {"u_privacy_policy", "uPrivacyPolicy"}};
        for (String[] kind : kinds) {
            JsonObject g = find(db.getAsJsonArray("agreements"), "serviceType", kind[0]);
            int seen = agreed.has(kind[0]) ? agreed.get(kind[0]).getAsInt() : 0;
            if (g != null && g.get("version").getAsInt() > seen) {
                data.add(kind[1], agreement(kind[0]));
            }
        }
        return ok(data);
    }

    private JsonObject agree(Map<String, String> p, JsonObject a) {
        JsonObject g = find(db.getAsJsonArray("agreements"), "serviceType", p.get("serviceType"));
        if (g == null) {
            return fail("协议不存在");
        }
        a.getAsJsonObject("agreed").add(p.get("serviceType"), g.get("version"));
        return envelope(200, "成功", null);
    }

    // ---- messages ----

    private List<JsonObject> messagesOf(String userId, String status, String hospitalId, String msgType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "userId").equals(userId)
                    && (status == null || status.isEmpty() || str(m, "status").equals(status))
                    && (hospitalId == null || hospitalId.isEmpty() || str(m, "hospitalId").equals(hospitalId))
                    && (msgType == null || msgType.isEmpty() || str(m, "msgType").equals(msgType))) {
                list.add(m);
            }
        }
        return list;
    }

    private JsonArray publicMessages(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.add("title", m.get("title"));
            o.add("content", m.get("content"));
            o.add("status", m.get("status"));
            out.add(o);
        }
        return out;
    }

    private JsonObject messagePage(Map<String, String> p, String userId) {
        int page = Math.max(1, num(p, "page"));
        int size = Math.max(1, num(p, "size"));
        List<JsonObject> all = messagesOf(userId, p.get("status"), p.get("hospitalId"), null);
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return envelope(204, "暂无消息", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("unRead", messagesOf(userId, "0", p.get("hospitalId"), null).size());
        data.add("data", publicMessages(all.subList(from, Math.min(all.size(), from + size))));
        return ok(data);
    }

    private JsonObject messageList(Map<String, String> p, String userId) {
        JsonObject data = new JsonObject();
        data.addProperty("unRead", messagesOf(userId, "0", null, p.get("msgType")).size());
        data.add("msgList", publicMessages(messagesOf(userId, p.get("status"), null, p.get("msgType"))));
        return ok(data);
    }

    private JsonObject ownMessage(Map<String, String> p, String userId) {
        JsonObject m = find(db.getAsJsonArray("messages"), "id", p.get("id"));
        if (m == null || !str(m, "userId").equals(userId)) {
            throw new Answer(404, "消息不存在", false);
        }
        return m;
    }

    private JsonObject markRead(Map<String, String> p, String userId) {
        ownMessage(p, userId).addProperty("status", 1);
        return envelope(200, "成功", null);
    }

    private JsonObject markAllRead(String userId) {
        for (JsonObject m : messagesOf(userId, "0", null, null)) {
            m.addProperty("status", 1);
        }
        return envelope(200, "成功", null);
    }

    private JsonObject deleteMessage(Map<String, String> p, String userId) {
        removeWhere(db.getAsJsonArray("messages"), "id", str(ownMessage(p, userId), "id"));
        return envelope(200, "删除成功", null);
    }

    // ---- app and content ----

    private JsonObject appVersion(Map<String, String> p) {
        JsonObject v = db.getAsJsonObject("appVersion");
        int current = num(p, "versionCode");
        if (current >= v.get("versionCode").getAsInt()) {
            return envelope(204, "已是最新版本", null);
        }
        JsonObject info = new JsonObject();
        info.add("version", v.get("version"));
        info.add("versionSize", v.get("versionSize"));
        info.addProperty("downloadUrl", url(str(v, "downloadUrl")));
        info.add("versionIntro", v.get("versionIntro"));
        info.addProperty("compelUpdate", current < v.get("minVersionCode").getAsInt() ? 1 : 0);
        return ok(info);
    }

    /** A QR code of the download page, drawn once and served from files/. */
    private JsonObject shareQrCode() {
        if (!files.containsKey("share_qr.png")) {
            try {
                BitMatrix m = new QRCodeWriter().encode(url(str(db.getAsJsonObject("appVersion"), "downloadUrl")),
                        BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) {
                    for (int y = 0; y < m.getHeight(); y++) {
                        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                files.put("share_qr.png", png.toByteArray());
            } catch (Exception e) {
                return envelope(500, "二维码生成失败", null);
            }
        }
        JsonObject answer = envelope(200, "成功", null);
        answer.addProperty("code", "200");
        answer.addProperty("data", baseUrl + "files/share_qr.png");
        return answer;
    }

    private JsonArray byType(String key, Map<String, String> p) {
        JsonObject byType = db.getAsJsonObject(key);
        String type = p.getOrDefault("type", "");
        return byType.has(type) ? byType.getAsJsonArray(type) : new JsonArray();
    }

    private JsonObject homeGroups(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.add("commonList", resolveAll(byType("functions", p)));
        data.add("groupList", resolveAll(byType("groups", p)));
        return ok(data);
    }

    /** The doctors of this user's consultations. */
    private JsonObject myDoctors(String userId) {
        JsonArray out = new JsonArray();
        if (userId != null) {
            for (JsonElement e : db.getAsJsonArray("consults")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "userId").equals(userId) && find(out, "doctorId", str(c, "doctorId")) == null) {
                    out.add(resolve(find(db.getAsJsonArray("doctors"), "doctorId", str(c, "doctorId"))));
                }
            }
        }
        return listOrEmpty(out, "暂无医生");
    }

    private JsonObject marquee(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("marquee")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "type").equals(p.get("type")) && str(m, "position").equals(p.get("position"))) {
                JsonObject item = new JsonObject();
                item.add("content", m.get("content"));
                out.add(item);
            }
        }
        // This answer's code is text.
        JsonObject answer = out.size() == 0 ? envelope(204, "暂无公告", null) : ok(out);
        answer.addProperty("code", String.valueOf(answer.get("code").getAsInt()));
        return answer;
    }

    private JsonObject yipuTabs(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("yipuTabs")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "channelId").equals(p.get("channelId"))) {
                JsonObject tab = new JsonObject();
                tab.add("name", t.get("name"));
                tab.add("sortNum", t.get("sortNum"));
                out.add(tab);
            }
        }
        return results(out);
    }

    private JsonObject yipuList(Map<String, String> p, int page, int size) {
        JsonArray out = new JsonArray();
        int index = 0;
        for (JsonElement e : db.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "channelId").equals(p.get("channelId")) && str(a, "sortNum").equals(p.get("sortNum"))
                    && index++ >= page * size && out.size() < size) {
                JsonObject item = resolve(a);
                item.remove("videoUrl");
                out.add(item);
            }
        }
        return results(out);
    }

    private JsonObject yipuVideo(Map<String, String> p) {
        JsonObject a = find(db.getAsJsonArray("articles"), "id", p.get("id"));
        if (a == null || !"video".equals(str(a, "dataType"))) {
            throw new Answer(404, "视频不存在", true);
        }
        JsonObject v = new JsonObject();
        v.add("id", a.get("id"));
        v.add("title", a.get("title"));
        v.addProperty("videoUrl", url(str(a, "videoUrl")));
        v.addProperty("coverUrl", url(str(a, "coverUrl")));
        return v;
    }

    private JsonObject results(JsonArray list) {
        JsonObject answer = envelope(200, "成功", null);
        answer.add("results", list);
        return answer;
    }

    // ---- care ----

    private JsonObject aiGuideUrl(Map<String, String> p, String userId) {
        if (!userId.equals(p.get("userId"))) {
            return fail("用户不匹配");
        }
        return envelope(200, "成功", new JsonPrimitive(baseUrl + "pages/guide.html?userId=" + userId));
    }

    private JsonObject ballUnread(String userId) {
        int consulting = 0;
        for (JsonElement e : db.getAsJsonArray("consults")) {
            JsonObject c = e.getAsJsonObject();
            int status = c.get("status").getAsInt();
            if (str(c, "userId").equals(userId) && (status == 1 || status == 2)) consulting = 1;
        }
        int processing = 0;
        for (JsonElement e : db.getAsJsonArray("visits")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "userId").equals(userId) && "processing".equals(str(v, "status"))) processing = 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("consultingPatient", consulting);
        data.addProperty("processingPatient", processing);
        data.addProperty("unreadCount", messagesOf(userId, "0", null, null).size());
        return ok(data);
    }

    private JsonObject patients(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("patients")) {
            JsonObject pt = e.getAsJsonObject();
            if (str(pt, "userId").equals(userId)) {
                JsonObject o = pt.deepCopy();
                o.remove("userId");
                o.addProperty("idCardTm", mask(str(pt, "idCard"), 4, 4));
                out.add(o);
            }
        }
        return listOrEmpty(out, "暂无就诊人");
    }

    private JsonObject consult(Map<String, String> p, String userId) {
        JsonObject c = find(db.getAsJsonArray("consults"), "id", p.get("consultId"));
        if (c == null || !str(c, "userId").equals(userId)) {
            throw new Answer(404, "咨询不存在", false);
        }
        return c;
    }

    /** Whether the patient may send now, and how many messages and seconds are left (no seconds once no messages are). */
    private JsonObject consultInfo(JsonObject c) {
        int status = c.get("status").getAsInt();
        int limitUser = c.get("limitUser").getAsInt();
        int residue = Math.max(0, c.get("messageLimit").getAsInt() - c.get("sent").getAsInt());
        long seconds = Math.max(0, (c.get("endsAt").getAsLong() - System.currentTimeMillis()) / 1000);
        String msg = "";
        if (status == 1) {
            msg = "等待医生接诊";
        } else if (status != 2) {
            msg = "本次咨询已结束";
        } else if (residue == 0) {
            msg = "您的咨询次数已用完";
        } else if (seconds == 0) {
            msg = "您的咨询时间已到";
        }
        JsonObject info = new JsonObject();
        info.addProperty("limitUser", limitUser);
        info.addProperty("consultStatus", status);
        info.addProperty("flag", msg.isEmpty());
        info.addProperty("msg", msg);
        info.addProperty("residue", residue);
        if (residue > 0) { // with no messages left the time is left out
            info.addProperty("residueTime", String.valueOf(seconds));
        }
        return ok(info);
    }

    private JsonObject consultDetails(JsonObject c) {
        JsonObject doctor = find(db.getAsJsonArray("doctors"), "doctorId", str(c, "doctorId"));
        JsonObject d = new JsonObject();
        d.add("doctorId", c.get("doctorId"));
        d.add("orgCode", doctor.get("orgCode"));
        d.add("doctorName", doctor.get("doctorName"));
        d.add("patientName", c.get("patientName"));
        d.add("description", c.get("description"));
        return ok(d);
    }

    // ---- helpers ----

    private JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private JsonObject ok(JsonElement data) {
        return envelope(200, "成功", data);
    }

    private JsonObject fail(String msg) {
        return envelope(400, msg, null);
    }

    private JsonObject listOrEmpty(JsonArray list, String emptyMsg) {
        return list.size() == 0 ? envelope(204, emptyMsg, null) : ok(list);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static void removeWhere(JsonArray array, String key, String value) {
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            if (value.equals(str(it.next().getAsJsonObject(), key))) {
                it.remove();
            }
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            throw new Answer(400, "参数错误：" + key, false);
        }
    }

    private static String checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Answer(400, "手机号格式不正确", false);
        }
        return phone;
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw new Answer(400, "密码长度应为6-20位", false);
        }
        return password;
    }

    private static String mask(String s, int head, int tail) {
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - tail)).toString();
    }

    /** Seed URLs without a scheme are served by this stand-in. */
    private String url(String path) {
        return path.isEmpty() || path.contains("://") ? path : baseUrl + path;
    }

    private JsonObject resolve(JsonObject o) {
        if (o == null) {
            return null;
        }
        JsonObject out = o.deepCopy();
        for (String key : new String[]{"imageUrl", "icon", "coverUrl", "link", "url", "videoUrl"}) {
            if (out.has(key)) {
                out.addProperty(key, url(str(out, key)));
            }
        }
        if (out.has("forwardUrl") && str(out, "forwardUrl").endsWith(".html")) {
            out.addProperty("forwardUrl", url(str(out, "forwardUrl")));
        }
        if (out.has("functionConfs")) {
            out.add("functionConfs", resolveAll(out.getAsJsonArray("functionConfs")));
        }
        return out;
    }

    private JsonArray resolveAll(JsonArray array) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            out.add(resolve(e.getAsJsonObject()));
        }
        return out;
    }

    private JsonObject parseJson(String text) {
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new Answer(400, "参数错误", false);
            }
        }
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartFile(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                byte[] part = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
