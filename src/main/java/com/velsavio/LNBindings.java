/*
 * Keeps the activity passed to onCreate in a static field; each call replaces the one before.
 */
package com.velsavio;

import android.app.Activity;

/**
 * Local notification bindings of the game's scripts. They keep the activity that hosts the game.
 */
public class LNBindings
{
    private static Activity activity;

    public static void onCreate(Activity gameActivity)
    {
        activity = gameActivity;
    }
}
