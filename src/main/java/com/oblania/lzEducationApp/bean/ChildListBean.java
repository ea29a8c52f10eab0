/*
 * Describes one child entry. Every field, including birthday, sex, agree and create_time, is a
 * string that starts empty, so a field that is never filled reads as "" rather than null.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:孩子列表
 */

public class ChildListBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String child_id = "";
    public String name = "";
    public String sex = "";
    public String birthday = "";
    public String relation = "";
    public String agree = "";
    public String create_time = "";
    public String avatar = "";
    public String school = "";
}
