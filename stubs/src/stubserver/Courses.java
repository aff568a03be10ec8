// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.ActivationCode;
import stubserver.State.Chapter;
import stubserver.State.Course;
import stubserver.State.Phrase;
import stubserver.State.Section;
import stubserver.State.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.StubServer.APP;

/**
 * Courses: the list with each user's status, permission check, catalogue, phrases, details and
 * introduction page, purchase pre-orders (never paid here), activation codes, download counting,
 * packages and patches, and the word book (favourites). Package and media files: CoursePackages.
 */
public final class Courses {
    /** What a user's course status reads in the list; the app compares with "已激活". */
    public static final String ACTIVE = "已激活", INACTIVE = "未激活", FREE = "免费";
    /** Payment identities the pre-orders carry (placeholders: no payment provider is reached). */
    static final String ALIPAY_APP_ID = "STUB_ALIPAY_APP_ID", WX_APP_ID = "YOUR_WX_APP_ID",
            WX_PARTNER_ID = "STUB_WX_MCH_ID", SIGN_KEY = "stand-in-signing-key";

    /** A purchase pre-order; nothing here ever marks one paid. */
    public static final class Order {
        public String orderNo, channel, clientIp, time;
        public int uid, courseId, amount;
        public boolean paid;
    }

    private static final Map<State, List<Order>> ORDERS = new HashMap<>();

    private Courses() {
    }

    /** The pre-orders made so far on this state. */
    public static List<Order> orders(State st) {
        return ORDERS.computeIfAbsent(st, k -> new ArrayList<>());
    }

    public static void register(StubServer s) {
        State st = s.state;

        s.route(APP + "course/allCourseList", req -> {
            int uid = req.intParam("uid", -1);
            User u = uid == -1 ? null : st.auth(uid, req.param("token"));
            List<Object> rows = new ArrayList<>();
            for (Course c : State.page(st.courses, req.intParam("page", 1), req.intParam("pageSize", 10))) {
                rows.add(Reply.obj("id", c.id, "name", c.name, "img", c.img, "version", c.version, "cid", c.cid,
                        "size", CoursePackages.sizeText(CoursePackages.zip(c).length), "status", status(u, c),
                        "ad", c.ad, "free", c.free, "cidStr", c.cidStr, "price", c.price));
            }
            return Reply.ok(rows);
        });

        // "id" is the user, "cid" the course; a free course is open to anyone.
        s.route(APP + "course/openCourseCheck", req -> {
            Course c = course(st, req.param("cid"));
            if (c.free) return Reply.ok("免费课件");
            User u = st.auth(req.intParam("id", -1), req.param("token"));
            if (!u.courses.contains(c.id)) return Reply.fail(1, "请先购买课件");
            return Reply.ok(ACTIVE);
        });

        s.route(APP + "course/catalogue", req -> {
            Course c = course(st, req.param("id"));
            List<Object> rows = new ArrayList<>();
            for (Chapter ch : c.chapters) {
                rows.add(Reply.obj("chapter", ch.chapter, "section", 0, "name", ch.name, "chinese", ch.chinese));
                for (Section sec : ch.sections)
                    rows.add(Reply.obj("chapter", ch.chapter, "section", sec.section, "name", sec.name,
                            "chinese", sec.chinese));
            }
            return Reply.ok(rows);
        });

        s.route(APP + "course/sourceSection", req -> {
            Course c = course(st, req.param("cid"));
            int chid = req.needInt("chid"), sid = req.needInt("sid");
            for (Chapter ch : c.chapters) {
                if (ch.chapter != chid) continue;
                for (Section sec : ch.sections) {
                    if (sec.section != sid) continue;
                    int size = req.intParam("pageSize", 0);
                    List<Phrase> list = size > 0 ? State.page(sec.phrases, req.intParam("page", 1), size) : sec.phrases;
                    List<Object> rows = new ArrayList<>();
                    for (Phrase ph : list) rows.add(CoursePackages.phrase(ph));
                    return Reply.ok(rows);
                }
            }
            return Reply.fail(1, "没有第" + chid + "章第" + sid + "节");
        });

        // By position: name, size, version, mtime, price (DetailTableFragment, DLFragment).
        s.route(APP + "course/courseinfoListByID", req -> {
            Course c = course(st, req.param("id"));
            List<Object> rows = new ArrayList<>();
            rows.add(Reply.obj("key", "name", "label", "课件名称", "value", c.name));
            rows.add(Reply.obj("key", "size", "label", "大小", "value", CoursePackages.sizeText(CoursePackages.zip(c).length)));
            rows.add(Reply.obj("key", "version", "label", "版本", "value", c.version));
            rows.add(Reply.obj("key", "mtime", "label", "更新时间", "value", c.mtime));
            rows.add(Reply.obj("key", "price", "label", "价格", "value", priceText(c)));
            return Reply.ok(rows);
        });

        s.route(APP + "course/introduction", req -> {
            Course c = byKey(st, req.param("id", ""));
            if (c == null) return Reply.html(Pages.page("课件详情", Pages.p("没有这个课件。"))).status(404);
            int phrases = 0;
            StringBuilder b = new StringBuilder();
            b.append("<img src=\"/MinLanWeb/upload_img/").append(Pages.esc(c.img)).append("\" width=\"160\" height=\"120\">");
            b.append(Pages.p(Pages.esc(c.intro)));
            b.append("<table>").append(row("价格", priceText(c))).append(row("版本", c.version))
                    .append(row("大小", CoursePackages.sizeText(CoursePackages.zip(c).length)))
                    .append(row("更新时间", c.mtime)).append("</table><h3>目录</h3><ol>");
            for (Chapter ch : c.chapters) {
                b.append("<li>").append(Pages.esc(ch.name)).append(" ").append(Pages.esc(ch.chinese)).append("<ul>");
                for (Section sec : ch.sections) {
                    phrases += sec.phrases.size();
                    b.append("<li>").append(Pages.esc(sec.name)).append(" ").append(Pages.esc(sec.chinese))
                            .append("(").append(sec.phrases.size()).append("句)</li>");
                }
                b.append("</ul></li>");
            }
            b.append("</ol>").append(Pages.p("共 " + phrases + " 句,每句配有老挝语发音。"));
            return Reply.html(Pages.page(c.name, b.toString()));
        });

        // Alipay pre-order: the order string the app hands to PayTask.payV2.
        Route alipay = req -> {
            Order o = newOrder(st, req, "alipay");
            Course c = st.course(o.courseId);
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", ALIPAY_APP_ID);
            p.put("biz_content", Reply.GSON.toJson(Reply.obj("out_trade_no", o.orderNo, "total_amount", o.amount + ".00",
                    "subject", c.name, "body", "课件购买:" + c.name, "product_code", "QUICK_MSECURITY_PAY",
                    "timeout_express", "30m")));
            p.put("charset", "utf-8");
            p.put("format", "json");
            p.put("method", "alipay.trade.app.pay");
            p.put("sign_type", "RSA2");
            p.put("timestamp", o.time);
            p.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                String sep = plain.length() == 0 ? "" : "&";
                plain.append(sep).append(e.getKey()).append('=').append(e.getValue());
                encoded.append(sep).append(e.getKey()).append('=').append(enc(e.getValue()));
            }
            // The parameters declare sign_type RSA2. In Alipay's own scheme, that means an RSA
            // signature with SHA-256, made with the app's private key over the sorted, unencoded
            // parameter string. Here, that same sorted string with SIGN_KEY appended is only
            // hashed with SHA-256 and Base64-encoded.
            String sign = Base64.getEncoder().encodeToString(digest("SHA-256", plain + SIGN_KEY));
            return Reply.text(encoded + "&sign=" + enc(sign));
        };
        s.route(APP + "course/payBeforePeta", alipay);

