/*
 * Describes one group notice with its title, content, author nickname and avatar. read_count and
 * unread_count are strings, so they must be parsed before they can be added or compared.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:圈子通知详情bean
 */

public class GroupNoticeDetailBean implements Serializable {

    public String id = "";
    public String gid = "";
    public String uid = "";
    public String title = "";
    public String content = "";
    public String create_time = "";
    public String nickname = "";
    public String avatar = "";
    public String read_count = "";
    public String unread_count = "";
}
