/*
 * Shows a dialog with a live camera preview, decodes barcodes of any format from it, and hands the
 * first decoded value back through a callback. scan builds the dialog and calls initialize, which
 * creates the detector and camera source. initialize starts the camera once the preview surface
 * exists, asking for the camera permission if it is missing, and wires the processor that receives
 * detections. A detection stores the value in intentData, shows it, runs the callback and closes
 * the dialog, and GetBarcode returns that stored value. release and the dismiss listener both
 * check releasedSource, so whichever of them runs later for the current source skips its release.
 */
package com.pelvitor.adgselfservice.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelvitor.adgselfservice.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeScanner {

    /**
     * Request code passed with the camera permission prompt; the result is delivered to the
     * activity, not to this class.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    /**
     * Camera source of the latest scan, replaced on every scan call and read by release and the
     * surface callbacks.
     */
    private CameraSource cameraSource;

    // The camera source that was last released; a source may only be released once.
    private CameraSource releasedSource;

    Activity activity;

    Dialog dialog;

    Runnable runnable;

    TextView txtBarcodeValue;
    SurfaceView surfaceView;

    /**
     * Stays "" until a barcode is read and is not reset by scan, so it keeps the previous scan's
     * value until a new code is decoded.
     */
    String intentData = "";

    /**
     * The activity gives the context for the dialog, detector, camera and permission check.
     */
    public BarcodeScanner(Activity acty) {
        activity = acty;
    }


    /**
     * Each call builds a fresh dialog and camera source; runnable may be null, in which case a
     * detection only closes the dialog.
     */
    public void scan(Runnable runnable) {
        this.runnable = runnable;

        dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.barcode_scanner_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;

        ImageButton btnClose = dialog.findViewById(R.id.exitBtn);
        // Closing by this button, by cancel or after a detection all pass through the dismiss
        // listener set below.
        btnClose.setOnClickListener(v -> dialog.dismiss());

        txtBarcodeValue = dialog.findViewById(R.id.txtBarcodeValue);
        surfaceView = dialog.findViewById(R.id.surfaceView);

        // Must run before the local copy below, because initialize assigns cameraSource; otherwise
        // the listener would capture null or the previous scan's source.
        initialize();

        // However the dialog closes, this scan's camera source and detector are released, unless
        // release() already released them.
        CameraSource source = cameraSource;
        dialog.setOnDismissListener(d -> {
            if (source != releasedSource)
                source.release();
            // Recorded so that a later release() call for the same source skips it.
            releasedSource = source;
        });

        dialog.show();
    }

    /**
     * Does nothing before the first scan, since cameraSource is still null.
     */
    public void release() {
        if (cameraSource != null && cameraSource != releasedSource) {
            cameraSource.release();
            releasedSource = cameraSource;
        }
    }

    private void initialize() {

        // A toast appears on every scan, before the camera is ready.
        Toast.makeText(activity, "Escáner iniciado", Toast.LENGTH_SHORT).show();

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this.activity)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // 1920 by 1080 is only a requested preview size; the camera source picks a size the device
        // supports.
        cameraSource = new CameraSource.Builder(this.activity, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();


        // start needs a ready surface, so the camera is started from the surface callback instead
        // of here, and it is stopped when the surface goes away.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without permission a prompt is shown instead, and start is tried only from
                    // this callback.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        cameraSource.start(surfaceView.getHolder());
                    else ActivityCompat.requestPermissions(activity, new
                            String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } catch (IOException e) {
                    // A failed start is only printed; the dialog stays open with no preview.
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only stops the preview; releasing is left to the dismiss listener or release().
                cameraSource.stop();
            }
        });

        // Detections arrive on the detector's own thread, not the UI thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Called by the detector when it is released.
                Toast.makeText(activity, "Para evitar fugas de memoria, el escáner se ha detenido", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();

                // Frames with no barcode are ignored, so the dialog stays open until a code is
                // found.
                if (qrcodes.size() == 0)
                    return;

                // The text view and dialog may only be touched on the UI thread. Only the first
                // item of the frame is used, and frames queued after the dialog closed are skipped.
                txtBarcodeValue.post(() -> {
                    if (!dialog.isShowing())
                        return;

                    // valueAt(0) is the entry with the lowest key in the SparseArray, not a chosen
                    // or centred code.
                    intentData = qrcodes.valueAt(0).displayValue;

                    txtBarcodeValue.setText(intentData);

                    // SetBarcode closes the dialog, so any post already queued finds isShowing
                    // false, and the callback runs once per scan.
                    SetBarcode();
                });
            }
        });
    }

    /**
     * The callback runs before dismissal, so it can read the new value through GetBarcode while
     * the dialog is still open.
     */
    private void SetBarcode() {
        if (runnable != null)
            runnable.run();

        dialog.dismiss();
    }

    /**
     * Returns "" if no code has been read yet.
     */
    public String GetBarcode() {
        return intentData;
    }
}
