/*
 * On a tap, posts a RequestMailBoxVerification request with the stored telephone. On success it
 * records that a PIN was requested and replaces itself with MailBoxVerificationPin; on failure it
 * shows an error and stays.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a mailbox verification PIN to the user's telephone, then opens the
 * PIN check.
 */
public class StartPostOfficeRegistration extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_post_office_registration);
        findViewById(R.id.btnRequestPin).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("Action", "RequestMailBoxVerification");
            // MSISDN carries the number saved at telephone login.
            params.put("MSISDN", Utils.getUserTelephone(this));
            new AsaaseApi(this).postEncrypted(params, new AsaaseApiResponse() {
                @Override
                public void onResponse(String response) {
                    // Set only after the server answers, so a failed request leaves the flag
                    // unchanged.
                    AppSharedPreferences.put(StartPostOfficeRegistration.this, true, Const.HasRequestedMailBoxVerification);
                    startActivity(new Intent(StartPostOfficeRegistration.this, MailBoxVerificationPin.class));
                    // Finished so that back from the PIN screen does not return here.
                    finish();
                }

                @Override
                public void onError(boolean timedOut, String message) {
                    // The screen stays open, so the user can tap again to retry.
                    Utils.ShowMsgBox(StartPostOfficeRegistration.this, getString(R.string.error_sending_request), getString(R.string.request_not_completed_prompt));
                }
            }, "mailbox");
        });
    }
}
