// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * The file service (/FileSys/): uploads kept in memory under a new id, served back by id. Other
 * areas keep their files here too ({@link #put}), e.g. a finished document translation.
 */
final class Files {
    static final String SYS = "/FileSys/";

    static final class Stored {
        final String name;
        final byte[] bytes;

        Stored(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static final Map<State, Map<String, Stored>> STORES = new HashMap<>();

    static Map<String, Stored> store(State st) {
        return STORES.computeIfAbsent(st, k -> new HashMap<>());
    }

    /** Keeps a file and returns its new id. */
    static String put(State st, String name, byte[] bytes) {
        String id = String.valueOf(st.newId());
        store(st).put(id, new Stored(name, bytes));
        return id;
    }

    static Stored get(State st, String id) {
        Stored f = store(st).get(id);
        if (f == null) throw new Reply.Fail(404, "文件不存在");
        return f;
    }

    static void register(StubServer s) {
        // multipart: a "body" part and the file; answers {"code":0,"data":{"id","name"}}
        s.route(SYS + "file/upload", req -> {
            Req.Upload up = req.anyFile();
            if (up == null) return Reply.fail(1, "没有文件");
            return Reply.ok(Reply.obj("id", put(s.state, up.filename, up.bytes), "name", up.filename));
        });
        s.route(SYS + "file/getFileById", req -> {
            Stored f = store(s.state).get(req.need("id"));
            if (f == null) return Reply.fail(404, "文件不存在").status(404);
            return Reply.bytes(f.bytes, java.net.URLConnection.guessContentTypeFromName(f.name) == null
                    ? "application/octet-stream" : java.net.URLConnection.guessContentTypeFromName(f.name));
        });
    }
}
