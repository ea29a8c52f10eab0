/*
 * Holds one friend entry: uid, avatar, nickname, first_en and remark as empty-default strings,
 * plus two flags, is_group_user and isClick, both starting false.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:好友列表bean
 */

public class FriendListBean implements Serializable {

    public String uid = "";
    public String avatar = "";
    public String nickname = "";
    public String first_en = "";
    public String remark = "";
    public boolean is_group_user = false;
    public boolean isClick = false;
}