        // WeChat pre-order: the fields of pay.WPay.WPayResult, signed the way WeChat signs an app PayReq.
        s.route(APP + "course/wpaybefore", req -> {
            Order o = newOrder(st, req, "wx");
            String prepayId = "wx" + o.orderNo, nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String plain = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                    + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + SIGN_KEY;
            return Reply.json(Reply.obj("code", 0, "appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepayId,
                    "noncestr", nonce, "timestamp", timestamp, "sign", hex(digest("MD5", plain)).toUpperCase(),
                    "orderNo", o.orderNo));
        });

        // Each code works once, for its own course.
        s.route(APP + "purchase/codeActive", req -> {
            User u = st.user(req.intParam("uid", -1));
            if (u == null) throw new Reply.Fail(-1, "请先登录");
            Course c = course(st, req.param("cid"));
            String code = req.need("code");
            ActivationCode found = null;
            for (ActivationCode a : st.codes) if (a.code.equalsIgnoreCase(code)) found = a;
            if (found == null) return Reply.fail(1, "激活码不存在");
            if (found.usedBy != 0) return Reply.fail(1, "激活码已被使用");
            if (found.courseId != c.id) return Reply.fail(1, "激活码不属于《" + c.name + "》");
            if (u.courses.contains(c.id)) return Reply.fail(1, "《" + c.name + "》已激活,无需重复激活");
            found.usedBy = u.id;
            u.courses.add(c.id);
            return Reply.ok("《" + c.name + "》激活成功");
        });

        s.route(APP + "course/addDownTimes", req -> {
            Course c = course(st, req.param("cid"));
            c.downTimes++;
            return Reply.ok(String.valueOf(c.downTimes));
        });

