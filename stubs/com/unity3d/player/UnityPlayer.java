/*
 * Constructing a player stores its context, cast to Activity, as currentActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, which is not part of this code: a plain view that
 * takes the focus, and the static currentActivity through which the game's plug-ins reach the
 * activity that hosts the player. It renders nothing.
 */
public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    public UnityPlayer(Context context)
    {
        super(context);
        currentActivity = (Activity)context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
