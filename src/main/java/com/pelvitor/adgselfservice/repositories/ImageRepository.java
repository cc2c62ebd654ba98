/*
 * Turns a Base64 string into a Bitmap. Base64.decode throws on malformed input, and BitmapFactory
 * returns null when the bytes are not a decodable image.
 */
package com.pelvitor.adgselfservice.repositories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the Base64 images the server sends with products and cart items.
 */
public class ImageRepository {

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
