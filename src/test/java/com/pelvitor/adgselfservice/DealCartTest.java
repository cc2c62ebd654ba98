/*
 * Drives the deal list, the deal screen and the dashboard's cart under Robolectric against the
 * test server, and checks their views, the toolbar cart badge and the server's cart. Each test
 * logs in through the shared login helper and then empties the cart, so that badge numbers and
 * line counts start from zero. DealRepository's list, page limit and current deal are static and
 * shared by every screen. For that reason detach runs before each test and the limit goes back to
 * 20 after it. The static helpers emptyCart, addProduct, badge and badges are package-visible for
 * other tests. They read the badges through reflection on the framework's overlay.
 */
package com.pelvitor.adgselfservice;

import static com.pelvitor.adgselfservice.SearchTest.*;
import static com.pelvitor.adgselfservice.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.activities.deal.DealActivity;
import com.pelvitor.adgselfservice.activities.deal.DealListActivity;
import com.pelvitor.adgselfservice.models.*;
import com.pelvitor.adgselfservice.repositories.*;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The deal list, the deal screen and the cart. */
@RunWith(RobolectricTestRunner.class)
public class DealCartTest {

    @Before
    public void detachDeals() throws Exception {
        // Runs detach on the repository's shared deal list, which outlives the screens of earlier
        // tests.
        detach(DealRepository.getDeals());
    }

    @After
    public void restoreLimit() {
        // dealList lowers the limit to 2, and @After restores it even when that test fails.
        DealRepository.setLimit(20);
    }

    /** Deletes every line of the server's cart through the app's CartRepository. */
    static void emptyCart() {
        boolean[] loaded = {false};
        // Loads the server's cart first, so the loop below sees every line the server holds.
        CartRepository.GetCartFromApi(() -> loaded[0] = true, null, "TEST");
        await(() -> loaded[0]);
        // Iterates over a copy, because each delete may change the items list in the LiveData
        // value.
        for (CartItem item : new ArrayList<>(CartRepository.getCart().getValue().items)) {
            boolean[] done = {false};
            // Deletes run one at a time, each awaited before the next starts.
            CartRepository.deleteItem(false, item, () -> done[0] = true, "TEST");
            await(() -> done[0]);
        }
        assertEquals(0, CartRepository.getCart().getValue().item_count);
    }

    static void addProduct(String reference, int unit_id) {
        Product product = new Product();
        // Only the reference is set. The call adds quantity 1 in the given unit.
        product.product_reference = reference;
        boolean[] done = {false};
        CartRepository.addProductToCart(false, product, unit_id, 1, () -> done[0] = true, "TEST");
        await(() -> done[0]);
    }

    /** The badge BadgeUtils drew last over the toolbar's cart item. */
    static BadgeDrawable badge(Activity activity) throws Exception {
        List<?> list = badges(activity);
        // Returns the newest badge, because badges are appended to the overlay's list.
        return (BadgeDrawable) list.get(list.size() - 1);
    }

