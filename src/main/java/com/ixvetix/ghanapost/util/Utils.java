/*
 * Static helpers for the screens: message and register dialogs, display formatting of digital
 * addresses, profile reads from preferences, device id and clock text, keyboard hiding, and a
 * queue of unsent requests kept as JSON text in preferences. A missing profile key gives empty
 * text, or en for the language code, so callers test for emptiness.
 */
package com.ixvetix.ghanapost.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvetix.ghanapost.Activities.UserLoginTelephone;
import com.ixvetix.ghanapost.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    public static void ShowMsgBox(Context context, String title, String message) {
        // A null listener on the OK button just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.okay_title, null)
                .show();
    }

    /**
     * A stored code such as "GA1234567" is shown as "GA-123-4567", the inverse of the
     * normalisation in SpatialiteDBUtil. Null gives "", other text comes back as it is.
     */
    public static String formatAddress(String code) {
        if (code == null) return "";
        // The code must be two letters followed by 7 to 12 digits. GA-124-2459 fails this test and
        // comes back unchanged, so formatting twice does no harm.
        if (!code.matches("[A-Za-z]{2}\\d{7,12}")) return code;
        // The middle part is everything between the two-letter prefix and the last four digits:
        // AK123456789012 gives AK-12345678-9012.
        return code.substring(0, 2) + "-" + code.substring(2, code.length() - 4) + "-" + code.substring(code.length() - 4);
    }

    /**
     * The code in the user's country format; Ghana, the one country offered, uses formatAddress.
     */
    public static String formatCountryAddress(String code) {
        return formatAddress(code);
    }

    public static String getUserCountry(Context context) {
        return AppSharedPreferences.get(context, "", Const.UserCountry);
    }

    public static String getUserCountryCode(Context context) {
        return AppSharedPreferences.get(context, "", Const.UserCountryCode);
    }

    public static String getUserLanguageCode(Context context) {
        return AppSharedPreferences.get(context, "en", Const.UserLanguageCode);
    }

    public static String getUserTelephone(Context context) {
        return AppSharedPreferences.get(context, "", Const.UserTelephone);
    }

    public static String getUserName(Context context) {
        return AppSharedPreferences.get(context, "", Const.UserName);
    }

    public static boolean isUserRegistered(Context context) {
        // Telephone and name must both be non-empty; if either one is blank, the user counts as
        // unregistered.
        return !getUserTelephone(context).isEmpty() && !getUserName(context).isEmpty();
    }

    public static void remindUserToRegister(final Context context) {
        // The positive button opens the telephone login screen; cancel only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.register_title)
                .setMessage(R.string.register_prompt)
                .setPositiveButton(R.string.register, (dialog, which) ->
                        context.startActivity(new Intent(context, UserLoginTelephone.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDateTime() {
        // A new formatter is made on each call and uses local time; Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps a request that could not be sent; SplashPage posts the kept requests again.
     */
    public static void storePendingRequest(Context context, Map<String, String> params) {
        try {
            // Reads the whole stored array, starting from an empty one if none exists, appends the
            // params as one JSON object and writes the array back, so each call grows it by one
            // entry.
            JSONArray pending = new JSONArray(AppSharedPreferences.get(context, "[]", Const.PendingRequests));
            pending.put(new JSONObject(params));
            AppSharedPreferences.put(context, pending.toString(), Const.PendingRequests);
        } catch (Exception e) {
            // If the stored text cannot be parsed, the flow ends here: the request is not kept and
            // the stored array stays as it was.
            e.printStackTrace();
        }
    }
}
