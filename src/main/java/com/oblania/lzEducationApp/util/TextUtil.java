/*
 * Null and emptiness checks for strings and lists, where a string that is null or only whitespace
 * counts as empty.
 */
package com.oblania.lzEducationApp.util;

import java.util.List;

/**
 * 字符串、列表判空
 */
public class TextUtil {

    /**
     * 不为null且去掉首尾空白后不为空
     */
    public static boolean isValidate(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEmpty(String s) {
        // So a string of spaces is empty here, as well as null and "".
        return !isValidate(s);
    }

    /**
     * 列表不为null且不为空
     */
    public static boolean isValidate(List<?> list) {
        return list != null && list.size() > 0;
    }
}
