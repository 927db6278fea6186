/*
 * Boots the app under Robolectric and dumps its first screen as text. start points external
 * storage at the storage property and grants permissions. It then takes the launcher intent from
 * the package manager and runs that activity through setup, idles the main looper, and walks the
 * decor view and any showing dialog with print. Each window's lines follow a "==" heading on
 * stdout.
 */
package com.prinodex.whatsappstatussaver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here; not a test. It starts the launcher activity
 * that the manifest names, with external storage at -Dstorage=DIR and the storage permissions
 * granted, and prints what the screen shows:
 * mvn -B test -Dtest=AppStart -Dstorage=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dstorage, getProperty gives null and new File throws NullPointerException; a
        // relative path resolves against the working directory.
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("storage")).getAbsoluteFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is null if the manifest declares no launcher activity, and the next line then
        // fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView());
        // This is the last dialog created in this run; isShowing skips one already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Prints each shown text, and each image's description (a grid cell's is its file name). */
    private static void print(View view) {
        // A hidden view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView prints nothing, and a TextView, buttons included, never prints its
        // description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (!(view instanceof TextView) && view.getContentDescription() != null) {
            System.out.println(view.getContentDescription());
        }
        // Depth-first, with children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
