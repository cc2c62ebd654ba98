/*
 * Loads bitmaps from external storage, app assets, content URIs, byte arrays or URLs, and converts
 * or rescales them. The storage lookups list a directory and match fileName plus one of six fixed
 * extensions (jpg, png, jpeg in lower or upper case), then decode the match with BitmapFactory.
 * Helpers that need a context get it from Repository's getActivity. getImageFromUrl alone works on
 * another thread; the others read and decode on the caller's thread.
 */
package com.pelvitor.adgselfservice.utils;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.pelvitor.adgselfservice.repositories.Repository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils extends Repository {

    /**
     * path is relative to the external storage root; a missing directory leaves target unchanged,
     * and only the first match is decoded because found skips the rest.
     */
    public static void getImageFromSD(String path, String fileName, ImageView target) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);

        if (dir.exists()) {
            String[] files = dir.list();

            // null when path is a plain file or cannot be read.
            if (files == null)
                return;

            boolean found = false;

            for (String file : files) {
                // The name and extension must match exactly.
                if (!found && (file.equals(fileName + ".jpg") || file.equals(fileName + ".png") ||
                        file.equals(fileName + ".PNG") || file.equals(fileName + ".JPG") || file.equals(fileName + ".jpeg") ||
                        file.equals(fileName + ".JPEG"))) {
                    // decodeFile returns null for a file it cannot decode, which clears the image
                    // in target.
                    Bitmap myBitmap = BitmapFactory.decodeFile(dir.getPath() + "/" + file);
                    target.setImageBitmap(myBitmap);

                    found = true;
                }
            }
        }
    }

    /**
     * Returns the first match in listing order, which is not sorted. Returns null when the
     * directory is missing or cannot be listed, or nothing matches.
     */
    public static Bitmap getImageFromSD(String path, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);

        if (!dir.exists())
            return null;

        String[] files = dir.list();

        if (files == null)
            return null;

        for (String file : files) {
            if (file.equals(fileName + ".jpg") || file.equals(fileName + ".png") ||
                    file.equals(fileName + ".PNG") || file.equals(fileName + ".JPG") || file.equals(fileName + ".jpeg") ||
                    file.equals(fileName + ".JPEG")) {
                return BitmapFactory.decodeFile(dir.getPath() + "/" + file);
            }
        }

        return null;
    }

    /**
     * Unlike getImageFromSD, path is used as given, not under external storage, and every matching
     * file gets its own showImage call, so fileName.jpg and fileName.png both present give two.
     */
    public static void show(String path, String fileName) {
        if (path == null || path.isEmpty())
            return;

        if (fileName == null || fileName.isEmpty())
            return;

        File dir = new File(path);

        if (dir.exists()) {
            String[] files = dir.list();

            if (files == null)
                return;

            for (String file : files) {
                if (file.equals(fileName + ".jpg") || file.equals(fileName + ".png") || file.equals(fileName + ".jpeg") ||
                        file.equals(fileName + ".JPG") || file.equals(fileName + ".PNG") || file.equals(fileName + ".JPEG")) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(dir.getPath() + "/" + file);
                    ShowDialog.showImage(myBitmap);
                }
            }
        }
    }

    /**
     * Height scales by the same ratio: a 400 by 300 bitmap to width 200 gives ratio 0.5 and 200 by
     * 150. The false flag turns off filtering.
     */
    public static Bitmap scaleImageToWidth(Bitmap bitmap, int newWidth) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        float scaleRatio = newWidth / (float) oldWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);

        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, false);
    }

    /**
     * Returns null when the asset cannot be opened or decoded, and the error is printed.
     */
    public static Bitmap getImageFromAssetsFile(String imagename) {
        AssetManager am = getActivity().getResources().getAssets();
        InputStream stream = null;
        Bitmap image = null;

        try {
            stream = am.open(imagename);
            image = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public static Bitmap getFromByteArray(byte[] image) {
        // Returns null for data BitmapFactory cannot decode; a null array throws on image.length.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100; JPEG has no alpha channel, so transparency is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    /**
     * Opens the URI read-only through the activity's ContentResolver and returns null when it
     * cannot be opened.
     */
    public static Bitmap uriToBitmap(Uri selectedFileUri) {
        try {
            ContentResolver contentResolver = getActivity().getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor =
                    contentResolver.openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            parcelFileDescriptor.close();

            return image;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }


    /**
     * Each call starts a new thread for the download and decode; exceptions are only printed, and
     * a stream that cannot be decoded sets null, which clears the view.
     */
    public static void getImageFromUrl(ImageView img, String url) {
        new Thread(() -> {
            try (InputStream stream = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // Views may only be touched on the UI thread
                img.post(() -> img.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
