/*
 * A minimal bean with an id that starts empty and an isClick flag that starts false; unlike the
 * other beans here it does not implement Serializable.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:基础bean
 */

public class BaseBean {
    public BaseBean() {
    }

    public boolean isClick = false;

    public String id = "";

}
