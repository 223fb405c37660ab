/*
 * Runs at launch without a layout. It applies the stored language code to the resources and
 * replays the requests stored for later. Then it starts ChooseLanguage when no code is stored or
 * MainActivity otherwise, and finishes itself.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Launcher: applies the saved language, sends the requests kept for later, then opens the
 * language picker on a first run or the main screen.
 */
public class SplashPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = AppSharedPreferences.get(this, "", Const.UserLanguageCode);
        // An empty code marks a first run and also picks the language picker below.
        if (!language.isEmpty()) {
            // Like ChooseLanguage.setLocale: the resources' configuration only, not the default Locale.
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(language);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        // Application context, because this activity finishes at once while the post callbacks may
        // arrive later.
        sendPendingRequests(getApplicationContext());
        startActivity(new Intent(this, language.isEmpty() ? ChooseLanguage.class : MainActivity.class));
        finish();
    }

    /**
     * Each kept request is posted again and kept anew only if it fails again.
     */
    private static void sendPendingRequests(final Context context) {
        try {
            // "[]" is the default, so nothing stored gives an empty loop.
            JSONArray pending = new JSONArray(AppSharedPreferences.get(context, "[]", Const.PendingRequests));
            // Cleared before posting, so the requests stored again by failing posts form the new
            // list rather than joining the old entries.
            AppSharedPreferences.put(context, null, Const.PendingRequests);
            AsaaseApi api = new AsaaseApi(context);
            for (int i = 0; i < pending.length(); i++) {
                JSONObject request = pending.getJSONObject(i);
                final Map<String, String> params = new HashMap<>();
                // Each key of the stored object becomes a parameter; getString turns numbers and
                // booleans into text.
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, request.getString(key));
                }
                api.postEncrypted(params, new AsaaseApiResponse() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onError(boolean timedOut, String message) {
                        Utils.storePendingRequest(context, params);
                    }
                }, "pending_request");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
