/*
 * A Dialog built from a theme and a content layout. setParamsBotton pins its window to the bottom
 * edge, at full width and content height.
 */
package com.oblania.lzEducationApp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 以布局和主题建出的对话框（选择、删除等弹框）。
 */
public class ScoreDialog extends Dialog {

    public ScoreDialog(Context context, int layoutId, int themeStyle) {
        super(context, themeStyle);
        setContentView(layoutId);
    }

    /**
     * 贴在屏幕底部，宽度铺满。
     */
    public void setParamsBotton() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Size is set on the window, which decides how large the dialog is on screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
