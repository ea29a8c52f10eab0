/*
 * Draws up to five drawables, each clipped to a circle, inside the largest circle that fits the
 * padded area. One drawable fills that circle. Two or more become equal circles whose centers sit
 * on a ring, each touching its neighbours and the outer edge, and each is then shrunk by gap.
 * addDrawable and clearDrawable set and clear each drawable's callback, so that verifyDrawable
 * accepts invalidations from them.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合头像：最多 5 个头像各裁成小圆，围成一圈放进一个大圆里（1 个时占满整个圆）。
 */
public class CompositionAvatarView extends View {

    private static final int MAX_DRAWABLE_COUNT = 5;

    private final List<Drawable> drawables = new ArrayList<>();
    private final Path clipPath = new Path();
    private float gap = 0.25f; // 小圆之间的间隙，占小圆半径的比例

    public CompositionAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param gap 0~1，小圆半径缩小的比例
     */
    public void setGap(float gap) {
        // Clamped to 0..1; at 1 the drawn radius becomes 0, which drawCircle skips.
        this.gap = Math.max(0f, Math.min(1f, gap));
        invalidate();
    }

    /**
     * 追加一个头像，已满 5 个时忽略。
     */
    public void addDrawable(Drawable drawable) {
        // A null drawable or a sixth one is dropped silently.
        if (drawable == null || drawables.size() >= MAX_DRAWABLE_COUNT) {
            return;
        }
        drawable.setCallback(this);
        drawables.add(drawable);
        invalidate();
    }

    public void clearDrawable() {
        for (Drawable d : drawables) {
            // Detaches callbacks so removed drawables stop invalidating this view.
            d.setCallback(null);
        }
        drawables.clear();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return drawables.contains(who) || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = drawables.size();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (n == 0 || w <= 0 || h <= 0) {
            return;
        }
        float bigRadius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        if (n == 1) {
            drawCircle(canvas, drawables.get(0), cx, cy, bigRadius);
            return;
        }
        // n 个相切小圆围成一圈并内切于大圆：d + r = R，r = d * sin(π/n)
        double sin = Math.sin(Math.PI / n);
        // Example with n = 4 and R = 100: sin(π/4) ≈ 0.7071, distance ≈ 58.6, radius ≈ 41.4, and
        // with gap 0.25 each drawn radius is ≈ 31.1.
        float distance = (float) (bigRadius / (1 + sin));
        float radius = (float) (distance * sin);
        // Odd counts put the first circle straight above the center. Even counts turn back half a
        // step so circles sit in level pairs: n = 2 gives left and right, and n = 4 gives the four
        // diagonals.
        double start = -Math.PI / 2 - (n % 2 == 0 ? Math.PI / n : 0);
        for (int i = 0; i < n; i++) {
            double angle = start + 2 * Math.PI * i / n;
            float x = cx + (float) (distance * Math.cos(angle));
            float y = cy + (float) (distance * Math.sin(angle));
            drawCircle(canvas, drawables.get(i), x, y, radius * (1 - gap));
        }
    }

    private void drawCircle(Canvas canvas, Drawable drawable, float x, float y, float radius) {
        if (radius <= 0) {
            return;
        }
        // Saving and restoring around the clip keeps one circle's clip from limiting the next one.
        canvas.save();
        // The single Path is reused for every circle, so it must be reset first.
        clipPath.reset();
        clipPath.addCircle(x, y, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // Bounds are the circle's enclosing square; the drawable is scaled into it and the clip
        // trims the corners.
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
        canvas.restore();
    }
}
