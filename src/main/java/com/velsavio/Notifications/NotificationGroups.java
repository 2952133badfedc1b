/*
 * Names the two notification groups and derives each group's settings from its name: channel
 * title, importance, and a 1-based notification id taken from its position in GetGroupNames. Any
 * other name, including null, gets the friends channel title and high importance.
 */
package com.velsavio.Notifications;

import android.app.NotificationManager;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The groups that push notifications are sorted into. Each group has a channel of its own, whose
 * id is the group name, and a notification id of its own.
 */
public class NotificationGroups
{
    public static final String FriendsUpdates = "friends_updates";
    public static final String GiftsRewards = "gifts_rewards";

    public static LinkedList<String> GetGroupNames()
    {
        // A new list is built on each call, so callers may modify it freely.
        return new LinkedList<String>(Arrays.asList(FriendsUpdates, GiftsRewards));
    }

    public static String GetChannelName(String groupName)
    {
        return GiftsRewards.equals(groupName) ? "Gifts and rewards" : "Friends updates";
    }

    public static int GetNotificationImportance(String groupName)
    {
        return GiftsRewards.equals(groupName) ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_HIGH;
    }

    /**
     * 1 for the first group, 2 for the second, and so on.
     */
    public static int GetId(String groupName)
    {
        // Gives friends_updates 1 and gifts_rewards 2. An unknown name gives -1 + 1 = 0, and
        // inserting a group earlier in the list shifts the ids of the groups after it.
        return GetGroupNames().indexOf(groupName) + 1;
    }
}
