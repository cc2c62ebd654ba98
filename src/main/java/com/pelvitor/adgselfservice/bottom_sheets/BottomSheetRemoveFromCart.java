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
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.ImageRepository;
import com.pelvitor.adgselfservice.utils.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

/**
 * Asks the user to confirm removing one cart item. Only the delete button removes anything.
 */
public class BottomSheetRemoveFromCart extends BottomSheetDialogFragment {
    private String TAG;
    private boolean dialog;
    private Runnable onDelete;
    private Runnable onDeleted;
    private CartItem item;

    /**
     * Every value is held in a field and read later by delete(). onDelete may be null.
     * onDeleted, TAG and dialog are passed unchanged to CartRepository.deleteItem.
     */
    public static BottomSheetRemoveFromCart newInstance(CartItem item, Runnable onDelete, Runnable onDeleted, String TAG, boolean dialog){
        BottomSheetRemoveFromCart bottomSheet = new BottomSheetRemoveFromCart();

        bottomSheet.item = item;
        bottomSheet.onDelete = onDelete;
        bottomSheet.onDeleted = onDeleted;
        bottomSheet.TAG = TAG;
        bottomSheet.dialog = dialog;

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

        // A sheet the system recreates (after a turn or a restore) has lost its item and callbacks,
        // so it closes at once.
        if(item == null){
            dismiss();
            return null;
        }

        // Get view.
        View view = inflater.inflate(R.layout.bottom_sheet_remove_from_cart, container, false);
        ImageView productImageView = view.findViewById(R.id.product_image);
        TextView productName = view.findViewById(R.id.product_name_text);
        TextView productReference = view.findViewById(R.id.product_reference_text);
        TextView productPrice = view.findViewById(R.id.product_price_text);
        MaterialButton deleteBtn = view.findViewById(R.id.deleteBtn);
        MaterialButton cancelBtn = view.findViewById(R.id.cancelBtn);

        // On click listeners.
        deleteBtn.setOnClickListener(v -> delete());
        cancelBtn.setOnClickListener(v -> cancel());

        // Get info.
        String refNumber = "REF: " + item.product_reference.trim();
        // The stored item_price is shown as is. Unlike the added-to-cart sheet, no price setting
        // is applied here.
        String price = "$" + StringUtils.DecimalFormat(item.item_price);

        // Set values.
        productName.setText(item.product_name);
        // The reference is trimmed. The name above is shown as stored, without trimming.
        productReference.setText(refNumber);
        productPrice.setText(price);

        // A non-empty image string is decoded from Base64. An empty one falls back to the
        // placeholder drawable.
        if(!item.image.isEmpty())
            productImageView.setImageBitmap(
                    ImageRepository.base64ToBitmap(item.image)
            );
        else
            productImageView.setImageResource(R.drawable.empty_box_bg_64);

        return view;
    }

    /**
     * The order is fixed: close the sheet, run the optional callback, then ask the repository to
     * delete. The callback therefore runs before the deletion starts.
     */
    private void delete(){
        dismiss();

        if(onDelete != null)
            onDelete.run();

        CartRepository.deleteItem(dialog, item, onDeleted, TAG);
    }

    /**
     * Cancelling only closes the sheet. onDeleted is not invoked on this path.
     */
    private void cancel(){
        dismiss();
    }
}
