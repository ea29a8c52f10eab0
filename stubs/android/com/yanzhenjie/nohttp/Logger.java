/* Stand-in for NoHttp's Logger (see NoHttp.java): logs each request through android.util.Log when debug is on. */
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static boolean sDebug;
    private static String sTag = "NoHttp";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    static void d(String msg) {
        if (sDebug) Log.d(sTag, msg);
    }
}
