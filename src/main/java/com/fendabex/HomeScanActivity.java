/*
 * Scans a business QR code with the back camera and passes its first three comma-separated fields,
 * ID, name and phone, to MainActivity as extras before closing. onCreate requests permissions,
 * records the screen view and builds the reader. onResume initialises and starts the camera, and
 * onPause releases it. When the camera permission arrives, the permission result starts the
 * reader. The detection callback stops the reader before it parses the payload, and starts it
 * again if the payload is too short.
 */
package com.fendabex;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.fendabex.app.MyApplication;
import com.fendabex.notification.Logger;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import java.util.ArrayList;
import java.util.List;

public class HomeScanActivity extends AppCompatActivity {

    /**
     * Created once in setupScanner and reused through every resume and pause cycle.
     */
    private QREader qrReader;
    private String logTag = HomeScanActivity.class.getSimpleName();
    private SurfaceView cameraView;

    private Tracker tracker;

    // setup QR scanner
    private void setupScanner() {
        // Any exception while building the reader is printed and swallowed.
        try {

            cameraView = findViewById(R.id.camera_view);

            // Init QREader
            // -------------
            qrReader = new QREader.Builder(this, cameraView, new QRDataListener() {


                @Override
                public void onDetected(final String data) { //data = BusinessID, BusinessName, BusinessPhone

                    // The handling is posted with runOnUiThread so that the reader calls and the
                    // Intent work run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reader is stopped first so that it reports no more codes while
                            // this one is handled.
                            qrReader.stop();

                            Logger.log(logTag, "@scan data: " + data);

                            // The payload must have at least three comma-separated fields: ID,
                            // name and phone. The regex also strips spaces around each comma, so
                            // "12 , Cafe ,555" gives "12", "Cafe" and "555". Fields after the
                            // third are ignored; a code with fewer is passed over and scanning goes on.
                            String payload = data.trim();
                            String[] businessValues = payload.split("\\s*,\\s*");
                            if (businessValues.length < 3) {
                                qrReader.start();
                                return;
                            }

                            Logger.log(logTag, "@scan businessID: " + businessValues[0]);
                            Logger.log(logTag, "@scan businessName: " + businessValues[1]);
                            Logger.log(logTag, "@scan businessPhone: " + businessValues[2]);


                            // MainActivity receives the three fields. This screen is then
                            // finished, so Back does not return to the scanner.
                            Intent intent = new Intent(HomeScanActivity.this, MainActivity.class);
                            intent.putExtra("businessID", businessValues[0]);
                            intent.putExtra("businessName", businessValues[1]);
                            intent.putExtra("businessPhone", businessValues[2]);

                            startActivity(intent);


                            finish();
                        }
                    });
                }
            }).facing(QREader.BACK_CAM).enableAutofocus(true).height(cameraView.getHeight()).width(cameraView.getWidth()).build();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GA
    private void trackScreen() {
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        // Set screen name.
        tracker.setScreenName("Scan Code");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are requested before the scanner is built. The result arrives later through
        // onRequestPermissionsResult, by which time qrReader has been set.
        setContentView(R.layout.activity_home_scan);
        // Requesting for permissions
        requestCameraPermissions();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setTitle("Scan Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // track screen impression
        trackScreen();

        // setup the scanner
        setupScanner();

    }

    // Checking for Granted Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 101 must match the request code used in requestCameraPermissions. The reader is started
        // when the camera permission is granted, and the Snackbar is shown once for each denied
        // one. If the request was cancelled, both arrays are empty and nothing happens.
        if (requestCode == 101) {
            // The scan layout is used as the Snackbar's anchor view.
            RelativeLayout scanLayout = findViewById(R.id.scanLayout);
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Logger.log("Permissions", "Permission Granted: " + permissions[i]);

                    // Of the four permissions requested, only the camera grant starts the reader.
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        qrReader.start();
                    }

                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.log("Permissions", "Permission Denied: " + permissions[i]);

                    Snackbar.make(scanLayout, "FendaBex won't work well unless you allow " +
                            "requested permissions to be granted", Snackbar.LENGTH_LONG).show();
                }
            }

        } else {
            // Request codes other than 101 go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first display sends two screen-view hits.
        tracker.setScreenName("Scan Code");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // The camera is set up again on every resume because onPause releases it. Failures are
            // printed and swallowed.
            qrReader.initAndStart(cameraView);
            qrReader.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while the screen is away; onResume initialises it again.
        qrReader.releaseAndCleanup();
    }

    // Request Camera permissions
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestCameraPermissions() {

        // If any one of the four permissions is missing, all four are requested again, including
        // ones already granted.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
                ) {

            List<String> permissionList = new ArrayList<>();

            permissionList.add(Manifest.permission.CAMERA);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.VIBRATE);
            // Runtime requests exist only from Android M on; older versions grant these
            // permissions at install, so nothing is asked there and the reader relies on onResume
            // to start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code 101 is the one onRequestPermissionsResult checks for.
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 101);
            }

        }
    }
}
