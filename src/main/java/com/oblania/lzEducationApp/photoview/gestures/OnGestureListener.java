/*
 * Callbacks for drag offsets, fling start point and velocity, and scale factor with its focus
 * point.
 */
package com.oblania.lzEducationApp.photoview.gestures;

/**
 * 拖拽、缩放、快速滑动手势监听器
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
