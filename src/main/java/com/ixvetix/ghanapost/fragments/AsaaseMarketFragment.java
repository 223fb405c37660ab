/*
 * Shows the marketplace web page inside a WebView and gives it a JavaScript bridge named
 * WebAndroid, through which the page reads the user's saved places, contact details and last
 * location and looks up addresses. onCreateView loads the last known location from shared
 * preferences, puts it in the start URL, configures the web view and keeps links to other hosts
 * out of it. Local lookups answer the page at once with JSON strings. Online lookups go through
 * apiReq and answer later by calling the page's searchCompleted function. Both kinds of lookup
 * stage their result in the fragment's Code fields before turning it into JSON.
 */
package com.ixvetix.ghanapost.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.db.AsaasePOIDB;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.ixvetix.ghanapost.db.SpatialiteDBUtil;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsaaseMarketFragment extends Fragment {
    private WebView mainWebview;
    SQLiteHandler DBUtil;
    AsaasePOIDB AsaasePoiUtil;
    /**
     * Filled by setLocationPoint from shared preferences; the first three go into the start URL
     * and are returned by getUserLocationDetails.
     */
    String digitalAddress = "";
    String latitude = "";
    String longitude = "";
    int accuracy = 0;
    boolean isGenerated = false;
    AsaaseApi apiReq;
    ArrayList<HashMap<String, String>> addressList;
    SpatialiteDBUtil SpatialDBUtil;
    /**
     * Holds the most recent lookup result, written by setLocationFromDB or by the online response
     * handler and read back by getAddressObject.
     */
    String CodeDigitalAddress = "";
    String CodeStreetAddress = "";
    Double CodeLatitude, CodeLongitude;
    String CodePostCode = "";
    String CodeArea = "";
    String CodeDistrict = "";
    String CodeRegion = "";
    String CodeCountry = "";
    String CodeUniversalAddress = "";
    /**
     * Set when an online search starts and cleared in both onResponse and onError, so only one
     * request runs at a time.
     */
    boolean isMakingRequest = false;
    View RootView;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helpers are created before anything else because the bridge methods registered in
        // initWebView use them.
        DBUtil = new SQLiteHandler(getActivity());
        apiReq = new AsaaseApi(getActivity());
        SpatialDBUtil = new SpatialiteDBUtil(getActivity());
        AsaasePoiUtil = new AsaasePOIDB(getActivity());
        // Must run before the URL is built, since the URL carries digitalAddress, latitude and
        // longitude; with nothing saved these are empty strings.
        setLocationPoint();

        // Inflated before initWebView, which looks up the web view inside RootView.
        RootView = inflater
                .inflate(R.layout.activity_asaase_market, container,
                        false);

        String hubtelurl = "";
        // Registered users are identified by name and phone, each passed through Uri.encode; other
        // users get a data=anonymous marker. Both forms already contain '?', so the location part
        // below can begin with '&'.
        if(Utils.isUserRegistered(getActivity())) {
            hubtelurl = "https://hubtel.com/marketplace" + "?username=" + Uri.encode(Utils.getUserName(getActivity())) + "&phoneNumber=" + Uri.encode(Utils.getUserTelephone(getActivity()));
        }else{
            hubtelurl = "https://hubtel.com/marketplace" + "?data=anonymous";
        }
        // These values are appended without encoding, as read from preferences.
        hubtelurl = hubtelurl + "&da="+digitalAddress+"&lat=" + latitude + "&lng=" + longitude + "&platform=android";
        Log.d("TAG", "hubtelurl: "+hubtelurl);
        initWebView();
        mainWebview.loadUrl(hubtelurl);

        mySwipeRefreshLayout = RootView.findViewById(R.id.swipeContainer);
        // The spinner is shown for the first load and hidden by onPageFinished below.
        mySwipeRefreshLayout.setRefreshing(true);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads the current page, whose finish callback hides the spinner again.
                        mainWebview.reload();
                        mySwipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        mainWebview.setWebViewClient(new WebViewClient() {
            // The WebAndroid bridge is only for the marketplace's own pages, so links to other
            // sites open in the browser instead of this web view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches the bare domain or any host ending in a dot plus that domain. Returning
                // false keeps the load in this web view.
                String host = Uri.parse(url).getHost();
                if (host != null && (host.equals("hubtel.com") || host.endsWith(".hubtel.com")))
                    return false;
                // A URL with no host, or any other host, is handed to whatever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Runs after the first load and after every reload or navigation, so the refresh
                // spinner never stays on once a page is done.
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
        return RootView;
    }

    /**
     * Loads the user's last known location details from the shared preferences
     */
    protected void setLocationPoint() {

        latitude = AppSharedPreferences.get(getActivity(), "", Const.UserLastLatitude);
        longitude = AppSharedPreferences.get(getActivity(), "", Const.UserLastLongitude);
        digitalAddress = AppSharedPreferences.get(getActivity(), "", Const.LastLocationDigitalAddress);
        // accuracy and isGenerated are loaded with 0 and false as defaults when nothing is stored.
        accuracy = AppSharedPreferences.get(getActivity(), 0, Const.LastLocationAccuracy);
        isGenerated = AppSharedPreferences.get(getActivity(), false, Const.IsGeneratedAddress);
    }


    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        // Called from onCreateView after RootView is inflated; mainWebview is null until this
        // runs.
        mainWebview = RootView.findViewById(R.id.mainwebview);

        this.mainWebview.setWebChromeClient(new WebChromeClient());
        this.mainWebview.getSettings().setAllowContentAccess(true);
        // Local file access is off while JavaScript and DOM storage are on, so the page can run
        // scripts and keep web storage but cannot read files through the web view.
        this.mainWebview.getSettings().setAllowFileAccess(false);
        this.mainWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        this.mainWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.mainWebview.getSettings().setDomStorageEnabled(true);
        this.mainWebview.getSettings().setJavaScriptEnabled(true);
        this.mainWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Only methods marked @JavascriptInterface on this object are reachable from the page as
        // WebAndroid methods; setLocationFromDB and getAddressObject are public but unmarked.
        this.mainWebview.addJavascriptInterface(new WebViewJavaScriptInterface(getActivity()), "WebAndroid");
    }


    /**
     * Returns false when the web view went back one page in its own history, and true when it has
     * no history left or the check threw.
     */
    public boolean exitApplication() {
        try {
            if (mainWebview.canGoBack()) {
                mainWebview.goBack();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Runs the calls that come from the page's JavaScript, reaching into the fragment's fields and
     * database helpers. Results go back either as return values or, for online searches, through
     * callJavaScript.
     */
    public class WebViewJavaScriptInterface {

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        private Context context;
        private ProgressDialog progressDialog;

        @JavascriptInterface
        public String loadSavedAddress() {
            // Replaces the fragment's addressList with a fresh read on every call.
            addressList = DBUtil.getLocations();
            List<HashMap<String, String>> addressMapList = new ArrayList<>();
            for (HashMap<String, String> addressMap : addressList) {
                HashMap<String, String> addressObject = new HashMap<String, String>();
                String placename = addressMap.get("title");
                String address = addressMap.get("street");
                // These locals shadow the fragment's latitude, longitude and digitalAddress
                // fields, so building the list leaves the user's last location untouched.
                String latitude = addressMap.get("latitude");
                String longitude = addressMap.get("longitude");
                String digitalAddress = addressMap.get("address_code");
                // The stored address_code is reformatted with Utils.formatAddress before the page
                // sees it.
                digitalAddress = Utils.formatAddress(digitalAddress);
                addressObject.put("title", placename);
                addressObject.put("digitalAddress", digitalAddress);
                addressObject.put("streetAddress", address);
                addressObject.put("latitude", latitude);
                addressObject.put("longitude", longitude);
                addressMapList.add(addressObject);
            }
            // Each map becomes one JSON object, so the page gets an array of objects with keys
            // title, digitalAddress, streetAddress, latitude and longitude; no saved places gives
            // "[]".
            JSONArray jsonAddressList = new JSONArray(addressMapList);
            return jsonAddressList.toString();
        }

        @JavascriptInterface
        public String searchAddress(String searchTerm) {
            // A comma is taken to mean a coordinate pair. For "5.6, -0.18" the spaces are removed,
            // the text is split to "5.6" and "-0.18", and both are parsed. A parse error or a
            // missing second part throws and is caught, and an empty GPS lookup falls through to
            // the text search below.
            if (searchTerm.contains(",")) {
                try {
                    String[] Points = searchTerm.replace(" ", "").split(",");
                    String Latitude = Points[0];
                    String Longitude = Points[1];
                    double xlatitude = Double.parseDouble(Latitude);
                    double xlongitude = Double.parseDouble(Longitude);

                    HashMap<String, String> LocationResp = SpatialDBUtil.getLocationByGPS(xlatitude, xlongitude);
                    if (!LocationResp.isEmpty()) {
                        return setLocationFromDB(LocationResp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!searchTerm.isEmpty()) {
                // The term is uppercased and stripped of hyphens and spaces to test its shape. The
                // place-name search still receives the original text.
                String normalizedTerm = searchTerm.toUpperCase();

                normalizedTerm = normalizedTerm.replace("-", "").replace(" ", "");
                int searchTermLength = normalizedTerm.length();
                // For "GA-123-4567" the term becomes "GA1234567": length 9, and "567" after the
                // sixth character is all digits, so it is looked up as a code. "Accra Mall"
                // becomes "ACCRAMALL", whose tail "ALL" is not digits, so it goes to the place
                // search.
                if (searchTermLength <= 6 || !TextUtils.isDigitsOnly(normalizedTerm.substring(6))) {
                    // short input, or input that is not a code, is treated as a place name search
                    ArrayList<HashMap<String, String>> PlaceItems = AsaasePoiUtil.searchPoiLocation(searchTerm);
                    List<HashMap<String, String>> placeList = new ArrayList<>();
                    for (HashMap<String, String> placeItem : PlaceItems) {
                        HashMap<String, String> objPlaceItem = new HashMap<>();

                        String name = "";
                        String street = "";
                        String region = "";
                        String district = "";
                        String area = "";
                        // Missing keys stay empty. A present region gets " Region . " appended and
                        // a present district gets " . ", which suggests the page joins these
                        // pieces into one line.
                        if (placeItem.get("name") != null) {
                            name = placeItem.get("name");
                        }
                        if (placeItem.get("street") != null) {
                            street = placeItem.get("street");
                        }
                        if (placeItem.get("region") != null) {
                            region = placeItem.get("region");
                            region = region + " Region . ";
                        }
                        if (placeItem.get("district") != null) {
                            district = placeItem.get("district");
                            district = district + " . ";
                        }
                        if (placeItem.get("area") != null) {
                            area = placeItem.get("area");
                            // An area such as "OSU EAST" becomes "Osu east": only the first letter
                            // is capitalised and the rest is lowercased.
                            if (!area.isEmpty())
                                area = area.substring(0, 1).toUpperCase() + area.substring(1).toLowerCase();
                        }

                        objPlaceItem.put("placeName", name);
                        objPlaceItem.put("streetAddress", street);
                        objPlaceItem.put("district", district);
                        objPlaceItem.put("region", region);
                        objPlaceItem.put("area", area);

                        placeList.add(objPlaceItem);
                    }
                    // No match gives "[]", whereas the other paths that find nothing return "".
                    return new JSONArray(placeList).toString();

                } else {
                    // Only normalised codes of 9 to 14 characters are queried. A 7- or 8-character
                    // code whose tail is all digits, or a code with no match, ends with "".
                    if (searchTermLength > 8 && searchTermLength < 15) {
                        HashMap<String, String> LocationResp = SpatialDBUtil.getLocationByCode(normalizedTerm);
                        if (!LocationResp.isEmpty()) {
                            return setLocationFromDB(LocationResp);
                        }
                    }
                }
            }

            // Empty input, or input no branch could match, returns an empty string instead of
            // JSON.
            return "";
        }

        // Invokes a JavaScript function in the page, quoting string arguments
        private void callJavaScript(String methodName, Object... params) {
            // Builds a script such as try{searchCompleted('{"a":"b"}')}catch(error){...}. The
            // try/catch makes an error inside the page function go to the console instead of
            // stopping the script.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("javascript:try{");
            stringBuilder.append(methodName);
            stringBuilder.append("(");
            String separator = "";
            for (Object param : params) {
                stringBuilder.append(separator);
                separator = ",";
                // Strings are quoted, while other values such as numbers or booleans are written
                // with toString and no quotes.
                boolean addQuotes = (param instanceof String);

                if (addQuotes) {
                    stringBuilder.append("'");
                }

                // Backslashes are doubled before quotes are escaped. Done the other way round, the
                // backslash added before each quote would itself be doubled, and the string would
                // end early.
                stringBuilder.append(param.toString().replace("\\", "\\\\").replace("'", "\\'"));

                if (addQuotes) {
                    stringBuilder.append("'");
                }
            }

            stringBuilder.append(")}catch(error){console.error(error.message);}");

            final String call = stringBuilder.toString();
            Log.d("CallJavascript", "callJavaScript: " + call);

            // evaluateJavascript exists from KitKat on; older versions run the same script by
            // loading it as a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mainWebview.evaluateJavascript(call, null);
            } else {
                mainWebview.loadUrl(call);
            }
        }

        @JavascriptInterface
        public String searchAddressOnline(String searchTerm) {
            // A search started while one is in flight is dropped without any reply to the page.
            if (!isMakingRequest) {
                // The bridge runs on its own thread, so the dialog is made and shown on the UI
                // thread, where the response also dismisses it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.getting_location_information));
                        progressDialog.show();
                    }
                });
                // The flag is set on the bridge thread right away, before the dialog-showing
                // runnable runs, so a second call arriving at once is already blocked.
                isMakingRequest = true;

                Map<String, String> params = new HashMap<>();
                params.put("Action", "GetLocation");
                params.put("GPSName", searchTerm);

                // The request names the search text as GPSName. The response is handled in the
                // callbacks below, which dismiss the dialog first.
                apiReq.postEncrypted(params, new AsaaseApiResponse() {
                    @Override
                    public void onResponse(String responseText) {
                        progressDialog.dismiss();
                        isMakingRequest = false;
                        if (responseText != null) {
                            // The response is told apart by its text. A body containing
                            // "CenterLatitude" is one address record; a body containing "results"
                            // is a list of places; anything else is reported as no location.
                            if (responseText.contains("CenterLatitude")) {
                                try {
                                    final JSONObject result = new JSONObject(responseText);

                                    // Only the first row of Table is used. Each field is reset
                                    // first so nothing from an earlier lookup is left in it.
                                    JSONArray results = result.getJSONArray("Table");
                                    JSONObject location = results.getJSONObject(0);
                                    CodeLatitude = null;
                                    if (location.has("GPSName")) {
                                        CodeLatitude = location.getDouble("CenterLatitude");
                                    }
                                    CodeLongitude = null;
                                    if (location.has("GPSName")) {
                                        CodeLongitude = location.getDouble("CenterLongitude");
                                    }
                                    CodeDigitalAddress = "";
                                    if (location.has("GPSName")) {
                                        CodeDigitalAddress = location.getString("GPSName");
                                    }
                                    CodeStreetAddress = "";
                                    if (location.has("Street")) {
                                        CodeStreetAddress = location.getString("Street");
                                    }
                                    CodeRegion = "";
                                    if (location.has("Region")) {
                                        CodeRegion = location.getString("Region");
                                    }
                                    CodeDistrict = "";
                                    if (location.has("District")) {
                                        CodeDistrict = location.getString("District");
                                    }
                                    CodeArea = "";
                                    if (location.has("Area")) {
                                        CodeArea = location.getString("Area");
                                    }
                                    CodePostCode = "";
                                    if (location.has("PostCode")) {
                                        CodePostCode = location.getString("PostCode");
                                    }
                                    CodeCountry = "";
                                    if (location.has("Country")) {
                                        CodeCountry = location.getString("Country");
                                    }
                                    CodeUniversalAddress = "";
                                    if (location.has("WorldAddress")) {
                                        CodeUniversalAddress = location.getString("WorldAddress");
                                    }
                                    // The staged Code fields are sent to the page as one JSON
                                    // object string, quoted by callJavaScript.
                                    String addressObject = getAddressObject();

                                    callJavaScript("searchCompleted", addressObject);


                                    Log.d("searchcompleted", "onResponse: " + addressObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error getting address information", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (responseText.contains("results")) {
                                // Each result becomes its own searchCompleted call with placeName,
                                // streetAddress, latitude and longitude. Three results call the
                                // page three times, with empty strings where a key is missing.
                                try {
                                    final JSONObject result = new JSONObject(responseText);
                                    JSONArray results = result.getJSONArray("results");
                                    if (results.length() > 0) {
                                        List<HashMap<String, String>> placeList = new ArrayList<>();
                                        for (int index = 0; index < results.length(); index++) {
                                            HashMap<String, String> newLocation = new HashMap<>();
                                            String formatted_address = "", name = "", lat = "", lng = "";
                                            placeList.add(newLocation);

                                            JSONObject location = results.getJSONObject(index);
                                            if (location.has("formatted_address")) {
                                                formatted_address = location.getString("formatted_address");
                                            }
                                            if (location.has("name")) {
                                                name = location.getString("name");
                                            }
                                            if (location.has("geometry")) {
                                                JSONObject geometry = location.getJSONObject("geometry");
                                                JSONObject coordinates = geometry.getJSONObject("location");
                                                lat = coordinates.getString("lat");
                                                lng = coordinates.getString("lng");
                                            }

                                            HashMap<String, String> addressObject = new HashMap<String, String>();
                                            addressObject.put("placeName", name);
                                            addressObject.put("streetAddress", formatted_address);
                                            addressObject.put("longitude", lng);
                                            addressObject.put("latitude", lat);
                                            String callbackResult = new JSONObject(addressObject).toString();

                                            callJavaScript("searchCompleted", callbackResult);
                                        }

                                    } else {
                                        // An empty results array only shows a toast, so the page
                                        // gets no searchCompleted call.
                                        Toast.makeText(getActivity(), getString(R.string.record_not_found), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), getString(R.string.error_getting_address_information), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Neither marker was found in the response text, so nothing is
                                // parsed.
                                Toast.makeText(getActivity(), getString(R.string.no_location_available), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_getting_address_information), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(boolean TimeOut, String ErrorMessage) {
                        // On timeout or any other error the in-flight flag is cleared, so the page
                        // can search again.
                        progressDialog.dismiss();
                        isMakingRequest = false;
                        Toast.makeText(getActivity(), getString(R.string.error_getting_address_information), Toast.LENGTH_LONG).show();
                    }
                }, "Nav");
            }
            // The address reaches the page through searchCompleted once the response arrives.
            return "";
        }

        /**
         * Copies a database row into the Code fields and returns it as a one-element JSON array
         * with latitude, longitude, digitalAddress, region and district. Latitude and Longitude
         * must hold numbers, or parseDouble throws.
         */
        public String setLocationFromDB(HashMap<String, String> LocationResp) {

            // Street, area, country and universal address are not in the row and keep whatever an
            // earlier lookup left.
            CodeDigitalAddress = LocationResp.get("GPSName");
            CodeLatitude = Double.parseDouble(LocationResp.get("Latitude"));
            CodeLongitude = Double.parseDouble(LocationResp.get("Longitude"));
            CodePostCode = LocationResp.get("PostCode");
            CodeRegion = LocationResp.get("Region");
            CodeDistrict = LocationResp.get("District");

            HashMap<String, String> location = new HashMap<>();
            location.put("latitude", CodeLatitude.toString());
            location.put("longitude", CodeLongitude.toString());
            location.put("digitalAddress", CodeDigitalAddress);
            location.put("region", CodeRegion);
            location.put("district", CodeDistrict);
            List<HashMap<String, String>> mapList = new ArrayList<>();
            mapList.add(location);
            // The local path answers with an array of one object, while getAddressObject gives a
            // single object.
            JSONArray jsonAddressList = new JSONArray(mapList);
            return jsonAddressList.toString();
        }

        /**
         * Serialises the staged Code fields for searchCompleted. A latitude or longitude still
         * null after an online response becomes the text "null" through String.valueOf.
         */
        public String getAddressObject() {
            HashMap<String, String> locationObject = new HashMap<>();
            locationObject.put("latitude", String.valueOf(CodeLatitude));
            locationObject.put("longitude", String.valueOf(CodeLongitude));
            locationObject.put("digitalAddress", CodeDigitalAddress);
            locationObject.put("region", CodeRegion);
            locationObject.put("district", CodeDistrict);
            return new JSONObject(locationObject).toString();
        }

        @JavascriptInterface
        public String getUserLocationDetails() {
            // Reloads preferences on each call, so the page sees the location saved most recently,
            // not the one read when the fragment was created.
            setLocationPoint();
            String storedusername = AppSharedPreferences.get(getActivity(), "", Const.UserName);
            String storedusertelephone = AppSharedPreferences.get(getActivity(), "", Const.UserTelephone);
            HashMap<String, String> locationObject = new HashMap<>();
            locationObject.put("userName", storedusername);
            locationObject.put("userTelephone", storedusertelephone);
            locationObject.put("currentLatitude", latitude);
            locationObject.put("currentLongitude", longitude);
            locationObject.put("currentDigitalAddress", digitalAddress);
            return new JSONObject(locationObject).toString();
        }
    }
}
