/*
 * Shows one saved status file full screen and lets the user share it, send it to WhatsApp or
 * delete it. onCreate reads the file path and file name from the launching intent and passes the
 * path to ShowStatus, which picks the video or image view by extension. It then wires the floating
 * buttons to repost, sendFile and deleteStatus, each keyed by the file name. The two share methods
 * rebuild the file's location under WhatsApp/StatusDownloads from that name, turn it into a
 * FileProvider content URI and start an ACTION_SEND intent. Deleting asks for confirmation,
 * removes the file, has SavedStatus rebuild its list and closes the viewer.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prinodex.photoview.OnMatrixChangedListener;
import com.prinodex.photoview.OnPhotoTapListener;
import com.prinodex.photoview.OnSingleFlingListener;
import com.prinodex.photoview.PhotoView;
import com.prinodex.whatsappstatussaver.R;
import com.prinodex.whatsappstatussaver.Utility.PermissionUtils;
import com.prinodex.whatsappstatussaver.Utility.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PopOutViewSaved extends AppCompatActivity {
    final int pos =0;
    public String recievedstatusTitle;
    public String recievedstatus;
    /**
     * Keys for the intent extras that SavedStatus fills when it opens this screen; the path and
     * the title are read in onCreate.
     */
    static final String EXTRA_FILE_PATH = "com.prinodex.whatsappstatussaver.fileUrl";
    static final String EXTRA_FILE_TAG = "com.prinodex.whatsappstatussaver.clearfiletag";
    static final String EXTRA_FILE_TITLE = "com.prinodex.whatsappstatussaver.fileTitle";


    ImageView popoutimage;
    VideoView popoutVideo;
    Intent intent;
    Context context;
    /**
     * Static, so getImageUrl returns the path of the viewer opened most recently, and null before
     * any has been opened.
     */
    public static String imageurl;
    /**
     * Set in SaveStatus's finally block and checked there to decide whether the success snackbar
     * appears.
     */
    boolean Saved;
    public static String getImageUrl() {
    return imageurl;
}

    MediaController mediaControl;

    View view;
    ActionBar actionBar;
    private InterstitialAd Interstitial;
    private Matrix mCurrentDisplayMatrix = null;
    TouchImageView touchImageView;

    private TextView mCurrMatrixTv;
    private PhotoView mPhotoView;
    public void RestartMain(){


    }
    
    /**
     * The isLoaded guard makes an early call do nothing; onCreate's AdListener calls this from
     * onAdLoaded, so the ad appears as soon as loading finishes.
     */
    public void DisplayInterstitial(){
        if(Interstitial.isLoaded()){
            Interstitial.show();
        }
    }


    /**
     * Copies file into StatusDownloads under the name status_Title, 1024 bytes at a time. An
     * existing file of that name is overwritten. The folder must already exist, because
     * FileOutputStream does not create parent directories. On IOException a snackbar says so.
     */
    public void SaveStatus(View view, String file, String status_Title) {


        try {
            File src = new File(file);
            // For status_Title "a.jpg" this resolves to <external
            // storage>/WhatsApp/StatusDownloads/a.jpg.
            File dst = new File(Environment.getExternalStorageDirectory() +File.separator + "WhatsApp" + File.separator + "StatusDownloads"+File.separator+status_Title);

            {
                InputStream in = new FileInputStream(src);
                OutputStream out = null;
                byte[] buf = new byte[1024];
                int len;
                try {
                    out = new FileOutputStream(dst);
                    // read returns -1 at end of file, which ends the loop, and len limits each
                    // write to the bytes actually read, so the last short chunk is not padded.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // Runs whether or not the copy throws, so both streams get closed; an
                    // IOException from the copy still reaches the outer catch afterwards.
                    in.close();
                    if (out != null) out.close();
                    Saved = true;
                }
                if (Saved ) {
                    Snackbar.make(view, status_Title  + " has Saved to WhatsApp/StatusDownloads/", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }


        } catch (IOException e) {
            Snackbar.make(view, status_Title + " could not be saved to WhatsApp/StatusDownloads/", Snackbar.LENGTH_LONG).show();
        }


    }

    public void CleartopActivities(){
        // The intent carries no extras, and FLAG_ACTIVITY_CLEAR_TOP removes any activities above
        // an existing instance of this screen in the task.
        Intent i = new Intent(getApplicationContext(), PopOutViewSaved.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        RestartMain();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_out_view_saved);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar showing only the up arrow enabled on the next line.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        AdRequest adRequest = new AdRequest.Builder()
                .build();


        // The listener is attached after loadAd is called, and its onAdLoaded shows the ad right
        // away.
        Interstitial = new InterstitialAd(PopOutViewSaved.this);
        Interstitial.setAdUnitId(getString(R.string.interstitial_popoutviewsaved_ad_unit_id));
        Interstitial.loadAd(adRequest);
        Interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                DisplayInterstitial();
            }
        });


        popoutimage = findViewById(R.id.popoutImg);
        popoutVideo = findViewById(R.id.popoutvid);
        mPhotoView = findViewById(R.id.iv_photo_saved);
        mCurrMatrixTv = findViewById(R.id.tv_current_matrix);
        this.touchImageView = findViewById(R.id.zoomerImageViewSaved);

        this.context = this;
        intent = getIntent();

        // Both fields take the same path extra: the static one serves getImageUrl, the instance
        // one is shown below.
        imageurl = intent.getStringExtra(EXTRA_FILE_PATH);
        recievedstatus = intent.getStringExtra(EXTRA_FILE_PATH);

        // Only the bare file name; the buttons rebuild the full path from it instead of using the
        // received path.
        recievedstatusTitle = intent.getStringExtra(EXTRA_FILE_TITLE);



        // Must come after the views are looked up, because ShowStatus sets their visibility and
        // content.
        ShowStatus(recievedstatus);


        FloatingActionButton fabshare = findViewById(R.id.fabshare);
        FloatingActionButton fabrepost = findViewById(R.id.fabrepost);
        fabrepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repost(context, recievedstatusTitle);
            }
        });

        fabshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFile(context, recievedstatusTitle);
            }
        });
        FloatingActionButton fabdelete = findViewById(R.id.fabdelete);
        fabdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without write permission the tap only requests it with code 200; the user must
                // tap again after granting to reach the dialog.
                if (PermissionUtils.isWriteStorageGranted(PopOutViewSaved.this)) {
                    deleteStatus(recievedstatusTitle);
                } else {
                    PermissionUtils.requestPermissions(PopOutViewSaved.this, 200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

    }


    /**
     * Chooses the view by a case-sensitive suffix: ".mp4", ".avi" and ".3gp" go to the VideoView,
     * ".png" and ".jpg" to the PhotoView; any other name, e.g. "x.JPG" or "x.jpeg", shows nothing.
     * A null path throws NullPointerException.
     */
    public void ShowStatus(String path) {

        if (path.endsWith(".mp4") || (path.endsWith(".avi"))|| (path.endsWith(".3gp"))) {
            try {

                // The path is parsed as it stands, so the resulting URI has no scheme.
                Uri uri = Uri.parse(path);
                popoutVideo.setVideoURI(uri);
                popoutVideo.requestFocus();
                popoutVideo.setBackgroundColor(Color.TRANSPARENT);
                popoutVideo.setVisibility(View.VISIBLE);
                // Both image views are hidden so they cannot cover the video.
                this.touchImageView.setVisibility(View.INVISIBLE);
                this.mPhotoView.setVisibility(View.INVISIBLE);

                mediaControl = new MediaController(this);
                // Anchoring ties the playback controls' position to the video view.
                mediaControl.setAnchorView(popoutVideo);

                mediaControl.bringToFront();
                popoutVideo.setMediaController(mediaControl);
                popoutVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        // Every time the player is prepared, playback starts from the first frame.
                        popoutVideo.seekTo(0);
                        popoutVideo.start();
                        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                            @Override
                            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                                // Re-anchoring after the size changes keeps the controls placed
                                // over the resized video.
                                mediaControl.setAnchorView(popoutVideo);
                            }
                        });
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {



            try {
                File imgFile = new File(path);

                // For a missing file nothing is loaded and no message is shown.
                if (imgFile.exists()) {
                    Uri uri = Uri.fromFile(imgFile);
                    mPhotoView.setImageURI(uri);
                    // These listeners print the displayed rectangle, toast the tap position and
                    // log flings, as defined at the end of this class.
                    mPhotoView.setOnMatrixChangeListener(new MatrixChangeListener());

                    mPhotoView.setOnPhotoTapListener(new PhotoTapListener());

                    mPhotoView.setOnSingleFlingListener(new SingleFlingListener());
                    popoutVideo.setVisibility(View.INVISIBLE);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), recievedstatusTitle + " Is Saved", Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends the saved file named statusTitle straight to the com.whatsapp package. getUriForFile
     * throws IllegalArgumentException if the authority does not match a declared FileProvider or
     * if the file lies outside the paths it exposes.
     */
    public static void repost(Context context, String statusTitle) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        File dirDownloads = new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp", "StatusDownloads");
        File imgFile = new File(dirDownloads, statusTitle);


        // The location comes from the file name alone, e.g. "a.mp4" becomes <external
        // storage>/WhatsApp/StatusDownloads/a.mp4.
        Uri imgUri = FileProvider.getUriForFile(context, "com.prinodex.whatsappstatussaver.fileprovider", imgFile);
        if (imgUri != null) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants read and write on this URI to the Bluetooth package explicitly, independent
            // of the intent's flags.
            context.grantUriPermission("com.android.bluetooth", imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }


        if (imgUri != null) {
            // The MIME type comes from the FileProvider, which derives it from the file extension.
            sendIntent.setDataAndType(imgUri, context.getContentResolver().getType(imgUri));
            // Restricting the intent to com.whatsapp means startActivity throws
            // ActivityNotFoundException when that app is missing.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            context.startActivity(sendIntent);

        } else {
            sendIntent.setDataAndType(null, "");
            Activity activity = new Activity();

            activity.setResult(Activity.RESULT_CANCELED, sendIntent);
        }


        // On API 19 and lower the grant flags on an ACTION_SEND intent are not applied to
        // EXTRA_STREAM, so read access is granted to every package whose activity resolves the
        // intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }


        }
    }


    /**
     * Same URI building as repost, but the user picks the receiving app from a chooser titled
     * "Share Via" instead of the intent going straight to WhatsApp.
     */
    public static void sendFile(Context context, String statusTitle ) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        File dirDownloads = new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp", "StatusDownloads");
        File imgFile = new File(dirDownloads, statusTitle);


        Uri imgUri = FileProvider.getUriForFile(context, "com.prinodex.whatsappstatussaver.fileprovider", imgFile);
        if (imgUri != null) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.grantUriPermission("com.android.bluetooth", imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }


        if (imgUri != null) {
            sendIntent.setDataAndType(imgUri, context.getContentResolver().getType(imgUri));
            sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            Activity activity = new Activity();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // The chooser wraps sendIntent, so the URI and its type travel inside it to whichever
            // app is picked.
            context.startActivity(Intent.createChooser(sendIntent, "Share Via"));
            activity.finish();
        } else {
            sendIntent.setDataAndType(null, "");
            Activity activity = new Activity();

            activity.setResult(Activity.RESULT_CANCELED, sendIntent);
        }


        // Same pre-Lollipop explicit grant as in repost, for every app that can take the share.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

    }
    //revoke permission given to uri
    public static void revokeFileReadPermission(Context context,String file) {
        // Does nothing above API 19, the versions for which the share methods skip their
        // per-package grants; file is a bare file name.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            String dirPath = context.getFilesDir() + File.separator + "WhatsApp" +
                    File.separator + "StatusDownloads";
            Uri imgUri = FileProvider.getUriForFile(context, "com.prinodex.whatsappstatussaver.fileprovider", new File(dirPath+File.separator+file));
            context.revokeUriPermission(imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }



    /**
     * statusTitle is the file name inside StatusDownloads. The confirm dialog cannot be dismissed by
     * back or an outside tap; only OK or Cancel closes it.
     */
    public void deleteStatus(final String statusTitle) {
        final File file = new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator +
                "StatusDownloads" + File.separator + statusTitle);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.delete_notice, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setView(v);

        // add the buttons
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                // The file is built from the title captured when the dialog was created.
                file.delete();
                // Rebuilds SavedStatus's static list from the folder so the deleted item
                // disappears; this relies on SavedStatus's onCreate having set its static views.
                SavedStatus.initialiseList();
                // Closes the viewer by way of this class's onBackPressed.
                onBackPressed();


            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog; the file is left untouched.
                        dialog.cancel();
                    }
                });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * %% prints a literal percent sign, so a tap at x 0.25, y 0.5 on a view with id 0 reads "X:
     * 25.00 % Y:50.00 % ID: 0".
     */
    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %% ID: %d";
    static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";
    static final String FLING_LOG_STRING = "Fling velocityX: %.2f, velocityY: %.2f";

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.popoutview_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.delete:
                // Opens the same confirmation dialog as the floating delete button.
                deleteStatus(recievedstatusTitle);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Toast mCurrentToast;
    /**
     * Cancelling the previous toast first makes rapid taps replace the message instead of queuing
     * several.
     */
    private void showToast(CharSequence text) {
        if (null != mCurrentToast) {
            mCurrentToast.cancel();
        }

        mCurrentToast = Toast.makeText(PopOutViewSaved.this, text, Toast.LENGTH_SHORT);
        mCurrentToast.show();
    }

    private class PhotoTapListener implements OnPhotoTapListener {

        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            // Multiplied by 100 so the format prints a percentage, e.g. 0.25 becomes 25.00.
            float xPercentage = x * 100f;
            float yPercentage = y * 100f;

            // A null view is reported as ID 0 instead of throwing.
            showToast(String.format(PHOTO_TAP_TOAST_STRING, xPercentage, yPercentage, view == null ? 0 : view.getId()));
        }
    }


    private class SingleFlingListener implements OnSingleFlingListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("PhotoView", String.format(FLING_LOG_STRING, velocityX, velocityY));

            // Returning true reports the fling as handled.
            return true;
        }
    }

    private class MatrixChangeListener implements OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
            // Writes the displayed image rectangle into the text view on every zoom or pan.
            mCurrMatrixTv.setText(rect.toString());
        }
    }

}
