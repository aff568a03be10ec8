// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.Suggestion;
import stubserver.State.User;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.APP;

/** Feedback: users send suggestions and read the replies. */
public final class Suggestions {
    private Suggestions() {
    }

    public static void register(StubServer s) {
        State st = s.state;

        // FeedbackActivity sends no token and shows "data" whatever the code, so a refusal carries it too.
        s.route(APP + "suggestion/save", req -> {
            User u = st.user(req.intParam("mid", -1));
            if (u == null) return Reply.json(Reply.obj("code", -1, "error", "请先登录", "data", "请先登录"));
            String contact = req.param("contact", "").trim(), text = req.param("suggestion", "").trim();
            if (contact.isEmpty() || text.isEmpty()) {
                String error = contact.isEmpty() ? "请填写联系方式" : "请填写意见内容";
                return Reply.json(Reply.obj("code", 1, "error", error, "data", error));
            }
            Suggestion sg = new Suggestion();
            sg.id = st.newId();
            sg.uid = u.id;
            sg.contact = contact;
            sg.suggestion = text;
            sg.time = State.now();
            st.suggestions.add(sg);
            return Reply.ok("提交成功,感谢您的反馈!(编号" + sg.id + ")");
        });

        s.route(APP + "suggestion/listbyUid", req -> {
            User u = st.auth(req.intParam("uid", -1), req.param("token"));
            List<Object> rows = new ArrayList<>();
            List<Suggestion> mine = new ArrayList<>();
            for (int i = st.suggestions.size() - 1; i >= 0; i--)   // newest first
                if (st.suggestions.get(i).uid == u.id) mine.add(st.suggestions.get(i));
            for (Suggestion sg : State.page(mine, req.intParam("page", 1), req.intParam("pageSize", 10)))
                rows.add(Reply.obj("id", sg.id, "suggestion", sg.suggestion, "time", sg.time, "state", sg.state,
                        "reply_time", sg.replyTime == null ? "" : sg.replyTime, "reply", sg.reply == null ? "" : sg.reply));
            return Reply.ok(rows);
        });
    }
}
