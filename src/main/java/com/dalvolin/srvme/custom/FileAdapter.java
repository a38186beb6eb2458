/*
 * Shows each Uri in a list as a square image loaded by Glide. The list given at construction is
 * read on every bind, so changes to it show once the adapter is notified.
 */
package com.dalvolin.srvme.custom;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvolin.srvme.R;

import java.util.List;

/**
 * Thumbnails of the photos attached to a booking: local content/file Uris or uploaded http URLs.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    private final Context context;
    private final List<Uri> uris;

    public FileAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 72 dp in pixels. Example: at density 2.0 the cell is 144 px, with a 12 px margin (size /
        // 12) on each side.
        int size = (int) (72 * parent.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 12, size / 12, size / 12, size / 12);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The logo drawable is shown while Glide loads the image.
        Glide.with(context).load(uris.get(position)).placeholder(R.drawable.logo_small).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    /**
     * Holds the ImageView, which is itself the whole item view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
