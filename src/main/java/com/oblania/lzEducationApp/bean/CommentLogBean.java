/*
 * Holds one comment record. The scalar strings start empty and imgs starts as an empty list, but
 * student, teacher and team stay null until assigned, so a reader must null-check them.
 * Serializable is declared without a serialVersionUID, so Java derives one from the class shape,
 * and adding or removing a field makes earlier serialized instances fail to load.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description:我的评论
 */

public class CommentLogBean implements Serializable {
    public String id = "";
    public String obj_id = "";
    public String obj_type = "";
    public String type = "";
    public String tpl_id = "";
    public String score = "";
    public List<String> imgs = new ArrayList<>();
    public String content = "";
    public String create_time = "";
    public String uid = "";
    public TeacherBean student;
    public String icon = "";
    public TeacherBean teacher;
    public TeamBean team;
    /**
     * The three score values are floats starting at 0, while the matching percentage fields below
     * are strings, so they are not derived from these numbers here.
     */
    public float total_score = 0f;
    public float inc_score = 0f;
    public float dec_score = 0f;
    public String inc_score_percent = "";
    public String dec_score_percent = "";
    public boolean can_del = false;

    /**
     * student and teacher share this type. It implements Serializable so that a CommentLogBean
     * whose student or teacher is non-null can still be serialized.
     */
    public static class TeacherBean implements Serializable {
        public String uid = "";
        public String nickname = "";
        public String avatar = "";
    }

    /**
     * It implements Serializable for the same reason, because team is serialized along with the
     * enclosing bean.
     */
    public static class TeamBean implements Serializable {
        public String id = "";
        public String gid = "";
        public String name = "";
        public String avatar = "";
    }
}
