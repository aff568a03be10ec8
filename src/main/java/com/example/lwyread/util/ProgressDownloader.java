package com.example.lwyread.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url into destination from a byte offset on (HTTP Range), writing from that offset,
 * so a paused download can go on where it stopped.
 */
public class ProgressDownloader {

    private static final String TAG = "ProgressDownloader";
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String mUrl;
    private final File mDestination;
    private final ProgressResponseBody.ProgressListener mListener;
    private Call mCall;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener listener) {
        mUrl = url;
        mDestination = destination;
        mListener = listener;
    }

    /**
     * Fetches the file from startsPoint on. Each download runs on a new thread rather than on
     * OkHttp's reused ones: the finishing update unzips there, and the zip listeners call
     * Looper.prepare(), which may run only once per thread.
     */
    public void download(final long startsPoint) {
        final Call call = sClient.newCall(new Request.Builder()
                .url(mUrl)
                .header("Range", "bytes=" + startsPoint + "-")
                .build());
        mCall = call;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(call.execute(), startsPoint);
                } catch (IOException e) {
                    Log.e(TAG, "download " + mUrl + ": " + e);
                }
            }
        }).start();
    }

    /** Stops the transfer; the listener's onDLPause stores how far it got. */
    public void pause() {
        if (mCall != null) {
            mCall.cancel();
        }
        mListener.onDLPause();
    }

    /** Lets the listener reload the offset to go on from before download is called. */
    public void resume() {
        mListener.onDLResume();
    }

    private void save(Response response, long startsPoint) throws IOException {
        if (!response.isSuccessful()) {
            Log.e(TAG, "download " + mUrl + ": HTTP " + response.code());
            response.close();
            return;
        }
        ProgressResponseBody body = new ProgressResponseBody(response.body(), mListener);
        mListener.onDLPrepare(body.contentLength());
        InputStream in = body.byteStream();
        RandomAccessFile file = new RandomAccessFile(mDestination, "rw");
        try {
            file.seek(startsPoint);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                file.write(buffer, 0, len);
            }
        } finally {
            in.close();
            file.close();
        }
    }
}
