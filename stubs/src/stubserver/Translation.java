// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.Chapter;
import stubserver.State.Course;
import stubserver.State.DocOrder;
import stubserver.State.Phrase;
import stubserver.State.Price;
import stubserver.State.PushMessage;
import stubserver.State.Question;
import stubserver.State.Section;
import stubserver.State.TransOrder;
import stubserver.State.User;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.APP;

/**
 * The translation service: machine translation by phrase lookup (an HTML page for OnlineFragment's
 * WebView), the week's words, the service's expiry and credits, its price list and (never paid)
 * orders, human translation (a customer's question, the translator's queue and answer), the
 * customer's history and unread answers, and Lao speech. New questions and answers are told over
 * the notice socket ({@link NoticeSocket}).
 */
final class Translation {
    /** Where the app's FileSys files are fetched (the id goes last). */
    static final String FILE_URL = "http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=";
    /** Longest text the machine translation takes (OnlineFragment checks the same). */
    static final int MAX_AUTO = 50;
    private static final long WEEK = 7L * 24 * 3600 * 1000;
    private static final Map<State, Map<String, String>> SPEECH = new HashMap<>();

    private Translation() {
    }

    static void register(StubServer s) {
        State st = s.state;

        // WebView POST: question, id, qstname, token, transType (CSFragment: transtype); 0 Chinese to Lao, 1 Lao to Chinese.
        s.route(APP + "question/autoTransV2", req -> {
            User u;
            try {
                u = Accounts.auth(st, req);
            } catch (Reply.Fail f) {
                return Reply.html(notice("机器翻译", f.getMessage()));
            }
            if (!paid(u)) return Reply.html(notice("机器翻译", "机器翻译服务未开通或已到期,请购买翻译服务。"
                    + "<p><button onclick=\"window.android.checkAuth()\">购买翻译服务</button></p>"));
            String text = req.param("question", "").replace("\u200b", "").trim();
            if (text.isEmpty()) return Reply.html(notice("机器翻译", "请输入文字!"));
            if (text.length() > MAX_AUTO) return Reply.html(notice("机器翻译", "翻译上限" + MAX_AUTO + "字,当前字数:" + text.length()));
            int dir = direction(req.param("transType", req.param("transtype")), text);
            List<Piece> pieces = translate(st, text, dir);
            String result = join(pieces, dir);
            Question q = new Question();
            q.id = st.newId();
            q.uid = u.id;
            q.type = -1;
            q.content = text;
            q.transType = dir;
            q.time = q.answerTime = State.now();
            q.answer = result;
            q.read = true;
            st.questions.add(q);
            return Reply.html(resultPage(text, result, pieces, dir));
        });

        s.route(APP + "weekWords/listData", req -> {
            Map<Integer, Integer> hits = weekCounts(st);
            List<Phrase> all = weekWords(st, hits);
            int limit = Math.max(1, Math.min(req.intParam("limit", 10), all.size()));
            return Reply.html(weekPage(all.subList(0, limit), hits, limit, all.size()));
        });

        s.route(APP + "user/getLastTransDate", req -> {
            User u = st.user(req.intParam("id", -1));
            if (u == null) throw new Reply.Fail(1, "用户不存在");
            return Reply.ok(Reply.obj("transdate", u.transDate, "tansnum", u.transNum));
        });

        s.route(APP + "question/pricelist", req -> {
            List<Object> rows = new ArrayList<>();
            for (Price p : st.prices)
                rows.add(Reply.obj("id", p.id, "content", p.content, "price", String.valueOf(p.price),
                        "days", p.days, "credits", p.credits));
            return Reply.ok(rows);
        });

        // Alipay: the order string for PayTask (a plain-text reply); a refusal is an HTTP error,
        // which PayActivity shows as response.message().
        s.route(APP + "pay/chargePeta", req -> {
            TransOrder o;
            try {
                o = order(st, req);
            } catch (Reply.Fail f) {
                return Reply.fail(f.code, f.getMessage()).status(400);
            }
            String biz = Reply.GSON.toJson(Reply.obj("out_trade_no", o.orderNo, "total_amount", o.amount + ".00",
                    "subject", "翻译服务", "body", price(st, o.pid).content, "product_code", "QUICK_MSECURITY_PAY"));
            String order = "app_id=STUB_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2"
                    + "&timestamp=" + URLEncoder.encode(o.time, "UTF-8") + "&version=1.0"
                    + "&biz_content=" + URLEncoder.encode(biz, "UTF-8");
            // Alipay's app-pay order string carries a SHA256withRSA signature made with the
            // merchant's key when sign_type is RSA2, and Alipay refuses an order whose signature
            // does not check. Here the app id is a fixed value and sign is only the MD5 hex of the
            // string built above, so PayTask gets a string of the right shape that Alipay itself
            // would not accept.
            return Reply.text(order + "&sign=" + md5(order));
        });

        // WeChat: the PayReq fields (WPayResult), not in the usual envelope.
        s.route(APP + "pay/chargePetaWeiXin", req -> {
            TransOrder o;
            try {
                o = order(st, req);
            } catch (Reply.Fail f) {
                return Reply.fail(f.code, f.getMessage()).status(400);
            }
            // WeChat Pay issues the prepayid through its unified-order call and checks a sign made
            // with the merchant's own API key. Here the prepay id is "wx" plus the local order
            // number, appid and partnerid are fixed values, and the key is the fixed "STUB". The
            // reply therefore has the fields of WeChat's PayReq but names no order that WeChat
            // knows.
            Map<String, Object> pay = new TreeMap<>(Reply.obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "STUB_WX_MCH_ID",
                    "prepayid", "wx" + o.orderNo, "package", "Sign=WXPay", "noncestr", md5("nonce" + o.orderNo),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "total_fee", o.amount * 100));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> e : pay.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            pay.put("sign", md5(signed + "key=STUB").toUpperCase());
            return Reply.json(pay);
        });

