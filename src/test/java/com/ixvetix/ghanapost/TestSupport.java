package com.ixvetix.ghanapost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.AsaaseServer;

/**
 * Shared steps of the job tests: the stand-in server, waiting for the main looper to deliver
 * network answers, the unzipped offline data and a registered user.
 */
public final class TestSupport {
    /**
     * The number registerUser() stores in the preferences and also uses as the server's profile
     * key, so both sides name the same user.
     */
    public static final String PHONE = "0241234567";

    /** A stand-in server with no state left from an earlier test. */
    public static AsaaseServer freshServer() {
        // Stopping drops the running server with its in-memory maps, so the start that follows
        // builds one with empty state.
        AsaaseServer.stop();
        return server();
    }

    /**
     * Returns the running server when there is one, so its state carries over between calls; a
     * failed start becomes unchecked.
     */
    public static AsaaseServer server() {
        try {
            return AsaaseServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition that already holds returns after one pass
            // without sleeping.
            if (condition.getAsBoolean()) return;
            // Fails the test instead of looping forever once the 15 seconds are over.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for MyApplication's start to have unzipped the shipped offline data, the navigation map last. */
    public static void offlineData() throws Exception {
        waitFor(() -> mapFile().exists());
        // The map file can exist before its write has ended; the pause lets the unzip finish.
        Thread.sleep(300);
    }

    /** The offline navigation map that the start unzips from fameko.vok. */
    public static File mapFile() {
        return new File(app().getFilesDir(), "fameko/map/ghana.map");
    }

    /** A user registered here and at the stand-in server. */
    public static void registerUser() throws Exception {
        AppSharedPreferences.put(app(), PHONE, Const.UserTelephone);
        AppSharedPreferences.put(app(), "Ama Mensah", Const.UserName);
        // Only the server keeps first and last name apart; VerifyCode for this number then returns
        // this profile after the Verified row.
        server().profiles.put(PHONE, new JSONObject().put("FirstName", "Ama").put("LastName", "Mensah")
                .put("Gender", "Female").put("DateOfBirth", "1990-01-01"));
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void grantLocation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Turns GPS on; location updates then come from fix(). */
    public static void gpsOn() {
        grantLocation();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix, as the device would report it. */
    public static void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // Both times are set because Location.isComplete() needs them nonzero.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the main looper so listeners posted there have the fix when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest support AlertDialog shown. */
    public static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The fragment of a MainActivity tab. */
    public static Fragment tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
