/*
 * Draws a progress bar that does not respond to touch: a grey track, a blue segment up to the
 * progress percent, and a blue thumb circle at its end. The thumb radius is 8dp or half the padded
 * height, whichever is smaller. The track is inset by that radius on both sides, so the thumb
 * stays inside the view at 0 and 100.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblania.lzEducationApp.R;

/**
 * 只显示的进度条（0~100）：灰色底轨、蓝色进度和圆形滑块。
 */
public class SeekBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped rather than rejected.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float thumbRadius = Math.min(8 * density, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // The view is too narrow for a track once both thumb insets are removed.
        if (right <= left) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Example: left 10, right 210 and progress 25 give x = 10 + 200 × 0.25 = 60.
        float x = left + (right - left) * progress / 100f;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(getResources().getColor(R.color.gray_EEEEEE));
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(getResources().getColor(R.color.blue_33B0F5));
        canvas.drawLine(left, cy, x, cy, paint);
        // Drawn last, in the progress colour, so the thumb covers the track's end.
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }
}
