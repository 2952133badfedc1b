/*
 * Handles Firebase Cloud Messaging callbacks: each new token goes to the activity's static store,
 * and each data message becomes a local notification plus pending game data. The data map must
 * hold a JSON string under "velsavio" with "user_dict", "message" and "title". user_dict is itself
 * a JSON string, parsed separately to pick a message id, a notification group and the pending
 * data. The notification is posted before the pending data is stored, so a failure while storing
 * does not stop the notification.
 */
package com.velsavio.footballstrike;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.Notifications.MCNotificationFactory;
import com.velsavio.Notifications.NotificationGroups;

import org.json.JSONException;
import org.json.JSONObject;

public class MCFcmListenerService extends FirebaseMessagingService
{
    /**
     * Passes each new token on, so getRemoteNotificationToken returns it even if the Firebase
     * callback in onCreate has not fired.
     */
    public void onNewToken(String token)
    {
        FootballStrikeActivity.setRemoteNotificationToken(token);
    }

    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Any exception from parsing or posting is logged, including a missing key or a
        // non-numeric tier passed up from SetRemoteNotificationData. A failure before
        // TriggerNotification drops the message without showing anything.
        try
        {
            // process custom data
            JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("velsavio"));

            String userDictToParse = jsonObject.getString("user_dict");
            String notificationMsgIdParsed = ParseMessageId(userDictToParse);
            String msg = jsonObject.getString("message");
            String title = jsonObject.getString("title");

            String groupName = ChooseGroupFromJson(userDictToParse);

            TriggerNotification(groupName, notificationMsgIdParsed, msg, title);
            SetRemoteNotificationData(jsonObject.getString("user_dict"));
        }
        catch (Exception e)
        {
            Log.i("###", "### FCM - onMessageReceived ERROR");
            e.printStackTrace();
        }
    }

    /**
     * A non-empty campaign_id wins over type; isNull is true both for absent keys and for JSON
     * nulls. Examples: {"campaign_id":"abc","type":"request_match"} gives "abc", and
     * {"campaign_id":"","type":"request_match"} gives "request_match". An empty object, a null
     * string or unparsable text gives "".
     */
    private String ParseMessageId(String userDictMessage)
    {
        String resultMessageIdString = "";

        if (userDictMessage != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(userDictMessage);

                // empty test
                if (jsonObject.length() == 0)
                    resultMessageIdString = "";
                    // robust test for message id in the json | note : first, check for campaign, if available, then go with it
                else if (jsonObject.isNull("campaign_id") == false && jsonObject.getString("campaign_id").isEmpty() == false)
                    resultMessageIdString = jsonObject.getString("campaign_id");
                else if (jsonObject.isNull("type") == false)
                    resultMessageIdString = jsonObject.getString("type");
            }
            catch (JSONException jsonException)
            {
                Log.i("###", "### FCM - ParseMessageId ERROR");
                jsonException.printStackTrace();
                resultMessageIdString = "";
            }
        }

        return resultMessageIdString;
    }

    /**
     * Applies the same campaign_id test as ParseMessageId, so a message id taken from campaign_id
     * always comes with the gifts_rewards group. Every other case, including null or unparsable
     * JSON, falls back to friends_updates.
     */
    private String ChooseGroupFromJson(String json)
    {
        String groupNameValue = "friends_updates";

        if (json != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);

                // empty test
                if (jsonObject.length() == 0)
                    groupNameValue = "friends_updates";
                // a campaign id selects the gifts/rewards group
                else if (jsonObject.isNull("campaign_id") == false && jsonObject.getString("campaign_id").isEmpty() == false)
                    groupNameValue = "gifts_rewards";
                else
                    groupNameValue = "friends_updates";
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
                groupNameValue = "friends_updates";
            }
        }

        return groupNameValue;
    }

    private void TriggerNotification(String notificationGroup, String notificationMessageId, String notificationMessage, String title)
    {
        // notify replaces any shown notification with the same id, so whether pushes stack or
        // replace each other depends on the ids NotificationGroups.GetId returns.
        int notificationId = NotificationGroups.GetId(notificationGroup);
        Notification remoteNotification = MCNotificationFactory.CreateNotification(this, notificationGroup, notificationMessageId, notificationId, title, notificationMessage);

        //trigger notification
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, remoteNotification);
    }

    // set remote notification
    private void SetRemoteNotificationData(String userDictMessage)
    {
        // Branches on the type field. request_match fills a challenge from match_request_data,
        // with tier parsed from a string to an int; player_came_online fills a friend-online
        // entry; any type starting with gift_ fills a gift entry. Other types leave the earlier
        // pending data in place. A JSONException, such as a missing key, is printed and also
        // leaves it untouched, because each SetUp call runs only after all reads succeed.
        try
        {
            String recipientId;
            String recipientName;
            int tier;

            JSONObject remoteNotification = new JSONObject(userDictMessage);

            if (remoteNotification.getString("type").equals("request_match"))
            {
                JSONObject matchRequestData = remoteNotification.getJSONObject("match_request_data");
                recipientId = matchRequestData.getString("opponent");
                recipientName = matchRequestData.getString("opponent_name");
                tier = Integer.parseInt(matchRequestData.getString("tier"));

                FootballStrikeActivity.RemoteNotificationData.SetUpChallenge(recipientId, recipientName, tier);
            }
            else if (remoteNotification.getString("type").equals("player_came_online"))
            {
                recipientId = remoteNotification.getString("user_id");
                FootballStrikeActivity.RemoteNotificationData.SetUpFriendOnline(recipientId);
            }
            else if (remoteNotification.getString("type").startsWith("gift_"))
            {
                recipientId = remoteNotification.getString("user_id");
                recipientName = remoteNotification.getString("user_name");
                FootballStrikeActivity.RemoteNotificationData.SetUpGift(recipientId, recipientName);
            }


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
}
