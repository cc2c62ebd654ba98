/*
 * Formats numbers as text with US symbols, so the decimal separator is always a dot and the
 * thousands separator is a comma, whatever the device's locale. It also adds a strike-through to a
 * text view.
 */
package com.pelvitor.adgselfservice.utils;

import android.graphics.Paint;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats for quantities and amounts, always with a dot as decimal separator.
 */
public class StringUtils {

    /**
     * At most two decimals and no trailing zeros: 3.0 gives "3", 2.50 gives "2.5".
     */
    public static String DecimalWithoutZeros(double value) {
        // For example, 1234.567 rounds to "1234.57" with no grouping, and 0.0 gives "0". A new
        // formatter is built on each call.
        return new java.text.DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Thousands separator and two decimals: 1234.5 gives "1,234.50".
     */
    public static String DecimalFormat(double value) {
        return new java.text.DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static void addStrikeThru(TextView textView) {
        // The OR keeps the view's other paint flags and only adds the strike-through.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
