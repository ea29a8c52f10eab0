/*
 * Draws a ring sized to the smaller padded side, with a stroke one tenth of that size. A light
 * grey full ring is always drawn first. When the two scores sum above zero, the praise share is
 * painted clockwise from twelve o'clock in blue, and the rest of the circle in orange.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblania.lzEducationApp.R;

/**
 * 表扬/待改进 占比圆环：蓝色为表扬分，橙色为待改进分（取绝对值），都为 0 时只画灰色底环。
 */
public class CustomCircleView extends View {

    private static final int DEC_COLOR = Color.parseColor("#FF8A3D");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float incScore = 0f;
    private float decScore = 0f;

    public CustomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param inc   表扬分
     * @param dec   待改进分（负数或正数均按绝对值）
     * @param total 总分（由页面文字显示，圆环只画两者占比）
     */
    public void setProgress(float inc, float dec, float total) {
        incScore = Math.abs(inc);
        decScore = Math.abs(dec);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The radius is pulled in by half the stroke so the stroke stays inside the box; a size of
        // 100 gives stroke 10 and radius 45.
        float r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.gray_EEEEEE));
        canvas.drawArc(oval, 0, 360, false, paint);
        // Both scores are already absolute values, so the sum is zero only when both are zero.
        float sum = incScore + decScore;
        if (sum <= 0) {
            return;
        }
        // Example: inc 3 and dec -1 give sum 4, so blue sweeps 270 degrees from -90 and orange
        // covers the remaining 90.
        float incSweep = 360f * incScore / sum;
        paint.setColor(getResources().getColor(R.color.blue_33B0F5));
        canvas.drawArc(oval, -90, incSweep, false, paint);
        paint.setColor(DEC_COLOR);
        // Orange starts where blue ends and covers the rest, so together they close the ring.
        canvas.drawArc(oval, -90 + incSweep, 360f - incSweep, false, paint);
    }
}
