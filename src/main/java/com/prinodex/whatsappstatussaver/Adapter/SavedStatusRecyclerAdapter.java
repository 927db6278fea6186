/*
 * Binds each position of a list it shares with its owner, reading the list live. The owner must
 * therefore call notifyDataSetChanged after changing it. The path's ending decides whether a cell
 * shows a video frame or a down-sampled decode of the image. Every bind sets a new click listener
 * holding that position's Status, so a recycled cell reports the item it now shows.
 */
package com.prinodex.whatsappstatussaver.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinodex.whatsappstatussaver.Object.Status;
import com.prinodex.whatsappstatussaver.R;

import java.util.List;

/**
 * One grid cell per Status: a thumbnail of its file, a frame for a video. A tap hands the Status
 * to the listener.
 */
public class SavedStatusRecyclerAdapter extends RecyclerView.Adapter<SavedStatusRecyclerAdapter.ViewHolder> {
    private final Context context;
    private final List<Status> statusList;
    private final SavedStatusRecyclerAdapterListener listener;

    public interface SavedStatusRecyclerAdapterListener {
        void onStatusSelected(Status status);
    }

    public SavedStatusRecyclerAdapter(Context context, List<Status> statusList, SavedStatusRecyclerAdapterListener listener) {
        this.context = context;
        this.statusList = statusList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.status_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Status status = statusList.get(position);
        String path = status.getFilePath();
        Bitmap thumbnail;
        // Only these three lowercase endings count as video; any other path is decoded as an
        // image.
        if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".3gp")) {
            // createVideoThumbnail returns null when no frame can be read, which leaves the cell
            // without an image.
            thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            // A quarter of the size is plenty for a cell.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps one pixel in four along each side. For example, 1080x1920
            // decodes as 270x480, a sixteenth of the memory.
            options.inSampleSize = 4;
            thumbnail = BitmapFactory.decodeFile(path, options);
        }
        holder.thumbnail.setImageBitmap(thumbnail);
        // The title doubles as the cell's content description for accessibility services.
        holder.thumbnail.setContentDescription(status.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status is the one captured at this bind, not a position read at click time.
                listener.onStatusSelected(status);
            }
        });
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    /**
     * Looks up the thumbnail once per cell, so binding needs no findViewById. The status_item
     * layout must contain R.id.thumbnail.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
