/*
 * Runs the app's static API wrappers under Robolectric against the test server, logged in before
 * every test, and checks what the repositories and model tables hold afterwards. Each wrapper
 * takes completion callbacks, and the call helper passes one that sets a flag and then waits for
 * that flag, so the assertions that follow read finished state. The error tests instead wait for
 * the error dialog through error(), which closes it so that later dialog checks see only their
 * own. Tests that point Host at a throwaway HttpServer or an unused port call
 * TestSupport.useServer before they finish, so the tests after them reach the usual server again.
 */
package com.pelvitor.adgselfservice;

import static com.pelvitor.adgselfservice.TestSupport.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvitor.adgselfservice.api.CartItemApi;
import com.pelvitor.adgselfservice.api.CategoryApi;
import com.pelvitor.adgselfservice.api.CountryApi;
import com.pelvitor.adgselfservice.api.CustomerApi;
import com.pelvitor.adgselfservice.api.DashboardApi;
import com.pelvitor.adgselfservice.api.DealApi;
import com.pelvitor.adgselfservice.api.FavoriteApi;
import com.pelvitor.adgselfservice.api.OrderApi;
import com.pelvitor.adgselfservice.api.PasswordApi;
import com.pelvitor.adgselfservice.api.PendingInvoiceApi;
import com.pelvitor.adgselfservice.api.ProductRatingApi;
import com.pelvitor.adgselfservice.api.ProfileApi;
import com.pelvitor.adgselfservice.api.UserAddressApi;
import com.pelvitor.adgselfservice.api.UserApi;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.models.Country;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.LocalDatabase;
import com.pelvitor.adgselfservice.models.Order;
import com.pelvitor.adgselfservice.models.PendingInvoice;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.ProductRating;
import com.pelvitor.adgselfservice.models.ProfileData;
import com.pelvitor.adgselfservice.models.User;
import com.pelvitor.adgselfservice.models.UserAddress;
import com.pelvitor.adgselfservice.repositories.CountryRepository;
import com.pelvitor.adgselfservice.repositories.DashboardRepository;
import com.pelvitor.adgselfservice.repositories.OrderRepository;
import com.pelvitor.adgselfservice.repositories.PendingInvoiceRepository;
import com.pelvitor.adgselfservice.repositories.ProductRatingRepository;
import com.pelvitor.adgselfservice.repositories.ProfileRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserAddressRepository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The calls with no screen, run as a logged-in caller would, and the error paths they share.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {
    private static final String TAG = "API_TEST";
    /**
     * Passed wherever a callback must not run; if it does run, fail throws an AssertionError
     * naming which one it was.
     */
    private static final Runnable NEVER_ERROR = () -> fail("the error callback ran");
    private static final Runnable NEVER_SUCCESS = () -> fail("the success callback ran");

    /** Logs in through UserApi.Login and loads the dashboard (the company) as LoginActivity does. */
    @Before
    public void logIn() {
        // A calling activity is set up before any request, because the API calls show their
        // progress and error dialogs during the run.
        TestSupport.callerActivity();
        User user = new User();
        user.email = EMAIL;
        user.password = TestSupport.PASSWORD;
        // Login's success callback chains into loginUser with the user read back from storage.
        // Only that second step sets done, so the company is loaded by the time the next line
        // checks it.
        call(done -> UserApi.Login(user, () -> UserRepository.loginUser(UserRepository.getUser(), done), TAG));
        assertNotNull(UserRepository.getCompany());
    }

    @Test
    public void countries() {
        call(done -> CountryApi.GetAll(done, TAG));
        // The server holds two countries, and GetAll stores both.
        assertEquals(2, Country.read().size());
        // Pages of one: the first replaces the stored countries, the next is added.
        CountryRepository.setLimit(1);
        // With a limit of 1, Get stores only the first page. The count stays 2 while one country
        // is stored.
        call(done -> CountryApi.GetCount(() -> CountryApi.Get(done, TAG), TAG));
        assertEquals(2, CountryRepository.getCount());
        assertEquals(1, Country.read().size());
        // Offset 1 fetches the second page, and it is appended after the first, so the list ends
        // up in server order.
        CountryRepository.setOffset(1);
        call(done -> CountryApi.Get(done, TAG));
        List<Country> countries = Country.read();
        assertEquals("República Dominicana", countries.get(0).country_name);
        assertEquals("Naco", countries.get(0).states.get(0).cities.get(0).sectors.get(1).sector_name);
        assertEquals("Puerto Rico", countries.get(1).country_name);

        // GetById replaces the stored countries with the one requested.
        call(done -> CountryApi.GetById(2, done, NEVER_ERROR, TAG));
        assertEquals(1, Country.read().size());
        assertEquals("Santurce", Country.read().get(0).states.get(0).cities.get(0).sectors.get(0).sector_name);
        // The limit is a static setting on the repository, so it goes back to 20 for the tests
        // that follow.
        CountryRepository.setLimit(20);
    }

    @Test
    public void addresses() {
        // GetCount must finish before Get runs. The stored rows equal the count only because the
        // whole list fits in one page.
        call(done -> UserAddressApi.GetCount(() -> UserAddressApi.Get(done, TAG), TAG));
        int count = UserAddressRepository.getCount();
        assertEquals(count, UserAddress.read().size());
        assertEquals("Calle Duarte #25", UserAddress.read().get(0).address);
        // GetById leaves only address 1 stored, which is the default shipping address.
        call(done -> UserAddressApi.GetById(1, done, NEVER_ERROR, TAG));
        assertEquals(1, UserAddress.read().size());
        assertTrue(UserAddress.read().get(0).default_shipping_address);

        // billing_address is never set here, and the later check expects the server to store it as
        // false.
        UserAddress address = new UserAddress();
        address.name = "Oficina";
        address.phone = "809-555-0199";
        address.address = "Av. Winston Churchill #80";
        address.country_id = 1;
        address.state_id = 1;
        address.city_id = 1;
        address.sector_id = 2;
        address.geolocated = true;
        address.latitude = "18.4712";
        // Insert does not reload the list. The GetCount and Get chain below brings the new row
        // into the stored rows.
        call(done -> UserAddressApi.Insert(address, done, TAG));
        // Once Insert's callback has run, its progress dialog must already be closed.
        assertFalse(progressShowing());
        call(done -> UserAddressApi.GetCount(() -> UserAddressApi.Get(done, TAG), TAG));
        assertEquals(count + 1, UserAddressRepository.getCount());
        assertEquals(count + 1, UserAddress.read().size());
        // The new row comes last in the server's order.
        UserAddress added = last(UserAddress.read());
        assertEquals("Av. Winston Churchill #80", added.address);
        assertEquals(2, added.sector_id);
        assertTrue(added.geolocated);
        assertFalse(added.billing_address);
        // The id must come from the server's numbering, which this check expects to be above 1000.
        assertTrue(added.user_address_id > 1000);
    }

    @Test
    public void orders() {
        // Both orders fit in one page, and the server returns PED-000102 ahead of PED-000101.
        call(done -> OrderApi.GetCount(() -> OrderApi.Get(done, TAG), TAG));
        assertEquals(2, OrderRepository.getCount());
        List<Order> orders = Order.read();
        assertEquals(2, orders.size());
        assertEquals("PED-000102", orders.get(0).order_number);
        assertEquals(645, orders.get(0).order_amount, 0.001);

        // GetById replaces the stored orders with order 101 alone, together with its detail lines.
        call(done -> OrderApi.GetById(101, done, NEVER_ERROR, TAG));
        orders = Order.read();
        assertEquals(1, orders.size());
        assertEquals("Entregado", orders.get(0).order_status);
        assertEquals("Aceite de soya", orders.get(0).details.get(1).product_name);

        call(done -> OrderApi.SendConfirmation(101, done, NEVER_ERROR, TAG));
        // The test server records the mail it sends. The subject must name the order that was
        // confirmed.
        assertTrue(TestSupport.server().lastMail(EMAIL).startsWith("Confirmación del pedido PED-000101"));
    }

    @Test
    public void pendingInvoices() {
        call(done -> PendingInvoiceApi.GetCount(() -> PendingInvoiceApi.Get(done, TAG), TAG));
        assertEquals(2, PendingInvoiceRepository.getCount());
        List<PendingInvoice> invoices = PendingInvoice.read();
        assertEquals(2, invoices.size());
        assertEquals("FAC-2024-0451", invoices.get(0).invoice_number);
        assertEquals(326, invoices.get(0).balance, 0.001);
        // Dates are kept as the strings the server sends.
        assertEquals("2024-06-14", invoices.get(1).expiration_date);
    }

    @Test
    public void profile() {
        // One profile call fills ProfileRepository and also writes ProfileData and the orders into
        // storage, as the checks below read back.
        call(done -> ProfileApi.Get(done, NEVER_ERROR, TAG));
        ProfileData data = ProfileRepository.getProfileData();
        assertEquals("Juan Pérez Rosario", data.customer_name);
        assertEquals(2, data.orders_count);
        assertEquals(2, data.pending_invoices_count);
        // The expected 971 equals 326 + 645, the first invoice's balance and the second invoice's
        // amount as read elsewhere in this class.
        assertEquals(971, data.balance, 0.001);
        assertEquals(EMAIL, ProfileData.read().email);
        assertEquals("PED-000101", ProfileRepository.getOrders().get(1).order_number);
        assertEquals(2, Order.read().size());
        assertEquals(645, ProfileRepository.getPendingInvoices().get(1).amount, 0.001);
    }

    @Test
    public void ratings() {
        // Ratings are fetched per product code, and the count is read before the page so the two
        // can be compared.
        call(done -> ProductRatingApi.GetCount("P0001", () -> ProductRatingApi.Get("P0001", done, TAG), TAG));
        int count = ProductRatingRepository.getCount();
        assertEquals(count, ProductRating.read().size());
        assertEquals("Buen precio", ProductRating.read().get(1).title);

        // GetByUser replaces the stored ratings with the logged-in user's own rating for the
        // product.
        call(done -> ProductRatingApi.GetByUser("P0001", done, NEVER_ERROR, TAG));
        assertEquals(1, ProductRating.read().size());
        assertEquals("Muy resistente", ProductRating.read().get(0).title);

        ProductRating rating = new ProductRating();
        rating.product_code = "P0001";
        rating.rating = 4;
        rating.title = "Buen agarre";
        rating.description = "El mango no resbala.";
        call(done -> ProductRatingApi.Insert(rating, done, TAG));
        assertFalse(progressShowing());
        call(done -> ProductRatingApi.GetCount("P0001", () -> ProductRatingApi.Get("P0001", done, TAG), TAG));
        assertEquals(count + 1, ProductRatingRepository.getCount());
        assertEquals(count + 1, ProductRating.read().size());
        ProductRating added = last(ProductRating.read());
        assertEquals("Buen agarre", added.title);
        assertEquals(4, added.rating);
        // The user name is never set on the inserted rating. The server fills it in from the
        // session.
        assertEquals("Juan Pérez Rosario", added.user_name);
    }

    @Test
    public void favorites() {
        // The favorites are read from a fresh dashboard load each time, so every check sees the
        // server's state and not a cached copy.
        List<String> before = dashboardFavorites();
        call(done -> FavoriteApi.Insert("P0001", done, TAG));
        assertTrue(dashboardFavorites().contains("P0001"));
        call(done -> FavoriteApi.Delete("P0001", done, TAG));
        assertFalse(dashboardFavorites().contains("P0001"));
        // Empty removes every favorite, not just the one added above.
        call(done -> FavoriteApi.Empty(done, TAG));
        assertTrue(dashboardFavorites().isEmpty());
        assertFalse(progressShowing());
        // The stand-in is shared by the run: give the user the favorites back.
        for (String code : before)
            call(done -> FavoriteApi.Insert(code, done, TAG));
    }

    /** The validate branches: "error": true with and without a message, and no "error" key. */
    @Test
    public void errorReplies() throws Exception {
        call(done -> OrderApi.Get(done, TAG));
        int stored = Order.read().size();
        // The counter is a one-element array so that the lambdas can change it.
        int[] errors = {0};
        // This call is not wrapped in call because its success callback must not run. The error
        // dialog is the signal instead, and its title comes from the "error": true branch that
        // carries a message.
        OrderApi.GetById(999, NEVER_SUCCESS, () -> errors[0]++, TAG);
        assertEquals("Datos inválidos!: El pedido no existe.", error());
        assertEquals(1, errors[0]);
        // The error branch keeps what is stored.
        assertEquals(stored, Order.read().size());

        // The handler reads reply[0] on every request, so each step below changes what the server
        // answers. Every answer has status 200 and an exact length.
        String[] reply = {"{\"count\": 5}"};
        // Port 0 lets the system pick a free port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] out = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        try {
            Host.write(new Host("http://127.0.0.1:" + http.getAddress().getPort()));
            // A reply with no "error" key ends in the generic dialog.
            CountryApi.GetCount(NEVER_SUCCESS, TAG);
            assertEquals("Error inesperado!: Ha ocurrido un error inesperado.", error());

            // "error": true without a message also ends in the generic dialog.
            reply[0] = "{\"error\": true}";
            FavoriteApi.Insert("P0001", NEVER_SUCCESS, TAG);
            assertEquals("Error inesperado!: Ha ocurrido un error inesperado.", error());
            assertFalse(progressShowing());

            // A success whose data does not parse calls onError, and closes the progress dialog.
            reply[0] = "{\"error\": false, \"user\": 5, \"data\": 5, \"company\": 5, \"orders\": 5}";
            errors[0] = 0;
            CategoryApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
            CountryApi.GetById(1, NEVER_SUCCESS, () -> errors[0]++, TAG);
            DealApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
            DashboardApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
            ProfileApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
            // All five calls run at once. The test waits until each has reported through onError.
            TestSupport.await(() -> errors[0] == 5);
            // These calls have no error callback, so each one is checked through its dialog, one
            // call at a time, before the next call starts.
            List<Runnable> calls = new ArrayList<>();
            calls.add(() -> UserApi.Login(new User(), NEVER_SUCCESS, TAG));
            calls.add(() -> PasswordApi.GetToken(EMAIL, NEVER_SUCCESS, TAG));
            calls.add(() -> CustomerApi.validateRnc("101", NEVER_SUCCESS, TAG));
            calls.add(() -> CustomerApi.validateLoyaltyCard("101", NEVER_SUCCESS, TAG));
            for (Runnable call : calls) {
                call.run();
                assertTrue(error().startsWith("Error inesperado!"));
                assertFalse(progressShowing());
            }
        } finally {
            // stop(0) closes the server at once, and useServer points Host back at the shared
            // server even if an assertion failed.
            http.stop(0);
            TestSupport.useServer();
        }
    }

    /** With no Host stored, the calls that open a progress dialog close it again. */
    @Test
    public void noHost() {
        // With no Host row, the calls have no address to send to.
        LocalDatabase.deleteAll(Host.class);
        // An empty CartItem is enough, because no request is ever sent.
        CartItem item = new CartItem();
        List<Runnable> calls = new ArrayList<>();
        calls.add(() -> UserApi.Register(new User(), NEVER_SUCCESS, TAG));
        calls.add(() -> UserApi.Login(new User(), NEVER_SUCCESS, TAG));
        calls.add(() -> UserApi.Logout(NEVER_SUCCESS, TAG));
        calls.add(() -> CustomerApi.validateRnc("101", NEVER_SUCCESS, TAG));
        calls.add(() -> CustomerApi.validateLoyaltyCard("101", NEVER_SUCCESS, TAG));
        calls.add(() -> PasswordApi.SendLink(EMAIL, NEVER_SUCCESS, TAG));
        calls.add(() -> PasswordApi.GetToken(EMAIL, NEVER_SUCCESS, TAG));
        calls.add(() -> PasswordApi.Reset(new User(), NEVER_SUCCESS, TAG));
        calls.add(() -> PasswordApi.Change("a", "b", "b", NEVER_SUCCESS, TAG));
        calls.add(() -> FavoriteApi.Insert("P0001", NEVER_SUCCESS, TAG));
        calls.add(() -> FavoriteApi.Delete("P0001", NEVER_SUCCESS, TAG));
        calls.add(() -> FavoriteApi.Empty(NEVER_SUCCESS, TAG));
        calls.add(() -> ProductRatingApi.Insert(new ProductRating(), NEVER_SUCCESS, TAG));
        calls.add(() -> UserAddressApi.Insert(new UserAddress(), NEVER_SUCCESS, TAG));
        calls.add(() -> CartItemApi.Insert(true, 1, "P0001", 1, 1, NEVER_SUCCESS, TAG));
        calls.add(() -> CartItemApi.InsertDeal(1, 1, 1, NEVER_SUCCESS, TAG));
        calls.add(() -> CartItemApi.Delete(true, item, NEVER_SUCCESS, TAG));
        // The check runs right after each call with no wait, so a call must close its dialog
        // before it returns.
        for (Runnable call : calls) {
            call.run();
            assertFalse(progressShowing());
        }
        int[] errors = {0};
        // These two calls report through onError before they return, because the count is checked
        // without waiting.
        CategoryApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
        DashboardApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
        assertEquals(2, errors[0]);
        // Restores the Host that was deleted at the start of this test.
        TestSupport.useServer();
    }

    /** Volley errors: no server at the Host, and a token the server refuses (401). */
    @Test
    public void volleyErrors() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port number that nothing listens on,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Host.write(new Host("http://127.0.0.1:" + port));
        int[] errors = {0};
        // A refused connection shows the connection-error dialog and also runs onError.
        ProfileApi.Get(NEVER_SUCCESS, () -> errors[0]++, TAG);
        assertEquals("Sin conexión!: No se pudo conectar con el servidor. Verifique su conexión a Internet.", error());
        assertEquals(1, errors[0]);

        TestSupport.useServer();
        User user = User.read();
        String token = user.api_token;
        // The server refuses this token, which produces the 401.
        user.api_token = "vencido";
        User.write(user);
        PendingInvoiceApi.GetCount(NEVER_SUCCESS, TAG);
        assertEquals("Sesión inválida!: Su sesión ha expirado o no tiene acceso. Inicie sesión nuevamente.", error());
        // Only the session calls close the session on a 401.
        assertNotNull(User.read());
        // No screen was started, so the 401 did not lead anywhere else.
        assertNull(shadowOf(Repository.getActivity()).getNextStartedActivity());
        // The real token is written back, because the stored user is shared with the tests that
        // follow.
        user.api_token = token;
        User.write(user);
    }

    /** Runs an api call with a callback and waits until the callback has run. */
    private static void call(Consumer<Runnable> api) {
        // Uses an array so that the completion lambda can set the flag.
        boolean[] done = {false};
        api.accept(() -> done[0] = true);
        // Returns only after the callback has run, so any later read sees the call's result.
        TestSupport.await(() -> done[0]);
    }

    private static List<String> dashboardFavorites() {
        // Reloads the dashboard on each call, so the codes reflect the server's current favorites.
        call(done -> DashboardApi.Get(done, NEVER_ERROR, TAG));
        List<String> codes = new ArrayList<>();
        for (Product product : DashboardRepository.getFavorites())
            codes.add(product.product_code);
        return codes;
    }

    private static <T> T last(List<T> rows) {
        // Throws on an empty list; callers use it only after a check that rows exist.
        return rows.get(rows.size() - 1);
    }

    /** Waits for the error dialog, closes it and returns "title: message". */
    private static String error() {
        // Blocks until an error dialog shows its message. The latest dialog is then that error
        // alert.
        String message = TestSupport.awaitErrorMessage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // Dismissed so that the next error() or progressShowing() is not confused by this dialog.
        dialog.dismiss();
        return title.getText() + ": " + message;
    }

    private static boolean progressShowing() {
        // A progress dialog is told apart by its "please wait" text.
        String wait = RuntimeEnvironment.getApplication().getString(R.string.please_wait);
        // The list of shown dialogs includes dismissed ones, so isShowing is checked as well.
        // Dialogs without the standard message view give null and are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && wait.contentEquals(message.getText()))
                return true;
        }
        return false;
    }
}
