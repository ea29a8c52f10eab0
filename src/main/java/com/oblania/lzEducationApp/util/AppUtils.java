/*
 * Number formatting for scores shown in the app.
 */
package com.oblania.lzEducationApp.util;

import java.math.BigDecimal;

/**
 * 通用工具
 */
public class AppUtils {

    /**
     * 分数显示：去掉多余的 0，如 5.0 显示 "5"，2.50 显示 "2.5"
     */
    public static String f(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Float.toString gives the shortest decimal form, so 2.5f stays "2.5" instead of a long
        // binary expansion.
        BigDecimal d = new BigDecimal(Float.toString(value)).stripTrailingZeros();
        // Zero, including -0.0f, returns "0".
        if (d.signum() == 0) {
            return "0";
        }
        return d.toPlainString();
    }
}
