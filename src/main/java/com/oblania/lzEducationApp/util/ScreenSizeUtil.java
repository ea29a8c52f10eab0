/*
 * Reads the current display metrics from the context's resources and returns a new ScreenSize with
 * only its width, in pixels, filled in.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.oblania.lzEducationApp.bean.ScreenSize;

/**
 * 屏幕尺寸
 */
public class ScreenSizeUtil {

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenSize screenSize = new ScreenSize();
        screenSize.screenW = dm.widthPixels;
        return screenSize;
    }
}
