/*
 * Drives a PhotoView under Robolectric with made-up touch events. Setup shows a 200x100 bitmap in
 * a 400x400 view and records each shown rectangle through the matrix listener. The tests check the
 * fit, pinch zoom, dragging with edge correction, how taps are routed, and handing a fling to its
 * listener. touch stamps each event 10 ms after the previous one, so the detectors see a steady
 * gesture.
 */
package com.prinodex.photoview;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private final List<String> calls = new ArrayList<>();
    private PhotoView view;
    private RectF shown;
    /**
     * Event clock in milliseconds, advanced by touch on every event.
     */
    private long time;

    @Before
    public void showA200By100ImageIn400By400() {
        view = new PhotoView(RuntimeEnvironment.getApplication(), null);
        // Set before layout, while the size is 0, so the first real fit comes from layout.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The listener is registered before layout, so it records the first fit.
        view.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                shown = rect;
            }
        });
        // Giving the view a size triggers onSizeChanged, which fits the image at scale 2 into
        // 400x200 from y 100 to 300.
        view.layout(0, 0, 400, 400);
    }

    private void touch(int action, float... xy) {
        // Coordinates come as x,y pairs, one pair per pointer, and each pointer's id is its index.
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 10;
        // Precision is 1 on both axes, and every other field of the event is 0.
        view.onTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void fitsThenZoomsAroundThePinchAndPansWithinTheView() {
        assertEquals(new RectF(0, 100, 400, 300), shown);

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // The pointer index is shifted into the action so the detectors see a second finger at
        // index 1.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 50, 200, 350, 200);
        touch(MotionEvent.ACTION_MOVE, -100, 200, 500, 200);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 200, 500, 200);
        touch(MotionEvent.ACTION_UP, -100, 200);
        // The net effect is a doubling about the focus (200,200): left 200 + (0 - 200) * 2 = -200,
        // top 200 + (100 - 200) * 2 = 0, giving -200..600 by 0..400.
        assertEquals(new RectF(-200, 0, 600, 400), shown);

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 200);
        touch(MotionEvent.ACTION_MOVE, 500, 200);
        // Any rightward pan past 200 is cut back so the left edge stops at the view's. For
        // example, -200 + 300 = 100 is pulled back by 100 to 0. The height of 400 already fills
        // the view and stays put.
        assertEquals(new RectF(0, 0, 800, 400), shown);
    }

    @Test
    public void tapsReachThePhotoOrOutsideListenerWithFractions() {
        view.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(android.widget.ImageView imageView, float x, float y) {
                calls.add("photo " + x + " " + y);
            }
        });
        view.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(android.widget.ImageView imageView) {
                calls.add("outside");
            }
        });
        // (100,250) lies in the fitted image (0,100)-(400,300) at a quarter across and three
        // quarters down. (100,50) lies above the image.
        tap(100, 250);
        tap(100, 50);
        assertEquals("[photo 0.25 0.75, outside]", calls.toString());
    }

    @Test
    public void aFlingReachesTheFlingListener() {
        view.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the direction is recorded, because the speed depends on the event timing.
                // Returning true keeps PhotoView from starting its own throw.
                calls.add("fling " + (velocityX < 0));
                return true;
            }
        });
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        // 200 pixels to the left in 20 ms; leftward movement gives a negative x velocity.
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals("[fling true]", calls.toString());
    }
}
