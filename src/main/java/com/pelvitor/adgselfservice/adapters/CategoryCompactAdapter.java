/*
 * Draws categories as chips whose colours come from each Category's own is_selected flag, so the
 * selection lives in the model objects shared with whoever passed the list. A chip tap reports its
 * position and category to ActionCallback. The adapter changes no flag itself, and the colours
 * change only when the rows are bound again.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Category;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

/**
 * One chip per category; the selected one (is_selected) is coloured differently.
 */
public class CategoryCompactAdapter extends RecyclerView.Adapter<CategoryCompactAdapter.ViewHolder> {
    public interface ActionCallback {
        void onEdit(int position, Category category);
    }

    private final ActionCallback callback;
    private List<Category> categories = new ArrayList<>();
    private int selectedPosition = -1;

    public CategoryCompactAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    public void set(List<Category> categories) {
        this.categories = categories != null ? categories : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Changes only the flags and sends no notify. The chips keep their old colours until the next
     * set or notify call.
     */
    public void unselectCategories() {
        for (Category category : categories) category.is_selected = false;
    }

    /**
     * -1 when no category is selected. The chip colours follow is_selected itself.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        boolean selected = category.is_selected;
        holder.chip.setText(category.category_name);
        // Background and text colour are both set on every bind, because a recycled chip would
        // otherwise keep the colours of its previous category.
        holder.chip.setChipBackgroundColorResource(selected ? R.color.category_chip_selected : R.color.category_chip);
        holder.chip.setTextColor(holder.chip.getContext().getColor(selected ? R.color.white : R.color.category_chip_text));
        // The position is read when the chip is tapped, so it stays correct after items move. It
        // can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.chip.setOnClickListener(v -> callback.onEdit(holder.getBindingAdapterPosition(), category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Chip chip;

        ViewHolder(View view) {
            super(view);
            chip = view.findViewById(R.id.category_chip);
        }
    }
}
