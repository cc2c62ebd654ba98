/*
 * Wraps one plain Toast, built in makeText and shown by show.
 */
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the FancyToast library, which no package registry serves. It keeps only what the app
 * calls and shows a plain Toast: the type and the icon flag are ignored.
 */
public class FancyToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int WARNING = 2;

    private final Toast toast;

    private FancyToast(Toast toast) {
        this.toast = toast;
    }

    public static FancyToast makeText(Context context, String message, int duration, int type, boolean showIcon) {
        return new FancyToast(Toast.makeText(context, message, duration));
    }

    public void show() {
        toast.show();
    }
}
