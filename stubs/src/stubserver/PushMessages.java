// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.DocOrder;
import stubserver.State.PushMessage;
import stubserver.State.Suggestion;
import stubserver.State.User;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.APP;

/** The message centre's list and read marks (PushMessageListActivity). */
final class PushMessages {
    private PushMessages() {
    }

    static void register(StubServer s) {
        State st = s.state;

        // Newest first; a document entry shows its order as it is now (instId, source, translation).
        s.route(APP + "push/getMsgByUid", req -> {
            User u = Accounts.auth(st, req);
            List<PushMessage> mine = new ArrayList<>(u.pushMessages);
            java.util.Collections.reverse(mine);
            List<Object> rows = new ArrayList<>();
            for (PushMessage m : State.page(mine, req.intParam("page", 1), req.intParam("pageSize", 10))) {
                String instId = m.instId, srcDoc = m.srcDoc, transDoc = m.transDoc;
                if (m.type == 4) for (DocOrder d : st.docs) if (d.id == m.itemid) {
                    instId = d.instId;
                    srcDoc = d.srcDoc;
                    transDoc = d.transDoc;
                }
                rows.add(Reply.obj("id", m.id, "itemid", m.itemid, "type", m.type, "title", m.title,
                        "content", m.content, "url", m.url, "srcDoc", srcDoc, "transDoc", transDoc, "instId", instId,
                        "time", m.time, "read", m.read));
            }
            return Reply.ok(rows);
        });

        s.route(APP + "push/readAll", req -> {
            int n = 0;
            for (PushMessage m : Accounts.auth(st, req).pushMessages) if (!m.read) {
                m.read = true;
                n++;
            }
            return Reply.ok("已读" + n + "条");
        });

        // Notices (type 1) carry no id of their own: everything up to now counts as read.
        s.route(APP + "user/changereadMsgLatestDate", req -> {
            String now = State.now();
            for (PushMessage m : Accounts.auth(st, req).pushMessages) if (m.type == 1 && m.time.compareTo(now) <= 0) m.read = true;
            return Reply.ok(now);
        });

        s.route(APP + "suggestion/readById", req -> {
            User u = Accounts.auth(st, req);
            int sid = req.needInt("sid");
            for (Suggestion sg : st.suggestions) if (sg.id == sid && sg.uid != u.id) throw new Reply.Fail(1, "不是您的反馈");
            return Reply.ok("已读" + read(u, 2, sid) + "条");
        });

        s.route(APP + "question/readById", req -> {
            User u = Accounts.auth(st, req);
            return Reply.ok("已读" + read(u, 3, req.needInt("qid")) + "条");
        });
    }

    /** Marks the user's messages of this type about this item read; returns how many changed. */
    static int read(User u, int type, int itemid) {
        int n = 0;
        for (PushMessage m : u.pushMessages) if (m.type == type && m.itemid == itemid && !m.read) {
            m.read = true;
            n++;
        }
        return n;
    }
}
