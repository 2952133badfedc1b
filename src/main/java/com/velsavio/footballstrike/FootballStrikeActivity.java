/*
 * Hosts the game's player view and connects it to Android. Lifecycle callbacks are forwarded to
 * registered ActivityListener objects, ahead of the superclass call where there is one. Static
 * getters expose shared state: the advertising id, push token, launch and push notification data,
 * app-link URI and display-cutout insets. onCreate sets up Firebase, notification channels, Play
 * bindings, immersive mode and the cutout listener. onResume then consumes the current intent,
 * first as an app link and then as notification extras. While touch recording is on,
 * dispatchTouchEvent fills a static buffer on the UI thread, and requestInput copies it out under
 * the class lock.
 */
package com.velsavio.footballstrike;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velsavio.GameActivity;
import com.velsavio.LNBindings;
import com.velsavio.Notifications.NotificationGroups;
import com.velsavio.framework.ActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioFacilitator;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.googleplayservices.GooglePlayBindings;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class FootballStrikeActivity extends GameActivity implements VelsavioFacilitator
{
    /**
     * When true, unityBackPressed reports false.
     */
    protected boolean interOnTop = false;

    /**
     * Set by startRegisterTouch and cleared by stopRegisterTouch; while it is false,
     * dispatchTouchEvent only forwards events.
     */
    protected static boolean registerInput = false;
    /**
     * Slot 0 holds the player view height and slot 1 the press state: 1 is pressed and not yet
     * read, 2 is pressed and already read by requestInput, 0 is released. Slots 2 onward hold x,y
     * pairs, so at most 59 points fit.
     */
    protected static int[] inputArray = new int[120];
    /**
     * Id of the single pointer being recorded, or -1 when none; only dispatchTouchEvent reads or
     * writes it.
     */
    private int processingPointerID = -1;
    protected static boolean reading = false;
    /**
     * Number of valid slots in inputArray, headers included; 0 means nothing has been recorded
     * since the last reset.
     */
    protected static int arraySize = 0;

	/**
	 * Insertion-ordered and duplicate-free, so add returns false for a listener already present
	 * and callbacks reach listeners in the order they were added.
	 */
	private  LinkedHashSet<ActivityListener> activityListeners = new LinkedHashSet<ActivityListener>();
	
	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public boolean addListener(ActivityListener listener)
	{
		return activityListeners.add(listener);
	}

	@Override
	public boolean removeListener(ActivityListener listener)
	{
		return activityListeners.remove(listener);
	}

	/**
	 * Every ThreadingContext value, AndroidUi or any other, runs the command through
	 * runOnUiThread, which runs it at once when already on the UI thread and otherwise posts it.
	 */
	@Override
	public void queueEvent (ThreadingContext t, final Runnable command)
	{
		switch(t)
		{
			case AndroidUi:
				runOnUiThread(command);
				break;

			default:
				runOnUiThread(command);
				break;
		}
	}
	
	/**
	 * Empty until the background lookup started from onCreate stores an id; it stays empty if Play
	 * services are unavailable or the lookup fails.
	 */
	private static String advertisingId = "";
	
	public static String getAdvertisingId()
    {
        return advertisingId;
    }
	
    /**
     * The lookup runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and
     * must not be called on the main thread. Each of the three caught exceptions is swallowed,
     * which leaves advertisingId unchanged.
     */
    void getAdvertisingIdThread()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(((FootballStrikeActivity)UnityPlayer.currentActivity).getApplicationContext());
                    
                    if (adInfo != null)
                        advertisingId = adInfo.getId();
                }
                catch (IOException e)
                {
                    // Unrecoverable error connecting to Google Play services.
                }
                catch (GooglePlayServicesNotAvailableException e)
                {
                    // Google Play services is not available entirely.
                }
                catch (GooglePlayServicesRepairableException e)
                {

                }
            }
        }).start();
    }

    /**
     * Shows the page at url in a dialog that keeps the game's bars.
     */
    public static void showHtmlDialog(final String url)
    {
        // Dialog and WebView creation is posted to the UI thread, since views must be built there
        // and this static method can be called from any thread.
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Dialog dialog = new Dialog(activity);
                WebView webView = new WebView(activity);
                webView.loadUrl(url);
                dialog.setContentView(webView);
                // Copied after setContentView and before show, so the dialog's window opens with
                // the activity's bar flags already applied.
                CopySystemUIVisibility(dialog);
                dialog.show();
            }
        });
    }

    /**
     * Reads the is_tablet bool resource of this package. getIdentifier returns 0 for a missing
     * name and getBoolean(0) then throws, so a missing resource yields false plus a log line. The
     * tablet_coming_from string is only looked up and its value is dropped; if it is missing, the
     * exception is logged while isTablet keeps the value already read.
     */
    public static boolean DeviceIsTablet()
    {
        boolean isTablet = false;

        try
        {
            Activity activity = ((FootballStrikeActivity)UnityPlayer.currentActivity);
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("is_tablet", "bool", activity.getPackageName());
            isTablet = resources.getBoolean(resourceId);

            resourceId = resources.getIdentifier("tablet_coming_from", "string", activity.getPackageName());
            resources.getString(resourceId);
        }
        catch(Exception e)
        {
            Log.i(((FootballStrikeActivity)UnityPlayer.currentActivity).getPackageName(), "Could not detect if device is tablet - " + e.getMessage());
        }

        return isTablet;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void CopySystemUIVisibility(final Dialog dialog)
    {
        // The current player activity is cast to this class, so this and the other static helpers
        // that cast it assume it is a FootballStrikeActivity.
        FootballStrikeActivity activity = (FootballStrikeActivity)UnityPlayer.currentActivity;

        activity.SetImmersiveMode();

        // On KitKat and later, the activity decor view's system UI flags are copied onto the
        // dialog. The listener copies the activity's flags again whenever the dialog's own flags
        // change, so bars the system reveals over the dialog fall back to the activity's state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int visibility = UnityPlayer.currentActivity.getWindow().getDecorView().getSystemUiVisibility();
            dialog.getWindow().getDecorView().setSystemUiVisibility(visibility);

            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    int activityVisibility = UnityPlayer.currentActivity.getWindow().getDecorView().getSystemUiVisibility();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(activityVisibility);
                }
            });
        }
    }

    /**
     * Called from onCreate, on every start, stop, pause and resume, and before each HTML dialog,
     * so both the flag and its change listener are reapplied repeatedly.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void SetImmersiveMode()
	{
        SetImmersiveModeFlag();
        SetSystemVisibilityChangeListener();
	}

    /**
     * Listeners see the new intent first. setIntent then replaces the stored intent, so the
     * onResume that follows reads app-link data and notification extras from it rather than from
     * the launch intent.
     */
    @Override
	protected void onNewIntent (Intent newIntent)
    {
    	// Iterating a copy lets a listener add or remove listeners from inside its callback
    	// without breaking the loop.
    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onNewIntent(newIntent);
        }
    	
        setIntent(newIntent);
    }
    
    @Override
    public void onLowMemory()
    {
        // When unityHasFocus() is false, neither the listeners nor the superclass are told about
        // low memory.
        if (unityHasFocus())
        {
	    	for (ActivityListener listener : activityListeners)
	        {
	        	listener.onLowMemory();
	        }
	    	
	        super.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	for (ActivityListener listener : activityListeners)
        {
        	listener.onSaveInstanceState(outState);
        }
    	
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onWindowFocusChanged(hasFocus);
        }
    	
        super.onWindowFocusChanged(hasFocus);
    }

	/**
	 * Creates one channel per group returned by NotificationGroups, with the group name as the
	 * channel id. Creating a channel whose id already exists does not add a second one, so this
	 * can repeat on each onCreate.
	 */
	private void CreateNotificationChannels()
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		LinkedList<String> groupNames = NotificationGroups.GetGroupNames();

		for(String groupId : groupNames)
		{
			CreateNotificationChannel(notificationManager, groupId);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void CreateNotificationChannel(NotificationManager notificationManager, String groupName)
	{
		final String channelName = NotificationGroups.GetChannelName(groupName);
		final int importance = NotificationGroups.GetNotificationImportance(groupName);
		final NotificationChannel notificationChannel = new NotificationChannel(groupName, channelName, importance);
		notificationChannel.enableLights(true);
		notificationChannel.enableVibration(true);
		// The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200, wait
		// 300, vibrate 400.
		notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});

		notificationManager.createNotificationChannel(notificationChannel);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

		Velsavio.setFacilitator(this);

        // get device token
        FirebaseApp.initializeApp(this);

        // The app is initialised first because FirebaseInstanceId.getInstance needs a default
        // FirebaseApp. The token arrives asynchronously; until then deviceToken keeps its previous
        // value, and the messaging service's onNewToken can also overwrite it.
        if(FirebaseInstanceId.getInstance() != null)
        {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
            {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult)
                {
                    deviceToken = instanceIdResult.getToken();
                }
            });
        }

		// NotificationChannel exists only from API 26 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CreateNotificationChannels();
		}

		GooglePlayBindings.onCreate(this);

        SetImmersiveMode();

        // Display cutout insets exist only from API 28 on.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            SetNotchLayout();
        }

        // The advertising id lookup starts only when Play services report SUCCESS; otherwise
        // advertisingId stays empty.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
            getAdvertisingIdThread();

        LNBindings.onCreate(this);
    }

    /**
     * Null until an insets pass reports a cutout. After that it holds a JSON object of the
     * positive safe insets in pixels, so a cutout with no positive inset gives "{}".
     */
    private static String notchesJSON;
    /**
     * The inner version check guards callers other than onCreate, which checks as well. The
     * listener goes on the window's currently focused view, and each insets pass rebuilds
     * notchesJSON from scratch, so it reflects the latest cutout.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void SetNotchLayout()
    {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			getActivity().getWindow().getCurrentFocus().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
			{
				@Override
				public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets)
				{
					DisplayCutout displayCutout = windowInsets.getDisplayCutout();

					if(displayCutout != null)
					{
						int leftSafeInsetSize = displayCutout.getSafeInsetLeft();
						int rightSafeInsetSize = displayCutout.getSafeInsetRight();
						int topSafeInsetSize = displayCutout.getSafeInsetTop();
						int bottomSafeInsetSize = displayCutout.getSafeInsetBottom();
                        notchesJSON = null;
                        JSONObject jsonobj = new JSONObject();

                        try
                        {
                            // Only sides with a positive inset are written. Example: a top inset
                            // of 84 with the other sides at 0 gives {"top":84}.
                            if(leftSafeInsetSize > 0)
                                jsonobj.put("left", leftSafeInsetSize);

                            if(rightSafeInsetSize > 0)
                                jsonobj.put("right", rightSafeInsetSize);

                            if(bottomSafeInsetSize > 0)
                                jsonobj.put("bottom", bottomSafeInsetSize);

                            if(topSafeInsetSize > 0)
                                jsonobj.put("top", topSafeInsetSize);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        notchesJSON = jsonobj.toString();
					}

					windowInsets.consumeDisplayCutout();
					return windowInsets;
				}
			});
		}
	}

	/**
	 * True once any cutout has been reported, even when getNotchesJSON returns "{}".
	 */
	public static boolean isNotchActive()
    {
        return notchesJSON != null;
    }

	public static String getNotchesJSON()
    {
        return notchesJSON;
    }

    @Override
    public void onDestroy()
    {
		Log.i("####", "#### --------------- onDestroy ---------------");

		for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onStart();
        }
    	
        super.onStart();
        SetImmersiveMode();
    }

    @Override
    protected void onStop()
    {
    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onStop();
        }
    	
        super.onStop();
        SetImmersiveMode();
    }

    /**
     * Unlike the other lifecycle callbacks, this one does not notify listeners. Launch data is
     * cleared here, so it is readable only between onResume, which refills it, and the next pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        SetImmersiveMode();

        LaunchingNotificationData.Invalidate();
    }

    /**
     * HandleAppLinkIntent must run before processExtraData. When it takes a link it clears the
     * stored intent, and processExtraData then finds no intent and leaves the launch data empty.
     */
    @Override
    public void onResume()
    {
		Log.i("####", "#### --------------- onResume ---------------");

    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onResume();
        }
    	
        super.onResume();
        SetImmersiveMode();

        HandleAppLinkIntent();

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        googleAPI.isGooglePlayServicesAvailable(this);

		processExtraData();

		GooglePlayBindings.RefreshIsConnected();
    }

    /**
     * Only ACTION_VIEW intents carrying data count. Example: a VIEW intent with data URI u sets
     * appLinkReward to u.toString() and clears the stored intent, so the next resume cannot read
     * the same link again. The value stays until invalidateAppLinkReward.
     */
    private void HandleAppLinkIntent()
	{
		Log.i("####", "#### --------------- HandleAppLinkIntent ---------------");

		Intent currentIntent = getIntent();
		boolean intentValid = (currentIntent != null && currentIntent.getAction() != null && currentIntent.getData() != null && Intent.ACTION_VIEW.equals(currentIntent.getAction()));

		if(intentValid)
		{
			Uri data = currentIntent.getData();

			if(data != null)
			{
				appLinkReward = data.toString();
				setIntent(null);
			}
			else
			{
				Log.i("####", "#### --------------- HandleAppLinkIntent - uri IS NULL");
			}
		}
	}

    @Override
    protected void onRestart()
    {
    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onRestart();
        }
    	
        super.onRestart();
    }

    public static boolean unityBackPressed()
    {
        return !((FootballStrikeActivity)UnityPlayer.currentActivity).interOnTop;
    }
    
	/**
	 * Listeners run first, then the superclass, then the Play bindings, which receive every result
	 * whatever its request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	for (ActivityListener listener : new ArrayList<ActivityListener>(activityListeners))
        {
        	listener.onActivityResult(requestCode, resultCode, data);
        }
    	
		super.onActivityResult(requestCode, resultCode, data);
		GooglePlayBindings.onActivityResult(requestCode, resultCode, data);
	}	
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (ActivityListener listener : activityListeners)
		{
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	/**
	 * Request code handed to getErrorDialog, so the result of the resolution activity can be told
	 * apart in onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static String appLinkReward = "";

	/**
	 * Returns true only when Play services report SUCCESS. For a user-resolvable error it asks the
	 * library for its error dialog; otherwise it logs and finishes the activity. Both failure
	 * paths return false.
	 */
	private boolean checkPlayServices()
	{
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS)
	    {
	        if (apiAvailability.isUserResolvableError(resultCode))
	        {
	    	    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
	        }
	        else
	        {
	            Log.i("FootballStrikeActivity", "GCM This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}

	/**
	 * Starts by clearing the launch data, so an intent without extras leaves it empty. Update
	 * stores "" for either missing key. Both extras are then removed from the intent, so a later
	 * resume with the same intent does not report the notification launch again.
	 */
	private void processExtraData()
	{
		LaunchingNotificationData.Invalidate();
		Intent intent = getIntent();

		if (intent != null)
		{
			Bundle extras = intent.getExtras();

			if (extras != null)
			{
				String notificationType = extras.getString("notification_group");
				String notificationMessageId = extras.getString("notification_msg_id");

				LaunchingNotificationData.Update(notificationType, notificationMessageId);

				intent.removeExtra("notification_group");
				intent.removeExtra("notification_msg_id");
			}
		}
	}


	/**
	 * Written by the Firebase success callback in onCreate and by setRemoteNotificationToken,
	 * which the messaging service calls with each new token.
	 */
	private static String deviceToken = "";
	public static void setRemoteNotificationToken(String token) { deviceToken = token; }
	public static String getRemoteNotificationToken()
    {
		// Reading the field once into a local means the null check and the returned value see the
		// same reference even if another thread replaces the token in between; null comes back as
		// "".
		String tokenCopyInCaseItChangesMeanwhile = deviceToken;

		if(tokenCopyInCaseItChangesMeanwhile != null)
    	{
    		return tokenCopyInCaseItChangesMeanwhile;
    	}

    	return "";
    }

	public static boolean getRemoteNotificationDataIsAvailable()
	{
		return RemoteNotificationData.DataIsAvailable;
	}

	/**
	 * CurrentType is null until the first SetUp call, and Clear does not reset it. Switching on it
	 * before any push data therefore throws NullPointerException, and after Invalidate it still
	 * gives the last kind. Check getRemoteNotificationDataIsAvailable first.
	 */
	public static String GetRemoteNotificationType()
	{
		String type = "";

		switch (FootballStrikeActivity.RemoteNotificationData.CurrentType)
		{
			case FriendOnline:
				type = "friend_online";
				break;

			case Challenge:
				type = "challenge";
				break;

			case FriendsGift:
				type = "friends_gift";

			default:
				break;
		}

		return type;
	}

	public static String getRemoteNotificationRecipientId()
	{
		return RemoteNotificationData.RecipientId;
	}

	public static String getRemoteNotificationRecipientName()
	{
		return RemoteNotificationData.RecipientName;
	}

	public static int getRemoteNotificationTierId()
    { return RemoteNotificationData.Tier; }

	public static void InvalidateRemoteNotificationData()
	{
		RemoteNotificationData.Invalidate();
	}

	/**
	 * These fields share their classes' names, so an expression such as
	 * RemoteNotificationData.Tier in this class resolves to the static field's instance, not to
	 * the class. Both objects are shared by every caller, including the messaging service.
	 */
	public static RemoteNotificationData RemoteNotificationData = new RemoteNotificationData();
	public static LaunchingNotificationData LaunchingNotificationData = new LaunchingNotificationData();

	public static String getOnStartFromNotificationType() { return FootballStrikeActivity.LaunchingNotificationData.getType(); }
	public static String getOnStartFromNotificationMessageId() { return FootballStrikeActivity.LaunchingNotificationData.getMessageId(); }
	public static void InvalidateStartNotificationData() { LaunchingNotificationData.Invalidate(); }

	/**
	 * Reports whether the user allows notifications for the app as a whole, not per channel.
	 */
	public static boolean arePushNotificationsEnabled()
	{
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(UnityPlayer.currentActivity.getApplicationContext());
		return notificationManagerCompat.areNotificationsEnabled();
	}

	public static String getAppLinkReward()
	{
		return appLinkReward != null ? appLinkReward : "";
	}

	public static void invalidateAppLinkReward()
	{
		appLinkReward = "";
	}


	/**
	 * Synchronized on the class, the same lock that dispatchTouchEvent and requestInput use, so
	 * resetting arraySize cannot interleave with writing or copying the buffer. requestInput then
	 * returns an empty array until the next press is recorded.
	 */
	public static synchronized void startRegisterTouch()
	{
		registerInput = true;
		arraySize = 0;
	}
	public static void stopRegisterTouch()
	{
		registerInput = false;
	}
	/**
	 * Returns a copy of the first arraySize slots, headers included, or an empty array before any
	 * press has been recorded. After copying, a press flag of 1 becomes 2, so at most one call per
	 * press returns 1; later calls return 2 until the release writes 0.
	 */
	public static synchronized int[] requestInput()
	{
		int[] res = new int[arraySize];

		for(int i=0; i<arraySize; ++i)
		{
			res[i]=inputArray[i];
		}
		if(inputArray[1] == 1) inputArray[1] = 2;
		return res;
	}

	/**
	 * Every event still goes to super.dispatchTouchEvent, so recording never consumes touches.
	 * Only the pointer from ACTION_DOWN is recorded. Moves and lifts are recorded only when the
	 * pointer at the event's action index has the tracked id.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(!registerInput)
		{
			// Resetting here means that when recording is switched back on mid-gesture, it waits
			// for a fresh ACTION_DOWN.
			processingPointerID = -1;
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// A down while a pointer is already tracked leaves the current recording intact.
				if(processingPointerID != -1)
				{
					return super.dispatchTouchEvent(ev);
				}
				synchronized (FootballStrikeActivity.class)
				{
					// A new press discards earlier samples and restarts the buffer at slot 2.
					arraySize=0;
					processingPointerID = ev.getPointerId(ev.getActionIndex());
					AddInputSample(ev);
					inputArray[1] = 1;
				}
				return super.dispatchTouchEvent(ev);
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				return super.dispatchTouchEvent(ev);
			}
			case MotionEvent.ACTION_MOVE:
			{
				int movingPointerID = ev.getPointerId(ev.getActionIndex());
				if(processingPointerID == -1 || processingPointerID != movingPointerID)
				{
					return super.dispatchTouchEvent(ev);
				}
				synchronized (FootballStrikeActivity.class)
				{
					AddInputSample(ev);
				}
				return super.dispatchTouchEvent(ev);
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
			{
				int movingPointerID = ev.getPointerId(ev.getActionIndex());
				if(processingPointerID == -1 || processingPointerID != movingPointerID)
				{
					return super.dispatchTouchEvent(ev);
				}
				// The release writes a final sample and clears the press flag. The samples stay
				// readable until the next press or startRegisterTouch.
				synchronized (FootballStrikeActivity.class)
				{
					AddInputSample(ev);
					inputArray[1] = 0;
				}
				processingPointerID = -1;
				return super.dispatchTouchEvent(ev);
			}
			default:
				return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Callers hold the class lock, because requestInput reads the same slots. y is flipped against
	 * the player view height, which also goes into slot 0, to give a bottom-left origin. arraySize
	 * is raised to at least 2 to skip the headers and capped at 118, so once the buffer is full
	 * each new sample overwrites the last pair. Example: height 1920 and a touch at (300, 1800)
	 * with arraySize 0 writes 300 and 120 to slots 2 and 3 and leaves arraySize at 4.
	 */
	public void AddInputSample(MotionEvent ev)
	{
		inputArray[0] = mUnityPlayer.getHeight();
		arraySize = Math.min(Math.max(arraySize,2),inputArray.length-2);
		inputArray[arraySize++] = (int) ev.getX();
		inputArray[arraySize++] = (int) ( mUnityPlayer.getHeight() - ev.getY() );
	}
}
