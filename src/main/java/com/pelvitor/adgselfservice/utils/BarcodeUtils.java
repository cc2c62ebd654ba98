/*
 * Turns text into a QR code or a CODE_128 barcode drawn in the caller's color on transparent
 * pixels, and either places it in an ImageView or passes it to ShowDialog.showImage. QR size comes
 * from getDimension, which reads the screen through Repository's getActivity. Barcodes use a fixed
 * 600 by 300 request. Exceptions inside the try blocks are logged, and the target is left as it
 * was.
 */
package com.pelvitor.adgselfservice.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.shashank.sony.fancytoastlib.FancyToast;

public class BarcodeUtils extends Repository {

    /**
     * Three quarters of the shorter screen side, truncated: a 1080 by 2400 display gives 1080 * 3
     * / 4 = 810 pixels.
     */
    private static int getDimension() {
        WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        int height = point.y;

        return Math.min(width, height) * 3 / 4;
    }

    public static void GenerateQrCode(ImageView img, String text, int color) {

        // Null or empty text shows a warning toast and leaves the ImageView unchanged.
        if (TextUtils.isEmpty(text)) {
            FancyToast.makeText(getActivity(), "Código inválido", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
            return;
        }

        QRGEncoder qrgEncoder = new QRGEncoder(text, null, QRGContents.Type.TEXT, getDimension());
        // One color slot is transparent, so only the other one, in the given color, shows over
        // whatever lies behind the image.
        qrgEncoder.setColorBlack(Color.TRANSPARENT);
        qrgEncoder.setColorWhite(color);

        try {
            img.setImageBitmap(qrgEncoder.getBitmap());
        } catch (Exception e) {
            Log.e("GenerateQrCode", e.toString());
        }
    }

    /**
     * Same encoding as GenerateQrCode, but the bitmap goes to a dialog instead of a view.
     */
    public static void ShowQrCode(String text, int color) {
        if (TextUtils.isEmpty(text)) {
            FancyToast.makeText(getActivity(), "Código inválido", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
            return;
        }

        QRGEncoder qrgEncoder = new QRGEncoder(text, null, QRGContents.Type.TEXT, getDimension());
        qrgEncoder.setColorBlack(Color.TRANSPARENT);
        qrgEncoder.setColorWhite(color);

        try {
            ShowDialog.showImage(qrgEncoder.getBitmap());
        } catch (Exception e) {
            Log.e("GenerateQrCode", e.toString());
        }
    }

    /**
     * There is no empty-text check here; an exception from encode, such as for characters CODE_128
     * cannot hold, is logged and the view keeps its old image.
     */
    public static void GenerateBarcode(ImageView img, String text, int color) {
        MultiFormatWriter writer = new MultiFormatWriter();

        try {
            // 600 by 300 is a requested size; the matrix can come back larger when the code needs
            // more modules, so the bitmap takes the matrix's own size.
            BitMatrix matrix = writer.encode(text, BarcodeFormat.CODE_128, 600, 300);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);

            // Bars in the given color on a transparent background
            for (int i = 0; i < matrix.getWidth(); i++) {
                for (int j = 0; j < matrix.getHeight(); j++) {
                    // One setPixel call per pixel, 180,000 calls at 600 by 300.
                    bitmap.setPixel(i, j, matrix.get(i, j) ? color : Color.TRANSPARENT);
                }
            }

            img.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("GenerateBarCode", e.toString());
        }
    }

    /**
     * Same drawing as GenerateBarcode, but the bitmap is shown in a dialog.
     */
    public static void ShowBarcode(String text, int color) {
        MultiFormatWriter writer = new MultiFormatWriter();

        try {
            BitMatrix matrix = writer.encode(text, BarcodeFormat.CODE_128, 600, 300);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);

            for (int i = 0; i < matrix.getWidth(); i++) {
                for (int j = 0; j < matrix.getHeight(); j++) {
                    bitmap.setPixel(i, j, matrix.get(i, j) ? color : Color.TRANSPARENT);
                }
            }

            ShowDialog.showImage(bitmap);
        } catch (Exception e) {
            Log.e("GenerateBarCode", e.toString());
        }
    }

}
