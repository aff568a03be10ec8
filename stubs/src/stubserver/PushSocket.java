// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import stubserver.State.PushMessage;
import stubserver.State.User;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * The push socket (nettyPush.Client): UTF-8 JSON of nettyPush.Msg {type, mid, title, body}, one
 * per line. The client logs in with type 0 (LOGIN) and body "MinLan_<type>_<id>"; PING (1) is
 * answered with PONG (2). Each unread message of that user not yet acknowledged goes out as
 * WARNING (3, document orders) or OTHER (4, the rest) with the message id as mid, at login and
 * as soon as it is added (State.onPush); RESP (11) or RESP2 (12) with that mid marks it delivered.
 */
final class PushSocket {
    static final int LOGIN = 0, PING = 1, PONG = 2, WARNING = 3, OTHER = 4, RESP = 11, RESP2 = 12;

    private final State st;
    private final ServerSocket server;
    private final ExecutorService pool;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** Message ids the client acknowledged (guarded by st). */
    private final Set<Long> delivered = new HashSet<>();
    private final BiConsumer<User, PushMessage> hook = this::pushed;

    private final class Conn {
        final Socket socket;
        final Writer out;
        volatile int uid = -1;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(Map<String, Object> msg) {
            try {
                out.write(Reply.GSON.toJson(msg) + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private PushSocket(State st, int port) throws IOException {
        this.st = st;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-push");
            t.setDaemon(true);
            return t;
        });
    }

    /** Listens on the port (0 = a free one) and sends on every message the state adds from now on. */
    static PushSocket start(State st, int port) throws IOException {
        PushSocket p = new PushSocket(st, port);
        synchronized (st) {
            st.onPush = p.hook;
        }
        p.pool.execute(p::accept);
        return p;
    }

    int getPort() {
        return server.getLocalPort();
    }

    void stop() {
        synchronized (st) {
            if (st.onPush == hook) st.onPush = null;
        }
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
        pool.shutdownNow();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                pool.execute(() -> read(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Conn c) {
        try {
            JsonStreamParser in = new JsonStreamParser(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            while (in.hasNext()) {
                JsonElement e = in.next();
                if (!e.isJsonObject() || !e.getAsJsonObject().has("type")) continue;
                JsonObject m = e.getAsJsonObject();
                int type = m.get("type").getAsInt();
                long mid = m.has("mid") ? m.get("mid").getAsLong() : 0;
                if (type == LOGIN) {
                    String body = m.has("body") ? m.get("body").getAsString() : "";
                    String[] parts = body.split("_");
                    c.uid = parts.length == 3 && parts[0].equals("MinLan") && parts[2].matches("-?\\d+") ? Integer.parseInt(parts[2]) : -1;
                    sendPending(c);
                } else if (type == PING) {
                    c.send(Reply.obj("type", PONG, "mid", 0));
                } else if (type == RESP || type == RESP2) {
                    synchronized (st) {
                        delivered.add(mid);
                    }
                }
            }
        } catch (Exception ignored) {
            // closed or not JSON: the connection ends
        }
        c.close();
    }

    private void sendPending(Conn c) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (st) {
            User u = st.user(c.uid);
            if (u != null) for (PushMessage m : u.pushMessages) if (!m.read && !delivered.contains((long) m.id)) out.add(msg(m));
        }
        for (Map<String, Object> m : out) c.send(m);
    }

    /** State.onPush: runs under the state lock, so the message is sent once the route has finished filling it in. */
    private void pushed(User u, PushMessage m) {
        int uid = u.id;
        pool.execute(() -> {
            Map<String, Object> out;
            synchronized (st) {
                if (m.read || delivered.contains((long) m.id)) return;
                out = msg(m);
            }
            for (Conn c : conns) if (c.uid == uid) c.send(out);
        });
    }

    private static Map<String, Object> msg(PushMessage m) {
        return Reply.obj("type", m.type == 4 ? WARNING : OTHER, "mid", (long) m.id, "title", m.title, "body", m.content);
    }
}
