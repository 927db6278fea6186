/*
 * Activity that shows one status file and lets the user save, share, repost or delete it. The
 * intent supplies the file's full path and its bare file name. ShowStatus picks a VideoView or a
 * PhotoView by the path's extension. The save button copies the path's file into StatusDownloads
 * on external storage, and only once write permission is granted. Repost, share and delete rebuild
 * the file's location from its name inside the .Statuses folder and ignore the path. An
 * interstitial ad is requested in onCreate and shown as soon as it loads.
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
import com.google.android.gms.ads.AdView;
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

public class PopOutView extends AppCompatActivity {
    /**
     * Intent extra keys: EXTRA_FILE_PATH carries the full file path and EXTRA_FILE_TITLE carries
     * the bare file name, and onCreate reads both.
     */
    static final String EXTRA_FILE_TAG = "com.prinodex.whatsappstatussaver.clearfiletag";
    static final String EXTRA_FILE_PATH = "com.prinodex.whatsappstatussaver.fileUrl";
    /**
     * The doubled %% prints a literal percent sign after each coordinate that PhotoTapListener has
     * scaled by 100.
     */
    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %% ID: %d";
    static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";
    static final String FLING_LOG_STRING = "Fling velocityX: %.2f, velocityY: %.2f";
    /**
     * Full path from the intent, used by ShowStatus to pick and load the media and by SaveStatus
     * as the copy source.
     */
    public String recievedstatus;
    static final String EXTRA_FILE_TITLE = "com.prinodex.whatsappstatussaver.fileTitle";
    /**
     * File name only, used to build paths inside .Statuses and as the saved copy's name.
     */
    public String recievedstatusTitle;

    final int pos = 0;
    View view;
    /**
     * Set inside SaveStatus's finally block and never reset, so it stays true for later saves.
     */
    boolean Saved;
    Context context;
    Intent intent;
    ActionBar actionBar;
    VideoView popoutVideo;
    ImageView popoutimage;
    MediaController mediaControl;
    TouchImageView touchImageView;
    private  AdView mAdView;
    /**
     * Static, so it is shared across instances and holds the path from the most recent onCreate.
     */
    public static String imageurl ;
    private InterstitialAd Interstitial;
    private PhotoView mPhotoView;
    private TextView mCurrMatrixTv;
    private Matrix mCurrentDisplayMatrix = null;
    /**
     * Holds the last toast shown so showToast can cancel it before showing the next one.
     */
    private Toast mCurrentToast;

    public PopOutView() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_out_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        touchImageView = findViewById(R.id.zoomerImageView);
        setSupportActionBar(toolbar);
        // Clearing the title leaves the toolbar with just the up arrow enabled on the next line.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final AdRequest adRequest = new AdRequest.Builder().build();


        // The ad is requested here and the listener below shows it as soon as loading finishes,
        // with no user action needed.
        Interstitial = new InterstitialAd(PopOutView.this);
        Interstitial.setAdUnitId(getString(R.string.interstitial_popOutViewAd_unit_id));
        Interstitial.loadAd(adRequest);
        Interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DisplayInterstitial();
            }
        });
        popoutimage = findViewById(R.id.popoutImg);
        popoutVideo = findViewById(R.id.popoutvid);
        mPhotoView = findViewById(R.id.iv_photo);
        mCurrMatrixTv = findViewById(R.id.tv_current_matrix);

        context = PopOutView.this;
        intent = getIntent();
        // The same path extra goes into the static imageurl and into recievedstatus.
        imageurl = intent.getStringExtra(EXTRA_FILE_PATH);

        recievedstatus = intent.getStringExtra(EXTRA_FILE_PATH);
        recievedstatusTitle = intent.getStringExtra(EXTRA_FILE_TITLE);
        // ShowStatus calls endsWith on this value, so the path extra must be present.
        ShowStatus(recievedstatus);
        FloatingActionButton fabshare = findViewById(R.id.fabshare);
        FloatingActionButton fabrepost = findViewById(R.id.fabrepost);
        // Repost and share pass only the title, which they resolve inside .Statuses, not the
        // received path.
        fabrepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repost(context, recievedstatusTitle);
            }
        });
        fabshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFile(context, recievedstatusTitle);
            }
        });
        FloatingActionButton fabsave = findViewById(R.id.fabdelete);
        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the file only when write permission is already held; otherwise this click
                // requests it with request code 200 and saves nothing.
                if (PermissionUtils.isWriteStorageGranted(PopOutView.this)) {
                    SaveStatus(view, recievedstatus, recievedstatusTitle);
                }else {
                    PermissionUtils.requestPermissions(PopOutView.this, 200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
    }
    public void RestartMain() {



    }
    /**
     * Called from onAdLoaded and shows the ad only if the ad reports itself loaded.
     */
    public void DisplayInterstitial() {
        if (Interstitial.isLoaded()) {
            Interstitial.show();
        }
    }

    /**
     * Input is the source path and Output is the name given to the copy in StatusDownloads on
     * external storage. The folder is not created here, so if it is absent, opening the output
     * stream throws and the failure snackbar is shown.
     */
    public void SaveStatus(View view, String Input, String Output) {
        {
            try {
                // Copy the status file into WhatsApp/StatusDownloads
                File InputFile = new File(Input);
                File OutputFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "WhatsApp" + File.separator + "StatusDownloads" + File.separator + Output);

                // The loop copies in 1024-byte chunks until read returns -1; for example, a
                // 2500-byte file is written as 1024, 1024 and 452 bytes. FileOutputStream replaces
                // any existing file of the same name.
                InputStream in = new FileInputStream(InputFile);
                OutputStream out = null;
                byte[] buf = new byte[1024];
                int len;
                try {
                    out = new FileOutputStream(OutputFile);
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // Both streams are closed even if the copy throws. Saved is also set in that
                    // case, but the exception then skips the success snackbar and reaches the
                    // catch below.
                    in.close();
                    if (out != null) out.close();
                    Saved = true;
                }
                if (Saved) {
                    Snackbar.make(view, Output + " has Saved to WhatsApp/StatusDownloads/", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            } catch (IOException e) {
                Snackbar.make(view, Output + " could not be saved to WhatsApp/StatusDownloads/", Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Matching on extensions is case-sensitive, so a name ending in ".MP4" matches neither branch
     * and both views keep their layout visibility.
     */
    public void ShowStatus(String path) {

        if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".3gp")) {
            try{
                popoutVideo.setVideoURI(Uri.parse(path));
                popoutVideo.requestFocus();
                popoutVideo.setBackgroundColor(Color.TRANSPARENT);
                popoutVideo.setVisibility(View.VISIBLE);
                // Only one of the two views is visible at a time, and the video branch hides the
                // photo view.
                mPhotoView.setVisibility(View.INVISIBLE);

                // The controller supplies playback controls and is anchored to the video view so
                // it is drawn over it.
                mediaControl = new MediaController(PopOutView.this);
                mediaControl.setAnchorView(popoutVideo);
                mediaControl.bringToFront();
                popoutVideo.setMediaController(mediaControl);


                // Playback begins from the start once the player is prepared. Each video size
                // change re-anchors the controller so it tracks the resized view.
                popoutVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        popoutVideo.seekTo(0);
                        popoutVideo.start();
                        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {


                                mediaControl.setAnchorView(popoutVideo);


                            }
                        });

                    }
                });

            }catch (Exception e){
                // Any failure while setting up the video is only printed, and the activity stays
                // open.
                e.printStackTrace();
            }

        }
        else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            try {
                File imgFile = new File(path);
                // The image is shown only if the file exists; otherwise neither view's visibility
                // is changed.
                if (imgFile.exists()) {

                    Uri imageUri = Uri.fromFile(imgFile);
                    mPhotoView.setImageURI(imageUri);
                    // These listeners are attached only for images: the matrix rectangle goes to
                    // the text view, taps produce a toast and flings are logged.
                    mPhotoView.setOnMatrixChangeListener(new MatrixChangeListener());
                    mPhotoView.setOnPhotoTapListener(new PhotoTapListener());
                    mPhotoView.setOnSingleFlingListener(new SingleFlingListener());
                    mPhotoView.setVisibility(View.VISIBLE);
                    popoutVideo.setVisibility(View.INVISIBLE);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), recievedstatusTitle + " Is Saved", Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends the named file from the .Statuses folder to the single package set below, through this
     * app's FileProvider authority. statusTitle is a file name, not a path.
     */
    public static void repost(Context context, String statusTitle) {
        Intent share = new Intent(Intent.ACTION_SEND);
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" +
                File.separator + "Media", ".Statuses");
        // getUriForFile throws IllegalArgumentException if the file is not under a path configured
        // for this authority.
        Uri uri = FileProvider.getUriForFile(context, "com.prinodex.whatsappstatussaver.fileprovider", new File(mediaStorageDir, statusTitle));
         if (uri != null) {

             share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
             share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             // The platform Bluetooth package is granted read and write access to the URI
             // directly.
             context.grantUriPermission("com.android.bluetooth", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          }
         if (uri != null) {
             // The MIME type comes from the content resolver for this URI, and setPackage limits
             // delivery to the one fixed package.
             share.setDataAndType(uri, context.getContentResolver().getType(uri));
             share.setPackage("com.whatsapp");
             share.putExtra(Intent.EXTRA_STREAM, uri);
             context.startActivity(share);
         }else
         {
             share.setDataAndType(null, "");
             Activity activity = new Activity();
             activity.setResult(Activity.RESULT_CANCELED, share);
         }

           // On API 19 and lower, each activity that resolves the intent gets an explicit read
           // grant on the URI.
           if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
             List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
             for (ResolveInfo resolveInfo : resInfoList) {
                 String packageName = resolveInfo.activityInfo.packageName;
                 context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
             }
         }
    }

    /**
     * Builds the same content URI as repost, but opens a "Share Via" chooser with no package
     * restriction.
     */
    public static void sendFile(Context context, String statusTitle) {
        Intent share = new Intent(Intent.ACTION_SEND);
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" +
                File.separator + "Media", ".Statuses");
        Uri uri = FileProvider.getUriForFile(context, "com.prinodex.whatsappstatussaver.fileprovider", new File(mediaStorageDir, statusTitle));

         if (uri != null) {
             share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
             share.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
             share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             context.grantUriPermission("com.android.bluetooth", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          }
         if (uri != null) {
             share.setDataAndType(uri, context.getContentResolver().getType(uri));
             share.putExtra(Intent.EXTRA_STREAM, uri);

             Activity activity = new Activity();
             share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             share.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
             // The chooser wraps the share intent, so the user picks any app that accepts
             // ACTION_SEND with this type.
             context.startActivity(Intent.createChooser(share, "Share Via"));
             activity.finish();

         }else
         {
             share.setDataAndType(null, "");
             Activity activity = new Activity();
             activity.setResult(Activity.RESULT_CANCELED, share);
         }
        // On API 19 and lower, each activity that can handle the share intent is granted read
        // access to the URI one by one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Targets the file with this name in .Statuses, not the received path. The dialog cannot be
     * dismissed by tapping outside it.
     */
    public void deleteStatus(final String statusTitle) {
        final File statusFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses" + File.separator + statusTitle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.delete_notice, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        alertDialogBuilder.setView(view);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The result of delete() is not checked, so the activity closes
                                // through onBackPressed whether or not the file was removed.
                                statusFile.delete();
                                onBackPressed();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
     /**
      * Returns the path stored by the most recent onCreate, or null if no instance has been
      * created yet.
      */
     public static String getImageUrl(){
         return imageurl;
     }
    public static void revokeFileReadPermission(Context context, String statusTitle) {
        // Only acts on API 19 and lower and does nothing on newer versions. The file is built
        // under this app's internal files directory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            String destStr = context.getFilesDir() + File.separator + "WhatsApp" + File.separator
                    + "StatusDownloads";
            File file = new File(destStr + File.separator + statusTitle);
            Uri uri = FileProvider.getUriForFile(context, "com.prinodex.whatsappstatussaver.fileprovider", file);
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
    public void CleartopActivities()
    {

        // CLEAR_TOP removes the activities above an existing PopOutView in the task. The new
        // intent carries no path or title extras.
        Intent intent = new Intent(getApplicationContext(), PopOutView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        RestartMain();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popoutview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the delete item is handled here; every item, including the up arrow, is also passed
        // to the superclass.
        if (id == R.id.delete){
            deleteStatus(recievedstatusTitle);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Cancelling the previous toast keeps rapid taps from queueing a backlog of messages.
     */
    private void showToast(CharSequence text) {
        if (null != mCurrentToast) {
            mCurrentToast.cancel();
        }

        mCurrentToast = Toast.makeText(PopOutView.this, text, Toast.LENGTH_SHORT);
        mCurrentToast.show();
    }


    private class MatrixChangeListener implements OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
            // Shows the displayed image's current bounds as text each time the matrix changes.
            mCurrMatrixTv.setText(rect.toString());
        }
    }

    private class PhotoTapListener implements OnPhotoTapListener {

        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            // The coordinates are fractions of the image, so x = 0.25 gives 25.00 %. A null view
            // is reported with ID 0.
            float xPercentage = x * 100f;
            float yPercentage = y * 100f;

            showToast(String.format(PHOTO_TAP_TOAST_STRING, xPercentage, yPercentage, view == null ? 0 : view.getId()));
        }
    }

    private class SingleFlingListener implements OnSingleFlingListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only logs the two velocities, and returns true for every fling.
            Log.d("PhotoView", String.format(FLING_LOG_STRING, velocityX, velocityY));
            return true;
        }
    }
}
