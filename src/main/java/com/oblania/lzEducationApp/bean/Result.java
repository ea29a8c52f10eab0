/*
 * Generic response wrapper; code and msg are strings, data is typed by T.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:接口返回的整体结构 {"code","data","msg"}
 */

public class Result<T> {

    public String code = "";
    public String msg = "";
    public T data;
}
