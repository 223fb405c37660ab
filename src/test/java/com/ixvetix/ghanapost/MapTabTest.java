/*
 * Tests the map tab (tab 0) of MainActivity using the offline address data, GPS and the test
 * server. Before each test the server is reset, the offline data is installed and GPS is turned
 * on; each test then calls startMain itself, after any setup the activity must see at launch, such
 * as registering a user, deleting the map file or seeding server addresses. startMain waits for
 * the fragment's GoogleMap so tests can tap it and read its camera and map type. Locations are fed
 * in through TestSupport.fix, and results are read from the fragment's labels, the preferences,
 * the SQLite store, dialogs and started intents.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.app;
import static com.ixvetix.ghanapost.TestSupport.fix;
import static com.ixvetix.ghanapost.TestSupport.nextStarted;
import static com.ixvetix.ghanapost.TestSupport.server;
import static com.ixvetix.ghanapost.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixvetix.ghanapost.Activities.FamekoActivity;
import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.Activities.OfflineDownload;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** MapFragment (tab 0) as MainActivity joins it, with the offline data and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * main, map and googleMap are all set by startMain; they are null until it runs.
     */
    MainActivity main;
    Fragment map;
    GoogleMap googleMap;

    @Before
    public void start() throws Exception {
        TestSupport.freshServer();
        TestSupport.offlineData();
        TestSupport.gpsOn();
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = TestSupport.tab(main, 0);
        // getMapAsync hands the map to a callback, so a one-slot array captures it and waitFor
        // polls until the slot is filled.
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> found[0] = m);
        waitFor(() -> found[0] != null);
        googleMap = found[0];
    }

    /**
     * Ids are looked up in the fragment's own view, not the activity, so they resolve inside tab
     * 0.
     */
    private String label(int id) {
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return map.getView().findViewById(id);
    }

    /**
     * The digital address comes from the offline data first and the street arrives later from the
     * server, so the wait covers both. Waiting on the code alone would let street checks run too
     * early.
     */
    private void addressShown(String formatted) {
        waitFor(() -> formatted.equals(label(R.id.labeldigitaladdress)) && !label(R.id.labelstreet).isEmpty());
    }

    @Test
    public void gpsFixGivesTheOfflineAddressThenTheStreetFromTheServer() {
        startMain();
        assertEquals(View.VISIBLE, view(R.id.map_location_request).getVisibility());
        // With 50 as the third argument, the accuracy reads 25%, the okay button stays disabled
        // and no address is shown yet. Coordinates are shown with six decimals, for example 5.5592
        // as 5.559200.
        fix(5.5592, -0.2754, 50);
        assertEquals("25%", label(R.id.locationrequestgpsaccuracy));
        assertEquals("5.559200,-0.275400", label(R.id.locationrequestgpscoordinates));
        assertFalse(view(R.id.btnlocationrequestokay).isEnabled());
        assertEquals(R.drawable.buttondisabled, shadowOf(view(R.id.btnlocationrequestokay).getBackground()).getCreatedFromResId());
        assertEquals("", label(R.id.labeldigitaladdress));

        // With 15, the accuracy reads 100% and the address appears: the code from the offline
        // data, then the street, area and district from the server. The camera follows the fix.
        fix(5.5592, -0.2754, 15);
        addressShown("GA-124-2459");
        assertEquals("Darkuman Road", label(R.id.labelstreet));
        assertEquals("Mataheko", AppSharedPreferences.get(app(), "", Const.LastLocationArea));
        assertEquals("Ablekuma Central", AppSharedPreferences.get(app(), "", Const.LastLocationDistrict));
        assertEquals("Accuracy 100%", label(R.id.labelAccuracy));
        assertEquals(app().getResources().getColor(R.color.success), ((TextView) view(R.id.labeldigitaladdress)).getCurrentTextColor());
        assertEquals(-0.2754, googleMap.getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void pointOutsideTheShippedDataGetsTheServersAddressWithItsOwnCoordinates() {
        startMain();
        fix(5.5592, -0.2754, 50);
        // Closing the request panel means a later fix no longer fills in an address by itself.
        view(R.id.btnlocationrequestclose).performClick();
        fix(6.6895, -1.6195, 15);
        assertEquals(View.GONE, view(R.id.map_location_request).getVisibility());
        assertEquals("", label(R.id.labeldigitaladdress));
        // The user confirms the fix by hand.
        view(R.id.btnrequestgetaddress).performClick();
        fix(6.6895, -1.6195, 15);
        // The point lies outside the shipped data, so the code AK0398089 comes from the server.
        // The stored coordinates are the fix's own values.
        waitFor(() -> "AK0398089".equals(AppSharedPreferences.get(app(), "", Const.LastLocationDigitalAddress)));
        assertEquals("6.6895", AppSharedPreferences.get(app(), "", Const.LastLocationLatitude));
        assertEquals("-1.6195", AppSharedPreferences.get(app(), "", Const.LastLocationLongitude));
        assertEquals("Prempeh II Street", AppSharedPreferences.get(app(), "", Const.LastLocationStreetAddress));
    }

    @Test
    public void tapOnTheMapGivesTheAddressOfThePoint() {
        startMain();
        // A tap on the map resolves the tapped point the same way a fix does and stores its
        // coordinates as the last location.
        googleMap.tap(new LatLng(5.5725, -0.2950));
        addressShown("GA-125-0572");
        assertEquals("5.5725", AppSharedPreferences.get(app(), "", Const.LastLocationLatitude));
    }

    /**
     * Types into the search box and presses the search button.
     */
    private void search(String text) {
        ((EditText) view(R.id.txtSearchAddress)).setText(text);
        view(R.id.btnSearchAddress).performClick();
    }

    @Test
    public void searchByCoordinatesAndByDigitalAddress() {
        startMain();
        // Text of the form latitude, longitude resolves like a tap on that point.
        search("5.5725, -0.2950");
        addressShown("GA-125-0572");
        // A lower-case code with dashes is accepted: it is shown as GA-124-2459, and the stored
        // post code is its first five characters, GA124.
        search("ga-124-2459");
        waitFor(() -> "GA-124-2459".equals(label(R.id.labeldigitaladdress)));
        assertEquals("GA124", AppSharedPreferences.get(app(), "", Const.LastLocationPostCode));
    }

    @Test
    public void searchByNameListsTheServersPlacesAndOneIsPicked() {
        startMain();
        // A name is looked up on the server; its single result is listed, and picking it hides the
        // list and shows that place's code.
        search("Kumasi");
        waitFor(() -> view(R.id.place_search_container).getVisibility() == View.VISIBLE);
        ListView results = (ListView) view(R.id.searchResultListView);
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        assertEquals(View.GONE, view(R.id.place_search_container).getVisibility());
        waitFor(() -> label(R.id.labeldigitaladdress).startsWith("AK-039-"));

        // An unknown name ends in a not-found toast once the server answers.
        search("Nowhere at all");
        waitFor(() -> app().getString(R.string.record_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // Blank input is rejected at once with a toast, so no wait is needed.
        search("  ");
        assertEquals(app().getString(R.string.enter_a_valid_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeAheadListsOfflinePlacesAndOneIsPicked() {
        startMain();
        EditText input = (EditText) view(R.id.txtSearchAddress);
        // Typing alone filters the offline places, with no search button: "market" lists 5 of them
        // and "zzz" matches none, which hides the list.
        input.setText("market");
        ListView list = (ListView) view(R.id.searchAddressListview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(View.GONE, list.getVisibility());
        waitFor(() -> label(R.id.labeldigitaladdress).startsWith("GA-"));
        input.setText("zzz");
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void saveStoresTheAddressAndSendsItForARegisteredUser() throws Exception {
        TestSupport.registerUser();
        startMain();
        // Saving before any location is known only shows a prompt.
        view(R.id.btnsaveaddress).performClick();
        assertEquals(app().getString(R.string.no_location_found_prompt), TestSupport.dialogMessage());

        googleMap.tap(new LatLng(5.5725, -0.2950));
        addressShown("GA-125-0572");
        view(R.id.btnsaveaddress).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveaddresstitle)).setText("Church");
        dialog.findViewById(R.id.radiosaveaddressbusiness).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new SQLiteHandler(app()).hasLocation("GA1250572"));
        HashMap<String, String> saved = new SQLiteHandler(app()).getLocations().get(0);
        assertEquals("Church", saved.get("title"));
        assertEquals("Business", saved.get("locationtype"));
        assertEquals("5.5725", saved.get("latitude"));
        // The address book on tab 2 lists the new row, and the address then reaches the server
        // under the user's number.
        ListView book = TestSupport.tab(main, 2).getView().findViewById(R.id.address_listview);
        assertEquals(1, book.getAdapter().getCount());
        waitFor(() -> String.valueOf(server().addresses.get(TestSupport.PHONE)).contains("GA1250572"));
    }

    @Test
    public void savedAddressesOfARegisteredUserComeBackFromTheServer() throws Exception {
        TestSupport.registerUser();
        // Server addresses must be seeded before startMain, because the registered user's saved
        // addresses are fetched when the activity starts.
        server().addresses.computeIfAbsent(TestSupport.PHONE, phone -> new ArrayList<>()).add(new JSONObject().put("address_code", "GA1242459").put("LatLong", "5.5592,-0.2754")
                .put("address", "Winneba Road").put("title", "Aunt's house").put("district", "Ablekuma Central")
                .put("region", "Greater Accra").put("area", "Mataheko").put("locationtype", "Home"));
        startMain();
        waitFor(() -> new SQLiteHandler(app()).hasLocation("GA1242459"));
        HashMap<String, String> synced = new SQLiteHandler(app()).getLocations().get(0);
        // The title comes back with its space as '+', and the stored row keeps it that way.
        assertEquals("Aunt's+house", synced.get("title"));
        assertEquals("-0.2754", synced.get("longitude"));
    }

    @Test
    public void shareCopyAndMapTypes() {
        startMain();
        googleMap.tap(new LatLng(5.5725, -0.2950));
        addressShown("GA-125-0572");
        view(R.id.startshare).performClick();
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Digital address: GA-125-0572;\nAddress: Ring Road West;"));

        // A long click on the code copies the raw form GA1250572, without dashes; item 0 of the
        // details menu copies the same text.
        view(R.id.labeldigitaladdress).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GA1250572", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(R.id.showLocationDetails).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("GA1250572", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The map starts as satellite, and each button switches the map type.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        view(R.id.button_terrain_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, googleMap.getMapType());
        view(R.id.button_map_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
    }

    /**
     * Opens the navigator dialog and returns its list, in which item 0 is the offline navigator
     * and item 1 is Google navigation.
     */
    private ListView navigators() {
        view(R.id.startnavigation).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
    }

    @Test
    public void offlineNavigatorAsksToDownloadTheMapDataFirst() {
        // With the offline map file deleted, the first navigator asks to download it; confirming
        // starts OfflineDownload with DownloadFameko set.
        assertTrue(TestSupport.mapFile().delete());
        startMain();
        shadowOf(navigators()).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent download = nextStarted(main);
        assertEquals(OfflineDownload.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("DownloadFameko", false));
    }

    @Test
    public void navigatorsStartWithTheRoute() {
        startMain();
        // The GPS fix becomes the route's start and the tapped point its end; both are stored for
        // FamekoActivity along with the end's street.
        fix(5.5592, -0.2754, 15);
        addressShown("GA-124-2459");
        googleMap.tap(new LatLng(5.5725, -0.2950));
        addressShown("GA-125-0572");
        shadowOf(navigators()).performItemClick(0);
        assertEquals(FamekoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("5.5592", AppSharedPreferences.get(app(), "", Const.FamekoStartLat));
        assertEquals("5.5725", AppSharedPreferences.get(app(), "", Const.FamekoEndLat));
        assertEquals("Ring Road West", AppSharedPreferences.get(app(), "", Const.FamekoStreetAddress));

        shadowOf(navigators()).performItemClick(1);
        // The destination is formatted from doubles, so -0.2950 appears as -0.295.
        assertEquals("google.navigation:q=5.5725,-0.295", nextStarted(main).getDataString());
    }
}
