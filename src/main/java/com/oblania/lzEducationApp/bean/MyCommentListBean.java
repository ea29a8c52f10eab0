/*
 * One of the user's own comments, with image addresses in imgs and a can_del flag. student and
 * team have to be null-checked before use.
 */
package com.oblania.lzEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:我的点评
 */

public class MyCommentListBean {

    public String id = "";
    public String icon = "";
    public String score = "";
    public String content = "";
    public String create_time = "";
    public List<String> imgs = new ArrayList<>();
    public boolean can_del = false;
    /**
     * student 与 team 缺省时为 null
     */
    public StudentBean student;
    public TeamBean team;

    public static class StudentBean {
        public String nickname = "";
    }

    public static class TeamBean {
        public String name = "";
        public String avatar = "";
    }
}
