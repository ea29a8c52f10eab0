/*
 * Holds one row of a group notice list: id, gid, uid, title, create_time and the author's nickname
 * and avatar, all strings that start empty.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:圈子通知 列表bean
 */

public class GroupNoticeListBean implements Serializable {

    public String uid = "";
    public String title = "";
    public String gid = "";
    public String create_time = "";
    public String nickname = "";
    public String avatar = "";
    public String id = "";
}
