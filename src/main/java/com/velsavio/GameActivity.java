/*
 * Makes a Unity player the activity's whole content and gives it focus, then keeps the system bars
 * hidden with three immersive flags. SetImmersiveModeFlag applies the flags to the window's decor
 * view. The listener that SetSystemVisibilityChangeListener installs there applies them again
 * whenever any of them is cleared. onCreate calls neither method, so the flags stay unset until
 * something else does.
 */
package com.velsavio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player view as the focused content and keeps the screen immersive.
 */
public class GameActivity extends Activity
{
    /**
     * Stays null until onCreate creates the player.
     */
    protected UnityPlayer mUnityPlayer;

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus goes to the player view, so key input reaches it rather than the bare window.
        mUnityPlayer.requestFocus();
    }

    protected boolean unityHasFocus()
    {
        return hasWindowFocus();
    }

    protected void SetImmersiveModeFlag()
    {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * The system clears the flags when the bars are shown; they are set again then.
     */
    protected void SetSystemVisibilityChangeListener()
    {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // All three bits must be set to skip the reset: a visibility of 0, or one that
                // keeps only FULLSCREEN, both lead to SetImmersiveModeFlag.
                if ((visibility & IMMERSIVE_FLAGS) != IMMERSIVE_FLAGS)
                    SetImmersiveModeFlag();
            }
        });
    }
}
