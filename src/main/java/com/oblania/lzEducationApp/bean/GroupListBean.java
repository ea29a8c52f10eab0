/*
 * Describes a group as a flat list of strings that all start empty, including is_silent. It has
 * the same fields as GroupDetailsBean without user_type, honor, identity, job, nickname and
 * answer.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

public class GroupListBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String group_no = "";
    public String name = "";
    public String avatar = "";
    public String address = "";
    public String school = "";
    public String type = "";
    public String stage = "";
    public String is_silent = "";
    public String check_type = "";
    public String check_data = "";
    public String score_display_rule = "";
    public String score_display_item = "";
    public String team_score_rule = "";
    public String tpl_id = "";
    public String module_id = "";
    public String qrcode = "";
    public String create_time = "";
    public String question = "";
}
