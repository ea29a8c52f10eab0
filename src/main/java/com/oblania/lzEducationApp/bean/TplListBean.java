/*
 * A comment template. score is a float and isClick a selection flag; the other fields are strings
 * defaulting to empty.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:点评模板
 */

public class TplListBean implements Serializable {

    public String id = "";
    public String gid = "";
    public String name = "";
    public String icon = "";
    public float score = 0f;
    public String type = "";
    public String module_id = "";
    public String module_name = "";
    public String use_type = "";
    public boolean isClick = false;
}
