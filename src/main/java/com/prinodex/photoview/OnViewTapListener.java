/*
 * Callback interface for taps on a view, with tap coordinates.
 */
package com.prinodex.photoview;

import android.view.View;

/**
 * 视图点击监听
 */

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
