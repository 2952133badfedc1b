/*
 * Robolectric tests that drive a FootballStrikeActivity through an ActivityController and check
 * what the game's scripts can read afterwards through the activity's static methods. Each test
 * starts from an activity that startGame has already taken through its whole start-up. They then
 * cover focus and bars, listener forwarding, queued commands, app links, touch capture, screen and
 * cutout queries, back handling, the HTML dialog and the Google sign-in flag. Listeners are
 * dynamic proxies that log every callback they receive, so the expected order can be compared as
 * one list.
 */
package com.velsavio.footballstrike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.firebase.FirebaseApp;
import com.unity3d.player.UnityPlayer;
import com.velsavio.framework.ActivityListener;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioFacilitator;
import com.velsavio.googleplayservices.GooglePlayBindings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FootballStrikeActivityTest
{
    /**
     * The same three flags as in GameActivity; each check masks with them, so other visibility
     * bits don't matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<FootballStrikeActivity> game;
    private FootballStrikeActivity activity;

    @Before
    public void startGame()
    {
        // setup() runs create, start and resume, so a listener added later in a test never sees
        // those first callbacks.
        game = Robolectric.buildActivity(FootballStrikeActivity.class).setup();
        activity = game.get();
    }

    @Test
    public void startsTheGame()
    {
        assertTrue(activity.getWindow().getCurrentFocus() instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        // The facilitator is installed during start-up and hands back this very activity.
        assertSame(activity, Velsavio.getFacilitator().getActivity());
        // Checks that start-up initialised Firebase with the expected test configuration.
        assertEquals("1:000000000000:android:0000000000000000", FirebaseApp.getInstance().getOptions().getApplicationId());
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
    }

    /** A listener that logs "name.callback" for each callback it gets. */
    private static ActivityListener listener(final String name, final List<String> log)
    {
        return listener(name, log, null);
    }

    /** The same, running onStart (if any) from inside its onStart callback. */
    private static ActivityListener listener(final String name, final List<String> log, final Runnable onStart)
    {
        // One handler implements every callback. hashCode and equals use identity so the
        // facilitator can find duplicates and remove this exact listener. Without them, equals
        // would be logged and return null, which fails when unboxed to boolean.
        return (ActivityListener)Proxy.newProxyInstance(ActivityListener.class.getClassLoader(), new Class<?>[]{ActivityListener.class}, (proxy, method, args) ->
        {
            if (method.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
            if (method.getName().equals("equals"))
                return proxy == args[0];
            log.add(name + "." + method.getName());
            // Lets a listener act in the middle of an onStart dispatch, for example by removing
            // itself.
            if (onStart != null && method.getName().equals("onStart"))
                onStart.run();
            return null;
        });
    }

    @Test
    public void listenersGetTheForwardedCallbacksInOrder()
    {
        List<String> log = new ArrayList<String>();
        VelsavioFacilitator facilitator = Velsavio.getFacilitator();
        ActivityListener first = listener("a", log);
        assertTrue(facilitator.addListener(first));
        assertTrue(facilitator.addListener(listener("b", log)));
        // A second add of the same listener returns false, so no listener is called twice.
        assertFalse(facilitator.addListener(first));

        // Focus changes and low-memory calls are forwarded whether the window is gaining or losing
        // focus.
        game.windowFocusChanged(true);
        activity.onLowMemory();
        game.windowFocusChanged(false);
        activity.onLowMemory();
        // pause is never logged because ActivityListener has no onPause. The rest arrives as
        // onNewIntent, onSaveInstanceState, onStop, onRestart, onStart, onResume, with each
        // callback reaching a and then b.
        game.pause().newIntent(new Intent()).saveInstanceState(new Bundle()).stop().restart().resume();
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertTrue(facilitator.removeListener(first));
        // After a is removed, only b hears the final onStop and onDestroy.
        game.pause().stop().destroy();

        assertEquals(Arrays.asList("a.onWindowFocusChanged", "b.onWindowFocusChanged", "a.onLowMemory", "b.onLowMemory",
                "a.onWindowFocusChanged", "b.onWindowFocusChanged", "a.onNewIntent", "b.onNewIntent",
                "a.onSaveInstanceState", "b.onSaveInstanceState", "a.onStop", "b.onStop", "a.onRestart", "b.onRestart",
                "a.onStart", "b.onStart", "a.onResume", "b.onResume", "a.onActivityResult", "b.onActivityResult",
                "a.onRequestPermissionsResult", "b.onRequestPermissionsResult", "b.onStop", "b.onDestroy"), log);
    }

    @Test
    public void queuedEventsRunOnTheUiThreadAndListenersMayLeaveInOnStart()
    {
        final List<String> log = new ArrayList<String>();
        final VelsavioFacilitator facilitator = Velsavio.getFacilitator();
        // The command records whether it ran on the main looper; it should log "ui true".
        facilitator.queueEvent(ThreadingContext.AndroidUi, () -> log.add("ui " + (Looper.myLooper() == Looper.getMainLooper())));
        // Idling the main looper runs anything queueEvent posted there, so the assertion holds
        // whether the command was posted or run at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ui true"), log);

        // A one-element array lets the lambda refer to the listener it is being passed to.
        final ActivityListener[] leaving = new ActivityListener[1];
        // This listener removes itself from inside its own onStart. Dispatch has to survive that
        // change to the set and still reach b.
        leaving[0] = listener("leaving", log, () -> facilitator.removeListener(leaving[0]));
        facilitator.addListener(leaving[0]);
        facilitator.addListener(listener("b", log));
        game.pause().stop().restart();
        assertTrue(log.contains("b.onStart"));
        // The add returns true, which proves the removal during onStart really happened.
        assertTrue(facilitator.addListener(leaving[0]));
    }

    @Test
    public void appLinkIsStoredUntilInvalidated()
    {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("footballstrike://reward?id=5"));
        // The manifest's intent filter must send this view link to FootballStrikeActivity.
        assertEquals(FootballStrikeActivity.class.getName(), link.resolveActivity(activity.getPackageManager()).getClassName());

        // A second activity launched with the link stores it as a static string, which
        // getAppLinkReward returns unchanged.
        Robolectric.buildActivity(FootballStrikeActivity.class, link).setup();
        assertEquals("footballstrike://reward?id=5", FootballStrikeActivity.getAppLinkReward());
        FootballStrikeActivity.invalidateAppLinkReward();
        // After invalidation the stored link reads as an empty string, not null.
        assertEquals("", FootballStrikeActivity.getAppLinkReward());

        // A view link that arrives through onNewIntent in the running game replaces the stored
        // one.
        game.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("footballstrike://reward?id=6"))).resume();
        assertEquals("footballstrike://reward?id=6", FootballStrikeActivity.getAppLinkReward());
        // An ACTION_SEND intent is ignored, even with a matching link, so id=6 remains.
        game.pause().newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("footballstrike://reward?id=7"))).resume();
        assertEquals("footballstrike://reward?id=6", FootballStrikeActivity.getAppLinkReward());
    }

    /** A touch event with one pointer a pair of coordinates, pointer ids 0, 1, ... */
    private static MotionEvent touch(int action, float... xy)
    {
        // Each pair makes one pointer. For (10, 100, 200, 300) that is two pointers, id 0 at (10,
        // 100) and id 1 at (200, 300); an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesOfTheFirstPointerAreCaptured()
    {
        // The captured y is measured up from the bottom of the content view, so its height h is
        // needed to predict the values.
        int h = activity.findViewById(android.R.id.content).getHeight();
        assertTrue(h > 0);
        FootballStrikeActivity.startRegisterTouch();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
        // The result is h, a state value, then x and h - y for each recorded point. After a DOWN
        // at (10, 100) that gives {h, 1, 10, h - 100}.
        assertArrayEquals(new int[]{h, 1, 10, h - 100}, FootballStrikeActivity.requestInput());

        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 200, 300));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 150, 210, 310));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 150, 210, 310));
        // Only the first pointer's DOWN and MOVE added points; the second pointer's down and up
        // added none. The state value is now 2 after the move. Reading does not clear earlier
        // points, so (10, h - 100) is still there.
        assertArrayEquals(new int[]{h, 2, 10, h - 100, 20, h - 150}, FootballStrikeActivity.requestInput());

        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 160));
        FootballStrikeActivity.stopRegisterTouch();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // The UP adds (30, h - 160) and sets the state to 0. The DOWN at (50, 50) after
        // stopRegisterTouch changes nothing.
        assertArrayEquals(new int[]{h, 0, 10, h - 100, 20, h - 150, 30, h - 160}, FootballStrikeActivity.requestInput());
    }

    @Test
    public void theGameThreadReadsWholeGesturesWhileTouchesAreRecorded() throws Exception
    {
        FootballStrikeActivity.startRegisterTouch();
        List<Throwable> faults = new ArrayList<Throwable>();
        Thread gameThread = new Thread(() -> {
            try
            {
                while (!Thread.currentThread().isInterrupted())
                {
                    int[] input = FootballStrikeActivity.requestInput();
                    // Starts at the second point's x. A result with one point or none skips the
                    // loop.
                    for (int i = 4; i < input.length; i += 2)
                    {
                        assertEquals(Arrays.toString(input), input[2], input[i]);
                    }
                }
            }
            catch (Throwable t)
            {
                // An assertion error on this thread would not fail the test by itself, so it is
                // collected and checked at the end.
                faults.add(t);
            }
        });
        gameThread.start();
        // Stops feeding gestures as soon as the reader has reported a fault.
        for (int gesture = 1; gesture < 100 && faults.isEmpty(); gesture++)
        {
            activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, gesture, 0));
            for (int y = 1; y < 70; y++)
            {
                activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, gesture, y));
            }
            activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, gesture, 70));
        }
        // Interrupt ends the reader's loop, and join waits for its last check before faults is
        // read.
        gameThread.interrupt();
        gameThread.join();
        FootballStrikeActivity.stopRegisterTouch();
        assertEquals(faults.toString(), 0, faults.size());
    }

    @Test
    public void deviceIsNoTabletOnAPhoneScreen()
    {
        // Robolectric's default screen is phone-sized.
        assertFalse(FootballStrikeActivity.DeviceIsTablet());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void deviceIsTabletOnSw600dp()
    {
        assertTrue(FootballStrikeActivity.DeviceIsTablet());
    }

    @Test
    public void immersiveFlagsComeBackAndDialogsKeepThem()
    {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Dispatching the cleared visibility runs the activity's listener, which must set all
        // three flags again.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        Dialog dialog = new Dialog(activity);
        // CopySystemUIVisibility gives the dialog the game's flags and a listener of its own. The
        // second half of this test shows the dialog restores them after they are cleared.
        FootballStrikeActivity.CopySystemUIVisibility(dialog);
        View dialogDecor = dialog.getWindow().getDecorView();
        assertEquals(IMMERSIVE, dialogDecor.getSystemUiVisibility() & IMMERSIVE);
        dialogDecor.setSystemUiVisibility(0);
        dialogDecor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, dialogDecor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void displayCutoutIsReportedAsNotches()
    {
        // A cutout with only an 80-pixel top inset, delivered through the focused Unity view.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null);
        activity.getWindow().getCurrentFocus().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertTrue(FootballStrikeActivity.isNotchActive());
        // Only the nonzero side appears in the JSON; the other three insets are 0 and left out.
        assertEquals("{\"top\":80}", FootballStrikeActivity.getNotchesJSON());
    }

    @Test
    public void advertisingIdStaysEmptyWithoutPlayServices()
    {
        // Idling first lets any lookup that start-up posted finish. Without Play services the id
        // stays the empty string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", FootballStrikeActivity.getAdvertisingId());
    }

    @Test
    public void backPressGoesToUnityUnlessInterOnTop()
    {
        // By default the back press goes to Unity; setting the activity's interOnTop field makes
        // it return false.
        assertTrue(FootballStrikeActivity.unityBackPressed());
        activity.interOnTop = true;
        assertFalse(FootballStrikeActivity.unityBackPressed());
    }

    @Test
    public void htmlDialogShowsThePageWithTheGamesBars()
    {
        FootballStrikeActivity.showHtmlDialog("https://example.com/news");
        // The dialog is shown only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page is the first child of the dialog's content view.
        WebView page = (WebView)((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(page).getLastLoadedUrl());
        // The dialog has the same immersive flags as the game window.
        assertEquals(IMMERSIVE, dialog.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void googlePlayConnectionIsRefreshed()
    {
        // No account is stored at start, so the refresh done during start-up gave false.
        assertFalse(GooglePlayBindings.IsConnected());
        // What a completed sign-in stores, in the sign-in library's own (obfuscated) store.
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());
        // Resuming refreshes the flag, which now finds the stored account.
        game.pause().resume();
        assertTrue(GooglePlayBindings.IsConnected());
        zzp.zzd(activity).clear();
        // An activity result refreshes again, and with the account cleared the flag drops back to
        // false.
        activity.onActivityResult(1, 0, null);
        assertFalse(GooglePlayBindings.IsConnected());
    }
}
