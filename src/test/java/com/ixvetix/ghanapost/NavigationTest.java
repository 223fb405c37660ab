/*
 * Drives the offline download screen, the navigator, its trip summary, and the street-correction
 * and mailbox PIN screens through Robolectric, checking what each screen shows and what reaches
 * the server or the shared preferences. Each test builds activities directly, reads the intent a
 * screen started and builds the next activity from it. Background work is awaited by polling with
 * waitFor, and travel time is advanced by idling the main looper.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.app;
import static com.ixvetix.ghanapost.TestSupport.dialogMessage;
import static com.ixvetix.ghanapost.TestSupport.fix;
import static com.ixvetix.ghanapost.TestSupport.nextStarted;
import static com.ixvetix.ghanapost.TestSupport.server;
import static com.ixvetix.ghanapost.TestSupport.text;
import static com.ixvetix.ghanapost.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvetix.ghanapost.Activities.EditStreetData;
import com.ixvetix.ghanapost.Activities.FamekoActivity;
import com.ixvetix.ghanapost.Activities.FamekoNavigationEnd;
import com.ixvetix.ghanapost.Activities.MailBoxVerificationPin;
import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.Activities.OfflineDownload;
import com.ixvetix.ghanapost.Activities.SplashPage;
import com.ixvetix.ghanapost.Activities.StartPostOfficeRegistration;
import com.ixvetix.ghanapost.db.SpatialiteDBUtil;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.AsaaseServer;

/** Offline download, offline navigation and the standalone screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The submission counts asserted below, such as size() == 1, assume no earlier test's
     * submissions remain after this setup.
     */
    @Before
    public void start() throws Exception {
        TestSupport.freshServer();
        TestSupport.offlineData();
    }

    private static ListView rows(OfflineDownload screen) {
        return screen.findViewById(R.id.downloadListView);
    }

    /**
     * Adapter rows are maps, and String.valueOf turns a missing status into the text null instead
     * of throwing, so polling with waitFor keeps going until the status is filled in.
     */
    private static String status(ListView list, int position) {
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get("status"));
    }

    @Test
    public void downloadingTheAshantiDatabaseFindsItsAddressesOffline() {
        OfflineDownload screen = Robolectric.buildActivity(OfflineDownload.class).setup().get();
        ListView list = rows(screen);
        // A plain start lists 9 rows, and before any download this Ashanti point has no address in
        // the unzipped data.
        assertEquals(9, list.getAdapter().getCount());
        assertTrue(new SpatialiteDBUtil(app()).getLocationByGPS(6.6895, -1.6195).isEmpty());
        // Tapping row 0 starts its download, and the row's status changes from background work, so
        // the test polls until it reads the downloaded string.
        shadowOf(list).performItemClick(0);
        waitFor(() -> app().getString(R.string.downloaded).equals(status(list, 0)));
        // The same point now resolves to an Ashanti address, so the data fetched for row 0 is
        // searched by SpatialiteDBUtil.
        Map<String, String> found = new SpatialiteDBUtil(app()).getLocationByGPS(6.6895, -1.6195);
        assertEquals("AK0398089", found.get("GPSName"));
        assertEquals("Ashanti", found.get("Region"));

        // Row 1's download is expected to fail, so the row shows the failure status and a toast
        // that begins with that text.
        shadowOf(list).performItemClick(1);
        waitFor(() -> app().getString(R.string.download_failed).equals(status(list, 1)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.download_failed)));
    }

    @Test
    public void downloadingTheMapDataLetsTheNavigatorStart() {
        // Deleting the map file first lets the later exists() check show that this screen wrote it
        // again.
        assertTrue(TestSupport.mapFile().delete());
        // With the DownloadFameko extra, the screen starts the download itself, since no row is
        // tapped before the wait.
        Intent intent = new Intent(app(), OfflineDownload.class).putExtra("DownloadFameko", true);
        OfflineDownload screen = Robolectric.buildActivity(OfflineDownload.class, intent).setup().get();
        ListView list = rows(screen);
        // The map download is tracked by the last row, so its status is read at getCount() - 1.
        waitFor(() -> app().getString(R.string.downloaded).equals(status(list, list.getAdapter().getCount() - 1)));
        assertTrue(TestSupport.mapFile().exists());
        // A screen opened afterwards without the extra lists the usual 9 rows.
        assertEquals(9, rows(Robolectric.buildActivity(OfflineDownload.class).setup().get()).getAdapter().getCount());
    }

    /**
     * Stores a route in the preferences that FamekoActivity reads when it gets no intent extras.
     * Both ends share longitude -0.2754, so the distance runs along latitude only. Latitudes are
     * passed as text, which lets a test supply one that is not a number.
     */
    private static void route(String startLat, String endLat) {
        AppSharedPreferences.put(app(), startLat, Const.FamekoStartLat);
        AppSharedPreferences.put(app(), "-0.2754", Const.FamekoStartLon);
        AppSharedPreferences.put(app(), endLat, Const.FamekoEndLat);
        AppSharedPreferences.put(app(), "-0.2754", Const.FamekoEndLon);
        AppSharedPreferences.put(app(), "Darkuman Road", Const.FamekoStreetAddress);
        AppSharedPreferences.put(app(), "Mataheko", Const.FamekoArea);
        AppSharedPreferences.put(app(), "Ablekuma Central", Const.FamekoDistrict);
        AppSharedPreferences.put(app(), "Greater Accra", Const.FamekoRegion);
    }

    @Test
    public void navigatorFollowsFixesUntilArrivalAndTheSummaryShowsTheTrip() {
        TestSupport.gpsOn();
        route("5.5592", "5.5682");
        FamekoActivity navigator = Robolectric.buildActivity(FamekoActivity.class).setup().get();
        // The destination line joins street and area with a comma, then district and region after
        // a dash.
        assertEquals("Darkuman Road, Mataheko - Ablekuma Central, Greater Accra", text(navigator, R.id.destinationText));
        // Start 5.5592 and end 5.5682 differ by 0.009 degrees of latitude, about 1.00 km, and that
        // is shown before any fix.
        assertEquals("Distance left: 1.00 km", text(navigator, R.id.distanceLeftText));
        // The two two-minute idles between the three fixes make up the trip time of 4 min 00 s.
        fix(5.5592, -0.2754, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        fix(5.5637, -0.2754, 5);
        // At 5.5637, 0.0045 degrees short of the end, half the route is left, so 0.50 km is shown.
        assertEquals("Distance left: 0.50 km", text(navigator, R.id.distanceLeftText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // This fix stops 0.0001 degrees, about 11 m, short of 5.5682, and that already counts as
        // arrival: the navigator finishes and starts the summary.
        fix(5.5681, -0.2754, 5);
        assertTrue(navigator.isFinishing());
        Intent end = nextStarted(navigator);
        // The path from 5.5592 to 5.5681 covers 0.0089 degrees, shown as 0.98 km. That distance
        // over 4 minutes is about 14.8 km/h.
        assertEquals("0.98 km", end.getStringExtra("TotalDistant"));
        assertEquals("4 min 00 s", end.getStringExtra("TotalTime"));
        assertEquals("14.8 km/h", end.getStringExtra("AverageSpeed"));

        // A summary built from the navigator's intent repeats the destination line and the trip
        // distance.
        FamekoNavigationEnd summary = Robolectric.buildActivity(FamekoNavigationEnd.class, end).setup().get();
        assertEquals("Darkuman Road, Mataheko - Ablekuma Central, Greater Accra", text(summary, R.id.locationName));
        assertEquals("0.98 km", text(summary, R.id.distanceOfJourney));
        assertEquals("How satisfied are you with Ghana Post GPS?", text(summary, R.id.howSatisfiedAreYou));
    }

    @Test
    public void navigatorWithoutANumberForTheStartEnds() {
        // The text null cannot be read as a latitude, so the navigator refuses the route at start:
        // it finishes at once and shows the invalid_route toast.
        route("null", "5.5682");
        FamekoActivity navigator = Robolectric.buildActivity(FamekoActivity.class).setup().get();
        assertTrue(navigator.isFinishing());
        assertEquals(app().getString(R.string.invalid_route), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a fresh summary screen from fixed route extras, so a test can use a second screen
     * after the first has been clicked.
     */
    private static FamekoNavigationEnd summary() {
        Intent intent = new Intent(app(), FamekoNavigationEnd.class).putExtra("StartLat", 5.5592).putExtra("StartLon", -0.2754)
                .putExtra("DestLat", 5.5682).putExtra("DestLon", -0.2754).putExtra("DestStreet", "Darkuman Road");
        return Robolectric.buildActivity(FamekoNavigationEnd.class, intent).setup().get();
    }

    @Test
    public void ratingReachesTheServerOrIsKeptAndSentAtTheNextStart() throws Exception {
        // Smiley 4 sends rating 4, and the submission carries the end latitude as the text 5.5682,
        // taken from the DestLat extra.
        summary().findViewById(R.id.smiley4).performClick();
        waitFor(() -> server().submissions.size() == 1);
        assertEquals("4", server().submissions.get(0).getString("Rating"));
        assertEquals("5.5682", server().submissions.get(0).getString("EndLat"));

        // With the server stopped, rating 2 cannot be sent, so it is kept as JSON in the
        // PendingRequests preference.
        AsaaseServer.stop();
        summary().findViewById(R.id.smiley2).performClick();
        waitFor(() -> AppSharedPreferences.get(app(), "", Const.PendingRequests).contains("\"Rating\":\"2\""));
        // A stored language sends the splash screen to the main screen instead of the language
        // picker, and this start is where kept requests are sent again.
        AppSharedPreferences.put(app(), "en", Const.UserLanguageCode);
        Robolectric.buildActivity(SplashPage.class).setup();
        // While the server is still down, the retry must leave the rating kept, stored as a JSON
        // array.
        waitFor(() -> AppSharedPreferences.get(app(), "", Const.PendingRequests).contains("\"Rating\":\"2\"")
                && AppSharedPreferences.get(app(), "", Const.PendingRequests).startsWith("[{"));
        // server() is called only for its effect before the next splash. After that start, the
        // kept rating arrives as the only submission and PendingRequests becomes an empty string.
        server();
        Robolectric.buildActivity(SplashPage.class).setup();
        waitFor(() -> server().submissions.size() == 1);
        assertEquals("2", server().submissions.get(0).getString("Rating"));
        assertEquals("", AppSharedPreferences.get(app(), "", Const.PendingRequests));
    }

    @Test
    public void reNavigateReversesTheRouteAndDoneReturnsToTheMainScreen() {
        FamekoNavigationEnd end = summary();
        // Re-navigate swaps the ends, so the old destination becomes the start and the old start
        // the destination, with an empty street name.
        end.findViewById(R.id.renavigate).performClick();
        Intent again = nextStarted(end);
        assertEquals(FamekoActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(5.5682, again.getDoubleExtra("StartLat", 0), 0);
        assertEquals(5.5592, again.getDoubleExtra("DestLat", 0), 0);
        assertEquals("", again.getStringExtra("DestStreet"));
        FamekoActivity navigator = Robolectric.buildActivity(FamekoActivity.class, again).setup().get();
        // The reversed route covers the same 0.009 degrees, so it still shows 1.00 km left.
        assertEquals("Distance left: 1.00 km", text(navigator, R.id.distanceLeftText));

        end = summary();
        // Done goes to MainActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing
        // main screen forward instead of stacking a new one.
        end.findViewById(R.id.completenavigate).performClick();
        Intent main = nextStarted(end);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void editStreetDataShowsTheLastStreetAndSubmitsTheCorrection() throws Exception {
        // The edit screen fills its fields from these last-location preferences.
        AppSharedPreferences.put(app(), "Darkuman Road", Const.LastLocationStreetAddress);
        AppSharedPreferences.put(app(), "Mataheko", Const.LastLocationArea);
        AppSharedPreferences.put(app(), "GA1242459", Const.LastLocationDigitalAddress);
        AppSharedPreferences.put(app(), "5.5592", Const.LastLocationLatitude);
        EditStreetData edit = Robolectric.buildActivity(EditStreetData.class).setup().get();
        assertEquals("Darkuman Road", text(edit, R.id.editStreet));
        assertEquals("Mataheko", text(edit, R.id.editAreaName));
        ((EditText) edit.findViewById(R.id.editStreet)).setText("Darkuman Link");
        // Only the street is changed. Area, digital address and latitude in the submission still
        // come from the preferences, with the latitude as the stored text.
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> server().submissions.size() == 1);
        // The confirmation dialog comes after the server replies, so it is awaited separately from
        // the submission.
        waitFor(() -> android.support.v7.app.AlertDialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        assertTrue(dialogMessage().startsWith("The location information has been submitted for review."));
        JSONObject sent = server().submissions.get(0);
        assertEquals("Darkuman Link", sent.getString("Street"));
        assertEquals("Mataheko", sent.getString("Area"));
        assertEquals("GA1242459", sent.getString("DigitalAddress"));
        assertEquals("5.5592", sent.getString("lat"));
    }

    @Test
    public void mailboxPinIsRequestedThenChecked() throws Exception {
        // The server keys the mailbox PIN by the registered PHONE, which is read back below.
        TestSupport.registerUser();
        StartPostOfficeRegistration request = Robolectric.buildActivity(StartPostOfficeRegistration.class).setup().get();
        request.findViewById(R.id.btnRequestPin).performClick();
        // The request screen finishes once the server answers, after setting
        // HasRequestedMailBoxVerification and starting the PIN screen.
        waitFor(request::isFinishing);
        assertTrue(AppSharedPreferences.get(app(), false, Const.HasRequestedMailBoxVerification));
        Intent next = nextStarted(request);
        assertEquals(MailBoxVerificationPin.class.getName(), next.getComponent().getClassName());

        MailBoxVerificationPin check = Robolectric.buildActivity(MailBoxVerificationPin.class, next).setup().get();
        // The wrong PIN is chosen so it cannot equal the real one: 111111 if the real one is
        // 000000, otherwise 000000.
        String pin = server().mailboxPin(TestSupport.PHONE);
        ((EditText) check.findViewById(R.id.editPin)).setText(pin.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.btnVerifyPin).performClick();
        waitFor(() -> android.support.v7.app.AlertDialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        assertEquals(app().getString(R.string.pin_not_matched), dialogMessage());
        ((EditText) check.findViewById(R.id.editPin)).setText(pin);
        check.findViewById(R.id.btnVerifyPin).performClick();
        // Entering the real PIN on the same screen then gives pin_matched.
        waitFor(() -> app().getString(R.string.pin_matched).equals(dialogMessage()));
    }
}
