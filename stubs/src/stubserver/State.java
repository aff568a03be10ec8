// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Everything the stand-in server knows, in memory. Loaded from the seed file (Gson, field names
 * as below); routes read and change it while holding its lock (StubServer dispatches under
 * {@code synchronized (state)}). New records take ids from {@link #newId()}.
 */
public final class State {
    public String appName = "";
    public String appVersion = "1.0";
    /** Next id handed out for any new record (users, suggestions, messages, ...); above all seeded ids. */
    public int nextId = 1000;
    public List<User> users = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    /** The translation service's price list (question/pricelist). */
    public List<Price> prices = new ArrayList<>();
    public List<ActivationCode> codes = new ArrayList<>();
    public List<Suggestion> suggestions = new ArrayList<>();

    public static final class User {
        public int id;
        public String name = "";          // login name, unique
        public String key;                // password; null for third-party accounts
        public String nickname = "", city = "", address = "", phone = "";
        public int sex;                   // 1 male, 0 female
        public int type;                  // 1 translator, 0 customer
        public int downloadPermit;        // 1 = may use the download manager
        public long transDate;            // translation service paid until (epoch seconds), 0 = never
        public int transNum;              // human-translation credits left
        public long changetime;           // last profile change (epoch millis)
        public int logins;                // completed logins; 0 = the next one is the first
        public String token;              // current session, null when never logged in
        public String deviceId = "";
        public String thirdUid;           // QQ / WeChat id for third-party accounts
        public List<Integer> courses = new ArrayList<>();    // activated / bought course ids
        public List<Integer> favorites = new ArrayList<>();  // phrase ids in the word book
        public List<PushMessage> pushMessages = new ArrayList<>();
    }

    /** A message-centre entry; type 1 notice (url), 2 suggestion reply, 3 answered question, 4 document order. */
    public static final class PushMessage {
        public int id;
        public int type;
        public int itemid;                // the suggestion / question / document id (type 1: the message id)
        public String title = "", content = "", url = "", srcDoc, transDoc, instId;
        public String time = "";
        public boolean read;
    }

    public static final class Course {
        public int id;                    // numeric id the app passes as "id"/"cid" in requests
        public String cid = "";           // course code, also the download folder name
        public String cidStr = "";        // media folder name (file_source/<cidStr>/source/audio/...)
        public String name = "";
        public int price;                 // yuan
        public boolean free;
        public String img = "";           // image file name
        public String version = "1.0";
        public String intro = "";
        public List<Chapter> chapters = new ArrayList<>();
    }

    public static final class Chapter {
        public int chapter;
        public String name = "", chinese = "";   // Lao and Chinese titles
        public List<Section> sections = new ArrayList<>();
    }

    public static final class Section {
        public int section;
        public String name = "", chinese = "";
        public List<Phrase> phrases = new ArrayList<>();
    }

    public static final class Phrase {
        public int id;                    // unique over all courses (favourites use it as word_id)
        public String chinese = "", foreign = "", chinese_say = "", audio = "";
    }

    public static final class Price {
        public int id;                    // sent back by the app as "pid"
        public String content = "";
        public int price;                 // yuan
        public int days;                  // machine-translation days added
        public int credits;               // human-translation credits added
    }

    public static final class ActivationCode {
        public String code = "";
        public int courseId;
        public int usedBy;                // user id, 0 = unused (each code works once)
    }

    public static final class Suggestion {
        public int id, uid;
        public String contact = "", suggestion = "", time = "";
        public int state;                 // 0 waiting, 1 answered
        public String replyTime, reply;
    }

    // ---- loading ----

    /** The seed named by system property stub.seed (default stubs/seed.json, relative to the working directory). */
    public static State fromSeed() throws IOException {
        return load(System.getProperty("stub.seed", "stubs/seed.json"));
    }

    public static State load(String path) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            State s = Reply.GSON.fromJson(r, State.class);
            if (s == null) throw new IOException("empty seed " + path);
            return s;
        }
    }

    // ---- lookups and helpers for routes ----

    public int newId() {
        return nextId++;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users) if (u.name.equals(name)) return u;
        return null;
    }

    /** The logged-in user with this id and token; anything else refuses with code -1. */
    public User auth(int id, String token) {
        User u = user(id);
        if (u == null || u.token == null || !u.token.equals(token)) throw new Reply.Fail(-1, "登录已失效,请重新登录");
        return u;
    }

    public Course course(int id) {
        for (Course c : courses) if (c.id == id) return c;
        return null;
    }

    public Course courseByCid(String cid) {
        for (Course c : courses) if (c.cid.equals(cid)) return c;
        return null;
    }

    public Phrase phrase(int id) {
        for (Course c : courses) for (Chapter ch : c.chapters) for (Section s : ch.sections)
            for (Phrase p : s.phrases) if (p.id == id) return p;
        return null;
    }

    /** The course a phrase belongs to, or null. */
    public Course courseOfPhrase(int phraseId) {
        for (Course c : courses) for (Chapter ch : c.chapters) for (Section s : ch.sections)
            for (Phrase p : s.phrases) if (p.id == phraseId) return c;
        return null;
    }

    /** Adds an unread message for the user and returns it (the caller may set url, itemid, ...). */
    public PushMessage push(User u, int type, String title, String content) {
        PushMessage m = new PushMessage();
        m.id = m.itemid = newId();
        m.type = type;
        m.title = title;
        m.content = content;
        m.time = now();
        u.pushMessages.add(m);
        return m;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Page number {@code page} (1-based) of {@code size} items. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1 || size < 1) return Collections.emptyList();
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
