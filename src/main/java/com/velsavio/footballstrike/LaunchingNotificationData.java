/*
 * Holds the type and message id of the notification that opened the activity. Neither value is
 * ever null: Clear sets both to "", and Update clears first and keeps "" for a null argument, so
 * no old value survives.
 */
package com.velsavio.footballstrike;

public class LaunchingNotificationData
{
    private String type;
    private String messageId;

    private void Clear()
    {
        type = "";
        messageId = "";
    }

    public LaunchingNotificationData()
    {
        Clear();
    }

    public String getType() {
        return type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void Update(String notificationType, String notificationMessageId)
    {
        Clear();

        if (notificationType != null)
            type = notificationType;

        if (notificationMessageId != null)
            messageId = notificationMessageId;
    }

    public void Invalidate()
    {
        Clear();
    }
}
