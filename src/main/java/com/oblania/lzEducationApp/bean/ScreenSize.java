/*
 * Holds only the screen width, which is zero until set.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:屏幕尺寸（像素）
 */

public class ScreenSize {

    public int screenW = 0;
}
