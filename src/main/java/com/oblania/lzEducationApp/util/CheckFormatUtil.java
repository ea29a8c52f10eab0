/*
 * Validates mainland China mobile numbers: null is rejected and surrounding whitespace is trimmed
 * before matching, so " 13800000000 " passes.
 */
package com.oblania.lzEducationApp.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class CheckFormatUtil {

    // 中国大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }
}
