/*
 * run does the whole request on whatever thread executes it, blocking until the reply or a
 * timeout, and turns every exception into ERROR_JSON, so a non-null handler gets exactly one
 * message per run. post builds the body from mParams, sends it with a fixed length and reads the
 * reply as UTF-8. getLocalHostIp is a separate static helper that takes no part in the request.
 */
package com.example.lwyread.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * POSTs form-encoded params to BASE_URL + path and always sends handler a Message whose what is
 * the given code and whose obj is the reply text. On any failure obj is ERROR_JSON instead.
 */
public class HttpThread implements Runnable {

    private static final String TAG = "HttpThread";
    public static final String BASE_URL = "http://203.0.113.10:8080/MinLanApp/";
    /** Reply used when the request fails: the callers read code, error and (some) data. */
    public static final String ERROR_JSON = "{\"code\":-2,\"error\":\"网络错误\",\"data\":\"网络错误\"}";
    /**
     * Milliseconds, used separately for the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final Handler mHandler;
    private final String mPath;
    private final int mWhat;
    private final Map<String, Object> mParams;

    public HttpThread(Handler handler, String path, int what, Map<String, Object> params) {
        mHandler = handler;
        mPath = path;
        mWhat = what;
        mParams = params;
    }

    @Override
    public void run() {
        String reply;
        try {
            reply = post();
        } catch (Exception e) {
            Log.e(TAG, mPath + ": " + e);
            reply = ERROR_JSON;
        }
        // With no handler the request is still made and its reply dropped.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(mWhat, reply);
            mHandler.sendMessage(msg);
        }
    }

    private String post() throws Exception {
        StringBuilder form = new StringBuilder();
        if (mParams != null) {
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Pairs follow the map's iteration order; e.g. {q=a b, n=3} gives q=a+b&n=3, and a
                // null value is sent as the text null.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + mPath).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Needs the exact byte count, which is why the body is encoded before connecting.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Any status but 200, other 2xx included, yields ERROR_JSON without an exception.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, mPath + ": HTTP " + code);
                return ERROR_JSON;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on success, on the error return and on an exception alike.
            conn.disconnect();
        }
    }

    /**
     * @return the first non-loopback IPv4 address of the device, or "127.0.0.1" if there is none
     */
    public static String getLocalHostIp() {
        try {
            // Any exception here, e.g. a SocketException from getNetworkInterfaces, falls through
            // to the loopback fallback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped; the answer is the first match in enumeration
                    // order.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalHostIp: " + e);
        }
        return "127.0.0.1";
    }

}
