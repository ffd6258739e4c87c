/*
 * Turns incoming Firebase data messages into notifications that open Group_screen.
 * onMessageReceived vibrates, then handles only mode "msg": it URL-decodes the content and, when
 * Const.current_db is empty, passes the sender name, text and image path to
 * showNotification_message. That method wakes the screen if it is off and sets up a
 * high-importance channel on Android O and later. It then wraps the intent held in the shared
 * intent field in a PendingIntent and posts the notification. Every message uses id 1, so each new
 * one replaces the last.
 */
package com.dravator.indian.girls.model;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Savedata;
import com.dravator.indian.girls.Screen.Group_screen;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

@SuppressLint("Registered")
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public NotificationManager notificationManager;
    public NotificationCompat.Builder mBuilder = null;
    public Intent intent;
    public TaskStackBuilder stackBuilder;
    public Savedata savedata;
    /**
     * Gives a 50 ms buzz for every message received, whatever its mode and whether or not a
     * notification follows.
     */
    private void vibrates() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    /**
     * Does a blocking HTTP fetch on the calling thread and decodes the body as an image. It
     * returns null on an IOException, and decodeStream can also yield null when the body is not an
     * image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        savedata=Savedata.getInstance(this);
        vibrates();
        Map<String, String> data = remoteMessage.getData();
        Log.d("KKKKKK", data.toString());
        // String.valueOf turns a missing "mode" into the text "null" instead of a null reference,
        // so the switch cannot throw. Any mode other than "msg" matches no case, and nothing
        // further happens.
        String msg_type = String.valueOf(data.get("mode"));
        switch (msg_type) {
            case "msg":
                // Kept in a field and also passed into showNotification_message, which adds launch
                // flags to this same object.
                intent = new Intent(this, Group_screen.class);
                String img_path=data.get("img_path");
                String user_name= data.get("user_name");
                String content;
                String encoded_content= data.get("content");
                try {
                     // Content arrives URL-encoded. For example, "hi%20there" or "hi+there"
                     // becomes "hi there". If UTF-8 decoding is unsupported, the raw text is kept, and a
                     // missing content stays null.
                     content=encoded_content==null?null:URLDecoder.decode(encoded_content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    content=data.get("content");
                    e.printStackTrace();
                }
                // The notification is posted only when Const.current_db equals the empty string.
                // Otherwise the message is dropped after the vibration.
                if( Const.current_db.equals(""))
                {
                    // The fixed id 1 is used both as the PendingIntent request code and as the
                    // notification id, so later messages overwrite earlier ones.
                    showNotification_message(getApplicationContext(), data, intent, user_name, content, 1, img_path);
                }
                break;
        }
    }

    public void showNotification_message(Context context, Map<String, String> data, Intent intent, String title, String body, int id, String img_path) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = false;
        // isInteractive exists only from API 20, so older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }
        // check pm.isScreenOn() is true or not .
        if(!isScreenOn) { // if screen is off make it on .
            // make screen on.
            // these following codes ensure that screen will be on for a while.
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "MH24_SCREENLOCK");
            // Both wake locks time out after 10000 ms, so they release themselves without an
            // explicit release call.
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24_SCREENLOCK");
            wl_cpu.acquire(10000);
        }
        // The same id must name both the channel created below and the builder's channel. On
        // Android O and later, a notification on a channel that does not exist is not shown.
        String NOTIFICATION_CHANNEL_ID = "channel-01";
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating the channel again on each message is harmless. An existing channel keeps
            // its stored importance and sound, so changing these values here will not affect
            // devices where the channel already exists.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Name", importance);
            notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
            notificationManager.createNotificationChannel(notificationChannel);

        }


        // NEW_TASK is needed because the activity is launched from a service context. CLEAR_TASK
        // replaces any existing task with a fresh Group_screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // FLAG_UPDATE_CURRENT with the same request code reuses one PendingIntent and refreshes
        // its extras from the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle lets long message bodies expand past one line. The large icon set here is
        // overridden by the branch below.
        mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cross)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setLights(Color.YELLOW, 500, 500)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo))
                .setContentTitle(title)
                .setContentText(body);
        // An empty or missing image path keeps the bundled logo. Otherwise the large icon is
        // downloaded from that path.
        if (img_path == null || img_path.equals("")) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo));
        } else {
            // The download blocks here. A failed download passes null, which leaves the
            // notification with no large icon instead of the logo.
            mBuilder.setLargeIcon(getBitmapFromURL(img_path));
        }

        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(id, mBuilder.build());
    }
}