        // UploadUtil: form id, token, type (0 text, 1 photo, 2 voice), transtype, question (the text or
        // the FileSys id of the upload), sid, qstname. Every question uses a credit (转人工翻译 and the
        // page's 翻译有误 send the same form).
        s.route(APP + "question/commit", req -> {
            User u = Accounts.auth(st, req);
            int type = req.needInt("type");
            if (type < 0 || type > 2) throw new Reply.Fail(1, "未知的提问类型: " + type);
            String content = req.param("question", "").trim();
            Req.Upload up = req.anyFile();
            if (type != 0 && up != null) content = Files.put(st, up.filename, up.bytes);
            if (content.isEmpty()) throw new Reply.Fail(1, type == 0 ? "请输入文字!" : "请先上传文件");
            if (type != 0 && !Files.store(st).containsKey(content)) throw new Reply.Fail(1, "文件不存在,请重新上传");
            if (u.transNum <= 0) throw new Reply.Fail(1, paid(u) ? "人工翻译条数已用完,请购买翻译服务" : "请先购买翻译服务");
            u.transNum--;
            Question q = new Question();
            q.id = st.newId();
            q.uid = u.id;
            q.type = type;
            q.content = content;
            q.transType = req.intParam("transtype", 0);
            q.time = State.now();
            st.questions.add(q);
            NoticeSocket.toTranslators(st, Reply.obj("code", NoticeSocket.QUESTION, "data", Reply.obj("id", q.id,
                    "qstType", q.type, "qstName", askerName(st, q), "qstCon", q.content, "qstTime", q.time)));
            return Reply.ok(Reply.obj("id", q.id, "tansnum", u.transNum));
        });

        // The translator's queue, oldest first (no token: the user must be a translator).
        s.route(APP + "cs/answerListType0", req -> {
            translator(st, req.intParam("userId", -1));
            List<Question> open = new ArrayList<>();
            for (Question q : st.questions) if (q.type >= 0 && q.type <= 2 && q.answer == null) open.add(q);
            List<Object> rows = new ArrayList<>();
            for (Question q : State.page(open, req.intParam("pageNumber", 1), req.intParam("pageSize", 10)))
                rows.add(Reply.obj("id", q.id, "qstCon", q.content, "qstId", q.uid, "qstName", askerName(st, q),
                        "qstTime", q.time, "qstType", q.type));
            return Reply.ok(rows);
        });

