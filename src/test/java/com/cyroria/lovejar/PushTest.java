/*
 * Robolectric tests of MyFirebaseMessagingService. A data message is built as a map and handed to
 * onMessageReceived, and the resulting notifications are read from the shadow NotificationManager.
 * A push is expected to show nothing when no user is logged in. Otherwise it shows a note or file
 * notification on App's channel that opens the shared-with-me list. A new token is marked for
 * update and reaches the backend once MainActivity starts.
 */
package com.cyroria.lovejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyroria.lovejar.application.App;
import com.cyroria.lovejar.services.MyFirebaseMessagingService;
import com.cyroria.lovejar.ui.SharedActivity;
import com.cyroria.lovejar.util.FCMRegisterationTokenUtil;
import com.cyroria.lovejar.util.UserUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTestBase {

    /** Firebase's part: the service gets the message. */
    private List<Notification> deliver(String... data) {
        Map<String, String> message = new HashMap<>();
        // Arguments are key/value pairs in order. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) message.put(data[i], data[i + 1]);
        // Each message gets a new service instance. The method returns every notification posted
        // so far, not just this message's, so callers pick theirs by title.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedSharesBecomeNotifications() throws Exception {
        // With no user logged in, the note is expected to post no notification.
        assertTrue(deliver("type", "note", "sender", "Bob", "note", "Hi", "type_of_package", "package_note").isEmpty());

        loggedIn("ann");
        Notification note = deliver("type", "note", "sender", "Bob", "note", "Dinner at eight?",
                "type_of_package", "package_note", "color", "-16711936").get(0);
        // The channel must be set on the notification and must also exist in the manager.
        assertEquals(App.NOTIFICATION_CHANNEL, note.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(App.NOTIFICATION_CHANNEL));
        assertEquals("Bob shared a note with you", shadowOf(note).getContentTitle());
        assertEquals("Message: Dinner at eight?", shadowOf(note).getContentText());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(SharedActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("shared_with_me_memos", open.getStringExtra("type"));

        // Its id is the time in ms: look it up by title
        Notification media = deliver("type", "media", "sender", "Bob", "note", "", "type_of_package", "package_media",
                "path", "media/us.mp4", "meta-data", "video/mp4").stream()
                .filter(n -> shadowOf(n).getContentTitle().toString().contains("file")).findFirst().get();
        assertEquals("Bob shared a file with you", shadowOf(media).getContentTitle());
        assertEquals("Click here to view", shadowOf(media).getContentText());
        // A note message without a "note" key must still produce a notification titled after its
        // sender.
        assertTrue(deliver("type", "note", "sender", "Cat", "type_of_package", "package_note").stream()
                .anyMatch(n -> "Cat shared a note with you".contentEquals(shadowOf(n).getContentTitle())));
    }

    @Test
    public void newTokenReachesTheBackend() throws Exception {
        loggedIn("ann");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-123");
        // needUpdate turns true on the new token and back to false once MainActivity has sent it.
        // The backend's token_validation answer then holds the new token.
        assertTrue(FCMRegisterationTokenUtil.needUpdate(app));
        start(MainActivity.class, new Intent());
        await(() -> !FCMRegisterationTokenUtil.needUpdate(app));
        assertEquals("fcm-123", gson(post("token_validation.php", "token", UserUtil.getToken(app))).getFcmRegisterationToken());
    }
}
