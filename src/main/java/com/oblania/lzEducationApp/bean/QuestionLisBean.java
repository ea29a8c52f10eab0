/*
 * One row of the question list, identified by id.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:提问列表
 */

public class QuestionLisBean {

    public String id = "";
    public String avatar = "";
    public String nickname = "";
    public String create_time = "";
    public String title = "";
}
