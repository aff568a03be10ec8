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
    /** Translation questions and machine translations (question/commit, autoTransV2), oldest first. */
    public List<Question> questions = new ArrayList<>();
    /** Orders for the translation service (pay/chargePeta, pay/chargePetaWeiXin). */
    public List<TransOrder> transOrders = new ArrayList<>();
    /** Document translation orders (question/docCommit), each followed by a workflow instance. */
    public List<DocOrder> docs = new ArrayList<>();
    public List<WfInstance> workflows = new ArrayList<>();
    /** Told of every new message (the push socket sends it on); not part of the seed. */
    public transient java.util.function.BiConsumer<User, PushMessage> onPush;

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
        public String mtime = "";         // last update of the package, shown in the course details
        public boolean ad;                // listed as a limited-time offer
        public int downTimes;             // downloads started (course/addDownTimes)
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

    /** A document translation order; the message centre's type 4 entries carry its id as itemid. */
    public static final class DocOrder {
        public int id, uid;
        public int type;                  // 0 document, 1 text, 2 photo
        public String srcDoc = "";        // FileSys id of the upload (type 1: the text itself)
        public String fileType = "";      // extension of the upload
        public String question = "", phone = "", qstname = "", time = "";
        public int day;                   // deadline asked for (days)
        public String instId;             // its workflow instance
        public int price, days;           // the latest quote (yuan, days)
        public boolean paid;              // doc/commitPay arrived
        public String transDoc, transType;   // FileSys id and extension of the finished translation
        public int state;                 // 0 open, 1 translated, 2 given up
    }

    /** A workflow instance (/Workflow/app/wf/): its steps in order, the last one open until the end. */
    public static final class WfInstance {
        public String instId, dfKey, businessKey;
        public java.util.Map<String, String> vars = new java.util.LinkedHashMap<>();
        public List<WfNode> nodes = new ArrayList<>();
        public boolean ended;
    }

    public static final class WfNode {
        public String actId, name, user;  // user: who may (or did) do the step
        public String start, end;         // end null while the step is open
        public java.util.Map<String, String> vars = new java.util.LinkedHashMap<>();
    }

    /** A customer's question (type 0 text, 1 photo, 2 voice) or machine translation (type -1). */
    public static final class Question {
        public int id, uid;
        public int type;
        public String content = "";       // the text, or the FileSys id of the photo / recording
        public int transType;             // 0 Chinese to Lao, 1 Lao to Chinese
        public String time = "";
        public String answer;             // null while open; text or FileSys id
        public int aswType;               // 0 text, 1 recording
        public int answeredBy;            // translator's user id
        public String answerTime;
        public boolean read;              // the asker has seen the answer
    }

    /** An order for a price-list entry; the stand-in sees no payment arrive, so it stays unpaid. */
    public static final class TransOrder {
        public String orderNo = "";
        public int uid, pid, amount;      // amount in yuan
        public String channel = "", time = "";
        public boolean paid;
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
        if (onPush != null) onPush.accept(u, m);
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
