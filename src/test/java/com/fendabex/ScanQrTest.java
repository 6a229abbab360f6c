/*
 * Covers both ends of the QR flow. Scanning a business code on HomeScanActivity opens home
 * filtered to that business. The QRCode screen encodes place, offer, mobile, push type and points
 * into an image, saves a copy and closes on Done, or redirects when signed out or given no place.
 * qr() draws a ZXing matrix into a Bitmap that QREader.showToCamera feeds to the scanner, and
 * decode() reads a shown or saved image back with ZXing.
 */
package com.fendabex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import github.nisrulz.qreader.QREader;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "h2400dp") // a tall screen, so the whole list is in sight
    public void scanningABusinessCodeOpensHomeWithOnlyThatBusiness() throws Exception {
        Fixtures.launch();
        // Granted up front so the scanner's permission checks pass and the camera path starts
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
        MainActivity home = Host.open(MainActivity.class);
        Host.nextStartedActivity(); // the intro the splash screen started
        shadowOf(home).clickMenuItem(R.id.action_scan);
        // Built from the intent the scan item fired; setup() creates, starts and resumes it so the
        // camera is reading.
        ActivityController<HomeScanActivity> screen =
                Robolectric.buildActivity(HomeScanActivity.class, Host.nextStartedActivity()).setup();
        HomeScanActivity scanner = screen.get();

        // A code that is not a business's is passed over, and the camera reads on.
        QREader.showToCamera(qr("https://example.com/menu"));
        assertFalse(scanner.isFinishing());
        // Away from the screen, the camera reads nothing; back on it, it reads again.
        screen.pause();
        // While paused, a valid code gives no result; only after resume does the same code finish
        // the scanner.
        QREader.showToCamera(qr("2 , Savanna Threads ,0711000002"));
        assertFalse(scanner.isFinishing());
        screen.resume();
        QREader.showToCamera(qr("2 , Savanna Threads ,0711000002"));
        assertTrue(scanner.isFinishing());
        Intent next = Host.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The code's three comma-separated parts arrive as id, name and phone, trimmed of the
        // spaces around the commas.
        assertEquals("2", next.getStringExtra("businessID"));
        assertEquals("Savanna Threads", next.getStringExtra("businessName"));
        assertEquals("0711000002", next.getStringExtra("businessPhone"));

        final MainActivity scanned = Host.open(next);
        // Waits up to 5000 ms for the filtered offers; the check that another business's offer is
        // absent shows the filter, not just the load.
        assertTrue(Host.waitFor(() -> Host.screenText(scanned).contains("Kitenge shirts 25% off"), 5000));
        assertTrue(Host.screenText(scanned).contains("Made-to-measure suit fitting"));
        assertFalse(Host.screenText(scanned).contains("Two cappuccinos"));

        ((ViewPager) scanned.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Page 1 lists branches; only the scanned business's address may appear, and none from the
        // other seeded businesses.
        assertTrue(Host.waitFor(() -> Host.screenText(scanned).contains("Westgate Mall, Westlands"), 15000));
        assertFalse(Host.screenText(scanned).contains("Kahawa Corner"));
        assertFalse(Host.screenText(scanned).contains("Summit Fitness"));
    }

    @Test
    public void qrCodeShowsAndSavesPlaceOfferMobileTypeAndPoints_DoneCloses() throws Exception {
        // The mobile number becomes the third field of the code, so sign-in must come before the
        // screen opens.
        Fixtures.signIn(Fixtures.MEMBER);
        QRCode screen = Host.open(new Intent(app, QRCode.class).putExtra("place_id", "1")
                .putExtra("offer_id", "2").putExtra("points", "40").putExtra("push_type", "0"));
        // Field order in the code: place_id, offer_id, mobile, push_type, points.
        String expected = "1,2," + Fixtures.MEMBER + ",0,40";
        ImageView image = screen.findViewById(R.id.QR_Image);
        assertEquals(expected, decode(((BitmapDrawable) image.getDrawable()).getBitmap()));

        // Exactly one file in the QRCode folder of external storage, holding the same content as
        // the image on screen.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "QRCode").listFiles();
        assertEquals(1, saved.length);
        assertEquals(expected, decode(BitmapFactory.decodeStream(new FileInputStream(saved[0]))));

        ArrayList<View> done = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void qrCodeSendsSignedOutUsersToSignup_andWithoutAPlaceGoesHome() {
        Intent redeem = new Intent(app, QRCode.class).putExtra("place_id", "1")
                .putExtra("offer_id", "2").putExtra("points", "40").putExtra("push_type", "0");
        // Robolectric resets app state between tests, so no mobile is stored here; the screen
        // finishes and starts Signup.
        QRCode signedOut = Host.open(redeem);
        assertTrue(signedOut.isFinishing());
        assertEquals(Signup.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        Fixtures.signIn(Fixtures.MEMBER);
        // Signed in but given no extras, so without a place_id it finishes and starts home.
        QRCode noPlace = Host.open(new Intent(app, QRCode.class));
        assertTrue(noPlace.isFinishing());
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major fill: index i is column i % w and row i / w, so with w 300 index 301 is
            // the pixel at column 1, row 1, black where the matrix bit is set.
            pixels[i] = matrix.get(i % w, i / w) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        assertNotNull(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the ARGB pixels into black and white before QRCodeReader decodes
        // them; a failed read throws and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
