/*
 * Contract for a detector that consumes touch events, reports its scaling or dragging state, and
 * notifies a listener.
 */
package com.oblania.lzEducationApp.photoview.gestures;

import android.view.MotionEvent;

/**
 * 手势检测器接口
 */
public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
