/*
 * Static base that the api and helper classes extend to share one current activity, the Volley
 * queue holder and a single progress dialog. Each screen registers itself with setActivity, and
 * every other method here then works through that activity. So setActivity must run before
 * openActivity, setPermissions or showProgressDialog. Otherwise they work on a null activity. The
 * setActivity step also stores a default host the first time, before any request is built.
 */
package com.pelvitor.adgselfservice.repositories;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.utils.Connectivity;
import com.pelvitor.adgselfservice.volley.BaseVolley;

/**
 * Base of the api classes and helpers: keeps the current activity, the Volley queue field and the
 * progress dialog shared by every request.
 */
public class Repository {
    /**
     * Request code handed to requestPermissions. The permission result is reported to the activity
     * under this number.
     */
    private static final int CAMERA_REQUEST = 100;
    /**
     * Replaced by each screen that starts, so dialogs, intents and the queue's context always come
     * from the latest screen.
     */
    private static AppCompatActivity activity;
    private static AlertDialog progressDialog;

    /**
     * Subclasses assign a new BaseVolley before queuing a request. BaseVolley keeps one queue per
     * application context, so this does not create a queue on every call.
     */
    protected static BaseVolley baseVolley;

    /**
     * Every screen calls this when it starts. On the first start the host is stored from the
     * local_host setting, so the api classes always find one.
     */
    public static void setActivity(AppCompatActivity activity) {
        Repository.activity = activity;
        // A host that is already stored is never overwritten, so a host written at run time
        // survives later screen starts.
        if (Host.read() == null) {
            Host.write(new Host(activity.getString(R.string.local_host)));
        }
    }

    public static AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * Asks for the camera (barcode scanner) when it is not granted yet.
     */
    public static void setPermissions() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    /**
     * Same as the three-argument form with no extras.
     */
    public static void openActivity(Class<?> c, boolean finish) {
        openActivity(c, finish, null);
    }

    /**
     * Starts c from the current activity, with the extras when given, and closes the current one
     * when finish is true.
     */
    public static void openActivity(Class<?> c, boolean finish, Bundle extras) {
        Intent intent = new Intent(activity, c);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (finish) {
            // The next screen is started before this one finishes, so the app always has a screen
            // to show.
            activity.finish();
        }
    }

    /**
     * Drops every queued request with this tag. Nothing happens while no queue exists yet or when
     * the tag is null.
     */
    public static void CancelQueue(String tag) {
        BaseVolley.cancelAll(tag);
    }

    /**
     * Runs work when a network is available; otherwise the connectivity snackbar shows and
     * otherwise runs.
     */
    public static void doNetworkWork(Runnable work, Runnable otherwise) {
        Connectivity.isNetworkAvailable(true, work, otherwise);
    }

    /**
     * Only one progress dialog is open at a time: a new one replaces the one showing.
     */
    public static void showProgressDialog(String title, String message) {
        // The old dialog is closed first. Otherwise it would keep showing with no reference left
        // to dismiss it.
        hideProgressDialog();
        // The dialog cannot be cancelled by the user, so only hideProgressDialog closes it. Every
        // request path must call hideProgressDialog on success and on error.
        progressDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .create();
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so repeated hide calls do
        // nothing.
        progressDialog = null;
    }
}
