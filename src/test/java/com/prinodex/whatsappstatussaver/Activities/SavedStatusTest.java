/*
 * Runs SavedStatus and PopOutViewSaved under Robolectric with storage granted, over files written
 * into DOWNLOADS. open writes one file, sets up the screen, taps the file, checks the intent and
 * starts the viewer from it. The screen is kept in the saved field so later checks can see it
 * refresh. The tests cover the empty notice and the grid, photo versus video display, the matrix
 * text and the tap toast, sharing, and deleting only after confirmation.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.prinodex.photoview.PhotoView;
import com.prinodex.whatsappstatussaver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedStatusTest extends StorageTest {
    /**
     * Kept so a test can inspect the list screen after the viewer has finished.
     */
    private SavedStatus saved;

    @Before
    public void grant() {
        grantStorage();
    }

    private PopOutViewSaved open(String name) throws Exception {
        write(DOWNLOADS, name);
        saved = Robolectric.setupActivity(SavedStatus.class);
        // The list is read through the static SavedStatus.SavedStatusList rather than through the
        // screen instance.
        Intent intent = tap(saved, SavedStatus.SavedStatusList, name);
        assertEquals(PopOutViewSaved.class.getName(), intent.getComponent().getClassName());
        assertEquals(file(DOWNLOADS, name).getAbsolutePath(), intent.getStringExtra(PopOutViewSaved.EXTRA_FILE_PATH));
        return Robolectric.buildActivity(PopOutViewSaved.class, intent).setup().get();
    }

    @Test
    public void listsEachSavedFileInThreeColumnsAndSaysWhenThereIsNone() throws Exception {
        saved = Robolectric.setupActivity(SavedStatus.class);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_status_text).getVisibility());

        write(DOWNLOADS, "a.jpg");
        write(DOWNLOADS, "b.mp4");
        // The static Refresh rereads the folder into the screen that is already open and hides the
        // notice.
        SavedStatus.Refresh();
        RecyclerView grid = saved.findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, saved.findViewById(R.id.no_status_text).getVisibility());
    }

    @Test
    public void showsAPhotoInThePhotoViewAndAVideoInTheVideoView() throws Exception {
        PopOutViewSaved photo = open("a.jpg");
        PhotoView photoView = photo.findViewById(R.id.iv_photo_saved);
        assertEquals(40, photoView.getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, photoView.getVisibility());

        // open builds a fresh SavedStatus for the video and replaces the one in saved.
        PopOutViewSaved video = open("b.mp4");
        VideoView videoView = video.findViewById(R.id.popoutvid);
        assertEquals(file(DOWNLOADS, "b.mp4").getAbsolutePath(), shadowOf(videoView).getVideoURIString());
        assertEquals(View.VISIBLE, videoView.getVisibility());
        // For a video the photo view is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.iv_photo_saved).getVisibility());
    }

    @Test
    public void photoViewerShowsTheDisplayedRectangleAndToastsATapInPercent() throws Exception {
        PopOutViewSaved viewer = open("a.jpg");
        PhotoView photoView = viewer.findViewById(R.id.iv_photo_saved);
        // idle lets layout run so the photo view has a real size before it is measured.
        idle();
        float x = photoView.getWidth() / 2f, y = photoView.getHeight() / 2f;
        TextView matrix = viewer.findViewById(R.id.tv_current_matrix);
        // The fitted image spans the full width 2x and is half as high, x, centred on y. A 400x600
        // view, for example, gives RectF(0.0, 200.0, 400.0, 400.0).
        assertEquals("RectF(0.0, " + (y - x / 2) + ", " + 2 * x + ", " + (y + x / 2) + ")", matrix.getText().toString());

        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The view's centre is the image's centre, so both fractions read 50.00 %; the toast also
        // carries the view's id.
        assertEquals("Photo Tap! X: 50.00 % Y:50.00 % ID: " + R.id.iv_photo_saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesThroughAChooserAndRepostsToWhatsAppEachOnce() throws Exception {
        // Saved files are shared through the fileprovider's saved path.
        sharesAndRepostsOnce(open("a.jpg"), Uri.parse("content://com.prinodex.whatsappstatussaver.fileprovider/saved/a.jpg"));
    }

    @Test
    public void deletesOnlyAfterOkAndRefreshesTheList() throws Exception {
        PopOutViewSaved viewer = open("a.jpg");
        File status = file(DOWNLOADS, "a.jpg");

        // In this viewer fabdelete deletes, and only after confirmation; the negative button keeps
        // both the file and the viewer.
        viewer.findViewById(R.id.fabdelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(status.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.fabdelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(status.exists());
        assertTrue(viewer.isFinishing());
        // The remembered SavedStatus was refreshed as well: its notice is back and its grid has no
        // cells.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_status_text).getVisibility());
        assertEquals(0, ((RecyclerView) saved.findViewById(R.id.recycler)).getChildCount());
    }
}
