/*
 * Lists the files saved under WhatsApp/StatusDownloads in a three-column grid, refreshes them on
 * swipe, and opens PopOutViewSaved for a tapped file with its path and name. onCreate stores the
 * views and application context in static fields, checks and requests storage permissions, builds
 * the adapter over the shared static list and fills it through initialiseList. initialiseList
 * clears the list and refills it from the folder; Refresh, the swipe gesture and the viewer's
 * delete all call it. A banner ad is requested at the end of onCreate.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.prinodex.whatsappstatussaver.Adapter.SavedStatusRecyclerAdapter;
import com.prinodex.whatsappstatussaver.Object.Status;
import com.prinodex.whatsappstatussaver.R;
import com.prinodex.whatsappstatussaver.Utility.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Three-column grid of the files in StatusDownloads; tapping one opens PopOutViewSaved. The views,
 * list and adapter are static so the viewer can trigger a refresh through initialiseList.
 */
public class SavedStatus extends BaseActivity {
    static RecyclerView savedrecyclerView;
    public static SwipeRefreshLayout SavedswipeRefreshLayout;
    public static SavedStatusRecyclerAdapter savedStatusRecyclerAdapter;
    /**
     * In this class the list is only cleared and refilled, never replaced, so the adapter built
     * over it in onCreate keeps showing the current contents.
     */
    public static List<Status> SavedStatusList = new ArrayList<Status>();
    public static TextView nostatus;
    SavedStatusRecyclerAdapter.SavedStatusRecyclerAdapterListener savedstatusRecyclerAdapterListener;
    /**
     * Holds the application context, so the static field does not keep the activity itself alive.
     */
    static Context context;
    String TAG = "BaseActivity";
    Uri mDestinationUri;
    AdView mAdView;
    private final int READ_EXTERNAL_STORAGE_ID = 12;

    /**
     * Checked and requested together in onCreate; READ_EXTERNAL_STORAGE_ID is the request code
     * used for them.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.SEND_SMS};



    @Override
    int getContentViewId() {
        return R.layout.activity_savedstatus;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_saves;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedrecyclerView = findViewById(R.id.recycler);
        nostatus = findViewById(R.id.no_status_text);
        SavedswipeRefreshLayout = findViewById(R.id.savedswiperefresh);
        context = getApplicationContext();
        SavedswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initialiseList ends by clearing the refreshing state, which stops the swipe
                // spinner.
                initialiseList();
            }
        });
        PermissionUtils.checkPermissions(this,permissions);
        if (PermissionUtils.isReadStorageGranted(this)) {
            initialiseList();
        }else{
            // The grid stays empty until a later initialiseList call, such as a swipe, runs after
            // permission is granted.
            PermissionUtils.requestPermissions(this, READ_EXTERNAL_STORAGE_ID, permissions);
        }

        savedstatusRecyclerAdapterListener = new SavedStatusRecyclerAdapter.SavedStatusRecyclerAdapterListener() {
            @Override
            public void onStatusSelected(Status status) {
                Intent intent = new Intent(SavedStatus.this, PopOutViewSaved.class);
                // The viewer reads the path to display the file and the name to rebuild its
                // location for sharing and deleting.
                intent.putExtra(PopOutViewSaved.EXTRA_FILE_PATH,status.getFilePath());
                intent.putExtra(PopOutViewSaved.EXTRA_FILE_TITLE,status.getTitle());
                intent.putExtra(PopOutViewSaved.EXTRA_FILE_TAG, 1);
                // NEW_TASK is set because the start happens from a listener called by the adapter.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SavedStatus.this.startActivity(intent);

            }
        };

        // adapter
        savedStatusRecyclerAdapter = new SavedStatusRecyclerAdapter(this, SavedStatusList, savedstatusRecyclerAdapterListener);
        savedrecyclerView.setHasFixedSize(true);
        // A span count of 3 gives three items per row.
        savedrecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Runs again now that the adapter exists, so the grid is attached to it and filled.
        initialiseList();

        //ad
        mAdView = findViewById(R.id.adView2);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }



    /**
     * Rebuilds the list from the folder on every call. Needs onCreate to have run, because it uses
     * the static views and context. Without permission it leaves the list empty.
     */
    public static void initialiseList() {
        SavedStatusList.clear();
        File dirDownloads = new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator +
                "StatusDownloads");
        // Checked on every call because the method can run later from the viewer or a swipe, after
        // permissions have changed.
        if (PermissionUtils.isReadStorageGranted(context)) {
            File list[] = dirDownloads.listFiles();
            // listFiles returns null when the folder is missing or unreadable, and an empty array
            // when it has no files; both show the no-status text.
            if (list == null || list.length == 0) {
                nostatus.setVisibility(View.VISIBLE);
            } else {
                nostatus.setVisibility(View.GONE);

                for (int i = 0; i < list.length; i++) {
                    // The file name becomes the title and the absolute path the file path; the
                    // order is whatever listFiles returns.
                    SavedStatusList.add(new Status(list[i].getName(), list[i].getAbsolutePath()));
                }
            }
        }
        // Setting the adapter again makes the grid redraw from the refilled list.
        savedrecyclerView.setAdapter(savedStatusRecyclerAdapter);
        SavedswipeRefreshLayout.setRefreshing(false);
    }

    public static void Refresh() {
        initialiseList();
    }

    /**
     * Shows the alertonnostatus layout in a dialog that back or an outside tap cannot dismiss; the
     * "View Status" listener is empty, so that button only closes the dialog.
     */
    public static void alertOnNostatuses(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.alertonnostatus, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setView(v);

        // add the buttons
        builder.setCancelable(false).setPositiveButton("View Status", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        // create and show the alert dialog
        builder.create();
        builder.show();
    }

}
