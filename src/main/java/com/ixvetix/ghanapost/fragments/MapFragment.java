/*
 * Shows a map with one marker for the address on screen and resolves points to a digital address,
 * first through a local spatial database and otherwise through encrypted API requests. Points come
 * from several sources: device fixes, map taps, typed coordinates, codes or place names, local
 * suggestions, saved addresses arriving on the event bus, and launch intent extras. The Code*
 * fields hold the address on screen. Each lookup path fills them, persists them with
 * SetCurrentAddressFromRequest and then broadcasts LocSyncAddress, which this fragment also
 * receives in order to reload them and refresh its labels and marker. Callers set CodeLatitude and
 * CodeLongitude before a lookup starts, and isMakingRequest drops a reverse lookup while another
 * is in flight.
 */
package com.ixvetix.ghanapost.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.ghanapost.Activities.FamekoActivity;
import com.ixvetix.ghanapost.Activities.GoogleMapsActivity;
import com.ixvetix.ghanapost.Activities.MapActivity;
import com.ixvetix.ghanapost.Activities.OfflineDownload;
import com.ixvetix.ghanapost.Adapter.MapOptionAdapter;
import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.application.GlobalBus;
import com.ixvetix.ghanapost.callapplication.CallingActivityEasyLibPhone;
import com.ixvetix.ghanapost.db.AsaasePOIDB;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.ixvetix.ghanapost.db.SpatialiteDBUtil;
import com.ixvetix.ghanapost.model.EventsBuss;
import com.ixvetix.ghanapost.objects.MapOptionObject;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.AsaaseLog;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 100;
    /**
     * Zero time and zero distance ask each provider for updates as often as it produces them;
     * mLocationListener then filters the fixes by accuracy.
     */
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 0;
    public static final int LOCATION_UPDATE_MIN_TIME = 0;
    protected LocationListener locationListener;
    View RootView;
    TextView labelAccurary, labelDigitalAddress, labelStreet;
    TextView labelMapType, labelSatelliteType, labelTerrainType;
    /**
     * Starting marker position used by onMapReady; map taps and setLocationPoint overwrite it.
     */
    private Double latitude = 5.559244;
    private Double longitude = -0.275358;
    MarkerOptions markerOptions;
    private GoogleMap mMap;
    /**
     * Last-location values read back by setLocationPoint; DigitalAddress is also the marker title
     * fallback while CodeDigitalAddress is still empty.
     */
    private String StreetAddress, DigitalAddress, District, PostCode, Region, Country, UniversalAddress, Area;
    LinearLayout layoutBottomSheet;
    Button btnSaveAddress;
    Button getLocationAddress;
    private int Accuracy;
    protected LocationManager mLocationManager;
    LinearLayout LocationRequestView, showLocationDetails;
    Button btnCloseSearch, btnCloseRequestView, btnOkayRequestView;
    TextView GpsAccuracy, GpsCoordinates;
    ImageView startNavBtn, startShareBtn, locationAccuracyIcon;
    ProgressBar locationIsSearchingDb;
    LinearLayout placeSearchContainer;
    ListView searchListView;
    AsaaseApi apiReq;
    SQLiteHandler DBUtil;
    AsaasePOIDB AsaasePoiUtil;
    SpatialiteDBUtil SpatialDBUtil;
    AlertDialog alert;
    /**
     * When true, the next completed address resolution places a call with the three fields below
     * and resets this flag (see checkShouldMakeCall).
     */
    public boolean startCallAfterGetAddress = false;
    public String callPhoneNumber = "";
    public String callServiceName = "";
    public int callServiceAvatar = 0;
    /**
     * CodeLatitude and CodeLongitude are the point whose address is shown and must be set before a
     * lookup starts; UserLatitude and UserLongitude are the latest device fix written by
     * mLocationListener.
     */
    Double CodeLatitude, CodeLongitude, UserLatitude, UserLongitude;
    /**
     * Address of the point on screen. These start empty, so the isEmpty checks in onCreateView and
     * in the save button treat the fragment as having no address yet.
     */
    String SelectedLang, CodeLatLon = "", CodeDigitalAddress = "", CodeStreetAddress = "", CodePostCode = "",
            CodeArea = "", CodeDistrict = "", CodeRegion = "", CodeCountry = "", CodeUniversalAddress = "";
    /**
     * True for the device-location flow; map taps, searches and loaded saved addresses set it
     * false, which makes updateAddressControls hide the accuracy readout. It is persisted with the
     * address and read back by getAddresses.
     */
    Boolean isAddressGenerated = false;
    /**
     * Accuracy stored with the address. A search pick passes 0, and a map tap or typed coordinates
     * pass 2. callAsaaseGetAddress turns values below 1 into -2, while setLocationFromDB takes
     * CurrentAccuracy instead.
     */
    int CodeAccuracy = 0;
    /**
     * Coordinates of the place-search rows, kept in the same order as the adapter rows, so a
     * clicked row index reads its point here.
     */
    List<HashMap<String, Double>> searchResultCoordinates = new ArrayList<>();
    EditText inputSearchAddress;
    ArrayList<HashMap<String, String>> searchAddressList;
    ListView searchAddressListView;
    ImageButton btnSearchAddress;
    String SearchAddressCode;
    /**
     * isMakingRequest is true while a GetGPSName request is in flight, and further reverse lookups
     * drop out while it is set. shouldMakeRequest asks mLocationListener to resolve the next fix
     * of 10 or better once, then clears itself.
     */
    Boolean isMakingRequest = false, shouldMakeRequest = false;

    /**
     * Adjusted accuracy of the latest fix: 0 before any fix, and never below 3 after one.
     */
    int CurrentAccuracy = 0;

    /**
     * Set when a GetUserAddress response arrives, whether or not its rows could be parsed.
     */
    boolean isAddressSynced = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.map_activity, container, false);

        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // events only in between.
        GlobalBus.getsBus().register(this);

        apiReq = new AsaaseApi(getActivity());
        DBUtil = new SQLiteHandler(getActivity());
        AsaasePoiUtil = new AsaasePOIDB(getActivity());
        SpatialDBUtil = new SpatialiteDBUtil(getActivity());
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        labelAccurary = RootView.findViewById(R.id.labelAccuracy);
        LocationRequestView = RootView.findViewById(R.id.map_location_request);
        labelDigitalAddress = RootView.findViewById(R.id.labeldigitaladdress);
        locationIsSearchingDb = RootView.findViewById(R.id.locationsearchingfromdb);

        // Copies the raw CodeDigitalAddress, not the formatted label text. Returning false leaves
        // the long press unconsumed.
        labelDigitalAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("DigitalAddress", CodeDigitalAddress);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.datacopied), Toast.LENGTH_SHORT).show();
                AsaaseLog.write(getContext(), Const.GPSViewCopyData);
                return false;
            }
        });

        labelStreet = RootView.findViewById(R.id.labelstreet);
        labelDigitalAddress.setText(Utils.formatAddress(DigitalAddress));
        labelStreet.setText(StreetAddress);
        searchListView = RootView.findViewById(R.id.searchResultListView);
        placeSearchContainer = RootView.findViewById(R.id.place_search_container);
        GpsAccuracy = RootView.findViewById(R.id.locationrequestgpsaccuracy);
        GpsCoordinates = RootView.findViewById(R.id.locationrequestgpscoordinates);

        // If the child map fragment is missing, the failure is only logged. onMapReady then never
        // runs, mMap stays null, and setMarker's own catch absorbs every later marker call.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        apiReq = new AsaaseApi(getActivity());
        DBUtil = new SQLiteHandler(getActivity());

        locationAccuracyIcon = RootView.findViewById(R.id.locationaccuracyicon);

        placeSearchContainer = RootView.findViewById(R.id.place_search_container);
        layoutBottomSheet = RootView.findViewById(R.id.bottom_sheet);

        getLocationAddress = RootView.findViewById(R.id.btnrequestgetaddress);
        getLocationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the device-location flow, which resolves the next good fix automatically.
                startNewGetCurrentLocation();
                AsaaseLog.write(getContext(), Const.BtnGetAddress);
            }
        });

        startNavBtn = RootView.findViewById(R.id.startnavigation);
        startNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNavigationOptionList();
                AsaaseLog.write(getContext(), Const.MapViewRoute);
            }
        });

        startShareBtn = RootView.findViewById(R.id.startshare);
        startShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shared text has three lines: the formatted code, the street, and a map link
                // ending with the raw code. With no address yet, the code parts are empty.
                String MapUrl = "https://www.gpsaddress.example/map/#" + CodeDigitalAddress;

                String UItems = "";

                UItems += getString(R.string.digital_address) + ": " + Utils.formatAddress(CodeDigitalAddress) + ";\n";
                UItems += getString(R.string.address) + ": " + CodeStreetAddress + ";\n";
                UItems += getString(R.string.maps) + ": " + MapUrl;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_digital_Address));
                sendIntent.putExtra(Intent.EXTRA_TEXT, UItems);

                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_digital_Address)));

                AsaaseLog.write(getContext(), Const.MapPageShareBtn);

            }
        });

        btnCloseSearch = RootView.findViewById(R.id.btnclosesearch);
        btnCloseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeSearchContainer.setVisibility(View.GONE);
                AsaaseLog.write(getContext(), Const.GPSViewCloseGSPSearch);
            }
        });

        btnSaveAddress = RootView.findViewById(R.id.btnsaveaddress);
        btnSaveAddress.setOnClickListener(new View.OnClickListener() {
            // A field of the anonymous listener, so it keeps the last title typed across clicks
            // until the next positive press overwrites it.
            String locationTitle = "";

            @Override
            public void onClick(View v) {
                // Saving needs a resolved address; otherwise a message box says that none was
                // found.
                if (!CodeDigitalAddress.isEmpty()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(R.string.save_location));
                    View customLayout = getLayoutInflater().inflate(R.layout.saveaddressdialog, null);
                    final EditText input = customLayout.findViewById(R.id.saveaddresstitle);

                    builder.setView(customLayout);

                    builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The location type is the text of whichever radio button is checked
                            // in the dialog layout.
                            RadioGroup rg = customLayout.findViewById(R.id.radiolocationtype);
                            int checkedID = rg.getCheckedRadioButtonId();
                            RadioButton checkedRb = customLayout.findViewById(checkedID);
                            String locationType = checkedRb.getText().toString();
                            locationTitle = input.getText().toString();
                            String sdt = Utils.getDateTime();

                            // The local copy is written first for every user. Only registered
                            // users also send it to the server, and the server's reply is ignored.
                            DBUtil.addLocation(locationTitle, CodeDigitalAddress, CodeStreetAddress,
                                    CodeDigitalAddress, CodeLatitude + "", CodeLongitude + "", CodeDistrict,
                                    CodeRegion, CodePostCode, locationType, CodeCountry, CodeUniversalAddress,
                                    CodeArea, CodeAccuracy + "", sdt);

                            // Tells other subscribers to reload saved addresses; this fragment's
                            // PostMsgToFragment handler acts only on LocSyncAddress, so it ignores
                            // this message.
                            EventsBuss.PostMsgToFragment msg = new EventsBuss.PostMsgToFragment("loadSavedAddress");
                            GlobalBus.getsBus().post(msg);

                            if (Utils.isUserRegistered(getActivity())) {
                                Map<String, String> inputData = new HashMap<String, String>();
                                inputData.put("Action", "SaveAddress");
                                inputData.put("MSISDN", Utils.getUserTelephone(getActivity()));
                                inputData.put("DeviceID", Utils.getDeviceID(getActivity()));
                                inputData.put("title", locationTitle);
                                inputData.put("address", CodeStreetAddress);
                                inputData.put("address_code", CodeDigitalAddress);
                                inputData.put("LatLong", CodeLatLon);
                                inputData.put("area", CodeArea);
                                inputData.put("country", CodeCountry);
                                inputData.put("worldaddress", CodeUniversalAddress);
                                inputData.put("postcode", CodePostCode);
                                inputData.put("accuracy", CodeAccuracy + "");
                                inputData.put("region", CodeRegion);
                                inputData.put("district", CodeDistrict);
                                inputData.put("locationtype", locationType);
                                inputData.put("verified", "false");
                                inputData.put("timestamp", sdt);

                                apiReq.postEncrypted(inputData, new AsaaseApiResponse() {
                                    @Override
                                    public void onResponse(String URLResp) {

                                    }

                                    @Override
                                    public void onError(boolean timeout, String errorMsg) {
                                    }
                                }, "Nav");


                                Toast.makeText(getActivity(), getString(R.string.location_saved_saved), Toast.LENGTH_SHORT).show();
                            } else {
                                // Unregistered users see this prompt, but the local save above has
                                // already happened.
                                Toast.makeText(getActivity(), getString(R.string.notregisteredprompt_when_saveaddress), Toast.LENGTH_LONG).show();
                            }
                            AsaaseLog.write(getContext(), Const.MapPageSaveLocationOkay);
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            AsaaseLog.write(getContext(), Const.MapPageSaveLocationCancel);
                        }
                    });
                    builder.show();
                } else {
                    Utils.ShowMsgBox(getActivity(), getString(R.string.no_location_found_title), getString(R.string.no_location_found_prompt));
                }
                AsaaseLog.write(getContext(), Const.BtnSaveAddress);
            }

        });

        btnCloseRequestView = RootView.findViewById(R.id.btnlocationrequestclose);
        btnCloseRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing shouldMakeRequest stops the listener from auto-resolving a later fix;
                // location updates keep arriving until onPause or onDestroy removes them.
                shouldMakeRequest = false;
                LocationRequestView.setVisibility(View.GONE);
                AsaaseLog.write(getContext(), Const.GPSViewCloseGSPSearch);
            }
        });

        btnOkayRequestView = RootView.findViewById(R.id.btnlocationrequestokay);
        btnOkayRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationRequestView.setVisibility(View.GONE);
                // Uses the last fix and its accuracy for the lookup.
                CodeLatitude = UserLatitude;
                CodeLongitude = UserLongitude;
                // The listener enables this button only while the latest fix has an adjusted
                // accuracy of 30 or less, so that value is what gets stored with the address.
                StartCallAsaaseGetAddress(UserLatitude, UserLongitude, CurrentAccuracy);
                AsaaseLog.write(getContext(), Const.GPSViewOkayGSPSearch);
            }
        });

        showLocationDetails = RootView.findViewById(R.id.showLocationDetails);
        // A long press offers copy or view-on-map for the digital address; the click listener
        // below does nothing.
        setAddressItemLongClick(showLocationDetails, "digitaladdress");
        showLocationDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        inputSearchAddress = RootView.findViewById(R.id.txtSearchAddress);
        // Each text change queries the local POI table and shows any matches; clearing the text
        // hides the list. searchAddressListView is assigned only further down, so nothing may set
        // this field's text before that assignment.
        inputSearchAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    SearchAddressCode = s.toString().trim();
                    searchAddressList = AsaasePoiUtil.searchPoiLocation(SearchAddressCode);
                    if (searchAddressList.size() > 0) {
                        searchAddressListView.setVisibility(View.VISIBLE);
                        loadSearchedAddress();
                    } else {
                        searchAddressListView.setVisibility(View.GONE);
                    }
                } else {

                    searchAddressListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputSearchAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only a key-down Enter is consumed; the matching key-up and all other keys go on
                // to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            searchAddress();
                            AsaaseLog.write(getContext(), Const.GPSViewSearchEnter);
                            return true;

                        default:
                            break;
                    }
                }
                return false;
            }
        });

        inputSearchAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus with text re-shows the last suggestions built from
                // searchAddressList; losing focus hides them along with the keyboard.
                SearchAddressCode = inputSearchAddress.getText().toString().trim();
                if (hasFocus && !SearchAddressCode.isEmpty()) {

                    searchAddressListView.setVisibility(View.VISIBLE);
                    loadSearchedAddress();
                } else {
                    searchAddressListView.setVisibility(View.GONE);
                    Utils.hideKeyboardFrom(getActivity(), inputSearchAddress);
                }
            }
        });

        btnSearchAddress = RootView.findViewById(R.id.btnSearchAddress);
        btnSearchAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAddressListView.setVisibility(View.GONE);
                searchAddress();
                AsaaseLog.write(getContext(), Const.GPSViewSearchBtn);
            }
        });

        searchAddressListView = RootView.findViewById(R.id.searchAddressListview);
        searchAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row index matches searchAddressList because loadSearchedAddress builds the
                // adapter rows from it in order. A row missing latitude or longitude does nothing.
                HashMap<String, String> userFound = searchAddressList.get(i);
                searchAddressListView.setVisibility(View.GONE);

                String lat = userFound.get("latitude");
                String lon = userFound.get("longitude");

                if (lat != null && lon != null) {
                    CodeLatitude = Double.parseDouble(lat);
                    CodeLongitude = Double.parseDouble(lon);
                    // Accuracy 0 reaches the network path as -2, while a local database hit takes
                    // CurrentAccuracy instead. isMakingRequest is cleared so this lookup is not
                    // dropped behind an earlier request still marked in flight.
                    CodeAccuracy = 0;
                    isMakingRequest = false;
                    StartCallAsaaseGetAddress(CodeLatitude, CodeLongitude, CodeAccuracy);
                    Utils.hideKeyboardFrom(getActivity(), inputSearchAddress);
                    AsaaseLog.write(getContext(), Const.SearchAddressBookItem);
                }
            }
        });

        // Launch extras choose how the screen starts: an address to search, a destination to
        // navigate to, or, with neither and no address yet, a device-location lookup. The extras
        // are removed from the activity intent so a recreated view does not replay them.
        Intent intent = getActivity().getIntent();
        if(intent.hasExtra("address")){
            LocationRequestView.setVisibility(View.GONE);

            String extraAddress = intent.getExtras().getString("address", "");
            intent.removeExtra("address");

            if(!extraAddress.isEmpty()){
                inputSearchAddress.setText(extraAddress);
                searchAddress();
            }
        }
        else
        if(intent.hasExtra("dest_lat")){
            // Both values default to empty, and a destination missing either one is skipped.
            String extraLat = intent.getExtras().getString("dest_lat", "");
            String extraLon = intent.getExtras().getString("dest_lon", "");
            intent.removeExtra("dest_lat");
            intent.removeExtra("dest_lon");

            if(!extraLat.isEmpty() && !extraLon.isEmpty()){
                double lat = Double.parseDouble(extraLat);
                double lon = Double.parseDouble(extraLon);

                CodeLatitude = lat;
                CodeLongitude = lon;

                // Clears the previous point's address parts so StartFamekoActivity stores only the
                // destination coordinates, with blank names.
                CodeArea = "";
                CodeRegion = "";
                CodeDistrict = "";
                CodeStreetAddress = "";

                StartFamekoActivity();
                AsaaseLog.write(getContext(), Const.MapViewAsaaseNavigator);
            }

        }
        else if(CodeDigitalAddress.isEmpty()) {
            shouldMakeRequest = true;
            getCurrentLocation();
        }

        if (Utils.isUserRegistered(getActivity()) && !isAddressSynced)
            syncAddress();

        syncAddress();

        return RootView;
    }

    /**
     * Unlike a plain getCurrentLocation call, this marks the result as device-generated and lets
     * the listener resolve the next fix of 10 or better on its own. The request view shows "..."
     * until the first fix arrives.
     */
    public void startNewGetCurrentLocation()
    {
        shouldMakeRequest = true;
        isAddressGenerated = true;

        GpsAccuracy.setText("...");
        GpsCoordinates.setText("...");

        getCurrentLocation();
    }

    /**
     * Back-press helper: it closes the place results first, then the suggestions, and returns
     * false when it closed one or true when nothing was open. An exception also yields true.
     */
    public boolean exitApplication() {
        try {
            if (placeSearchContainer.getVisibility() == View.VISIBLE) {
                placeSearchContainer.setVisibility(View.GONE);
                return false;
            } else if (searchAddressListView.getVisibility() == View.VISIBLE) {
                searchAddressListView.setVisibility(View.GONE);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The marker moves at once on the calling thread. The lookup runs on a new thread because
     * callAsaaseGetAddress queries the spatial database synchronously and posts its UI work back
     * with runOnUiThread. Until updateAddressControls redraws it, the marker title still shows the
     * previous address.
     */
    private void StartCallAsaaseGetAddress(final Double Lati, final Double Longi, final int Accuracy){

        setMarker(new LatLng(Lati, Longi));
        new Thread(() -> callAsaaseGetAddress(Lati, Longi, Accuracy)).start();

    }

    /**
     * Needs a stored last latitude and longitude; with the empty default, Double.parseDouble
     * throws. It fills the plain fields used by onMapReady and setMarker, not the Code* fields.
     */
    protected void setLocationPoint() {
        String lat = AppSharedPreferences.get(getActivity(), "", Const.LastLocationLatitude);
        String lon = AppSharedPreferences.get(getActivity(), "", Const.LastLocationLongitude);

        latitude = Double.parseDouble(lat);
        longitude = Double.parseDouble(lon);

        DigitalAddress = AppSharedPreferences.get(getActivity(), "", Const.LastLocationDigitalAddress);
        StreetAddress = AppSharedPreferences.get(getActivity(), "", Const.LastLocationStreetAddress);
        District = AppSharedPreferences.get(getActivity(), "", Const.LastLocationDistrict);
        PostCode = AppSharedPreferences.get(getActivity(), "", Const.LastLocationPostCode);
        Region = AppSharedPreferences.get(getActivity(), "", Const.LastLocationRegion);
        Area = AppSharedPreferences.get(getActivity(), "", Const.LastLocationArea);
    }

    private void searchAddress() {
        SearchAddressCode = inputSearchAddress.getText().toString();
        SearchAddressCode = SearchAddressCode.trim();
        Utils.hideKeyboardFrom(getActivity(), inputSearchAddress);

        // Input containing a comma is tried as lat,lon first. "5.6, -0.2" loses its spaces and
        // splits into 5.6 and -0.2, which are resolved with accuracy 2. A bad number, or a single
        // part such as "5.6," (split drops the trailing empty part), throws and is caught, and the
        // input falls through to the code and text search.
        if (SearchAddressCode.contains(",")) {
            try {
                String[] addressSet = SearchAddressCode.replace(" ", "").split(",");
                String lat = addressSet[0];
                String lon = addressSet[1];

                double Latitude = Double.parseDouble(lat);
                double Longitude = Double.parseDouble(lon);
                CodeLatitude = Latitude;
                CodeLongitude = Longitude;
                isAddressGenerated = false;

                StartCallAsaaseGetAddress(Latitude, Longitude, 2);

                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!SearchAddressCode.isEmpty()) {

            boolean validCode = true;

            // Codes are normalised before the local check. "ab-123-4567" becomes "AB1234567", of
            // length 9, and its text after the sixth character, "567", is all digits, so the
            // spatial database is tried. Lengths outside 9 to 14, or a tail that is not all
            // digits, go straight to the server.
            String AddressString = SearchAddressCode.toUpperCase().replace("-", "").replace(" ", "");
            int AddressLength = AddressString.length();

            if (AddressLength > 6) {
                String numberStr = AddressString.substring(6);
                boolean digitsOnly = TextUtils.isDigitsOnly(numberStr);
                if (AddressLength > 8 && AddressLength < 15 && digitsOnly) {
                    HashMap<String, String> locationDetails = SpatialDBUtil.getLocationByCode(AddressString);
                    if (!locationDetails.isEmpty()) {
                        setLocationFromDB(locationDetails);
                        validCode = false;
                    }
                }
            }

            if (validCode) {
                // The user cannot dismiss this dialog; it closes in either callback below.
                ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.getting_location_information));
                pd.show();

                // The server receives the trimmed text as typed, not the normalised form.
                Map<String, String> inputData = new HashMap<String, String>();
                inputData.put("Action", "GetLocation");
                inputData.put("GPSName", SearchAddressCode);
                isAddressGenerated = false;
                apiReq.postEncrypted(inputData, new AsaaseApiResponse() {

                    @Override
                    public void onResponse(String URLResp) {

                        pd.dismiss();

                        // The reply is classified by its content: one containing CenterLatitude is
                        // a single code match, one containing results is a list of places, and
                        // anything else shows no location.
                        if (URLResp == null) {
                            Toast.makeText(getActivity(), getString(R.string.error_getting_address_information), Toast.LENGTH_LONG).show();
                        } else {
                            LocationRequestView.setVisibility(View.GONE);
                            if (URLResp.contains("CenterLatitude")) {
                                try {
                                    JSONObject jsonRootObject = new JSONObject(URLResp);
                                    JSONArray jsonArray = jsonRootObject.getJSONArray("Table");

                                    JSONObject item = jsonArray.getJSONObject(0);
                                    // Each field is reset before it is read, so a key missing from
                                    // the reply leaves an empty value instead of the previous
                                    // address.
                                    CodeLatitude = null;
                                    if (item.has("GPSName")) CodeLatitude = item.getDouble("CenterLatitude");
                                    CodeLongitude = null;
                                    if (item.has("GPSName")) CodeLongitude = item.getDouble("CenterLongitude");
                                    CodeLatLon = String.format("%f,%f", CodeLatitude, CodeLongitude);

                                    CodeDigitalAddress = "";
                                    if (item.has("GPSName")) CodeDigitalAddress = item.getString("GPSName");
                                    CodeStreetAddress = "";
                                    if (item.has("Street")) CodeStreetAddress = item.getString("Street");
                                    CodeRegion = "";
                                    if (item.has("Region")) CodeRegion = item.getString("Region");
                                    CodeDistrict = "";
                                    if (item.has("District")) CodeDistrict = item.getString("District");
                                    CodeArea = "";
                                    if (item.has("Area")) CodeArea = item.getString("Area");
                                    CodePostCode = "";
                                    if (item.has("PostCode")) CodePostCode = item.getString("PostCode");
                                    CodeCountry = "";
                                    if (item.has("Country")) CodeCountry = item.getString("Country");
                                    CodeUniversalAddress = "";
                                    if (item.has("WorldAddress")) CodeUniversalAddress = item.getString("WorldAddress");
                                    // Persisting must come before the broadcast, because this
                                    // fragment's LocSyncAddress handler reloads the Code* fields
                                    // from those preferences to refresh the labels and marker.
                                    SetCurrentAddressFromRequest();
                                    sendMessageToLocation();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error getting address information", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                if (URLResp.contains("results")) {

                                    try {
                                        JSONObject jsonRootObject = new JSONObject(URLResp);
                                        JSONArray jsonArray = jsonRootObject.getJSONArray("results");

                                        if(jsonArray.length() > 0) {

                                            // The adapter rows and searchResultCoordinates are
                                            // filled in the same loop, so index i refers to the
                                            // same place in both. A result without geometry gets
                                            // 0,0.
                                            List<HashMap<String, String>> aList = new ArrayList<>();

                                            placeSearchContainer.setVisibility(View.VISIBLE);
                                            searchResultCoordinates.clear();

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                HashMap<String, String> hm = new HashMap<>();
                                                aList.add(hm);

                                                JSONObject jsonItem = jsonArray.getJSONObject(i);

                                                String address = "";
                                                if (jsonItem.has("formatted_address")) {
                                                    address = jsonItem.getString("formatted_address");
                                                }
                                                String PlaceName = "";
                                                if (jsonItem.has("name")) {
                                                    PlaceName = jsonItem.getString("name");
                                                }
                                                double lat = 0;
                                                double lng = 0;
                                                if (jsonItem.has("geometry")) {
                                                    JSONObject geometry = jsonItem.getJSONObject("geometry");
                                                    JSONObject location = geometry.getJSONObject("location");
                                                    lat = location.getDouble("lat");
                                                    lng = location.getDouble("lng");
                                                }

                                                hm.put("listview_title", PlaceName);
                                                hm.put("listview_discription", address);

                                                HashMap<String, Double> latlon = new HashMap<>();
                                                latlon.put("lon", lng);
                                                latlon.put("lat", lat);

                                                searchResultCoordinates.add(latlon);
                                            }

                                            String[] from = {"listview_title", "listview_discription"};
                                            int[] to = {R.id.listview_item_title, R.id.listview_item_short_description};
                                            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), aList, R.layout.labelvaluelistview, from, to);
                                            searchListView.setAdapter(simpleAdapter);

                                            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                    placeSearchContainer.setVisibility(View.GONE);
                                                    HashMap<String, Double> userFound = searchResultCoordinates.get(i);
                                                    CodeLatitude = userFound.get("lat");
                                                    CodeLongitude = userFound.get("lon");
                                                    // With accuracy 0, the accuracy readout stays hidden
                                                    // for a picked place.
                                                    CodeAccuracy = 0;
                                                    isMakingRequest = false;

                                                    StartCallAsaaseGetAddress(CodeLatitude, CodeLongitude, CodeAccuracy);
                                                }
                                            });
                                        }
                                        else
                                        {
                                            Toast.makeText(getActivity(), getString(R.string.record_not_found), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), getString(R.string.error_getting_address_information), Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), getString(R.string.no_location_available), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(boolean timeout, String errorMsg) {
                        pd.dismiss();
                        isMakingRequest = false;
                        LocationRequestView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.error_getting_address_information), Toast.LENGTH_LONG).show();
                    }
                },"Nav");
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.enter_a_valid_address), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds suggestion rows from searchAddressList: the name as title, the street as subtitle,
     * and a description. Region North, district Central and area mARKET give "North Region .
     * Central . Market", with the area re-cased to a leading capital. A missing key contributes an
     * empty part.
     */
    public void loadSearchedAddress() {

        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

        for (HashMap<String, String> i : searchAddressList) {

            HashMap<String, String> hm = new HashMap<String, String>();

            String FirstName = "";
            String Street = "";
            String Region = "";
            String District = "";
            String Area = "";

            if (i.get("name") != null)
                FirstName = i.get("name");
            if (i.get("street") != null)
                Street = i.get("street");
            if (i.get("region") != null)
                Region = i.get("region") + " Region . ";
            if (i.get("district") != null)
                District = i.get("district") + " . ";
            if (i.get("area") != null) {
                Area = i.get("area");
                if(!Area.isEmpty()) Area = Area.substring(0, 1).toUpperCase() + Area.substring(1).toLowerCase();
            }

            String Discription = Region + District + Area;

            hm.put("listview_title", FirstName);
            hm.put("listview_subtitle", Street);
            hm.put("listview_discription", Discription);
            aList.add(hm);
        }

        String[] from = {"listview_title", "listview_subtitle", "listview_discription"};
        int[] to = {
                R.id.listview_item_title,
                R.id.listview_item_subtitle,
                R.id.listview_item_short_description
        };

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), aList, R.layout.search_address_list_item, from, to);
        searchAddressListView.setAdapter(simpleAdapter);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            mMap = googleMap;

            // Draws the marker at the latitude and longitude fields, which hold the defaults
            // unless a map tap or setLocationPoint changed them first.
            setMarker(new LatLng(latitude, longitude));

            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);

            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setTiltGesturesEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);

            // Satellite is the starting type, matched by highlighting its label below.
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap resolves the tapped point with accuracy 2 and marks the address as not
                    // device-generated.
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    CodeLatitude = latitude;
                    CodeLongitude = longitude;
                    isAddressGenerated = false;
                    StartCallAsaaseGetAddress(latitude, longitude, 2);
                    AsaaseLog.write(getContext(), Const.MapViewClick);
                }
            });

            // The type labels are looked up here, so setActiveMapType may run only after the map
            // is ready.
            labelMapType = RootView.findViewById(R.id.button_map_view);
            labelSatelliteType = RootView.findViewById(R.id.button_satellite_view);
            labelTerrainType = RootView.findViewById(R.id.button_terrain_view);

            setActiveMapType(labelSatelliteType);

            labelMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    setActiveMapType(labelMapType);
                    AsaaseLog.write(getContext(), Const.NavMapView);
                }
            });

            labelSatelliteType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    setActiveMapType(labelSatelliteType);
                    AsaaseLog.write(getContext(), Const.NavSatelliteView);
                }
            });

            labelTerrainType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    setActiveMapType(labelTerrainType);
                    AsaaseLog.write(getContext(), Const.NavTerrainView);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all three labels, then highlights the given one. The highlight must come after
     * setTextViewDrawableColor, because that method paints the background white.
     */
    private void setActiveMapType(@Nullable TextView textView) {

        setTextViewDrawableColor(labelMapType);
        labelMapType.setTextColor(getResources().getColor(R.color.black));

        setTextViewDrawableColor(labelTerrainType);
        labelTerrainType.setTextColor(getResources().getColor(R.color.black));

        setTextViewDrawableColor(labelSatelliteType);
        labelSatelliteType.setTextColor(getResources().getColor(R.color.black));

        if (textView != null) {
            setTextViewDrawableColor(textView);
            textView.setBackgroundColor(getResources().getColor(R.color.md_grey_200));
            textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

    }

    /**
     * Paints the background white and tints each non-null compound drawable; empty drawable slots
     * are null and skipped.
     */
    private void setTextViewDrawableColor(TextView textView) {
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN));
            }
        }
    }


    /**
     * Clears every marker before drawing one. The title is the current Code* address, or the
     * last location's address from setLocationPoint before any address has resolved.
     */
    private void setMarker(LatLng coords) {
        try {
            mMap.clear();
            // Zoom level 18 keeps the view close to the point. Any failure, such as mMap still
            // being null before onMapReady, is only logged.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coords, 18.0f));
            markerOptions = new MarkerOptions();
            markerOptions.position(coords);
            markerOptions.draggable(true);
            String AddressFormated = Utils.formatAddress(CodeDigitalAddress.isEmpty() ? DigitalAddress : CodeDigitalAddress);
            markerOptions.title(AddressFormated);
            mMap.addMarker(markerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's addresses from the server and stores each one whose digital address is
     * not saved locally yet, so repeated syncs add no duplicates.
     */
    public void syncAddress() {
        apiReq = new AsaaseApi(getActivity());

        Map<String, String> inputData = new HashMap<>();
        inputData.put("Action", "GetUserAddress");
        inputData.put("MSISDN", Utils.getUserTelephone(getActivity()));
        inputData.put("DeviceID", Utils.getDeviceID(getActivity()));

        apiReq.postEncrypted(inputData, new AsaaseApiResponse() {

            @Override
            public void onResponse(String URLResp) {

                // The flag is set before parsing, so a reply that fails to parse still counts as
                // synced.
                isAddressSynced = true;
                SQLiteHandler localDBUtil = new SQLiteHandler(getActivity());

                try {
                    JSONObject jsonRootObject = new JSONObject(URLResp);
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("Table");

                    // Store each synced address that is not saved locally yet
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        // These locals shadow the fields of the same names, so the on-screen
                        // address fields stay untouched.
                        String DigitalAddress = decode(item.getString("DigitalAddress"));
                        if (!localDBUtil.hasLocation(DigitalAddress)) {
                            String LatLong = decode(item.getString("LatLong"));

                            // LatLong must be lat,lon. A value without a comma, or any missing
                            // required key such as StreetName or PostCode, throws and ends the
                            // loop. Rows already inserted are kept, and the reload event is
                            // skipped.
                            String[] parts = LatLong.split(",");

                            String lt = parts[0];
                            String lg = parts[1];

                            String Address = decode(item.getString("StreetName"));
                            String Region = decode(item.getString("Region"));
                            decode(item.getString("Verified"));
                            String Title = decode(item.getString("AddressTitle"));
                            String PostCode = decode(item.getString("PostCode"));
                            String District = decode(item.getString("District"));
                            String SavedDate = decode(item.getString("SavedDate"));
                            // Area, WorldAddress, Accuracy, Country and LocationType are optional
                            // and default to empty.
                            String Area = "";
                            if(item.has("Area")) Area = decode(item.getString("Area"));
                            String WorldAddress = "";
                            if(item.has("WorldAddress")) WorldAddress = decode(item.getString("WorldAddress"));
                            String Accuracy = "";
                            if(item.has("Accuracy")) Accuracy = decode(item.getString("Accuracy"));
                            String Country = "";
                            if(item.has("Country")) Country = decode(item.getString("Country"));
                            String LocationType = "";
                            if(item.has("LocationType")) LocationType = decode(item.getString("LocationType"));

                            localDBUtil.addLocation(Title, DigitalAddress, Address, DigitalAddress, lt, lg, District,
                                    Region, PostCode, LocationType, Country, WorldAddress, Area, Accuracy, SavedDate);
                        }
                    }

                    // Posted only after the whole loop succeeds, so other subscribers reload the
                    // saved list.
                    EventsBuss.PostMsgToFragment msg = new EventsBuss.PostMsgToFragment("loadSavedAddress");
                    GlobalBus.getsBus().post(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean timeout, String errorMsg) {
                Log.e("error", "error occured: " + errorMsg);
            }
        },"Nav");
    }

    /**
     * Percent-decodes as UTF-8 while keeping text that merely looks encoded: "a%zz+b%20c" becomes
     * "a%25zz%2Bb%20c" and decodes to "a%zz+b c". A null input throws inside the try, and null
     * comes back.
     */
    public static String decode(final String encoded) {
        String decoded = encoded;
        try {
            // Escape stray '%' and literal '+' so URLDecoder keeps them as they are
            decoded = encoded.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            decoded = decoded.replaceAll("\\+", "%2B");
            decoded = URLDecoder.decode(decoded, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * The mapData key selects which Code* field is copied. The same key is passed as "mapdata" to
     * the map screens.
     */
    private void setAddressItemLongClick(LinearLayout addressItem, String mapData) {
        addressItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final String[] MenuOptions = new String[]{getString(R.string.copy_data), getString(R.string.view_on_map)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(MenuOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String dataToCopy = "";
                        // A key not listed here leaves dataToCopy empty.
                        switch (mapData) {
                            case "digitaladdress":
                                dataToCopy = CodeDigitalAddress;
                                break;
                            case "postcode":
                                dataToCopy = CodePostCode;
                                break;
                            case "street":
                                dataToCopy = CodeStreetAddress;
                                break;
                            case "area":
                                dataToCopy = CodeArea;
                                break;
                            case "district":
                                dataToCopy = CodeDistrict;
                                break;
                            case "region":
                                dataToCopy = CodeRegion;
                                break;
                            case "country":
                                dataToCopy = CodeCountry;
                                break;
                            case "universal":
                                dataToCopy = CodeUniversalAddress;
                                break;
                            case "latlon":
                                dataToCopy = CodeLatLon;
                                break;
                        }

                        // Item 0 copies to the clipboard, labelled with the key. Item 1 asks which
                        // map screen to open and passes it only the key, not the data.
                        if (which == 0) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(mapData, dataToCopy);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), getString(R.string.datacopied), Toast.LENGTH_SHORT).show();
                        } else {
                            final String[] MapOptions = new String[]{getString(R.string.openstreetmap), getString(R.string.googlemap)};
                            AlertDialog.Builder MapOptionBuilder = new AlertDialog.Builder(getActivity());
                            MapOptionBuilder.setTitle(R.string.choose_map);
                            MapOptionBuilder.setItems(MapOptions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mapdata", mapData);
                                        Intent intent = new Intent(getActivity(), MapActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mapdata", mapData);
                                        Intent intent = new Intent(getActivity(), GoogleMapsActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            });
                            MapOptionBuilder.show();
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    /**
     * Offline navigation counts as ready when its map file exists under the app's files directory;
     * any exception counts as not ready.
     */
    public boolean checkFamekoReady() {
        try {
            String maprenderfile = getActivity().getFilesDir().getAbsolutePath() + "/fameko/map/ghana.map";
            File fr = new File(maprenderfile);
            return fr.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With the map file present and a cached fix, it writes the fix as the start, CodeLatitude and
     * CodeLongitude as the end, and the address parts into shared preferences under the Fameko
     * keys, then starts FamekoActivity. Without a fix, it reports that and starts location
     * updates. Without the file, it offers to open OfflineDownload with the DownloadFameko flag.
     */
    public void StartFamekoActivity() {
        boolean isReady = checkFamekoReady();
        if (isReady) {
            Location gpsLocation = getGpsLocation();
            if(gpsLocation != null) {
                AppSharedPreferences.put(getActivity(), gpsLocation.getLatitude() + "", Const.FamekoStartLat);
                AppSharedPreferences.put(getActivity(), gpsLocation.getLongitude() + "", Const.FamekoStartLon);
                AppSharedPreferences.put(getActivity(), CodeLatitude + "", Const.FamekoEndLat);
                AppSharedPreferences.put(getActivity(), CodeLongitude + "", Const.FamekoEndLon);
                AppSharedPreferences.put(getActivity(), CodeArea, Const.FamekoArea);
                AppSharedPreferences.put(getActivity(), CodeDistrict, Const.FamekoDistrict);
                AppSharedPreferences.put(getActivity(), CodeRegion, Const.FamekoRegion);
                AppSharedPreferences.put(getActivity(), CodeStreetAddress, Const.FamekoStreetAddress);

                Intent intent = new Intent(getActivity(), FamekoActivity.class);
                startActivity(intent);
            }
            else
            {
                Utils.ShowMsgBox(getActivity(), "Invalid GPS Data", "GPS information not available at the moment");
                getCurrentLocation();
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Download Fameko Navigation Data")
                    .setIcon(R.drawable.asaaseicon60)
                    .setMessage("Fameko Offline Map Data Not Downloaded. Would You Like To Download It Now?")
                    .setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), OfflineDownload.class);
                            intent.putExtra("DownloadFameko", true);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * The dialog is kept in the alert field so both the cancel button and a list click can close
     * it. Row 0 starts offline navigation; row 1 hands CodeLatitude,CodeLongitude to the maps app.
     */
    public void openNavigationOptionList() {

        ArrayList<MapOptionObject> navigator_list = new ArrayList<>();
        navigator_list.add(new MapOptionObject(getString(R.string.asaasegps_navigator), "Offline navigation", R.drawable.asaaseicon60));
        navigator_list.add(new MapOptionObject(getString(R.string.google_navigator), "Online navigation", R.drawable.ic_google_maps_svgrepo_com));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        View ll = inflater.inflate(R.layout.navigator_listview, null);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alert != null) {
                    alert.cancel();
                }
            }
        });

        builder.setView(ll);
        ListView mylistview = ll.findViewById(R.id.mylistview);
        alert = builder.create();
        alert.setTitle(R.string.choose_navigator);

        MapOptionAdapter adapter = new MapOptionAdapter(getActivity(), R.layout.navigator_listview_item, navigator_list);

        mylistview.setAdapter(adapter);

        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                alert.cancel();
                try {
                    if (i == 0) {
                        StartFamekoActivity();
                        AsaaseLog.write(getContext(), Const.MapViewAsaaseNavigator);
                    } else {
                        // The intent is limited to the maps app package. If that app is not
                        // installed, startActivity throws ActivityNotFoundException, and the catch
                        // shows a message.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + CodeLatitude + "," + CodeLongitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                        AsaaseLog.write(getActivity(), Const.MapViewGoogleNavigator);
                    }
                } catch (Exception e) {
                    Utils.ShowMsgBox(getActivity(), "", "Unable to start navigation");
                }
            }
        });

        alert.show();

    }

    /**
     * Returns the last cached fix, preferring GPS over network. It returns null when both
     * providers are off, when permission is missing, or when neither has a cached fix.
     */
    public Location getGpsLocation() {
        Location location = null;
        boolean GpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NetIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!GpsIsEnabled && !NetIsEnabled) {
            // Besides returning null, the both-off case shows a message box, so
            // StartFamekoActivity can show two messages in a row.
            Utils.ShowMsgBox(getActivity(), "", getString(R.string.gps_not_enabled));
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return null;
            }

            if (GpsIsEnabled) {
                location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && NetIsEnabled) {
                location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return location;
    }

    /**
     * Shows the request view with Okay disabled first, so with providers off or permission missing
     * the view stays up with no fix coming; permission is not requested here. Network and GPS
     * share one listener, so the latest fix from either overwrites UserLatitude and
     * CurrentAccuracy.
     */
    public void getCurrentLocation() {

        boolean GpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NetIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LocationRequestView.setVisibility(View.VISIBLE);
        btnOkayRequestView.setEnabled(false);

        if (!GpsIsEnabled && !NetIsEnabled) {
            Utils.ShowMsgBox(getActivity(), "", getString(R.string.gps_not_enabled));
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            if (NetIsEnabled) {

                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);

            }

            if (GpsIsEnabled) {

                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
            }
        }
    }

    /**
     * Shared by both providers and removed in onPause and onDestroy. It grades each fix by
     * accuracy and runs the one-shot automatic lookup.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            ImageView locationicon = RootView.findViewById(R.id.locationrequesticonimage);
            GpsCoordinates.setText(String.format("%f,%f", location.getLatitude(), location.getLongitude()));

            // Accuracy is shifted down by 10 metres and floored at 3. A reported 18.4 rounds to 18
            // and becomes 8 (green); 45 becomes 35 (red); 4 becomes -6 and is raised to 3.
            CurrentAccuracy = Math.round(location.getAccuracy()) - 10;
            CurrentAccuracy = Math.max(3, CurrentAccuracy);

            // For 8 the readout is min(100, 125) = 100%; for 35 it is 29%.
            GpsAccuracy.setText(getAccuracyInPercent(CurrentAccuracy) + "%");
            UserLatitude = location.getLatitude();
            UserLongitude = location.getLongitude();

            // Above 30, the fix is refused by disabling Okay. From 11 to 30, a manual Okay is
            // allowed. At 10 or less, the one-shot automatic lookup also runs when
            // shouldMakeRequest is set.
            if (CurrentAccuracy > 30) {
                locationicon.setColorFilter(Color.rgb(200, 0, 0));
                btnOkayRequestView.setEnabled(false);
                btnOkayRequestView.setBackgroundResource(R.drawable.buttondisabled);
            } else if (CurrentAccuracy > 10) {
                locationicon.setColorFilter(Color.rgb(240, 165, 0));
                btnOkayRequestView.setEnabled(true);
                btnOkayRequestView.setBackgroundResource(R.drawable.buttonsuccess);
            } else {
                locationicon.setColorFilter(Color.rgb(25, 205, 20));
                btnOkayRequestView.setEnabled(true);
                btnOkayRequestView.setBackgroundResource(R.drawable.buttonsuccess);

                if (shouldMakeRequest) {
                    shouldMakeRequest = false;
                    isAddressGenerated = true;
                    CodeLatitude = UserLatitude;
                    CodeLongitude = UserLongitude;
                    StartCallAsaaseGetAddress(UserLatitude, UserLongitude, CurrentAccuracy);
                }
            }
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
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(mLocationListener);
        GlobalBus.getsBus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop whenever the fragment pauses, and getCurrentLocation has to register them
        // again.
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Writes the current address under the LastLocation keys that getAddresses reads back, with
     * CodeAccuracy as an int and isAddressGenerated as a boolean; both methods must keep the same
     * keys and types. Country, universal address and CodeLatLon are not stored, so a reload keeps
     * whatever those fields held.
     */
    private void SetCurrentAddressFromRequest() {
        AppSharedPreferences.put(getActivity(), "" + CodeLatitude, Const.LastLocationLatitude);
        AppSharedPreferences.put(getActivity(), "" + CodeLongitude, Const.LastLocationLongitude);
        AppSharedPreferences.put(getActivity(), CodeAccuracy, Const.LastLocationAccuracy);
        AppSharedPreferences.put(getActivity(), CodeStreetAddress, Const.LastLocationStreetAddress);
        AppSharedPreferences.put(getActivity(), CodeDigitalAddress, Const.LastLocationDigitalAddress);
        AppSharedPreferences.put(getActivity(), CodeArea, Const.LastLocationArea);
        AppSharedPreferences.put(getActivity(), CodeDistrict, Const.LastLocationDistrict);
        AppSharedPreferences.put(getActivity(), CodePostCode, Const.LastLocationPostCode);
        AppSharedPreferences.put(getActivity(), CodeRegion, Const.LastLocationRegion);
        AppSharedPreferences.put(getActivity(), "" + UserLatitude, Const.UserLastLatitude);
        AppSharedPreferences.put(getActivity(), "" + UserLongitude, Const.UserLastLongitude);
        AppSharedPreferences.put(getActivity(), isAddressGenerated, Const.IsGeneratedAddress);
    }

    /**
     * Loads a saved address chosen elsewhere. A missing or malformed latitude or longitude throws
     * at the first parse, and the catch drops the event before any field changes.
     */
    @Subscribe
    public void getMessage(EventsBuss.PopulateLocationFragment data) {
        try {
            if (data != null) {
                String msg = data.getMessage();
                if (msg.equals("setloadaddress")) {
                    HashMap<String, String> locationDetails = data.getLocation();

                    double lat = Double.parseDouble(locationDetails.get("latitude"));
                    double lon = Double.parseDouble(locationDetails.get("longitude"));

                    setMarker(new LatLng(lat, lon));

                    CodeDigitalAddress = locationDetails.get("address");
                    String Latitude = locationDetails.get("latitude");
                    String Longitude = locationDetails.get("longitude");
                    CodeLongitude = 0.0;
                    CodeLatitude = 0.0;
                    if (Longitude != null && !Longitude.isEmpty()) CodeLongitude = Double.parseDouble(Longitude);
                    if (Latitude != null && !Latitude.isEmpty()) CodeLatitude = Double.parseDouble(Latitude);
                    CodeStreetAddress = locationDetails.get("street");
                    CodeCountry = locationDetails.get("country");
                    CodeDistrict = locationDetails.get("district");
                    CodeRegion = locationDetails.get("region");
                    CodePostCode = locationDetails.get("postcode");
                    CodeUniversalAddress = locationDetails.get("world_address");
                    CodeArea = locationDetails.get("area");
                    String Accuracy = locationDetails.get("accuracy");
                    CodeAccuracy = 0;
                    if (Accuracy != null && !Accuracy.isEmpty()) CodeAccuracy = Integer.parseInt(Accuracy);
                    isAddressGenerated = false;
                    // Unlike the other paths, this uses Double's own text with a comma and a
                    // space: 5.5 and -0.2 give "5.5, -0.2", where String.format gives
                    // "5.500000,-0.200000".
                    CodeLatLon = CodeLatitude + ", " + CodeLongitude;
                    updateAddressControls();

                    SetCurrentAddressFromRequest();

                    // After persisting, it asks other subscribers to switch tabs.
                    EventsBuss.PostMsgToFragment msg2 = new EventsBuss.PostMsgToFragment("settab");
                    GlobalBus.getsBus().post(msg2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void getMessage(EventsBuss.PostMsgToFragment data) {
        try {
            if (data != null) {
                String msg = data.getMessage();
                // LocSyncAddress is also posted by this fragment's own sendMessageToLocation, so
                // each resolution comes back through this handler to reload and redraw. Other
                // messages are ignored.
                if (msg.equals("LocSyncAddress")) {
                    getAddresses();
                    updateAddressControls();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAddresses() {
        try {
            // The "0.0" defaults keep the parses valid when nothing is stored. A stored value that
            // fails to parse stops the remaining reads and leaves the earlier fields updated.
            String LastLatitude = AppSharedPreferences.get(getActivity(), "0.0", Const.LastLocationLatitude);
            String LastLongitude = AppSharedPreferences.get(getActivity(), "0.0", Const.LastLocationLongitude);
            CodeLatitude = Double.parseDouble(LastLatitude);
            CodeLongitude = Double.parseDouble(LastLongitude);
            CodeAccuracy = AppSharedPreferences.get(getActivity(), 0, Const.LastLocationAccuracy);
            CodeStreetAddress = AppSharedPreferences.get(getActivity(), "", Const.LastLocationStreetAddress);
            CodeDigitalAddress = AppSharedPreferences.get(getActivity(), "", Const.LastLocationDigitalAddress);
            CodeArea = AppSharedPreferences.get(getActivity(), "", Const.LastLocationArea);
            CodeDistrict = AppSharedPreferences.get(getActivity(), "", Const.LastLocationDistrict);
            CodePostCode = AppSharedPreferences.get(getActivity(), "", Const.LastLocationPostCode);
            CodeRegion = AppSharedPreferences.get(getActivity(), "", Const.LastLocationRegion);
            UserLatitude = Double.parseDouble(AppSharedPreferences.get(getActivity(), "0.0", Const.UserLastLatitude));
            UserLongitude = Double.parseDouble(AppSharedPreferences.get(getActivity(), "0.0", Const.UserLastLongitude));
            isAddressGenerated = AppSharedPreferences.get(getActivity(), false, Const.IsGeneratedAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts LocSyncAddress, then MapSyncAddress; this fragment handles the first.
     */
    public void sendMessageToLocation() {
        EventsBuss.PostMsgToFragment msg = new EventsBuss.PostMsgToFragment("LocSyncAddress");
        GlobalBus.getsBus().post(msg);

        EventsBuss.PostMsgToFragment msg2 = new EventsBuss.PostMsgToFragment("MapSyncAddress");
        GlobalBus.getsBus().post(msg2);
    }

    public int getAccuracyInPercent(int Accuracy) {
        // Maps adjusted accuracy to a percentage, with 10 or less giving 100: 15 gives
        // round(66.67) = 67, and 35 gives 29. Zero divides to infinity and caps at 100. Negative
        // values give negative results, which the listener's floor of 3 and updateAddressControls'
        // check for values above 0 keep out.
        return (int) Math.min(100, Math.round((10.0 / Accuracy) * 100));
    }


    public void updateAddressControls() {

        try {

            labelDigitalAddress.setText(Utils.formatCountryAddress(CodeDigitalAddress));
            labelStreet.setText(CodeStreetAddress);

            // These thresholds differ from the listener's: above 20 is danger, 11 to 20 is
            // warning, and 10 or less is success. Zero or negative accuracy leaves the previous
            // label and colours.
            if (CodeAccuracy > 0) {
                int accurateInPercent = getAccuracyInPercent(CodeAccuracy);
                String accuracyLabel = String.format(getString(R.string.best_used_accuracy_prompt), accurateInPercent) + "%";
                labelAccurary.setText(accuracyLabel);

                if (CodeAccuracy > 20) {
                    locationAccuracyIcon.setColorFilter(getContext().getResources().getColor(R.color.danger));
                    labelDigitalAddress.setTextColor(getContext().getResources().getColor(R.color.danger));
                } else if (CodeAccuracy > 10) {
                    locationAccuracyIcon.setColorFilter(getContext().getResources().getColor(R.color.warning));
                    labelDigitalAddress.setTextColor(getContext().getResources().getColor(R.color.warning));
                } else {
                    locationAccuracyIcon.setColorFilter(getContext().getResources().getColor(R.color.success));
                    labelDigitalAddress.setTextColor(getContext().getResources().getColor(R.color.success));
                }
            }
            // For an address not taken from a device fix, this overrides the colouring above and
            // clears the label. A device-generated address instead records its area, district,
            // post code and region under the UserLastLocation keys.
            if (!isAddressGenerated) {
                labelAccurary.setText("");
                locationAccuracyIcon.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
                labelDigitalAddress.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                AppSharedPreferences.put(getActivity(), CodeArea, Const.UserLastLocationArea);
                AppSharedPreferences.put(getActivity(), CodeDistrict, Const.UserLastLocationDistrict);
                AppSharedPreferences.put(getActivity(), CodePostCode, Const.UserLastLocationPostCode);
                AppSharedPreferences.put(getActivity(), CodeRegion, Const.UserLastLocationRegion);
            }

            // Redraws the marker with the new address as its title.
            setMarker(new LatLng(CodeLatitude, CodeLongitude));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a local database hit, fetches the street and area from the server with no dialog, and
     * is dropped if a request is already in flight. Only those two fields are replaced; the
     * address is then persisted and broadcast again, so the labels refresh a second time.
     * isMakingRequest clears on both outcomes.
     */
    public void callAsaaseGetAddressSilent(Double Lati, Double Longi) {
        if (!isMakingRequest) {

            isMakingRequest = true;

            Map<String, String> inputData = new HashMap<String, String>();
            inputData.put("Action", "GetGPSName");
            inputData.put("Lati", Lati + "");
            inputData.put("Longi", Longi + "");

            apiReq.postEncrypted(inputData, new AsaaseApiResponse() {
                @Override
                public void onResponse(String URLResp) {
                    isMakingRequest = false;
                    try {
                        JSONObject jsonRootObject = new JSONObject(URLResp);
                        JSONArray jsonArray = jsonRootObject.getJSONArray("Table");
                        JSONObject item = jsonArray.getJSONObject(0);

                        CodeStreetAddress = "";
                        if (item.has("Street")) CodeStreetAddress = item.getString("Street");
                        CodeArea = "";
                        if (item.has("Area")) CodeArea = item.getString("Area");
                        SetCurrentAddressFromRequest();
                        sendMessageToLocation();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(boolean timeout, String errorMsg) {
                    isMakingRequest = false;
                }
            }, "Nav");
        }

    }

    /**
     * Runs on the worker thread started by StartCallAsaaseGetAddress. The spatial database query
     * happens here, and every view change is posted to the UI thread. A database hit fills the
     * address locally; a miss falls back to a GetGPSName request.
     */
    public void callAsaaseGetAddress(final Double Lati, final Double Longi, final int Accuracy) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                labelDigitalAddress.setText("...");
                labelStreet.setText("...");

                locationIsSearchingDb.setVisibility(View.VISIBLE);
                locationAccuracyIcon.setVisibility(View.GONE);
            }
        });

        HashMap<String, String> hm = SpatialDBUtil.getLocationByGPS(Lati, Longi);
        Log.d("tag", "callAsaaseGetAddress: " + hm);
        if (!hm.isEmpty()) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setLocationFromDB(hm);
                    locationIsSearchingDb.setVisibility(View.GONE);
                    locationAccuracyIcon.setVisibility(View.VISIBLE);
                }
            });
        } else {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // The spinner shown above is hidden again. When a lookup is already running,
                    // this call is dropped.
                    locationIsSearchingDb.setVisibility(View.GONE);
                    locationAccuracyIcon.setVisibility(View.VISIBLE);
                    if (!isMakingRequest) {
                        isMakingRequest = true;

                        // Values below 1 become -2: a search pick passing 0 stores -2, a map tap
                        // passing 2 stores 2, and a device fix passes its adjusted accuracy.
                        CodeAccuracy = Accuracy >= 1 ? Accuracy : -2;

                        final ProgressDialog pd = new ProgressDialog(getActivity());
                        pd.setCancelable(false);
                        pd.setMessage(getString(R.string.getting_location_information));
                        pd.show();

                        Map<String, String> inputData = new HashMap<String, String>();
                        inputData.put("Action", "GetGPSName");
                        inputData.put("Lati", Lati + "");
                        inputData.put("Longi", Longi + "");

                        apiReq.postEncrypted(inputData, new AsaaseApiResponse() {
                            public void onResponse(String URLResp) {

                                isMakingRequest = false;
                                LocationRequestView.setVisibility(View.GONE);

                                try {
                                    JSONObject jsonRootObject = new JSONObject(URLResp);
                                    JSONArray jsonArray = jsonRootObject.getJSONArray("Table");

                                    JSONObject item = jsonArray.getJSONObject(0);

                                    // CodeLatLon comes from CodeLatitude and CodeLongitude, not
                                    // from the Lati and Longi arguments; every caller sets those
                                    // fields to the looked-up point first.
                                    CodeLatLon = String.format("%f,%f", CodeLatitude, CodeLongitude);

                                    CodeDigitalAddress = "";
                                    if (item.has("GPSName")) CodeDigitalAddress = item.getString("GPSName");
                                    CodeStreetAddress = "";
                                    if (item.has("Street")) CodeStreetAddress = item.getString("Street");
                                    CodeRegion = "";
                                    if (item.has("Region")) CodeRegion = item.getString("Region");
                                    CodeDistrict = "";
                                    if (item.has("District")) CodeDistrict = item.getString("District");
                                    CodeArea = "";
                                    if (item.has("Area")) CodeArea = item.getString("Area");
                                    CodePostCode = "";
                                    if (item.has("PostCode")) CodePostCode = item.getString("PostCode");
                                    // Country defaults to Ghana, and the universal address to the
                                    // digital address, when the reply lacks them.
                                    CodeCountry = "Ghana";
                                    if (item.has("Country")) CodeCountry = item.getString("Country");
                                    CodeUniversalAddress = CodeDigitalAddress;
                                    if (item.has("WorldAddress"))
                                        CodeUniversalAddress = item.getString("WorldAddress");

                                    // Persist, broadcast, then place any pending call, which
                                    // therefore sees the new address.
                                    SetCurrentAddressFromRequest();
                                    sendMessageToLocation();
                                    checkShouldMakeCall();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error getting address information", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The dialog closes after parsing, whether parsing succeeded or
                                // not.
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }

                            @Override
                            public void onError(boolean timeout, String errorMsg) {
                                pd.dismiss();
                                isMakingRequest = false;
                                LocationRequestView.setVisibility(View.GONE);
                            }
                        }, "Nav");
                    }
                }
            });
        }
    }

    /**
     * One-shot: the flag is reset before the call is placed, so a pending call is placed at most
     * once.
     */
    private void checkShouldMakeCall()
    {
        if (startCallAfterGetAddress) {
            startCallAfterGetAddress = false;
            CallingActivityEasyLibPhone.placeCall(getActivity(), callPhoneNumber, callServiceName, callPhoneNumber, callServiceAvatar);
        }

    }

    /**
     * Fills the address from a local spatial row with keys GPSName, Latitude, Longitude, PostCode,
     * Region and District. Area and street start blank.
     */
    public void setLocationFromDB(HashMap<String, String> locationDetails) {

        LocationRequestView.setVisibility(View.GONE);

        CodeDigitalAddress = locationDetails.get("GPSName");
        CodeLatitude = Double.parseDouble(locationDetails.get("Latitude"));
        CodeLongitude = Double.parseDouble(locationDetails.get("Longitude"));
        CodeLatLon = String.format("%f,%f", CodeLatitude, CodeLongitude);

        // Accuracy comes from the last device fix, not from the caller. Before any fix
        // CurrentAccuracy is 0, so this stores -2, even for a map tap.
        CodeAccuracy = CurrentAccuracy >= 1 ? CurrentAccuracy : -2;

        CodePostCode = locationDetails.get("PostCode");
        CodeRegion = locationDetails.get("Region");
        CodeDistrict = locationDetails.get("District");
        CodeArea = "";
        // The local row carries no universal address or country, so both are built here from the
        // code.
        CodeUniversalAddress = "GH-" + CodeDigitalAddress;
        CodeCountry = "Ghana";
        CodeStreetAddress = "";

        SetCurrentAddressFromRequest();
        sendMessageToLocation();
        // Street and area are requested separately because the local row lacks them.
        callAsaaseGetAddressSilent(CodeLatitude, CodeLongitude);

        checkShouldMakeCall();
    }
}
