/*
 * Shows a bottom sheet confirming that a product was put in the cart, with its name, reference,
 * price and image and two navigation buttons. newInstance stores the product in a field, and
 * onCreateView reads that field to fill the layout, or closes the sheet if the field is empty. The
 * price depends on a setting read from UserRepository when the view is built. Each button closes
 * the sheet and then asks DashboardRepository to open the cart or the search screen.
 */
package com.pelvitor.adgselfservice.bottom_sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.repositories.DashboardRepository;
import com.pelvitor.adgselfservice.repositories.ImageRepository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

public class BottomSheetAddedToCart extends BottomSheetDialogFragment {

    /**
     * Set only through newInstance and read only in onCreateView; null means there is nothing to
     * show.
     */
    private Product product;

    /**
     * The product is kept only in this field, not in the arguments Bundle, so a sheet the system
     * recreates (after a turn or a restore) has none and closes at once.
     */
    public static BottomSheetAddedToCart newInstance(Product product){
        BottomSheetAddedToCart bottomSheet = new BottomSheetAddedToCart();
        bottomSheet.product = product;

        return bottomSheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // dismiss is called before any view exists, and returning null leaves the dialog without
        // content while it closes.
        if(product == null){
            dismiss();
            return null;
        }

        // Get view.
        View view = inflater.inflate(R.layout.bottom_sheet_added_to_cart, container, false);
        ImageView productImageView = view.findViewById(R.id.product_image);
        TextView productName = view.findViewById(R.id.product_name_text);
        TextView productReference = view.findViewById(R.id.product_reference_text);
        TextView productPrice = view.findViewById(R.id.product_price_text);
        MaterialButton goToCartBtn = view.findViewById(R.id.goToCartBtn);
        MaterialButton continueShoppingBtn = view.findViewById(R.id.continueShoppingBtn);

        // On click listeners.
        goToCartBtn.setOnClickListener(v -> goToCart());
        continueShoppingBtn.setOnClickListener(v -> continueShopping());

        // Get info.
        String refNumber = "REF: " + product.product_reference.trim();
        // The user setting picks which of the product's prices is used; that number goes through
        // StringUtils.DecimalFormat and gets "$" in front. The reference above is trimmed first,
        // so "  A12 " shows as "REF: A12".
        String price = "$" + StringUtils.DecimalFormat(
                product.getPriceToUseInOrders(UserRepository.getSetting().price_to_use_in_orders)
        );

        // Set values.
        productName.setText(product.product_name.trim());
        productReference.setText(refNumber);
        productPrice.setText(price);

        // Set image.
        if(product.image.isEmpty())
            productImageView.setImageResource(R.drawable.empty_box_bg_64);
        else
            productImageView.setImageBitmap(
                    ImageRepository.base64ToBitmap(product.image)
            );

        return view;
    }

    /**
     * The sheet is closed first, then the navigation request is handed to DashboardRepository.
     */
    private void goToCart(){
        dismiss();

        DashboardRepository.goToCart();
    }

    /**
     * Same order as goToCart: close the sheet, then ask DashboardRepository for the search screen.
     */
    private void continueShopping(){
        dismiss();

        DashboardRepository.goToSearch();
    }
}
