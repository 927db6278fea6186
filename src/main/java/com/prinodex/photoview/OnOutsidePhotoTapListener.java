/*
 * Callback interface for taps that land outside the displayed image.
 */
package com.prinodex.photoview;

import android.widget.ImageView;

/**
 * image以外点击
 */

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
