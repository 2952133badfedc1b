/*
 * Builds a notification in the group's channel that launches the app's launcher activity with two
 * extras when tapped, and is dismissed by that tap. The notification id also serves as the
 * PendingIntent request code. Notifications with different ids therefore keep separate intents,
 * and a reused id gets its extras replaced because of FLAG_UPDATE_CURRENT.
 */
package com.velsavio.Notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the notifications of push messages. Tapping one opens the game with the group and the
 * message id as the extras notification_group and notification_msg_id.
 */
public class MCNotificationFactory
{
    public static Notification CreateNotification(Context context, String notificationGroup, String notificationMessageId, int notificationId, String title, String message)
    {
        // The package must declare a launcher activity, because the lookup returns null when it
        // has none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("notification_group", notificationGroup);
        intent.putExtra("notification_msg_id", notificationMessageId);
        // FLAG_IMMUTABLE stops whoever fires the intent from filling in or changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id is the group name.
        return new NotificationCompat.Builder(context, notificationGroup)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }
}
