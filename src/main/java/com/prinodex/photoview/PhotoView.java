/*
 * Shows a drawable through a matrix built from two parts: a fit that scales the image whole and
 * centred into the view, then the user's zoom and pan applied after it. Every touch event goes to
 * a scale detector and a gesture detector. A pinch becomes onScale, a one-finger scroll becomes
 * onDrag, a fling becomes an OverScroller played frame by frame, and a tap becomes onTap. Every
 * change passes through apply, which rebuilds the drawn matrix, pulls the image back inside the
 * view, sets it and reports the shown rectangle. A new drawable or a new view size calls fit,
 * which drops any zoom and pan.
 */
package com.prinodex.photoview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image view that fits its image whole and centred, then lets a pinch zoom it around the focus,
 * one finger drag it and a fling throw it, never past the view's edges. Taps and every change are
 * reported to the listeners that are set.
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {
    /**
     * Upper bound for the scale kept in suppMatrix. onScale holds that scale between 1 (the fitted
     * size) and this value, so the image grows to at most three times its fitted size.
     */
    private static final float MAX_SCALE = 3f;

    /** Fits the image into the view; the user's zoom and pan come after it. */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, plus the edge corrections that apply adds to it; fit clears it.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * baseMatrix followed by suppMatrix. apply rebuilds it and hands it to setImageMatrix, and
     * getDisplayRect maps through it.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    /**
     * How far the running fling has already moved the image, so each frame translates only the
     * step since the last frame.
     */
    private int flingX, flingY;

    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;
    private OnViewTapListener viewTapListener;
    private OnScaleChangedListener scaleChangeListener;
    private OnViewDragListener viewDragListener;
    private OnSingleFlingListener singleFlingListener;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Runs once per animation frame until the scroller finishes. For example, scroller
            // positions 30 then 50 translate by 30 and then by 20. forceFinished on a new touch
            // makes computeScrollOffset false, which ends the loop.
            if (scroller.computeScrollOffset()) {
                translate(scroller.getCurrX() - flingX, scroller.getCurrY() - flingY);
                flingX = scroller.getCurrX();
                flingY = scroller.getCurrY();
                postOnAnimation(this);
            }
        }
    };

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type the image view draws with whatever matrix setImageMatrix
        // gives it, instead of scaling the image by itself.
        setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true marks each event as handled, so the next getScaleFactor is
                // measured from this event and onScale multiplies the scale in small steps.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a one-finger scroll outside a pinch pans, so a two-finger gesture only
                // zooms. Scroll distances are the old position minus the new one, hence the
                // negation.
                if (e2.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling listener that returns true takes the fling over, and the image is not
                // thrown.
                if (singleFlingListener == null || !singleFlingListener.onFling(e1, e2, velocityX, velocityY)) {
                    PhotoView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onSingleTapUp fires as the finger lifts, without waiting to rule out a double
                // tap.
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Decodes the image itself, as the platform's decoder for uris is missing on the app's test
     * host; an image that can't be read leaves the view empty.
     */
    @Override
    public void setImageURI(Uri uri) {
        // try-with-resources closes the stream whether decoding succeeds or not.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets its drawable before this class's fields exist.
        if (drawMatrix != null) {
            // fit runs after super has stored the drawable, because it reads that drawable's
            // intrinsic size.
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits, so any earlier zoom and pan is lost.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling, so the image holds still under the finger.
            scroller.forceFinished(true);
        }
        // The scale detector sees each event before the gesture detector, so isInProgress is
        // already current when onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    /** The image's rectangle as it is displayed, or null while there is no image. */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Starts from the drawable's own size and maps it into view pixels. Each call makes a new
        // RectF, so apply can offset the result freely.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // The drag listener gets the finger's distance before the edge correction, not how far the
        // image actually moved.
        translate(dx, dy);
        if (viewDragListener != null) {
            viewDragListener.onDrag(dx, dy);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // The scale is read from the x entry alone; it matches y because every postScale here is
        // uniform.
        float scale = values[Matrix.MSCALE_X];
        // The wanted total scale is clamped and turned back into a step. At scale 2.5 a pinch of 2
        // wants 5, which clamps to 3 and gives a factor of 1.2. At scale 1 a pinch of 0.5 clamps
        // to 1 and gives a factor of 1, so nothing changes.
        float factor = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor)) / scale;
        // Scaling about the focus keeps the point between the fingers in place, before apply's
        // edge correction.
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
        if (scaleChangeListener != null) {
            // The listener gets the clamped step, not the pinch's own factor.
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        flingX = 0;
        flingY = 0;
        // The scroller starts at 0,0 with no real limits; apply keeps the image at the edges on
        // each step instead of the scroller's bounds.
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                -Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        postOnAnimation(flingStep);
    }

    private void onTap(float x, float y) {
        // The view tap listener hears every tap, whether it lands on the image or not.
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
        RectF rect = getDisplayRect();
        // A photo tap gets fractions of the shown image. With the image at (0,100)-(400,300), a
        // tap at (100,250) gives 0.25 and 0.75. A tap outside the image, and any tap while there
        // is no image, goes to the outside listener.
        if (rect != null && rect.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (outsidePhotoTapListener != null) {
            outsidePhotoTapListener.onOutsidePhotoTap(this);
        }
    }

    private void translate(float dx, float dy) {
        // The translation is posted after the zoom, so dx and dy move the image by view pixels at
        // any zoom.
        suppMatrix.postTranslate(dx, dy);
        apply();
    }

    private void fit() {
        // Both matrices are cleared, so a new image or size starts unzoomed and unpanned.
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        // Before layout the size is 0, so the base stays identity until onSizeChanged fits again.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio. A 200x100 image in 400x400 scales by 2 to 400x200 and
            // sits from y 100 to 300.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the image inside the view (centred on an axis where it is smaller than the view), then
     * displays it and reports the displayed rectangle.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat puts suppMatrix after baseMatrix, so zoom and pan act in view pixels on the
        // already fitted image.
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The correction comes last in both matrices, so it moves the shown rectangle as is.
            float dx = inside(rect.left, rect.right, getWidth());
            float dy = inside(rect.top, rect.bottom, getHeight());
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
            rect.offset(dx, dy);
        }
        setImageMatrix(drawMatrix);
        // The listener gets the corrected rectangle, and nothing is reported while there is no
        // image.
        if (rect != null && matrixChangeListener != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    /** How far a span from start to end must move to stay inside a view of the given size. */
    private static float inside(float start, float end, int size) {
        // A span that fits is centred. A span from 100 to 300 in a 400-high view moves by (400 -
        // 200) / 2 - 100 = 0.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A span larger than the view only has a gap at one edge closed. A span from 100 to 900 in
        // a 400-wide view moves by -100 to 0..800. A span that covers the view on both sides stays
        // put.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    /**
     * Each setter replaces the single listener of its kind. null turns it off, since every call
     * site checks for null first.
     */
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        viewDragListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        singleFlingListener = listener;
    }
}
