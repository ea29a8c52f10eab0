/*
 * A board entry; isClick is a selection flag that is false by default.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:版块；添加版块时新 id 在 module_id 中返回
 */

public class ModuleListBean implements Serializable {

    public String id = "";
    public String name = "";
    public String module_id = "";
    public boolean isClick = false;
}
