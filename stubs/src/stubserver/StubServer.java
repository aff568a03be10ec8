// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in for the app's server: one JDK HttpServer on 127.0.0.1, state in memory. The app
 * reaches it through the JVM proxy setting, so request lines come in absolute form
 * ({@code POST http://203.0.113.10:8080/MinLanApp/user/login}); routing looks at the path only.
 * The areas (Accounts, Messages, ...) register their routes from the constructor.
 */
public final class StubServer {
    /** Path prefix of the app's main service (IHttpService, HttpThread, WebView pages). */
    public static final String APP = "/MinLanApp/";

    public final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final TreeMap<String, Route> prefixRoutes = new TreeMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private PushSocket push;
    private NoticeSocket notice;

    private StubServer(State state) {
        this.state = state;
        // The areas; adding one is one line here.
        Accounts.register(this);
        Messages.register(this);
        Suggestions.register(this);
        Pages.register(this);
        Files.register(this);
        Documents.register(this);
        Workflow.register(this);
        PushMessages.register(this);
        Courses.register(this);
        Translation.register(this);
    }

    /** Loads the seed (see {@link State#fromSeed()}) and serves on the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        return start(port, State.fromSeed());
    }

    public static StubServer start(int port, State state) throws IOException {
        StubServer s = new StubServer(state);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.push = PushSocket.start(state, Integer.getInteger("stub.pushPort", 0));
        s.notice = NoticeSocket.start(state, Integer.getInteger("stub.noticePort", 0));
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The push socket's port (nettyPush.Client); system property stub.pushPort, default a free one. */
    public int getPushPort() {
        return push.getPort();
    }

    /** The live-notice socket's port (netty.HelloClient); system property stub.noticePort, default a free one. */
    public int getNoticePort() {
        return notice.getPort();
    }

    public void stop() {
        notice.stop();
        push.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Serves exactly this path, e.g. {@code route(APP + "user/login", ...)}. */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** Serves every path under this prefix (e.g. "/MinLanWeb/"); the longest matching prefix wins. */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        for (Map.Entry<String, Route> e : prefixRoutes.descendingMap().entrySet())
            if (path.startsWith(e.getKey())) return e.getValue();
        return null;
    }

    static String normalize(String path) {
        String p = path == null || path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = normalize(ex.getRequestURI().getPath());
            Route route = find(path);
            if (route == null) {
                reply = Reply.fail(404, "no such path: " + path).status(404);
            } else {
                Req req = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), Req.readAll(ex.getRequestBody()));
                try {
                    synchronized (state) {
                        reply = route.handle(req);
                    }
                } catch (Reply.Fail f) {
                    reply = Reply.fail(f.code, f.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, String.valueOf(e)).status(500);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-") && reply.status == 200) {
            // a resumed download: the rest of the file from the given offset
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), reply.body.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (reply.body.length - 1) + "/" + reply.body.length);
            reply = new Reply(206, reply.contentType, java.util.Arrays.copyOfRange(reply.body, from, reply.body.length));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean noBody = "HEAD".equals(ex.getRequestMethod()) || reply.body.length == 0;
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server on port " + s.getPort());
        System.out.println("push socket on port " + s.getPushPort());
        System.out.println("notice socket on port " + s.getNoticePort());
        Thread.currentThread().join();
    }
}
