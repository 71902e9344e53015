/*
 * Turns Firebase Cloud Messaging pushes into tappable system notifications and forwards refreshed
 * registration tokens. onMessageReceived takes the JSON text under the "custom_notification" data
 * key. getJsonParsing pulls title, body and data.pageName from it, and sendNotification builds an
 * intent to SplashActivity carrying a server URL, registers the channel on Android 8.0 and later,
 * and posts the notification. Token refreshes go from onNewToken to the running MainActivity
 * instance, if there is one, which does the upload.
 */
package org.lanlaTec.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanlaTec.R;
import org.lanlaTec.activity.MainActivity;
import org.lanlaTec.activity.SplashActivity;
import org.lanlaTec.log.DebugLogger;

public class SERIFirebaseMessagingService extends FirebaseMessagingService {
    private final static String TAG = "SERIFirebaseMessagingService";


    /**
    * called when message is received.
    *
    * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
    */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLogger.e("song", "FCM onMessageReceived");
        DebugLogger.e(TAG, "From: " + remoteMessage.getFrom());

        //check if message contains data
        if(remoteMessage.getData().size() > 0){
            DebugLogger.e(TAG, "FCM Message data payload: " + remoteMessage.getData());
            DebugLogger.e(TAG, "FCM Message data payload: " + remoteMessage.getData().get("custom_notification"));

            if (remoteMessage.getData().get("custom_notification") != null) {
                getJsonParsing(remoteMessage.getData().get("custom_notification"));
            }
        }

        //check if message contains notification
        if(remoteMessage.getNotification() != null){
            DebugLogger.d(TAG, "FCM Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /**
     * Call when new FCM registration token is generated
     *
     * @param token
     */
    @Override
    public void onNewToken(String token) {
        DebugLogger.e("song", "FCM onNewToken");
        DebugLogger.e(TAG, "FCM Refreshed token received");
        sendRegistrationToServer(token);
    }

    /**
     * pass the registration token to MainActivity, which sends it to the server
     * @param token
     */

    private void sendRegistrationToServer(String token) {
        // When no MainActivity instance is live, the token is dropped, and nothing here keeps it
        // for a later send.
        if (MainActivity.getMainInstance() != null) {
            MainActivity.getMainInstance().sendFCMTokenToServer(token);
        }
    }

    /**
     * Expects text shaped like {"title":..,"body":..,"data":{"pageName":..}}. A missing key raises
     * JSONException, which ends the reads: fields read before it keep their values and the rest
     * stay "". For example, a payload with title and body but no "data" leaves pageName "", so
     * nothing is shown.
     */
    private void getJsonParsing(String param) {
        String title = "";
        String body = "";
        String pageName = "";


        try {
            JSONObject jsonObject = new JSONObject(param);
            title = jsonObject.getString("title");
            body = jsonObject.getString("body");
            pageName = ((JSONObject)jsonObject.get("data")).getString("pageName");
            DebugLogger.e(TAG, "FCM Link: " + pageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both body and pageName must be non-empty, but title may be empty because
        // sendNotification falls back to the app name. Priority is passed as "", so the channel
        // gets default importance.
        if(pageName.length() > 0 && body.length() > 0) {
            sendNotification(title, body, pageName, "");
        }
    }

    /**
     * Create and show a simple notification containing received FCM message.
     *
     * @param body message body received from FCM
     */
    private void sendNotification(String title, String body, String link, String priority) {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP removes activities above an existing SplashActivity in the task, so the tap
        // lands on that activity instead of stacking a new one over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String fcmUrl = getString(R.string.home_url);
        if(link != null && link.length() >= 1) {
            fcmUrl = "https://"+getString(R.string.svr_host)+link;
        }

        Bundle bundle = new Bundle();
        // The launched activity must read this extra name to get the target URL.
        bundle.putString("FCM_NOTIFICATION_INTENT_URL", fcmUrl);
        intent.putExtras(bundle);

        // Request code 1234 is fixed, so FLAG_UPDATE_CURRENT overwrites the extras of any earlier
        // pending intent with the newest URL. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1234, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the one created below; on Android 8.0 and later a
        // notification on an unregistered channel is not shown.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "FCM_SERIPRO_NOTIFICATION_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(getString(R.string.app_name));

        // Also rejects the literal text "null", which org.json's getString returns for a JSON null
        // title.
        if(title != null && title.length() >= 1 && !title.equalsIgnoreCase("null")) {
            notificationBuilder.setContentTitle(title);
        } else {
            notificationBuilder.setContentTitle(getString(R.string.app_name));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //check for android oreo max priority channel
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT; //set importance
            if(priority != null && priority.length() > 0) {
               if(priority == "max") {
                   importance = NotificationManager.IMPORTANCE_MAX;
               }
            }

            NotificationChannel notificationChannel = new NotificationChannel("FCM_SERIPRO_NOTIFICATION_CHANNEL_ID", "SERIPro Notification", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 1234 means each push replaces the previous notification instead of adding
        // another one.
        notificationManager.notify(1234, notificationBuilder.build());
    }




}
