package com.example.lwyread.push;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the first argument is the tag.
 */
public class Logger {

    /**
     * Setting this false silences i, v, d and w together.
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String msg, String msg2) {
        if (LOG_ENABLE) {
            Log.i(msg, msg2);
        }
    }

    public static void v(String msg, String msg2) {
        if (LOG_ENABLE) {
            Log.v(msg, msg2);
        }
    }

    public static void d(String msg, String msg2) {
        if (LOG_ENABLE) {
            Log.d(msg, msg2);
        }
    }

    public static void w(String msg, String msg2) {
        if (LOG_ENABLE) {
            Log.w(msg, msg2);
        }
    }

    public static void e(String msg, String msg2) {
    }

}
