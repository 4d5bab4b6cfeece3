// Stand-in for the app's backend: its in-memory state and rules (SMS gateway, msauth login forms,
// WeChat codes, sessions, user info, courses and their sign-in chain, study reports, feedback,
// account deletion). Every answer is computed from this state and the request.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.backend.FileStore.integer;
import static standin.backend.FileStore.string;

/**
 * Keeps accounts, sessions, SMS and WeChat codes, pending phone binds and feedback in memory,
 * loading the accounts from the seed and reading courses, categories and report settings from it
 * on each request. Each instance method that BackendServer calls is synchronized on this object
 * and returns an answer envelope of code, msg and data. Login has four forms, chosen by kind and
 * bind_key: phone with an SMS code; a WeChat code, which gives a session or, when no phone is
 * bound, a bind_key; bindPhone with that bind_key; and bindWeChat on a live session. Session keys
 * expire token_days ahead, in seconds, and byKey treats a missing or expired key as no session.
 */
final class BackendState {
    static final int OK = 20000, BAD_PARAM = 40000, BAD_SMS = 40001, BAD_WECHAT = 40002,
            TOKEN_EXPIRED = 40003, NOT_FOUND = 40004, DELETED = 40005, CONFLICT = 40006;
    static final String DELETED_MSG = "用户已注销";

    static final class Account {
        long userId, number, vipExpire;
        String cellphone, openId, nickName, childNn, birthday, grade, country, province, city, language, avatar;
        int gender, vipType;
        boolean deleted;
        final Map<Long, long[]> courses = new LinkedHashMap<>(); // course id -> {finished lessons, sign-in time}
    }

    private final JsonObject seed;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Object[]> sessions = new HashMap<>(); // key -> {Account, expire (s)}
    private final Map<String, Object[]> smsCodes = new HashMap<>(); // phone -> {code, expires (ms)}
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> weChatCodes = new HashMap<>(); // code -> openId
    private final Map<String, String> pendingBinds = new HashMap<>(); // bind_key -> openId
    private final List<JsonObject> feedback = new ArrayList<>();
    private long nextUserId = 20001, nextNumber = 890001;
    PrintStream smsLog;

