/*
 * One reader of a notice: nickname and avatar address.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:通知阅读人员
 */

public class NoticeReadUserListBean {

    public String nickname = "";
    public String avatar = "";
}
