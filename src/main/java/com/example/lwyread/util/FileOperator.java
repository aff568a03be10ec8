package com.example.lwyread.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the files of a downloaded course folder.
 */
public class FileOperator {

    /**
     * @return the whole file as UTF-8 text
     */
    public static String read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Copies a course audio file (audio/<name>.dat, mp3 data) to a temporary .mp3 file, which the
     * caller deletes after playing it.
     *
     * @return the temporary file, or null when the .dat file is missing or cannot be copied
     */
    public static File trueMp3Path(String datPath) {
        File dat = new File(datPath);
        if (!dat.exists()) {
            return null;
        }
        try {
            File mp3 = File.createTempFile("audio", ".mp3");
            InputStream in = new FileInputStream(dat);
            OutputStream out = new FileOutputStream(mp3);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return mp3;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
