/*
 * Holds the logged-in user's server profile fields plus three client-only fields. All are strings
 * that default to empty rather than null, and the class is Serializable so the whole object can be
 * written out.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:登录用户信息，本地序列化保存
 */

public class UserBean implements Serializable {

    /**
     * Session token returned with the login data.
     */
    public String token = "";
    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String sex = "";
    public String phone = "";
    public String user_no = "";
    public String school = "";
    public String class_name = "";
    public String student_no = "";
    public String level = "";
    /** 个人二维码图片地址 */
    public String qrcode = "";
    /**
     * 以下为客户端字段：登录密码、各群头像缩放设置（GroupSizeBean 列表的 json）、各群分数显示规则的 json
     */
    public String pwd = "";
    public String zoomSizeJson = "";
    public String ruleJson = "";
}
