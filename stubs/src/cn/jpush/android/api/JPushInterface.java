// Stand-in for the JPush SDK (not served by any registry): keeps the alias it is given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    /** For tests: the last alias set, or null. */
    public static String getAlias() {
        return alias;
    }
}