    BackendState(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.userId = o.get("user_id").getAsLong();
            a.number = o.get("number").getAsLong();
            a.cellphone = string(o, "cellphone");
            a.openId = o.has("wechat_open_id") ? o.get("wechat_open_id").getAsString() : null;
            a.nickName = string(o, "nick_name");
            a.childNn = string(o, "child_nn");
            a.gender = integer(o, "gender");
            a.birthday = string(o, "birthday");
            a.grade = string(o, "grade");
            a.country = string(o, "country");
            a.province = string(o, "province");
            a.city = string(o, "city");
            a.language = string(o, "language");
            a.vipType = integer(o, "vip_type");
            a.vipExpire = o.get("vip_expire_time").getAsLong();
            a.avatar = string(o, "avatar_url");
            for (JsonElement c : o.getAsJsonArray("courses")) {
                JsonObject co = c.getAsJsonObject();
                a.courses.put(co.get("id").getAsLong(),
                        new long[]{integer(co, "finished_lessons"), co.get("signin_create_time").getAsLong()});
            }
            accounts.add(a);
        }
    }

    // ---- answers ----

    static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return answer(OK, "success", data);
    }

    static JsonObject error(int code, String msg) {
        return answer(code, msg, null);
    }

    String abs(String path) {
        return path == null || path.isEmpty() || !path.startsWith("/") ? path : base + path;
    }

    // ---- SMS gateway ----

    synchronized JsonObject sendSms(JsonObject body) {
        String phone = string(body, "cellphone");
        if (!phone.matches("1\\d{10}")) return error(BAD_PARAM, "手机号格式错误");
        JsonObject sms = seed.getAsJsonObject("sms");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < sms.get("length").getAsInt(); i++) code.append(random.nextInt(10));
        long ttl = sms.get("ttl_seconds").getAsLong();
        smsCodes.put(phone, new Object[]{code.toString(), System.currentTimeMillis() + ttl * 1000});
        lastSms.put(phone, code.toString());
        if (smsLog != null) smsLog.println("[sms] " + phone + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("expire", ttl);
        return ok(data);
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Null when the code is right (it is then used up), else the error answer. */
    private JsonObject checkSms(String phone, String code) {
        Object[] sent = smsCodes.get(phone);
        if (sent == null || code.isEmpty() || !sent[0].equals(code)) return error(BAD_SMS, "验证码错误");
        smsCodes.remove(phone);
        if ((Long) sent[1] < System.currentTimeMillis()) return error(BAD_SMS, "验证码已过期");
        return null;
    }

    // ---- WeChat ----

    synchronized String weChatCode(String openId) {
        String code = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        weChatCodes.put(code, openId);
        return code;
    }

    // ---- sessions ----

    Account byKey(String key) {
        Object[] s = key == null ? null : sessions.get(key);
        if (s == null || (Long) s[1] < System.currentTimeMillis() / 1000) return null;
        return (Account) s[0];
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) if (phone.equals(a.cellphone)) return a;
        return null;
    }

    private Account byOpenId(String openId) {
        for (Account a : accounts) if (openId.equals(a.openId)) return a;
        return null;
    }

    private Account byUserId(long id) {
        for (Account a : accounts) if (a.userId == id) return a;
        return null;
    }

    private Account newAccount(String phone, String openId) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.number = nextNumber++;
        a.cellphone = phone;
        a.openId = openId;
        a.nickName = phone != null ? phone.substring(0, 3) + "****" + phone.substring(7) : "WeChat user";
        a.childNn = a.birthday = a.grade = a.country = a.province = a.city = a.avatar = "";
        a.language = "zh";
        accounts.add(a);
        return a;
    }

    /** Login data with a new session key for the account. */
    private JsonObject session(Account a) {
        String key = "k" + UUID.randomUUID().toString().replace("-", "");
        long expire = System.currentTimeMillis() / 1000 + seed.get("token_days").getAsLong() * 86400;
        sessions.put(key, new Object[]{a, expire});
        return loginData(key, expire, a.vipExpire, null);
    }

    private static JsonObject loginData(String key, long expire, long expireTime, String bindKey) {
        JsonObject d = new JsonObject();
        d.addProperty("key", key);
        d.addProperty("expire", expire);
        d.addProperty("expire_time", expireTime);
        d.addProperty("bind_key", bindKey);
        return d;
    }

    /** 21xxx: bit 0 set = no phone bound, bit 1 set = no WeChat bound. */
    private static int bits(Account a) {
        return 21000 | (a.cellphone == null || a.cellphone.isEmpty() ? 1 : 0) | (a.openId == null ? 2 : 0);
    }

    // ---- msauth/login in its four forms ----

    synchronized JsonObject login(JsonObject body) {
        int kind = integer(body, "kind");
        String bindKey = string(body, "bind_key");
        if (!"english".equals(string(body, "app"))) return error(BAD_PARAM, "app 参数错误");
        if (kind == 11 && bindKey.isEmpty()) return phoneLogin(body);
        if (kind == 9 && bindKey.isEmpty()) return weChatLogin(body);
        if (kind == 9) return bindWeChat(body, bindKey);
        if (kind == 11) return bindPhone(body, bindKey);
        return error(BAD_PARAM, "kind 参数错误");
    }

    private JsonObject phoneLogin(JsonObject body) {
        String phone = string(body, "cellphone");
        if (!phone.matches("1\\d{10}")) return error(BAD_PARAM, "手机号格式错误");
        JsonObject wrong = checkSms(phone, string(body, "sms_code"));
        if (wrong != null) return wrong;
        Account a = byPhone(phone);
        if (a != null && a.deleted) return error(DELETED, DELETED_MSG);
        if (a == null) a = newAccount(phone, null);
        return answer(bits(a), "登录成功", session(a));
    }

    private JsonObject weChatLogin(JsonObject body) {
        String openId = weChatCodes.remove(string(body, "code"));
        if (openId == null) return error(BAD_WECHAT, "微信授权码无效");
        Account a = byOpenId(openId);
        if (a != null && a.deleted) return error(DELETED, DELETED_MSG);
        if (a != null && a.cellphone != null && !a.cellphone.isEmpty()) return answer(bits(a), "登录成功", session(a));
        String bind = "b" + UUID.randomUUID().toString().replace("-", "");
        pendingBinds.put(bind, openId);
        return answer(21001, "请绑定手机号", loginData(null, 0, 0, bind));
    }

    private JsonObject bindWeChat(JsonObject body, String key) {
        Account a = byKey(key);
        if (a == null) return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
        String openId = weChatCodes.remove(string(body, "code"));
        if (openId == null) return error(BAD_WECHAT, "微信授权码无效");
        Account other = byOpenId(openId);
        if (other != null && other != a) return error(CONFLICT, "该微信已绑定其他账号");
        if (a.openId != null && !a.openId.equals(openId)) return error(CONFLICT, "该账号已绑定其他微信");
        a.openId = openId;
        Object[] s = sessions.get(key);
        return answer(bits(a), "绑定成功", loginData(key, (Long) s[1], a.vipExpire, null));
    }

    private JsonObject bindPhone(JsonObject body, String bindKey) {
        String openId = pendingBinds.get(bindKey);
        if (openId == null) return error(TOKEN_EXPIRED, "绑定已过期，请重新登录");
        String phone = string(body, "cellphone");
        if (!phone.matches("1\\d{10}")) return error(BAD_PARAM, "手机号格式错误");
        Account a = byPhone(phone);
        if (a != null && a.deleted) return error(DELETED, DELETED_MSG);
        if (a != null && a.openId != null && !a.openId.equals(openId)) return error(CONFLICT, "该手机号已绑定其他微信");
        JsonObject wrong = checkSms(phone, string(body, "sms_code"));
        if (wrong != null) return wrong;
        pendingBinds.remove(bindKey);
        if (a == null) a = newAccount(phone, openId);
        a.openId = openId;
        return answer(OK, "绑定成功", session(a));
    }

    synchronized JsonObject logout(String key) {
        if (sessions.remove(key == null ? "" : key) == null) return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
        return ok(new JsonObject());
    }

    // ---- user info ----

    private JsonObject userJson(Account a, String key) {
        JsonObject u = new JsonObject();
        u.addProperty("avatar_url", abs(a.avatar));
        u.addProperty("birthday", a.birthday);
        u.addProperty("cellphone", a.cellphone);
        u.addProperty("child_nn", a.childNn);
        u.addProperty("country", a.country);
        u.addProperty("province", a.province);
        u.addProperty("city", a.city);
        u.addProperty("gender", a.gender);
        u.addProperty("grade", a.grade);
        u.addProperty("language", a.language);
        u.addProperty("nick_name", a.nickName);
        u.addProperty("number", a.number);
        u.addProperty("vip_type", a.vipType);
        u.addProperty("user_id", a.userId);
        u.addProperty("token", key);
        u.addProperty("u_cellphone", a.cellphone);
        u.addProperty("expire", (Long) sessions.get(key)[1]);
        JsonObject data = new JsonObject();
        data.add("user", u);
        return ok(data);
    }

    synchronized JsonObject userInfo(String key) {
        Account a = byKey(key);
        return a == null ? error(TOKEN_EXPIRED, "登录已过期，请重新登录") : userJson(a, key);
    }

    synchronized JsonObject updateUserInfo(String key, JsonObject body) {
        Account a = byKey(key);
        if (a == null) return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
        int gender = integer(body, "gender");
        if (gender < 0 || gender > 2) return error(BAD_PARAM, "性别参数错误");
        String birthday = string(body, "birthday");
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return error(BAD_PARAM, "生日格式错误");
        a.gender = gender;
        if (body.has("avatar_url")) a.avatar = string(body, "avatar_url");
        if (!birthday.isEmpty()) a.birthday = birthday;
        if (body.has("child_nn")) a.childNn = string(body, "child_nn");
        if (body.has("province")) a.province = string(body, "province");
        if (body.has("city")) a.city = string(body, "city");
        if (body.has("grade")) a.grade = string(body, "grade");
        return userJson(a, key);
    }

    // ---- account deletion (privacy module) ----

    synchronized JsonObject unsubscribe(String key) {
        Account a = byKey(key);
        if (a == null) return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
        a.deleted = true;
        return answer(OK, "申请注销成功", new JsonObject());
    }

    // ---- courses ----

    private JsonObject course(long id) {
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject courseJson(JsonObject c, long[] reg) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("course_type", c.get("course_type"));
        o.add("vip_type", c.get("vip_type"));
        JsonObject content = new JsonObject();
        JsonArray level = new JsonArray();
        level.add(abs(string(c, "level_image")));
        content.add("level_image", level);
        o.add("content", content);
        o.add("title", c.get("title"));
        o.add("total_lesson", c.get("total_lesson"));
        JsonArray covers = new JsonArray();
        covers.add(abs(string(c, "cover")));
        o.add("horizontal_covers", covers);
        o.addProperty("finished_lessons", reg == null ? 0 : reg[0]);
        o.addProperty("signin_create_time", reg == null ? 0 : reg[1]);
        return o;
    }

    synchronized JsonObject courseList(String key, Map<String, String> q) {
        int signIn, page, size;
        try {
            signIn = Integer.parseInt(q.getOrDefault("sign_in", "0"));
            page = Integer.parseInt(q.getOrDefault("page", "1"));
            size = Integer.parseInt(q.getOrDefault("size", "10"));
        } catch (NumberFormatException e) {
            return error(BAD_PARAM, "参数错误");
        }
        if (page < 1 || size < 1 || size > 100 || signIn < 0 || signIn > 1) return error(BAD_PARAM, "参数错误");
        boolean withChapters = !"2".equals(q.get("have_chapters"));
        List<JsonObject> list = new ArrayList<>();
        if (signIn == 1) {
            Account a = byKey(key);
            if (a == null) return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
            for (Map.Entry<Long, long[]> r : a.courses.entrySet()) {
                JsonObject c = course(r.getKey());
                if (c != null && (!withChapters || integer(c, "total_lesson") > 0)) list.add(courseJson(c, r.getValue()));
            }
        } else {
            for (JsonElement e : seed.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (!withChapters || integer(c, "total_lesson") > 0) list.add(courseJson(c, null));
            }
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) pageItems.add(list.get(i));
        JsonObject data = new JsonObject();
        data.add("course_list", pageItems);
        data.addProperty("total", list.size());
        return ok(data);
    }

    synchronized JsonObject category(Map<String, String> q) {
        String type = q.getOrDefault("course_type", ""), key = q.getOrDefault("category_key", "");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (string(c, "course_type").equals(type) && string(c, "category_key").equals(key)) {
                JsonObject data = new JsonObject();
                data.add("category_share_chare", c.get("share_char"));
                return ok(data);
            }
        }
        return error(NOT_FOUND, "分类不存在");
    }

    synchronized JsonObject categoryGroupTerm(Map<String, String> q) {
        String share = q.getOrDefault("share_char", "");
        JsonArray items = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            if (!string(cat, "share_char").equals(share)) continue;
            for (JsonElement ce : seed.getAsJsonArray("courses")) {
                JsonObject c = ce.getAsJsonObject();
                if (!c.get("course_type").equals(cat.get("course_type"))) continue;
                JsonObject item = new JsonObject();
                item.add("zh_course_id", c.get("id"));
                item.add("share_char", c.getAsJsonObject("term").get("share_char"));
                item.add("term_id", c.getAsJsonObject("term").get("term_id"));
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    /** Term sign-in: registers the term's course for the account of u_cellphone (else of the key). */
    synchronized JsonObject signIn(String key, JsonObject body) {
        String phone = string(body, "u_cellphone");
        Account a = phone.isEmpty() ? byKey(key) : byPhone(phone);
        if (a == null) return phone.isEmpty() ? error(TOKEN_EXPIRED, "登录已过期，请重新登录") : error(NOT_FOUND, "用户不存在");
        if (a.deleted) return error(DELETED, DELETED_MSG);
        String term = string(body, "term");
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject t = c.getAsJsonObject("term");
            if (!string(t, "share_char").equals(term)) continue;
            a.courses.putIfAbsent(c.get("id").getAsLong(), new long[]{0, System.currentTimeMillis() / 1000});
            JsonObject data = new JsonObject();
            data.add("teacher_id", t.get("teacher_id"));
            return ok(data);
        }
        return error(NOT_FOUND, "班期不存在");
    }

    synchronized JsonObject studyReport(Map<String, String> q) {
        long courseId, lessonId, uid;
        try {
            courseId = Long.parseLong(q.getOrDefault("course_id", ""));
            lessonId = Long.parseLong(q.getOrDefault("lesson_id", ""));
            uid = Long.parseLong(q.getOrDefault("uid", ""));
        } catch (NumberFormatException e) {
            return error(BAD_PARAM, "参数错误");
        }
        Account a = byUserId(uid);
        if (a == null) return error(NOT_FOUND, "用户不存在");
        JsonObject c = course(courseId);
        if (c == null) return error(NOT_FOUND, "课程不存在");
        long[] reg = a.courses.get(courseId);
        if (reg == null) return error(NOT_FOUND, "未报名该课程");
        for (JsonElement e : c.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("id").getAsLong() != lessonId) continue;
            JsonObject report = seed.getAsJsonObject("report");
            JsonObject d = new JsonObject();
            d.addProperty("user_avatar", abs(a.avatar));
            d.addProperty("background_url", abs(string(report, "background")));
            d.addProperty("code_url", abs(string(report, "code_url")));
            d.addProperty("user_name", !a.childNn.isEmpty() ? a.childNn : a.nickName);
            JsonArray pics = new JsonArray();
            pics.add(abs(string(c, "level_image")));
            d.add("lesson_picture", pics);
            d.add("word_num", l.get("word_num"));
            d.add("crystal_num", l.get("crystal_num"));
            d.add("interaction", l.get("interaction"));
            d.addProperty("insist_days", Math.max(1, (System.currentTimeMillis() / 1000 - reg[1]) / 86400 + 1));
            return ok(d);
        }
        return error(NOT_FOUND, "课时不存在");
    }

    // ---- feedback ----

    synchronized JsonObject feedback(String key, String content, List<String> images) {
        Account a = byKey(key);
        if (a == null) return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
        if (content.trim().isEmpty()) return error(BAD_PARAM, "反馈内容不能为空");
        if (content.length() > 200) return error(BAD_PARAM, "反馈内容不能超过200字");
        JsonObject f = new JsonObject();
        f.addProperty("id", feedback.size() + 1);
        f.addProperty("user_id", a.userId);
        f.addProperty("content", content);
        JsonArray imgs = new JsonArray();
        for (String path : images) imgs.add(abs(path));
        f.add("images", imgs);
        feedback.add(f);
        JsonObject data = new JsonObject();
        data.add("id", f.get("id"));
        return ok(data);
    }

    synchronized List<JsonObject> feedbacks() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject f : feedback) copy.add(f.deepCopy());
        return copy;
    }
}
