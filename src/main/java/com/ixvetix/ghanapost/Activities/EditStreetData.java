/*
 * Lets the user correct the street and area names of the last saved location and send the
 * correction for review. onCreate wires the save button and then calls setLocationPoint. That
 * method loads the last location's coordinates, digital address, names and accuracy from
 * preferences and pre-fills the two text fields. On save, the typed names are posted with the
 * stored coordinates, address and accuracy as a StageStreetEdit action.
 */
package com.ixvetix.ghanapost.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class EditStreetData extends AppCompatActivity {
    AsaaseApi apiReq;
        /**
         * These fields hold the stored names; the save handler reads the text boxes into locals of
         * the same names, so the fields themselves are never changed.
         */
        String streetName = "";
        String areaName = "";
        String digitalAddress = "";
        String latitude = "";
        String longitude = "";
        /**
         * Accuracy is 0 when nothing is stored and is sent as text, e.g. 15 becomes "15".
         */
        int accuracy = 0;
        EditText editTextStreet;
        EditText editTextArea;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_street_data);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiReq = new AsaaseApi(this);
        editTextStreet = findViewById(R.id.editStreet);
        editTextArea = findViewById(R.id.editAreaName);
        Button btn = findViewById(R.id.btnSave);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The typed names go only into this request; the fields keep the values loaded
                // from preferences.
                String streetName = editTextStreet.getText().toString();
                String areaName = editTextArea.getText().toString();


                final ProgressDialog pd = new ProgressDialog(EditStreetData.this);
                // The dialog stays up until either callback dismisses it.
                pd.setMessage("Please wait... Updating Location Information");
                pd.show();
                Map<String, String> params = new HashMap<>();
                // The saved coordinates, address and accuracy tell the server which point the
                // names are for.
                params.put("Action", "StageStreetEdit");
                params.put("Area", areaName);
                params.put("Street", streetName);
                params.put("DigitalAddress", digitalAddress);
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("Accuracy", "" + accuracy);

                apiReq.postEncrypted(params,new AsaaseApiResponse() {
                    @Override
                    public void onResponse(String response) {

                        // The review message is shown for any response the server returns; errors
                        // close the progress dialog and say the request failed.
                        Utils.ShowMsgBox(EditStreetData.this, "Data submitted for review", "The location information has been submitted for review. Thank you for your support");

                        pd.dismiss();
                    }

                    @Override
                    public void onError(boolean isExpired, String responseCode) {
                        pd.dismiss();
                        Utils.ShowMsgBox(EditStreetData.this, "", getString(R.string.error_sending_request));
                    }
                }, "Nav");
            }
        });
        // This must come after the two text boxes are found, because it writes into them.
        setLocationPoint();
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setLocationPoint() {

        // Missing keys give empty strings, so the request can carry empty lat, lon and address
        // values.
        latitude = AppSharedPreferences.get(EditStreetData.this, "", Const.LastLocationLatitude);
        longitude = AppSharedPreferences.get(this, "", Const.LastLocationLongitude);
        digitalAddress = AppSharedPreferences.get(this, "", Const.LastLocationDigitalAddress);
        streetName = AppSharedPreferences.get(this, "", Const.LastLocationStreetAddress);
        areaName = AppSharedPreferences.get(this, "", Const.LastLocationArea);
        // The int overload of get returns 0 when no accuracy has been saved.
        accuracy = AppSharedPreferences.get(this, 0, Const.LastLocationAccuracy);
        editTextStreet.setText(streetName);
        editTextArea.setText(areaName);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
