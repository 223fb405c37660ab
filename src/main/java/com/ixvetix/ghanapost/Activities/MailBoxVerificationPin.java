/*
 * Sends the typed PIN with the stored telephone through AsaaseApi's encrypted post and shows the
 * outcome in a message box. The reply is read as JSON with a boolean Matched field, and the error
 * callback shows a generic request failure instead.
 */
package com.ixvetix.ghanapost.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the mailbox PIN that the user types to the server and says whether it matched.
 */
public class MailBoxVerificationPin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_box_verification_pin);
        final EditText editPin = findViewById(R.id.editPin);
        findViewById(R.id.btnVerifyPin).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            // One request per tap; an empty PIN is sent as well and the server decides.
            params.put("Action", "VerifyMailBoxPin");
            params.put("MSISDN", Utils.getUserTelephone(this));
            // Trimmed so that stray spaces around the PIN do not spoil the match.
            params.put("PIN", editPin.getText().toString().trim());
            new AsaaseApi(this).postEncrypted(params, new AsaaseApiResponse() {
                @Override
                public void onResponse(String response) {
                    // Starts false, so a reply that is not JSON or lacks Matched is shown as a
                    // mismatch; org.json's getBoolean also accepts the strings "true" and "false".
                    boolean matched = false;
                    try {
                        matched = new JSONObject(response).getBoolean("Matched");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utils.ShowMsgBox(MailBoxVerificationPin.this, getString(R.string.mailbox),
                            getString(matched ? R.string.pin_matched : R.string.pin_not_matched));
                }

                @Override
                public void onError(boolean timedOut, String message) {
                    // A timeout and any other error show the same message, and the user can tap
                    // again.
                    Utils.ShowMsgBox(MailBoxVerificationPin.this, getString(R.string.error_sending_request), getString(R.string.request_not_completed_prompt));
                }
            }, "mailbox");
        });
    }
}
