// Stand-in for the JPush SDK (not served by any registry): keeps the alias it is given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile boolean debugMode;
    private static volatile boolean initialized;
    private static volatile String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    /** For tests: the last alias set, or null. */
    public static String getAlias() {
        return alias;
    }

    /** For tests: whether init(Context) has been called. */
    public static boolean isInitialized() {
        return initialized;
    }

    /** For tests: the last debug-mode flag. */
    public static boolean isDebugMode() {
        return debugMode;
    }
}
