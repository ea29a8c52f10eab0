/*
 * Three unread counters, each zero when absent.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:未读数量（通知、作业、提问）
 */

public class NoReadCountBean {

    public int notice = 0;
    public int work = 0;
    public int question = 0;
}
