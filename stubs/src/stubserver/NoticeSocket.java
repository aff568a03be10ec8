// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.State.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;

/**
 * The live-notice socket (netty.HelloClient): UTF-8 JSON, one object a line. On connect the client
 * says who it is, {"code":1,"data":{"id":<user id>,"type":<user type>}}; the server answers the
 * same with the type it has on record. From then on translators (type 1) hear of each new question,
 * {"code":3,"data":{"id","qstType","qstName","qstCon","qstTime"}}, and a customer of each answer to
 * one of theirs, {"code":2,"data":{"id","qstType","aswType","aswCon"}}.
 */
final class NoticeSocket {
    static final int HELLO = 1, ANSWER = 2, QUESTION = 3;

    private static final Map<State, NoticeSocket> RUNNING = new ConcurrentHashMap<>();

    private final State st;
    private final ServerSocket server;
    private final ExecutorService pool;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    private final class Conn {
        final Socket socket;
        final Writer out;
        volatile int uid = -1, type = -1;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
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

    private NoticeSocket(State st, int port) throws IOException {
        this.st = st;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-notice");
            t.setDaemon(true);
            return t;
        });
    }

    /** Listens on the port (0 = a free one); routes on this state then reach its clients. */
    static NoticeSocket start(State st, int port) throws IOException {
        NoticeSocket n = new NoticeSocket(st, port);
        RUNNING.put(st, n);
        n.pool.execute(n::accept);
        return n;
    }

    int getPort() {
        return server.getLocalPort();
    }

    void stop() {
        RUNNING.remove(st, this);
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
        pool.shutdownNow();
    }

    /** Sends the message to every connected translator, from the socket's own threads (the route does not wait). */
    static void toTranslators(State st, Map<String, Object> msg) {
        NoticeSocket n = RUNNING.get(st);
        if (n != null) n.send(msg, -1);
    }

    /** Sends the message to every connection of this user. */
    static void toUser(State st, int uid, Map<String, Object> msg) {
        NoticeSocket n = RUNNING.get(st);
        if (n != null) n.send(msg, uid);
    }

    private void send(Map<String, Object> msg, int uid) {
        String line = Reply.GSON.toJson(msg);
        try {
            pool.execute(() -> {
                for (Conn c : conns) if (uid == -1 ? c.type == 1 : c.uid == uid) c.send(line);
            });
        } catch (RejectedExecutionException stopped) {
            // the socket is closing: nobody to tell
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                try {
                    pool.execute(() -> read(c));
                } catch (RejectedExecutionException stopped) {
                    c.close();
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject m;
                try {
                    JsonElement e = JsonParser.parseString(line);
                    if (!e.isJsonObject()) continue;
                    m = e.getAsJsonObject();
                } catch (RuntimeException notJson) {
                    continue;
                }
                if (!m.has("code") || m.get("code").getAsInt() != HELLO || !m.has("data") || !m.get("data").isJsonObject()) continue;
                JsonObject d = m.getAsJsonObject("data");
                int id = d.has("id") ? d.get("id").getAsInt() : -1;
                synchronized (st) {
                    User u = st.user(id);
                    c.uid = u == null ? -1 : u.id;
                    c.type = u == null ? -1 : u.type;
                }
                c.send(Reply.GSON.toJson(Reply.obj("code", HELLO, "data", Reply.obj("id", c.uid, "type", c.type))));
            }
        } catch (Exception ignored) {
            // closed: the connection ends
        }
        c.close();
    }
}
