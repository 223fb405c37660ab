/*
 * Puts a titled marker on the stored last location in a Google map fragment and zooms in once the
 * map is ready; the title comes from MapActivity.mapTitle so both map screens agree.
 */
package com.ixvetix.ghanapost.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

/**
 * The last address on a Google map, with the same title as MapActivity.
 */
public class GoogleMapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);
        final String title = MapActivity.mapTitle(this);
        setTitle(title);
        // With nothing stored, the default "0" parses to 0.0, giving the point 0,0.
        final LatLng point = new LatLng(
                Double.parseDouble(AppSharedPreferences.get(this, "0", Const.LastLocationLatitude)),
                Double.parseDouble(AppSharedPreferences.get(this, "0", Const.LastLocationLongitude)));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls back once the map is ready; point and title are final so that the
        // lambda can use them.
        mapFragment.getMapAsync(map -> {
            map.addMarker(new MarkerOptions().position(point).title(title));
            // Zoom 18, the same level as MapActivity's web map.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18.0f));
        });
    }
}
