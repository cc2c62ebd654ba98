/*
 * Keeps the current cart in a static LiveData that screens observe, and routes every cart change
 * through CartApi or CartItemApi. Adding needs the server's cart id, so withCartId loads the cart
 * first while the id is still 0. Each successful change chains into GetCartFromApi, which carries
 * the caller's onSuccess along.
 */
package com.pelvitor.adgselfservice.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvitor.adgselfservice.api.CartApi;
import com.pelvitor.adgselfservice.api.CartItemApi;
import com.pelvitor.adgselfservice.bottom_sheets.BottomSheetRemoveFromCart;
import com.pelvitor.adgselfservice.models.Cart;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.models.Product;

/**
 * The user's cart. Every change goes to the server and then reloads the cart, before the
 * caller's onSuccess runs, so the stored items and the badges are current.
 */
public class CartRepository extends Repository {
    /**
     * Starts with an empty Cart rather than null, so the first observer gets a value before any
     * load.
     */
    private static final MutableLiveData<Cart> cart = new MutableLiveData<>(new Cart());

    public static LiveData<Cart> getCart() {
        return cart;
    }

    public static void setCart(Cart cart) {
        // LiveData.setValue must run on the main thread.
        CartRepository.cart.setValue(cart);
    }

    public static void GetCartFromApi(Runnable onSuccess, Runnable onError, String tag) {
        CartApi.Get(onSuccess, onError, tag);
    }

    public static void addProductToCart(boolean showProgress, Product product, int unit_id, double quantity, Runnable onSuccess, String tag) {
        // Sends product_reference, not product_code, with the chosen unit and quantity. On success
        // the cart reloads with the caller's onSuccess and no error callback.
        withCartId(() -> CartItemApi.Insert(showProgress, getCartId(), product.product_reference, unit_id, quantity,
                () -> GetCartFromApi(onSuccess, null, tag), tag), tag);
    }

    public static void addDealToCart(Deal deal, double quantity, Runnable onSuccess, String tag) {
        withCartId(() -> CartItemApi.InsertDeal(getCartId(), deal.deal_id, quantity,
                () -> GetCartFromApi(onSuccess, null, tag), tag), tag);
    }

    public static void updateItem(CartItem item, Runnable onSuccess, Runnable onError, String tag) {
        // Unlike add and delete, this passes onError both to the update and to the reload.
        CartItemApi.Update(item, () -> GetCartFromApi(onSuccess, onError, tag), onError, tag);
    }

    public static void deleteItem(boolean dialog, CartItem item, Runnable onSuccess, String tag) {
        CartItemApi.Delete(dialog, item, () -> GetCartFromApi(onSuccess, null, tag), tag);
    }

    /**
     * Asks with BottomSheetRemoveFromCart; its delete button runs onDelete, then deleteItem with
     * onDeleted as onSuccess.
     */
    public static void deleteItemBottomSheet(CartItem item, Runnable onDelete, Runnable onDeleted, String tag, boolean dialog) {
        BottomSheetRemoveFromCart.newInstance(item, onDelete, onDeleted, tag, dialog)
                .show(getActivity().getSupportFragmentManager(), "REMOVE_FROM_CART");
    }

    private static int getCartId() {
        // 0 stands for no cart yet, which withCartId takes as the cue to load one.
        return cart.getValue() != null ? cart.getValue().cart_id : 0;
    }

    /**
     * The cart id comes from the server, so the cart is loaded first when it is not yet.
     */
    private static void withCartId(Runnable work, String tag) {
        if (getCartId() != 0) {
            work.run();
        } else {
            // The work becomes the load's success callback, and getCartId is called inside it, so
            // it reads the id after the load.
            GetCartFromApi(work, null, tag);
        }
    }
}
