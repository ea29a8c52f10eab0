/*
 * Describes one exam with its name, average score, creation time and creator nickname and avatar,
 * all strings that start empty. The top list has no initializer and stays null until assigned.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class ExamListBean implements Serializable {

    public String id = "";
    public String exam_name = "";
    public String avg_score = "";
    public String create_time = "";
    public String nickname = "";
    public String avatar = "";
    public List<TopBean> top;

}
