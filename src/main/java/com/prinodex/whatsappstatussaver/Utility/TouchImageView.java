/*
 * An AppCompatImageView with only the constructor that layout inflation needs, so it can appear in
 * XML; it adds no behaviour of its own.
 */
package com.prinodex.whatsappstatussaver.Utility;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The image view that both viewer layouts hold beside the PhotoView; the viewers only hide it.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
