// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.User;

import java.util.Map;

import static stubserver.StubServer.APP;

/** Accounts: login (name/password and QQ/WeChat), register, profile and its changes. */
public final class Accounts {
    private Accounts() {
    }

    public static void register(StubServer s) {
        State st = s.state;

        s.route(APP + "user/login", req -> {
            User u = st.userByName(req.need("name"));
            if (u == null) throw new Reply.Fail(1, "用户不存在");
            if (u.key == null) throw new Reply.Fail(1, "该账号请用QQ或微信登录");
            if (!u.key.equals(req.param("key"))) throw new Reply.Fail(1, "密码错误");
            return Reply.ok(login(u, req.param("deviceid")));
        });

        s.route(APP + "user/thirdlogin", req -> {
            String uid = req.need("uid");
            User u = null;
            for (User x : st.users) if (uid.equals(x.thirdUid)) u = x;
            if (u == null) {
                u = new User();
                u.id = st.newId();
                u.thirdUid = uid;
                u.nickname = req.param("nickname", "");
                u.name = uniqueName(st, u.nickname.trim().isEmpty() || "null".equals(u.nickname) ? "user" + u.id : u.nickname.trim());
                u.sex = req.intParam("sex", 0) == 1 ? 1 : 0;
                u.city = nullText(req.param("city"));
                u.changetime = System.currentTimeMillis();
                st.users.add(u);
            }
            return Reply.ok(login(u, req.param("deviceID")));
        });

        s.route(APP + "user/register", req -> {
            String name = req.need("lgnname"), key = req.need("key");
            if (st.userByName(name) != null) throw new Reply.Fail(1, "用户名已被占用");
            checkKey(key);
            User u = new User();
            u.id = st.newId();
            u.name = name;
            u.key = key;
            u.nickname = req.need("nickname");
            u.address = req.need("address");
            u.city = req.need("city");
            u.phone = req.need("phone");
            u.sex = req.intParam("sex", 0) == 1 ? 1 : 0;
            u.token = State.newToken();
            u.changetime = System.currentTimeMillis();
            st.users.add(u);
            return Reply.ok(Reply.obj("id", u.id, "token", u.token));
        });

        s.route(APP + "user/info", req -> {
            User u = auth(st, req);
            return Reply.ok(Reply.obj("id", u.id, "name", u.name, "nickname", u.nickname, "sex", u.sex,
                    "city", u.city, "address", u.address, "phone", u.phone, "type", u.type,
                    "download_permit", u.downloadPermit));
        });

        s.route(APP + "user/changePhone", req -> {
            User u = auth(st, req);
            u.phone = req.need("phone");
            u.changetime = System.currentTimeMillis();
            return Reply.ok("联系方式已保存: " + u.phone);
        });

        s.route(APP + "user/changeAddress", req -> {
            User u = auth(st, req);
            u.address = req.need("address");
            u.changetime = System.currentTimeMillis();
            return Reply.ok("地址已修改: " + u.address);
        });

        s.route(APP + "user/changePSW", req -> {
            User u = auth(st, req);
            String oldKey = req.need("oldkey"), newKey = req.need("newkey");
            if (u.key == null || !u.key.equals(oldKey)) throw new Reply.Fail(1, "原密码错误");
            checkKey(newKey);
            u.key = newKey;
            u.changetime = System.currentTimeMillis();
            return Reply.ok("密码已修改");
        });
    }

    /** The user named by params id and token (the app's usual pair). */
    static User auth(State st, Req req) {
        return st.auth(req.intParam("id", -1), req.param("token"));
    }

    /** Starts a new session (a new token replaces the old one) and returns the app's Login data. */
    static Map<String, Object> login(User u, String deviceId) {
        u.token = State.newToken();
        if (deviceId != null && !deviceId.isEmpty()) u.deviceId = deviceId;
        int first = u.logins == 0 ? 1 : 0;
        u.logins++;
        return Reply.obj("id", u.id, "token", u.token, "name", u.name, "nickname", u.nickname, "sex", u.sex,
                "city", u.city, "address", u.address, "phone", u.phone, "type", u.type,
                "transDate", u.transDate, "changetime", u.changetime, "download_permit", u.downloadPermit,
                "firstloginAndRegister", first);
    }

    private static void checkKey(String key) {
        if (key.length() < 6 || key.length() > 20) throw new Reply.Fail(1, "密码须为6~20位");
    }

    private static String uniqueName(State st, String base) {
        String name = base;
        for (int i = 2; st.userByName(name) != null; i++) name = base + i;
        return name;
    }

    private static String nullText(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }
}
