/*
 * Gives Robolectric activity tests shared helpers: files written into the shadow external storage
 * folders that the screens read, storage permissions, a fake WhatsApp receiver, and steps that
 * drive the grid and the share and repost buttons. Before each test, FileProvider's static root
 * cache is emptied, so uris are built against the current test's storage directory. A subclass
 * first writes files with write and grants storage. It then starts a screen and calls idle. Last,
 * it taps a cell or calls sharesAndRepostsOnce, which installs the fake receiver itself.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinodex.whatsappstatussaver.Object.Status;
import com.prinodex.whatsappstatussaver.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Files on Robolectric's external storage, as the app's screens find them. */
@RunWith(RobolectricTestRunner.class)
public abstract class StorageTest {
    /**
     * Both folders are relative to the external storage root; file joins them to it.
     */
    static final String STATUSES = "WhatsApp/Media/.Statuses";
    static final String DOWNLOADS = "WhatsApp/StatusDownloads";

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Each test has its own external storage; FileProvider keeps the first one's roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access is forced and get takes null; if it were
        // renamed, getDeclaredField would throw and every subclass test would fail before
        // starting.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Only builds the path and creates nothing; it resolves against the current test's storage
     * directory, so call it inside a test.
     */
    static File file(String folder, String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    /** A 40 x 20 JPEG, or for other names a few bytes that stand for a video. */
    static File write(String folder, String name) throws IOException {
        File file = file(folder, name);
        // Creates missing parent folders such as WhatsApp/Media/.Statuses; the result is ignored
        // because mkdirs returns false when they already exist.
        file.getParentFile().mkdirs();
        // Only the exact lowercase suffix ".jpg" gives an image; "a.JPG" or "a.jpeg" gets the
        // bytes below.
        if (name.endsWith(".jpg")) {
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            // try-with-resources closes the stream even if the write throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        return file;
    }

    /**
     * Grants on the shadow application, so the app's runtime permission checks pass; call before
     * starting a screen that asks.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** An app in WhatsApp's package that receives shared images, so a send intent resolves. */
    static void installWhatsApp() throws Exception {
        ComponentName receiver = new ComponentName("com.whatsapp", "com.whatsapp.Receiver");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The IfNotPresent form lets this run more than once in one test without duplicating the
        // component.
        packages.addActivityIfNotPresent(receiver);
        // Matches ACTION_SEND with the DEFAULT category and any image MIME type, the shape of the
        // app's share intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(receiver, filter);
    }

    /** With WhatsApp installed, share starts only the chooser and repost only WhatsApp, each with uri. */
    static void sharesAndRepostsOnce(Activity viewer, Uri uri) throws Exception {
        installWhatsApp();
        viewer.findViewById(R.id.fabshare).performClick();
        // getNextStartedActivity removes and returns the oldest recorded intent, or null when none
        // is left.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real share intent in EXTRA_INTENT, so the uri is checked there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A second null pop proves one click started exactly one activity.
        assertNull(shadowOf(viewer).getNextStartedActivity());

        viewer.findViewById(R.id.fabrepost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        // Repost names the package itself, so no chooser is involved.
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(uri, repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work a screen posted has finished before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a screen's grid out, taps the cell of the named file and returns the intent it starts. */
    static Intent tap(Activity screen, List<Status> shown, String name) {
        int position = 0;
        while (!shown.get(position).getTitle().equals(name)) position++;
        RecyclerView grid = screen.findViewById(R.id.recycler);
        // RecyclerView binds view holders only after measure and layout; with 1080 x 1920, a cell
        // past the first screen has no holder, so the next lookup gives null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // This is the intent the cell's click listener started, or null if it started none.
        return shadowOf(screen).getNextStartedActivity();
    }
}
