/*
 * Holds one group entry of the home page list with scores, identity and job as strings that start
 * empty. count has no initializer and stays null until assigned, so a reader must check it before
 * iterating.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description:首页圈子列表bean
 */

public class HomeGroupListBean implements Serializable {

    public String name = "";
    public String avatar = "";
    public String gid = "";
    public String type = "";
    public String group_type = "";
    public String inc_score = "";
    public String dec_score = "";
    public String identity = "";
    public String job = "";
    public boolean isClick = false;
    public List<CountBean> count;

    /**
     * Each CountBean pairs a total with an identity, both strings that start empty. It implements
     * Serializable so that a HomeGroupListBean with a non-null count can be serialized.
     */
    public static class CountBean implements Serializable {
        public String total = "";
        public String identity = "";
    }

}
