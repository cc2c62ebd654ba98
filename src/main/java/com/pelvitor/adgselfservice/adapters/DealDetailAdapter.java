/*
 * Binds DealDetail rows from list_item_deal_detail, showing the product name, the quantity through
 * StringUtils.DecimalWithoutZeros, and the detail description. set keeps the given list and
 * redraws all of it. A tap anywhere on a row passes that row's detail to ActionCallback.onEdit,
 * and the owner decides the action.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.DealDetail;
import com.pelvitor.adgselfservice.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail rows of a deal: product, quantity and description.
 */
public class DealDetailAdapter extends RecyclerView.Adapter<DealDetailAdapter.ViewHolder> {
    public interface ActionCallback {
        void onEdit(DealDetail dealDetail);
    }

    private final ActionCallback callback;
    private List<DealDetail> details = new ArrayList<>();

    public DealDetailAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    public void set(List<DealDetail> details) {
        // null becomes an empty list, so getItemCount and onBindViewHolder never see null.
        this.details = details != null ? details : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DealDetail detail = details.get(position);
        holder.name_text.setText(detail.product_name);
        holder.quantity_text.setText(StringUtils.DecimalWithoutZeros(detail.quantity));
        holder.description_text.setText(detail.detail_description);
        // Attached again on each bind, so a recycled row reports the detail it now shows.
        holder.itemView.setOnClickListener(v -> callback.onEdit(detail));
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name_text, quantity_text, description_text;

        ViewHolder(View view) {
            super(view);
            name_text = view.findViewById(R.id.product_name_text);
            quantity_text = view.findViewById(R.id.quantity_text);
            description_text = view.findViewById(R.id.description_text);
        }
    }
}
