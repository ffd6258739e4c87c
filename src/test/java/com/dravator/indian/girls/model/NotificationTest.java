/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived and reads the
 * results from Robolectric's shadows of the notification manager, vibrator and power manager. A
 * message is expected to post notification id 1, replacing the previous one, only in mode "msg"
 * while Const.current_db is empty. Its title is the sender, its text the decoded content, and its
 * large icon the picture at img_path, or the logo when that path is empty. A local HTTP server
 * serves the picture for the icon test.
 */
package com.dravator.indian.girls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.os.Vibrator;

import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Screen.Group_screen;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Job 8: a message notification while no room is open. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // current_db is static, so it is cleared before and after each test to keep one test's
        // room from holding back another's notifications.
        Const.current_db = "";
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        Const.current_db = "";
    }

    private void receive(String mode, String img_path, String content) {
        Map<String, String> data = new HashMap<>();
        // Leaving mode out when it is null tests a message with no mode key at all; img_path and
        // content may be null because HashMap accepts null values.
        if (mode != null) {
            data.put("mode", mode);
        }
        data.put("user_name", "Asha");
        data.put("img_path", img_path);
        data.put("content", content);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Notification posted() {
        // There is exactly one notification, id 1, after any number of messages, so each new
        // message replaces the last.
        assertEquals(1, shadowOf(notificationManager).size());
        return shadowOf(notificationManager).getNotification(1);
    }

    /** The colour at the middle of the large icon: the logo is orange, the served picture white. */
    private int largeIconColor() {
        Bitmap icon = ((BitmapDrawable) posted().getLargeIcon().loadDrawable(service)).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void messagePostsNotificationOne() {
        receive("msg", "", "hi%20there");
        // Each message vibrates for 50 ms.
        assertEquals(50, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Notification notification = posted();
        assertEquals("channel-01", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("channel-01").getImportance());
        assertEquals("Asha", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hi there", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("hi there", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_cross, notification.getSmallIcon().getResId());
        // An empty img_path gives the orange logo at the middle of the large icon.
        assertEquals(0xFFFF8C00, largeIconColor());
        assertEquals(Group_screen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        receive("msg", "", "second");
        assertEquals("second", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Null content leaves the text unset rather than failing, and a null path also falls back
        // to the logo.
        receive("msg", null, null);
        assertNull(posted().extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(0xFFFF8C00, largeIconColor());
    }

    @Test
    public void largeIconComesFromThePicturesAddress() throws Exception {
        final byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_cross.png"));
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/me.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            receive("msg", base + "/me.png", "hi");
            assertEquals(0xFFFFFFFF, largeIconColor());
            // No context serves this path, so the server answers 404 and the notification is
            // expected to have no large icon at all.
            receive("msg", base + "/missing.png", "hi");
            assertNull(posted().getLargeIcon());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void nothingIsPostedWhileARoomIsOpenOrForOtherModes() {
        Const.current_db = "g1";
        receive("msg", "", "hi");
        Const.current_db = "";
        receive("other", "", "hi");
        receive(null, "", "hi");
        // The phone is still expected to vibrate, though none of the three messages posts
        // anything.
        assertTrue(shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void screenOffTakesTheWakeLocks() {
        // With the screen off, receiving a message is expected to take a wake lock that is still
        // held afterwards, and still to post.
        shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        receive("msg", "", "hi");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        assertTrue(wakeLock.isHeld());
        posted();
    }
}
