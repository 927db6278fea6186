/*
 * Callback interface reporting a scale factor and its focus point.
 */
package com.prinodex.photoview;

/**
 * 缩放监听
 *
 */

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
