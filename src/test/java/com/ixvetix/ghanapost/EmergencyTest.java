/*
 * Robolectric tests for the emergency flow: permission handling before a call, the calling
 * screen's post to the server and its dial, the case without a stored address, the register
 * reminder, and push messages through to the messages screen. Each test first sets up the
 * TestSupport server, offline data and GPS state. Checks read started intents from the shadows,
 * submissions recorded by the server, stored preferences and the SQLite messages table. The
 * helpers seed a stored address or let delayed main-thread work run.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.app;
import static com.ixvetix.ghanapost.TestSupport.nextStarted;
import static com.ixvetix.ghanapost.TestSupport.server;
import static com.ixvetix.ghanapost.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvetix.ghanapost.Activities.MainActivity;
import com.ixvetix.ghanapost.Activities.PostMasterBroadcast;
import com.ixvetix.ghanapost.Activities.UserLoginTelephone;
import com.ixvetix.ghanapost.Service.FirebaseNotification;
import com.ixvetix.ghanapost.callapplication.CallingActivityEasyLibPhone;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Emergency calls, push messages and the messages screen. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    @Before
    public void start() throws Exception {
        TestSupport.freshServer();
        TestSupport.offlineData();
        TestSupport.gpsOn();
    }

    /**
     * Seeds a generated address so call flows have a location without a GPS fix; the coordinates
     * are stored as text and the accuracy as an int.
     */
    private static void withGeneratedAddress() {
        AppSharedPreferences.put(app(), true, Const.IsGeneratedAddress);
        AppSharedPreferences.put(app(), "GA1242459", Const.LastLocationDigitalAddress);
        AppSharedPreferences.put(app(), "5.5592", Const.LastLocationLatitude);
        AppSharedPreferences.put(app(), "-0.2754", Const.LastLocationLongitude);
        AppSharedPreferences.put(app(), 5, Const.LastLocationAccuracy);
    }

    private static void closeSoon() {
        // Advances the main looper by two seconds so delayed work can run, such as a screen
        // closing after its status shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * With RECORD_AUDIO not yet granted, the fire service entry asks for permissions first and
     * places the call only after the result comes back.
     */
    @Test
    public void drawerCallWithoutTheMicrophoneAsksForIt() throws Exception {
        TestSupport.registerUser();
        withGeneratedAddress();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fire_service_menu).performClick();
        // Index 1 of the requested permissions must be RECORD_AUDIO; the results array below
        // relies on that position.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());
        TestSupport.grant(Manifest.permission.RECORD_AUDIO);
        // Only entry 1 is granted (0) and the others are denied (-1); the call still starts, with
        // the microphone at index 1 granted.
        main.onRequestPermissionsResult(24541, new String[]{"a", "b", "c"}, new int[]{-1, 0, -1});
        Intent call = nextStarted(main);
        assertEquals(CallingActivityEasyLibPhone.class.getName(), call.getComponent().getClassName());
        // The name extra carries the service's label.
        assertEquals("Fire Service", call.getStringExtra("name"));
    }

    /**
     * The police entry goes to 112, and the calling screen both posts the stored location to the
     * server and dials.
     */
    @Test
    public void callScreenSendsTheLocationThenDials112() throws Exception {
        TestSupport.registerUser();
        TestSupport.grant(Manifest.permission.RECORD_AUDIO);
        withGeneratedAddress();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.police_service_menu).performClick();
        Intent call = nextStarted(main);
        assertEquals("112", call.getStringExtra("number"));
        CallingActivityEasyLibPhone screen = Robolectric.buildActivity(CallingActivityEasyLibPhone.class, call).setup().get();
        // Dialling happens asynchronously, so the test waits until an activity has been started.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dial = nextStarted(screen);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
        // The first submission carries the action, the unformatted stored address, the latitude as
        // text and the service name as the call type.
        JSONObject sent = server().submissions.get(0);
        assertEquals("SendEmergency", sent.getString("Action"));
        assertEquals("GA1242459", sent.getString("DigitalAddress"));
        assertEquals("5.5592", sent.getString("lat"));
        assertEquals("Police Service", sent.getString("CallType"));
    }

    /**
     * With the server stopped, the screen reports Disconnected, finishes after a delay and never
     * starts a dial intent.
     */
    @Test
    public void callScreenClosesWithoutDiallingWhenTheServerIsDown() {
        server();
        server.AsaaseServer.stop();
        CallingActivityEasyLibPhone screen = Robolectric.buildActivity(CallingActivityEasyLibPhone.class,
                new Intent(app(), CallingActivityEasyLibPhone.class).putExtra("number", "112").putExtra("name", "Ambulance Service")).setup().get();
        waitFor(() -> "Disconnected".equals(TestSupport.text(screen, R.id.callStatus)));
        closeSoon();
        assertTrue(screen.isFinishing());
        assertNull(nextStarted(screen));
    }

    /**
     * Without a stored address, the menu entry waits for a good enough GPS fix: accuracy 50 starts
     * nothing, while accuracy 15 starts the call and stores the address found for that point.
     */
    @Test
    public void userWithoutAnAddressHasTheMapFindOneThenTheCallFollows() throws Exception {
        TestSupport.registerUser();
        TestSupport.grant(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.fix(6.6895, -1.6195, 50);
        shadowOf(main).clickMenuItem(R.id.menu_send_to_emergency_009);
        assertNull(nextStarted(main));
        TestSupport.fix(6.6895, -1.6195, 15);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = nextStarted(main);
        assertEquals(CallingActivityEasyLibPhone.class.getName(), call.getComponent().getClassName());
        assertEquals("National Emergency Service", call.getStringExtra("name"));
        // This address comes from the offline data for 6.6895, -1.6195.
        assertEquals("AK0398089", AppSharedPreferences.get(app(), "", Const.LastLocationDigitalAddress));
    }

    /**
     * The drawer entry shows the register prompt when no profile is stored, and its positive
     * button opens the telephone login screen.
     */
    @Test
    public void unregisteredUserIsRemindedToRegister() {
        TestSupport.grant(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ambulance_service_menu).performClick();
        assertEquals(app().getString(R.string.register_prompt), TestSupport.dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(UserLoginTelephone.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void callScreenThatCannotDialSaysSoAndCloses() {
        // Robolectric then fails to start any intent that no activity resolves, so the dial cannot
        // start; the screen still shows Disconnected and closes.
        shadowOf(app()).checkActivities(true);
        CallingActivityEasyLibPhone screen = Robolectric.buildActivity(CallingActivityEasyLibPhone.class,
                new Intent(app(), CallingActivityEasyLibPhone.class).putExtra("number", "112").putExtra("name", "Ambulance Service")).setup().get();
        waitFor(() -> "Disconnected".equals(TestSupport.text(screen, R.id.callStatus)));
        closeSoon();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void speakerAndMuteSwitchTheirLookAndEndCallCloses() throws Exception {
        CallingActivityEasyLibPhone screen;
        // The server takes the location only once the call has been ended.
        synchronized (server()) {
            screen = Robolectric.buildActivity(CallingActivityEasyLibPhone.class,
                    new Intent(app(), CallingActivityEasyLibPhone.class).putExtra("number", "112")
                            .putExtra("avatar", R.drawable.ic_police_svgrepo_com)).setup().get();
            speakerAndMuteThenEndCall(screen);
        }
        // After the lock is released, exactly one submission is recorded; the pause and the looper
        // idle let the screen handle the reply and finish.
        waitFor(() -> server().submissions.size() == 1);
        Thread.sleep(500);
        closeSoon();
        assertTrue(screen.isFinishing());
        // No dial intent follows a call that was ended.
        assertNull(nextStarted(screen));
    }

    /**
     * Speaker toggles between the active_call and inactive_call backgrounds, with each click
     * setting a new drawable; mute turns active, and end call is pressed last.
     */
    private static void speakerAndMuteThenEndCall(CallingActivityEasyLibPhone screen) {
        ImageView speaker = screen.findViewById(R.id.speakerBtn);
        Drawable before = speaker.getBackground();
        speaker.performClick();
        assertNotSame(before, speaker.getBackground());
        assertEquals(R.drawable.active_call, shadowOf(speaker.getBackground()).getCreatedFromResId());
        speaker.performClick();
        assertEquals(R.drawable.inactive_call, shadowOf(speaker.getBackground()).getCreatedFromResId());
        ImageView mute = screen.findViewById(R.id.muteBtn);
        mute.performClick();
        assertEquals(R.drawable.active_call, shadowOf(mute.getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.endCall).performClick();
    }

    private static FirebaseNotification service() {
        // A new service is built and created for every message, so nothing in the service's fields
        // carries over between calls; stored state lives in SQLite and in the notifications.
        return Robolectric.buildService(FirebaseNotification.class).create().get();
    }

    /**
     * Two messages are stored; the second one has no timestamp.
     */
    @Test
    public void pushMessageIsStoredNotifiedAndListed() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Parcel");
        data.put("message", "Your parcel is at Dansoman post office");
        data.put("timestamp", "2026-12-01 09:00");
        service().onMessageReceived(new RemoteMessage(data, null));
        data.remove("timestamp");
        data.put("title", "Holiday");
        service().onMessageReceived(new RemoteMessage(data, "Closed on Monday"));

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two messages leave one notification in the manager, and tapping it opens the messages
        // screen.
        assertEquals(1, shadowOf(notifications).size());
        PendingIntent tap = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        Intent open = shadowOf(tap).getSavedIntents()[0];
        assertEquals(PostMasterBroadcast.class.getName(), open.getComponent().getClassName());
        // getMessages puts the newest first, which is the message without a timestamp, kept with
        // 0; the list shows the same order.
        assertEquals("0", new SQLiteHandler(app()).getMessages().get(0).get("timestamp"));

        ActivityController<PostMasterBroadcast> controller = Robolectric.buildActivity(PostMasterBroadcast.class, open).setup();
        PostMasterBroadcast screen = controller.get();
        ListView list = screen.findViewById(R.id.messageListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Holiday", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        data.put("title", "Third");
        service().onMessageReceived(new RemoteMessage(data, null));
        // Delivering the same intent again reloads the same list view, now including the third
        // message.
        controller.newIntent(open);
        assertEquals(3, list.getAdapter().getCount());
    }

    /**
     * Built without an intent and with an empty messages table, the screen shows its empty view.
     */
    @Test
    public void messagesScreenSaysWhenThereAreNone() {
        PostMasterBroadcast screen = Robolectric.buildActivity(PostMasterBroadcast.class).setup().get();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.emptyMessages).getVisibility());
    }

    @Test
    public void newTokenSubscribesTheNewsAndAndroidTopics() {
        service().onNewToken("token");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("android"));
    }
}
