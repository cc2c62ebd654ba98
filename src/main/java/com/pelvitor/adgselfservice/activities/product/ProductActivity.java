/*
 * Shows one product, identified by the "product_code" intent extra, or by an empty code when the
 * extra is absent. Sync fetches the product through ProductRepository while a shimmer stands in
 * for it. The ProductRepository.getProduct() observer renders each value through SetProduct, which
 * rebuilds the text, images, unit radio buttons, deals and discount. The favorite toggle and
 * addToCart act on current_product, the last value the observer delivered. addToCart reads the
 * checked unit and the typed quantity and shows BottomSheetAddedToCart on success. Back and the
 * toolbar arrow go to the search through DashboardRepository.
 */
package com.pelvitor.adgselfservice.activities.product;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;

import com.pelvitor.adgselfservice.activities.BaseActivity;
import com.pelvitor.adgselfservice.adapters.ImagePagerAdapter;
import com.pelvitor.adgselfservice.api.FavoriteApi;
import com.pelvitor.adgselfservice.bottom_sheets.BottomSheetAddedToCart;
import com.pelvitor.adgselfservice.databinding.ActivityProductBinding;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.UnitDetail;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.DashboardRepository;
import com.pelvitor.adgselfservice.repositories.ProductRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.StringUtils;

/**
 * One product, opened with the extra "product_code": info, images, units, deals, discount, the
 * favorite button and add to cart.
 */
public class ProductActivity extends BaseActivity {
    private final String TAG = "PRODUCT";
    private ActivityProductBinding binding;
    private String product_code;
    /**
     * Null until the first product arrives. Every action that needs a product returns early while
     * it is null.
     */
    private Product current_product;
    /**
     * Makes Sync ignore a pull-to-refresh while a load is running. Either callback clears it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProductBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        product_code = getIntent().hasExtra("product_code") ? getIntent().getStringExtra("product_code") : "";

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(v -> DashboardRepository.goToSearch());

        binding.favoriteBtn.setOnClickListener(v -> toggleFavorite());
        binding.unitsLayout.subtractQtyBtn.setOnClickListener(v -> subtractToQuantity());
        binding.unitsLayout.sumQtyBtn.setOnClickListener(v -> sumToQuantity());
        binding.unitsLayout.addToCartBtn.setOnClickListener(v -> addToCart());

        //Swipe to refresh
        binding.swipeRefreshLayout.setOnRefreshListener(this::Sync);

        // Rendering happens only in this observer. Sync's callbacks only switch the loading views.
        ProductRepository.getProduct().observe(this, this::SetProduct);
        Sync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    private void Sync() {
        if(isLoading) return;
        isLoading = true;

        // The shimmer stands in for the product until it arrives.
        binding.productLayout.setVisibility(View.INVISIBLE);
        binding.shimmerView.setVisibility(View.VISIBLE);
        binding.shimmerView.startShimmer();

        Runnable success = () -> {
            binding.shimmerView.stopShimmer();
            binding.shimmerView.setVisibility(View.GONE);
            binding.productLayout.setVisibility(View.VISIBLE);
            isLoading = false;
            binding.swipeRefreshLayout.setRefreshing(false);
        };

        // On failure only the flag and the refresh spinner are reset, so the user can pull to
        // refresh again.
        Runnable failure = () -> {
            isLoading = false;
            binding.swipeRefreshLayout.setRefreshing(false);
        };

        ProductRepository.GetProductFromApi(product_code, success, failure, TAG);
    }

    private void SetProduct(Product product) {
        current_product = product;
        if(current_product == null) return;

        // price_to_use comes from the user settings and chooses which of the product's prices
        // orders use. The same value goes to SetUnits, so the unit prices follow the same rule as
        // the headline price.
        int price_to_use = UserRepository.getSetting().price_to_use_in_orders;
        String priceText = "$" + StringUtils.DecimalWithoutZeros(product.getPriceToUseInOrders(price_to_use)) + " c/u";
        String referenceText = "Ref: " + product.product_reference.trim();

        binding.productInfoLayout.productNameText.setText(product.product_name.trim());
        binding.productInfoLayout.referenceText.setText(referenceText);
        binding.productInfoLayout.categoryText.setText(product.getCategoryName());
        binding.productInfoLayout.brandText.setText(product.getBrandName());
        binding.productInfoLayout.descriptionText.setText(product.product_description);
        binding.productInfoLayout.priceText.setText(priceText);

        // The star follows the favorite flag as last loaded. toggleFavorite reloads the product to
        // change it.
        binding.favoriteBtn.setImageResource(product.favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);

        // Any exception while building the image pager is swallowed, so the rest of the product
        // still renders.
        try {
            binding.viewPager.setAdapter(new ImagePagerAdapter(ProductRepository.getImages(product)));
        }catch (Exception ignore){}

        SetUnits(price_to_use);

        // One line per deal; the section is hidden when the product has none.
        StringBuilder deals = new StringBuilder();
        if(product.deals != null){
            for(Deal deal : product.deals){
                // A newline goes only between entries, so two deals give two lines with no
                // trailing line break.
                if(deals.length() > 0) deals.append("\n");
                deals.append(deal.getQuantityMessage());
            }
        }
        binding.dealsLayout.dealsText.setText(deals.toString());
        binding.dealsLayout.getRoot().setVisibility(deals.length() > 0 ? View.VISIBLE : View.GONE);

        String discountText = StringUtils.DecimalWithoutZeros(product.discount) + "% de descuento";
        binding.discountLayout.discountText.setText(discountText);
        // The text is set even when the discount is 0, but the section is shown only when the
        // discount is above 0.
        binding.discountLayout.getRoot().setVisibility(product.discount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One RadioButton per unit, its id being the unit_id. The checked unit survives a refresh;
     * otherwise the first one is checked.
     */
    private void SetUnits(int price_to_use) {
        RadioGroup group = binding.unitsLayout.unitsRadioGroup;
        // -1 when nothing is checked, as on the first load.
        int checked = group.getCheckedRadioButtonId();
        // clearCheck first: RadioGroup ignores check() of the id it still holds as checked.
        group.clearCheck();
        group.removeAllViews();
        // A product without units leaves the group empty with nothing checked.
        if(current_product.units == null) return;

        for(UnitDetail unit : current_product.units){
            RadioButton button = new RadioButton(this);
            button.setId(unit.unit_id);
            String text = unit.getUnitName() + " - $" + StringUtils.DecimalWithoutZeros(unit.getOrderPrice(price_to_use));
            button.setText(text);
            group.addView(button);
        }
        // An earlier choice survives only if a new button has the same unit_id. For example, with
        // unit 7 checked and a refresh listing units 5 and 7, unit 7 stays checked. If only 5 and
        // 9 come back, or nothing was checked (-1), the first unit, 5, is checked.
        if(group.findViewById(checked) == null && !current_product.units.isEmpty()) checked = current_product.units.get(0).unit_id;
        group.check(checked);
    }

