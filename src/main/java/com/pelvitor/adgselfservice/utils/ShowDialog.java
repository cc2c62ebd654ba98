/*
 * Shows an error dialog or an image dialog on the activity that Repository holds. When there is no
 * live screen to show an error on, Error only logs it.
 */
package com.pelvitor.adgselfservice.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelvitor.adgselfservice.repositories.Repository;

/**
 * Message and image dialogs on the current activity.
 */
public class ShowDialog extends Repository {

    /**
     * A screen that is already closing cannot show a dialog, so the message is only logged.
     */
    public static void Error(String title, String message) {
        // The title becomes the log tag. String.valueOf turns a null message into "null" instead
        // of failing.
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.e(title, String.valueOf(message));
            return;
        }
        // The Aceptar button has no listener, so it only closes the dialog. Nothing runs after the
        // user reads the message.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    public static void showImage(Bitmap bitmap) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmap);

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(imageView);
        dialog.show();
    }
}
