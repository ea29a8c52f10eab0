/*
 * Stand-in for UELog (com.ueueo.log), a logging library that no registry serves: only the members the app calls,
 * written to android.util.Log.
 */
package com.ueueo.log;

import android.util.Log;

public class UELog {

    private final String tag;

    private UELog(String tag) {
        this.tag = tag;
    }

    public static UELog tag(String tag) {
        return new UELog(tag);
    }

    public static void v(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) sb.append(p).append(' ');
        Log.v("UELog", sb.toString().trim());
    }

    public UELog append(Object msg) {
        Log.d(tag, String.valueOf(msg));
        return this;
    }

    public UELog json(String json) {
        Log.d(tag, json);
        return this;
    }
}
