/*
 * Launches whatever activity the merged manifest marks as MAIN/LAUNCHER, prints the texts of its
 * first screen, and then drives a failed login against a backend. The backend is the one named by
 * the backend.url system property, or else the shared BackendServer from TestSupport. The launcher
 * class comes from the package manager's launch intent rather than a fixed class, and an assertion
 * then pins it to LoginActivity. As in TestSupport.openLogin, the Host is written only after the
 * activity is set up. Whatever the screen stored while starting is therefore replaced before the
 * click sends the request.
 */
package com.pelvitor.adgselfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitor.adgselfservice.activities.account.LoginActivity;
import com.pelvitor.adgselfservice.models.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: opens the launcher activity of the merged manifest against the backend
 * at -Dbackend.url (else the in-process stand-in) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIsLoginAndReachesTheBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity declares the MAIN action with
        // the LAUNCHER category, and the next assertion reports that case.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // The component's class name is loaded by reflection and narrowed with asSubclass, which
        // throws ClassCastException if the launcher is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are laid out and can be printed.
        Activity first = Robolectric.buildActivity(type, launch).setup().get();
        // A property that is unset and one set to an empty string both fall back to the local
        // BackendServer.
        String url = System.getProperty("backend.url", "");
        Host.write(new Host(url.isEmpty() ? TestSupport.server().url() : url));

        System.out.println("== " + type.getSimpleName() + " (" + Host.read().local_host + ")");
        print(first.getWindow().getDecorView());
        assertEquals(LoginActivity.class, type);

        TestSupport.type(first, R.id.email_text, TestSupport.EMAIL);
        // The password differs from the one TestSupport logs in with, so the server is expected to
        // refuse the login.
        TestSupport.type(first, R.id.password_text, "incorrecta");
        TestSupport.click(first, R.id.loginBtn);
        // Idles the main looper until an alert dialog other than the please-wait progress dialog
        // shows, and fails after ten seconds.
        String message = TestSupport.awaitErrorMessage();
        System.out.println("== " + message);
        assertEquals("Credenciales incorrectas", message);
    }

    /** Visible texts, or the hint of an empty field, one per line. */
    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole and none of its texts are printed.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with no text prints its hint instead. Any other TextView yields its text
            // even when that text is empty, and the next check then drops it.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println(shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
