/*
 * Shows a summary at the end of a navigation trip and collects a rating from 1 to 5. onCreate
 * copies the start and end coordinates, destination names and trip figures from the intent extras
 * into fields. Those fields are then used by the re-navigate button, which swaps start and
 * destination to route back, and by sendRating, which posts them with the rating. The done button
 * returns to the main screen.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class FamekoNavigationEnd extends AppCompatActivity {

    TextView locationName;
    Button reNavigate;
    TextView durationOfJourney;
    TextView distanceOfJourney;
    TextView averageSpeedOfJourney;
    TextView howSatisfiedAreYou;
    Button buttonDone;

    ImageView bad;
    ImageView poor;
    ImageView good;
    ImageView satisfied;
    ImageView verySatisfied;


    /**
     * These defaults stand when no extras arrive, so a rating then sends 0.0 coordinates and
     * re-navigate routes between two 0,0 points.
     */
    String DestArea = "";
    String DestRegion = "";
    String DestStreet = "";
    String DestDistrict = "";
    double StartLat = 0;
    double StartLon = 0;
    double DestLat = 0;
    double DestLon = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fameko_navigation_end);

        locationName = findViewById(R.id.locationName);
        reNavigate = findViewById(R.id.renavigate);
        durationOfJourney = findViewById(R.id.durationOfJourney);
        distanceOfJourney = findViewById(R.id.distanceOfJourney);
        averageSpeedOfJourney = findViewById(R.id.averageSpeedOfJourney);
        howSatisfiedAreYou = findViewById(R.id.howSatisfiedAreYou);
        buttonDone = findViewById(R.id.completenavigate);

        String txt = getText(R.string.how_satisfied_are_you).toString();
        // The resource holds a literal "{0}" placeholder, which is replaced with the app name by
        // plain string replacement rather than String.format.
        txt = txt.replace("{0}", getText(R.string.app_name));
        howSatisfiedAreYou.setText(txt);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // getDouble gives 0.0 for any missing key.
            StartLat = bundle.getDouble("StartLat");
            StartLon = bundle.getDouble("StartLon");
            DestLat = bundle.getDouble("DestLat");
            DestLon = bundle.getDouble("DestLon");

            DestArea = bundle.getString("DestArea", "");
            DestRegion = bundle.getString("DestRegion", "");
            DestStreet = bundle.getString("DestStreet", "");
            DestDistrict = bundle.getString("DestDistrict", "");

            // The trip figures arrive already formatted as strings and are shown as they are; a
            // missing one leaves its view empty.
            String TotalDistant = bundle.getString("TotalDistant", "");
            String TotalTime = bundle.getString("TotalTime", "");
            String AverageSpeed = bundle.getString("AverageSpeed", "");

            // For example street A, area B, district C and region D give "A, B - C, D"; empty
            // parts still leave their separators.
            String LocationNameToShow = String.format("%s, %s - %s, %s", DestStreet, DestArea, DestDistrict, DestRegion);

            locationName.setText(LocationNameToShow);
            distanceOfJourney.setText(TotalDistant);
            durationOfJourney.setText(TotalTime);
            averageSpeedOfJourney.setText(AverageSpeed);


        }

        reNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finish only marks this screen to close; the rest of the handler still runs and
                // starts the new navigation.
                finish();

                // Navigate back: the previous destination becomes the start point
                Bundle bundle = new Bundle();
                // For example, start (5.6, -0.2) and destination (5.7, -0.1) become start (5.7,
                // -0.1) and destination (5.6, -0.2).
                bundle.putDouble("StartLat", DestLat);
                bundle.putDouble("StartLon", DestLon);
                bundle.putDouble("DestLat", StartLat);
                bundle.putDouble("DestLon", StartLon);

                // The names of the old start are not known here, so the new destination goes
                // unnamed rather than under the old destination's names.
                bundle.putString("DestArea", "");
                bundle.putString("DestDistrict", "");
                bundle.putString("DestRegion", "");
                bundle.putString("DestStreet", "");

                Intent intent = new Intent(FamekoNavigationEnd.this, FamekoActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);



            }
        });
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FamekoNavigationEnd.this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing main screen in this task forward instead of
                // stacking a new one, and finish then removes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();

            }
        });



        setUpRating();

    }

    /**
     * params is final so the error callback can store the same map for a later retry.
     */
    private void sendRating(String rating)
    {
        final Map<String, String> params = new HashMap<>();
        params.put("Action", "FamekoNavigationRating");
        params.put("Rating", rating);
        // The user's telephone and device id are sent with the rating alongside the trip end
        // points.
        params.put("UserTelephone", Utils.getUserTelephone(FamekoNavigationEnd.this));
        params.put("DeviceId",  Utils.getDeviceID(this));
        // "" + double turns the coordinate into text, e.g. 5.6 becomes "5.6" and the default 0
        // becomes "0.0".
        params.put("StartLat", "" + StartLat);
        params.put("StartLon", "" + StartLon);
        params.put("EndLat", "" + DestLat);
        params.put("EndLon", "" + DestLon);

        AsaaseApi api = new AsaaseApi(this);
        // The thank-you toast appears before the request is sent, whatever its outcome.
        Toast.makeText(this, "We have received your feed back. Thanks for your support.", Toast.LENGTH_LONG).show();

        api.postEncrypted(params, new AsaaseApiResponse()
        {
            // A successful response body is not read.
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(boolean isExpired, String responseCode) {

                // Keep the rating so it can be sent later
                Utils.storePendingRequest(FamekoNavigationEnd.this, params);
            }
            // Not the call screen's tag, which that screen cancels when it closes.
        }, "Nav");


    }

    public void setUpRating()
    {
        // The five smileys map in order to fixed ratings 1 to 5; each tap sends its own request,
        // so tapping several sends several ratings.
        bad  = findViewById(R.id.smiley1);
        poor = findViewById(R.id.smiley2);
        good = findViewById(R.id.smiley3);
        satisfied = findViewById(R.id.smiley4);
        verySatisfied = findViewById(R.id.smiley5);

        bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRating("1");

            }
        });
        poor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               sendRating("2");

            }
        });
        good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRating("3");

            }
        });
        satisfied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRating("4");

            }
        });
        verySatisfied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRating("5");
            }
        });

    }
}
