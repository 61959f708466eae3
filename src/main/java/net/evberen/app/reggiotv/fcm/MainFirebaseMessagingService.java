package net.evberen.app.reggiotv.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.util.Map;

import net.evberen.app.reggiotv.MainActivity;
import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.SettingsActivity;
import net.evberen.app.reggiotv.entity.TokenForm;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.service.DeviceService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFirebaseMessagingService extends FirebaseMessagingService {

    public MainFirebaseMessagingService() {
    }

    // when service receive a notification displays it
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> dataMap = remoteMessage.getData();

        String title = dataMap.get("title");
        String type = dataMap.get("type");
        String id = dataMap.get("id");
        String imageUrl = dataMap.get("image");

        // A push without "type" is treated as news. Switching on a null String would throw
        // NullPointerException, so the default must be set before sendMyNotification.
        if (type == null) {
            type = "news";
        }

        sendMyNotification(title, type, id, imageUrl);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        DeviceService service = new ApiServiceBuilder().create(DeviceService.class);
        service.register(new TokenForm(token)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                Log.d("#### FCM REGISTERED", ""+response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("#### FCM ERROR", t.getMessage());
            }
        });
    }

    // displays notification according to type
    //additional feature : image on the right side of the title
    private void sendMyNotification(String message, String type, String id, String imageUrl) {

        // Check if user previously disabled this notification type
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE);

        // Types other than news and video are never filtered and are always shown. A missing
        // preference counts as enabled.
        switch (type) {
            case "news":
                if (!sharedPreferences.getBoolean("notifications_new_news", true)) {
                    return ;
                }
                break;
            case "video":
                if (!sharedPreferences.getBoolean("notifications_new_video", true)) {
                    return ;
                }
                break;
        }

        String channelId = type;
        String channelName = "ReggioTV - " + (type.equals("news") ? "Notizie" : "Video");

        // Appends a suffix to the numeric id, e.g. id "42" gives 420000 for video and 429999 for
        // news, so the same id in both types gets distinct notifications. A null, non-numeric or
        // too long id takes the hash of the same text instead; ids of up to five digits always fit
        // in an int.
        String notificationKey = id + (type.equals("video") ? "0000" : "9999");
        Integer notificationId;
        try {
            notificationId = Integer.valueOf(notificationKey);
        } catch (NumberFormatException e) {
            notificationId = notificationKey.hashCode();
        }

        //On click of notification it redirect to this Activity
        Intent intent = new Intent(this, MainActivity.class);
        // Reuses a MainActivity already on top, which then receives the extras through onNewIntent
        // instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("fromPush", true);
        intent.putExtra("pushType", type);
        intent.putExtra("id", id);

        PendingIntent pendingIntent;
        // From Android 12 a mutability flag is mandatory. Using notificationId as request code
        // keeps one PendingIntent, with its own extras, per notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Load image to generate large icon (to display on the right side)
        Bitmap bmp = null;
        // Picasso get() loads synchronously; this is allowed because onMessageReceived runs off
        // the main thread. Any failure leaves bmp null and the notification shows without a large
        // icon.
        try {
            bmp =  Picasso.get().load(imageUrl).resize(250, 250).centerCrop().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(channelName)
                .setContentText(message)
                .setAutoCancel(true)
                .setLargeIcon(bmp)
                .setSound(uri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Set notification channel for Mobile devices running Oreo or above version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and above both types share "default_channel", overriding channelId. Creating
            // an existing channel again only updates its name and description to those of the
            // latest push.
            NotificationChannel notificationChannel = new NotificationChannel("default_channel", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(message);

            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder.setChannelId("default_channel");
        }

        //Show the notification
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
