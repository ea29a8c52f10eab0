/*
 * Holds one grade row. score and avg_score are strings, not numbers, so any comparison or
 * arithmetic needs parsing first.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:成绩列表
 */

public class GradeListBean implements Serializable {

    public String exam_id = "";
    public String subject = "";
    public String score = "";
    public String avg_score = "";
    public String create_time = "";
    public String exam_name = "";
}
