package com.example.lwyread.util;

import android.os.Environment;

/**
 * App-wide settings held in static fields.
 */
public class SysConfig {

    /** The app's folder on external storage, without a trailing slash. */
    public static String Home = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MinLan";

    /** Course list mode: 0 = online (server permission check), 1 = offline (activation status and local files). */
    public static int clistMode = 0;

    /** WeChat pay result: 1 = paid, 0 = cancelled or failed, -1 = none pending. */
    public static int wpayStatus = -1;

}
