/*
 * One ranked entry on an honor roll detail page; every field is a string that defaults to empty.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:光荣榜详情排名
 */

public class HonorRollDetailBean {

    public String avatar = "";
    public String nickname = "";
    public String name = "";
    public String tpl_name = "";
    public String content = "";
    public String icon = "";
    public String score = "";
}
