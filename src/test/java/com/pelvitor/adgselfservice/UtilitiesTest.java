/*
 * Exercises the app's utility classes under Robolectric: the scanner dialog, QR and barcode
 * images, the network check, dates, images and view bindings. Each test starts from
 * TestSupport.callerActivity, so Repository has a window for dialogs, toasts and snackbars. No
 * camera runs, so the scanner test uses reflection to reach the barcode processor inside the
 * CameraSource's frame runnable and feeds it detections directly. Image tests read bitmaps back
 * from ImageViews and from the last dialog, and compare sizes and the set of pixel colours. Date
 * results are pinned under the runner's en-US locale.
 */
package com.pelvitor.adgselfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.pelvitor.adgselfservice.databinding.ActivityDealBinding;
import com.pelvitor.adgselfservice.databinding.ActivityProductBinding;
import com.pelvitor.adgselfservice.databinding.ListItemPendingInvoiceBinding;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.BarcodeScanner;
import com.pelvitor.adgselfservice.utils.BarcodeUtils;
import com.pelvitor.adgselfservice.utils.DateTimeUtils;
import com.pelvitor.adgselfservice.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The scanner dialog, QR and barcode images, connectivity, dates, images and bindings.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** The dialog, its close button, and a code reaching the callback once through the detector's processor. */
    @Test
    @SuppressWarnings("unchecked")
    public void scannerDialogReadsACode() throws Exception {
        AppCompatActivity activity = TestSupport.callerActivity();
        BarcodeScanner scanner = new BarcodeScanner(activity);
        // read and runs are arrays so the callback can write them. runs counts the calls, which
        // catches a second delivery of the same code.
        String[] read = new String[1];
        int[] runs = new int[1];
        Runnable callback = () -> { read[0] = scanner.GetBarcode(); runs[0]++; };
        scanner.scan(callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Escáner iniciado", ShadowToast.getTextOfLatestToast());
        // The preview surface without the camera permission asks for it (the camera never starts here).
        SurfaceView preview = dialog.findViewById(R.id.surfaceView);
        // Robolectric's fake surface holder only records the callbacks. Calling surfaceCreated on
        // each plays the surface's creation, and that is when the scanner checks the camera
        // permission.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());
        // Without the permission granted, the scanner asks for it with request code 201 instead of
        // starting the camera.
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);
        dialog.findViewById(R.id.exitBtn).performClick();
        assertFalse(dialog.isShowing());
        // Closing without a read leaves the barcode as an empty string, not null.
        assertEquals("", scanner.GetBarcode());

        // A frame's detections as the camera's detector would hand them to the processor scan set.
        scanner.scan(callback);
        dialog = ShadowDialog.getLatestDialog();
        // The CameraSource that this second scan created, read from the scanner.
        Object camera = field(scanner, BarcodeScanner.class, CameraSource.class::equals);
        // Inside CameraSource, the frame runnable is the field whose type is a nested class of
        // CameraSource that implements Runnable; that runnable holds the detector.
        Object frames = field(camera, CameraSource.class,
                t -> t.getEnclosingClass() == CameraSource.class && Runnable.class.isAssignableFrom(t));
        Object detector = field(frames, frames.getClass(), Detector.class::equals);
        // The processor the scanner set on the detector. Handing it detections here does what the
        // camera thread would do for each frame.
        Detector.Processor<Barcode> processor =
                (Detector.Processor<Barcode>) field(detector, Detector.class, Detector.Processor.class::equals);
        // An empty detection set keeps the dialog open and never reaches the callback.
        processor.receiveDetections(new Detector.Detections<>(new SparseArray<>(), new Frame.Metadata(), true));
        // Idling lets anything the processor posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(read[0]);
        Barcode code = new Barcode();
        code.displayValue = "7700001001";
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(3, code);
        // The same code in two frames before the dialog closes is one scan.
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        shadowOf(Looper.getMainLooper()).idle();
        // runs stays at 1 even though two frames carried the code, because the first one closed
        // the scan.
        assertEquals(1, runs[0]);
        assertEquals("7700001001", read[0]);
        // The value is also written into the dialog's text view.
        assertEquals("7700001001", ((TextView) dialog.findViewById(R.id.txtBarcodeValue)).getText().toString());
        assertFalse(dialog.isShowing());

        // A scan's camera is released once, whether its dialog closes before release() or after it.
        scanner.scan(callback);
        // First order: the dialog closes, and release() follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scanner.release();
        // Second order: release() runs while the dialog is showing, and the close comes
        // afterwards; neither order may throw.
        scanner.scan(callback);
        dialog = ShadowDialog.getLatestDialog();
        scanner.release();
        dialog.findViewById(R.id.exitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** QR and CODE_128 in the colour on transparent, in an ImageView and in the image dialog. */
    @Test
    public void qrAndBarcodeImages() {
        AppCompatActivity activity = TestSupport.callerActivity();
        ImageView image = new ImageView(activity);
        BarcodeUtils.GenerateQrCode(image, "7700001001", Color.BLUE);
        Bitmap qr = bitmap(image);
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The QR is square, with a side of three quarters of the screen's smaller side. On a 320
        // by 480 display, for example, the side is 320 * 3 / 4 = 240 pixels.
        assertEquals(Math.min(screen.x, screen.y) * 3 / 4, qr.getWidth());
        assertEquals(qr.getWidth(), qr.getHeight());
        // Only the given colour and transparent appear, with no background fill.
        assertEquals(Set.of(Color.BLUE, Color.TRANSPARENT), colours(qr));
        BarcodeUtils.GenerateBarcode(image, "FER-001", Color.RED);
        Bitmap bars = bitmap(image);
        // The CODE_128 image has a fixed size of 600 by 300, independent of the screen.
        assertEquals(600, bars.getWidth());
        assertEquals(300, bars.getHeight());
        assertEquals(Set.of(Color.RED, Color.TRANSPARENT), colours(bars));

        BarcodeUtils.ShowQrCode("7700001001", Color.BLUE);
        Bitmap shown = dialogImage();
        // The dialog's QR has the same width as the ImageView one, so both use the same size rule.
        assertEquals(qr.getWidth(), shown.getWidth());
        assertEquals(Set.of(Color.BLUE, Color.TRANSPARENT), colours(shown));
        BarcodeUtils.ShowBarcode("FER-001", Color.RED);
        assertEquals(Set.of(Color.RED, Color.TRANSPARENT), colours(dialogImage()));

        // Empty text: the warning toast (QR) or ZXing's refusal (barcode); nothing is drawn or shown.
        Dialog last = ShadowDialog.getLatestDialog();
        ImageView empty = new ImageView(activity);
        BarcodeUtils.GenerateQrCode(empty, "", Color.BLUE);
        assertEquals("Código inválido", ShadowToast.getTextOfLatestToast());
        // The reset makes sure the next toast comes from the null text and is not the one left by
        // the empty string.
        ShadowToast.reset();
        BarcodeUtils.ShowQrCode(null, Color.BLUE);
        assertEquals("Código inválido", ShadowToast.getTextOfLatestToast());
        // ZXing refuses empty CODE_128 content. Both calls absorb that refusal, and they draw
        // nothing and show no dialog.
        BarcodeUtils.GenerateBarcode(empty, "", Color.RED);
        BarcodeUtils.ShowBarcode("", Color.RED);
        assertNull(empty.getDrawable());
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** With a network the work runs; without one the top snackbar shows and the other runnable runs. */
    @Test
    public void networkWorkOrConnectivitySnackbar() {
        AppCompatActivity activity = TestSupport.callerActivity();
        // runs[0] counts the work and runs[1] counts the fallback.
        int[] runs = new int[2];
        Repository.doNetworkWork(() -> runs[0]++, () -> runs[1]++);
        TestSupport.await(() -> runs[0] == 1);
        assertEquals(0, runs[1]);
        // With a network up, no snackbar is added, so parent_layout is absent.
        assertNull(activity.findViewById(R.id.parent_layout));

        // The ConnectivityManager shadow now reports the default network as inactive, which
        // doNetworkWork treats as having no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        Repository.doNetworkWork(() -> runs[0]++, () -> runs[1]++);
        TestSupport.await(() -> runs[1] == 1 && activity.findViewById(R.id.parent_layout) != null);
        assertEquals(1, runs[0]);
        ViewGroup bar = activity.findViewById(R.id.parent_layout);
        assertTrue(bar.isShown());
        assertEquals(activity.getString(R.string.no_connection), ((TextView) bar.getChildAt(0)).getText().toString());
        // The snackbar view is the bar's parent, and its TOP gravity places it at the top of the
        // screen.
        View snackbar = (View) bar.getParent();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) snackbar.getLayoutParams()).gravity);
        bar.findViewById(R.id.closeBtn).performClick();
        // Idling two seconds of looper time lets the dismissal finish, after which the view is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(R.id.parent_layout));
    }

    /** Parsing, formats, weekdays, day counts and ranges (en-US, the runner's locale). */
    @Test
    public void dateRules() {
        // A full timestamp becomes a weekday, month name, day and year prefix, and text that
        // cannot be parsed comes back unchanged.
        assertTrue(DateTimeUtils.toFullDate("2024-03-15 14:30:00").startsWith("Friday, March 15, 2024"));
        assertEquals("ayer", DateTimeUtils.toFullDate("ayer"));
        // getDateTime uses a 12-hour clock with an AM/PM marker.
        assertTrue(DateTimeUtils.getDateTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} [AP]M"));
        // getDate is the year, month and day parts joined by dashes, and getDateTime(pattern)
        // formats the current moment with the given pattern.
        assertEquals(DateTimeUtils.getYear() + "-" + DateTimeUtils.getMonth() + "-" + DateTimeUtils.getDay(), DateTimeUtils.getDate());
        assertEquals(DateTimeUtils.getYear(), DateTimeUtils.getDateTime("yyyy"));
        assertTrue(DateTimeUtils.getTime().matches("\\d{2}:\\d{2}:\\d{2}"));

        // getDayNumber returns a Calendar weekday constant, and 0 for text that does not use
        // dashes in year-month-day order.
        assertEquals(Calendar.FRIDAY, DateTimeUtils.getDayNumber("2024-03-15"));
        assertEquals(0, DateTimeUtils.getDayNumber("15/03/2024"));
        assertTrue(DateTimeUtils.isDayOfWeek("2024-03-15 10:00:00", Calendar.FRIDAY));
        assertFalse(DateTimeUtils.isDayOfWeek("2024-03-16 10:00:00", Calendar.FRIDAY));
        // isDayOfWeek needs the time part, so a date without a time is false even on the right
        // weekday.
        assertFalse(DateTimeUtils.isDayOfWeek("2024-03-15", Calendar.FRIDAY));
        // getDayText gives capitalised Spanish day names with accents, and an empty string for
        // unparsable input. The first date of the week is a Monday.
        assertEquals("Domingo", DateTimeUtils.getDayText("2024-03-17"));
        assertEquals("Miércoles", DateTimeUtils.getDayText("2024-03-20"));
        assertEquals("", DateTimeUtils.getDayText("x"));
        assertEquals("Lunes", DateTimeUtils.getDayText(DateTimeUtils.getFirstDateOfWeek()));
        assertEquals(DateTimeUtils.getYear() + "-" + DateTimeUtils.getMonth() + "-01", DateTimeUtils.getFirstDateOfMonth());

        // daysBetween is signed as end minus start: 14 days forward and -14 back. With an hour
        // pattern, 36 hours count as one whole day, and an unparsable date gives 0.
        assertEquals(14, DateTimeUtils.daysBetween("2024-06-01", "2024-06-15", "yyyy-MM-dd"));
        assertEquals(-14, DateTimeUtils.daysBetween("2024-06-15", "2024-06-01", "yyyy-MM-dd"));
        assertEquals(1, DateTimeUtils.daysBetween("2024-06-01 00", "2024-06-02 12", "yyyy-MM-dd HH"));
        assertEquals(0, DateTimeUtils.daysBetween("2024-06-01", "x", "yyyy-MM-dd"));
        String f = "yyyy-MM-dd";
        // Both ends of the range count as inside it, and unparsable input counts as outside.
        assertTrue(DateTimeUtils.isBetweenDates("2024-06-10", "2024-06-01", "2024-06-30", f));
        assertTrue(DateTimeUtils.isBetweenDates("2024-06-01", "2024-06-01", "2024-06-30", f));
        assertTrue(DateTimeUtils.isBetweenDates("2024-06-30", "2024-06-01", "2024-06-30", f));
        assertFalse(DateTimeUtils.isBetweenDates("2024-07-10", "2024-06-01", "2024-06-30", f));
        assertFalse(DateTimeUtils.isBetweenDates("2024-05-10", "2024-06-01", "2024-06-30", f));
        assertFalse(DateTimeUtils.isBetweenDates("x", "2024-06-01", "2024-06-30", f));
        assertTrue(DateTimeUtils.isBeforeToday("2000-01-01"));
        assertTrue(DateTimeUtils.isAfterToday("2999-01-01"));
        // Today is neither before nor after today.
        assertFalse(DateTimeUtils.isBeforeToday(DateTimeUtils.getDate()) || DateTimeUtils.isAfterToday(DateTimeUtils.getDate()));

        // Parsing is lenient, so month 13 rolls into January of the following year. The output is
        // day/month/year without zero padding.
        assertEquals("1/1/2025", DateTimeUtils.getStringFromDate(DateTimeUtils.getDateFromString("2024-13-01")));
        assertNull(DateTimeUtils.getDateFromString("x"));
        // A null date formats to an empty string.
        assertEquals("", DateTimeUtils.getStringFromDate(null));
        // Day and month lose their padding while hours and minutes keep it, on a 24-hour clock, as
        // the 12:30 case shows.
        assertEquals("5/3/2024 09:05", DateTimeUtils.getStringFromDateAndTime(DateTimeUtils.getDateAndTimeFromString("05/03/2024 09:05")));
        assertEquals("5/3/2024 12:30", DateTimeUtils.getStringFromDateAndTime(DateTimeUtils.getDateAndTimeFromString("05/03/2024 12:30")));
        assertEquals("", DateTimeUtils.getStringFromDateAndTime(null));
        // The pretty formats use short month names and a 12-hour time with AM/PM. A custom input
        // pattern can be given, and unparsable text is returned as it is.
        assertEquals("Mar 15, 2024", DateTimeUtils.toPrettyDate("2024-03-15"));
        assertEquals("Mar 15, 2024 03:05 PM", DateTimeUtils.toPrettyDateTime("2024-03-15 15:05:00"));
        assertEquals("Mar 15, 2024 03:05 PM", DateTimeUtils.toPrettyDateTime("15/03/2024 15:05", "dd/MM/yyyy HH:mm"));
        assertEquals("x", DateTimeUtils.toPrettyDateTime("x"));
    }

    /** Files from the external storage folder, assets, bytes, URI, URL and scaling. */
    @Test
    public void imageSources() throws Exception {
        AppCompatActivity activity = TestSupport.callerActivity();
        // The files go under a folder named adg in external storage, and getImageFromSD takes
        // folder names relative to that storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "adg");
        // mkdirs returns false when the folder already exists, so isDirectory covers a second run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(dir, "P0001.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-byte .txt file stands next to the image and cannot be decoded as a picture.
        Files.write(new File(dir, "P0002.txt").toPath(), new byte[]{1});

        // The name is given without an extension, and the .png file is found.
        Bitmap fromSd = ImageUtils.getImageFromSD("adg", "P0001");
        assertEquals(40, fromSd.getWidth());
        assertEquals(Color.RED, fromSd.getPixel(5, 5));
        // The .txt file exists but does not decode, so the result is null, and a missing folder
        // also gives null.
        assertNull(ImageUtils.getImageFromSD("adg", "P0002"));
        assertNull(ImageUtils.getImageFromSD("nada", "P0001"));
        ImageView view = new ImageView(activity);
        // When nothing decodes, the ImageView overload leaves the view's drawable untouched.
        ImageUtils.getImageFromSD("adg", "P0002", view);
        assertNull(view.getDrawable());
        ImageUtils.getImageFromSD("adg", "P0001", view);
        assertEquals(20, bitmap(view).getHeight());
        // show takes a full folder path, not a relative one, and shows the image in a dialog.
        ImageUtils.show(dir.getPath(), "P0001");
        assertEquals(40, dialogImage().getWidth());
        // A plain file given as the folder: nothing is listed, found or shown.
        Dialog last = ShadowDialog.getLatestDialog();
        // A plain file given as the folder: the calls find nothing and show nothing.
        assertNull(ImageUtils.getImageFromSD("adg/P0002.txt", "P0001"));
        ImageUtils.getImageFromSD("adg/P0002.txt", "P0001", view);
        ImageUtils.show(new File(dir, "P0002.txt").getPath(), "P0001");
        // The view still holds the 20-pixel-high bitmap it got earlier, and no new dialog opened.
        assertEquals(20, bitmap(view).getHeight());
        assertSame(last, ShadowDialog.getLatestDialog());

        // The app ships no assets folder: a name is not found.
        assertNull(ImageUtils.getImageFromAssetsFile("logo.png"));

        byte[] jpeg = ImageUtils.getByteArray(red);
        // getByteArray encodes as JPEG; the two bytes FF D8 that open every JPEG are read here low
        // byte first.
        assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | jpeg[0] & 0xFF);
        assertEquals(40, ImageUtils.getFromByteArray(jpeg).getWidth());
        // uriToBitmap reads a file URI, and a missing file gives null rather than an exception.
        assertEquals(20, ImageUtils.uriToBitmap(Uri.fromFile(png)).getHeight());
        assertNull(ImageUtils.uriToBitmap(Uri.fromFile(new File(dir, "falta.png"))));

        // Scaling to width 200 keeps the aspect ratio: 300 * 200 / 400 = 150.
        Bitmap scaled = ImageUtils.scaleImageToWidth(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200);
        assertEquals(200, scaled.getWidth());
        assertEquals(150, scaled.getHeight());

        ImageView remote = new ImageView(activity);
        activity.setContentView(remote);
        ImageUtils.getImageFromUrl(remote, TestSupport.server().url() + "/images/P0001.jpg");
        // The download completes asynchronously, so the drawable is awaited; the server's image is
        // 48 pixels wide.
        TestSupport.await(() -> remote.getDrawable() != null);
        assertEquals(48, bitmap(remote).getWidth());
    }

    /** The three bindings bind their layouts; a layout without a required view names it. */
    @Test
    public void bindingsBindTheirLayouts() throws Exception {
        AppCompatActivity activity = TestSupport.callerActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        ActivityDealBinding deal = ActivityDealBinding.inflate(inflater);
        // A binding's root is its layout's outer view, which is also held under its own field.
        assertSame(deal.getRoot(), deal.mainLayout);
        // An included layout becomes a nested binding whose root is the view found under the
        // include's id.
        assertSame(deal.getRoot().findViewById(R.id.deal_info_layout), deal.dealInfoLayout.getRoot());
        ActivityProductBinding product = ActivityProductBinding.inflate(inflater);
        assertSame(product.getRoot(), product.mainLayout);
        assertSame(product.getRoot().findViewById(R.id.units_layout), product.unitsLayout.getRoot());
        FrameLayout parent = new FrameLayout(activity);
        // With attach set to true, inflate adds the root to parent.
        ListItemPendingInvoiceBinding invoice = ListItemPendingInvoiceBinding.inflate(inflater, parent, true);
        assertSame(invoice.getRoot(), invoice.materialCardView);
        assertSame(parent, invoice.getRoot().getParent());
        // Every public field of each binding, views and nested bindings alike, is set after
        // inflate.
        for (ViewBinding binding : List.of(deal, product, invoice))
            for (Field f : binding.getClass().getFields())
                assertNotNull(f.getName(), f.get(binding));

        String missing = "Missing required view with ID: com.pelvitor.adgselfservice:id/";
        // An empty FrameLayout holds none of the required views. The generated bind then throws
        // NullPointerException naming the first missing id together with its package.
        List<Supplier<?>> binds = List.of(() -> ActivityDealBinding.bind(new FrameLayout(activity)),
                () -> ActivityProductBinding.bind(new FrameLayout(activity)),
                () -> ListItemPendingInvoiceBinding.bind(new FrameLayout(activity)));
        // The first required id of each layout, in the same order as binds; two of the layouts
        // share appBarLayout.
        List<String> ids = List.of("appBarLayout", "appBarLayout", "amount_label");
        for (int i = 0; i < binds.size(); i++) {
            try {
                binds.get(i).get();
                fail("bound without " + ids.get(i));
            } catch (NullPointerException e) {
                assertEquals(missing + ids.get(i), e.getMessage());
            }
        }
    }

    /** The first field of owner (declared in type) whose type passes, read through reflection. */
    private static Object field(Object owner, Class<?> type, Predicate<Class<?>> test) throws Exception {
        // Only the fields declared on type itself are searched, not those of its superclasses, and
        // setAccessible lets private fields be read.
        for (Field f : type.getDeclaredFields()) {
            if (test.test(f.getType())) {
                f.setAccessible(true);
                return f.get(owner);
            }
        }
        // An AssertionError names the class, so a library with a different field layout fails the
        // test clearly.
        throw new AssertionError("No such field in " + type);
    }

    private static Bitmap bitmap(ImageView view) {
        // Throws ClassCastException when the drawable is not a BitmapDrawable, and
        // NullPointerException when the view has none.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The bitmap of the image dialog (ShowDialog.showImage) showing last. */
    private static Bitmap dialogImage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The image dialog's content view holds the ImageView as its first child.
        return bitmap((ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static Set<Integer> colours(Bitmap bitmap) {
        // getPixels fills one int per pixel, row by row, with a stride equal to the width; the set
        // keeps each distinct ARGB colour once.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Set<Integer> set = new HashSet<>();
        for (int p : pixels)
            set.add(p);
        return set;
    }
}
