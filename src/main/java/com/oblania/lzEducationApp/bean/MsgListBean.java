/*
 * One entry in the message list. All fields are strings except ext, which holds identity and job
 * and has to be checked for null before use.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:消息列表
 */

public class MsgListBean {

    public String id = "";
    public String type = "";
    public String agree = "";
    public String from = "";
    public String avatar = "";
    public String nickname = "";
    public String remark = "";
    public String group_name = "";
    /**
     * ext 缺省时为 null
     */
    public ExtBean ext;

    public static class ExtBean {
        public String identity = "";
        public String job = "";
    }
}
