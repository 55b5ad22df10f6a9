/*
 * Handles Firebase Cloud Messaging callbacks. It stores each new push token in Pref and turns each
 * incoming message into a high-priority notification that opens SplashActivity. The title and body
 * come from the "title" and "body" keys of the data payload. The body also travels as an intent
 * extra and is saved in the "Notification" shared preferences under the same key, so it can be
 * read later. Every notification uses id 0 on channel "Message", so a new one replaces the one
 * still showing.
 */
package com.ixtera.chromavid.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.ui.activity.SplashActivity;
import com.ixtera.chromavid.utils.Pref;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Assigned on each incoming message just before the notification is posted.
     */
    NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // SplashActivity syncs this id with the server when it differs from PREF_CURRENT_PUSH_ID.
        Pref.setValue("PREF_REFRESH_PUSH_ID", token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("Notification Context", remoteMessage.getData().get("body"));
        // NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP lets an
        // existing top instance of SplashActivity receive the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
        // whose extras are overwritten with the latest body.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences.Editor editor = getSharedPreferences("Notification", Context.MODE_PRIVATE).edit();
        editor.putString("Notification Context", remoteMessage.getData().get("body"));
        // commit writes synchronously, so the body is stored before the notification is shown.
        editor.commit();
        Log.d("Message Text","messageBody");

        Notification notification = new NotificationCompat.Builder(this)
                .setChannelId("Message")
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
               .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body")).build();

        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does nothing, so calling this on every
        // message is harmless; the channel must exist before notify for the notification to show
        // on Android 8 and later.
        NotificationChannel notificationChannel = new NotificationChannel("Message", "Message", NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(notificationChannel);
        // The fixed id 0 means each message replaces the previous notification.
        mNotificationManager.notify(0,notification);

    }
}
