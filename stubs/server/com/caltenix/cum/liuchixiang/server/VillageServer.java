/*
 * Replacement for the app's backend (NetAdress.head and the other hosts the app's URLs name):
 * a small working server on the JDK's com.sun.net.httpserver with Gson, keeping everything in
 * memory (Store). It routes by path only, whatever the host, and serves only the paths the app
 * calls. Replies are {"code":1,"msg":..,"data":..} (code 1 = ok; /server/* use NetEase-style 200/414).
 * Two parts are stand-ins: SMS sending (the code is printed to System.out and read by tests with
 * smsCode(phone)) and the ID-card recognition of /realname/id_card (see idCard below).
 * Start alone: java ... com.caltenix.cum.liuchixiang.server.VillageServer [port]   (default 8080)
 */
package com.caltenix.cum.liuchixiang.server;

import com.caltenix.cum.liuchixiang.server.Store.Act;
import com.caltenix.cum.liuchixiang.server.Store.Comment;
import com.caltenix.cum.liuchixiang.server.Store.Fail;
import com.caltenix.cum.liuchixiang.server.Store.Join;
import com.caltenix.cum.liuchixiang.server.Store.Member;
import com.caltenix.cum.liuchixiang.server.Store.Mood;
import com.caltenix.cum.liuchixiang.server.Store.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.caltenix.cum.liuchixiang.server.Store.map;
import static com.caltenix.cum.liuchixiang.server.Store.now;

public class VillageServer {

    /** One request: query, form or multipart fields merged, the uploaded part "file", the token. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String token = "", fileName;
        byte[] file;

        String s(String... names) {
            for (String n : names) if (p.get(n) != null) return p.get(n);
            return "";
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();

    public VillageServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        seed();
        accounts();
        realName();
        moods();
        activities();
        lists();
    }

    public VillageServer start() {
        http.start();
        System.out.println("[village-server] listening on " + url());
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The last SMS code made for this phone (stand-in for the SMS gateway), or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** Seeding for tests: a second user with a profile in village 1; returns its token. */
    public String addUser(String phone, String password, String nickname) {
        synchronized (store) {
            User u = store.addUser(phone, password);
            u.nickname = nickname;
            u.regionId = 1;
            u.village = store.regions.get(1);
            return store.issueToken(u);
        }
    }

    public static void main(String[] args) throws IOException {
        new VillageServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
    }

