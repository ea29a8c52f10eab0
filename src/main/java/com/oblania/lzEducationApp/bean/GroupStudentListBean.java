/*
 * Holds one student entry of a group. The scores inc_score, dec_score, total_score and home_score
 * are strings, unlike the float scores in CommentLogBean, so they need parsing before any
 * arithmetic.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:课程学生成员列表
 */

public class GroupStudentListBean implements Serializable {

    public String id = "";
    public String gid = "";
    public String uid = "";
    public String type = "";
    public String identity = "";
    public String job = "";
    public String honor = "";
    public String inc_score = "";
    public String dec_score = "";
    public String total_score = "";
    public String home_score = "";
    public String qrcode = "";
    public String create_time = "";
    public String nickname = "";
    public String user_no = "";
    public String avatar = "";
    public String first_en = "";
    public String class_name = "";
    /**
     * is_my_child and isClick start false, and isSelect is an int that starts at -1.
     */
    public boolean is_my_child = false;
    public int isSelect = -1;
    public boolean isClick = false;
}
