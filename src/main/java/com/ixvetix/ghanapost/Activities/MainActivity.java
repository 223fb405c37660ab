/*
 * Runs the main screen: a four-page swipe view (map, GPS, address book, market) with tab icons, a
 * side drawer of links, language switches, emergency-call entries and sign-out, and a bottom bar
 * shown only on some pages. onCreate wires the views, asks for location permission, starts
 * fetching SIP call details and subscribes to messaging topics built from stored location fields.
 * Most state passes through AppSharedPreferences: getCurrentLocation reloads the last start point,
 * destination and address, and the bottom bar and navigator chooser act on those fields. Call
 * entries put the target in fields so the permission callback can place the same call. Each
 * onStart checks for an in-app update.
 */
package com.ixvetix.ghanapost.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.ghanapost.Adapter.MapOptionAdapter;
import com.ixvetix.ghanapost.Adapter.MyPagerAdapter;
import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.application.GlobalBus;
import com.ixvetix.ghanapost.application.MyApplication;
import com.ixvetix.ghanapost.callapplication.CallingActivityEasyLibPhone;
import com.ixvetix.ghanapost.fragments.AddressBookFragment;
import com.ixvetix.ghanapost.fragments.AsaaseMarketFragment;
import com.ixvetix.ghanapost.fragments.LocationFragment;
import com.ixvetix.ghanapost.fragments.MapFragment;
import com.ixvetix.ghanapost.model.EventsBuss;
import com.ixvetix.ghanapost.objects.MapOptionObject;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.AsaaseLog;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Hidden while the map or market page is selected and shown on the GPS and address book pages
     * (see onPageSelected).
     */
    BottomNavigationView bottomNavigation;
    /**
     * Set only by getCurrentLocation. They stay null until a parse there succeeds, which the
     * bottom bar checks before it acts.
     */
    Double StartLat, StartLon, DestLat, DestLon;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Entry i is the icon for tab i. setupTabIcons reads exactly four entries, one per fragment
     * added in setupViewPager.
     */
    private int[] tabIcons = {
            R.drawable.ic_globe,
            R.drawable.ic_pin,
            R.drawable.ic_map,
            R.drawable.ic_shopcart

    };
    /**
     * Request code passed to startUpdateFlowForResult and matched again in onActivityResult.
     */
    private static final int RC_APP_UPDATE = 11;
    /**
     * Only used to build the drawer's version label in onCreate.
     */
    String CurrentVersion = "2021.10.18";
    String SelectedLang = "en";
    /**
     * An empty DigitalAddress means no address has been generated yet, and the bottom bar then
     * refuses its actions. All these fields are refreshed by getCurrentLocation from the last
     * stored location.
     */
    String DigitalAddress = "", CodeArea = "", CodeDistrict = "", CodePostCode = "", CodeRegion = "", CodeStreetAddress = "", CodeCountry = "";
    /**
     * Request code for the location request made in onCreate. If the permission is denied,
     * onRequestPermissionsResult finishes the activity.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 100;
    DrawerLayout drawer;
    /**
     * Kept as a field because placeCall and onBackPressed call into it. Assigned in setupViewPager
     * during onCreate.
     */
    MapFragment mapFragment;
    AsaaseMarketFragment marketFragment;
    AsaaseApi apiReq;
    /**
     * The navigator chooser dialog from openNavigationOptionList. It is kept so the cancel button
     * and item clicks can dismiss it.
     */
    AlertDialog alert;
    /**
     * Last call target chosen by a drawer entry or the emergency menu item.
     * onRequestPermissionsResult reads these to place the same call once permission is granted.
     */
    String name = "", phone = "";
    /**
     * Becomes true only after SIP details are stored. onPrepareOptionsMenu uses it to choose the
     * emergency icon's opacity.
     */
    boolean userCanMakeCall = false;
    /**
     * Avatar, like name and phone, is overwritten before every call attempt; this initial value is
     * only a default.
     */
    int avatar = R.drawable.ic_ambulance_svgrepo_com;
    String ambulance_name = "Ambulance Service", ambulance_phone = "112";
    int ambulance_avatar = R.drawable.ic_ambulance_svgrepo_com;
    String police_name = "Police Service", police_phone = "112";
    int police_avatar = R.drawable.ic_police_svgrepo_com;
    String fire_name = "Fire Service", fire_phone = "112";
    int fire_avatar = R.drawable.ic_fire_truck_svgrepo_com;
    /**
     * Created anew on each onStart and null before the first one, hence the null checks in onStop,
     * onDestroy and the dialog.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Main-thread handler that only schedules SIP detail retries. Its queue is cleared in
     * onDestroy.
     */
    private final Handler sipRetry = new Handler();
    /**
     * Each start asks Play Core for update info asynchronously. An available update that may be
     * installed as IMMEDIATE starts the full-screen flow. Otherwise an update already in
     * DOWNLOADED state is offered through popupSnackbarForCompleteUpdate. Any other state is only
     * logged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            // Registered here and removed in onStop, onDestroy or once the install completes. A
            // download that finished while the screen was away is offered below at the next
            // onStart.
            mAppUpdateManager.registerListener(installStateUpdatedListener);
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                Log.d("checking update", "onStart: " + appUpdateInfo.availableVersionCode());
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // The flow's outcome comes back through onActivityResult with
                        // RC_APP_UPDATE.
                        mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                RC_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                } else {
                    Log.e("Install Update", "checkForAppUpdateAvailability: something else");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with the registration in onStart. The listener is removed from the manager created by
     * the latest onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAppUpdateManager != null)
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Only logs a non-OK result of the immediate update flow. The screen is not closed or blocked
     * when the update is declined or fails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != RESULT_OK) {
                Log.e("installupdate", "onActivityResult: app download failed");
            }
        }
    }

    /**
     * Despite its name this shows an AlertDialog. Install calls completeUpdate, which installs the
     * downloaded update and restarts the app. Cancel only dismisses, so the prompt returns at the
     * next onStart or the next DOWNLOADED state.
     */
    private void popupSnackbarForCompleteUpdate() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("IxveTix Update Downloaded")
                .setPositiveButton("Install", (dialog, i) -> {
                    Toast.makeText(MainActivity.this, "Downloading update...", Toast.LENGTH_SHORT).show();
                    if (mAppUpdateManager != null) {
                        mAppUpdateManager.completeUpdate();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, i) -> {

                });
        alertDialog.show();
    }

    /**
     * Receives install state changes only while registered. DOWNLOADED triggers the install
     * prompt, INSTALLED makes the listener remove itself, and other states are logged.
     */
    InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    } else if (state.installStatus() == InstallStatus.INSTALLED) {
                        Log.i("update installed", "InstallStateUpdatedListener: state: " + state.installStatus());
                        if (mAppUpdateManager != null) {
                            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                        }
                    } else {
                        Log.i("install update", "InstallStateUpdatedListener: state: " + state.installStatus());
                    }
                }
            };

    /**
     * Unregisters from the event bus, drops queued SIP retries and cancels the in-flight request
     * tagged "request_get_sip_details". After this no retry is started from this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.getsBus().unregister(this);
        sipRetry.removeCallbacksAndMessages(null);
        MyApplication.cancelPendingRequests("request_get_sip_details");
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    /**
     * Otto subscriber, active between register in onCreate and unregister in onDestroy. Only the
     * "settab" message does anything: it jumps to page 0, the map.
     */
    @Subscribe
    public void getMessage(EventsBuss.PostMsgToFragment msg) {
        if (msg.getMessage().equals("settab")) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Registers on the bus first so posted events reach this screen. apiReq is created before
     * retrieveSIPDetails, which uses it. The location request is made without waiting for the
     * answer; a denial later finishes the activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        GlobalBus.getsBus().register(this);
        apiReq = new AsaaseApi(this);
        retrieveSIPDetails();

        // Asks for both location and foreground-service permissions together under
        // MY_PERMISSIONS_REQUEST_FINE_LOCATION when fine location is missing.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

                // Request missing location permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.FOREGROUND_SERVICE},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon3);
        getSupportActionBar().setTitle("");
        String userCountry = Utils.getUserCountry(this);
        if (userCountry.equals("Equatorial Guinea")) {
            userCountry.replace("Equatorial Guinea", "Guinea Ecuatorial");
        }

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigation = findViewById(R.id.bottomNavBar);
        // Page 0 (map) is shown first, so the bar starts hidden. onPageSelected toggles it from
        // then on.
        bottomNavigation.setVisibility(View.GONE);

        // Every bottom-bar tap first reloads the stored location through getCurrentLocation. If
        // the destination or digital address is missing, it shows a prompt and consumes the tap
        // without acting.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
                    getCurrentLocation();
                    // Example: on first use with an empty stored LastLocationLatitude, parseDouble
                    // throws inside getCurrentLocation, DestLat stays null, and this prompt is
                    // shown.
                    if (DestLat == null || DestLon == null || DigitalAddress.isEmpty()) {
                        Utils.ShowMsgBox(MainActivity.this, getString(R.string.no_address_generated), getString(R.string.get_address_prompt));
                        return true;
                    }
                    switch (item.getItemId()) {
                        case R.id.nav_map: {
                            // In the chooser, index 0 opens MapActivity (OpenStreetMap) and any
                            // other index opens GoogleMapsActivity.
                            String[] mapNames = {getString(R.string.openstreetmap), getString(R.string.googlemap)};
                            AlertDialog.Builder mapDialog = new AlertDialog.Builder(MainActivity.this);
                            mapDialog.setTitle(R.string.choose_map);
                            mapDialog.setItems(mapNames, (dialogInterface, which) -> {
                                if (which == 0) {
                                    Intent intent = new Intent(MainActivity.this, MapActivity.class);
                                    startActivity(intent);
                                    AsaaseLog.write(getApplicationContext(), Const.GPSViewMapOpenStreet);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, GoogleMapsActivity.class);
                                    startActivity(intent);
                                    AsaaseLog.write(getApplicationContext(), Const.GPSViewMapGoogle);
                                }
                            });
                            mapDialog.show();
                            // Logged as soon as the chooser is shown, before the user picks a map.
                            AsaaseLog.write(getApplicationContext(), Const.GPSViewNavMaps);
                            break;
                        }
                        case R.id.nav_route: {
                            AsaaseLog.write(getApplicationContext(), Const.GPSViewNavRoute);
                            openNavigationOptionList();
                            break;
                        }
                        case R.id.nav_share: {
                            // Read straight from preferences under the same key getCurrentLocation
                            // just loaded into DigitalAddress.
                            String digitalAddress = AppSharedPreferences.get(MainActivity.this, "", Const.LastLocationDigitalAddress);
                            String streetAddress = AppSharedPreferences.get(MainActivity.this, "", Const.LastLocationStreetAddress);
                            String adddUrl = "https://www.ixvetix.com/map/#" + digitalAddress;
                            // Three lines joined by ";\n": the digital address passed through
                            // Utils.formatAddress, the street address, and the map link with the
                            // raw digital address after '#'.
                            String share = getString(R.string.digital_address) + ": " + Utils.formatAddress(digitalAddress) + ";\n" + getString(R.string.address) + ": " + streetAddress + ";\n" + getString(R.string.maps) + ": " + adddUrl;
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_digital_Address));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
                            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_digital_Address)));
                            AsaaseLog.write(getApplicationContext(), Const.GPSViewNavShare);
                            break;
                        }
                        case R.id.nav_street: {
                            // Street View URI of the form cbll=lat,lon built from the destination.
                            // setPackage limits the intent to the Google Maps app.
                            Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + DestLat + "," + DestLon);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                            AsaaseLog.write(getApplicationContext(), Const.GPSViewNavStreetView);
                            break;
                        }
                    }
                    return true;
                }
        );

        // Fills the drawer header from the stored user name and telephone. Any failure is only
        // logged.
        try {
            String strUserNames = AppSharedPreferences.get(this, "", Const.UserName);
            String strUserTelephone = AppSharedPreferences.get(this, "", Const.UserTelephone);
            TextView user_name_textview = findViewById(R.id.active_username_textview);
            TextView user_telephone_textview = findViewById(R.id.active_user_telephone_textview);
            user_name_textview.setText(strUserNames);
            user_telephone_textview.setText(strUserTelephone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView versionlabel = findViewById(R.id.versionlabel);
        versionlabel.setText("Version " + CurrentVersion);
        // The listeners set up here touch mapFragment only when clicked. By then
        // setUpTabsActivity, called next, has created it.
        setUpNavigationItemClicks();
        setUpTabsActivity();
        StartFireBaseSubscribe();
    }

    /**
     * Three outcomes. An unregistered user gets a reminder. A registered user with a generated
     * address is called straight through CallingActivityEasyLibPhone. Otherwise mapFragment gets
     * the target through its call fields and startNewGetCurrentLocation, and the drawer closes.
     * Without a GPS location in mapFragment, only the toast appears.
     */
    private void placeCall(String name, String phone, int avatar) {
        if (Utils.isUserRegistered(this)) {
            if (AppSharedPreferences.get(MainActivity.this, false, Const.IsGeneratedAddress)) {
                CallingActivityEasyLibPhone.placeCall(MainActivity.this, phone, name, phone, avatar);
            } else {
                Toast.makeText(MainActivity.this, "Getting Current Location Info...", Toast.LENGTH_LONG).show();
                if (mapFragment.getGpsLocation() != null) {
                    mapFragment.startCallAfterGetAddress = true;
                    mapFragment.callPhoneNumber = phone;
                    mapFragment.callServiceName = name;
                    mapFragment.callServiceAvatar = avatar;
                    mapFragment.startNewGetCurrentLocation();
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        } else {
            Utils.remindUserToRegister(this);
        }
    }

    /**
     * Subscribes to a topic for the user's phone number if registered, then one topic each for the
     * stored area, district, region and post code. Empty values are skipped. Location values lose
     * their spaces and are lowercased, for example "North Area" becomes "northarea". An exception
     * stops the remaining subscriptions.
     */
    private void StartFireBaseSubscribe() {
        try {
            if (Utils.isUserRegistered(this)) {
                // The telephone topic is used as returned, without the space removal and
                // lowercasing applied to the location topics.
                String sub = Utils.getUserTelephone(this);
                FirebaseMessaging.getInstance().subscribeToTopic(sub);
            }
            String sub;
            sub = AppSharedPreferences.get(this, "", Const.UserLastLocationArea);
            if (!sub.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(sub.replace(" ", "").toLowerCase());
            }
            sub = AppSharedPreferences.get(this, "", Const.UserLastLocationDistrict);
            if (!sub.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(sub.replace(" ", "").toLowerCase());
            }
            sub = AppSharedPreferences.get(this, "", Const.UserLastLocationRegion);
            if (!sub.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(sub.replace(" ", "").toLowerCase());
            }

            sub = AppSharedPreferences.get(this, "", Const.UserLastLocationPostCode);
            if (!sub.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(sub.replace(" ", "").toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads in a fixed order. DigitalAddress is set before the four parses, and the address fields
     * after them. If a parse throws, for example on an empty string, the later assignments are
     * skipped and those fields keep their previous values.
     */
    private void getCurrentLocation() {
        try {
            String strLat = AppSharedPreferences.get(MainActivity.this, "", Const.UserLastLatitude);
            String strLon = AppSharedPreferences.get(MainActivity.this, "", Const.UserLastLongitude);
            String strDestLat = AppSharedPreferences.get(MainActivity.this, "", Const.LastLocationLatitude);
            String strDestLon = AppSharedPreferences.get(MainActivity.this, "", Const.LastLocationLongitude);
            DigitalAddress = AppSharedPreferences.get(this, "", Const.LastLocationDigitalAddress);
            StartLat = Double.parseDouble(strLat);
            StartLon = Double.parseDouble(strLon);
            DestLat = Double.parseDouble(strDestLat);
            DestLon = Double.parseDouble(strDestLon);

            CodeStreetAddress = AppSharedPreferences.get(this, "", Const.LastLocationStreetAddress);
            CodeDistrict = AppSharedPreferences.get(this, "", Const.LastLocationDistrict);
            CodePostCode = AppSharedPreferences.get(this, "", Const.LastLocationPostCode);
            CodeRegion = AppSharedPreferences.get(this, "", Const.LastLocationRegion);
            CodeArea = AppSharedPreferences.get(this, "", Const.LastLocationArea);
            SelectedLang = AppSharedPreferences.get(this, "", Const.UserLanguageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires each drawer child by its view id. The local drawer is looked up from the same layout
     * id as the field.
     */
    private void setUpNavigationItemClicks() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final MainActivity activity = this;
        LinearLayout download_action = findViewById(R.id.offlinedownload);
        download_action.setOnClickListener(view1 -> {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(activity, OfflineDownload.class));
            AsaaseLog.write(getApplicationContext(), Const.SideMenuOfflineDownload);
        });

        final Button register_button = findViewById(R.id.buttonregisteraddress);
        register_button.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(activity, UserAccountPage.class));
            AsaaseLog.write(getApplicationContext(), Const.SideMenuBtnRegisterAddress);
        });

        final LinearLayout ambulance_service = findViewById(R.id.ambulance_service_menu);
        // The target is stored in fields first, so when permission must be requested,
        // onRequestPermissionsResult places this same call. The event is logged whether or not the
        // call goes ahead.
        ambulance_service.setOnClickListener(view -> {
            name = ambulance_name;
            phone = ambulance_phone;
            avatar = ambulance_avatar;
            if (checkPermission()) {
                placeCall(name, phone, avatar);
            } else {
                requestPermission();
            }
            AsaaseLog.write(getApplicationContext(), Const.SideMenuAmbulanceService);
        });
        final LinearLayout police_service = findViewById(R.id.police_service_menu);
        // Same flow as the ambulance entry, using the police name, number and avatar.
        police_service.setOnClickListener(view -> {
            name = police_name;
            phone = police_phone;
            avatar = police_avatar;
            if (checkPermission()) {
                placeCall(name, phone, avatar);
            } else {
                requestPermission();
            }
            AsaaseLog.write(getApplicationContext(), Const.SideMenuPoliceService);
        });
        final LinearLayout fire_service = findViewById(R.id.fire_service_menu);
        // Same flow as the ambulance entry, using the fire service name, number and avatar.
        fire_service.setOnClickListener(view -> {
            name = fire_name;
            phone = fire_phone;
            avatar = fire_avatar;
            if (checkPermission()) {
                placeCall(name, phone, avatar);
            } else {
                requestPermission();
            }
            AsaaseLog.write(getApplicationContext(), Const.SideMenuFireService);
        });
        LinearLayout postmastermessages = findViewById(R.id.postmastermessages);
        postmastermessages.setOnClickListener(view2 -> {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(activity, PostMasterBroadcast.class));
            AsaaseLog.write(getApplicationContext(), Const.SideMenuPostMasterMsg);
        });
        final LinearLayout english = findViewById(R.id.english_language);
        // Stores the language code and display name, then starts SplashPage and finishes this
        // screen. The choice is saved before anything that reads it runs next. The Spanish and
        // French entries below repeat this with their own code.
        english.setOnClickListener(view -> {
            AppSharedPreferences.put(activity, "en", Const.UserLanguageCode);
            AppSharedPreferences.put(activity, "English", Const.UserLanguage);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, SplashPage.class);
            startActivity(intent);
            AsaaseLog.write(getApplicationContext(), Const.SideMenuEnglishLang);
            activity.finish();
        });
        final LinearLayout spanish = findViewById(R.id.spanish_language);
        spanish.setOnClickListener(view -> {
            AppSharedPreferences.put(activity, "es", Const.UserLanguageCode);
            AppSharedPreferences.put(activity, "Spanish", Const.UserLanguage);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, SplashPage.class);
            startActivity(intent);
            AsaaseLog.write(getApplicationContext(), Const.SideMenuSpanishLang);
            activity.finish();
        });
        final LinearLayout french = findViewById(R.id.french_language);
        french.setOnClickListener(view -> {
            AppSharedPreferences.put(activity, "fr", Const.UserLanguageCode);
            AppSharedPreferences.put(activity, "French", Const.UserLanguage);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, SplashPage.class);
            startActivity(intent);
            AsaaseLog.write(getApplicationContext(), Const.SideMenuFrenchLang);
            activity.finish();
        });

        final LinearLayout helpNavMenu = findViewById(R.id.help_nav_menu);
        helpNavMenu.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, AppWebView.class);
            // Link is Const.webUrl plus the page path, with lang and country query parameters. The
            // title is passed as a string resource id, an int.
            intent.putExtra("link", Const.webUrl + "get-help/?lang=" + Utils.getUserLanguageCode(activity) + "&country=" + Utils.getUserCountryCode(activity));
            intent.putExtra("title", R.string.help);
            AsaaseLog.write(getApplicationContext(), Const.SideMenuHelp);
            startActivity(intent);
        });
        final LinearLayout privacyNavMenu = findViewById(R.id.privacy_nav_menu);
        privacyNavMenu.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, AppWebView.class);
            intent.putExtra("link", Const.webUrl + "privacy-policy/?lang=" + Utils.getUserLanguageCode(activity) + "&country=" + Utils.getUserCountryCode(activity));
            intent.putExtra("title", R.string.privacy_policy);
            startActivity(intent);
            AsaaseLog.write(getApplicationContext(), Const.SideMenuPrivacyPolicy);
        });

        final LinearLayout termsConditionNavMenu = findViewById(R.id.terms_condition_nav_menu);
        termsConditionNavMenu.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, AppWebView.class);
            intent.putExtra("link", Const.webUrl + "terms-and-conditions/?lang=" + Utils.getUserLanguageCode(activity) + "&country=" + Utils.getUserCountryCode(activity));
            intent.putExtra("title", R.string.terms_condition);
            startActivity(intent);
            AsaaseLog.write(getApplicationContext(), Const.SideMenuTermsAndConditions);
        });

        final LinearLayout signoutmenu = findViewById(R.id.signoutmenu);
        // Asks for confirmation first. On confirm it clears all preferences, removes every WebView
        // cookie, then restarts at SplashPage and finishes this screen. Cancel does nothing.
        signoutmenu.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage(activity.getString(R.string.sign_out_from_asaase_prompt))
                    .setTitle(activity.getString(R.string.sign_out_from_asaase_title))
                    .setPositiveButton(activity.getString(R.string.sign_out), (dialog, id) -> {
                        Toast.makeText(activity, activity.getString(R.string.sign_out_from_asaase_completed), Toast.LENGTH_LONG).show();
                        AppSharedPreferences.clearAll(activity);
                        // CookieSyncManager.createInstance is called before CookieManager is used,
                        // which older Android versions require.
                        CookieSyncManager.createInstance(activity);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        startActivity(new Intent(activity, SplashPage.class));
                        activity.finish();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                        // User cancelled the dialog
                    });
            alertDialog.show();
            AsaaseLog.write(getApplicationContext(), Const.SideMenuSignout);
        });
    }

    private void setUpTabsActivity() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // With four pages, a limit of 3 keeps every fragment alive. So the mapFragment and
        // marketFragment fields stay attached and page state survives swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Position 0 (map) and 3 (market) hide the bottom bar. Position 1 (GPS) and any other
            // position, here 2 (address book), show it. Each selection also logs the tab.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    bottomNavigation.setVisibility(View.GONE);
                    AsaaseLog.write(getApplicationContext(), Const.TabMapView);
                } else if (position == 1) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    AsaaseLog.write(getApplicationContext(), Const.TabGPSView);
                } else if (position == 3){
                    bottomNavigation.setVisibility(View.GONE);
                    AsaaseLog.write(getApplicationContext(), Const.TabMarket);
                } else {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    AsaaseLog.write(getApplicationContext(), Const.TabAddressBook);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter must be set before setupWithViewPager so the tabs are created from its four
        // titles. setupTabIcons then needs all four tabs to exist, or requireNonNull throws.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    //attach icons to our tabs
    private void setupTabIcons() {
        // Tabs 0 to 3 get tabIcons[0] to tabIcons[3], in adapter order.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(tabIcons[0]);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(tabIcons[1]);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(tabIcons[2]);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setIcon(tabIcons[3]);
    }

    /**
     * The order of addFrag calls fixes the page indexes that onPageSelected, onBackPressed and
     * getMessage rely on: 0 map, 1 GPS, 2 address book, 3 market.
     */
    private void setupViewPager(ViewPager viewPager) {
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        mapFragment = new MapFragment();
        marketFragment = new AsaaseMarketFragment();
        adapter.addFrag(mapFragment, "Map");
        adapter.addFrag(new LocationFragment(), "GPS");
        adapter.addFrag(new AddressBookFragment(), "Address");
        adapter.addFrag(marketFragment, "Market");
        viewPager.setAdapter(adapter);
    }

    /**
     * Checked in order. An open drawer is closed. On the map page the activity leaves only if
     * mapFragment.exitApplication returns true. On the market page it returns to the map only if
     * marketFragment.exitApplication returns true. Any other page returns to the map.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (viewPager.getCurrentItem() == 0) {
            if (mapFragment.exitApplication()) {
                super.onBackPressed();
            }
        } else if (viewPager.getCurrentItem() == 3) {
            if (marketFragment.exitApplication()) {
                viewPager.setCurrentItem(0);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * The menu_message item is hidden right after inflation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.menu_message);
        item.setVisible(false);
        return true;
    }

    /**
     * Alpha 255 is fully opaque and 130 dims the icon. This runs again after invalidateOptionsMenu
     * in the SIP response. The item stays clickable either way.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sendEmergencyItem = menu.findItem(R.id.menu_send_to_emergency_009);
        if (userCanMakeCall) {
            sendEmergencyItem.getIcon().setAlpha(255);
        } else {
            sendEmergencyItem.getIcon().setAlpha(130);
        }
        return true;
    }

    /**
     * The emergency item stores its target and either calls or requests permission. The message
     * item routes registered users by verification state. The menu button toggles the drawer.
     * Anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_send_to_emergency_009) {
            AsaaseLog.write(getApplicationContext(), Const.MenuBarSendEmergency);
            if (checkPermission()) {
                String serviceName = "National Emergency Service";
                name = serviceName;
                phone = "112";
                avatar = police_avatar;
                placeCall(serviceName, "112", police_avatar);
            } else {
                requestPermission(); // Request Permission to make call
            }
            return true;
        }
        if (id == R.id.menu_message) {
            if (Utils.isUserRegistered(this)) {
                // A stored HasRequestedMailBoxVerification flag leads to the PIN screen; otherwise
                // registration starts.
                if (AppSharedPreferences.get(this, false, Const.HasRequestedMailBoxVerification)) {
                    Intent intent = new Intent(this, MailBoxVerificationPin.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, StartPostOfficeRegistration.class);
                    startActivity(intent);
                }
                return true;
            } else {
                // After the reminder, control falls through to the checks below, which do not
                // match this item, and the superclass result is returned.
                Utils.remindUserToRegister(this);
            }
        }

        if (item.getItemId() == R.id.menu_nav_btn) {
            AsaaseLog.write(getApplicationContext(), Const.MenuBarSideMenu);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Checks whether the microphone permission needed for calls is granted.
    public boolean checkPermission() {
        // Only RECORD_AUDIO decides the result, although requestPermission asks for three
        // permissions.
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    // Function to request permission from the user
    private void requestPermission() {
        // Request code 24541 is matched in onRequestPermissionsResult, where the array order
        // matters: RECORD_AUDIO is at index 1.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 24541);
    }

    /**
     * An empty grantResults, as when the request is interrupted, does nothing. A denied location
     * permission shows a toast and closes the screen. A granted location permission needs no
     * further action.
     */
    @Override //Called with the results of a permission request
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 24541) {
            if (grantResults.length > 0) {
                // Only the microphone permission decides whether the call can be placed
                boolean RecordAudioPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (RecordAudioPermission) {
                    placeCall(name, phone, avatar);
                } else {
                    Toast.makeText(this, "Allow permissions before you can make call", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, getString(R.string.location_permission_denied_msg), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Does nothing for unregistered users. The request carries the telephone as MSISDN plus the
     * action name, and its tag lets onDestroy cancel it.
     */
    public void retrieveSIPDetails() {
        String msisdn = Utils.getUserTelephone(this);
        if (Utils.isUserRegistered(this)) {
            try {
                Map<String, String> dataToSend = new HashMap<>();
                dataToSend.put("MSISDN", msisdn);
                dataToSend.put("Action", "GetSIPDetails");
                // On any error the whole request is sent again from retrieveSIPDetails after 30 s,
                // until onDestroy stops it. The SIP password and URL are taken from the first
                // entry of the SIPDetails array. Only after both are stored does the emergency
                // menu icon switch to full opacity.
                apiReq.postEncrypted(dataToSend, new AsaaseApiResponse() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            String sip_key = jsonResult.getJSONArray("SIPDetails").getJSONObject(0).getString("SIPPassword");
                            String sip_address = jsonResult.getJSONArray("SIPDetails").getJSONObject(0).getString("SIPURL");
                            AppSharedPreferences.put(MainActivity.this, sip_key, Const.sipKey);
                            AppSharedPreferences.put(MainActivity.this, sip_address, Const.sipAddress);
                            userCanMakeCall = true;
                            invalidateOptionsMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean is_error_message, String message) {
                        // Each error schedules exactly one new attempt 30000 ms later, which
                        // reruns the whole method.
                        sipRetry.postDelayed(MainActivity.this::retrieveSIPDetails, 30000);
                    }
                }, "request_get_sip_details");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every NavigationView menu item only closes the drawer. The actual drawer entries are handled
     * by the click listeners from setUpNavigationItemClicks.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a two-entry chooser in a custom list view. Position 0 is the offline navigator and
     * position 1 hands off to Google Maps navigation. The dialog is kept in alert so each path can
     * cancel it.
     */
    public void openNavigationOptionList() {
        ArrayList<MapOptionObject> list = new ArrayList<>();
        list.add(new MapOptionObject(getString(R.string.asaasegps_navigator), "Offline navigation", R.drawable.asaaseicon60));
        list.add(new MapOptionObject(getString(R.string.google_navigator), "Online navigation", R.drawable.ic_google_maps_svgrepo_com));

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater li = getLayoutInflater();
        View popupView = li.inflate(R.layout.navigator_listview, null);
        final Activity activity = MainActivity.this;
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            if (alert != null) alert.cancel();
        });
        builder.setView(popupView);
        ListView lv = popupView.findViewById(R.id.mylistview);
        MapOptionAdapter ad = new MapOptionAdapter(activity, R.layout.navigator_listview_item, list);
        alert = builder.create();
        alert.setTitle(R.string.choose_navigator);
        lv.setAdapter(ad);

        lv.setOnItemClickListener((adapterView, view, position, l) -> {
            alert.cancel();
            if (position == 0) { //Open Asaase Cloud OpenStreet map Navigator
                // Coordinates are stored as text through string concatenation, for example a
                // DestLat of 5.6 is written as "5.6", for FamekoActivity to read.
                AppSharedPreferences.put(MainActivity.this, StartLat + "", Const.FamekoStartLat);
                AppSharedPreferences.put(MainActivity.this, StartLon + "", Const.FamekoStartLon);

                AppSharedPreferences.put(MainActivity.this, DestLat + "", Const.FamekoEndLat);
                AppSharedPreferences.put(MainActivity.this, DestLon + "", Const.FamekoEndLon);

                // These four keys are written as empty strings, replacing whatever an earlier trip
                // stored under them.
                AppSharedPreferences.put(MainActivity.this, "", Const.FamekoArea);
                AppSharedPreferences.put(MainActivity.this, "", Const.FamekoDistrict);
                AppSharedPreferences.put(MainActivity.this, "", Const.FamekoRegion);
                AppSharedPreferences.put(MainActivity.this, "", Const.FamekoStreetAddress);

                Intent intent = new Intent(MainActivity.this, FamekoActivity.class);
                startActivity(intent);
                AsaaseLog.write(activity, Const.MapViewAsaaseNavigator);
            } else { //Open Google navigator via intent
                try {
                    // Navigation URI of the form q=lat,lon restricted to the Google Maps app. A
                    // failure to start it is caught and logged.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + DestLat + "," + DestLon);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    activity.startActivity(mapIntent);
                    AsaaseLog.write(activity, Const.MapViewGoogleNavigator);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        alert.show();
    }
}
