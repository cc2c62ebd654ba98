/*
 * Drives the dashboard's product search and the product screen end to end against the local
 * BackendServer. Real activities are built by Robolectric and followed from one to the next with
 * TestSupport.next. The screens share state through static repositories: the search filter and
 * criteria, the product list, the cart and the categories. For that reason each test first clears
 * the search and detaches observers that earlier tests left behind. Helpers read texts and
 * RecyclerView rows, force pull-to-refresh and wait for bottom sheets by fragment tag. Each test
 * logs in first, and the expected counts come from the server's catalogue: 26 products, loaded in
 * pages of 20.
 */
package com.pelvitor.adgselfservice;

import static com.pelvitor.adgselfservice.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.activities.filters.FilterListActivity;
import com.pelvitor.adgselfservice.activities.product.ProductActivity;
import com.pelvitor.adgselfservice.adapters.ProductAdapter;
import com.pelvitor.adgselfservice.bottom_sheets.BottomSheetAddedToCart;
import com.pelvitor.adgselfservice.models.*;
import com.pelvitor.adgselfservice.repositories.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The product search of the dashboard and the product screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void resetSearch() throws Exception {
        // A fresh ProductFilter and empty criteria make the next dashboard query the unfiltered
        // one, so every test starts from the full 26 results.
        ProductSearchRepository.productFilter = new ProductFilter();
        ProductSearchRepository.product_search_criteria = "";
        // The product LiveData is static and outlives activities. Dashboards from earlier tests
        // would otherwise still react to this test's loads and redraw against stale screens.
        detach(ProductRepository.getProducts());
    }

    /** Screens of earlier tests stay resumed under Robolectric: they stop observing the static list. */
    @SuppressWarnings("unchecked")
    static void detach(LiveData<?> data) throws Exception {
        // LiveData keeps its observers in the private mObservers map and has no public way to list
        // them, so the map is read by reflection.
        Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        // The keys are collected before any removal, so the map is not changed while it is being
        // iterated.
        List<Observer<Object>> observers = new ArrayList<>();
        for (Map.Entry<Observer<Object>, ?> entry : (Iterable<Map.Entry<Observer<Object>, ?>>) field.get(data))
            observers.add(entry.getKey());
        for (Observer<Object> observer : observers) ((LiveData<Object>) data).removeObserver(observer);
    }

    /** Stops a covered screen, as the system does, so its search no longer follows the list. */
    static void stop(Activity activity) {
        // Pause comes before stop, the order the system uses. Once the owner is stopped it is no
        // longer STARTED, and LiveData stops delivering to that screen's observers.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is absent from the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static int rows(Activity activity, int id) {
        // Counts the adapter's items, not the laid-out children, so rows scrolled off screen are
        // included.
        return list(activity, id).getAdapter().getItemCount();
    }

    /** The laid out row at position, scrolled into view first. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then idling the looper lays the row out. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, and the dereference would then throw.
        // Binding the last row is also what makes the dashboard load its next page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void awaitResults(Activity dash, int count, int rows) {
        // Both the header text, for example "26 Resultados", and the adapter count must match. A
        // stale header or a half-applied page therefore keeps the wait going.
        await(() -> text(dash, R.id.results_text).equals(count + " Resultados")
                && rows(dash, R.id.products_recyclerView) == rows);
    }

    /** Pull to refresh as the gesture ends: the spinner shows and the listener runs. */
    static SwipeRefreshLayout refresh(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is the private mListener field, and setRefreshing(true) alone does
        // not invoke it. So the spinner is shown first and the listener is then called directly,
        // as it would be when the gesture ends.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    static ProductActivity openProduct(Activity from, String code) {
        // Only the code is filled in; the product screen loads everything else from the server.
        Product product = new Product();
        product.product_code = code;
        // The screen this starts must be recorded on from, because next reads from's started
        // intents and fails on any other screen type.
        ProductRepository.goToCartItem(product, false);
        return next(from, ProductActivity.class);
    }

    /**
     * With submit true the query is sent as submitted; with false only the field's text changes,
     * and the dashboard still reacts to that change.
     */
    static void search(Activity dash, String query, boolean submit) {
        ((SearchView) dash.findViewById(R.id.searchView)).setQuery(query, submit);
    }

    @Test
    public void productSearch() throws Exception {
        DashActivity dash = login();
        // 26 products match, and the first page brings 20 of them as rows.
        awaitResults(dash, 26, 20);
        assertEquals(4, rows(dash, R.id.categories_recyclerView));
        assertFalse(visible(dash, R.id.layout_empty_results));

        // The end of the list loads the next page, until the count is reached.
        RecyclerView products = list(dash, R.id.products_recyclerView);
        // Binding row 19, the last row of the first page, loads the second page and brings the
        // list to all 26 rows.
        row(products, 19);
        awaitResults(dash, 26, 26);
        // Reaching row 25 at the very end loads nothing more, because the count is already met.
        row(products, 25);
        assertEquals(26, rows(dash, R.id.products_recyclerView));

        // Pull to refresh (from the top of the list) loads the first page again.
        row(products, 0);
        // Back at row 0, the top of the list, where pull-to-refresh starts. The refresh replaces
        // the list with the first page only, so the rows drop from 26 to 20.
        SwipeRefreshLayout swipe = refresh(dash);
        awaitResults(dash, 26, 20);
        await(() -> !swipe.isRefreshing());

        // A submitted query narrows; one with no match shows the empty view, also when the
        // refresh loads it; clearing widens.
        search(dash, "pintura", true);
        // With only 3 matches everything fits in one page, so the rows equal the count.
        awaitResults(dash, 3, 3);
        search(dash, "zzz", true);
        awaitResults(dash, 0, 0);
        assertTrue(visible(dash, R.id.layout_empty_results));
        // A refresh of an empty result must keep the empty view instead of bringing the list back.
        refresh(dash);
        await(() -> !swipe.isRefreshing());
        assertTrue(visible(dash, R.id.layout_empty_results));
        // Clearing the text without submitting still widens the search back to the full 26.
        search(dash, "", false);
        awaitResults(dash, 26, 20);
        assertFalse(visible(dash, R.id.layout_empty_results));

        // A category narrows and shows its chip; removing the chip widens again.
        row(list(dash, R.id.categories_recyclerView), 1).performClick();
        // Category row 1 narrows the search to 6 products. Its chip is the single row of
        // R.id.recyclerView, and clicking that chip removes the category again.
        awaitResults(dash, 6, 6);
        assertEquals(1, rows(dash, R.id.recyclerView));
        assertEquals("Pinturas", ((TextView) row(list(dash, R.id.recyclerView), 0)).getText().toString());
        row(list(dash, R.id.recyclerView), 0).performClick();
        awaitResults(dash, 26, 20);
        assertEquals(0, rows(dash, R.id.recyclerView));

        // The scanner button opens the scanner dialog.
        click(dash, R.id.scannerBtn);
        // The scanner opens as a dialog and announces itself with a toast before any camera frame
        // arrives.
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.isShowing());
        assertEquals("Escáner iniciado", ShadowToast.getTextOfLatestToast());
        scanner.findViewById(R.id.exitBtn).performClick();
        assertFalse(scanner.isShowing());

        // All filters (also "show more"): a subcategory picked there narrows the search it returns to.
        click(dash, R.id.showMoreBtn);
        // getNextStartedActivity consumes the show-more intent here, so the next call below only
        // sees the one started by allFiltersBtn.
        assertEquals(FilterListActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        click(dash, R.id.allFiltersBtn);
        // The dashboard is stopped so that its observers stop following the shared list while the
        // filter screen and the new dashboard load.
        stop(dash);
        FilterListActivity filters = next(dash, FilterListActivity.class);
        ListView listView = filters.findViewById(R.id.filter_listView);
        // The filter list has 12 entries. Entry 2 starts a new dashboard with 3 results and two
        // chips, and it marks the first category as selected in the shared CategoryRepository
        // list.
        assertEquals(12, listView.getAdapter().getCount());
        listView.performItemClick(null, 2, 2);
        DashActivity narrowed = next(filters, DashActivity.class);
        awaitResults(narrowed, 3, 3);
        assertEquals(2, rows(narrowed, R.id.recyclerView));
        assertTrue(CategoryRepository.getCategories().getValue().get(0).is_selected);
    }

    @Test
    public void productScreen() throws Exception {
        DashActivity dash = login();
        awaitResults(dash, 26, 20);
        // Empties the server's cart so that the line read at index 0 and the item count of 2 below
        // come from this test only.
        DealCartTest.emptyCart();

        row(list(dash, R.id.products_recyclerView), 0).performClick();
        ProductActivity product = next(dash, ProductActivity.class);
        stop(dash);
        // product_layout becomes visible only once the server's product has loaded, so the field
        // checks wait for it.
        await(() -> visible(product, R.id.product_layout));
        assertEquals("Martillo de uña 16 oz", text(product, R.id.product_name_text));
        assertEquals("Ref: FER-001", text(product, R.id.reference_text));
        assertEquals("$450 c/u", text(product, R.id.price_text));
        assertEquals("Ferretería", text(product, R.id.category_text));
        assertEquals("Ferromax", text(product, R.id.brand_text));
        assertEquals(2, ((ViewPager2) product.findViewById(R.id.viewPager)).getAdapter().getItemCount());
        RadioGroup units = product.findViewById(R.id.units_radioGroup);
        assertEquals(1, units.getChildCount());
        // The radio buttons carry the unit ids as their view ids, as units.check(4) and the cart
        // line's unit_id 4 show in the next test. Id 1 is the only unit here.
        assertEquals(1, units.getCheckedRadioButtonId());
        assertEquals("Unidad - $450", ((RadioButton) units.getChildAt(0)).getText().toString());
        assertEquals("Compra 3 Unidad y recibe 10% de descuento", text(product, R.id.deals_text));
        assertTrue(visible(product, R.id.deals_layout));
        assertEquals("10% de descuento", text(product, R.id.discount_text));
        assertTrue(visible(product, R.id.discount_layout));

        // The star adds the favorite on the server, then removes it; the product is read again.
        click(product, R.id.favoriteBtn);
        // Each tap goes to the server and the product is then read again, so the flag flips only
        // after the reply arrives.
        await(() -> ProductRepository.getProduct().getValue().favorite);
        click(product, R.id.favoriteBtn);
        await(() -> !ProductRepository.getProduct().getValue().favorite);

        // Two units into the server's cart; the sheet's continue-shopping returns to the search.
        click(product, R.id.sumQtyBtn);
        // One tap on the plus button from the starting quantity of 1 gives 2.
        assertEquals("2", text(product, R.id.quantity_text));
        click(product, R.id.addToCartBtn);
        // The product screen shows its added sheet under the tag PRODUCT, while a dashboard row
        // uses ADDED_TO_CART.
        DialogFragment added = awaitSheet(product, "PRODUCT");
        assertTrue(added instanceof BottomSheetAddedToCart);
        CartItem line = CartRepository.getCart().getValue().items.get(0);
        assertEquals("P0001", line.product_code);
        assertEquals(2.0, line.item_quantity, 0);
        added.requireDialog().findViewById(R.id.continueShoppingBtn).performClick();
        // Continue shopping starts a dashboard that shows its fragment container and keeps the
        // cart view hidden.
        DashActivity back = next(product, DashActivity.class);
        assertTrue(visible(back, R.id.fragment_container));
        assertFalse(visible(back, R.id.cart_layout));

        // A row's own add button: the row is marked working and a tap on it opens nothing.
        awaitResults(back, 26, 20);
        // Waits for the new dashboard's first page before touching row 1.
        RecyclerView products = list(back, R.id.products_recyclerView);
        View second = row(products, 1);
        // The row's own add button sets workingPosition to that row until the server replies.
        second.findViewById(R.id.addToCartBtn).performClick();
        assertEquals(1, ((ProductAdapter) products.getAdapter()).workingPosition);
        // While the row is marked working, a tap on it starts no product screen.
        second.performClick();
        assertNull(shadowOf(back).getNextStartedActivity());
        DialogFragment rowAdded = awaitSheet(back, "ADDED_TO_CART");
        // -1 means that no row is working any more once the sheet is up.
        assertEquals(-1, ((ProductAdapter) products.getAdapter()).workingPosition);
        // Two lines: the product screen's two units and the row's product.
        assertEquals(2, CartRepository.getCart().getValue().item_count);

        // Go to cart shows the cart view with the server's lines.
        rowAdded.requireDialog().findViewById(R.id.goToCartBtn).performClick();
        assertTrue(visible(back, R.id.cart_layout));
        assertFalse(visible(back, R.id.fragment_container));
        // The cart list fills from the server, so its two rows arrive asynchronously and are
        // awaited.
        await(() -> rows(back, R.id.cart_recyclerView) == 2);
    }

    @Test
    public void productScreenRules() throws Exception {
        DashActivity dash = login();
        // With the cart emptied, items.get(0) below is the line this test adds.
        DealCartTest.emptyCart();

        // Without deals, discount or images those sections stay hidden.
        ProductActivity plain = openProduct(dash, "P0002");
        // P0002 has no deals, discount or images, so those sections stay gone and the image pager
        // is empty.
        await(() -> visible(plain, R.id.product_layout));
        assertFalse(visible(plain, R.id.deals_layout));
        assertFalse(visible(plain, R.id.discount_layout));
        assertEquals(0, ((ViewPager2) plain.findViewById(R.id.viewPager)).getAdapter().getItemCount());

        // Of two units the first is checked; the one picked survives a refresh and goes into the cart.
        ProductActivity paint = openProduct(plain, "P0009");
        // Opened from plain, because next reads the intents started by the activity passed in.
        await(() -> visible(paint, R.id.product_layout));
        RadioGroup units = paint.findViewById(R.id.units_radioGroup);
        // P0009 has the units 3 and 4, and the first one, 3, is checked when the product loads.
        assertEquals(3, units.getCheckedRadioButtonId());
        assertEquals("Cubeta - $5900", ((RadioButton) units.getChildAt(1)).getText().toString());
        // Picking 4 and then refreshing checks that the choice is kept rather than reset to the
        // first unit.
        units.check(4);
        SwipeRefreshLayout swipe = refresh(paint);
        await(() -> !swipe.isRefreshing());
        assertEquals(4, units.getCheckedRadioButtonId());
        click(paint, R.id.addToCartBtn);
        // The sheet is dismissed so the dialog check further down sees only what happens
        // afterwards.
        awaitSheet(paint, "PRODUCT").dismiss();
        assertEquals(4, CartRepository.getCart().getValue().items.get(0).unit_id);

        // An empty quantity sends nothing; an unknown code shows the server's message.
        ((TextView) paint.findViewById(R.id.quantity_text)).setText("");
        // With a blank quantity the add button sends no request and opens no dialog.
        click(paint, R.id.addToCartBtn);
        // settle idles for 400 ms, so a request sent by mistake would have answered before the
        // checks. The line then still holds the 1 unit added above.
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, CartRepository.getCart().getValue().items.get(0).item_quantity, 0);
        ProductActivity unknown = openProduct(paint, "NOPE");
        // The server's not-found message reaches the error dialog, and the product layout stays
        // hidden.
        assertEquals("No se encontró el producto NOPE.", awaitErrorMessage());
        assertFalse(visible(unknown, R.id.product_layout));

        // Turned while the added sheet is up: the sheet, restored without its product, closes.
        ProductActivity turned = openProduct(unknown, "P0002");
        await(() -> visible(turned, R.id.product_layout));
        click(turned, R.id.addToCartBtn);
        awaitSheet(turned, "PRODUCT");
        // recreate destroys and rebuilds the activity, and the sheet fragment is restored without
        // its product. The wait ends once Repository holds the new activity and no PRODUCT
        // fragment is left on it.
        turned.recreate();
        await(() -> Repository.getActivity() != turned
                && Repository.getActivity().getSupportFragmentManager().findFragmentByTag("PRODUCT") == null);
    }

    /** The bottom sheet shown under tag, once its dialog exists. */
    static DialogFragment awaitSheet(FragmentActivity activity, String tag) {
        // A one-element array lets the lambda hand back the fragment it found. The wait also needs
        // getDialog() to be non-null, because the fragment is added before its dialog exists.
        DialogFragment[] sheet = new DialogFragment[1];
        await(() -> (sheet[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && sheet[0].getDialog() != null);
        return sheet[0];
    }
}
