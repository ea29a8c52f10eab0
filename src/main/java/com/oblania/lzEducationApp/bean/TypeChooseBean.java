/*
 * A selectable option: id, display name and a selected flag.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:选择项（类型、学段、身份、职务、科目等）
 */

public class TypeChooseBean {

    public String id = "";
    public String name = "";
    public boolean isClick = false;
}
