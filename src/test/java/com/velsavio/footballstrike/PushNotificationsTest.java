/*
 * Robolectric tests for push messages, from the FCM service receiving a payload to what the game's
 * scripts read. startGame creates the activity, which sets up the channels, and the listener
 * service. It then clears the static message data so every test starts with none stored. The
 * receive helpers put a JSON payload under the "velsavio" data key. The tests then check the
 * posted notification and the stored fields, which change with the user_dict type and with
 * campaign_id.
 */
package com.velsavio.footballstrike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.Notifications.NotificationGroups;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
    private ActivityController<FootballStrikeActivity> game;
    private NotificationManager notificationManager;
    private MCFcmListenerService service;

    @Before
    public void startGame()
    {
        game = Robolectric.buildActivity(FootballStrikeActivity.class).setup();
        notificationManager = (NotificationManager)game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(MCFcmListenerService.class).create().get();
        FootballStrikeActivity.InvalidateRemoteNotificationData();
    }

    /** Hands the service a message as FCM would: the payload in the "velsavio" data entry. */
    private void receive(String title, String message, String userDict) throws Exception
    {
        // user_dict is put in as a string, so it is JSON text inside JSON and has to be parsed a
        // second time.
        JSONObject payload = new JSONObject().put("title", title).put("message", message).put("user_dict", userDict);
        receive(payload.toString());
    }

    private void receive(String payload)
    {
        Bundle data = new Bundle();
        // A null payload leaves the bundle without the entry, unlike a payload that is present but
        // broken.
        if (payload != null)
            data.putString("velsavio", payload);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void onCreateMakesAChannelPerGroup()
    {
        // Exactly one channel per group, keyed by the group name.
        assertEquals(NotificationGroups.GetGroupNames().size(), notificationManager.getNotificationChannels().size());
        for (String group : NotificationGroups.GetGroupNames())
        {
            NotificationChannel channel = notificationManager.getNotificationChannel(group);
            assertEquals(NotificationGroups.GetChannelName(group), channel.getName());
            assertEquals(NotificationGroups.GetNotificationImportance(group), channel.getImportance());
            // Every channel has lights and the same vibration pattern, whatever its importance.
            assertTrue(channel.shouldShowLights());
            assertArrayEquals(new long[]{100, 200, 300, 400}, channel.getVibrationPattern());
        }
    }

    @Test
    public void newestTokenIsReturned()
    {
        service.onNewToken("t1");
        assertEquals("t1", FootballStrikeActivity.getRemoteNotificationToken());
        // A later token replaces the earlier one.
        service.onNewToken("t2");
        assertEquals("t2", FootballStrikeActivity.getRemoteNotificationToken());
    }

    @Test
    public void messageIsPostedInItsGroupAndReplacesTheLastOne() throws Exception
    {
        receive("Old", "old", "{\"type\":\"player_came_online\",\"user_id\":\"u1\"}");
        // Neither message has a campaign_id, so both go to friends_updates with id 1, and the
        // second replaces the first on screen.
        receive("Challenge!", "Ana wants a match", "{\"type\":\"request_match\",\"match_request_data\":{\"opponent\":\"u42\",\"opponent_name\":\"Ana\",\"tier\":\"3\"}}");

        assertEquals(1, notificationManager.getActiveNotifications().length);
        Notification notification = shadowOf(notificationManager).getNotification(NotificationGroups.GetId("friends_updates"));
        assertEquals("friends_updates", notification.getChannelId());
        assertEquals("Challenge!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ana wants a match", notification.extras.getString(Notification.EXTRA_TEXT));

        assertTrue(FootballStrikeActivity.getRemoteNotificationDataIsAvailable());
        assertEquals("challenge", FootballStrikeActivity.GetRemoteNotificationType());
        assertEquals("u42", FootballStrikeActivity.getRemoteNotificationRecipientId());
        assertEquals("Ana", FootballStrikeActivity.getRemoteNotificationRecipientName());
        // request_match is stored as "challenge". opponent and opponent_name become the recipient
        // id and name, and the tier string "3" is read as the integer 3.
        assertEquals(3, FootballStrikeActivity.getRemoteNotificationTierId());

        FootballStrikeActivity.InvalidateRemoteNotificationData();
        assertFalse(FootballStrikeActivity.getRemoteNotificationDataIsAvailable());
    }

    @Test
    public void userDictIsStoredByType() throws Exception
    {
        receive("t", "m", "{\"type\":\"player_came_online\",\"user_id\":\"u1\"}");
        assertEquals("friend_online", FootballStrikeActivity.GetRemoteNotificationType());
        assertEquals("u1", FootballStrikeActivity.getRemoteNotificationRecipientId());
        // player_came_online is stored as "friend_online", and a missing tier reads as -1.
        assertEquals(-1, FootballStrikeActivity.getRemoteNotificationTierId());

        receive("t", "m", "{\"type\":\"gift_coins\",\"user_id\":\"u2\",\"user_name\":\"Bo\"}");
        // gift_coins is stored as "friends_gift", with user_id and user_name as recipient id and
        // name.
        assertEquals("friends_gift", FootballStrikeActivity.GetRemoteNotificationType());
        assertEquals("u2", FootballStrikeActivity.getRemoteNotificationRecipientId());
        assertEquals("Bo", FootballStrikeActivity.getRemoteNotificationRecipientName());

        // An unknown type is posted, but nothing is stored.
        FootballStrikeActivity.InvalidateRemoteNotificationData();
        // Clearing first means the count of 1 shows only this message.
        notificationManager.cancelAll();
        receive("t", "m", "{\"type\":\"news\"}");
        assertEquals(1, notificationManager.getActiveNotifications().length);
        assertFalse(FootballStrikeActivity.getRemoteNotificationDataIsAvailable());
    }

    @Test
    public void campaignIdChoosesTheGroup() throws Exception
    {
        // A nonempty campaign_id moves the message to gifts_rewards, which has notification id 2.
        receive("t", "m", "{\"type\":\"gift_coins\",\"campaign_id\":\"xmas\",\"user_id\":\"u\",\"user_name\":\"n\"}");
        assertEquals("gifts_rewards", shadowOf(notificationManager).getNotification(NotificationGroups.GetId("gifts_rewards")).getChannelId());

        notificationManager.cancelAll();
        // An empty campaign_id counts as no campaign, so this message and the next both take id 1
        // in friends_updates, and only one remains.
        receive("t", "m", "{\"type\":\"gift_coins\",\"campaign_id\":\"\",\"user_id\":\"u\",\"user_name\":\"n\"}");
        receive("t", "m", "{\"type\":\"gift_coins\",\"user_id\":\"u\",\"user_name\":\"n\"}");
        assertEquals(1, notificationManager.getActiveNotifications().length);
        assertEquals("friends_updates", notificationManager.getActiveNotifications()[0].getNotification().getChannelId());
    }

    @Test
    public void badPayloadPostsAndStoresNothing()
    {
        receive(null);
        receive("{not json");
        // A payload without a title posts and stores nothing, even with a message and a valid
        // user_dict.
        receive("{\"message\":\"m\",\"user_dict\":\"{\\\"type\\\":\\\"player_came_online\\\",\\\"user_id\\\":\\\"u1\\\"}\"}");

        // The missing entry and the unparsable text gave the same result as the untitled payload.
        assertEquals(0, notificationManager.getActiveNotifications().length);
        assertFalse(FootballStrikeActivity.getRemoteNotificationDataIsAvailable());
    }

    @Test
    public void tappingTheNotificationOpensTheGameWithItsGroupAndMessageId() throws Exception
    {
        receive("Gift", "A gift for you", "{\"type\":\"gift_coins\",\"campaign_id\":\"xmas\",\"user_id\":\"u\",\"user_name\":\"n\"}");
        Notification notification = notificationManager.getActiveNotifications()[0].getNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The saved tap intent is the package's launch intent, which resolves to
        // FootballStrikeActivity.
        assertEquals(FootballStrikeActivity.class.getName(), tap.resolveActivity(game.get().getPackageManager()).getClassName());

        ActivityController<FootballStrikeActivity> opened = Robolectric.buildActivity(FootballStrikeActivity.class, new Intent(tap)).setup();
        // On launch the group becomes the start-notification type and the campaign_id becomes the
        // message id.
        assertEquals("gifts_rewards", FootballStrikeActivity.getOnStartFromNotificationType());
        assertEquals("xmas", FootballStrikeActivity.getOnStartFromNotificationMessageId());
        // The activity removes the group extra from its intent after reading it.
        assertNull(opened.get().getIntent().getStringExtra("notification_group"));

        opened.pause();
        // Pausing clears both values, so the next read doesn't see the same tap again.
        assertEquals("", FootballStrikeActivity.getOnStartFromNotificationType());
        assertEquals("", FootballStrikeActivity.getOnStartFromNotificationMessageId());

        // Re-entering the running game from a tap, then the game's own clear.
        opened.newIntent(new Intent(tap)).resume();
        assertEquals("gifts_rewards", FootballStrikeActivity.getOnStartFromNotificationType());
        assertEquals("xmas", FootballStrikeActivity.getOnStartFromNotificationMessageId());
        FootballStrikeActivity.InvalidateStartNotificationData();
        assertEquals("", FootballStrikeActivity.getOnStartFromNotificationType());
    }

    @Test
    public void pushEnabledFollowsWhetherTheAppMayPost()
    {
        assertTrue(FootballStrikeActivity.arePushNotificationsEnabled());
        shadowOf(notificationManager).setNotificationsEnabled(false);
        // The flag follows whether the notification manager lets the app post, and changes as soon
        // as that setting does.
        assertFalse(FootballStrikeActivity.arePushNotificationsEnabled());
    }
}
