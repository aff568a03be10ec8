// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.Chapter;
import stubserver.State.Course;
import stubserver.State.Phrase;
import stubserver.State.Section;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The files the app fetches outside the API, built from the seed data on request: course packages
 * (zip), course images (PNG) and phrase audio (MP3), all under /MinLanWeb/.
 *
 * <p>Package layout (the zip has no top folder; the app unzips it into Home/Downloads/&lt;cid&gt;/):
 * <ul>
 * <li>{@code data1.dat}: the catalogue, a UTF-8 JSON array of {chapter, section, name, chinese};
 * each chapter's own entry (section 0) comes before its sections (CatalogueActivity, ChapterInfo).</li>
 * <li>{@code <chapter>_<section>.dat}: the phrases of one section, a UTF-8 JSON array of
 * {id, chinese, foreign, chinese_say, audio} (LocalPhrase), in course order, no header entry.</li>
 * <li>{@code data2.dat}: all phrases of the course in one JSON array, each also carrying its
 * chapter and section.</li>
 * <li>{@code audio/<audio>.dat}: each phrase's audio, plain MP3 bytes (LocalPhraseAdapter).</li>
 * </ul>
 * A patch (oldVersion given) has the same entries: laid over the old folder it gives the new one.
 */
public final class CoursePackages {
    static final String WEB = "/MinLanWeb/";

    private CoursePackages() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.routePrefix(WEB, req -> {
            String[] p = req.path.substring(WEB.length()).split("/");
            if (p.length == 2 && p[0].equals("upload_img")) {
                for (Course c : st.courses)
                    if (c.img.equals(p[1])) return Reply.bytes(png(c.img), "image/png");
            } else if (p.length == 3 && p[0].equals("file_source") && p[2].equals(p[1] + ".lwyr")) {
                Course c = Courses.byKey(st, p[1]);
                if (c != null) return Reply.bytes(zip(c), "application/octet-stream");
            } else if (p.length == 5 && p[0].equals("file_source") && p[2].equals("source") && p[3].equals("audio")
                    && p[4].endsWith(".mp3")) {
                Course c = Courses.byKey(st, p[1]);
                Phrase ph = c == null ? null : phraseByAudio(c, p[4].substring(0, p[4].length() - 4));
                if (ph != null) return Reply.bytes(mp3(ph), "audio/mpeg");
            }
            return Reply.fail(404, "文件不存在: " + req.path).status(404);
        });
    }

    static Phrase phraseByAudio(Course c, String audio) {
        for (Chapter ch : c.chapters) for (Section sec : ch.sections) for (Phrase ph : sec.phrases)
            if (hasAudio(ph) && ph.audio.equals(audio)) return ph;
        return null;
    }

    /** The app treats null, blank and "00000" as "no recording". */
    static boolean hasAudio(Phrase ph) {
        return ph.audio != null && !ph.audio.trim().isEmpty() && !ph.audio.trim().equals("00000");
    }

    // ---- course package ----

    /** The whole package of the course's current version; same bytes on every call (resumable). */
    static byte[] zip(Course c) throws IOException {
        List<Object> catalogue = new ArrayList<>(), all = new ArrayList<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long time = entryTime(c);
        try (ZipOutputStream z = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (Chapter ch : c.chapters) {
                catalogue.add(Reply.obj("chapter", ch.chapter, "section", 0, "name", ch.name, "chinese", ch.chinese));
                for (Section sec : ch.sections) {
                    catalogue.add(Reply.obj("chapter", ch.chapter, "section", sec.section, "name", sec.name,
                            "chinese", sec.chinese));
                    List<Object> phrases = new ArrayList<>();
                    for (Phrase ph : sec.phrases) {
                        phrases.add(phrase(ph));
                        Map<String, Object> withPlace = phrase(ph);
                        withPlace.put("chapter", ch.chapter);
                        withPlace.put("section", sec.section);
                        all.add(withPlace);
                        if (hasAudio(ph)) put(z, "audio/" + ph.audio + ".dat", mp3(ph), time);
                    }
                    put(z, ch.chapter + "_" + sec.section + ".dat", json(phrases), time);
                }
            }
            put(z, "data1.dat", json(catalogue), time);
            put(z, "data2.dat", json(all), time);
        }
        return bytes.toByteArray();
    }

    static Map<String, Object> phrase(Phrase ph) {
        return Reply.obj("id", ph.id, "chinese", ph.chinese, "foreign", ph.foreign, "chinese_say", ph.chinese_say,
                "audio", ph.audio);
    }

    private static byte[] json(Object value) {
        return Reply.GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static void put(ZipOutputStream z, String name, byte[] data, long time) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(time);
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    /** Entries carry the course's mtime (a fixed time, so the zip bytes do not change between requests). */
    private static long entryTime(Course c) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(c.mtime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 946684800000L;   // 2000-01-01
        }
    }

    /** "0M" for nothing, else kilobytes below 1 MB ("58K") and megabytes above ("1.3M"). */
    static String sizeText(long bytes) {
        if (bytes <= 0) return "0M";
        if (bytes < 1024 * 1024) return ((bytes + 1023) / 1024) + "K";
        return String.format("%.1fM", bytes / (1024.0 * 1024.0));
    }

    // ---- audio ----

    /**
     * Silence as MPEG-1 Layer III frames (mono, 44.1 kHz, 32 kbit/s; all-zero side info means no
     * samples coded), longer for longer phrases: about 0.3 s plus 0.05 s per character.
     */
    static byte[] mp3(Phrase ph) {
        int frames = Math.min(200, 12 + 2 * (ph.foreign == null ? 0 : ph.foreign.length()));
        byte[] frame = new byte[104];   // 144 * 32000 / 44100, no padding
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;         // MPEG-1, Layer III, no CRC
        frame[2] = (byte) 0x10;         // 32 kbit/s, 44100 Hz, no padding
        frame[3] = (byte) 0xC4;         // mono, original
        ByteArrayOutputStream out = new ByteArrayOutputStream(frames * frame.length);
        for (int i = 0; i < frames; i++) out.write(frame, 0, frame.length);
        return out.toByteArray();
    }

    // ---- image ----

    /** A 160x120 placeholder: a colour picked from the name, with a lighter inner panel. */
    static byte[] png(String name) throws IOException {
        int w = 160, h = 120, hash = name.hashCode();
        int r = 60 + (hash & 0x7F), g = 60 + ((hash >> 8) & 0x7F), b = 60 + ((hash >> 16) & 0x7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);   // filter: none
            for (int x = 0; x < w; x++) {
                boolean inner = x >= 16 && x < w - 16 && y >= 16 && y < h - 16;
                raw.write(inner ? (r + 255) / 2 : r);
                raw.write(inner ? (g + 255) / 2 : g);
                raw.write(inner ? (b + 255) / 2 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) idat.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
