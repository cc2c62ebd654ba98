/*
 * Shows each active filter as a chip and reports taps back through ActionCallback. The adapter
 * never changes its own list, so the caller must remove the filter and pass the new list to set
 * before the chip disappears.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Category;
import com.pelvitor.adgselfservice.models.Subcategory;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

/**
 * The active search filters (a Category and/or a Subcategory) as chips; a tap removes one.
 */
public class ProductFilterAdapter extends RecyclerView.Adapter<ProductFilterAdapter.ViewHolder> {
    public interface ActionCallback {
        /**
         * Receives the row's current position and the Category or Subcategory object that the chip
         * shows.
         */
        void onEdit(int position, Object object);
    }

    private final ActionCallback callback;
    private List<Object> filters = new ArrayList<>();

    public ProductFilterAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    public void set(List<Object> filters) {
        // A null list becomes an empty one; a non-null list is kept by reference, not copied.
        this.filters = filters != null ? filters : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object filter = filters.get(position);
        // The chip text is category_name for a Category and subcategory_name for a Subcategory.
        if (filter instanceof Category) holder.chip.setText(((Category) filter).category_name);
        else if (filter instanceof Subcategory) holder.chip.setText(((Subcategory) filter).subcategory_name);

        // The position is read at tap time, so it still matches the list after rows have moved.
        View.OnClickListener remove = v -> callback.onEdit(holder.getBindingAdapterPosition(), filter);
        holder.chip.setOnClickListener(remove);
        // The chip body and its close icon share one listener, so a tap on either removes the
        // filter.
        holder.chip.setOnCloseIconClickListener(remove);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Chip chip;

        ViewHolder(View view) {
            super(view);
            chip = view.findViewById(R.id.filter_chip);
        }
    }
}
