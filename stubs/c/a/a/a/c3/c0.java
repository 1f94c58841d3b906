package c.a.a.a.c3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the player library's notification helper (minified name c0): creates the
 * notification channel that the media notification is posted on.
 */
public final class c0 {
    /** Creates the channel with the name and description strings (Android 8 and later). */
    public static void a(Context context, String channelId, int nameResourceId, int descriptionResourceId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(nameResourceId), importance);
            channel.setDescription(context.getString(descriptionResourceId));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
