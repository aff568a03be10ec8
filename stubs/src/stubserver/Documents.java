// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.Chapter;
import stubserver.State.Course;
import stubserver.State.DocOrder;
import stubserver.State.Phrase;
import stubserver.State.PushMessage;
import stubserver.State.Section;
import stubserver.State.User;
import stubserver.State.WfInstance;
import stubserver.State.WfNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.APP;

/**
 * Document translation orders (UpDocActivity, DocTransHisActivity). Each order runs the workflow
 * "doc_trans": doc_commit → cs_assess (quote: can_trans, price, time) → customer_opinion (agree,
 * option; a refusal brings a new, lower quote) → customer_pay (is_pay; 0 ends it) → cs_translate →
 * end. The translator's steps (quoting, delivering) are taken here by the stand-in itself: the quote
 * when the order or a refusal arrives, the translation once the order is both advanced with
 * is_pay:1 and paid (doc/commitPay). Payment is only ever recorded from doc/commitPay.
 */
final class Documents {
    static final String DF_KEY = "doc_trans";

    private Documents() {
    }

    static void register(StubServer s) {
        State st = s.state;

        // UploadUtil: form id, token, type (0 doc, 1 text, 2 photo), phone, day, qstname, question,
        // fileType; the upload's FileSys id in "source" or, for a document or photo, in "question".
        s.route(APP + "question/docCommit", req -> {
            User u = Accounts.auth(st, req);
            int type = req.needInt("type"), day = req.needInt("day");
            if (type < 0 || type > 2) throw new Reply.Fail(1, "未知的翻译类型: " + type);
            if (day < 1 || day > 10) throw new Reply.Fail(1, "请选择交稿周期");
            String phone = req.need("phone");
            if (!phone.matches("\\d{11}")) throw new Reply.Fail(1, "请输入正确的手机号");
            DocOrder d = new DocOrder();
            d.uid = u.id;
            d.type = type;
            d.day = day;
            d.phone = phone;
            d.qstname = req.param("qstname", u.name);
            d.question = req.param("question", "");
            d.fileType = req.param("fileType", "");
            if (type == 1) {
                if (d.question.trim().isEmpty()) throw new Reply.Fail(1, "请输入需要翻译内容");
                d.srcDoc = d.question;
                d.fileType = "txt";
            } else {
                Req.Upload up = req.anyFile();
                String fileId = up != null ? Files.put(st, up.filename, up.bytes) : req.param("source", d.question).trim();
                if (fileId.isEmpty()) throw new Reply.Fail(1, type == 0 ? "请先选择文档" : "请先拍照或选取图片");
                Files.Stored f = Files.get(st, fileId);
                d.srcDoc = fileId;
                if (d.fileType.isEmpty() && f.name.contains(".")) d.fileType = f.name.substring(f.name.lastIndexOf('.') + 1);
            }
            d.id = st.newId();
            d.time = State.now();
            st.docs.add(d);

            WfInstance inst = Workflow.start(st, DF_KEY, String.valueOf(d.id));
            d.instId = inst.instId;
            Workflow.complete(Workflow.add(inst, "doc_commit", "提交文档", String.valueOf(u.id)), new LinkedHashMap<>());
            quote(st, d, inst, firstPrice(st, d), d.day);
            tell(st, d, "文档翻译订单已提交", "订单" + d.id + "已提交,客服报价" + d.price + "元、" + d.days + "天完成,请确认。");
            tellTranslators(st, d, "新的文档翻译订单", "订单" + d.id + "(" + kind(d) + ",交稿周期" + d.day + "天)已报价" + d.price + "元。");
            return Reply.ok(Reply.obj("id", d.id, "instId", d.instId));
        });

        s.route(APP + "doc/getTransInfo", req -> {
            User u = Accounts.auth(st, req);
            DocOrder d = byInst(st, req.need("instId"));
            if (d.uid != u.id && u.type != 1) throw new Reply.Fail(1, "不是您的订单");
            if (d.transDoc == null) throw new Reply.Fail(1, "译文尚未完成");
            return Reply.ok(info(d));
        });

        // Pre-orders: they name the amount and stay unpaid; a refusal is an HTTP error, since the
        // app shows response.message() (Alipay) or ignores it (WeChat).
        s.route(APP + "doc/aliPayPre", req -> {
            DocOrder d = payable(st, req);
            if (d == null) return Reply.fail(1, "该订单当前无需付款").status(400);
            String tradeNo = "DOC" + d.id + "_" + st.newId();
            String biz = Reply.GSON.toJson(Reply.obj("out_trade_no", tradeNo, "total_amount", d.price + ".00",
                    "subject", "文档翻译订单" + d.id, "product_code", "QUICK_MSECURITY_PAY"));
            String order = "app_id=STUB_APP&method=alipay.trade.app.pay&charset=utf-8&channel="
                    + req.param("channel", "alipay") + "&timestamp=" + URLEncoder.encode(State.now(), "UTF-8")
                    + "&biz_content=" + URLEncoder.encode(biz, "UTF-8");
            return Reply.text(order + "&sign=" + md5(order));
        });

        s.route(APP + "doc/wxPayPre", req -> {
            DocOrder d = payable(st, req);
            if (d == null) return Reply.fail(1, "该订单当前无需付款").status(400);
            Map<String, Object> pay = new TreeMap<>(Reply.obj("appid", "WX_APP_ID", "noncestr", md5("nonce" + st.newId()),
                    "package", "Sign=WXPay", "partnerid", "STUB_PARTNER", "prepayid", "wx_doc" + d.id + "_" + st.newId(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "total_fee", d.price * 100));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> e : pay.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            pay.put("sign", md5(signed + "key=STUB").toUpperCase());
            return Reply.json(pay);
        });

        // After the app's payment SDK answered paid: form docId, uid (plain text reply).
        s.route(APP + "doc/commitPay", req -> {
            DocOrder d = doc(st, req.needInt("docId"));
            if (d.uid != req.intParam("uid", -1)) return Reply.fail(1, "不是您的订单").status(400);
            WfInstance inst = Workflow.find(st, d.instId);
            WfNode open = Workflow.open(inst);
            if (d.paid) return Reply.text("订单" + d.id + "已付款");
            if (open == null || !(open.actId.equals("customer_pay") || open.actId.equals("cs_translate")))
                return Reply.fail(1, "该订单当前无需付款").status(400);
            d.paid = true;
            if (open.actId.equals("cs_translate")) deliver(st, d, inst, open);
            return Reply.text("订单" + d.id + "付款已记录");
        });

        // The customer's step is done: tell the translators (form instId, uid; a JSON string reply).
        s.route(APP + "doc/pushMsg", req -> {
            DocOrder d = byInst(st, req.need("instId"));
            if (d.uid != req.intParam("uid", -1)) throw new Reply.Fail(1, "不是您的订单");
            WfInstance inst = Workflow.find(st, d.instId);
            WfNode done = null;
            for (WfNode n : inst.nodes) if (n.end != null && String.valueOf(d.uid).equals(n.user)) done = n;
            String what = done == null ? "订单已提交" : done.name + ":" + describe(done);
            tellTranslators(st, d, "文档订单有新进展", "订单" + d.id + " " + what);
            return Reply.json("已通知客服");
        });

        // Marks the messages of one order read: form id (the order, = the message's itemid), uid.
        s.route(APP + "doc/readNew", req -> {
            User u = st.user(req.intParam("uid", -1));
            if (u == null) throw new Reply.Fail(-1, "请先登录");
            return Reply.json("已读" + PushMessages.read(u, 4, req.needInt("id")) + "条");
        });

        // The customer gave up (after is_pay:0): the order is closed.
        s.route(APP + "cs/refuseTrans", req -> {
            User u = Accounts.auth(st, req);
            DocOrder d = byInst(st, req.need("instId"));
            if (d.uid != u.id) throw new Reply.Fail(1, "不是您的订单");
            if (d.state == 1) throw new Reply.Fail(1, "订单已完成,无法取消");
            WfInstance inst = Workflow.find(st, d.instId);
            WfNode open = Workflow.open(inst);
            if (open != null) {
                Workflow.complete(open, new LinkedHashMap<>());
                Workflow.end(inst, "订单已取消");
            }
            d.state = 2;
            tellTranslators(st, d, "文档订单已取消", "客户放弃了订单" + d.id + "。");
            return Reply.ok("订单" + d.id + "已结束");
        });
    }

    // ---- the doc_trans process ----

    /** Refuses variables that do not answer the open step. */
    static void check(WfNode open, Map<String, String> global, Map<String, String> local) {
        String key = open.actId.equals("customer_opinion") ? "agree" : open.actId.equals("customer_pay") ? "is_pay" : null;
        if (key == null) throw new Reply.Fail(1, "当前步骤「" + open.name + "」由客服处理");
        String v = local.containsKey(key) ? local.get(key) : global.get(key);
        if (!"0".equals(v) && !"1".equals(v)) throw new Reply.Fail(1, "缺少流程变量 " + key);
        if (!local.containsKey(key)) local.put(key, v);
    }

    /** Adds the steps after a completed one (called by Workflow.queryDoTask). */
    static void next(State st, WfInstance inst, WfNode done) {
        DocOrder d = doc(st, Integer.parseInt(inst.businessKey));
        if (done.actId.equals("customer_opinion")) {
            if ("0".equals(done.vars.get("agree"))) {
                // the translator looks again: cheaper, one day longer
                quote(st, d, inst, Math.max(5, d.price * 8 / 10), Math.min(10, d.days + 1));
                tell(st, d, "客服已重新报价", "订单" + d.id + "新的报价:" + d.price + "元、" + d.days + "天完成,请确认。");
            } else {
                Workflow.add(inst, "customer_pay", "客户付款", String.valueOf(d.uid));
            }
        } else if (done.actId.equals("customer_pay")) {
            if ("0".equals(done.vars.get("is_pay"))) {
                Workflow.end(inst, "订单已取消");
                d.state = 2;
            } else {
                WfNode work = Workflow.add(inst, "cs_translate", "客服翻译", translator(st));
                if (d.paid) deliver(st, d, inst, work);
            }
        }
    }

    private static void quote(State st, DocOrder d, WfInstance inst, int price, int days) {
        d.price = price;
        d.days = days;
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("can_trans", "1");
        vars.put("price", String.valueOf(price));
        vars.put("time", String.valueOf(days));
        Workflow.complete(Workflow.add(inst, "cs_assess", "客服评估报价", translator(st)), vars);
        Workflow.add(inst, "customer_opinion", "客户确认报价", String.valueOf(d.uid));
    }

    /** 10 yuan per started 100 characters of text, 10 per started 10 KB of another file, 30 a photo; half again for 1-2 days. */
    private static int firstPrice(State st, DocOrder d) {
        String text = text(st, d);
        int price;
        if (text != null) price = 10 * Math.max(1, (text.length() + 99) / 100);
        else if (d.type == 2) price = 30;
        else price = 10 * Math.max(2, (Files.get(st, d.srcDoc).bytes.length + 10239) / 10240);
        return d.day <= 2 ? price * 3 / 2 : price;
    }

    /** The translator's work: the translation is stored in the file service and the order ends. */
    private static void deliver(State st, DocOrder d, WfInstance inst, WfNode work) {
        StringBuilder out = new StringBuilder("文档翻译 订单" + d.id + "\n\n");
        String text = text(st, d);
        if (text != null) {
            out.append("原文:\n").append(text).append("\n\n译文:\n").append(translate(st, text)).append('\n');
        } else {
            Files.Stored f = Files.get(st, d.srcDoc);
            out.append("原文件:").append(f.name).append("(").append(f.bytes.length).append("字节)\n")
                    .append("该文件不是文本,无法按词库对照翻译。\n");
        }
        d.transType = "txt";
        d.transDoc = Files.put(st, d.instId + ".txt", out.toString().getBytes(StandardCharsets.UTF_8));
        d.state = 1;
        Workflow.complete(work, new LinkedHashMap<>());
        Workflow.end(inst, "翻译完成");
        tell(st, d, "文档翻译已完成", "订单" + d.id + "的译文已完成,点击查看并下载。").transDoc = d.transDoc;
    }

    /** The order's text (a text order, or an uploaded .txt file), else null. */
    private static String text(State st, DocOrder d) {
        if (d.type == 1) return d.question;
        if ("txt".equalsIgnoreCase(d.fileType)) return new String(Files.get(st, d.srcDoc).bytes, StandardCharsets.UTF_8);
        return null;
    }

    /** Longest match against the courses' phrases, Chinese to Lao and Lao to Chinese; the rest stays as it is. */
    static String translate(State st, String text) {
        Map<String, String> dict = new LinkedHashMap<>();
        for (Course c : st.courses) for (Chapter ch : c.chapters) for (Section s : ch.sections)
            for (Phrase p : s.phrases) {
                if (!p.chinese.isEmpty()) dict.put(p.chinese, p.foreign);
                if (!p.foreign.isEmpty()) dict.put(p.foreign, p.chinese);
            }
        List<String> keys = new ArrayList<>(dict.keySet());
        Collections.sort(keys, (a, b) -> b.length() - a.length());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            String hit = null;
            for (String k : keys) if (text.startsWith(k, i)) {
                hit = k;
                break;
            }
            if (hit == null) out.append(text.charAt(i++));
            else {
                out.append(dict.get(hit));
                i += hit.length();
            }
        }
        return out.toString();
    }

