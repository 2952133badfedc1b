/*
 * Lifecycle and result callbacks that a plug-in can receive. There is no onCreate or onPause, so a
 * listener added after startup first hears a later callback, such as onStop or
 * onWindowFocusChanged.
 */
package com.velsavio.framework;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity's lifecycle callbacks, forwarded to plug-ins that register through the facilitator.
 */
public interface ActivityListener
{
    void onStart();

    void onStop();

    void onRestart();

    void onResume();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
