/*
 * Wraps a list of honors. list has no initializer and stays null until assigned, while each
 * HonorBean pairs an honor string with an isClick flag that starts false.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description:荣誉列表
 */

public class GroupHonorListBean implements Serializable {

    public List<HonorBean> list;

    public static class HonorBean implements Serializable {
        public String honor = "";
        public boolean isClick = false;

    }
}