    /** The badges BadgeUtils drew over the toolbar's cart item (in the item view's overlay). */
    static List<?> badges(Activity activity) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View cart = null;
        // Searches the toolbar's action menu for the cart item. If it is missing, cart stays null
        // and the overlay read below throws.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ActionMenuView)
                for (int j = 0; j < ((ActionMenuView) toolbar.getChildAt(i)).getChildCount(); j++) {
                    View item = ((ActionMenuView) toolbar.getChildAt(i)).getChildAt(j);
                    if (item instanceof ActionMenuItemView
                            && ((ActionMenuItemView) item).getItemData().getItemId() == R.id.action_cart) cart = item;
                }
        // The overlay keeps its drawables in private fields, read here by name: mOverlayViewGroup
        // and then mDrawables.
        Field group = ViewOverlay.class.getDeclaredField("mOverlayViewGroup");
        group.setAccessible(true);
        Object overlay = group.get(cart.getOverlay());
        Field drawables = overlay.getClass().getDeclaredField("mDrawables");
        drawables.setAccessible(true);
        return (List<?>) drawables.get(overlay);
    }

    @Test
    public void dealList() throws Exception {
        DashActivity dash = login();
        emptyCart();
        // The single cart line makes the badge show 1 later on.
        addProduct("FER-002", 1);
        // A page size of 2 splits the server's 4 deals into two pages.
        DealRepository.setLimit(2);

        // Every list the repository hands the screen, by size: pages of 2 follow until the count.
        List<Integer> sizes = new ArrayList<>();
        Observer<List<Deal>> observer = list -> sizes.add(list.size());
        DealRepository.getDeals().observeForever(observer);
        ((BottomNavigationView) dash.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_deals);
        DealListActivity deals = next(dash, DealListActivity.class);
        await(() -> rows(deals, R.id.recyclerView) == 4);
        // The last two values the repository sent were sized 2 and then 4: the first page, then
        // the second appended to it.
        assertEquals(List.of(2, 4), sizes.subList(sizes.size() - 2, sizes.size()));
        assertEquals(4, DealRepository.getCount());
        // Asking for row 3, the last one, and then settling leaves the offset at 4, equal to the
        // count.
        row(list(deals, R.id.recyclerView), 3);
        settle();
        assertEquals(4, DealRepository.getOffset());

        // The search box narrows the rows by product name or description.
        Toolbar toolbar = deals.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing false does not submit. The rows narrow as the text changes. The only match,
        // "Pintura acrílica blanca", has no "brocha" in its name, so it matched on its
        // description.
        search.setQuery("brocha", false);
        await(() -> rows(deals, R.id.recyclerView) == 1);
        assertEquals("Pintura acrílica blanca",
                ((TextView) row(list(deals, R.id.recyclerView), 0).findViewById(R.id.deal_name_text)).getText().toString());
        search.setQuery("", false);
        await(() -> rows(deals, R.id.recyclerView) == 4);

        // Refresh reloads from the first page.
        sizes.clear();
        toolbar.getMenu().performIdentifierAction(R.id.action_sync, 0);
        await(() -> sizes.size() == 2);
        DealRepository.getDeals().removeObserver(observer);
        assertEquals(List.of(2, 4), sizes);

        BadgeDrawable badge = badge(deals);
        assertTrue(badge.isVisible());
        assertEquals(1, badge.getNumber());

        // A tap opens the deal by its id; the cart item opens the dashboard's cart.
        row(list(deals, R.id.recyclerView), 1).performClick();
        Intent opened = shadowOf(deals).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("deal_id", 0));
        toolbar.getMenu().performIdentifierAction(R.id.action_cart, 0);
        DashActivity cart = next(deals, DashActivity.class);
        assertTrue(visible(cart, R.id.cart_layout));

        // Paused and resumed twice, the list keeps one badge; destroyed, it follows neither the
        // deals nor the cart.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming twice must not stack a new badge on each resume; only one stays in
        // the overlay.
        for (int i = 0; i < 2; i++) {
            app.callActivityOnPause(deals);
            app.callActivityOnResume(deals);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, badges(deals).size());
        BadgeDrawable last = badge(deals);
        // The list is narrowed to one row before it is destroyed, so a later reload would show as
        // a change.
        search.setQuery("brocha", false);
        await(() -> rows(deals, R.id.recyclerView) == 1);
        app.callActivityOnPause(deals);
        app.callActivityOnDestroy(deals);
        boolean[] loaded = {false};
        // After destroy, reloading the deals and emptying the cart must reach neither the rows nor
        // the last badge, which still shows 1.
        DealRepository.GetDealQuantityFromApi(() -> loaded[0] = true, null, "TEST");
        await(() -> loaded[0]);
        emptyCart();
        assertEquals(1, rows(deals, R.id.recyclerView));
        assertTrue(last.isVisible());
        assertEquals(1, last.getNumber());
    }

    @Test
    public void dealScreen() throws Exception {
        DashActivity dash = login();
        emptyCart();
        DealActivity deal = Robolectric.buildActivity(DealActivity.class,
                new Intent(dash, DealActivity.class).putExtra("deal_id", 1)).setup().get();
        // The product layout becomes visible only once deal 1 has loaded.
        await(() -> visible(deal, R.id.product_layout));
        // Detail rows reuse some ids: the info and the footer are read within their layouts.
        View info = deal.findViewById(R.id.deal_info_layout), footer = deal.findViewById(R.id.footer_layout);
        assertEquals("Martillo de uña 16 oz", text(info, R.id.product_name_text));
        assertEquals("Lleva 3 martillos con descuento.", text(info, R.id.description_text));
        assertEquals("Unidad", text(info, R.id.unit_text));
        assertEquals("$450 c/u", text(info, R.id.price_text));
        assertEquals("Compra 3 Unidad y recibe 10% de descuento", text(info, R.id.deal_quantity_text));
        assertEquals(1, rows(deal, R.id.details_recyclerView));
        assertTrue(visible(deal, R.id.details_layout));
        assertEquals(2, ((ViewPager2) deal.findViewById(R.id.viewPager)).getAdapter().getItemCount());
        assertEquals(deal.getString(R.string.add_to_cart), text(deal, R.id.addToCartBtn));
        // The cart was emptied at the start, so the badge is hidden.
        assertFalse(badge(deal).isVisible());

        // Quantity starts at 1: two additions make 3, and one subtraction leaves 2.
        click(deal, R.id.sumQtyBtn);
        click(deal, R.id.sumQtyBtn);
        click(deal, R.id.subtractQtyBtn);
        assertEquals("2", text(footer, R.id.quantity_text));

        // Added: the server's cart holds the deal, the button turns to update and the badge counts it.
        click(deal, R.id.addToCartBtn);
        // The button text changes once the server has accepted the line.
        await(() -> text(deal, R.id.addToCartBtn).equals(deal.getString(R.string.update_item)));
        CartItem line = CartRepository.getCart().getValue().items.get(0);
        assertEquals(1, line.deal_id);
        assertEquals(2.0, line.item_quantity, 0);
        assertTrue(visible(deal, R.id.removeFromCartBtn));
        // 2430 matches 2 × 3 × 450 less 10%: the chosen quantity, the deal's 3 units, the unit
        // price and the discount shown above.
        assertEquals("$2430", text(footer, R.id.amount_text));
        assertTrue(badge(deal).isVisible());
        assertEquals(1, badge(deal).getNumber());

        // Updated quantity, with the snackbar.
        click(deal, R.id.sumQtyBtn);
        click(deal, R.id.addToCartBtn);
        await(() -> deal.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Producto actualizado", text(deal, com.google.android.material.R.id.snackbar_text));
        assertEquals(3.0, CartRepository.getCart().getValue().items.get(0).item_quantity, 0);
        assertEquals("3", text(footer, R.id.quantity_text));

        // Removed through the bottom sheet: the button goes back to add.
        click(deal, R.id.removeFromCartBtn);
        // Removing through the sheet needs its delete button; the sheet is looked up by its tag.
        awaitSheet(deal, "REMOVE_FROM_CART").requireDialog().findViewById(R.id.deleteBtn).performClick();
        await(() -> text(deal, R.id.addToCartBtn).equals(deal.getString(R.string.add_to_cart)));
        assertEquals(0, CartRepository.getCart().getValue().item_count);
        assertFalse(visible(deal, R.id.removeFromCartBtn));
        assertFalse(badge(deal).isVisible());

        deal.getOnBackPressedDispatcher().onBackPressed();
        // Back goes to the deal list and finishes this screen.
        assertEquals(DealListActivity.class.getName(), shadowOf(deal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deal.isFinishing());

        // A deal without details hides them; its unit's price replaces the product's (first unit's).
        DealActivity sack = Robolectric.buildActivity(DealActivity.class,
                new Intent().putExtra("deal_id", 3)).setup().get();
        await(() -> visible(sack, R.id.product_layout));
        assertFalse(visible(sack, R.id.details_layout));
        assertEquals("Saco 125 lb", text(sack, R.id.unit_text));
        // The unit's own price, 4500, is shown instead of the first unit's price.
        assertEquals("$4500 c/u", text(sack, R.id.price_text));
    }

    @Test
    public void dealScreenTurned() throws Exception {
        DashActivity dash = login();
        emptyCart();
        ActivityController<DealActivity> screen = Robolectric.buildActivity(DealActivity.class,
                new Intent(dash, DealActivity.class).putExtra("deal_id", 1)).setup();
        DealActivity old = screen.get();
        await(() -> visible(old, R.id.product_layout));
        // Adds the deal at quantity 1, so the line exists before the screen is turned.
        click(old, R.id.addToCartBtn);
        await(() -> visible(old, R.id.removeFromCartBtn));
        BadgeDrawable oldBadge = badge(old);

        // Turned while the remove sheet is up: the sheet, restored without its item, closes and
        // the line stays.
        click(old, R.id.removeFromCartBtn);
        awaitSheet(old, "REMOVE_FROM_CART");
        // Recreating the screen while the sheet is up rebuilds both of them.
        screen.recreate();
        DealActivity turned = screen.get();
        await(() -> visible(turned, R.id.product_layout)
                && turned.getSupportFragmentManager().findFragmentByTag("REMOVE_FROM_CART") == null);
        // The line stays in the cart, because the restored sheet closes without deleting anything.
        assertEquals(1, CartRepository.getCart().getValue().item_count);

        // The destroyed screen follows neither the next deal nor the cart.
        Robolectric.buildActivity(DealActivity.class, new Intent().putExtra("deal_id", 3)).setup();
        await(() -> DealRepository.getDeal().getValue().deal_id == 3);
        emptyCart();
        // The old screen still shows deal 1 and a badge of 1, so it no longer follows the deal or
        // the cart.
        assertEquals("Martillo de uña 16 oz", text(old.findViewById(R.id.deal_info_layout), R.id.product_name_text));
        assertTrue(oldBadge.isVisible());
        assertEquals(1, oldBadge.getNumber());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dealWithoutProduct() throws Exception {
        DashActivity dash = login();
        emptyCart();
        DealActivity deal = Robolectric.buildActivity(DealActivity.class,
                new Intent(dash, DealActivity.class).putExtra("deal_id", 1)).setup().get();
        await(() -> visible(deal, R.id.product_layout));
        click(deal, R.id.addToCartBtn);
        await(() -> visible(deal, R.id.removeFromCartBtn));

        // The deal comes without its product or unit, as SetDeal allows: its line is found by the
        // deal's own product code, and a new quantity updates it.
        Deal bare = new Deal();
        bare.deal_id = 1;
        bare.deal_name = "Oferta martillos";
        bare.product_code = "P0001";
        bare.unit_id = 1;
        bare.deal_quantity = 3;
        ((MutableLiveData<Deal>) DealRepository.getDeal()).setValue(bare);
        View info = deal.findViewById(R.id.deal_info_layout);
        assertEquals("Oferta martillos", text(info, R.id.product_name_text));
        // With no unit the price falls to 0.
        assertEquals("$0 c/u", text(info, R.id.price_text));
        assertTrue(visible(deal, R.id.removeFromCartBtn));
        // The line was added at 1, so one addition makes 2, and the add button updates it.
        click(deal, R.id.sumQtyBtn);
        click(deal, R.id.addToCartBtn);
        await(() -> CartRepository.getCart().getValue().items.get(0).item_quantity == 2.0);
        assertEquals("2", text(deal.findViewById(R.id.footer_layout), R.id.quantity_text));
    }

    @Test
    public void cart() throws Exception {
        login();
        emptyCart();
        addProduct("FER-002", 1);
        addProduct("PIN-001", 4);

        // From another screen the dashboard opens on its cart, with the server's lines.
        AppCompatActivity other = callerActivity();
        // Called from a screen other than the dashboard, goToCart starts DashActivity on its cart.
        DashboardRepository.goToCart();
        DashActivity cart = next(other, DashActivity.class);
        assertTrue(visible(cart, R.id.cart_layout));
        await(() -> rows(cart, R.id.cart_recyclerView) == 2);
        // 150 + 5900 less 15%
        assertEquals("Total: $5,165.00", text(cart, R.id.cart_total_text));
        assertFalse(visible(cart, R.id.cart_empty_text));
        // The bottom navigation badge counts lines, so two products give 2.
        BadgeDrawable badge = ((BottomNavigationView) cart.findViewById(R.id.bottom_navigation)).getBadge(R.id.nav_cart);
        assertEquals(2, badge.getNumber());

        // Within the dashboard it switches to the cart view.
        cart.showSearch();
        DashboardRepository.goToCart();
        assertTrue(visible(cart, R.id.cart_layout));
        assertFalse(visible(cart, R.id.fragment_container));

        // Remove: the row's button asks with the bottom sheet, then the line leaves the server's cart.
        row(list(cart, R.id.cart_recyclerView), 0).findViewById(R.id.removeBtn).performClick();
        awaitSheet(cart, "REMOVE_FROM_CART").requireDialog().findViewById(R.id.deleteBtn).performClick();
        await(() -> rows(cart, R.id.cart_recyclerView) == 1);
        assertEquals(1, CartRepository.getCart().getValue().item_count);
        assertEquals("P0009", CartRepository.getCart().getValue().items.get(0).product_code);
        // The same badge object updates in place.
        assertEquals(1, badge.getNumber());
    }

    @Test
    public void cartErrors() throws Exception {
        login();
        emptyCart();
        addProduct("FER-002", 1);

        // Server refusals show the server's message.
        CartItem gone = CartRepository.getCart().getValue().items.get(0);
        // The line is kept but the cart is emptied, so updating it makes the server refuse.
        emptyCart();
        boolean[] failed = {false};
        CartRepository.updateItem(gone, null, () -> failed[0] = true, "TEST");
        assertEquals("El artículo no está en su carrito.", awaitErrorMessage());
        assertTrue(failed[0]);
        ShadowDialog.getLatestDialog().dismiss();
        DealActivity unknown = Robolectric.buildActivity(DealActivity.class,
                new Intent().putExtra("deal_id", 99)).setup().get();
        // An unknown deal shows the server's message, and the product layout stays hidden.
        assertEquals("La oferta no existe.", awaitErrorMessage());
        assertFalse(visible(unknown, R.id.product_layout));
        ShadowDialog.getLatestDialog().dismiss();

        // CartApi's replies the stand-in never gives: error with and without a message, no "error" key.
        String[] reply = {""};
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // Length 0 makes the response chunked, so any reply text can be written without
            // knowing its length first.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(reply[0].getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        fake.start();
        try {
            Host.write(new Host("http://127.0.0.1:" + fake.getAddress().getPort()));
            // Each case pairs a reply with the message that the error dialog must show for it.
            String[][] cases = {{"{\"error\":true,\"message\":\"Carrito cerrado\"}", "Carrito cerrado"},
                    {"{\"error\":true}", "Ha ocurrido un error inesperado."},
                    {"{\"cart\":{\"cart_id\":1}}", "Ha ocurrido un error inesperado."}};
            for (String[] c : cases) {
                reply[0] = c[0];
                boolean[] error = {false};
                // The success callback throws with the reply text, so a wrong branch names the
                // failing case.
                CartRepository.GetCartFromApi(() -> {throw new AssertionError(c[0]);}, () -> error[0] = true, "TEST");
                assertEquals(c[1], awaitErrorMessage());
                assertTrue(c[0], error[0]);
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            fake.stop(0);
            // Points Host back at the shared server even if a case failed.
            useServer();
        }
    }
}
