/*
 * Turns Firebase Cloud Messaging data messages into system notifications that open TabActivity,
 * and stores refreshed registration tokens. onMessageReceived first requires a saved user token.
 * It then parses the "custom" JSON into a PushNotificationObject passed as an intent extra, and
 * builds the notification from the "title", "subtitle" and "message" data keys. The notification
 * id depends on the parsed type, so later messages can replace earlier ones still on screen.
 * onNewToken writes each new token to shared preferences.
 */
package com.velroro.dubaidesignweek.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import app.database.UserDatabaseHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.push_notification.PushNotificationObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends FirebaseMessagingService {

    /**
     * Fixed id used for every notification of type "custom", so each new custom notification
     * replaces the one already showing.
     */
    private Integer notificationId = 357;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Created on each message to read the stored login token.
        UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(this);

        // Notifications are only shown to a logged-in user
        if (userDatabaseHelper.getUserToken() == null || userDatabaseHelper.getUserToken().isEmpty()) {

        } else {

            try {

                // Messages without a "custom" data key are ignored and nothing is shown.
                if (remoteMessage.getData().get("custom") != null) {

                    android.app.Notification.Builder builder;
                    String CHANNEL_ID = "dxbdw_channel_01";// The id of the channel.
                    CharSequence name = getString(R.string.dxbdw_channel); // The user-visible name of the channel.
                    NotificationChannel mChannel = null;
                    // Notification channels exist only from Android 8.0 (API 26), so the channel
                    // is created only there and stays null on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    }

                    Intent intent = new Intent(this, TabActivity.class);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The channel must be registered before a notification is posted to it.
                    // Registering an id that already exists does not create a duplicate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new android.app.Notification.Builder(this);
                        notificationManager.createNotificationChannel(mChannel);
                    } else {
                        builder = new android.app.Notification.Builder(this);
                    }

                    PushNotificationObject pushNotificationData = null;

                    try {
                        JSONObject customData = new JSONObject(remoteMessage.getData().get("custom"));
                        // JSONObject.get throws JSONException when "type" or "id" is missing,
                        // which sends control to the catch below. Only a "custom" type that has a
                        // "url" key keeps its URL; every other case stores an empty string in its
                        // place.
                        if (customData.get("type").toString().equals("custom")) {
                            if (customData.has("url")) {
                                Log.e("getData", "From: " + customData.get("url").toString());
                                pushNotificationData = new PushNotificationObject(customData.get("id").toString(), customData.get("type").toString(), customData.get("url").toString());
                            } else {
                                pushNotificationData = new PushNotificationObject(customData.get("id").toString(), customData.get("type").toString(), "");
                            }

                        } else {
                            pushNotificationData = new PushNotificationObject(customData.get("id").toString(), customData.get("type").toString(), "");
                        }

                        // Set only after parsing succeeds, so 1 marks that notificationData holds
                        // parsed values and 0 marks a parse failure.
                        intent.putExtra("notificationFlag", 1);

                    } catch (JSONException e) {
                        intent.putExtra("notificationFlag", 0);
                        e.printStackTrace();
                    }

                    intent.putExtra("notificationData", pushNotificationData);
                    // If TabActivity is already in the task, the activities above it are closed
                    // rather than a new copy being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching
                    // PendingIntent and creates a new one carrying this message's extras.
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    Notification pushNotification;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A missing "title", "subtitle" or "message" key makes get return null and
                        // toString throw; the outer catch absorbs this and no notification is
                        // posted. The two branches differ only in setChannelId, which exists from
                        // API 26.
                        builder.setContentTitle(remoteMessage.getData().get("title").toString())
                                .setContentText(remoteMessage.getData().get("subtitle").toString())
                                .setStyle(new android.app.Notification.BigTextStyle().bigText(remoteMessage.getData().get("message").toString()))
                                .setSmallIcon(R.mipmap.ic_app_logo)
                                .setColor(getResources().getColor(R.color.colorThemeOne))
                                .setContentIntent(pIntent)
                                .setChannelId(CHANNEL_ID);
                    } else {
                        builder.setContentTitle(remoteMessage.getData().get("title").toString())
                                .setContentText(remoteMessage.getData().get("subtitle").toString())
                                .setStyle(new android.app.Notification.BigTextStyle().bigText(remoteMessage.getData().get("message").toString()))
                                .setSmallIcon(R.mipmap.ic_app_logo)
                                .setColor(getResources().getColor(R.color.colorThemeOne))
                                .setContentIntent(pIntent);
                    }

                    // Auto-cancel removes the notification when it is tapped. The defaults bitmask
                    // asks for the standard lights, sound and vibration, though on Android 8.0 and
                    // later the channel settings govern these instead.
                    builder.setAutoCancel(true);
                    builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE);
                    pushNotification = builder.build();

                    if (!pushNotificationData.getType().equals("custom")) {
                        // Non-custom types use the payload id as the notification id, so a
                        // repeated id replaces the earlier notification. A non-numeric id throws
                        // NumberFormatException, which is caught below.
                        notificationManager.notify(Integer.parseInt(pushNotificationData.getId()), pushNotification);
                    } else {
                        notificationManager.notify(notificationId, pushNotification);
                    }

                }
            } catch (Exception e) {
                // Any exception thrown in the block ends here and is only printed. If it happens
                // before notify, nothing is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by Firebase when the registration token is issued or refreshed, and the token is
     * persisted straight away.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        saveRegId(token);
    }

    private void saveRegId(String regId) {
        // Stored in the private "ah_firebase" preferences under "regId", overwriting any earlier
        // token. apply writes to disk asynchronously, unlike commit.
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.apply();
    }
}
