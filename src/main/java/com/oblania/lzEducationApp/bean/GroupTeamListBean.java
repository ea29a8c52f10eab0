/*
 * Holds one team of a group. The scores and people_no are strings that start empty, and avatar_arr
 * starts as an empty list, so it can be iterated without a null check.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description:团队列表bean
 */

public class GroupTeamListBean implements Serializable {

    public String id = "";
    public String gid = "";
    public String uid = "";
    public String name = "";
    public String avatar = "";
    public String inc_score = "";
    public String dec_score = "";
    public String total_score = "";
    public String create_time = "";
    public String people_no = "";
    public String first_en = "";
    public List<String> avatar_arr = new ArrayList<>();
    /**
     * isSelect starts at -1 and isClick at false, the same defaults as the member and student
     * beans.
     */
    public int isSelect = -1;
    public boolean isClick = false;
}
