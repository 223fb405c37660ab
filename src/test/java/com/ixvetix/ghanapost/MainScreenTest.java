/*
 * Drives MainActivity through Robolectric for a registered user and checks its tabs, drawer,
 * toolbar menu, bottom bar and the screens they start. Before each test, start resets the test
 * server, registers the user, grants location, stores French and Ghana as the language and country
 * codes, and builds a fully set-up MainActivity in main. Tests click views and dialog buttons,
 * then check the next started intent, the shared preferences or the server's records through
 * TestSupport helpers. Tests that need different preferences at launch change them first and then
 * build a second MainActivity, so that its setup sees the new values.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.PHONE;
import static com.ixvetix.ghanapost.TestSupport.app;
import static com.ixvetix.ghanapost.TestSupport.dialogMessage;
import static com.ixvetix.ghanapost.TestSupport.nextStarted;
import static com.ixvetix.ghanapost.TestSupport.server;
import static com.ixvetix.ghanapost.TestSupport.text;
import static com.ixvetix.ghanapost.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvetix.ghanapost.Activities.AppWebView;
import com.ixvetix.ghanapost.Activities.GoogleMapsActivity;
import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.Activities.MapActivity;
import com.ixvetix.ghanapost.Activities.OfflineDownload;
import com.ixvetix.ghanapost.Activities.PostMasterBroadcast;
import com.ixvetix.ghanapost.Activities.SplashPage;
import com.ixvetix.ghanapost.Activities.UserAccountPage;
import com.ixvetix.ghanapost.application.MyApplication;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's tabs, drawer, menu and bottom bar, for a registered user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Built anew by start for every test; the tests and helpers below click views in this
     * instance.
     */
    MainActivity main;

    @Before
    public void start() throws Exception {
        TestSupport.freshServer();
        TestSupport.registerUser();
        TestSupport.grantLocation();
        // These two codes become the lang=fr and country=gh query on the drawer's web pages, so
        // they must be stored before the activity is built.
        AppSharedPreferences.put(app(), "fr", Const.UserLanguageCode);
        AppSharedPreferences.put(app(), "gh", Const.UserCountryCode);
        // setup() takes the activity through create, start and resume, so its tabs, drawer and
        // toolbar exist before any test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores a last located address for the actions that need one. The raw code GA1242459 appears
     * as GA-124-2459 on screen. The user's own last position (5.5591, -0.2755) differs slightly
     * from the address point (5.5592, -0.2754), so a check can tell which pair a screen used.
     */
    private void withLastAddress() {
        AppSharedPreferences.put(app(), "GA1242459", Const.LastLocationDigitalAddress);
        AppSharedPreferences.put(app(), "Winneba Road", Const.LastLocationStreetAddress);
        AppSharedPreferences.put(app(), "5.5592", Const.LastLocationLatitude);
        AppSharedPreferences.put(app(), "-0.2754", Const.LastLocationLongitude);
        AppSharedPreferences.put(app(), "5.5591", Const.UserLastLatitude);
        AppSharedPreferences.put(app(), "-0.2755", Const.UserLastLongitude);
    }

    /**
     * The bar's menu items are views that carry their menu ids, so each item is found inside the
     * bar and clicked like any other view.
     */
    private void bottomBar(int item) {
        BottomNavigationView bar = main.findViewById(R.id.bottomNavBar);
        bar.findViewById(item).performClick();
    }

    @Test
    public void fourTabsWithIconsAndTheBottomBarOnTheGpsAndAddressTabs() {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        View bar = main.findViewById(R.id.bottomNavBar);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        // Index i is the tab and the value is the bottom bar's expected visibility there: the bar
        // shows only on tabs 1 and 2.
        int[] visible = {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
        // The pager starts on tab 0, so walking from 3 down to 0 makes every setCurrentItem a real
        // page change rather than a repeat of the current page.
        for (int i = 3; i >= 0; i--) {
            pager.setCurrentItem(i);
            assertEquals(visible[i], bar.getVisibility());
        }
        pager.setCurrentItem(2);
        // Back from a later tab returns to tab 0; the activity does not close.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerShowsTheUserAndItsRowsOpenTheirScreens() {
        // The header shows the registered user's name and telephone; PHONE is the number
        // TestSupport registered.
        assertEquals("Ama Mensah", text(main, R.id.active_username_textview));
        assertEquals(PHONE, text(main, R.id.active_user_telephone_textview));
        assertEquals("Version 2021.10.18", text(main, R.id.versionlabel));
        // The two arrays run in parallel: clicking rows[i] must start screens[i]. Each check reads
        // the intent started by its own click.
        int[] rows = {R.id.offlinedownload, R.id.buttonregisteraddress, R.id.postmastermessages};
        Class<?>[] screens = {OfflineDownload.class, UserAccountPage.class, PostMasterBroadcast.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        main.findViewById(R.id.privacy_nav_menu).performClick();
        Intent page = nextStarted(main);
        // The link is Const.webUrl, then the page path, then the language and country stored in
        // start. The title is passed as a string resource id, not as text.
        assertEquals(Const.webUrl + "privacy-policy/?lang=fr&country=gh", page.getStringExtra("link"));
        assertEquals(R.string.privacy_policy, page.getIntExtra("title", 0));
        main.findViewById(R.id.help_nav_menu).performClick();
        assertTrue(nextStarted(main).getStringExtra("link").startsWith(Const.webUrl + "get-help/?lang=fr"));
        main.findViewById(R.id.terms_condition_nav_menu).performClick();
        assertTrue(nextStarted(main).getStringExtra("link").startsWith(Const.webUrl + "terms-and-conditions/"));
    }

    @Test
    public void languageRowsStoreTheChoiceAndRestartThroughTheSplash() {
        // A language row stores both the code and the display name, then restarts the app:
        // SplashPage must be the next activity and main must be finishing.
        main.findViewById(R.id.spanish_language).performClick();
        assertEquals("es", AppSharedPreferences.get(app(), "", Const.UserLanguageCode));
        assertEquals("Spanish", AppSharedPreferences.get(app(), "", Const.UserLanguage));
        assertEquals(SplashPage.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutClearsEverythingAfterConfirmation() {
        // Sign-out only asks first; nothing is cleared until the positive button of the
        // confirmation dialog is pressed.
        main.findViewById(R.id.signoutmenu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this only gives work posted by the click a chance to
        // run before the checks.
        waitFor(() -> true);
        assertEquals("", AppSharedPreferences.get(app(), "", Const.UserTelephone));
        assertEquals(SplashPage.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * 255 is a fully opaque icon and 130 is the dimmed value these tests expect.
     */
    private static int emergencyIconAlpha(MainActivity activity) {
        waitFor(() -> true);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(R.id.menu_send_to_emergency_009).getIcon().getAlpha();
    }

    @Test
    public void emergencyIconIsFullOnceTheSipDetailsArrive() {
        // The SIP details reach the preferences only after a server reply, so the test waits for
        // them before reading the icon.
        waitFor(() -> AppSharedPreferences.get(app(), "", Const.sipAddress).length() > 0);
        assertEquals(255, emergencyIconAlpha(main));
        assertEquals("sip:localhost:5060", AppSharedPreferences.get(app(), "", Const.sipAddress));
    }

    @Test
    public void emergencyIconIsDimWithoutSipDetails() {
        // With the user name emptied, a newly built activity shows the emergency icon dimmed.
        AppSharedPreferences.put(app(), "", Const.UserName);
        assertEquals(130, emergencyIconAlpha(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void refusedSipRequestIsNotSentAgainAtOnce() {
        // The first activity's SIP request has already succeeded here, so the listener below sees
        // only the new activity's request.
        waitFor(() -> AppSharedPreferences.get(app(), "", Const.sipAddress).length() > 0);
        // Only requests tagged request_get_sip_details are counted; other traffic on the shared
        // queue is ignored.
        AtomicInteger queued = new AtomicInteger(), finished = new AtomicInteger();
        RequestQueue.RequestEventListener sipRequests = (request, event) -> {
            if (!"request_get_sip_details".equals(request.getTag())) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        };
        MyApplication.getInstance().getRequestQueue().addRequestEventListener(sipRequests);
        // With no profiles on the server, the next SIP request is refused.
        server().profiles.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once one tagged request has finished, a count of exactly one queued shows the refused
        // request was not queued again.
        waitFor(() -> finished.get() >= 1);
        assertEquals(1, queued.get());
        // The request queue belongs to the application singleton, so the listener is removed here
        // to keep it from counting requests in later code.
        MyApplication.getInstance().getRequestQueue().removeRequestEventListener(sipRequests);
    }

    /** The drawer's slide runs from computeScroll during drawing, which Robolectric does not do. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms give about 1.6 s of simulated frames, enough for a full slide in
        // either direction.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The same toolbar item toggles the drawer: the first click opens the START drawer and the
        // second closes it.
        shadowOf(main).clickMenuItem(R.id.menu_nav_btn);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(main).clickMenuItem(R.id.menu_nav_btn);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void bottomBarWithoutAnAddressAsksToGetOne() {
        // No last address is stored in this test, so share shows a prompt asking the user to get
        // one, and nothing is started.
        bottomBar(R.id.nav_share);
        assertEquals(app().getString(R.string.get_address_prompt), dialogMessage());
    }

    @Test
    public void bottomBarMapChooserShareAndStreetView() {
        withLastAddress();
        bottomBar(R.id.nav_map);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the map chooser, item 1 opens GoogleMapsActivity and item 0 opens MapActivity.
        shadowOf(chooser.getListView()).performItemClick(1);
        assertEquals(GoogleMapsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        bottomBar(R.id.nav_map);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(MapActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        bottomBar(R.id.nav_share);
        // Share starts a chooser whose EXTRA_INTENT holds the real share intent. Its text has the
        // formatted code and the street, and the map link uses the raw code.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Digital address: GA-124-2459;\nAddress: Winneba Road;\nMap: https://www.ixvetix.com/map/#GA1242459",
                share.getStringExtra(Intent.EXTRA_TEXT));

        bottomBar(R.id.nav_street);
        Intent street = nextStarted(main);
        // Street view uses the address point (5.5592, -0.2754), not the user's last position.
        assertEquals("google.streetview:cbll=5.5592,-0.2754", street.getDataString());

        bottomBar(R.id.nav_route);
        ListView navigators = ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
        // The route dialog lists two navigators.
        assertEquals(2, navigators.getAdapter().getCount());
    }

    @Test
    public void topicsAreTheNumberAndTheLastPlaceNames() {
        // Topics are the telephone as it is, the region in lower case without spaces ("Greater
        // Accra" to "greateraccra") and the post code in lower case ("GA124" to "ga124").
        AppSharedPreferences.put(app(), "Greater Accra", Const.UserLastLocationRegion);
        AppSharedPreferences.put(app(), "GA124", Const.UserLastLocationPostCode);
        AppSharedPreferences.put(app(), "0271112223", Const.UserTelephone);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("0271112223"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("greateraccra"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("ga124"));
    }

    @Test
    public void mapAndPageScreensShowWhatTheyAreGiven() {
        withLastAddress();
        // MapActivity's title is the formatted code, and the first child of its content view is a
        // WebView loading an OpenStreetMap page that marks the stored point at zoom 18.
        MapActivity osm = Robolectric.buildActivity(MapActivity.class,
                new Intent(app(), MapActivity.class).putExtra("mapdata", "digitaladdress")).setup().get();
        assertEquals("GA-124-2459", osm.getTitle().toString());
        WebView osmView = (WebView) ((ViewGroup) osm.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.openstreetmap.org/?mlat=5.5592&mlon=-0.2754#map=18/5.5592/-0.2754", shadowOf(osmView).getLastLoadedUrl());

        // GoogleMapsActivity gets no extras; its title and its marker come from the stored last
        // address.
        GoogleMapsActivity google = Robolectric.buildActivity(GoogleMapsActivity.class).setup().get();
        assertEquals("GA-124-2459", google.getTitle().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) google.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        assertEquals(-0.2754, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);

        // AppWebView's title comes from the title extra, a string resource id, and it loads the
        // link extra as given.
        AppWebView page = Robolectric.buildActivity(AppWebView.class, new Intent(app(), AppWebView.class)
                .putExtra("link", "https://www.ixvetix.com/get-help/").putExtra("title", R.string.help)).setup().get();
        assertEquals(app().getString(R.string.help), page.getTitle().toString());
        WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.ixvetix.com/get-help/", shadowOf(pageView).getLastLoadedUrl());
    }
}
