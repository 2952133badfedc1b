/*
 * The scenario is chosen with two system properties and runs as a test only so that Robolectric
 * supplies Android. The results are printed to standard output, and nothing is asserted.
 */
package com.velsavio.footballstrike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start example, not a test: does Android's part under Robolectric and prints what the game's
 * scripts would read. Android launches the game, with an app link when -Dlink gives one; with
 * -Dpush, FCM hands that "velsavio" payload to the push service and the player taps the
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        String link = System.getProperty("link");
        // Without -Dlink the intent argument is null.
        Intent launch = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<FootballStrikeActivity> game = Robolectric.buildActivity(FootballStrikeActivity.class, launch).setup();

        String push = System.getProperty("push");
        // The property value is used as the raw payload, so it must be the JSON object with title,
        // message and user_dict that the push tests use.
        if (push != null)
        {
            Bundle data = new Bundle();
            data.putString("velsavio", push);
            MCFcmListenerService service = Robolectric.buildService(MCFcmListenerService.class).create().get();
            service.onMessageReceived(new RemoteMessage(data));

            NotificationManager notificationManager = (NotificationManager)game.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // A broken payload posts nothing, and the loop doesn't run.
            for (StatusBarNotification posted : notificationManager.getActiveNotifications())
            {
                Notification notification = posted.getNotification();
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " - " + notification.extras.get(Notification.EXTRA_TEXT) + " (" + notification.getChannelId() + ")");
                // Each notification is tapped by handing its saved intent to the running game.
                // Pausing clears the earlier tap's values, so with several notifications the
                // printout shows only the last one.
                game.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
            }
        }

        System.out.println("token: " + FootballStrikeActivity.getRemoteNotificationToken());
        System.out.println("tablet: " + FootballStrikeActivity.DeviceIsTablet());
        System.out.println("notch: " + FootballStrikeActivity.isNotchActive() + " " + FootballStrikeActivity.getNotchesJSON());
        System.out.println("app link: " + FootballStrikeActivity.getAppLinkReward());
        System.out.println("launch notification: " + FootballStrikeActivity.getOnStartFromNotificationType() + " " + FootballStrikeActivity.getOnStartFromNotificationMessageId());
        boolean available = FootballStrikeActivity.getRemoteNotificationDataIsAvailable();
        // The remote message fields are read only when data is available; otherwise "none" is
        // printed.
        System.out.println("remote notification: " + (available ? FootballStrikeActivity.GetRemoteNotificationType() + " " + FootballStrikeActivity.getRemoteNotificationRecipientId() + " " + FootballStrikeActivity.getRemoteNotificationRecipientName() + " tier " + FootballStrikeActivity.getRemoteNotificationTierId() : "none"));
        System.out.println("push enabled: " + FootballStrikeActivity.arePushNotificationsEnabled());
    }
}
