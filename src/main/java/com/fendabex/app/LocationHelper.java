package com.fendabex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fendabex.notification.Logger;

/**
 * All system calls go through the context passed to the constructor, not through this activity's
 * own context.
 */
public class LocationHelper extends AppCompatActivity implements LocationListener {
    //flag for GPS status
    public boolean isGpsEnabled = false;
    //flag for network status
    boolean isNetworkEnabled = false;
    //flag for whether any location provider is available
    public boolean canGetLocation = false;
    //location
    Location lastLocation;
    //latitude
    double latitude;
    //longitude
    double longitude;

    //The minimum distance to change updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    //The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    //Declaring a Location Manager
    protected LocationManager locationManager;

    //Application context
    private final Context context;

    /**
     * The lookup runs here, so constructing this may request permission or show the settings
     * dialog.
     */
    public LocationHelper(Context context) {
        super();
        this.context = context;
        getLocation();
    }

    //Returns location or null if it is not available
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //get GPS status
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Logger.debug("isGPSEnabled", "=" + isGpsEnabled);
            //get network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Logger.debug("isNetworkEnabled", "=" + isNetworkEnabled);
            // With both providers off, canGetLocation keeps its previous value and lastLocation is
            // not touched.
            if (!isGpsEnabled && !isNetworkEnabled) {
                //no Network Provider or GPS
                showSettingsAlert();
            } else {
                this.canGetLocation = true;
                //First get location from Network Provider
                if (isNetworkEnabled) {
                    // The request only shows a prompt; the calls below run at once and, without
                    // the grant, throw a SecurityException that the catch absorbs. The cast needs
                    // an Activity context.
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                    }
                    // Updates at most every 60000 ms and 10 m go to this listener, which stops them
                    // at the first fix; coordinates come only from getLastKnownLocation.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                //if GPS Enabled get lat/long using GPS Services
                if (isGpsEnabled) {
                    // GPS is asked only when the network provider gave no last known fix.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // May be null when no provider has a last known fix.
        return lastLocation;
    }

    //alert dialog for accessing settings
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Enable GPS Location");
        alertDialog.setMessage("Please enable GPS then update location");

        //Setting the Positive Button
        alertDialog.setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(locationIntent);
            }
        });
        //Setting the Negative Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        //Showing the Alert Dialog
        AlertDialog dialog = alertDialog.show();
        // getButton returns the buttons only after show() has built the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Falls back to the stored value, 0.0 if no fix was ever read.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is now the last known location that the next lookup reads.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
