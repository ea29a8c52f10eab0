/*
 * Reads one attribute from the context's current theme as a boolean or a colour, recycling the
 * TypedArray in a finally block so it is released even if the read throws.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * 读取当前主题中的属性值
 */
public class AttrsUtils {

    public static boolean getTypeValueBoolean(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // Index 0 is the single requested attribute; false when the theme does not define it.
            return array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
    }

    public static int getTypeValueColor(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // Returns 0, a fully transparent colour, when the theme does not define the attribute.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
