package com.oblania.lzEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:作业详情
 */

public class WorkDetailBean {

    public String avatar = "";
    public String nickname = "";
    public String create_time = "";
    public String subject = "";
    public String content = "";
    public List<String> imgs = new ArrayList<>();
}
