/*
 * Callback interface for a fling, given two motion events and velocities.
 */
package com.prinodex.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {

	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
