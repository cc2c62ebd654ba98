/*
 * Robolectric tests that drive the account screens end to end against the shared HTTP server: they
 * type into fields, press buttons, follow the started activities, and read field errors, toasts
 * and error dialogs. The helpers read a layout's error, close the error dialog, check that no
 * screen started, and pull the six-digit code from the last mail. The tests share the server's
 * seeded account, so a test that changes a password either restores it or works on its own user.
 * unusualReplies points the host at a local HttpServer whose reply and status are static fields,
 * and restores the shared server in finally.
 */
package com.pelvitor.adgselfservice;

import static com.pelvitor.adgselfservice.TestSupport.EMAIL;
import static com.pelvitor.adgselfservice.TestSupport.PASSWORD;
import static com.pelvitor.adgselfservice.TestSupport.await;
import static com.pelvitor.adgselfservice.TestSupport.callerActivity;
import static com.pelvitor.adgselfservice.TestSupport.click;
import static com.pelvitor.adgselfservice.TestSupport.next;
import static com.pelvitor.adgselfservice.TestSupport.openLogin;
import static com.pelvitor.adgselfservice.TestSupport.server;
import static com.pelvitor.adgselfservice.TestSupport.settle;
import static com.pelvitor.adgselfservice.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.pelvitor.adgselfservice.activities.ConfirmationCodeActivity;
import com.pelvitor.adgselfservice.activities.account.ForgotPasswordActivity;
import com.pelvitor.adgselfservice.activities.account.LoginActivity;
import com.pelvitor.adgselfservice.activities.account.LoyaltyCardActivity;
import com.pelvitor.adgselfservice.activities.account.RegisterActivity;
import com.pelvitor.adgselfservice.activities.account.RegistrationMethodActivity;
import com.pelvitor.adgselfservice.activities.account.ResetPasswordActivity;
import com.pelvitor.adgselfservice.activities.account.ResetPasswordSuccessActivity;
import com.pelvitor.adgselfservice.activities.account.RncActivity;
import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.api.CustomerApi;
import com.pelvitor.adgselfservice.api.PasswordApi;
import com.pelvitor.adgselfservice.api.UserApi;
import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Customer;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Setting;
import com.pelvitor.adgselfservice.models.User;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.ConfirmationCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, register by RNC and by loyalty card, forgot password, session calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Returns null when the layout shows no error, so a test can assert with assertNull that a
     * correction cleared it.
     */
    private static String fieldError(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** The error dialog's message; the dialog is closed so the next one can be told apart. */
    private static String dialog() {
        String message = TestSupport.awaitErrorMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Fails if a screen was started (the camera permission request names none). */
    private static void stays(Activity activity) {
        // Reads every intent started since the last read. Any intent that names a component fails
        // the test.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNull(i.getComponent());
    }

    /** The confirmation code of the last mail to email. */
    private static String mailedCode(String email) {
        // Exactly six digits must follow the phrase. find() fails the test when the last mail
        // holds no code.
        Matcher m = Pattern.compile("confirmación es: (\\d{6})").matcher(server().lastMail(email));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Types a wrong code (stays, "Código inválido"), then the mailed one; returns the next screen. */
    private static <T extends Activity> T confirmCode(Activity from, String email, Class<T> then) {
        ConfirmationCodeActivity confirm = next(from, ConfirmationCodeActivity.class);
        String code = mailedCode(email);
        // Only the last digit is changed, to 1 if it was 0 and to 0 otherwise. For example, 482150
        // becomes 482151 and 482157 becomes 482150. The wrong code always differs from the real
        // one and still has six digits.
        type(confirm, R.id.code_text, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        click(confirm, R.id.confirmBtn);
        // The wrong code must be rejected on the screen itself, and stays proves that no next
        // screen opened.
        assertEquals("Código inválido", fieldError(confirm, R.id.code_layout));
        stays(confirm);
        type(confirm, R.id.code_text, code);
        click(confirm, R.id.confirmBtn);
        return next(confirm, then);
    }

    /**
     * Only the email and password are filled, which is what a login reads.
     */
    private static User user(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        return user;
    }

    @Test
    public void loginOpensDashboardWithStoredSession() {
        // Company and Setting are deleted first, so the asserts below prove that this login's
        // dashboard load stored them again.
        callerActivity();
        Company.deleteAll();
        Setting.deleteAll();
        DashActivity dash = TestSupport.login();
        assertFalse(dash.isFinishing());
        User user = UserRepository.getUser();
        assertEquals(EMAIL, user.email);
        assertEquals(1, user.user_id);
        // A non-empty token shows that the stored user came from the server's reply, not from the
        // typed fields.
        assertFalse(user.api_token.isEmpty());
        assertEquals("C0001", Customer.read().customer_code);
        assertEquals("Ferrecolmado Los Almendros", UserRepository.getCompany().company_name);
        assertEquals(1, UserRepository.getSetting().price_to_use_in_orders);
    }

    @Test
    public void loginShowsFieldErrorsAndServerMessage() {
        LoginActivity login = openLogin();
        // With both fields empty, both errors appear at once and no request is sent.
        click(login, R.id.loginBtn);
        assertEquals("Email requerido", fieldError(login, R.id.email_layout));
        assertEquals("Contraseña requerida", fieldError(login, R.id.password_layout));

        type(login, R.id.email_text, "juan.perez@");
        type(login, R.id.password_text, "otra");
        click(login, R.id.loginBtn);
        assertEquals("Email inválido", fieldError(login, R.id.email_layout));
        // A non-empty password clears its error even though it is wrong. Only the server can
        // reject it.
        assertNull(fieldError(login, R.id.password_layout));

        type(login, R.id.email_text, EMAIL);
        click(login, R.id.loginBtn);
        assertNull(fieldError(login, R.id.email_layout));
        // Once the email is valid the request is sent, and the server's message reaches the
        // dialog.
        assertEquals("Credenciales incorrectas", dialog());
        stays(login);
    }

    @Test
    public void registerByRncWithItsErrors() {
        LoginActivity login = openLogin();
        click(login, R.id.registerBtn);
        RegistrationMethodActivity method = next(login, RegistrationMethodActivity.class);
        click(method, R.id.rncBtn);
        RncActivity rnc = next(method, RncActivity.class);

        // An empty RNC is rejected before any request.
        click(rnc, R.id.rncBtn);
        assertEquals("RNC requerido", fieldError(rnc, R.id.rnc_layout));
        type(rnc, R.id.rnc_text, "99999999999");
        click(rnc, R.id.rncBtn);
        // An unknown RNC returns the server's message, and the screen stays so it can be typed
        // again.
        assertEquals("No existe un cliente con ese RNC/Cédula.", dialog());
        type(rnc, R.id.rnc_text, "40298765432");
        click(rnc, R.id.rncBtn);

        // The known RNC mails a code to that customer's address, and the register screen opens
        // only after the right code.
        RegisterActivity register = confirmCode(rnc, "maria.santos@example.com", RegisterActivity.class);
        TextView message = register.findViewById(R.id.messageTxt);
        // The welcome text fills in after a request, so the test waits for it instead of reading
        // it at once.
        await(() -> message.getText().length() > 0);
        assertEquals("Bienvenido María Altagracia Santos, regístrate para continuar.", message.getText().toString());
        assertEquals("maria.santos@example.com", ((TextView) register.findViewById(R.id.email_text)).getText().toString());

        type(register, R.id.password_text, "maria123");
        type(register, R.id.password_confirmation_text, "maria124");
        click(register, R.id.registerBtn);
        // A mismatch is caught on the screen with a toast, without a request.
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        type(register, R.id.password_confirmation_text, "maria123");
        click(register, R.id.registerBtn);
        next(register, DashActivity.class);
        assertEquals("maria.santos@example.com", UserRepository.getUser().email);
        // The new user carries the customer code of the RNC typed earlier.
        assertEquals("C0002", UserRepository.getUser().customer_code);
    }

    @Test
    public void registerByLoyaltyCardTypedOrScanned() {
        LoginActivity login = openLogin();
        click(login, R.id.registerBtn);
        RegistrationMethodActivity method = next(login, RegistrationMethodActivity.class);
        click(method, R.id.loyaltyCardBtn);
        LoyaltyCardActivity loyalty = next(method, LoyaltyCardActivity.class);

        // The scan button opens a dialog with the camera surface, and its exit button closes it
        // again.
        click(loyalty, R.id.btnQrCode);
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.isShowing());
        assertNotNull(scanner.findViewById(R.id.surfaceView));
        scanner.findViewById(R.id.exitBtn).performClick();
        assertFalse(scanner.isShowing());

        type(loyalty, R.id.loyalty_card_text, "7700009999");
        click(loyalty, R.id.validateBtn);
        // An unknown card shows the server's message.
        assertEquals("No existe un cliente con esa tarjeta preferencial.", dialog());
        type(loyalty, R.id.loyalty_card_text, "7700001003");
        click(loyalty, R.id.validateBtn);
        ConfirmationCodeActivity confirm = next(loyalty, ConfirmationCodeActivity.class);
        assertFalse(confirm.isFinishing());
        // The card's customer is stored before the code screen. The test ends once the code is
        // mailed and does not register.
        assertEquals("C0003", Customer.read().customer_code);
        mailedCode("compras.valdez@example.com");
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        // An own user, so the seeded one keeps its password for the other tests
        callerActivity();
        // The user is registered through the api directly, so its password can change freely.
        User newUser = user("olvido@example.com", "vieja123");
        newUser.password_confirmation = "vieja123";
        newUser.customer_code = "C0003";
        newUser.name = "Olvido";
        AtomicInteger ran = new AtomicInteger();
        UserApi.Register(newUser, ran::incrementAndGet, "T");
        // Register runs its callback once on success, which brings the counter to 1.
        await(() -> ran.get() == 1);

        LoginActivity login = openLogin();
        click(login, R.id.forgotPasswordBtn);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        click(forgot, R.id.resetBtn);
        assertEquals("Email requerido", fieldError(forgot, R.id.email_layout));
        type(forgot, R.id.email_text, "olvido@");
        click(forgot, R.id.resetBtn);
        assertEquals("Email inválido", fieldError(forgot, R.id.email_layout));
        type(forgot, R.id.email_text, "nadie@example.com");
        click(forgot, R.id.resetBtn);
        // An unknown email gets the server's message, and no code is sent.
        assertEquals("No existe un usuario con ese correo.", dialog());
        type(forgot, R.id.email_text, "olvido@example.com");
        click(forgot, R.id.resetBtn);

        // The code goes to the typed address, and the right code opens the reset screen with that
        // email filled in.
        ResetPasswordActivity reset = confirmCode(forgot, "olvido@example.com", ResetPasswordActivity.class);
        TextView email = reset.findViewById(R.id.email_text);
        await(() -> email.getText().length() > 0);
        assertEquals("olvido@example.com", email.getText().toString());
        type(reset, R.id.password_text, "nueva456");
        type(reset, R.id.password_confirmation_text, "nueva456");
        click(reset, R.id.resetBtn);
        next(reset, ResetPasswordSuccessActivity.class);

        AppCompatActivity caller = callerActivity();
        // The old password must now fail and the new one log in, which brings the counter to 2.
        UserApi.Login(user("olvido@example.com", "vieja123"), ran::incrementAndGet, "T");
        assertEquals("Credenciales incorrectas", dialog());
        UserApi.Login(user("olvido@example.com", "nueva456"), ran::incrementAndGet, "T");
        await(() -> ran.get() == 2);
        assertEquals("olvido@example.com", UserRepository.getUser().email);
        // A login through the api directly leaves the calling screen open.
        assertFalse(caller.isFinishing());
    }

    @Test
    public void passwordChangeAndLink() {
        TestSupport.login();
        callerActivity();
        AtomicInteger ran = new AtomicInteger();
        PasswordApi.Change("mala", "clave456", "clave456", ran::incrementAndGet, "T");
        // A wrong current password shows the server's message, and the callback does not run.
        assertEquals("La contraseña actual no es correcta.", dialog());
        PasswordApi.Change(PASSWORD, "clave456", "clave456", ran::incrementAndGet, "T");
        await(() -> ran.get() == 1);
        // Only the changed password is now the current one; this puts the seeded one back
        PasswordApi.Change("clave456", PASSWORD, PASSWORD, ran::incrementAndGet, "T");
        await(() -> ran.get() == 2);

        // SendLink mails a reset link that carries the email and a token.
        PasswordApi.SendLink(EMAIL, ran::incrementAndGet, "T");
        await(() -> ran.get() == 3);
        assertTrue(server().lastMail(EMAIL).contains("/password/reset?email=" + EMAIL + "&token="));
    }

    @Test
    public void sessionCheckAndLogout() {
        TestSupport.login();
        AppCompatActivity caller = callerActivity();
        // The counters: index 0 is the same-user callback, 1 the other-user one, and 2 the refused
        // one.
        int[] ran = new int[3];
        Runnable same = () -> ran[0]++, other = () -> ran[1]++, refused = () -> ran[2]++;
        UserApi.CheckSession(same, other, refused, "T");
        await(() -> ran[0] == 1);

        User stored = UserRepository.getUser();
        // The stored id no longer matches the token's user, so CheckSession runs the other-user
        // callback.
        stored.user_id = 99;
        User.write(stored);
        UserApi.CheckSession(same, other, refused, "T");
        await(() -> ran[1] == 1);

        UserApi.Logout(same, "T");
        // Logout runs its callback once, bringing the same-user count to 2, and the token stops
        // being accepted.
        await(() -> ran[0] == 2);
        // The token is refused now: a call without closeSession only tells, the session check ends it
        PasswordApi.Change(PASSWORD, PASSWORD, PASSWORD, same, "T");
        assertEquals("Su sesión ha expirado o no tiene acceso. Inicie sesión nuevamente.", dialog());
        // The session survives the refused call, because that call does not close sessions.
        assertEquals(EMAIL, UserRepository.getUser().email);
        UserApi.CheckSession(same, other, refused, "T");
        // Here the refused token deletes the stored user, starts the login screen and finishes the
        // caller.
        await(() -> ran[2] == 1);
        assertNull(UserRepository.getUser());
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(caller.isFinishing());
        // The same-user callback did not run again after logout.
        assertEquals(2, ran[0]);
    }

    /**
     * Read by the fake server's handler on its own thread. Each step sets them before it makes its
     * call.
     */
    private static String reply;
    private static int status;

    /** Replies the stand-in never gives: no "error" key, error without message, a server error. */
    @Test
    public void unusualReplies() throws Exception {
        // Port 0 lets the system pick a free port, which the host written below then uses.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        fake.start();
        try {
            callerActivity();
            Host.write(new Host("http://127.0.0.1:" + fake.getAddress().getPort()));
            AtomicInteger ran = new AtomicInteger();
            status = 200;

            // A reply with no "error" key counts as a failed send, and onSent does not run.
            reply = "{}";
            ConfirmationCode.sendConfirmationMail("a@example.com", ran::incrementAndGet, ran::incrementAndGet);
            assertEquals("No se pudo enviar el código.", dialog());
            reply = "{\"error\":true,\"message\":\"Correo rechazado\"}";
            ConfirmationCode.sendConfirmationMail("a@example.com", ran::incrementAndGet, ran::incrementAndGet);
            assertEquals("Correo rechazado", dialog());

            reply = "{}";
            // An empty reply to the RNC check shows only the generic message.
            CustomerApi.validateRnc("1", ran::incrementAndGet, "T");
            assertEquals("Ha ocurrido un error inesperado.", dialog());

            // A reply with a user and no "error" key logs in. This is the only call in the test
            // that raises the counter.
            reply = "{\"user\":{\"user_id\":7,\"email\":\"a@example.com\",\"api_token\":\"t7\"}}";
            UserApi.Login(user("a@example.com", "x"), ran::incrementAndGet, "T");
            await(() -> ran.get() == 1);
            assertEquals(7, UserRepository.getUser().user_id);
            reply = "{\"error\":true}";
            UserApi.Login(user("a@example.com", "x"), ran::incrementAndGet, "T");
            assertEquals("Ha ocurrido un error inesperado.", dialog());
            reply = "{}";
            UserApi.Logout(ran::incrementAndGet, "T");
            assertEquals("Ha ocurrido un error inesperado.", dialog());

            int[] session = new int[3];
            // "error" false without a user runs the other-user callback.
            reply = "{\"error\":false}";
            UserApi.CheckSession(() -> session[0]++, () -> session[1]++, () -> session[2]++, "T");
            await(() -> session[1] == 1);
            // A refusal with a message shows that message and runs the refused callback once.
            reply = "{\"error\":true,\"message\":\"Sin sesión\"}";
            UserApi.CheckSession(() -> session[0]++, () -> session[1]++, () -> session[2]++, "T");
            assertEquals("Sin sesión", dialog());
            assertEquals(1, session[2]);
            reply = "{\"error\":false}";
            PasswordApi.GetToken("a@example.com", ran::incrementAndGet, "T");
            // The missing token key shows the JSON lookup's own message. The user is null here
            // because the refused check above cleared it.
            assertEquals("No value for token", dialog());
            assertNull(UserRepository.getUser());

            // A 500 status becomes a ServerError, so the body's message gets the status added.
            status = 500;
            reply = "{\"error\":true,\"message\":\"Caída\"}";
            PasswordApi.SendLink("a@example.com", ran::incrementAndGet, "T");
            assertEquals("Caída (código 500)", dialog());
            // Late callbacks get to run before the final count, which proves that no failed call
            // ran its success callback.
            settle();
            assertEquals(1, ran.get());
            assertEquals(0, session[0]);
        } finally {
            // The fake server stops at once, and useServer points the host back at the shared
            // server for the other tests.
            fake.stop(0);
            TestSupport.useServer();
        }
    }
}
