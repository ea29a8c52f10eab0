/*
 * Colours the status and navigation bars on API 23 and above, lays content out behind the status
 * bar, and optionally switches to dark status-bar icons; below API 23 it does nothing.
 */
package com.oblania.lzEducationApp.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class ImmersiveManage {

    /**
     * API 23 及以上：设置状态栏、导航栏颜色，darkStatusBarIcon 为 true 时状态栏文字图标为深色
     */
    public static void immersiveAboveAPI23(Activity activity, int statusBarColor, int navigationBarColor, boolean darkStatusBarIcon) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent-status flag would add its own scrim, so it is cleared; the
        // draws-background flag is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content extends under the status bar, so screens must leave room at the top themselves.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkStatusBarIcon) {
            // Dark icons are readable only on a light status bar colour.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
