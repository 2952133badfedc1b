/*
 * Caches in a static flag whether GoogleSignIn has a last signed-in account for the stored
 * activity. IsConnected reads only the cache, and each refresh overwrites it. onCreate has to run
 * first, because until then the activity is null and every refresh leaves the flag false.
 */
package com.velsavio.googleplayservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Google Play bindings of the game's scripts: whether a Google account is signed in for the game,
 * refreshed on create, on resume and on each activity result.
 */
public class GooglePlayBindings
{
    private static Activity activity;
    private static boolean isConnected = false;

    public static boolean IsConnected()
    {
        return isConnected;
    }

    public static void onCreate(Activity gameActivity)
    {
        activity = gameActivity;
        RefreshIsConnected();
    }

    public static void RefreshIsConnected()
    {
        // The null check lets a refresh before onCreate set false instead of querying without an
        // activity.
        isConnected = activity != null && GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request and result codes are ignored: any finished activity, such as a sign-in
        // screen, triggers a new check.
        RefreshIsConnected();
    }
}
