/*
 * Unlike the other suites it never calls grantStorage, and each test grants at most read access.
 * The tests check that SavedStatus asks to read storage with code 12, and that both viewers'
 * fabdelete asks to write with code 200. They also check that PermissionUtils.checkPermissions
 * holds only when every permission it is given has been granted.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.prinodex.whatsappstatussaver.R;
import com.prinodex.whatsappstatussaver.Utility.PermissionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends StorageTest {

    @Test
    public void savedStatusAsksForReadingStorageWhenItIsNotGranted() {
        // With nothing granted, simply creating the screen must raise the request.
        SavedStatus saved = Robolectric.setupActivity(SavedStatus.class);
        PermissionsRequest request = shadowOf(saved).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void viewersAskForWritingStorageBeforeSavingOrDeleting() throws Exception {
        // Read access lets the viewers open; only write access is still missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (Class<? extends Activity> viewer : Arrays.asList(PopOutView.class, PopOutViewSaved.class)) {
            // Both viewers use the same PopOutView extras, and a file is written into DOWNLOADS
            // for each one.
            Intent intent = new Intent()
                    .putExtra(PopOutView.EXTRA_FILE_PATH, write(DOWNLOADS, "a.jpg").getAbsolutePath())
                    .putExtra(PopOutView.EXTRA_FILE_TITLE, "a.jpg");
            Activity activity = Robolectric.buildActivity(viewer, intent).setup().get();
            // With write access missing, the button's action is replaced by a request for it.
            activity.findViewById(R.id.fabdelete).performClick();
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(200, request.requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        }
    }

    @Test
    public void checkPermissionsHoldsOnlyWhenEveryOneIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Read alone passes. Adding write, which was never granted, fails, so one missing
        // permission is enough to fail.
        assertTrue(PermissionUtils.checkPermissions(RuntimeEnvironment.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(PermissionUtils.checkPermissions(RuntimeEnvironment.getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
