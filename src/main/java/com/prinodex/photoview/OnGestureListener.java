package com.prinodex.photoview;

/**
 * Callbacks for the three gestures a touch handler reports: one-finger drag, multi-finger scale
 * around a focus point, and fling.
 */
interface OnGestureListener {

    /**
     * 单点触摸拖动
     *
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);

    /**
     * 多点触摸缩放
     *
     * @param scaleFactor
     * @param focusX
     * @param focusY
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 滑动
     *
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