    // ---- helpers ----

    static DocOrder doc(State st, int id) {
        for (DocOrder d : st.docs) if (d.id == id) return d;
        throw new Reply.Fail(1, "订单不存在: " + id);
    }

    static DocOrder byInst(State st, String instId) {
        for (DocOrder d : st.docs) if (instId.equals(d.instId)) return d;
        throw new Reply.Fail(1, "订单不存在: " + instId);
    }

    /** The order named by docId/uid when it waits for payment, else null. */
    private static DocOrder payable(State st, Req req) {
        DocOrder d = doc(st, req.needInt("docId"));
        if (d.uid != req.intParam("uid", -1)) throw new Reply.Fail(1, "不是您的订单");
        WfNode open = Workflow.open(Workflow.find(st, d.instId));
        return !d.paid && open != null && open.actId.equals("customer_pay") ? d : null;
    }

    static Map<String, Object> info(DocOrder d) {
        return Reply.obj("id", d.id, "instId", d.instId, "type", d.type, "fileType", d.fileType, "srcDoc", d.srcDoc,
                "transDoc", d.transDoc, "transType", d.transType, "price", d.price, "time", d.days, "day", d.day,
                "phone", d.phone, "paid", d.paid, "state", d.state, "createTime", d.time);
    }

    private static String describe(WfNode n) {
        String agree = n.vars.get("agree"), pay = n.vars.get("is_pay"), option = n.vars.get("option");
        String opt = option == null || option.isEmpty() ? "" : "(" + option + ")";
        if (agree != null) return ("0".equals(agree) ? "拒绝报价" : "同意报价") + opt;
        if (pay != null) return "0".equals(pay) ? "放弃付款" : "已付款";
        return "完成";
    }

    private static String kind(DocOrder d) {
        return d.type == 0 ? "文档" : d.type == 1 ? "文本" : "图片";
    }

    /** The translator who takes the stand-in's steps: the first translator account. */
    private static String translator(State st) {
        for (User u : st.users) if (u.type == 1) return String.valueOf(u.id);
        return "cs";
    }

    /** A type 4 message about the order for its customer. */
    private static PushMessage tell(State st, DocOrder d, String title, String content) {
        PushMessage m = st.push(st.user(d.uid), 4, title, content);
        m.itemid = d.id;
        m.instId = d.instId;
        m.srcDoc = d.srcDoc;
        return m;
    }

    private static void tellTranslators(State st, DocOrder d, String title, String content) {
        for (User u : st.users)
            if (u.type == 1) {
                PushMessage m = st.push(u, 4, title, content);
                m.itemid = d.id;
                m.instId = d.instId;
                m.srcDoc = d.srcDoc;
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
