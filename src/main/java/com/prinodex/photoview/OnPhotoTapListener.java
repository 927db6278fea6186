/*
 * Callback interface for taps on an image, with tap coordinates.
 */
package com.prinodex.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView imageView, float x, float y);
}
