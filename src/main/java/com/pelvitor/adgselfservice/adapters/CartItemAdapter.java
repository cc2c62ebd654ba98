/*
 * Binds a list of CartItem to list_item_cart_item rows. The quantity is formatted with
 * DecimalWithoutZeros and the amount with DecimalFormat. The adapter changes nothing in the cart.
 * Its remove button only passes the row's item to ActionCallback.onEdit, and the owner decides
 * what happens; DashActivity, for example, opens CartRepository's delete sheet.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.utils.StringUtils;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart rows: name, quantity and amount, with a remove button handed to the screen.
 */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {
    /**
     * The only caller is the row's remove button.
     */
    public interface ActionCallback {
        void onEdit(CartItem item);
    }

    private final ActionCallback callback;
    private List<CartItem> items = new ArrayList<>();

    public CartItemAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the given list itself and redraws every row. null becomes an empty list, so
     * getItemCount always has a list to count.
     */
    public void set(List<CartItem> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cart_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartItem item = items.get(position);
        String quantity = "Cantidad: " + StringUtils.DecimalWithoutZeros(item.item_quantity);
        String amount = "$" + StringUtils.DecimalFormat(item.item_amount);
        holder.name_text.setText(item.product_name);
        holder.quantity_text.setText(quantity);
        holder.amount_text.setText(amount);
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows, not the one it showed before.
        holder.removeBtn.setOnClickListener(v -> callback.onEdit(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name_text, quantity_text, amount_text;
        final MaterialButton removeBtn;

        ViewHolder(View view) {
            super(view);
            name_text = view.findViewById(R.id.product_name_text);
            quantity_text = view.findViewById(R.id.quantity_text);
            amount_text = view.findViewById(R.id.amount_text);
            removeBtn = view.findViewById(R.id.removeBtn);
        }
    }
}
