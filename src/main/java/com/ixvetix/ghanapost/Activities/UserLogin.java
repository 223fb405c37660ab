/*
 * Collects four profile fields, requires both names, then posts a RegisterUser request with the
 * stored telephone. The post's result is not awaited: the full name is saved locally and the main
 * screen opens right after the request is handed off.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile form after the code check; a returning user finds it filled from the extras. Saving
 * registers the user and opens the main screen.
 */
public class UserLogin extends AppCompatActivity {

    /**
     * Parallel to FIELD_IDS: each name is both the extra key read to prefill and the request
     * parameter for the field at the same index.
     */
    private static final String[] FIELDS = {"FirstName", "LastName", "Gender", "DateOfBirth"};
    private static final int[] FIELD_IDS = {R.id.editFirstName, R.id.editLastName, R.id.editGender, R.id.editDateOfBirth};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        final EditText[] edits = new EditText[FIELDS.length];
        Bundle extras = getIntent().getExtras();
        for (int i = 0; i < FIELDS.length; i++) {
            edits[i] = findViewById(FIELD_IDS[i]);
            // Without extras every field starts empty; a missing key also gives "".
            if (extras != null) edits[i].setText(extras.getString(FIELDS[i], ""));
        }
        findViewById(R.id.btnSaveProfile).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < FIELDS.length; i++) {
                // Trimmed, so a name of only spaces counts as empty below.
                params.put(FIELDS[i], edits[i].getText().toString().trim());
            }
            // Gender and date of birth may stay empty; only the names block the post.
            if (params.get("FirstName").isEmpty() || params.get("LastName").isEmpty()) {
                Utils.ShowMsgBox(this, getString(R.string.register), getString(R.string.names_required));
                return;
            }
            params.put("Action", "RegisterUser");
            params.put("MSISDN", Utils.getUserTelephone(this));
            // Both callbacks are empty, so success and failure lead to the same next steps.
            new AsaaseApi(this).postEncrypted(params, new AsaaseApiResponse() {
                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onError(boolean timedOut, String message) {
                }
            }, "user_login");
            // Saved as first and last name joined by one space, e.g. "A" and "B" become "A B".
            AppSharedPreferences.put(this, params.get("FirstName") + " " + params.get("LastName"), Const.UserName);
            startActivity(new Intent(this, MainActivity.class));
            // Finished so that back from the main screen does not return to the form.
            finish();
        });
    }
}
