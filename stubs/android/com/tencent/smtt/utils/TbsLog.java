// Stand-in for Tencent X5/TBS (com.tencent.smtt) logging, over android.util.Log.
package com.tencent.smtt.utils;

import android.util.Log;

public class TbsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
