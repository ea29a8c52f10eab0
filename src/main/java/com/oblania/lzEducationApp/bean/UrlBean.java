/*
 * An image address with a selected flag.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:推荐图片
 */

public class UrlBean {

    public String url = "";
    public boolean isClick = false;
}
