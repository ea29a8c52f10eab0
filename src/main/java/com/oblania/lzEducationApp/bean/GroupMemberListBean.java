/*
 * Holds one member of a group: uid, identity, job, honor, remark, phone and similar fields as
 * strings that start empty. identity_count is a string as well.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:团队成员列表
 */

public class GroupMemberListBean implements Serializable {

    public String uid = "";
    public String type = "";
    public String identity = "";
    public String job = "";
    public String nickname = "";
    public String user_no = "";
    public String avatar = "";
    public String identity_count = "";
    public String honor = "";
    public String first_en = "";
    /**
     * isSelect is an int starting at -1 and is kept apart from the boolean isClick, so the two
     * selection markers can hold different values.
     */
    public int isSelect = -1;
    public String remark = "";
    public String phone = "";
    public boolean isClick = false;
}
