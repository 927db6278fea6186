package com.prinodex.photoview;

/**
 * Single-finger drag, with dx and dy as the distance moved on each axis.
 */
public interface OnViewDragListener {
    /**
     * 单指滑动
     * @param dx X轴移动距离
     * @param dy y轴移动距离
     */
    void onDrag(float dx, float dy);
}
