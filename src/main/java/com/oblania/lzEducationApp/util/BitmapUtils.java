/*
 * Renders a view off-screen into an ARGB_8888 bitmap of a chosen size.
 */
package com.oblania.lzEducationApp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 把（未显示的）View 按给定宽高测量、布局后绘制成 Bitmap
     */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        // Sizes below 1 become 1, since createBitmap rejects zero or negative dimensions.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        // EXACTLY specs force the given size whatever the view's own layout params say; layout
        // then places the view at the origin before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
