/*
 * Another user's profile; Serializable because SearchUserListAdapter passes it as an Intent extra.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:其他用户信息
 */

public class OtherUserBean implements Serializable {

    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String remark = "";
    public String user_no = "";
    public String phone = "";
    public boolean isFriend = false;
}
