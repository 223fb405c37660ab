/*
 * Tracks a trip to a destination read in onCreate, from intent extras or else from stored
 * preferences, and closes the screen when that route cannot be read. GPS updates registered in
 * onCreate feed the listener, which adds each step to the running total, recomputes the
 * straight-line distance left and redraws both through showDistances. Arrival within
 * ARRIVAL_METRES or the End button calls endNavigation, whose body runs only once. It packs the
 * route and the trip summary into extras for FamekoNavigationEnd and finishes, and onDestroy
 * removes the listener.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import java.util.Locale;

/**
 * Offline navigator. The map renderer and router are not rebuilt: it shows the destination and
 * the straight-line distance left, adds up the distance travelled from location updates, and on
 * arrival or End opens FamekoNavigationEnd with the trip's summary.
 */
public class FamekoActivity extends AppCompatActivity {

    /**
     * Radius around the destination, in metres, inside which a fix counts as arrival.
     */
    static final float ARRIVAL_METRES = 30;
    double startLat, startLon, destLat, destLon;
    String area, district, region, street;
    /**
     * Sum of the distances between successive fixes, not the straight line from the start, so it
     * only grows.
     */
    double travelledMetres;
    long startTime;
    /**
     * Last fix seen; null until the first one arrives.
     */
    Location previous;
    LocationManager locationManager;
    TextView distanceLeft, travelled;
    /**
     * Set by the first endNavigation call so that later calls return at once.
     */
    boolean ended;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix only becomes the reference point; from then on each fix adds its
            // distance from the one before, e.g. three fixes 10 m apart give 20 m.
            if (previous != null) travelledMetres += previous.distanceTo(location);
            previous = location;
            // distanceBetween writes the distance into element 0, so one slot is enough.
            float[] left = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), destLat, destLon, left);
            showDistances(left[0]);
            // Only the distance from the destination decides, e.g. 28 m left ends the trip and 31
            // m does not.
            if (left[0] <= ARRIVAL_METRES) endNavigation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fameko);
        // On failure the screen closes before any view or listener is set up, which leaves
        // locationManager null for onDestroy.
        if (!readRoute(getIntent().getExtras())) {
            Toast.makeText(this, R.string.invalid_route, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.destinationText)).setText(String.format("%s, %s - %s, %s", street, area, district, region));
        distanceLeft = findViewById(R.id.distanceLeftText);
        travelled = findViewById(R.id.travelledText);
        float[] left = new float[1];
        // Before the first fix the distance left is measured from the stored start point, and
        // travelled shows 0.
        Location.distanceBetween(startLat, startLon, destLat, destLon, left);
        showDistances(left[0]);
        findViewById(R.id.btnEndNavigation).setOnClickListener(v -> endNavigation());
        // Trip time starts when the screen opens, not at the first fix; elapsedRealtime ignores
        // wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // GPS only, asking for an update about every 1000 ms with no minimum movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
        } catch (SecurityException e) {
            // Without location permission the request throws and no fixes arrive; the screen stays
            // open and only End finishes the trip.
            e.printStackTrace();
        }
    }

    /**
     * FamekoNavigationEnd hands the route over as extras; the other screens through the Fameko*
     * preferences. False when a coordinate is not a number.
     */
    private boolean readRoute(Bundle extras) {
        // The DestLat key alone selects this path; a missing Start key then reads as 0.0 from
        // getDouble and a missing text as "".
        if (extras != null && extras.containsKey("DestLat")) {
            startLat = extras.getDouble("StartLat");
            startLon = extras.getDouble("StartLon");
            destLat = extras.getDouble("DestLat");
            destLon = extras.getDouble("DestLon");
            area = extras.getString("DestArea", "");
            district = extras.getString("DestDistrict", "");
            region = extras.getString("DestRegion", "");
            street = extras.getString("DestStreet", "");
            return true;
        }
        // All four coordinates must parse; one that is not a number, such as an empty string,
        // makes parseDouble throw and the method returns false before the text fields are read.
        try {
            startLat = Double.parseDouble(AppSharedPreferences.get(this, "", Const.FamekoStartLat));
            startLon = Double.parseDouble(AppSharedPreferences.get(this, "", Const.FamekoStartLon));
            destLat = Double.parseDouble(AppSharedPreferences.get(this, "", Const.FamekoEndLat));
            destLon = Double.parseDouble(AppSharedPreferences.get(this, "", Const.FamekoEndLon));
        } catch (NumberFormatException e) {
            return false;
        }
        area = AppSharedPreferences.get(this, "", Const.FamekoArea);
        district = AppSharedPreferences.get(this, "", Const.FamekoDistrict);
        region = AppSharedPreferences.get(this, "", Const.FamekoRegion);
        street = AppSharedPreferences.get(this, "", Const.FamekoStreetAddress);
        return true;
    }

    private void showDistances(float leftMetres) {
        // Metres are shown as kilometres, e.g. 2500 m as 2.5, through the format in each string
        // resource.
        distanceLeft.setText(getString(R.string.distance_left, leftMetres / 1000));
        travelled.setText(getString(R.string.distance_travelled, travelledMetres / 1000));
    }

    private void endNavigation() {
        // Both the listener and the End button call this, and a fix can still arrive before finish
        // takes effect, so the guard allows one summary screen.
        if (ended) return;
        ended = true;
        // Whole seconds, truncated: e.g. 754 500 ms gives 754 s, about 0.2094 h.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        double hours = seconds / 3600.0;
        Intent intent = new Intent(this, FamekoNavigationEnd.class);
        intent.putExtra("StartLat", startLat);
        intent.putExtra("StartLon", startLon);
        intent.putExtra("DestLat", destLat);
        intent.putExtra("DestLon", destLon);
        intent.putExtra("DestArea", area);
        intent.putExtra("DestRegion", region);
        intent.putExtra("DestStreet", street);
        intent.putExtra("DestDistrict", district);
        // Locale.US keeps a dot as the decimal separator whatever the device language; the route
        // keys are the ones readRoute looks for.
        intent.putExtra("TotalDistant", String.format(Locale.US, "%.2f km", travelledMetres / 1000));
        // Example: 754 s gives "12 min 34 s".
        intent.putExtra("TotalTime", String.format(Locale.US, "%d min %02d s", seconds / 60, seconds % 60));
        // Example: 5000 m over 754 s is 5 / 0.2094, about 23.9 km/h; under one second hours is 0
        // and the speed is written as 0 instead of dividing by zero.
        intent.putExtra("AverageSpeed", String.format(Locale.US, "%.1f km/h", hours > 0 ? travelledMetres / 1000 / hours : 0));
        startActivity(intent);
        // Finished so that back from the summary does not return to a trip that has ended.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when readRoute failed; otherwise the listener is removed so GPS stops feeding a
        // closed screen.
        if (locationManager != null) locationManager.removeUpdates(listener);
    }
}
