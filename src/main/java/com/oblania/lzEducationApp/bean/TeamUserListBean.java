/*
 * A group member with a selection flag, isClick; Serializable, so it can be passed in an Intent.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:小组成员
 */

public class TeamUserListBean implements Serializable {

    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public boolean isClick = false;
}
