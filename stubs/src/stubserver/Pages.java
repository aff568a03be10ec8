// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.Course;
import stubserver.State.Price;

import static stubserver.StubServer.APP;

/** The app version check and the HTML pages the app opens in WebViews or the browser. */
public final class Pages {
    private Pages() {
    }

    public static void register(StubServer s) {
        State st = s.state;

        s.route(APP + "share/lasterversionAndroid", req -> Reply.ok(st.appVersion));

        s.route(APP + "share/permitUse", req -> Reply.html(page(st.appName + "用户协议", agreement(st))));

        s.route(APP + "share/permitPrivte", req -> Reply.html(page(st.appName + "隐私政策", privacy())));

        // The Me tab's 隐私条款 row: both texts on one page.
        s.route(APP + "share/read", req -> Reply.html(page(st.appName + "用户协议和隐私政策", agreement(st) + privacy())));

        // The activity page: the courses on offer and the translation service's prices.
        s.route(APP + "ad/meAd", req -> {
            StringBuilder b = new StringBuilder("<h3>课件</h3><ul>");
            for (Course c : st.courses)
                b.append("<li>").append(esc(c.name)).append(":").append(c.free ? "免费" : c.price + "元").append("</li>");
            b.append("</ul><h3>翻译服务</h3><ul>");
            for (Price p : st.prices) b.append("<li>").append(esc(p.content)).append(":").append(p.price).append("元</li>");
            return Reply.html(page("最新活动", b.append("</ul>").toString()));
        });

        // Where the update prompt sends the user.
        s.route(APP + "share", req -> Reply.html(page(st.appName + " Android 版",
                p("最新版本:" + esc(st.appVersion)) + p("共 " + st.courses.size() + " 门老挝语课件,另有机器翻译与人工翻译服务。"))));
    }

    private static String agreement(State st) {
        return p("欢迎使用" + esc(st.appName) + "(版本 " + esc(st.appVersion) + ")。使用本应用即表示您同意本协议。")
                + p("一、账号:您注册时填写的登录名不可与他人重复,请妥善保管密码。")
                + p("二、课件:收费课件购买或用激活码激活后可在线学习与下载;每个激活码只对应一门课件,只能使用一次。")
                + p("三、翻译服务:机器翻译按购买的时长提供,人工翻译按购买的条数提供,由翻译员人工作答。")
                + p("四、请勿利用本应用发布违法内容。");
    }

    private static String privacy() {
        return p("我们保存的个人信息仅限于:登录名、昵称、性别、所属地、现居地址、联系方式、设备标识,"
                + "以及您的课件、收藏、翻译提问、意见反馈和消息记录。")
                + p("这些信息只用于提供学习与翻译服务,不会提供给第三方。")
                + p("您可以在“个人”页修改联系方式、地址和密码,也可以注销账号。");
    }

    /** A small UTF-8 HTML page. */
    public static String page(String title, String bodyHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + bodyHtml + "</body></html>";
    }

    public static String p(String html) {
        return "<p>" + html + "</p>";
    }

    public static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
