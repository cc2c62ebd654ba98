/*
 * Keeps two lists: deals, everything last passed to set, and shown, what the rows display. The
 * Filter from getFilter scans deals for the trimmed, lower-cased text in each product name or
 * description, and publishResults makes the matches the shown list. showDetails is fixed when the
 * adapter is built and decides whether each row also shows the deal's quantity message.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Deal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Deal rows. getFilter() narrows the rows shown to the deals whose product name or description
 * contains the text; set() shows every deal again.
 */
public class DealAdapter extends RecyclerView.Adapter<DealAdapter.ViewHolder> implements Filterable {
    public interface ActionCallback {
        void onEdit(Deal deal);
    }

    private final ActionCallback callback;
    private final boolean showDetails;
    private List<Deal> deals = new ArrayList<>();
    /**
     * Either the same list object as deals, after set, or the result of the last filter.
     */
    private List<Deal> shown = new ArrayList<>();

    public DealAdapter(ActionCallback callback, boolean showDetails) {
        this.callback = callback;
        this.showDetails = showDetails;
    }

    public void set(List<Deal> deals) {
        this.deals = deals != null ? deals : new ArrayList<>();
        // Showing the full list drops any active filter.
        this.shown = this.deals;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Deal deal = shown.get(position);
        holder.name_text.setText(deal.getProductName());
        holder.unit_text.setText(deal.getUnitName());
        holder.quantity_text.setText(deal.getQuantityMessage());
        // Set on every bind from the fixed showDetails flag, so recycled rows never carry a
        // different state.
        holder.quantity_text.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> callback.onEdit(deal));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // null becomes empty. Empty text matches every deal with a non-null product name
                // or description, since any string contains the empty string. A deal with both
                // null is left out even then.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<Deal> found = new ArrayList<>();
                for (Deal deal : deals) {
                    // For example, the text "pan" matches a product named "Pan Integral" or a
                    // description "con pan".
                    if (contains(deal.getProductName(), text) || contains(deal.getDescription(), text)) found.add(deal);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers this on the main thread, so swapping shown and notifying here
                // keeps the RecyclerView's count and data in step.
                shown = (List<Deal>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String text) {
        // Lower-cases the value with the same Locale.ROOT as the query, so the match ignores case.
        // A null value never matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name_text, quantity_text, unit_text;

        ViewHolder(View view) {
            super(view);
            name_text = view.findViewById(R.id.deal_name_text);
            quantity_text = view.findViewById(R.id.deal_quantity_text);
            unit_text = view.findViewById(R.id.unit_text);
        }
    }
}
