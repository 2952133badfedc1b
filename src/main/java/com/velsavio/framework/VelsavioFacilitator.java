/*
 * addListener and removeListener report whether the listener set changed; adding a listener that
 * is already present returns false.
 */
package com.velsavio.framework;

import android.app.Activity;

/**
 * The activity that hosts the game, as plug-ins see it.
 */
public interface VelsavioFacilitator
{
    Activity getActivity();

    boolean addListener(ActivityListener listener);

    boolean removeListener(ActivityListener listener);

    void queueEvent(ThreadingContext t, Runnable command);
}
