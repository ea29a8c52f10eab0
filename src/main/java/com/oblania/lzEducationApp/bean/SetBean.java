/*
 * Server settings held as single strings, plus guide_imgs, a list of image addresses that is empty
 * by default.
 */
package com.oblania.lzEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:基本信息设置（协议、关于我们、帮助、教学计划、启动图、引导图）
 */

public class SetBean {

    public String agreement = "";
    public String about_us = "";
    public String help = "";
    public String teach_plan = "";
    public String start_img = "";
    public List<String> guide_imgs = new ArrayList<>();
}
