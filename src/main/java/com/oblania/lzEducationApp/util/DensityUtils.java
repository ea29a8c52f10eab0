/*
 * Converts dp to pixels using the display density.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dpVal * density + 0.5f);
    }
}
