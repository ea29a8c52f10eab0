/*
 * Keeps the first child of the content view sized to the visible window area, so the soft keyboard
 * does not cover it when the window does not resize itself. A global layout listener reads the
 * visible frame on each layout pass and switches the child's height between the visible bottom
 * edge and MATCH_PARENT.
 */
package com.oblania.lzEducationApp.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏（沉浸式状态栏）下 adjustResize 不生效，软键盘会挡住输入框（Android issue 5497）。
 * 监听可见区域的变化，把内容根布局的高度改成可见区域的高度。
 */
public class AndroidBug5497Workaround {

    /**
     * @param content 页面的 android.R.id.content
     */
    public static void assistActivity(View content) {
        // The instance is kept alive by the listener it registers on the view tree, so the return
        // value is not needed.
        new AndroidBug5497Workaround(content);
    }

    private final View childOfContent;
    private final ViewGroup.LayoutParams params;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(View content) {
        // Falls back to the content view itself when it is not a group or has no children.
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            childOfContent = ((ViewGroup) content).getChildAt(0);
        } else {
            childOfContent = content;
        }
        params = childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        // A view without layout params cannot be resized here, so nothing happens.
        if (params == null) {
            return;
        }
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // 内容铺到状态栏下，可见区域从屏幕顶部算起
        int usableHeightNow = r.bottom;
        // Unchanged heights are skipped; this also ends the cycle started by requestLayout, since
        // the relayout it triggers sees the same height and returns.
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        int fullHeight = childOfContent.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeightNow;
        // A loss of more than a quarter of the root height counts as a keyboard: root 1920 with
        // visible bottom 1100 gives 820 > 480, so the height becomes 1100.
        if (keyboardHeight > fullHeight / 4) {
            // 软键盘弹出
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