        // Patch size from oldVersion to newVersion as text; "0M" = no patch (download the whole package).
        s.route(APP + "version/getPatchSize", req -> {
            Course c = byKey(st, req.param("cid", ""));
            String oldV = req.param("oldVersion", ""), newV = req.param("newVersion", "");
            if (c == null || oldV.isEmpty() || !newV.equals(c.version) || compareVersions(oldV, newV) >= 0)
                return Reply.text("0M");
            return Reply.text(CoursePackages.sizeText(CoursePackages.zip(c).length));
        });

        // The package (oldVersion empty) or the patch from oldVersion; only the current version is built.
        s.route(APP + "course/download", req -> {
            Course c = byKey(st, req.need("cid"));
            if (c == null) return Reply.fail(404, "课件不存在").status(404);
            String newV = req.param("newVersion", "");
            if (!newV.isEmpty() && !newV.equals(c.version))
                return Reply.fail(404, "版本 " + newV + " 不存在,当前版本 " + c.version).status(404);
            return Reply.bytes(CoursePackages.zip(c), "application/octet-stream");
        });

        s.route(APP + "favorite/addFavorite", req -> {
            User u = user(st, req);
            Phrase ph = phrase(st, req);
            Course c = st.courseOfPhrase(ph.id);
            if (!c.free && !u.courses.contains(c.id)) return Reply.fail(1, "激活课件后才能收藏");
            if (!u.favorites.contains(ph.id)) u.favorites.add(ph.id);
            return Reply.ok("已加入单词本");
        });

        s.route(APP + "favorite/cancelFavorite", req -> {
            User u = user(st, req);
            Phrase ph = phrase(st, req);
            if (!u.favorites.remove(Integer.valueOf(ph.id))) return Reply.fail(1, "单词本中没有这一句");
            return Reply.ok("已移出单词本");
        });

        // Newest first.
        s.route(APP + "favorite/favoriteByUid", req -> {
            User u = user(st, req);
            List<Integer> ids = new ArrayList<>();
            for (int i = u.favorites.size() - 1; i >= 0; i--) ids.add(u.favorites.get(i));
            List<Object> rows = new ArrayList<>();
            for (int id : State.page(ids, req.intParam("page", 1), req.intParam("pageSize", 20))) {
                Phrase ph = st.phrase(id);
                if (ph == null) continue;
                Map<String, Object> row = CoursePackages.phrase(ph);
                row.put("cidstr", st.courseOfPhrase(id).cidStr);
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        CoursePackages.register(s);
    }

    /** "已激活" once bought or activated; otherwise "免费" or "未激活". */
    static String status(User u, Course c) {
        if (u != null && u.courses.contains(c.id)) return ACTIVE;
        return c.free ? FREE : INACTIVE;
    }

    /** A course by numeric id, else by course code (cid) or media folder name (cidStr); null if none. */
    static Course byKey(State st, String key) {
        if (key == null) return null;
        key = key.trim();
        if (key.matches("-?\\d{1,9}")) {
            Course c = st.course(Integer.parseInt(key));
            if (c != null) return c;
        }
        for (Course c : st.courses) if (c.cid.equals(key) || c.cidStr.equals(key)) return c;
        return null;
    }

    private static Course course(State st, String key) {
        Course c = byKey(st, key);
        if (c == null) throw new Reply.Fail(1, "课件不存在: " + key);
        return c;
    }

    private static User user(State st, Req req) {
        User u = st.user(req.intParam("uid", -1));
        if (u == null) throw new Reply.Fail(-1, "请先登录");
        return u;
    }

    private static Phrase phrase(State st, Req req) {
        Phrase ph = st.phrase(req.needInt("word_id"));
        if (ph == null) throw new Reply.Fail(1, "没有这一句: " + req.param("word_id"));
        return ph;
    }

    /** Records an unpaid pre-order for fields channel, cid, client_ip, uid, after the checks. */
    private static Order newOrder(State st, Req req, String defaultChannel) {
        User u = st.user(req.intParam("uid", -1));
        if (u == null) throw new Reply.Fail(-1, "请先登录");
        Course c = course(st, req.param("cid"));
        if (c.free || c.price <= 0) throw new Reply.Fail(1, "《" + c.name + "》免费,无需购买");
        if (u.courses.contains(c.id)) throw new Reply.Fail(1, "《" + c.name + "》已激活,无需重复购买");
        Order o = new Order();
        o.time = State.now();
        o.orderNo = "C" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.newId();
        o.channel = req.param("channel", defaultChannel);
        o.clientIp = req.param("client_ip", "");
        o.uid = u.id;
        o.courseId = c.id;
        o.amount = c.price;
        orders(st).add(o);
        return o;
    }

    private static String priceText(Course c) {
        return c.free ? "免费" : c.price + "元";
    }

    private static String row(String label, String value) {
        return "<tr><td>" + label + "</td><td>" + Pages.esc(value) + "</td></tr>";
    }

    /** Dotted numeric versions: negative, 0 or positive as a is older, equal or newer than b. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }
}