        // TranslateActivity / UploadUtil: form id (question), userId, userName, aswType (0 text, 1 recording),
        // answer (the text or the recording's FileSys id).
        s.route(APP + "cs/answer", req -> {
            User cs = translator(st, req.intParam("userId", -1));
            Question q = question(st, req.needInt("id"));
            if (q.type < 0 || q.type > 2) throw new Reply.Fail(1, "该问题不需要人工翻译");
            if (q.answer != null) throw new Reply.Fail(1, "该问题已有回答");
            int aswType = req.intParam("aswType", 0);
            if (aswType < 0 || aswType > 2) throw new Reply.Fail(1, "未知的回答类型: " + aswType);
            String answer = req.param("answer", "").trim();
            Req.Upload up = req.anyFile();
            if (aswType != 0 && up != null) answer = Files.put(st, up.filename, up.bytes);
            if (answer.isEmpty()) throw new Reply.Fail(1, "请先翻译");
            if (aswType == 1 && !Files.store(st).containsKey(answer)) throw new Reply.Fail(1, "录音文件不存在,请重新上传");
            q.answer = answer;
            q.aswType = aswType;
            q.answeredBy = cs.id;
            q.answerTime = State.now();
            User asker = st.user(q.uid);
            if (asker != null) {
                PushMessage m = st.push(asker, 3, "你的提问有了回答", aswType == 1 ? "[语音回答]" : answer);
                m.itemid = q.id;
                m.srcDoc = q.content;
                m.transDoc = q.answer;
            }
            NoticeSocket.toUser(st, q.uid, Reply.obj("code", NoticeSocket.ANSWER, "data", Reply.obj("id", q.id,
                    "qstType", q.type, "aswType", q.aswType, "aswCon", q.answer)));
            return Reply.ok("翻译提交成功");
        });

        // Questions, machine translations and document orders, newest first.
        s.route(APP + "question/myTransHistory", req -> {
            User u = Accounts.auth(st, req);
            List<Map<String, Object>> all = new ArrayList<>();
            for (Question q : st.questions)
                if (q.uid == u.id)
                    all.add(Reply.obj("id", (long) q.id, "qstType", q.type, "qstCon", q.content,
                            "aswCon", q.answer == null ? "" : q.answer, "aswType", q.aswType, "qstTime", q.time,
                            "end", q.answer != null, "srcType", q.type));
            for (DocOrder d : st.docs)
                if (d.uid == u.id)
                    all.add(Reply.obj("id", (long) d.id, "qstType", 4, "qstCon", d.type == 1 ? d.question : d.srcDoc,
                            "aswCon", d.transDoc, "aswType", 0, "instId", d.instId,
                            "qstTime", d.time, "end", d.state != 0, "srcType", d.type));
            all.sort((a, b) -> {
                int c = String.valueOf(b.get("qstTime")).compareTo(String.valueOf(a.get("qstTime")));
                return c != 0 ? c : Long.compare((Long) b.get("id"), (Long) a.get("id"));
            });
            return Reply.ok(State.page(all, req.intParam("page", 1), req.intParam("pageSize", 10)));
        });

        // laosQ comes URL-encoded by the app and again by Retrofit: decoded here until it is plain.
        s.route(APP + "question/laosSpeed", req -> {
            Accounts.auth(st, req);
            String text = req.param("laosQ", "");
            for (int i = 0; i < 3 && text.matches("(?s).*%[0-9A-Fa-f]{2}.*"); i++) text = decode(text);
            text = text.replace("\u200b", "").trim();
            if (!hasLao(text)) throw new Reply.Fail(1, "请输入老挝语");
            Map<String, String> cache = SPEECH.computeIfAbsent(st, k -> new HashMap<>());
            String id = cache.get(text);
            if (id == null) cache.put(text, id = Files.put(st, "laos_" + md5(text).substring(0, 8) + ".wav", speech(text)));
            Map<String, String> data = new HashMap<>();
            data.put("audioPath", FILE_URL + id);
            return Reply.ok(data);
        });

