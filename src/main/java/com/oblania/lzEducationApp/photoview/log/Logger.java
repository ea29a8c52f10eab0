/*
 * Logging contract with verbose, debug, info, warn and error levels. Each level takes a tag and
 * message, optionally with a Throwable, and returns an int.
 */
package com.oblania.lzEducationApp.photoview.log;

/**
 * 日志对外接口
 */

public interface Logger {
    //verbose
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    //debug
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    //info
    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    //warn
    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    //error
    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
