/*
 * onCreate sets up a three-column grid over statusList. It fills the list at once if read access
 * is held, or else asks for storage access and fills it when the answer arrives. The adapter holds
 * the same list object, so initialiseList changes it in place and then notifies the adapter. A
 * tapped cell opens PopOutView with that file's path and title.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.prinodex.whatsappstatussaver.Adapter.SavedStatusRecyclerAdapter;
import com.prinodex.whatsappstatussaver.Object.Status;
import com.prinodex.whatsappstatussaver.R;
import com.prinodex.whatsappstatussaver.Utility.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a three-column grid of the files in WhatsApp/Media/.Statuses; tapping one opens
 * PopOutView.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code sent with the prompt. onRequestPermissionsResult doesn't compare it; it only
     * checks read access again.
     */
    private final int READ_EXTERNAL_STORAGE_ID = 12;
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The adapter reads this exact list, so it must be refilled in place, never replaced.
     */
    List<Status> statusList = new ArrayList<Status>();
    RecyclerView recyclerView;

    @Override
    int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_statuses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new SavedStatusRecyclerAdapter(this, statusList, new SavedStatusRecyclerAdapter.SavedStatusRecyclerAdapterListener() {
            @Override
            public void onStatusSelected(Status status) {
                Intent intent = new Intent(MainActivity.this, PopOutView.class);
                // The viewer receives the absolute path and the file name stored by
                // initialiseList.
                intent.putExtra(PopOutView.EXTRA_FILE_PATH, status.getFilePath());
                intent.putExtra(PopOutView.EXTRA_FILE_TITLE, status.getTitle());
                startActivity(intent);
            }
        }));
        if (PermissionUtils.isReadStorageGranted(this)) {
            initialiseList();
        } else {
            PermissionUtils.requestPermissions(this, READ_EXTERNAL_STORAGE_ID, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to the prompt ends up here. The list is filled only if read access now holds,
        // so a refusal leaves the grid empty without the notice.
        if (PermissionUtils.isReadStorageGranted(this)) {
            initialiseList();
        }
    }

    /**
     * Lists .Statuses anew, or shows the notice when it is missing or empty. Creates
     * StatusDownloads first, as saving a status copies into it.
     */
    void initialiseList() {
        // mkdirs also creates missing parent folders and does nothing when the folder already
        // exists.
        new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" +
                File.separator + "StatusDownloads").mkdirs();
        // listFiles returns null when .Statuses is missing or isn't a folder, and an empty array
        // when it has no entries; both cases show the notice.
        File[] list = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" +
                File.separator + "Media", ".Statuses").listFiles();
        // Clearing first keeps a second run, such as after the permission answer, from listing
        // files twice.
        statusList.clear();
        if (list == null || list.length == 0) {
            SavedStatus.alertOnNostatuses(this);
        } else {
            for (File file : list) {
                statusList.add(new Status(file.getName(), file.getAbsolutePath()));
            }
        }
        // The adapter doesn't watch the list, so without this call the grid keeps its old items.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
