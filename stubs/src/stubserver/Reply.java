// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a route answers: JSON, HTML, text or bytes. The app's envelope is {"code":0,"data":...} on
 * success and {"code":n,"error":"..."} on failure; code -1 means "not logged in / wrong token",
 * 1 any other refusal.
 */
public final class Reply {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"code":0,"data":data}; data may be any Gson-serialisable value. */
    public static Reply ok(Object data) {
        return json(obj("code", 0, "data", data));
    }

    /** {"code":code,"error":error}. */
    public static Reply fail(int code, String error) {
        return json(obj("code", code, "error", error));
    }

    public static Reply json(Object value) {
        return text(200, "application/json; charset=utf-8", GSON.toJson(value));
    }

    public static Reply html(String html) {
        return text(200, "text/html; charset=utf-8", html);
    }

    public static Reply text(String text) {
        return text(200, "text/plain; charset=utf-8", text);
    }

    public static Reply bytes(byte[] bytes, String contentType) {
        return new Reply(200, contentType, bytes);
    }

    private static Reply text(int status, String type, String text) {
        return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public Reply status(int newStatus) {
        return new Reply(newStatus, contentType, body);
    }

    /** An ordered JSON object from key, value, key, value, ... (null values are left out by Gson). */
    public static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Thrown anywhere in a route to answer {"code":code,"error":message}. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
