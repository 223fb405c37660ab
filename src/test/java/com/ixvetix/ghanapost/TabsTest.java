/*
 * Tests MainActivity's tabs through Robolectric: the location details, the saved address list with
 * its tap and long-press actions, and the market web page with its JavaScript bridge, link
 * handling and back key, plus the standalone market screen. Tabs are reached by position through
 * TestSupport.tab, and adapter rows are read as maps. Seed data is written before MainActivity
 * starts so the tabs load it. Results from background work, such as lookups and bridge replies,
 * are awaited with waitFor.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.app;
import static com.ixvetix.ghanapost.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvetix.ghanapost.Activities.AsaaseMarket;
import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.ixvetix.ghanapost.fragments.AsaaseMarketFragment;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Executors;

/** The GPS, address book and market tabs, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Set by startMain, which must run before page() reads tabs from it.
     */
    MainActivity main;

    @Before
    public void start() throws Exception {
        TestSupport.freshServer();
        TestSupport.offlineData();
        TestSupport.gpsOn();
    }

    /**
     * Called after a test seeds its data, so the tabs load that data.
     */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * As the tests use them, position 0 is the map, 1 the location details, 2 the address book and
     * 3 the market.
     */
    private View page(int position) {
        return TestSupport.tab(main, position).getView();
    }

    /**
     * String.valueOf turns a missing key into the text null, so polling does not throw before a
     * row is filled.
     */
    private static String row(ListView list, int position, String key) {
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get(key));
    }

    @Test
    public void gpsTabShowsTheAddressThatTheMapFinds() {
        startMain();
        ListView details = page(1).findViewById(R.id.locationDetailsList);
        // The digital address row stays empty until a fix arrives.
        assertEquals("", row(details, 0, "value"));
        // The lookup after a fix finishes later, and the street row filling in shows that it is
        // done.
        TestSupport.fix(5.5592, -0.2754, 15);
        waitFor(() -> "Darkuman Road".equals(row(details, 1, "value")));
        // Rows 0 to 6 hold the hyphenated code, street, area, district, region, post code, and the
        // fix as latitude, comma and longitude.
        assertEquals("GA-124-2459", row(details, 0, "value"));
        assertEquals("Mataheko", row(details, 2, "value"));
        assertEquals("Ablekuma Central", row(details, 3, "value"));
        assertEquals("Greater Accra", row(details, 4, "value"));
        assertEquals("GA124", row(details, 5, "value"));
        assertEquals("5.5592, -0.2754", row(details, 6, "value"));
    }

    /**
     * Saves a home address first and a business address second. The plus signs in the first title
     * and street come back as spaces in the list.
     */
    private void saveTwoAddresses() {
        SQLiteHandler db = new SQLiteHandler(app());
        db.addLocation("Home+Sweet", "GA1242459", "Winneba+Road", "GA1242459", "5.5592", "-0.2754", "Ablekuma Central",
                "Greater Accra", "GA124", "Home", "Ghana", "GH-GA1242459", "Mataheko", "5", "2026-01-01 10:00:00");
        db.addLocation("Shop", "GA1250512", "Lapaz Road", "GA1250512", "5.5725", "-0.2950", "Ablekuma North",
                "Greater Accra", "GA125", "Business", "Ghana", "GH-GA1250512", "Odorkor", "5", "2026-01-02 10:00:00");
    }

    @Test
    public void addressBookListsTheSavedAddressesAndATapShowsOneOnTheMap() {
        saveTwoAddresses();
        startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        ListView list = page(2).findViewById(R.id.address_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the home address, and its type line shows area over district.
        assertEquals("Home Sweet", row(list, 0, "listview_title"));
        assertEquals("GA-124-2459", row(list, 0, "listview_subtitle"));
        assertEquals("Winneba Road", row(list, 0, "listview_discription"));
        assertEquals("Mataheko\nAblekuma Central", row(list, 0, "listview_item_locationtype"));

        // Tapping the second address switches the pager to the map tab, labels it with that
        // address's hyphenated code and stores the compact code as the last location.
        shadowOf(list).performItemClick(1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("GA-125-0512", ((TextView) page(0).findViewById(R.id.labeldigitaladdress)).getText().toString());
        assertEquals("GA1250512", AppSharedPreferences.get(app(), "", Const.LastLocationDigitalAddress));
    }

    /**
     * Calls the list's long-click listener directly, with no view and the position as id, and
     * returns the menu dialog it opens.
     */
    private AlertDialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressEditsTheTitleAndTypeOrDeletesAfterConfirmation() {
        saveTwoAddresses();
        startMain();
        ListView list = page(2).findViewById(R.id.address_listview);
        // Menu item 0 opens the edit dialog. A new title and the business type are saved, and the
        // row updates after the write.
        shadowOf(longPress(list, 0).getListView()).performItemClick(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.saveaddresstitle)).setText("Office");
        ((RadioGroup) edit.findViewById(R.id.radiolocationtype)).check(R.id.radiosaveaddressbusiness);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Office".equals(row(list, 0, "listview_title")));
        assertEquals("Business", new SQLiteHandler(app()).getLocations().get(0).get("locationtype"));

        // Menu item 1 asks for confirmation, and confirming deletes the second address, leaving
        // only the first.
        shadowOf(longPress(list, 1).getListView()).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("GA1242459", new SQLiteHandler(app()).getLocations().get(0).get("address_code"));
    }

    @Test
    public void marketPageCarriesTheUserAndLocationAndItsBridgeAnswers() throws Exception {
        TestSupport.registerUser();
        saveTwoAddresses();
        // The last coordinates differ slightly from the saved address, so the URL below shows that
        // lat and lng come from UserLastLatitude and UserLastLongitude.
        AppSharedPreferences.put(app(), "GA1242459", Const.LastLocationDigitalAddress);
        AppSharedPreferences.put(app(), "5.5591", Const.UserLastLatitude);
        AppSharedPreferences.put(app(), "-0.2755", Const.UserLastLongitude);
        startMain();
        WebView web = page(3).findViewById(R.id.mainwebview);
        // The URL carries the user's name with its space URL-encoded, the phone number, the last
        // digital address, the last position and the platform.
        assertEquals("https://hubtel.com/marketplace?username=Ama%20Mensah&phoneNumber=0241234567&da=GA1242459&lat=5.5591&lng=-0.2755&platform=android",
                shadowOf(web).getLastLoadedUrl());
        AsaaseMarketFragment.WebViewJavaScriptInterface bridge =
                (AsaaseMarketFragment.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("WebAndroid");

        // The page calls the bridge on a thread of its own; the result comes through searchCompleted.
        assertEquals("", Executors.newSingleThreadExecutor().submit(() -> bridge.searchAddressOnline("Kejetia")).get());
        // The online search returns an empty string at once. Its result later reaches the page as
        // a call to searchCompleted with a JSON string.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("Kejetia Market"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:try{searchCompleted('{"));

        // loadSavedAddress lists addresses in the order saved, with hyphenated codes.
        JSONArray saved = new JSONArray(bridge.loadSavedAddress());
        assertEquals("GA-125-0512", saved.getJSONObject(1).getString("digitalAddress"));
        // searchAddress accepts a "lat, lon" pair, a hyphenated code or part of a place name, and
        // a place's region text ends with " Region . ".
        assertEquals("GA1242459", new JSONArray(bridge.searchAddress("5.5592, -0.2754")).getJSONObject(0).getString("digitalAddress"));
        assertEquals("Ablekuma Central", new JSONArray(bridge.searchAddress("GA-124-2459")).getJSONObject(0).getString("district"));
        JSONObject place = new JSONArray(bridge.searchAddress("lapaz")).getJSONObject(0);
        assertEquals("Abeka Lapaz Market", place.getString("placeName"));
        assertTrue(place.getString("region").endsWith(" Region . "));
        JSONObject user = new JSONObject(bridge.getUserLocationDetails());
        assertEquals("0241234567", user.getString("userTelephone"));
        assertEquals("GA1242459", user.getString("currentDigitalAddress"));

        // Called from the test thread, the online search also returns an empty string and answers
        // later through the page.
        assertEquals("", bridge.searchAddressOnline("GA-124-2459"));
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("GA1242459"));

        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        // The two history entries let the web view go back once, so the first back press stays on
        // the market tab. The second, with no history left, returns the pager to tab 0.
        shadowOf(web).pushEntryToHistory("https://hubtel.com/marketplace");
        shadowOf(web).pushEntryToHistory("https://hubtel.com/marketplace/item");
        main.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void marketLinksToOtherSitesOpenInTheBrowser() {
        startMain();
        WebView web = page(3).findViewById(R.id.mainwebview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links within the market site stay in the web view, while any other site goes to an
        // ACTION_VIEW intent carrying the URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://hubtel.com/marketplace/item"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/shop"));
        Intent browser = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/shop", browser.getDataString());
    }

    @Test
    public void anonymousMarketPage() {
        startMain();
        WebView web = page(3).findViewById(R.id.mainwebview);
        // Without a registered user, the URL carries data=anonymous in place of the name and
        // number, followed by the digital address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://hubtel.com/marketplace?data=anonymous&da="));
    }

    @Test
    public void standaloneMarketAsksBeforeLeaving() {
        AsaaseMarket market = Robolectric.buildActivity(AsaaseMarket.class).setup().get();
        WebView web = market.findViewById(R.id.mainwebview);
        // The standalone screen loads the market root. The back key shows an exit question, and
        // the screen finishes only after the positive button.
        assertEquals("https://marketplace.hubtel.com", shadowOf(web).getLastLoadedUrl());
        market.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Exit Asaase Market ?", TestSupport.dialogMessage());
        assertFalse(market.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(market::isFinishing);
    }
}
