/*
 * Holds the last push payload the game can act on: a friend coming online, a match challenge or a
 * gift. Each SetUp method clears first, so fields from an earlier kind do not linger; for example,
 * a friend-online push after a challenge resets Tier to -1. Clear resets every field except
 * CurrentType, so DataIsAvailable, not CurrentType, tells whether data is pending.
 */
package com.velsavio.footballstrike;

public class RemoteNotificationData
{
    public enum Type
    {
        FriendOnline,
        Challenge,
        FriendsGift
    }

    public Type CurrentType;
    public boolean DataIsAvailable;
    public String RecipientId;
    public String RecipientName;
    public int Tier;

    private void Clear()
    {
        DataIsAvailable = false;
        RecipientId = "";
        RecipientName = "";
        Tier = -1;
    }

    public RemoteNotificationData()
    {
        Clear();
    }

    public void SetUpFriendOnline(String recipientId)
    {
        Clear();
        DataIsAvailable = true;
        CurrentType = Type.FriendOnline;
        RecipientId = recipientId;
    }

    public void SetUpChallenge(String recipientId, String recipientName, int tier)
    {
        Clear();
        DataIsAvailable = true;
        CurrentType = Type.Challenge;
        RecipientId = recipientId;
        RecipientName = recipientName;
        Tier = tier;
    }

    public void SetUpGift(String recipientId, String recipientName)
    {
        Clear();
        DataIsAvailable = true;
        CurrentType = Type.FriendsGift;
        RecipientId = recipientId;
        RecipientName = recipientName;
    }

    public void Invalidate()
    {
        Clear();
    }


}