    // ================================================================ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().trim();
            if (path.startsWith("/upload/")) {
                byte[] b;
                synchronized (store) {
                    b = store.uploads.get(path.substring(8));
                }
                if (b == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = b;
                    type = b.length > 1 && (b[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
                }
            } else if (pages.containsKey(path)) {
                type = "text/html; charset=utf-8";
                out = pages.get(path).getBytes(StandardCharsets.UTF_8);
            } else {
                Route route = routes.get(path);
                Object reply;
                if (route == null) {
                    status = 404;
                    reply = map("code", 404, "msg", "not found: " + path);
                } else {
                    Req r = parse(ex);
                    try {
                        synchronized (store) {
                            reply = route.handle(r);
                        }
                    } catch (Fail f) {
                        reply = map("code", f.code, "msg", f.getMessage());
                    }
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(map("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(r, buf.toByteArray(), ct);
        else form(r, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        String header = ex.getRequestHeaders().getFirst("token");
        if (header == null) header = ex.getRequestHeaders().getFirst("Authorization");
        r.token = r.p.containsKey("token") ? r.p.get("token").trim()
                : header == null ? "" : header.replaceFirst("^Bearer\\s+", "").trim();
        return r;
    }

    private static void form(Req r, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(Req r, byte[] body, String ct) {
        String delim = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = s.indexOf(delim); pos >= 0 && !s.startsWith("--", pos + delim.length()); ) {
            int start = pos + delim.length() + 2, next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int he = part.indexOf("\r\n\r\n");
            if (he >= 0) {
                String head = part.substring(0, he);
                byte[] content = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
                if (f.find()) {
                    r.file = content;
                    r.fileName = f.group(1);
                } else if (n.find()) {
                    r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    // ================================================================ helpers

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 1, "msg", "ok", "data", data);
    }

    private static Map<String, Object> done(String msg) {
        return map("code", 1, "msg", msg);
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(0, msg);
    }

    /** The caller, who must be logged in. */
    private User me(Req r) {
        User u = store.byToken(r.token);
        check(u != null, "请先登录");
        return u;
    }

    private static String phone(Req r, String... names) {
        String p = r.s(names).trim();
        check(p.matches("1\\d{10}"), "请输入正确的手机号");
        return p;
    }

    private static long longOf(String s, String msg) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(0, msg);
        }
    }

    private String saveUpload(Req r) {
        check(r.file != null && r.file.length > 0, "请选择图片");
        return url() + "/upload/" + store.putUpload(r.fileName, r.file);
    }

    private Map<String, Object> userCard(User u, User me) {
        return map("id", u.id, "nickname", u.nickname, "user_img", u.userImg, "follow", store.fans(u.id),
                "myfollow", store.followingOf(u.id).size(), "isfollow", store.follows(me, u.id) ? 1 : 0);
    }

    // ================================================================ content tables

    private void seed() throws IOException {
        store.regions.put(1, "示例村");
        store.regions.put(2, "东湖村");
        store.regions.put(3, "西山村");
        store.banner.add(map("img", image("banner1.png", new Color(0x2E7D32)), "imgurl", "", "title", "欢迎来到示例村", "is_navigation", 0));
        store.banner.add(map("img", image("banner2.png", new Color(0x1565C0)), "imgurl", url() + "/api1/activist/deco",
                "title", "装修服务", "is_navigation", 0));
        String shop = image("shop.png", new Color(0xEF6C00));
        String[][] rows = {
                {"/api3/activist/jiancai", "示例建材店", "瓷砖 地板 涂料"}, {"/api3/activist/jiancai", "村口建材", "水泥 砂石"},
                {"/api3/activist/five_gole", "示例五金店", "水电五金 工具"},
                {"/api3/activist/coolie", "示例小工队", "搬运 拆旧 清洁"},
                {"/api3/activist/decorate_list", "示例装修队", "整装 局部翻新"}};
        int n = 0;
        for (String[] row : rows) {
            if (!store.shops.containsKey(row[0])) store.shops.put(row[0], new ArrayList<>());
            n++;
            store.shops.get(row[0]).add(map("id", n, "title", row[1], "title_img", shop, "type_details", row[2],
                    "mobile", "029-8800000" + n, "lag_lat", "34.3" + n + ",108.9" + n, "address", "示例村" + n + "号"));
        }
        pages.put("/api1/user/about", page("关于我们", "<p>示例村社区服务：邻里动态、活动报名、实名与房屋认证、生活服务。</p>"));
        pages.put("/lead", page("认证指引", "<ol><li>实名认证：上传身份证正反面照片并核对信息</li>"
                + "<li>住户认证：选择所住楼栋、单元与房号，上传水电票凭证</li><li>等待村委会审核</li></ol>"));
        pages.put("/service_agreement", page("用户服务协议", "<p>使用本应用即表示您同意遵守社区公约，文明发言，保护他人隐私。</p>"
                + "<p>您提交的实名与房屋信息仅用于社区认证。</p>"));
        pages.put("/api1/activist/deco", page("装修服务", "<p>为村民提供装修设计、施工与建材服务。</p>"
                + "<p><a href=\"javascript:AndroidJs.call('000','0000','0000','400')\">拨打服务电话</a></p>"));
        pages.put("/api1/activist/deco_tricks", page("装修攻略", "<ol><li>先定预算与风格</li><li>水电先行</li><li>验收后再付尾款</li></ol>"));
        pages.put("/api1/activist/deco_tel", page("联系方式", "<p>服务电话：400-000-0000</p><p>地址：示例村村委会</p>"));
    }

    private String image(String name, Color color) throws IOException {
        BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 48);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        store.uploads.put(name, b.toByteArray());
        return url() + "/upload/" + name;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    // ================================================================ accounts, tokens, profile, IM

    private void accounts() {
        on("/api3/login/sms", r -> {
            store.sendCode(phone(r, "phone", "mobile"));
            return done("验证码已发送");
        });
        on("/api3/login/mobile_sms", r -> {
            String phone = phone(r, "phone", "mobile");
            check(store.byPhone(phone) == null, "该手机号已注册");
            store.sendCode(phone);
            return done("验证码已发送");
        });
        on("/api3/login/mobile_code", r -> {
            String phone = phone(r, "phone", "mobile");
            check(store.checkCode(phone, r.s("code").trim()), "验证码错误");
            store.smsCodes.remove(phone);
            store.verifiedPhones.add(phone);
            return done("验证成功");
        });
        Route register = r -> {
            String phone = phone(r, "phone", "mobile"), pass = r.s("password", "pass");
            check(!pass.isEmpty(), "请输入密码");
            check(store.byPhone(phone) == null, "该手机号已注册");
            check(store.verifiedPhones.remove(phone), "请先验证手机号");
            User u = store.addUser(phone, pass);
            return ok(store.loginData(u, store.issueToken(u)));
        };
        on("/api3/login/register", register);
        on("/api3/login/register_password", register);
        on("/api3/login/new_password", r -> {
            String phone = phone(r, "phone", "mobile"), pass = r.s("password", "pass");
            check(!pass.isEmpty(), "请输入密码");
            User u = store.byPhone(phone);
            check(u != null, "该手机号未注册");
            check(store.verifiedPhones.remove(phone), "请先验证手机号");
            u.password = pass;
            return ok(store.loginData(u, store.issueToken(u)));
        });
        on("/api3/login/login", r -> {
            User u = store.byPhone(r.s("phone", "mobile").trim());
            check(u != null && u.password.equals(r.s("password", "pass")), "手机号或密码错误");
            return ok(store.loginData(u, store.issueToken(u)));
        });
        on("/api3/login/user_out", r -> {
            store.tokens.remove(r.token);
            return done("退出成功");
        });
        on("/api3/user/refresh", r -> {
            User u = store.byToken(r.token);
            if (u == null) return map("code", 0, "msg", "token expired");
            return ok(store.loginData(u, r.token));
        });
        on("/api3/show/region", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, String> e : store.regions.entrySet()) list.add(map("id", e.getKey(), "name", e.getValue()));
            return ok(list);
        });
        on("/api3/login/set_data", r -> {
            User u = me(r);
            String name = r.s("nickname", "name").trim();
            check(!name.isEmpty(), "请填写昵称");
            String village = store.regions.get(r.i("region", -1));
            check(village != null, "请选择村组");
            u.nickname = name;
            u.sex = Math.max(0, Math.min(2, r.i("sex", 0)));
            u.regionId = r.i("region", -1);
            u.village = village;
            u.userImg = r.s("user_img", "icon");
            return ok(store.loginData(u, r.token));
        });
        on("/api3/user/change_user", r -> {
            User u = me(r);
            String name = r.s("nickname").trim();
            check(!name.isEmpty(), "请填写昵称");
            int sex = r.i("sex", -1);
            check(sex >= 0 && sex <= 2, "请选择性别");
            u.nickname = name;
            u.sex = sex;
            if (!r.s("user_img").isEmpty()) u.userImg = r.s("user_img");
            u.birthday = r.s("birthday").trim();
            return ok(store.loginData(u, r.token));
        });
        on("/api3/server/createUserId", r -> {
            User u = store.byToken(r.token);
            if (u == null) return map("code", 0, "msg", "token无效");
            if (u.imCreated) return map("code", 414, "msg", "already register", "info", map("accid", u.accid));
            u.imCreated = true;
            return map("code", 200, "msg", "ok", "info", map("accid", u.accid));
        });
        on("/api3/server/updateUserToken", r -> {
            User u = store.byAccid(r.s("accid").trim());
            if (u == null) return map("code", 414, "msg", "accid不存在");
            u.imCreated = true;
            u.imToken = java.util.UUID.randomUUID().toString().replace("-", "");
            return map("code", 200, "msg", "ok", "info", map("token", u.imToken, "accid", u.accid));
        });
    }

    // ================================================================ real name, household, family, uploads

    private void realName() {
        on("/api3/release/upload", r -> ok(saveUpload(r)));
        on("/api3/release/rent_upload", r -> ok(saveUpload(r)));
        on("/api3/realname/house_img", r -> {
            me(r);
            return ok(saveUpload(r));
        });
        on("/api3/realname/data", r -> ok(store.secret(me(r))));
        on("/api3/realname/id_card", this::idCard);
        on("/api3/realname/real_name", r -> {
            User u = me(r);
            String name = r.s("name").trim(), num = r.s("num").trim();
            check(!name.isEmpty() && (num.length() == 18 || num.length() == 15), "认证失败");
            String sex = r.s("sex").trim();
            String[] keys = {"name", "num", "nationality", "address", "birth", "issue", "start_date", "end_date", "img_face", "img_back"};
            for (String k : keys) u.card.put(k, r.s(k).trim());
            u.card.put("sex", sex.equals("1") || sex.equals("男") ? "男" : sex.equals("2") || sex.equals("女") ? "女" : "");
            u.realName = 1;
            if (u.auth == 2) u.auth = 1;
            store.official(u, "实名认证成功", "您已通过实名认证：" + name);
            return done("认证成功");
        });
        on("/api3/realname/owner", r -> {
            User u = me(r);
            String b = r.s("building").trim(), un = r.s("unit").trim(), l = r.s("layer").trim(), rm = r.s("room").trim();
            check(!b.isEmpty() && !un.isEmpty() && !l.isEmpty() && !rm.isEmpty(), "请填写完整的房屋信息");
            int state = r.i("state", 0);
            check(state >= 1 && state <= 5, "请选择房屋状态");
            check(!r.s("img_one").trim().isEmpty(), "请上传房屋证明");
            u.building = b;
            u.unit = un;
            u.layer = l;
            u.room = rm;
            u.state = state;
            u.houseImg = r.s("img_one").trim();
            u.houseImgTwo = r.s("img_two").trim();
            // No reviewer exists: a real-name verified owner is accepted at once, others wait for it.
            u.auth = u.realName == 1 ? 1 : 2;
            store.official(u, "房屋认证", u.auth == 1 ? "房屋认证已通过" : "房屋信息已提交，完成实名认证后生效");
            return done("提交成功");
        });
        on("/api3/realname/family", r -> {
            User u = me(r);
            check(u.auth != 0, "请先完成房屋认证");
            int type = r.i("type", 0);
            check(type >= 1 && type <= 3, "请选择成员类型");
            String name = r.s("name").trim(), mobile = phone(r, "mobile", "phone");
            check(!name.isEmpty(), "请填写姓名");
            check(store.checkCode(mobile, r.s("code").trim()), "验证码错误");
            store.smsCodes.remove(mobile);
            Member m = new Member();
            m.id = store.nextMember++;
            m.owner = u.id;
            m.type = type;
            m.name = name;
            m.mobile = mobile;
            m.imgOne = r.s("img_one");
            m.imgTwo = r.s("img_two");
            store.members.put(m.id, m);
            store.official(u, "添加成员", "已添加" + (type == 1 ? "家人" : type == 2 ? "亲友" : "租客") + "：" + name);
            return done("添加成功");
        });
        on("/api3/realname/family_list", r -> {
            User u = me(r);
            List<Object> list = new ArrayList<>();
            for (Member m : store.members.values())
                if (m.owner == u.id) list.add(map("id", m.id, "name", m.name, "type", m.type, "mobile", m.mobile));
            return ok(list);
        });
        on("/api3/realname/family_del", r -> {
            User u = me(r);
            Member m = store.members.get(r.i("id", -1));
            check(m != null && m.owner == u.id, "成员不存在");
            store.members.remove(m.id);
            return done("删除成功");
        });
    }

    /**
     * STAND-IN for ID-card recognition (OCR), which no served package can do here. It stores the
     * uploaded side and returns a made-up card in the recognition's reply format: fixed sample
     * fields, with an ID number built from the image bytes (valid check digit) so that different
     * photos give different cards. It reads nothing from the picture.
     */
    private Object idCard(Req r) {
        me(r);
        String side = r.s("side").trim();
        check(r.file != null && r.file.length > 0 && (side.equals("face") || side.equals("back")), "请选择有效身份证");
        String img = saveUpload(r);
        if (side.equals("back")) {
            return ok(map("img_url", img, "img_content", map("start_date", "20150101", "end_date", "20350101", "issue", "示例市公安局")));
        }
        String body = "11010119900101" + String.format("%03d", Math.abs(java.util.Arrays.hashCode(r.file) % 1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        String num = body + "10X98765432".charAt(sum % 11);
        String sex = (body.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        return ok(map("img_url", img, "img_content", map("name", "张三", "num", num, "sex", sex, "nationality", "汉",
                "address", "示例省示例市示例村1号", "birth", "19900101")));
    }

    // ================================================================ moods, comments, likes, follows, profiles

    private void moods() {
        on("/api3/show/index", r -> {
            User me = store.byToken(r.token);
            if (r.s("type").trim().equals("3")) return ok(store.actPage(store.actsOf(null), r.s("id"), me));
            return ok(store.moodPage(store.moodsOf(null), r.s("id"), me));
        });
        on("/api3/show/user_follow", r -> {
            User me = me(r);
            Set<Integer> uids = store.followingOf(me.id);
            if (r.s("type").trim().equals("3")) return ok(store.actPage(store.actsOf(uids), r.s("id"), me));
            return ok(store.moodPage(store.moodsOf(uids), r.s("id"), me));
        });
        on("/api3/show/mood_details", r -> {
            User me = store.byToken(r.token);
            Mood m = store.mood(r.i("id", -1));
            m.browse++;
            Map<String, Object> mood = store.moodItem(m, me);
            mood.put("iszan", mood.get("zan"));
            User a = store.user(m.uid);
            List<Object> comments = new ArrayList<>();
            for (Comment c : store.comments.values()) if (c.moodId == m.id && c.fid == 0) comments.add(0, store.commentItem(c, me));
            return ok(map("mood", mood, "user", map("nickname", a.nickname, "user_img", a.userImg,
                    "one_man", me != null && me.id == a.id ? "1" : "0", "follow", store.follows(me, a.id) ? 1 : 0), "comment", comments));
        });
        on("/api3/operation/favor", r -> {
            User me = me(r);
            int id = r.i("id", -1);
            boolean like = r.s("state").trim().equals("1");
            // Moods and comments share one id sequence, so the id alone tells which is meant.
            Mood m = store.moods.get(id);
            Comment c = store.comments.get(id);
            check(m != null || c != null, "内容不存在");
            Set<Integer> likers = m != null ? m.likers : c.likers;
            if (like && likers.add(me.id) && m != null && m.uid != me.id) {
                store.notice(m.uid, "mood", map("xid", m.id, "nickname", me.nickname, "user_img", me.userImg,
                        "img", m.imgurl.split(",")[0], "state", 1, "content", "", "time", now()));
            } else if (!like) {
                likers.remove(me.id);
            }
            return done(like ? "点赞成功" : "已取消");
        });
        on("/api3/operation/follow", r -> {
            User me = me(r);
            int uid = r.i("uid", r.i("id", -1));
            check(uid != me.id, "不能关注自己");
            store.user(uid);
            if (r.s("type").trim().equals("2")) store.followingOf(me.id).add(uid);
            else store.followingOf(me.id).remove(uid);
            return done("操作成功");
        });
        on("/api3/operation/comment", r -> {
            User me = me(r);
            Mood m = store.mood(r.i("id", -1));
            String content = r.s("content").trim();
            check(!content.isEmpty(), "评论内容不能为空");
            int fid = r.i("fid", 0);
            Comment parent = store.comments.get(fid);
            check(fid == 0 || parent != null && parent.moodId == m.id, "评论不存在");
            Comment c = new Comment();
            c.id = store.nextPostId();
            c.uid = me.id;
            c.moodId = m.id;
            c.fid = fid;
            c.root = parent == null ? c.id : parent.root;
            c.content = content;
            c.time = now();
            store.comments.put(c.id, c);
            Set<Integer> told = new HashSet<>();
            told.add(me.id);
            for (int to : new int[]{m.uid, parent == null ? me.id : parent.uid}) {
                if (told.add(to)) store.notice(to, "mood", map("xid", m.id, "nickname", me.nickname, "user_img", me.userImg,
                        "img", m.imgurl.split(",")[0], "state", 2, "content", content, "time", c.time));
            }
            return ok(String.valueOf(c.id));
        });
        on("/api3/release/mood", r -> {
            User me = me(r);
            Mood m = new Mood();
            m.words = r.s("words", "content").trim();
            m.imgurl = r.s("imgurl").trim();
            check(!m.words.isEmpty() || !m.imgurl.isEmpty(), "内容不能为空");
            m.id = store.nextPostId();
            m.uid = me.id;
            m.position = r.s("position");
            m.lagLat = r.s("lag_lat");
            m.type = r.s("type").trim().isEmpty() ? "1" : r.s("type").trim();
            m.time = now();
            store.moods.put(m.id, m);
            return done("发布成功");
        });
        on("/api3/user/mood_list", r -> {
            User me = me(r);
            List<Object> list = new ArrayList<>();
            for (Mood m : store.moodsOf(java.util.Collections.singleton(me.id))) list.add(store.moodItem(m, me));
            return ok(list);
        });
        on("/api3/user/del_mood", r -> {
            User me = me(r);
            Mood m = store.mood(r.i("id", -1));
            check(m.uid == me.id, "无权删除");
            store.moods.remove(m.id);
            store.comments.values().removeIf(c -> c.moodId == m.id);
            return done("删除成功");
        });
        on("/api3/show/user_details", r -> {
            User me = store.byToken(r.token);
            User u = r.s("type").trim().equals("1") ? store.byAccid(r.s("id").trim()) : store.users.get(r.i("id", -1));
            check(u != null, "用户不存在");
            return ok(map("id", u.id, "username", u.accid, "nickname", u.nickname, "user_img", u.userImg,
                    "myfollow", store.followingOf(u.id).size(), "follow", store.fans(u.id), "isfollow", store.follows(me, u.id) ? "1" : "0"));
        });
        on("/api3/show/user_mood", r -> ok(store.moodPage(store.moodsOf(java.util.Collections.singleton(r.i("uid", -1))),
                r.s("id"), store.byToken(r.token))));
        on("/api3/show/user_activity", r -> ok(store.actPage(store.actsOf(java.util.Collections.singleton(r.i("uid", -1))),
                r.s("id"), store.byToken(r.token))));
        on("/api3/user/follow", r -> {
            User me = me(r);
            List<Object> list = new ArrayList<>();
            Set<Integer> mine = store.followingOf(me.id);
            for (User u : store.users.values()) {
                boolean inList = r.s("type").trim().equals("0") ? store.follows(u, me.id) : mine.contains(u.id);
                if (!inList) continue;
                Set<Integer> common = new HashSet<>(store.followingOf(u.id));
                common.retainAll(mine);
                list.add(map("id", u.id, "nickname", u.nickname, "user_img", u.userImg, "isfollow", mine.contains(u.id) ? 1 : 0,
                        "follow_num", common.size()));
            }
            return ok(list);
        });
        on("/api3/show/xiaohong", r -> {
            User me = store.byToken(r.token);
            List<User> all = store.byFans();
            if (me != null) all.remove(me);
            List<Object> list = new ArrayList<>();
            for (int i = Math.max(1, r.i("count", 1)) - 1; i < all.size() && list.size() < 10; i++) {
                User u = all.get(i);
                list.add(map("id", u.id, "nickname", u.nickname, "user_img", u.userImg, "myfollow", store.followingOf(u.id).size(),
                        "follow", store.fans(u.id), "myisfollow", store.follows(me, u.id) ? 1 : 0, "youisfollow", me != null && store.follows(u, me.id) ? 1 : 0));
            }
            return ok(list);
        });
        on("/api3/operation/report", r -> {
            User me = me(r);
            String content = r.s("content").trim();
            check(!content.isEmpty(), "请填写举报内容");
            store.official(me, "举报已受理", "举报对象：" + r.s("id").trim() + "，内容：" + content);
            return done("举报成功");
        });
    }

    // ================================================================ activities

    private void activities() {
        on("/api3/show/activity_details", r -> {
            User me = store.byToken(r.token);
            Act a = store.act(r.i("id", -1));
            a.browse++;
            Map<String, Object> act = store.actItem(a, me);
            act.put("is_can", String.valueOf(act.get("is_can")));
            User u = store.user(a.uid);
            return ok(map("activity", act, "user", map("id", u.id, "user_img", u.userImg, "nickname", u.nickname,
                    "follow", store.fans(u.id), "activity_num", store.actCount(u.id), "isfollow", store.follows(me, u.id) ? "1" : "0")));
        });
        on("/api3/release/activity", r -> {
            User me = me(r);
            Act a = new Act();
            a.title = r.s("title").trim();
            check(!a.title.isEmpty(), "请填写活动主题");
            a.timeStart = longOf(r.s("time_start"), "请选择活动时间");
            a.timeEnd = longOf(r.s("time_end"), "请选择活动时间");
            check(a.timeEnd > a.timeStart, "结束时间须晚于开始时间");
            a.manNum = r.i("man_num", -1);
            check(a.manNum >= 0, "活动人数错误");
            a.fei = Math.max(0, r.i("fei", 0));
            a.suspend = r.i("suspend", 0) == 1 ? 1 : 0;
            a.id = store.nextAct++;
            a.uid = me.id;
            a.titleImg = r.s("title_img").trim();
            a.address = r.s("address");
            a.addressDetails = r.s("address_details");
            a.type = r.s("type").trim();
            a.contents = r.s("contents");
            a.lagLat = r.s("lag_lat");
            a.created = now();
            store.acts.put(a.id, a);
            return done("发布成功");
        });
        on("/api3/operation/can_activity", r -> {
            User me = me(r);
            Act a = store.act(r.i("hid", r.i("id", -1)));
            check(a.suspend == 0, "活动已关闭");
            check(Store.state(a) != 3, "活动已结束");
            check(!store.joined(a, me), "您已报名该活动");
            int n = r.i("man_num", 0);
            check(n >= 1, "请填写报名人数");
            check(a.manNum == 0 || store.enrolled(a) + n <= a.manNum, "活动人数错误，请重试");
            Join j = new Join();
            j.uid = me.id;
            j.manNum = n;
            j.name = r.s("name").trim();
            j.mobile = r.s("mobile", "phone").trim();
            check(!j.name.isEmpty() && !j.mobile.isEmpty(), "请填写姓名和手机号");
            j.time = now();
            a.joins.add(j);
            if (a.uid != me.id) store.notice(a.uid, "act", map("id", a.id, "title", a.title, "name", j.name, "number", n, "time", j.time));
            return done("报名成功");
        });
        on("/api3/user/activity_list", r -> {
            User me = me(r);
            boolean created = !r.s("type").trim().equals("1");
            int state = r.i("state", 0);
            List<Object> list = new ArrayList<>();
            for (Act a : store.actsOf(null)) {
                if ((created ? a.uid == me.id : store.joined(a, me)) && (state == 0 || state == Store.state(a)))
                    list.add(store.actItem(a, me));
            }
            return ok(list);
        });
        on("/api3/user/activity_switch", r -> {
            User me = me(r);
            Act a = store.act(r.i("id", -1));
            check(a.uid == me.id, "无权操作");
            a.suspend = r.s("type").trim().equals("1") ? 1 : 0;
            return done(a.suspend == 1 ? "活动已关闭" : "活动已打开");
        });
        on("/api3/user/activity_user", r -> {
            User me = me(r);
            Act a = store.act(r.i("id", -1));
            check(a.uid == me.id, "无权查看");
            List<Object> list = new ArrayList<>();
            for (Join j : a.joins) {
                User u = store.user(j.uid);
                list.add(map("uid", u.id, "nickname", u.nickname, "user_img", u.userImg, "name", j.name, "man_num", j.manNum,
                        "time", j.time, "mobile", j.mobile));
            }
            return ok(list);
        });
    }

    // ================================================================ notices, address book, banner, mood types, life

    private void lists() {
        on("/api3/user/notice", r -> ok(store.notices(store.byToken(r.token), "mood")));
        on("/api3/user/notice_hd", r -> ok(store.notices(store.byToken(r.token), "act")));
        on("/api3/user/notice_official", r -> ok(store.notices(store.byToken(r.token), "official")));
        on("/api3/user/notice_remind", r -> {
            User me = store.byToken(r.token);
            List<Object> list = new ArrayList<>();
            for (Act a : store.actsOf(null)) if (store.joined(a, me)) list.add(map("data", store.actItem(a, me)));
            return ok(list);
        });
        on("/api3/show/banner", r -> ok(store.banner));
        on("/api3/show/mood_type", r -> {
            User me = store.byToken(r.token);
            List<Object> list = new ArrayList<>();
            for (int t : Store.MOOD_TYPES) {
                Set<Integer> people = new HashSet<>();
                for (Mood m : store.moods.values()) if (m.type.equals(String.valueOf(t))) people.add(m.uid);
                list.add(map("id", t, "man_count", people.size(), "is_follow", me != null && people.contains(me.id) ? 1 : 0));
            }
            return ok(list);
        });
        on("/api3/show/contact", r -> {
            User me = store.byToken(r.token);
            String type = r.s("type").trim();
            List<User> users;
            if (type.equals("3")) {
                users = store.byFans();
                if (me != null) users.remove(me);
                users = users.subList(0, Math.min(20, users.size()));
            } else {
                if (type.equals("1")) me(r);
                users = new ArrayList<>();
                for (User u : store.users.values()) {
                    if (u == me || u.nickname.isEmpty()) continue;
                    if (type.equals("1") ? store.follows(me, u.id) : me == null || me.regionId == 0 || u.regionId == me.regionId) users.add(u);
                }
                int from = Math.max(0, r.i("offset", 0));
                users = from >= users.size() ? new ArrayList<>() : users.subList(from, Math.min(from + 20, users.size()));
            }
            List<Object> list = new ArrayList<>();
            for (User u : users) {
                Map<String, Object> item = userCard(u, me);
                item.putAll(map("name", u.village, "building", u.building, "unit", u.unit, "layer", u.layer, "room", u.room));
                list.add(item);
            }
            return ok(list);
        });
        for (String path : store.shops.keySet()) on(path, r -> ok(store.shops.get(path)));
    }
}
