/*
 * Emergency call screen. It reads the last stored location from preferences and posts it as an
 * encrypted SendEmergency request. Only when that request succeeds does it dial the target number
 * through the system phone app. While the request is pending it shows status text; ending the call
 * cancels the request tagged location_call_tag and closes the screen after a short delay. Mute and
 * speaker buttons switch the AudioManager directly, and API callbacks reach the screen through the
 * static _context set in onCreate.
 */
package com.ixvetix.ghanapost.callapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.application.MyApplication;
import com.ixvetix.ghanapost.callapplication.circleImage.CircleImageView;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseApi;
import com.ixvetix.ghanapost.util.AsaaseApiResponse;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CallingActivityEasyLibPhone extends AppCompatActivity {

    private static String TAG = "CallingActivityEasyLibPhone";

    AudioManager audioManager;
    boolean isActivityActive = false;

    /**
     * Read from the launching intent's extras in onCreate. number is the one dialed, and name is
     * also sent as the CallType.
     */
    String name, accountID, number;
    /**
     * 0 means no avatar, so the layout's own image is left in place.
     */
    int avatar = 0;

    /**
     * A static reference to the latest instance, used by API callbacks to reach the current
     * screen. onDestroy clears it.
     */
    @SuppressLint("StaticFieldLeak")
    static CallingActivityEasyLibPhone _context;


    boolean isMute = false;

    ImageView muteBtn, endCallView, speakerView;

    String SIP_SERVER = null;
    String SIP_USER_NAME = null;
    String SIP_PASSWORD = null;

    TextView statusView, nameView, numberView;
    CircleImageView avatarView;
    LinearLayout muteCallView;


    /**
     * Filled by setLocationPoint. The preference reads pass empty strings, 0 and false as their
     * defaults.
     */
    String digitalAddress = "";
    String latitude = "";
    String longitude = "";
    int accuracy = 0;
    boolean isGenerated = false;

    Chronometer counterTimer;

    AsaaseApi apiReq;

    /**
     * Overload that passes 0 for avatar, so no image is set.
     */
    public static void placeCall(Context context, String accountID, String name, String number) {
        placeCall(context, accountID, name, number, 0);
    }

    public static void placeCall(Context context, String accountID, String name, String number, int avatar) {
        Intent openCall = new Intent(context, CallingActivityEasyLibPhone.class);

        // These extra keys must match the ones onCreate reads back.
        openCall.putExtra("accountID", accountID);
        openCall.putExtra("name", name);
        openCall.putExtra("number", number);

        openCall.putExtra("avatar", avatar);

        openCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openCall.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        openCall.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(openCall);
    }


    @SuppressLint("WakelockTimeout")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        apiReq = new AsaaseApi(this);

        isCallLocationSent = false;

        setContentView(R.layout.activity_calling);

        // Must run before the request map below is built, because the map takes the field values
        // at that moment.
        setLocationPoint();

        Intent openCall = getIntent();

        accountID = openCall.getStringExtra("accountID");
        number = openCall.getStringExtra("number");
        name = openCall.getStringExtra("name");
        avatar = openCall.getIntExtra("avatar", 0);
        SIP_USER_NAME = Utils.getUserTelephone(this);


        isActivityActive = true;
        // Set before any status update, since the setStatus call and the API callbacks below all
        // go through _context.
        _context = this;

        endCallView = findViewById(R.id.endCall);

        nameView = findViewById(R.id.name);
        numberView = findViewById(R.id.number);
        avatarView = findViewById(R.id.avatar);
        speakerView = findViewById(R.id.speakerBtn);
        statusView = findViewById(R.id.callStatus);
        muteBtn = findViewById(R.id.muteBtn);
        muteCallView = findViewById(R.id.muteCallView);
        counterTimer = findViewById(R.id.counterTimer);

        muteCallView.setVisibility(View.GONE);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Starts with the speaker off, which also switches the audio mode to MODE_IN_CALL.
        setLoudSpeakerOff();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

        nameView.setText(name);
        numberView.setText(number);

        if (avatar != 0) {
            avatarView.setImageResource(avatar);
        }

        // The flag is flipped first, then the button look and the microphone mute follow it, so
        // all three stay in step.
        muteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //toggle mute
                if (!isMute) {
                    isMute = true;
                    activeView(muteBtn);

                } else {
                    isMute = false;
                    inActiveView(muteBtn);

                }
                audioManager.setMicrophoneMute(isMute);
            }
        });

        endCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
            }
        });

        speakerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoudSpeaker();
            }
        });

        counterTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

            }
        });

        // At this point _context is this instance, assigned a few lines above.
        _context.setStatus("Sending location info...");

        Map<String, String> params = new HashMap<>();
        params.put("Action", "SendEmergency");
        params.put("DigitalAddress", digitalAddress);
        params.put("Msg", "Calling for emergency service");
        params.put("CallType", name);
        params.put("lat", latitude);
        params.put("lon", longitude);
        // Accuracy is sent as a string by concatenation, so 12 becomes "12".
        params.put("Accuracy", "" + accuracy);

        // The call starts only after the location post succeeds. On error, or when the call is
        // ended or the screen closes first, no call is placed.
        apiReq.postEncrypted(params, new AsaaseApiResponse() {
            @Override
            public void onResponse(String resp) {
                _context.setStatus("Location info sent...");
                startCall();
            }

            @Override
            public void onError(boolean error, String message) {
                // Because closeActivity waits 1200 ms, "Disconnected" stays visible that long
                // before the screen goes back.
                _context.setStatus("Disconnected");
                _context.closeActivity();
            }
        }, "location_call_tag");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void endCall() {
        try {
            // Cancels with the same tag the post was queued under. When no queue exists yet, the
            // call does nothing.
            MyApplication.cancelPendingRequests("location_call_tag");
            closeActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCall() {
        try {
            Log.d(TAG, "startCall: " + number);

            // ACTION_CALL dials at once, with no confirmation, and needs the CALL_PHONE
            // permission. A failure disconnects and closes the screen, as a failed post does.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            setStatus("Disconnected");
            closeActivity();
        }
    }


    private boolean isCallLocationSent = false;

    /**
     * Copies the stored last-known location and the generated-address flag into fields.
     */
    protected void setLocationPoint() {
        latitude = AppSharedPreferences.get(this, "", Const.LastLocationLatitude);
        longitude = AppSharedPreferences.get(this, "", Const.LastLocationLongitude);
        digitalAddress = AppSharedPreferences.get(this, "", Const.LastLocationDigitalAddress);
        accuracy = AppSharedPreferences.get(this, 0, Const.LastLocationAccuracy);
        isGenerated = AppSharedPreferences.get(this, false, Const.IsGeneratedAddress);
    }


    /**
     * Stops and hides the call timer and shows the text in its place. startCounter swaps the same
     * two views the other way.
     */
    public void setStatus(String status) {
        counterTimer.stop();
        counterTimer.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(status);
    }


    /**
     * Setting the base to the current elapsed time makes the timer count from zero.
     */
    public void startCounter() {
        counterTimer.start();
        statusView.setVisibility(View.GONE);
        counterTimer.setVisibility(View.VISIBLE);
        counterTimer.setBase(SystemClock.elapsedRealtime());
    }


    /**
     * Reads the current speaker state from AudioManager rather than from a flag, so the toggle
     * follows the real routing.
     */
    private void toggleLoudSpeaker() {
        //toggle sound

        if (audioManager.isSpeakerphoneOn()) {
            setLoudSpeakerOff();
            inActiveView(speakerView);
        } else {
            setLoudSpeakerOn();
            activeView(speakerView);
        }


    }

    /**
     * The 1200 ms delay keeps the last status on screen. The isActivityActive check keeps
     * onBackPressed from running on a screen destroyed during the wait.
     */
    private void closeActivity() {

        new Handler().postDelayed(() -> {
            if (isActivityActive)
                onBackPressed();
        }, 1200);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so a closeActivity still waiting in its handler does nothing.
        isActivityActive = false;
        MyApplication.cancelPendingRequests("location_call_tag");
        // Only the instance that is still referenced clears it, so a newer screen that replaced it
        // keeps its own reference.
        if (_context == this)
            _context = null;
        // Turns the speaker and mute off on exit and gives the audio mode back, so none of them
        // is left on after this screen closes.
        setLoudSpeakerOff();
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        super.onDestroy();
    }


    /**
     * Look for a toggle that is on: the active background and a tint. inActiveView reverses it
     * with the inactive background and a white tint.
     */
    private void activeView(ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(this, R.drawable.active_call));
        imageView.setColorFilter(-350584556, PorterDuff.Mode.SRC_IN);
    }

    private void inActiveView(ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(this, R.drawable.inactive_call));
        imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Both speaker methods set MODE_IN_CALL before switching the routing; onDestroy later restores
     * MODE_NORMAL.
     */
    public void setLoudSpeakerOn() {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    public void setLoudSpeakerOff() {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);
    }
}
