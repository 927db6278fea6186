/*
 * Runs MainActivity and PopOutView under Robolectric with storage granted before each test, using
 * the StorageTest helpers to write files into the STATUSES and DOWNLOADS folders. open writes one
 * status, taps it in the grid, checks the intent's target and extras, and then starts the viewer
 * from that same intent. The tests cover the grid, the notice for a missing folder, saving,
 * reposting and sharing, deleting, and switching screens through the bottom navigation.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prinodex.whatsappstatussaver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StorageTest {

    @Before
    public void grant() {
        grantStorage();
    }

    /**
     * The viewer comes back fully set up, built from the very intent the grid tap produced.
     */
    private PopOutView open(String name) throws Exception {
        write(STATUSES, name);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intent = tap(main, main.statusList, name);
        assertEquals(PopOutView.class.getName(), intent.getComponent().getClassName());
        assertEquals(file(STATUSES, name).getAbsolutePath(), intent.getStringExtra(PopOutView.EXTRA_FILE_PATH));
        assertEquals(name, intent.getStringExtra(PopOutView.EXTRA_FILE_TITLE));
        return Robolectric.buildActivity(PopOutView.class, intent).setup().get();
    }

    @Test
    public void startsOnTheGridOfStatusesAndCreatesTheDownloadsFolder() throws Exception {
        // One image and one video both become items; the grid doesn't filter by type.
        write(STATUSES, "a.jpg");
        write(STATUSES, "b.mp4");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Nothing was written into DOWNLOADS, so opening the grid must have created that folder.
        assertTrue(file(DOWNLOADS, "").isDirectory());
        // Statuses were found, so no notice dialog has appeared.
        assertNull(ShadowDialog.getLatestDialog());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_statuses).isChecked());
    }

    @Test
    public void aMissingStatusFolderShowsTheNotice() {
        // With no status written, the grid stays empty and the notice shows instead.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("View Status", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void savesACopyByteForByteAndSaysSo() throws Exception {
        PopOutView viewer = open("a.jpg");
        // In this viewer fabdelete saves a copy; idle lets queued work finish before the bytes are
        // compared.
        viewer.findViewById(R.id.fabdelete).performClick();
        idle();
        assertArrayEquals(Files.readAllBytes(file(STATUSES, "a.jpg").toPath()), Files.readAllBytes(file(DOWNLOADS, "a.jpg").toPath()));
        TextView snackbar = viewer.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("a.jpg has Saved to WhatsApp/StatusDownloads/", snackbar.getText().toString());

        file(DOWNLOADS, "a.jpg").delete();
        // With the copy and its folder removed, the second save can't write, and the snackbar must
        // report the failure.
        file(DOWNLOADS, "").delete();
        viewer.findViewById(R.id.fabdelete).performClick();
        idle();
        snackbar = viewer.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("a.jpg could not be saved to WhatsApp/StatusDownloads/", snackbar.getText().toString());
    }

    @Test
    public void repostsAStatusToWhatsAppAndSharesItThroughTheFileProviderEachOnce() throws Exception {
        // A status is shared through the fileprovider's statuses path.
        sharesAndRepostsOnce(open("a.jpg"), Uri.parse("content://com.prinodex.whatsappstatussaver.fileprovider/statuses/a.jpg"));
    }

    @Test
    public void menuDeleteAsksAndOkRemovesTheStatus() throws Exception {
        PopOutView viewer = open("a.jpg");
        File status = file(STATUSES, "a.jpg");
        // Deleting from the menu takes the dialog's positive button; the file is removed and the
        // viewer closes.
        shadowOf(viewer).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(status.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void bottomNavigationOpensSavedStatusAndComesBack() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking the item's view fires BaseActivity's selection handler, which starts
        // SavedStatus and finishes the main screen.
        main.findViewById(R.id.navigation_saves).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SavedStatus.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The saved screen checks its own item, and its statuses item leads back to MainActivity.
        SavedStatus saved = Robolectric.buildActivity(SavedStatus.class, intent).setup().get();
        BottomNavigationView navigation = saved.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_saves).isChecked());
        saved.findViewById(R.id.navigation_statuses).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }
}
