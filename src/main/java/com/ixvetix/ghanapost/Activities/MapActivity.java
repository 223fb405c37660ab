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
 * The last address on OpenStreetMap's web map, with a marker there. The title is the field named
 * by the "mapdata" extra, the digital address without it.
 */
public class MapActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(mapTitle(this, getIntent().getStringExtra("mapdata")));
        String lat = AppSharedPreferences.get(this, "", Const.LastLocationLatitude);
        String lon = AppSharedPreferences.get(this, "", Const.LastLocationLongitude);
        webView.loadUrl("https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lon + "#map=18/" + lat + "/" + lon);
    }

    static String mapTitle(Context context, String mapData) {
        String key = Const.LastLocationDigitalAddress;
        if (mapData != null) {
            switch (mapData) {
                case "postcode": key = Const.LastLocationPostCode; break;
                case "street": key = Const.LastLocationStreetAddress; break;
                case "area": key = Const.LastLocationArea; break;
                case "district": key = Const.LastLocationDistrict; break;
                case "region": key = Const.LastLocationRegion; break;
                case "latlon":
                    return AppSharedPreferences.get(context, "", Const.LastLocationLatitude) + ","
                            + AppSharedPreferences.get(context, "", Const.LastLocationLongitude);
            }
        }
        String value = AppSharedPreferences.get(context, "", key);
        return key.equals(Const.LastLocationDigitalAddress) ? Utils.formatAddress(value) : value;
    }
}
