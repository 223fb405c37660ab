/*
 * Receives Firebase Cloud Messaging pushes, stores each data payload's title, message and optional
 * timestamp through SQLiteHandler, then shows a high-priority notification that opens
 * PostMasterBroadcast. onMessageReceived calls alertNewsO on Android O and later, which first
 * creates a notification channel, and alertNews on older versions. Both methods post under the
 * same fixed notification id, so a newer message replaces the one already shown instead of
 * stacking. Each new registration token renews the topic subscriptions.
 */
package com.ixvetix.ghanapost.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ixvetix.ghanapost.Activities.PostMasterBroadcast;
import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FirebaseNotification extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Serves both as the PendingIntent request code and as the notification id, so every news
     * notification shares one slot.
     */
    private static final int notificationNews = 15;
    private static final String news = "news";

    Context context;


    /**
     * Instance fields that each incoming message overwrites; they hold only the latest payload's
     * values.
     */
    String title, timestamp, message;
    SQLiteHandler DBUtil;
    /**
     * Channel id given to the builder in alertNews. That method only runs before Android O, where
     * NotificationCompat does not use channels.
     */
    String CHANNEL_ID = "ghanaPost_gps_2";
    private static final int MY_SOCKET_TIMEOUT_MS = 0;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        context = getApplicationContext();

        // A new SQLiteHandler is created on the application context for every message received.
        DBUtil = new SQLiteHandler(context);

        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            // title and message are required keys. If either is missing, get returns null and the
            // toString call throws before anything is stored.
            title = data.get("title").toString();
            message = data.get("message").toString();
            // timestamp is optional and falls back to "0", so the stored row always has a value.
            if (data.get("timestamp") != null) {
                timestamp = data.get("timestamp").toString();
            } else {
                timestamp = "0";
            }

            // The message is stored before the notification is built, so it is kept even if
            // showing the notification fails below.
            DBUtil.addMessage(title, message, timestamp);

            // Any exception from building or posting the notification is printed and swallowed,
            // and the stored message stays in place.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    alertNewsO(getApplication(), title, message, 1);
                } else {
                    alertNews(getApplication(), title, message, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A notification payload is only logged. Only the data payload above leads to storage and
        // a notification.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token value is not passed on; a new token only triggers subscription to the "news"
        // and "android" topics.
        FirebaseMessaging.getInstance().subscribeToTopic(news);
        FirebaseMessaging.getInstance().subscribeToTopic("android");
    }

    private boolean isNotificationVisible(Context content, int notificationRequestCode, Class activityClass) {
        Intent notificationIntent = new Intent(content, activityClass);

        PendingIntent hasCreated = PendingIntent.getActivity(content, notificationRequestCode, notificationIntent,
                PendingIntent.FLAG_NO_CREATE);

        return hasCreated != null;
    }


    /**
     * Builds the notification for versions before O. It uses big-text style so long messages can
     * expand, cancels itself on tap, plays the default sound, and opens PostMasterBroadcast.
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance of that activity at the top
     * of the stack instead of starting another.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void alertNews(Context context, String title, String message, int count) throws ExecutionException, InterruptedException {
        long when = System.currentTimeMillis();


        Intent notificationIntent = new Intent(context, PostMasterBroadcast.class);
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Flags of 0 make the system reuse an existing PendingIntent with the same request code
        // and intent as it stands.
        PendingIntent notificationContent = PendingIntent.getActivity(context, notificationNews,
                notificationIntent, 0);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(notificationContent)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(false)
                .setWhen(when)
                .setNumber(count)
                .setDefaults(Notification.DEFAULT_SOUND);

        builder.setStyle(bigTextStyle);

        // Posting under the fixed id replaces any earlier news notification rather than adding a
        // second one.
        mNotificationManager.notify(notificationNews, builder.build());
    }


    /**
     * Same notification as alertNews, for Android O and later. It registers an IMPORTANCE_HIGH
     * channel before posting and leaves out the default-sound flag. It also swaps the direct
     * content intent for one built through a TaskStackBuilder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public void alertNewsO(Context context, String title, String message, int count) throws ExecutionException, InterruptedException {
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, PostMasterBroadcast.class);
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notificationContent = PendingIntent.getActivity(context, notificationNews,
                notificationIntent, 0);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        String channelId = "fasel_channel_01";
        String channelName = "news and updates";

        // Creating a channel whose id already exists keeps the existing channel and its user
        // settings, so this can run on every message without making duplicates.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(notificationContent)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(false)
                .setWhen(when)
                .setNumber(count);

        // This PendingIntent, with request code 0 and FLAG_UPDATE_CURRENT, replaces the one set on
        // the builder above. A tap therefore launches PostMasterBroadcast through a task stack
        // built from this single intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(notificationNews, builder.build());
    }


    /**
     * Send errors and messages deleted on the server are ignored.
     */
    @Override
    public void onSendError(String s, Exception e) {
    }

    @Override
    public void onDeletedMessages() {
    }

}
