/*
 * Shows the last stored location on the OpenStreetMap website in a WebView, titled with the
 * formatted last digital address; mapTitle is static so GoogleMapsActivity can reuse it.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

/**
 * The last address on OpenStreetMap's web map, with a marker there, under its digital address.
 */
public class MapActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // The page draws its map with scripts, so JavaScript must be on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(mapTitle(this));
        String lat = AppSharedPreferences.get(this, "", Const.LastLocationLatitude);
        String lon = AppSharedPreferences.get(this, "", Const.LastLocationLongitude);
        // Example: stored 5.6 and -0.2 give ?mlat=5.6&mlon=-0.2#map=18/5.6/-0.2, where mlat and
        // mlon place the marker and the fragment sets zoom 18 and the centre.
        webView.loadUrl("https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lon + "#map=18/" + lat + "/" + lon);
    }

    /** The title of both map screens: the last digital address. */
    static String mapTitle(Context context) {
        return Utils.formatAddress(AppSharedPreferences.get(context, "", Const.LastLocationDigitalAddress));
    }
}
