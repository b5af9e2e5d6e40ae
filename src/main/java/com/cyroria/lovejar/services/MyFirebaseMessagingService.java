/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. A data message becomes
 * a notification only while the user is logged in. buildNotification prepares an intent to
 * SharedActivity and dispatches on the payload's type to one of three senders. Each sender
 * resolves its title and body string resources by name and hands them to sendNotification for
 * posting. A new token is not sent anywhere here; it is stored and flagged through
 * FCMRegisterationTokenUtil.
 */
package com.cyroria.lovejar.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.application.App;
import com.cyroria.lovejar.net.RetrofitClient;
import com.cyroria.lovejar.ui.SharedActivity;
import com.cyroria.lovejar.util.FCMRegisterationTokenUtil;
import com.cyroria.lovejar.util.UserUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FBMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            // Messages that arrive while the user is logged out are dropped, and no notification
            // is shown.
            if (!UserUtil.userLoggedOut(getApplicationContext())) {
                buildNotification(remoteMessage);
            }
        }
    }


    @Override
    public void onNewToken(String s) {
        sendRegistrationToServer(s);
    }


    private void sendRegistrationToServer(String token) {
        // Only local state changes here: the token is saved and the need-update flag is set, so
        // whatever reads that flag does the actual server registration.
        FCMRegisterationTokenUtil.saveToken(getApplicationContext(), token);
        FCMRegisterationTokenUtil.setNeedUpdate(getApplicationContext(), true);
    }


    private void buildNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Every notification opens SharedActivity with the extra type set to shared_with_me_memos;
        // the senders add their own data URI or request code.
        Intent intent = new Intent(this, SharedActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("type", "shared_with_me_memos");
        // A payload with no type key, or with a type other than note, media or link, posts
        // nothing. The type also picks the resource names, e.g. media selects
        // notification_title_media and notification_body_media.
        if (data.containsKey("type")) {
            String type = data.get("type");
            switch (type) {
                case "note":
                    sendNoteNotification(intent, data, type);
                    break;
                case "media":
                    sendMediaNotification(intent, data, type);
                    break;
                case "link":
                    sendLinkNotification(intent, data, type);
                    break;
            }
        }
    }

 /**
  * Looks up a resource id by name and resource type in the given package. Resources.getIdentifier
  * returns 0 when nothing matches; -1 comes back only if the lookup itself throws.
  */
 private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }



    private void sendLinkNotification(Intent intent, Map<String, String> data, String type) {
        String linkPath = data.get("link");
        String typeOfPackageInitials = data.get("type_of_package");
        String note = data.get("note");
        String sender = data.get("sender");
        // The link value becomes the intent's data URI, so the opened activity can read it with
        // getData().
        intent.setData(Uri.parse(linkPath));
        // The request code is the current time cast to int, which keeps only its low 32 bits and
        // usually differs from one link notification to the next.
        PendingIntent mpendingIntent = PendingIntent.getActivity(
                this,
                (int)System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );
        // the package type key names a string resource
        int container = this.getResourceId(typeOfPackageInitials, "string", this.getPackageName());
        String container_string = this.getString(container);
        // -1 means no payload color; link messages never supply one.
        int color_notification = -1;
        // The title is notification_title_<type> formatted with the sender and then the package
        // string. The body is notification_body_<type> formatted with message_text and the note
        // when the note is non-empty, and otherwise the fixed text.
        this.sendNotification(
                String.format(this.getString(this.getResourceId("notification_title_"+type, "string", this.getPackageName())),
                        sender, container_string),
                (note != null && !note.isEmpty()) ? String.format(this.getString(this.getResourceId("notification_body_"+type, "string", this.getPackageName())),
                        this.getString(R.string.message_text), note) : "Click here to view",
                mpendingIntent,
                color_notification
        );

    }

    private void sendMediaNotification(Intent intent, Map<String, String> data, String type) {
        String mediaType = data.get("meta-data");
        // The URL is the base returned by RetrofitClient.mediaUrl with the payload path appended
        // directly, so the path must fit onto the end of that base.
        String mediaPath = RetrofitClient.mediaUrl("https://media.example/")+data.get("path");
        String sender = data.get("sender");
        String typeOfPackageInitials = data.get("type_of_package");
        String note = data.get("note");
        // The meta-data value is used as the MIME type, which lets the system pick an app that
        // handles that kind of media.
        intent.setDataAndType(Uri.parse(mediaPath), mediaType);
        // The request code comes from the media URL, so messages for the same path get the same
        // code.
        PendingIntent mpendingIntent = PendingIntent.getActivity(
                this,
                mediaPath.hashCode(),
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );
        // the package type key names a string resource
        int container = this.getResourceId(typeOfPackageInitials, "string", this.getPackageName());
        String container_string = this.getString(container);
        int color_notification = -1;
        this.sendNotification(
                String.format(this.getString(this.getResourceId("notification_title_"+type, "string", this.getPackageName())),
                        sender, container_string),
                (note != null && !note.isEmpty()) ? String.format(this.getString(this.getResourceId("notification_body_"+type, "string", this.getPackageName())),
                        this.getString(R.string.message_text), note) : "Click here to view",
                mpendingIntent,
                color_notification
        );

    }

    private void sendNoteNotification(Intent intent, Map<String, String> data, String type) {
        String note = data.get("note");
        String sender = data.get("sender");
        String typeOfPackageInitials = data.get("type_of_package");
        PendingIntent mpendingIntent = PendingIntent.getActivity(
                this,
                Objects.hashCode(note),
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );
        // the package type key names a string resource
        int container = this.getResourceId(typeOfPackageInitials, "string", this.getPackageName());
        String container_string = this.getString(container);
        int color_notification = -1;
        // The color arrives as a decimal string and is parsed by Integer.valueOf, e.g. "-65536"
        // gives the ARGB int 0xFFFF0000, opaque red.
        if (data.get("color") != null) {
            color_notification = Integer.valueOf(data.get("color"));
        }
        this.sendNotification(
                String.format(this.getString(this.getResourceId("notification_title_"+type, "string", this.getPackageName())),
                        sender, container_string),
                (note != null && !note.isEmpty()) ? String.format(this.getString(this.getResourceId("notification_body_"+type, "string", this.getPackageName())),
                        this.getString(R.string.message_text), note) : "Click here to view",
                mpendingIntent,
                color_notification
        );

    }


    /**
     * Builds and posts one auto-cancelling notification on App.NOTIFICATION_CHANNEL with the
     * default notification sound and the same drawable as both small and large icon.
     */
    private void sendNotification(String title, String body, PendingIntent mpendingIntent, int color_notification) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, App.NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.ic_stat_call_white)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(mpendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_call_white));
        if (color_notification != -1) {
            notificationBuilder.setColor(color_notification);
        }

        // On API 23 and later, the primary color is applied after the payload color, so it is the
        // color the notification ends up with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder.setColor(getApplicationContext().getColor(R.color.colorPrimary));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time cast to int, so a new message normally adds a notification
        // instead of replacing an earlier one.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }
}
