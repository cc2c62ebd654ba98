/*
 * Shows each string of the given list as one full-size page image. onCreateViewHolder builds a
 * bare ImageView for each page, and onBindViewHolder resets it to the placeholder before handing
 * it, with that page's string, to ImageUtils.getImageFromUrl.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.utils.ImageUtils;

import java.util.List;

/**
 * ViewPager2 pages: one image per address, the placeholder until the download arrives.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ViewHolder> {
    /**
     * Kept by reference and not copied, so changes to the list show only after a notify call.
     */
    private final List<String> urls;

    public ImagePagerAdapter(List<String> urls) {
        this.urls = urls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 needs pages that fill it.
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This runs first so that a recycled ImageView drops the image it showed for an earlier
        // position.
        holder.image.setImageResource(R.drawable.empty_box_bg_64);
        ImageUtils.getImageFromUrl(holder.image, urls.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero pages, so onBindViewHolder never calls get on it.
        return urls != null ? urls.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
