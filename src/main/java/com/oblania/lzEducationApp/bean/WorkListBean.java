package com.oblania.lzEducationApp.bean;

/**
 * description:作业列表
 */

public class WorkListBean {

    public String id = "";
    public String avatar = "";
    public String nickname = "";
    public String create_time = "";
    public String subject = "";
    /**
     * Both counts come as strings.
     */
    public String read_count = "";
    public String unread_count = "";
}
