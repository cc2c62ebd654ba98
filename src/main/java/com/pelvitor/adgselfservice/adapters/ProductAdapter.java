/*
 * Lists products as rows and adds one unit of a product to the cart from its row. onBindViewHolder
 * fills the texts, decodes the stored image and wires two taps: the row goes to
 * ActionCallback.onEdit and the button goes to addToCart. addToCart marks the row in
 * workingPosition and redraws it, so the progress replaces the button. It then calls
 * CartRepository.addProductToCart with a done callback that clears the mark, redraws every row,
 * shows BottomSheetAddedToCart and runs onItemAdded. workingPosition is the only state shared
 * between binding and that callback.
 */
package com.pelvitor.adgselfservice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.bottom_sheets.BottomSheetAddedToCart;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.ImageRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.StringUtils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Product rows with an add-to-cart button of their own. The row whose request is running is
 * workingPosition (-1 when none) and shows a progress instead of the button.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    public interface ActionCallback {
        void onEdit(Product product, int position);
    }

    private final ActionCallback callback;
    /**
     * Passed unchanged to CartRepository with each add request.
     */
    private final String tag;
    /**
     * May be null; when set, it runs after the bottom sheet is shown for a completed add.
     */
    private final Runnable onItemAdded;
    private List<Product> products = new ArrayList<>();
    public int workingPosition = -1;

    public ProductAdapter(ActionCallback callback, String tag, Runnable onItemAdded) {
        this.callback = callback;
        this.tag = tag;
        this.onItemAdded = onItemAdded;
    }

    public void set(List<Product> products) {
        // A null list becomes an empty one, so getItemCount and get never see null; a non-null
        // list is kept by reference.
        this.products = products != null ? products : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = products.get(position);
        // Name and reference are trimmed for display only; for example, a reference " A12 " shows
        // as "REF: A12".
        String reference = "REF: " + product.product_reference.trim();
        // The amount is the one Product picks for the user's price_to_use_in_orders setting, which
        // is read again on every bind.
        String price = "$" + StringUtils.DecimalFormat(
                product.getPriceToUseInOrders(UserRepository.getSetting().price_to_use_in_orders));

        holder.name_text.setText(product.product_name.trim());
        holder.reference_text.setText(reference);
        holder.price_text.setText(price);

        // A null or empty image shows the placeholder; otherwise the base64 string is decoded
        // again on every bind, with nothing cached here.
        if (product.image == null || product.image.isEmpty())
            holder.image.setImageResource(R.drawable.empty_box_bg_64);
        else
            holder.image.setImageBitmap(ImageRepository.base64ToBitmap(product.image));

        boolean working = position == workingPosition;
        holder.progressIndicator.setVisibility(working ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift while the
        // progress shows.
        holder.addToCartBtn.setVisibility(working ? View.INVISIBLE : View.VISIBLE);

        // The position is read when the click happens, not at bind time, because the row can move
        // after binding without being bound again.
        holder.itemView.setOnClickListener(v -> callback.onEdit(product, holder.getBindingAdapterPosition()));
        holder.addToCartBtn.setOnClickListener(v -> addToCart(product, holder.getBindingAdapterPosition()));
    }

    private void addToCart(Product product, int position) {
        workingPosition = position;
        // Only this row is redrawn to show the progress; the other rows keep their state until
        // onDone redraws them all.
        notifyItemChanged(position);

        // The first unit is the one sold by default; 0 when the product lists none.
        int unit_id = product.units != null && !product.units.isEmpty() ? product.units.get(0).unit_id : 0;
        Runnable onDone = () -> {
            workingPosition = -1;
            // Every row is redrawn, so any row still showing a progress gets its button back.
            notifyDataSetChanged();
            BottomSheetAddedToCart.newInstance(product)
                    .show(Repository.getActivity().getSupportFragmentManager(), "ADDED_TO_CART");
            if (onItemAdded != null) onItemAdded.run();
        };
        // The quantity is always 1 of the chosen unit; for example, a product whose first unit has
        // unit_id 7 adds 1 of unit 7.
        CartRepository.addProductToCart(false, product, unit_id, 1, onDone, tag);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name_text, reference_text, price_text;
        final ImageButton addToCartBtn;
        final CircularProgressIndicator progressIndicator;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.product_image);
            name_text = view.findViewById(R.id.product_name_text);
            reference_text = view.findViewById(R.id.product_reference_text);
            price_text = view.findViewById(R.id.product_price_text);
            addToCartBtn = view.findViewById(R.id.addToCartBtn);
            progressIndicator = view.findViewById(R.id.progressIndicator);
        }
    }
}
