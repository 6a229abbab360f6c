/*
 * Displays a single place on a Google Map. onCreate finds the map fragment in the layout and asks
 * for the map asynchronously. The library later calls onMapReady with it, which reads the
 * coordinates and title from the launching intent, adds one marker and centres the camera there at
 * zoom 15.
 */
package com.fendabex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one place on a map: a marker titled with the "title" extra at "latitude", "longitude".
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Bundle extras = getIntent().getExtras();
        // Bundle.getDouble returns 0.0 for a missing key.
        LatLng place = new LatLng(extras.getDouble("latitude"), extras.getDouble("longitude"));
        map.addMarker(new MarkerOptions().position(place).title(extras.getString("title")));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
    }
}
