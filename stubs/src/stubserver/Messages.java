// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.PushMessage;
import stubserver.State.User;

import static stubserver.StubServer.APP;

/** The message centre: each user's push messages (State.User.pushMessages). */
public final class Messages {
    private Messages() {
    }

    public static void register(StubServer s) {
        State st = s.state;

        s.route(APP + "push/getUnReadMsgNumByUid", req -> {
            User u = Accounts.auth(st, req);
            int unread = 0;
            for (PushMessage m : u.pushMessages) if (!m.read) unread++;
            return Reply.ok(unread);
        });
    }
}
