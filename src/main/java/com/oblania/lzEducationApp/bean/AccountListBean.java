/*
 * Holds one entry of an account list as public fields: six strings that start empty, including
 * phone, student_no and pwd, plus an isClick flag that starts false.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:accountlist
 */

public class AccountListBean implements Serializable {

    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String phone = "";
    public String student_no = "";
    public boolean isClick = false;
    public String pwd = "";
}
