/*
 * Checks on a background thread for an active network that has a Wi-Fi, cellular, Ethernet or
 * Bluetooth transport, then runs the matching callback on the UI thread. With no network and
 * showDialog true, showSnackBar puts a custom view into a snackbar with no timeout, pinned to the
 * top of the activity's content. The check and the snackbar both reach the activity through
 * Repository's getActivity.
 */
package com.pelvitor.adgselfservice.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connectivity extends Repository {

    /**
     * Same check, with nothing to run when there is no network.
     */
    public static void isNetworkAvailable(boolean showDialog, Runnable callBack) {
        isNetworkAvailable(showDialog, callBack, null);
    }

    /**
     * callBack runs when a network is available. Otherwise the snackbar is shown or a log line is
     * written, then noNetworkCallBack runs. Either callback may be null. Each call creates its own
     * single-thread executor.
     */
    public static void isNetworkAvailable(boolean showDialog, Runnable callBack, Runnable noNetworkCallBack) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        service.execute(() -> {
            // The check runs off the UI thread, and the results go back through runOnUiThread so
            // that callbacks can touch views.
            if (isNetworkAvailable()) {
                getActivity().runOnUiThread(() -> {
                    if (callBack != null)
                        callBack.run();
                });
            } else {
                getActivity().runOnUiThread(() -> {
                    // With showDialog false only a log line is written, and the user sees nothing.
                    if (showDialog) {
                        showSnackBar();
                    } else {
                        Log.e("Sin conexión", "No existe conexión a Internet o Plan de datos para el dispositivo.");
                    }

                    if (noNetworkCallBack != null)
                        noNetworkCallBack.run();
                });
            }

            handler.post(() -> {
            });
        });
        // The thread ends once the check has run.
        service.shutdown();
    }

    /**
     * Returns false when there is no active network or no capabilities for it, and true when any
     * one of the four listed transports is present.
     */
    private static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        Network activeNetwork = connectivityManager.getActiveNetwork();

        if (activeNetwork == null)
            return false;

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

        return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    public static void showSnackBar() {
        try {
            // The text is empty because the custom view supplies the content; with no timeout it
            // stays until the close button dismisses it.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "", BaseTransientBottomBar.LENGTH_INDEFINITE);
            View layout = snackbar.getView();
            // Transparent, so only the custom view's own background shows.
            layout.setBackgroundColor(Color.TRANSPARENT);

            // The cast holds when the snackbar sits in a FrameLayout such as the content view; any
            // exception in these steps is caught below, printed, and no snackbar is shown.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.gravity = Gravity.TOP;

            layout.setLayoutParams(params);

            View customSnackView = getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.connectivity_snackbar_view, getActivity().findViewById(R.id.parent_layout), false);

            ImageButton closeBtn = customSnackView.findViewById(R.id.closeBtn);

            closeBtn.setOnClickListener(v -> snackbar.dismiss());

            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            // Padding removed so the custom view fills the bar edge to edge.
            snackbarLayout.setPadding(0, 0, 0, 0);

            // A view can have only one parent, and addView throws if it already has one.
            if (customSnackView.getParent() != null)
                ((ViewGroup) customSnackView.getParent()).removeView(customSnackView);

            // Index 0 places it before the bar's default content view.
            snackbarLayout.addView(customSnackView, 0);

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
