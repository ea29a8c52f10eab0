package com.oblania.lzEducationApp.util;

/**
 * 字符串判空
 */
public class TextUtil {

    /**
     * 不为null且去掉首尾空白后不为空
     */
    public static boolean isValidate(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEmpty(String s) {
        return !isValidate(s);
    }
}
