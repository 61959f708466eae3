/*
 * Feeds data-only push messages to a MainFirebaseMessagingService created through Robolectric and
 * inspects what it posts to the NotificationManager. It checks the title, text and large icon, and
 * the PendingIntent that opens MainActivity. receive builds and delivers one message and then
 * looks up the notification under the id the service is expected to use, and assertShown checks
 * one posted notification. Further cases cover a push with no type, image or id, a type switched
 * off in the settings, and a new token reaching the test backend.
 */
package net.evberen.app.reggiotv.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.MainActivity;
import net.evberen.app.reggiotv.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFirebaseMessagingServiceTest extends BackendTest {

    /**
     * Image URL sent as the push's image. Pushes that carry it are expected to get a large icon.
     */
    static final String IMAGE = "http://localhost:8089/media/image.png";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own service.
     */
    final MainFirebaseMessagingService service = Robolectric.buildService(MainFirebaseMessagingService.class).create().get();

    /**
     * Delivers the push as the host does, off the main thread.
     */
    Notification receive(String type, String id, String image) throws InterruptedException {
        RemoteMessage.Builder message = new RemoteMessage.Builder("device")
                .addData("title", "Titolo " + id)
                .addData("id", id);
        // Type and image are left out when null, which models pushes that lack them.
        if (type != null) {
            message.addData("type", type);
        }
        if (image != null) {
            message.addData("image", image);
        }
        deliver(message.build());

        // The expected notification id is the push id followed by "0000" for videos and "9999"
        // otherwise. For example, "42" gives 420000 as a video and 429999 as news, so the two do
        // not clash. The lookup yields null when nothing was posted under that id, and
        // aDisabledTypePostsNothing relies on this.
        return shadowOf(notifications()).getNotification(Integer.parseInt(id + ("video".equals(type) ? "0000" : "9999")));
    }

    void deliver(RemoteMessage message) throws InterruptedException {
        // The handler runs on a new thread, and join blocks until it returns, so anything it posts
        // during the call is present before the assertions run.
        Thread host = new Thread(() -> service.onMessageReceived(message));
        host.start();
        host.join();
    }

    NotificationManager notifications() {
        return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void assertShown(Notification notification, String title, String text, String type, String id) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // Robolectric's shadow returns the Intent stored in the PendingIntent, so the tap target
        // and its extras can be checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromPush", false));
        assertEquals(type, tap.getStringExtra("pushType"));
        assertEquals(id, tap.getStringExtra("id"));
        // The flags are compared with equality, so any extra flag set by the service fails the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
    }

    @Test
    public void newsAndVideoPushesPostTheirNotificationsWithTheImage() throws Exception {
        Notification news = receive("news", "42", IMAGE);
        assertShown(news, "ReggioTV - Notizie", "Titolo 42", "news", "42");
        assertNotNull(news.getLargeIcon());
        // The same id "42" is reused for the video push, and the "0000" suffix makes receive read
        // a different notification than the news one.
        assertShown(receive("video", "42", IMAGE), "ReggioTV - Video", "Titolo 42", "video", "42");
    }

    @Test
    public void aPushWithoutTypeOrImageIsShownAsNewsWithoutLargeIcon() throws Exception {
        // With no type the push is treated as news, both in the title and in pushType. With no
        // image, no large icon is set.
        Notification notification = receive(null, "7", null);
        assertShown(notification, "ReggioTV - Notizie", "Titolo 7", "news", "7");
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void aPushWithoutIdIsStillShown() throws Exception {
        // receive cannot be used because it parses the id, so the only posted notification is
        // taken from the full list.
        deliver(new RemoteMessage.Builder("device").addData("title", "Senza id").build());

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Senza id", shadowOf(notifications()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDisabledTypePostsNothing() throws Exception {
        // commit writes synchronously, so the setting is stored before the push arrives.
        service.getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("notifications_new_video", false).commit();

        assertNull(receive("video", "5", IMAGE));
    }

    @Test
    public void aNewTokenReachesTheBackend() {
        service.onNewToken("token-1");

        // The token is sent asynchronously, so the test waits for backend.devices to record
        // exactly one registration before reading it.
        waitUntil(() -> backend.devices.size() == 1);
        assertEquals("token-1", backend.devices.get(0).get("token").getAsString());
    }
}
