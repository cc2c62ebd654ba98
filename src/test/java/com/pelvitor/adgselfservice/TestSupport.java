/*
 * Holds the steps the Robolectric tests share. One BackendServer is started lazily for the whole
 * run. A polling await idles the main looper until a condition holds, next follows the intents an
 * activity started, and login goes through the real LoginActivity. Tests write the server's
 * address into Host with useServer before any request is sent. They then take screens in order
 * with next, which consumes each started intent it returns.
 */
package com.pelvitor.adgselfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.activities.account.LoginActivity;
import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.repositories.Repository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Shared steps of the tests: the backend stand-in, waiting on the main looper, following started
 * screens and logging in through the app's own LoginActivity.
 */
public final class TestSupport {
    public static final String EMAIL = "juan.perez@example.com";
    public static final String PASSWORD = "clave123";

    /**
     * Started once on first use and never stopped here, so all tests in one JVM share the same
     * server and its data.
     */
    private static BackendServer server;

    private TestSupport() {
    }

    /** One stand-in for the whole run; tests read ids from its replies rather than its state. */
    public static synchronized BackendServer server() {
        // The method is synchronized, so concurrent first callers still start only one server.
        if (server == null) server = BackendServer.start(0);
        return server;
    }

    /** Points the stored Host (the app's setting) at the stand-in on this machine. */
    public static void useServer() {
        Host.write(new Host(server().url()));
    }

    /** Runs the main looper until done holds, or fails after ten seconds. */
    public static void await(BooleanSupplier done) {
        // Work posted to the main looper runs only inside idle(). The loop therefore idles,
        // checks, and then sleeps 10 ms so network threads can progress, for at most 10000 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met right at the
            // deadline still passes.
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets requests in flight finish and their callbacks run. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        // await serves here as a timer that keeps idling the looper for 400 ms, so the callbacks
        // of requests answering in that window also run.
        await(() -> System.currentTimeMillis() > end);
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits for from to start a screen of the given type, then creates and resumes it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] intent = new Intent[1];
        // The camera permission request is started too; it names no screen.
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        // Fails when the next screen with a component is of another type, for example when a login
        // lands somewhere else.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // The screen is built from the started intent itself, so the extras it carries reach the
        // new activity.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The launcher screen, with the Host it stored pointed at the stand-in. */
    public static LoginActivity openLogin() {
        LoginActivity login = open(LoginActivity.class);
        // The Host is written after setup, so it replaces whatever LoginActivity stored while
        // starting.
        useServer();
        return login;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in through LoginActivity and returns the dashboard it opens. */
    public static DashActivity login() {
        LoginActivity login = openLogin();
        type(login, R.id.email_text, EMAIL);
        type(login, R.id.password_text, PASSWORD);
        click(login, R.id.loginBtn);
        DashActivity dash = next(login, DashActivity.class);
        // settle gives the dashboard's first requests time to answer before the caller inspects
        // it.
        settle();
        return dash;
    }

    /** Waits for the app's ShowDialog.Error (not the progress dialog) and returns its message. */
    public static String awaitErrorMessage() {
        // The progress dialog is an AlertDialog too, and its message is the please_wait string.
        // Dialogs whose message equals that string are therefore skipped.
        String wait = RuntimeEnvironment.getApplication().getString(R.string.please_wait);
        TextView[] message = new TextView[1];
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && (message[0] = ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) != null
                && !wait.contentEquals(message[0].getText()));
        return message[0].getText().toString();
    }

    public static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // An id missing from the layout counts as not visible. Only the view's own flag is read,
        // not its parents'.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The screen api calls without one of their own run from, as a caller would set it. */
    public static AppCompatActivity callerActivity() {
        // A bare AppCompatActivity becomes Repository's activity, so calls that need a window run
        // against this one.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Repository.setActivity(activity);
        useServer();
        return activity;
    }
}
