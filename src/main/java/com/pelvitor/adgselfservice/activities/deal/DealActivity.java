/*
 * Shows one deal, chosen by the integer extra deal_id, and lets the user add it to the cart or
 * change or remove its cart entry. Sync asks DealRepository to fetch the deal, and each deal the
 * repository emits redraws the screen through SetDeal, then SetUnit, then SetItem, which looks up
 * the matching cart item and sets the footer buttons, quantity and amounts. The isLoading flag
 * stops Sync from starting a second fetch while one is pending. TAG goes with each repository
 * request and to Repository.CancelQueue in onDestroy. Both back and toolbar navigation open
 * DealListActivity.
 */
package com.pelvitor.adgselfservice.activities.deal;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.BaseActivity;
import com.pelvitor.adgselfservice.adapters.DealDetailAdapter;
import com.pelvitor.adgselfservice.adapters.ImagePagerAdapter;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.models.DealDetail;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.Setting;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.DashboardRepository;
import com.pelvitor.adgselfservice.repositories.DealRepository;
import com.pelvitor.adgselfservice.repositories.ProductRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.StringUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class DealActivity extends BaseActivity implements DealDetailAdapter.ActionCallback{
    private final String TAG = "DEAL";
    /**
     * Stays 0 when the intent has no deal_id extra, and is sent as is to GetDealFromApi.
     */
    private int deal_id;
    private RelativeLayout product_layout, footer_layout;
    private ViewPager2 viewPager;
    private TextView product_name_text, reference_text, unit_text, category_text, brand_text, description_text, amount_text, old_amount_text, price_text, deal_quantity_text;
    private EditText quantity_text;
    private MaterialButton addToCartBtn;
    private ImageButton removeFromCartBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from the start of Sync until its success or failure runnable runs; while it is true,
     * further Sync calls return at once.
     */
    private boolean isLoading = false;
    /**
     * Latest deal from the repository, or null until one arrives; SetUnit, SetItem and addToCart
     * all read it.
     */
    private Deal current_deal;
    /**
     * Cart entry for this deal, or null when there is none; SetItem refreshes it, and addToCart
     * uses it to choose between update and add.
     */
    private CartItem current_item;
    private DealDetailAdapter dealDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        deal_id = getIntent().hasExtra("deal_id") ? getIntent().getIntExtra("deal_id", 0) : 0;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> Repository.openActivity(DealListActivity.class, true));

        //CartBadge
        BadgeDrawable badgeDrawable = BadgeDrawable.create(this);
        badgeDrawable.setBackgroundColor(getColor(R.color.red_500));
        badgeDrawable.setBadgeTextColor(getColor(R.color.white));
        badgeDrawable.setVisible(true);
        BadgeUtils.attachBadgeDrawable(badgeDrawable, toolbar, R.id.action_cart);
        // The observer is tied to this activity's lifecycle. A cart with zero items clears the
        // number and hides the badge; any other count, e.g. 3, is shown.
        CartRepository.getCart().observe(this, cart -> {
            if(cart.item_count == 0){
                badgeDrawable.clearNumber();
                badgeDrawable.setVisible(false);
            }else{
                badgeDrawable.setNumber(cart.item_count);
                badgeDrawable.setVisible(true);
            }
        });

        //Layouts
        product_layout = findViewById(R.id.product_layout);
        footer_layout = findViewById(R.id.footer_layout);

        viewPager = findViewById(R.id.viewPager);
        product_name_text = findViewById(R.id.product_name_text);
        reference_text = findViewById(R.id.reference_text);
        unit_text = findViewById(R.id.unit_text);
        category_text = findViewById(R.id.category_text);
        brand_text = findViewById(R.id.brand_text);
        description_text = findViewById(R.id.description_text);
        amount_text = findViewById(R.id.amount_text);
        old_amount_text = findViewById(R.id.old_amount_text);
        price_text = findViewById(R.id.price_text);
        deal_quantity_text = findViewById(R.id.deal_quantity_text);
        quantity_text = findViewById(R.id.quantity_text);

        ImageButton subtractBtn = findViewById(R.id.subtractQtyBtn);
        ImageButton sumBtn = findViewById(R.id.sumQtyBtn);
        removeFromCartBtn = findViewById(R.id.removeFromCartBtn);
        addToCartBtn = findViewById(R.id.addToCartBtn);

        // The struck-through pre-discount amount starts hidden; SetItem shows it only when a cart
        // item's undiscounted amount is higher than its amount.
        old_amount_text.setVisibility(View.GONE);
        subtractBtn.setOnClickListener(v -> subtractToQuantity());
        sumBtn.setOnClickListener(v -> sumToQuantity());
        // The sheet gets current_item as it is at click time, and SetItem is passed as one of its
        // callbacks, so the footer can be redrawn from the cart.
        removeFromCartBtn.setOnClickListener(v -> CartRepository.deleteItemBottomSheet(current_item, () -> {}, this::SetItem, TAG, true));
        addToCartBtn.setOnClickListener(v -> addToCart());
        // Hidden until SetItem finds a cart entry for this deal.
        removeFromCartBtn.setVisibility(View.GONE);

        //Swipe to refresh
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs the same Sync as onResume and the sync menu item.
        swipeRefreshLayout.setOnRefreshListener(this::Sync);

        SetDetails();

        // Registered after SetDetails because SetDeal fills dealDetailAdapter. From here until the
        // screen is destroyed every deal the repository emits redraws it (the latest on return).
        DealRepository.getDeal().observe(this, this::SetDeal);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so each return refetches
        // the deal and hides the product until that fetch succeeds.
        Sync();
    }

    private void SetDetails() {
        RecyclerView detailRecyclerView = findViewById(R.id.details_recyclerView);
        dealDetailAdapter = new DealDetailAdapter(this);
        detailRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        detailRecyclerView.setAdapter(dealDetailAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            Sync();
        } else if (item.getItemId() == R.id.action_cart) {
            DashboardRepository.goToCart();
        }
        return super.onOptionsItemSelected(item);
    }

    private void Sync() {
        // Returns without resetting the refresh spinner; the pending fetch's runnables reset it
        // when they run.
        if(isLoading) return;
        isLoading = true;

        // INVISIBLE keeps the layout space while the shimmer placeholder runs in its place.
        hideViews();

        findViewById(R.id.shimmer_view).setVisibility(View.VISIBLE);
        ((ShimmerFrameLayout)findViewById(R.id.shimmer_view)).startShimmer();

        // Only success stops the shimmer and shows the product and footer again.
        Runnable success = () -> {
            ((ShimmerFrameLayout)findViewById(R.id.shimmer_view)).stopShimmer();
            findViewById(R.id.shimmer_view).setVisibility(View.GONE);
            showViews();
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        };

        // On failure the shimmer keeps running and the views stay hidden; only the flag and
        // spinner are reset, so a later Sync can retry.
        Runnable failure = () -> {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        };

        DealRepository.GetDealFromApi(deal_id, success, failure, TAG);
    }

    private void showViews() {
        if(product_layout != null) product_layout.setVisibility(View.VISIBLE);
        if(footer_layout != null) footer_layout.setVisibility(View.VISIBLE);
    }
    private void hideViews() {
        if(product_layout != null) product_layout.setVisibility(View.INVISIBLE);
        if(footer_layout != null) footer_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * The deal is stored before the null check, so a null emission clears current_deal and leaves
     * the old text on screen.
     */
    private void SetDeal(Deal deal) {
        this.current_deal = deal;
        if(current_deal == null)return;

        // The price follows the user setting's price_to_use_in_orders, and a deal without a
        // product shows 0. SetUnit may overwrite this price and the unit text.
        double price = current_deal.product != null ? current_deal.product.getPriceToUseInOrders(UserRepository.getSetting().price_to_use_in_orders) : 0.0;
        String priceText = "$" + StringUtils.DecimalWithoutZeros(price) + " c/u";
        String referenceText = "Ref: " + current_deal.product_reference.trim();

        product_name_text.setText(current_deal.getProductName());
        description_text.setText(current_deal.getDescription());
        reference_text.setText(referenceText);
        unit_text.setText(current_deal.getUnitName());
        category_text.setText(current_deal.product != null ? current_deal.product.getCategoryName() : "");
        brand_text.setText(current_deal.product != null ? current_deal.product.getBrandName() : "");
        price_text.setText(priceText);
        deal_quantity_text.setText(current_deal.getQuantityMessage());

        // Applies the strike-through style on every deal; SetItem decides whether the view is
        // visible.
        StringUtils.addStrikeThru(old_amount_text);

        // Without a product the carousel is not touched, so the pager keeps its previous adapter.
        if(current_deal.product != null) setImagesCarousel(current_deal.product);

        dealDetailAdapter.set(current_deal.details);
        // The details section is hidden when the deal has no detail rows.
        findViewById(R.id.details_layout).setVisibility(current_deal.details.isEmpty() ? View.GONE : View.VISIBLE);

        SetUnit();
    }
    private void setImagesCarousel(Product product){
        // Any exception from reading image URLs or building the adapter is ignored, and the pager
        // stays as it was.
        try {
            List<String> imageUrls = ProductRepository.getImages(product);
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(imageUrls);
            viewPager.setAdapter(imagePagerAdapter);
        }catch (Exception ignore){}
    }

    /**
     * A unit detail replaces the unit name and per-unit price that SetDeal wrote; SetItem then
     * refreshes the footer in both cases.
     */
    private void SetUnit() {
        if(current_deal.unit_detail != null){
            String price = "$" + StringUtils.DecimalWithoutZeros(current_deal.unit_detail.getOrderPrice(UserRepository.getSetting().price_to_use_in_orders)) + " c/u";
            unit_text.setText(current_deal.unit_detail.getUnitName());
            price_text.setText(price);
        }
        SetItem();
    }

    private void SetItem() {
        // Reads current_deal, so this must run only after SetDeal has stored a deal. The cart
        // entry is looked up by the deal's product code, unit and deal together.
        current_item = CartItem.read(current_deal.product_code, current_deal.unit_id, current_deal.deal_id);
        removeFromCartBtn.setVisibility(current_item != null ? View.VISIBLE : View.GONE);

        // With a cart entry the button becomes an update action with a refresh icon on pink_light;
        // without one it is add-to-cart on green.
        addToCartBtn.setText(current_item != null ? R.string.update_item : R.string.add_to_cart);
        addToCartBtn.setBackgroundColor(getApplicationContext().getColor(current_item != null ? R.color.pink_light : R.color.green));
        addToCartBtn.setIconResource(current_item != null ? R.drawable.ic_refresh_white_24 : R.drawable.ic_add_shopping_cart_24);

        // Each call overwrites whatever the user typed. Without a cart entry the quantity resets
        // to 1 and both amounts show 0.
        double quantity = current_item != null ? current_item.item_quantity : 1.0;
        String amountText = "$" + StringUtils.DecimalWithoutZeros(current_item != null ? current_item.item_amount : 0.0);
        String oldAmountText = "$" + StringUtils.DecimalWithoutZeros(current_item != null ? current_item.item_amount_without_discount : 0.0);

        quantity_text.setText(StringUtils.DecimalWithoutZeros(quantity));
        amount_text.setText(amountText);
        old_amount_text.setText(oldAmountText);

        // Shown only for a cart item whose undiscounted amount is strictly greater: 10 against 8
        // shows it, 8 against 8 hides it.
        old_amount_text.setVisibility(current_item == null || !(current_item.item_amount_without_discount > current_item.item_amount) ? View.GONE : View.VISIBLE);

    }
    private void addToCart(){

        double item_quantity = getItemQuantity();
        // Zero, negative or unparsable input does nothing; getItemQuantity reads unparsable text
        // as 0.0.
        if(item_quantity <= 0.0) return;

        // An existing entry is updated in place with the new quantity. Otherwise the deal is
        // added, with SetItem as the callback and no progress indicator shown.
        if(current_item != null){
            //Update item
            current_item.item_quantity = item_quantity;
            // The stored item price is the order price times the deal's quantity, e.g. 2.5 per
            // unit with deal_quantity 3 gives 7.5. The unit detail's price is used when one
            // exists, otherwise the product's; a deal with neither keeps the stored price.
            if(current_deal.unit_detail != null || current_deal.product != null){
                current_item.item_price = current_deal.unit_detail != null ? current_deal.unit_detail.getOrderPrice(Setting.read().price_to_use_in_orders) : current_deal.product.getPriceToUseInOrders(Setting.read().price_to_use_in_orders);
                current_item.item_price = current_item.item_price * current_item.deal_quantity;
            }

            // The progress indicator replaces the footer content until updateItem calls back. Both
            // callbacks restore them, and only success shows the snackbar and rereads the item
            // through SetItem.
            findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
            findViewById(R.id.footer_content_layout).setVisibility(View.GONE);
            CartRepository.updateItem(current_item, ()->{
                findViewById(R.id.progressIndicator).setVisibility(View.GONE);
                findViewById(R.id.footer_content_layout).setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(R.id.mainLayout), "Producto actualizado", Snackbar.LENGTH_LONG)
                        .setAction(R.string.go_to_cart, v1 -> DashboardRepository.goToCart())
                        .setBackgroundTint(getColor(R.color.green))
                        .setTextColor(getColor(R.color.white))
                        .setActionTextColor(getColor(R.color.white))
                        .show();
                SetItem();
            }, ()->{
                findViewById(R.id.progressIndicator).setVisibility(View.GONE);
                findViewById(R.id.footer_content_layout).setVisibility(View.VISIBLE);
            }, TAG);
        }else{
            //Add to cart
            CartRepository.addDealToCart(current_deal, item_quantity, this::SetItem, TAG);
        }
    }

    /**
     * Unparsable text counts as 0, so it becomes 1; a fraction is kept, e.g. 2.5 becomes 3.5.
     */
    private void sumToQuantity() {
        double quantity = getItemQuantity();
        quantity++;
        quantity_text.setText(StringUtils.DecimalWithoutZeros(quantity));
    }
    private void subtractToQuantity() {
        double quantity = getItemQuantity();
        // Subtracts only when the value is above 1: 1.5 becomes 0.5, 1 stays 1, and unparsable
        // text is written back as 0.
        quantity = quantity > 1.0 ? quantity - 1 : quantity;
        quantity_text.setText(StringUtils.DecimalWithoutZeros(quantity));
    }
    /**
     * Any parse failure, including an empty field, returns 0.0.
     */
    private double getItemQuantity() {
        try {
            String input = quantity_text.getText().toString().trim();
            return Double.parseDouble(input);
        }catch (Exception ignore){
            return 0.0;
        }
    }

    /**
     * Enabled from the start, so the system back action always opens DealListActivity, the same as
     * toolbar navigation.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Repository.openActivity(DealListActivity.class, true);
        }
    };

    @Override
    public void onEdit(DealDetail dealDetail) {

    }
}