        s.route(APP + "question/unread", req -> {
            User u = Accounts.auth(st, req);
            List<Object> rows = new ArrayList<>();
            for (Question q : st.questions)
                if (q.uid == u.id && unread(u, q))
                    rows.add(Reply.obj("id", q.id, "qstType", q.type, "qstCon", q.content, "aswType", q.aswType));
            return Reply.ok(rows);
        });

        // Opening an answer marks it read, and its message in the message centre too.
        s.route(APP + "question/unreaddetail", req -> {
            User u = Accounts.auth(st, req);
            Question q = question(st, req.needInt("qid"));
            if (q.uid != u.id) throw new Reply.Fail(1, "不是您的提问");
            if (q.answer == null) throw new Reply.Fail(1, "客服正在翻译中,请稍等");
            q.read = true;
            for (PushMessage m : u.pushMessages) if (m.type == 3 && m.itemid == q.id) m.read = true;
            return Reply.ok(Reply.obj("qstCon", q.content, "aswCon", q.answer));
        });

        // The media host placeholders (http://media.cdn.example/<id>, TranslateActivity,
        // TransHistoryListActivity) name a FileSys file by its id alone.
        s.routePrefix("/", req -> {
            String id = req.path.substring(1);
            if (!id.matches("\\d+") || !Files.store(st).containsKey(id))
                return Reply.fail(404, "no such path: " + req.path).status(404);
            Files.Stored f = Files.get(st, id);
            String type = java.net.URLConnection.guessContentTypeFromName(f.name);
            return Reply.bytes(f.bytes, type == null ? "application/octet-stream" : type);
        });
    }

    // ---- service, orders, questions ----

    static boolean paid(User u) {
        return u.transDate * 1000L > System.currentTimeMillis();
    }

    private static TransOrder order(State st, Req req) {
        User u = st.auth(req.intParam("uid", -1), req.param("token"));
        Price p = price(st, req.needInt("pid"));
        TransOrder o = new TransOrder();
        o.uid = u.id;
        o.pid = p.id;
        o.amount = p.price;
        o.channel = req.param("channel", "");
        o.time = State.now();
        o.orderNo = "TR" + u.id + "_" + st.newId();
        st.transOrders.add(o);
        return o;
    }

    private static Price price(State st, int pid) {
        for (Price p : st.prices) if (p.id == pid) return p;
        throw new Reply.Fail(1, "没有这项翻译服务: " + pid);
    }

    private static User translator(State st, int uid) {
        User u = st.user(uid);
        if (u == null || u.type != 1) throw new Reply.Fail(1, "只有翻译员可以处理提问");
        return u;
    }

    private static Question question(State st, int id) {
        for (Question q : st.questions) if (q.id == id) return q;
        throw new Reply.Fail(1, "问题不存在: " + id);
    }

    private static String askerName(State st, Question q) {
        User u = st.user(q.uid);
        return u == null ? "" : u.nickname.isEmpty() ? u.name : u.nickname;
    }

    /** Answered, and neither opened here nor read in the message centre. */
    private static boolean unread(User u, Question q) {
        if (q.type < 0 || q.answer == null || q.read) return false;
        for (PushMessage m : u.pushMessages) if (m.type == 3 && m.itemid == q.id && m.read) return false;
        return true;
    }

    // ---- machine translation ----

    /** A stretch of the source: a phrase found in the courses (dst its translation), or unknown text (dst null). */
    static final class Piece {
        final String src, dst;
        final Phrase phrase;

        Piece(String src, String dst, Phrase phrase) {
            this.src = src;
            this.dst = dst;
            this.phrase = phrase;
        }
    }

    /** The requested direction, or (when missing) Lao to Chinese for text with Lao letters. */
    static int direction(String param, String text) {
        if ("0".equals(param) || "1".equals(param)) return Integer.parseInt(param);
        return hasLao(text) ? 1 : 0;
    }

    /**
     * Longest match against the courses' phrases (Chinese for dir 0, Lao for dir 1), ignoring spaces
     * and punctuation; what matches nothing is kept as it is.
     */
    static List<Piece> translate(State st, String text, int dir) {
        Map<String, Phrase> dict = new LinkedHashMap<>();
        for (Phrase p : phrases(st)) {
            String k = norm(dir == 0 ? p.chinese : p.foreign);
            if (!k.isEmpty() && !dict.containsKey(k)) dict.put(k, p);
        }
        StringBuilder letters = new StringBuilder();
        List<Integer> at = new ArrayList<>();   // position in text of each kept char
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (kept(c)) {
                letters.append(Character.toLowerCase(c));
                at.add(i);
            }
        }
        String n = letters.toString();
        List<Piece> out = new ArrayList<>();
        int unknownFrom = -1;
        for (int i = 0; i < n.length(); ) {
            String hit = null;
            for (String k : dict.keySet())
                if ((hit == null || k.length() > hit.length()) && n.startsWith(k, i)) hit = k;
            if (hit == null) {
                if (unknownFrom < 0) unknownFrom = i;
                i++;
                continue;
            }
            if (unknownFrom >= 0) {
                out.add(new Piece(text.substring(at.get(unknownFrom), at.get(i - 1) + 1), null, null));
                unknownFrom = -1;
            }
            Phrase p = dict.get(hit);
            out.add(new Piece(text.substring(at.get(i), at.get(i + hit.length() - 1) + 1), dir == 0 ? p.foreign : p.chinese, p));
            i += hit.length();
        }
        if (unknownFrom >= 0) out.add(new Piece(text.substring(at.get(unknownFrom), at.get(n.length() - 1) + 1), null, null));
        return out;
    }

    /** The pieces' translations (unknown text as it is): Lao joined by spaces, Chinese by commas. */
    static String join(List<Piece> pieces, int dir) {
        StringBuilder b = new StringBuilder();
        for (Piece p : pieces) {
            String t = p.dst != null ? p.dst : p.src;
            if (t.isEmpty()) continue;
            if (b.length() > 0) {
                if (dir == 0) b.append(' ');
                else if (kept(b.charAt(b.length() - 1)) && kept(t.charAt(0))) b.append(',');
            }
            b.append(t);
        }
        return b.toString();
    }

    static List<Phrase> phrases(State st) {
        List<Phrase> all = new ArrayList<>();
        for (Course c : st.courses) for (Chapter ch : c.chapters) for (Section s : ch.sections) all.addAll(s.phrases);
        return all;
    }

    /** Letters, digits and marks (Lao vowel and tone signs) count; spaces, punctuation and symbols do not. */
    private static boolean kept(char c) {
        if (Character.isWhitespace(c) || c == '\u200b') return false;
        switch (Character.getType(c)) {
            case Character.UPPERCASE_LETTER: case Character.LOWERCASE_LETTER: case Character.TITLECASE_LETTER:
            case Character.MODIFIER_LETTER: case Character.OTHER_LETTER: case Character.NON_SPACING_MARK:
            case Character.COMBINING_SPACING_MARK: case Character.ENCLOSING_MARK: case Character.DECIMAL_DIGIT_NUMBER:
            case Character.LETTER_NUMBER: case Character.OTHER_NUMBER:
                return true;
            default:
                return false;
        }
    }

    static String norm(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) if (kept(c)) b.append(Character.toLowerCase(c));
        return b.toString();
    }

    static boolean hasLao(String s) {
        for (char c : s.toCharArray()) if (c >= '\u0e80' && c <= '\u0eff') return true;
        return false;
    }

    /** Phrases by how often the last seven days' machine translations met them ({@link #weekCounts}), then by word-book count. */
    static List<Phrase> weekWords(State st, Map<Integer, Integer> hits) {
        Map<Integer, Integer> favs = new HashMap<>();
        for (User u : st.users) for (int id : u.favorites) favs.merge(id, 1, Integer::sum);
        List<Phrase> all = phrases(st);
        all.sort((a, b) -> {
            int c = hits.getOrDefault(b.id, 0) - hits.getOrDefault(a.id, 0);
            if (c == 0) c = favs.getOrDefault(b.id, 0) - favs.getOrDefault(a.id, 0);
            return c != 0 ? c : a.id - b.id;
        });
        return all;
    }

    /** Phrase id to how many times the machine translations of the last seven days met it. */
    static Map<Integer, Integer> weekCounts(State st) {
        Map<Integer, Integer> hits = new HashMap<>();
        long since = System.currentTimeMillis() - WEEK;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Question q : st.questions) {
            if (q.type != -1) continue;
            try {
                if (f.parse(q.time).getTime() < since) continue;
            } catch (ParseException e) {
                continue;
            }
            for (Piece p : translate(st, q.content, q.transType)) if (p.phrase != null) hits.merge(p.phrase.id, 1, Integer::sum);
        }
        return hits;
    }

    // ---- pages (they call the app's bridge, registered as "android") ----

    private static final String STYLE = "<style>body{font-family:sans-serif;margin:12px;color:#222}"
            + ".src{color:#555}.dst{font-size:1.3em;margin:10px 0;color:#0b4f8a}.unknown{color:#b00}"
            + "button{margin:4px 6px 4px 0;padding:6px 12px;border:1px solid #0b4f8a;background:#e8f1fa;color:#0b4f8a;border-radius:4px}"
            + "table{border-collapse:collapse;width:100%}td{border-bottom:1px solid #ddd;padding:6px 4px}"
            + ".say{color:#777;font-size:.9em}</style>";

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + Pages.esc(title)
                + "</title>" + STYLE + "<script>" + script + "</script></head><body><h3>" + Pages.esc(title) + "</h3>"
                + body + "</body></html>";
    }

    private static String notice(String title, String html) {
        return page(title, "<div>" + html + "</div>", "");
    }

    /** A button calling window.android.method(the data-t attribute), or method() when t is null. */
    private static String button(String label, String method, String t) {
        if (t == null) return "<button onclick=\"window.android." + method + "()\">" + Pages.esc(label) + "</button>";
        return "<button data-t=\"" + Pages.esc(t) + "\" onclick=\"window.android." + method
                + "(this.getAttribute('data-t'))\">" + Pages.esc(label) + "</button>";
    }

    static String resultPage(String text, String result, List<Piece> pieces, int dir) {
        StringBuilder lao = new StringBuilder();   // the Lao side only, for reading aloud
        for (Piece p : pieces) {
            String t = dir == 0 ? p.dst : p.src;
            if (t != null && hasLao(t)) lao.append(lao.length() > 0 ? " " : "").append(t);
        }
        StringBuilder b = new StringBuilder();
        b.append("<p class=\"src\">").append(dir == 0 ? "中文 → 老挝语" : "老挝语 → 中文").append(":")
                .append(Pages.esc(text)).append("</p>");
        b.append("<p class=\"dst\" id=\"result\">").append(Pages.esc(result)).append("</p>");
        b.append("<p>").append(button("朗读", "androidPlayAudio", lao.toString())).append(button("复制", "copyforiegn", result))
                .append(button("翻译有误", "reporterror", text)).append(button("更多", "checkAuth", null)).append("</p>");
        int known = 0, unknown = 0;
        StringBuilder more = new StringBuilder("<table>");
        for (Piece p : pieces) {
            if (p.phrase == null) {
                unknown++;
                more.append("<tr><td class=\"unknown\">").append(Pages.esc(p.src)).append("</td><td class=\"unknown\">词库未收录</td><td></td></tr>");
                continue;
            }
            known++;
            more.append("<tr><td>").append(Pages.esc(p.phrase.chinese)).append("</td><td>").append(Pages.esc(p.phrase.foreign))
                    .append("<div class=\"say\">").append(Pages.esc(p.phrase.chinese_say)).append("</div></td><td>")
                    .append(button("朗读", "androidPlayAudio", p.phrase.foreign))
                    .append(button("复制", "copyforiegn", dir == 0 ? p.phrase.foreign : p.phrase.chinese)).append("</td></tr>");
        }
        more.append("</table>");
        b.append("<div id=\"more\" style=\"display:none\"><p>逐句对照(").append(known).append("句找到,")
                .append(unknown).append("处未收录):</p>").append(more).append("</div>");
        String script = "function showMore(){document.getElementById('more').style.display='block';}";
        if (unknown > 0)
            script += "window.onload=function(){if(window.android)window.android.showMsg('"
                    + (known == 0 ? "词库中没有找到对应的译文" : "部分内容词库未收录") + ",可转人工翻译');};";
        return page("翻译结果", b.toString(), script);
    }

    static String weekPage(List<Phrase> words, Map<Integer, Integer> hits, int limit, int total) {
        StringBuilder b = new StringBuilder("<table>");
        int i = 0;
        for (Phrase p : words) {
            int n = hits.getOrDefault(p.id, 0);
            b.append("<tr><td>").append(++i).append("</td><td>").append(Pages.esc(p.chinese)).append("<div class=\"say\">")
                    .append(n > 0 ? "本周查询" + n + "次" : "").append("</div></td><td>").append(Pages.esc(p.foreign))
                    .append("<div class=\"say\">").append(Pages.esc(p.chinese_say)).append("</div></td><td>")
                    .append(button("朗读", "androidPlayAudio", p.foreign)).append(button("复制", "copyforiegn", p.foreign))
                    .append("</td></tr>");
        }
        b.append("</table>");
        if (limit < total) b.append("<p>").append(button("查看更多", "checkAuth", null)).append("</p>");
        String script = "function showMore(){location.href='listData?limit=" + Math.min(total, limit + 10) + "';}";
        return page("本周热词", b.toString(), script);
    }

    // ---- Lao speech ----

    /**
     * A mono 16-bit 8 kHz PCM WAV: a short tone for each Lao letter (pitch from the letter), a
     * pause for each space, vowel and tone marks bending the tone before them.
     */
    static byte[] speech(String text) {
        final int rate = 8000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < text.length() && pcm.size() < rate * 2 * 20; i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                silence(pcm, rate / 8);
                continue;
            }
            if (c < '\u0e80' || c > '\u0eff' || Character.getType(c) == Character.NON_SPACING_MARK) continue;
            double f = 220 + (c - 0x0e80) * 6;
            int marks = 0;
            for (int j = i + 1; j < text.length() && Character.getType(text.charAt(j)) == Character.NON_SPACING_MARK; j++) marks++;
            int n = rate * 3 / 20;   // 150 ms
            for (int k = 0; k < n; k++) {
                double env = Math.min(1, Math.min(k, n - k) / (rate * 0.01));
                double freq = f * (1 + 0.15 * marks * k / n);
                short v = (short) (9000 * env * Math.sin(2 * Math.PI * freq * k / rate));
                pcm.write(v & 0xff);
                pcm.write((v >> 8) & 0xff);
            }
            silence(pcm, rate / 40);
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write('R'); wav.write('I'); wav.write('F'); wav.write('F');
        le(wav, 36 + data.length, 4);
        wav.write('W'); wav.write('A'); wav.write('V'); wav.write('E');
        wav.write('f'); wav.write('m'); wav.write('t'); wav.write(' ');
        le(wav, 16, 4);
        le(wav, 1, 2);            // PCM
        le(wav, 1, 2);            // mono
        le(wav, rate, 4);
        le(wav, rate * 2, 4);     // bytes per second
        le(wav, 2, 2);            // block align
        le(wav, 16, 2);           // bits per sample
        wav.write('d'); wav.write('a'); wav.write('t'); wav.write('a');
        le(wav, data.length, 4);
        wav.write(data, 0, data.length);
        return wav.toByteArray();
    }

    private static void silence(ByteArrayOutputStream pcm, int samples) {
        for (int k = 0; k < samples * 2; k++) pcm.write(0);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    // ---- helpers ----

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
