/*
 * Checks the SMS code that was sent to the saved telephone number, and can ask the server to send
 * the code again. Both actions post an encrypted map with an Action key through the API object
 * created in onCreate. Each shows a progress dialog that its response callbacks dismiss. A
 * verified code opens the login screen, carrying the user's name, gender and birth date when the
 * server returns them, and closes this screen. The telephone read from preferences in onCreate is
 * used by both requests.
 */
package com.ixvetix.ghanapost.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.AsaaseLog;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmTelephoneCode extends AppCompatActivity {
    Context context;
    AsaaseApi apiReq;
    EditText editTextSMS;
    /**
     * Filled from preferences in onCreate; an empty string if nothing is stored, and both requests
     * send it as it is.
     */
    String telephone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_confirm_telephone_code);
        apiReq = new AsaaseApi(this);
        editTextSMS  = findViewById(R.id.editText_confirm_code);

        telephone = AppSharedPreferences.get(this, "", Const.UserTelephone);
        Button btn = findViewById(R.id.button_verify_code);

      TextView confirmMessage = findViewById(R.id.textview_confirm_code_msg);

        // The telephone fills the placeholder in the confirmation text resource.
        confirmMessage.setText(String.format(getString(R.string.confirmation_sms_info) ,  telephone));
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                startVerificationCode();



            }
        });

        Button btnSendAgain = findViewById(R.id.button_send_code_again);
        btnSendAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final ProgressDialog pd = new ProgressDialog(ConfirmTelephoneCode.this);
                pd.setMessage(getString(R.string.sending_verify_sms_code));
                pd.show();

                Map< String, String > params = new HashMap<>();
                params.put("Action", "SendSMS");
                // For SendSMS the telephone goes under the GPSName key.
                params.put("GPSName", telephone);

                apiReq.postEncrypted(params, new AsaaseApiResponse() {
                    @Override
                    public void onResponse(String response) {
  pd.dismiss();

                        try {
                            // A body that contains "Validation" counts as a refusal, and its
                            // Results text is shown in the message box; any other body counts as a
                            // resent code.
                            if(response.contains("Validation"))
                            {
                                JSONObject jsonObject = new JSONObject(response);

                               // Only the first object of the Validation array is read; with no
                               // Results key nothing is shown.
                               jsonObject = jsonObject.getJSONArray("Validation").getJSONObject(0);

                                if (jsonObject.has("Results")){
                                    String message =jsonObject.getString("Results");
                                    message = String.format(getString(R.string.prompt_sms_requested_before), message);

                                    Utils.ShowMsgBox(ConfirmTelephoneCode.this, "", message);
                                }
                            }
                            else
                            {
                                Toast.makeText(ConfirmTelephoneCode.this, getString(R.string.sms_verification_resent), Toast.LENGTH_LONG).show();

                            }
                        }
                        catch (Exception ex)
                        {
                            // A body that is not valid JSON is only logged; the dialog is already
                            // gone, so the user gets no message.
                            ex.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(boolean isExpired, String responseCode) { Utils.ShowMsgBox(ConfirmTelephoneCode.this, getString(R.string.error_sending_request), getString(R.string.request_not_completed_prompt));
                    pd.dismiss();
                    }
                }, "Confirm_telephone_code_1");

                // The log entry is written as soon as the request is posted, before any response
                // arrives.
                AsaaseLog.write(getApplicationContext(), Const.BtnSendCodeAgain); //LOG

            }
        });

    }

    private void startVerificationCode() {
        final String code = editTextSMS.getText().toString();

        // Verification codes are four characters long
        if (code.length() != 4) {
            // Any other length, including an empty field, stops here without a request; e.g. "123"
            // shows the failure message.
            Utils.ShowMsgBox(this, getString(R.string.invalid_verification_code_title), getString(R.string.prompt_code_verification_fail));
        }
        else
        {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString( R.string.pleasee_wait_creating_count));
            pd.show();

            Map<String, String> params = new HashMap<>();
            params.put("Action", "VerifyCode");
            // For VerifyCode the code goes under GPSName and the telephone under MSISDN, whereas
            // the resend request puts the telephone under GPSName.
            params.put("GPSName", code);
            params.put("MSISDN", telephone);


            apiReq.postEncrypted(params,new AsaaseApiResponse() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();

                    Log.d("comfirm", "onResponse: "+response);
                    // The match ignores case, so any body containing "invalid", e.g. "Invalid
                    // Code", is a rejection; every other body is taken as success.
                    if(response.toLowerCase().contains("invalid"))
                    {
                        Utils.ShowMsgBox(ConfirmTelephoneCode.this,  getString(R.string.invalid_code_title_prompt), getString(R.string.invalid_code_msg_prompt));
                    }
                    else
                    {
                        Intent intent = new Intent(ConfirmTelephoneCode.this, UserLogin.class);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The profile is read from the second element (index 1) of the Table
                            // array, and only when it has both FirstName and LastName.
                            jsonObject = jsonObject.getJSONArray("Table").getJSONObject(1);
                            if(jsonObject.has("FirstName") && jsonObject.has("LastName")) {
                                String firstName = jsonObject.getString("FirstName");
                                String lastName = jsonObject.getString("LastName");
                                // If Gender or DateOfBirth is missing, getString throws before the
                                // extras are attached, and the catch below still lets the login
                                // screen open.
                                String gender = jsonObject.getString("Gender");
                                String dob = jsonObject.getString("DateOfBirth");
                                Bundle bundle = new Bundle();
                                bundle.putString("FirstName", firstName);
                                bundle.putString("LastName", lastName);
                                bundle.putString("Gender", gender);
                                bundle.putString("DateOfBirth", dob);
                                intent.putExtras(bundle);
                            }
                        }
                        catch (JSONException e)
                        {
                            // On any parse failure the intent is still started, just without
                            // extras.
                            e.printStackTrace();
                        }


                        startActivity(intent);
                        // Finishing means Back from the login screen does not return to code
                        // entry.
                        finish();
                    }


                }

                @Override
                public void onError(boolean isExpired, String responseCode) {
                    Utils.ShowMsgBox(ConfirmTelephoneCode.this,  getString(R.string.invalid_verification_code_title), getString(R.string.prompt_code_verification_fail));
                // A failed request shows the same message as a wrong code.
                pd.dismiss();

                }
            }, "Confirm_telephone_code");

            AsaaseLog.write(getApplicationContext(), Const.BtnVerifyCode); //LOG


        }
    }
}
