/*
 * Writes one debug log line under a fixed tag, joining tag and value with a space.
 */
package com.oblania.lzEducationApp.util;

import android.util.Log;

/**
 * 调试输出
 */
public class SysPrintUtil {

    public static void pt(String tag, Object value) {
        Log.d("lzEducationApp", tag + " " + value);
    }
}