    private void toggleFavorite() {
        if(current_product == null) return;
        // Reloads the product afterwards, so the star follows the server.
        Runnable refresh = () -> ProductRepository.GetProductFromApi(product_code, null, null, TAG);
        // refresh runs after either call and refetches with no loading callbacks, so only the
        // observer updates the screen.
        if(current_product.favorite){
            FavoriteApi.Delete(current_product.product_code, refresh, TAG);
        }else{
            FavoriteApi.Insert(current_product.product_code, refresh, TAG);
        }
    }

    private void addToCart() {
        if(current_product == null) return;
        double quantity = getItemQuantity();
        // getItemQuantity returns 0.0 for empty or unreadable input.
        if(quantity <= 0.0) return;

        Product product = current_product;
        // The checked RadioButton's id is its unit_id; 0 when the product lists no unit.
        int unit_id = Math.max(binding.unitsLayout.unitsRadioGroup.getCheckedRadioButtonId(), 0);
        // product is a local copy, so the bottom sheet shows the product that was added even if
        // current_product changes before the callback runs.
        CartRepository.addProductToCart(true, product, unit_id, quantity,
                () -> BottomSheetAddedToCart.newInstance(product).show(getSupportFragmentManager(), TAG), TAG);
    }

    private void sumToQuantity() {
        // Empty or unreadable text counts as 0, so the first tap gives 1. For example, 2.5 becomes
        // 3.5.
        double quantity = getItemQuantity() + 1;
        binding.unitsLayout.quantityText.setText(StringUtils.DecimalWithoutZeros(quantity));
    }
    private void subtractToQuantity() {
        // For example, 3 becomes 2 and 1 stays 1. A value at or under 1, such as 0.5, is left as
        // it is.
        double quantity = getItemQuantity();
        // Never goes below 1.
        quantity = quantity > 1.0 ? quantity - 1 : quantity;
        binding.unitsLayout.quantityText.setText(StringUtils.DecimalWithoutZeros(quantity));
    }
    private double getItemQuantity() {
        try {
            // Parses the whole trimmed text as a double. Empty, non-numeric or null text ends in
            // the catch and returns 0.0.
            return Double.parseDouble(binding.unitsLayout.quantityText.getText().toString().trim());
        }catch (Exception ignore){
            return 0.0;
        }
    }

    /**
     * Back goes to the search through DashboardRepository, the same as the toolbar arrow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            DashboardRepository.goToSearch();
        }
    };
}
