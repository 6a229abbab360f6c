/*
 * Turns an offer handed over by intent into a QR code, shows it, and saves it as a PNG on external
 * storage. onCreate first sends users who are not logged in to sign-up, then requires a "place_id"
 * extra. It joins the place, offer, stored mobile, push type and points into one comma-separated
 * string, encodes that at three quarters of the screen's shorter side, and writes the bitmap out.
 * The static current field lets other code reach the live instance.
 */
package com.fendabex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.app.MyApplication;
import com.fendabex.notification.Logger;
import com.fendabex.prefs.PreferenceStore;

import com.google.zxing.WriterException;

import qrgenerator.QRContents;
import qrgenerator.QREncoder;
import qrgenerator.QRSaver;

import java.util.HashMap;

public class QRCode extends AppCompatActivity {

    QREncoder qrWriter;

    ImageView qrImageView;

    Bitmap qrBitmap;
    String logTag = "GenerateQRCode";

    /**
     * pushLabel is set only by the push-type mapping in onCreate, and is used in both screen names
     * sent to analytics.
     */
    String qrContent = null,
            placeId = null,
            pushLabel,
            offerId;

    /**
     * Built when the instance is constructed, before onCreate runs. The saver receives this folder
     * path.
     */
    String storagePath = Environment.getExternalStorageDirectory().getPath() + "/QRCode/";

    private PreferenceStore sessionManager;
    private Tracker tracker;

    /**
     * Set to the latest instance in onCreate and cleared when that instance is destroyed.
     */
    public static QRCode current;

    public void home(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        current = this;

        tracker = ((MyApplication) getApplication()).getTracker();

        // The login check comes before any view lookup, so a logged-out user never reaches the
        // encoding below.
        sessionManager = new PreferenceStore(this);
        // check if user is not logged in, redirect him to Signup Activity
        if (!sessionManager.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), Signup.class);
            startActivity(intent);
            finish();
            return;
        }

        qrImageView = findViewById(R.id.QR_Image);

        Intent intent = getIntent();
        // Only the presence of place_id is checked. The offer, points and push type extras are
        // read as they are.
        if (intent.hasExtra("place_id")) {
            HashMap<String, String> user = sessionManager.getUserDetails();
            Log.d("Mobile ", "is " + user.get("mobile"));

            // Get place id from intent
            placeId = intent.getStringExtra("place_id");
            // Get offer id from intent
            offerId = intent.getStringExtra("offer_id");
            // Get points from intent
            String points = intent.getStringExtra("points");

            // Get push type from intent
            String pushType = intent.getStringExtra("push_type");
            // For example, place p1, offer o9, mobile 0700000001, push type 1 and points 50 give
            // p1,o9,0700000001,1,50.
            qrContent = placeId + "," + offerId + "," + user.get("mobile") + "," + pushType + "," + points;
            // matches needs the whole string to fit the pattern, so only exactly 0, 1 or 2 set a
            // label. Any other value leaves pushLabel null, and string concatenation then shows it
            // as null in the screen names.
            if (pushType.matches("0")) {
                pushLabel = "Redeem";
            } else if (pushType.matches("1")) {
                pushLabel = "Award";
            } else if (pushType.matches("2")) {
                pushLabel = "Reward";
            }
            Log.d("Push Type", pushLabel + "-" + pushType);
        } else {
            // redirecting to main activity screen
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return;
        }

        // report screen to analytics
        tracker.setScreenName("QR Page " + pushLabel);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reached only through the place_id branch, where the joined string always holds four
        // commas, so this test passes.
        if (qrContent.length() > 0) {
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimention = width < height ? width : height;
            // On a 1080 by 1920 display the shorter side is 1080, and 1080 * 3 / 4 gives 810
            // pixels. Multiplying first leaves the integer rounding to the last step.
            smallerDimention = smallerDimention * 3 / 4;

            qrWriter = new QREncoder(qrContent,
                    null,
                    "TEXT_TYPE",
                    smallerDimention);

            try {
                // If encoding throws, the error is only logged, qrBitmap stays null, and the save
                // below is still attempted.
                qrBitmap = qrWriter.encodeAsBitmap();
                qrImageView.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                Logger.debug(logTag, e.toString());
            }
        }

        String saved;
        try {
            // The saver's boolean result picks the logged text. Any exception it throws is
            // printed, and the screen stays open showing whatever image was set.
            saved = QRSaver.save(storagePath,
                                    qrContent.trim(),
                                    qrBitmap,
                                    QRContents.ImageType.IMAGE_PNG) == true ? "Image Saved" : "Image Not Saved";

            Log.d(logTag, saved);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance being destroyed from clearing a newer one
        // that has already replaced it.
        if (current == this) {
            current = null;
        }
    }

    @Override
    protected void onResume() {
        // This resume hit names the screen with the QR Code prefix, while onCreate used QR Page,
        // so the two hits carry different names.
        super.onResume();

        // Reporting screen views
        tracker.setScreenName("QR Code " + pushLabel);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
