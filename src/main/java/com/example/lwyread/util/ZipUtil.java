package com.example.lwyread.util;

import com.example.lwyread.Interface.ZipListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded course package (a zip) into a course folder, over the files already
 * there, so an update package only needs the changed files. The listener is called on the
 * calling thread.
 */
public class ZipUtil {

    private ZipListener mListener;
    /** true deletes the zip file after it has been unpacked; the callers pass false and keep it. */
    private boolean mDeleteZip;

    public ZipUtil(ZipListener listener, boolean deleteZip) {
        mListener = listener;
        mDeleteZip = deleteZip;
    }

    /**
     * Calls onUnzipStart, unpacks every entry of zipFile under folderPath, then calls
     * onUnzipFinished with the number of files written. A broken zip throws before
     * onUnzipFinished, and before the folder is made (an existing folder means a downloaded course).
     */
    public void upZipFile(File zipFile, String folderPath) throws IOException {
        mListener.onUnzipStart();
        ZipFile zf = new ZipFile(zipFile);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        int count = 0;
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File dest = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    dest.mkdirs();
                    continue;
                }
                dest.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                count++;
            }
        } finally {
            zf.close();
        }
        if (mDeleteZip) {
            zipFile.delete();
        }
        mListener.onUnzipFinished(count, "解压完成");
    }
}
