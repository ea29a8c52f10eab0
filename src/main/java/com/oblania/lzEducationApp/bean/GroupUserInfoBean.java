package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:修改群成员身份bean
 */

public class GroupUserInfoBean implements Serializable {

    /**
     * team has no default and is null when the user has no team.
     */
    public TeamBean team;
    public String uid = "";
    public String avatar = "";
    public String phone = "";
    public String user_no = "";
    public String job = "";
    public String identity = "";
    public String type = "";
    public String nickname = "";
    public String qrcode = "";
    /**
     * job_name sits beside job, so the code and the display name can be told apart.
     */
    public String job_name = "";
    public String user_type = "";

    /**
     * Like the enclosing class, TeamBean implements Serializable, so a
     * GroupUserInfoBean whose team is non-null can be serialized.
     */
    public static class TeamBean implements Serializable {
        public String team_id = "";
        public String name = "";
    }
}
