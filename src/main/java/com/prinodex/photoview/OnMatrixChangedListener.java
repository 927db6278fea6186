/*
 * Callback interface that receives a rectangle whenever the display matrix changes.
 */
package com.prinodex.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
