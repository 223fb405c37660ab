/*
 * Validates the typed number, stores it as the user's telephone and posts a SendSMS request while
 * a progress dialog is up. Both callbacks dismiss the dialog: success opens ConfirmTelephoneCode,
 * and failure shows an error and leaves the form open for another try.
 */
package com.ixvetix.ghanapost.Activities;

import android.app.ProgressDialog;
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
 * Telephone login: stores the number, asks the server to send it a code by SMS and opens the
 * code check.
 */
public class UserLoginTelephone extends AppCompatActivity {

    /**
     * Checked after spaces are removed, e.g. "12 345 678" becomes 8 characters and is rejected.
     */
    static final int MIN_TELEPHONE_LENGTH = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_telephone);
        final EditText editTelephone = findViewById(R.id.editTelephone);
        findViewById(R.id.btnSendCode).setOnClickListener(v -> {
            // Only spaces are stripped; dashes or a leading plus sign count toward the length.
            String telephone = editTelephone.getText().toString().replace(" ", "");
            if (telephone.length() < MIN_TELEPHONE_LENGTH) {
                Utils.ShowMsgBox(this, getString(R.string.telephone), getString(R.string.invalid_telephone));
                return;
            }
            // Stored before posting, so the number stays saved even when the request fails.
            AppSharedPreferences.put(this, telephone, Const.UserTelephone);
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.sending_verify_sms_code));
            pd.show();
            Map<String, String> params = new HashMap<>();
            params.put("Action", "SendSMS");
            // The number goes under the GPSName key.
            params.put("GPSName", telephone);
            new AsaaseApi(this).postEncrypted(params, new AsaaseApiResponse() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();
                    // This screen stays beneath the code check, so back returns to it.
                    startActivity(new Intent(UserLoginTelephone.this, ConfirmTelephoneCode.class));
                }

                @Override
                public void onError(boolean timedOut, String message) {
                    pd.dismiss();
                    Utils.ShowMsgBox(UserLoginTelephone.this, getString(R.string.error_sending_request), getString(R.string.request_not_completed_prompt));
                }
            }, "user_login_telephone");
        });
    }
}
