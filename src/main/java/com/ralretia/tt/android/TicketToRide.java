/*
 * Main game activity on top of Cocos2dxActivity, linking the native game library to Android
 * services. onCreate points the engine at the expansion file when one is needed and sets up the
 * permission manager. It then creates store, user, games and push messaging helpers according to
 * the platform resource string, and hands the context, this activity and the content view to
 * shared helpers. Lifecycle steps are forwarded to the library loaded in the static block. Start
 * and resume record the gameID a notification launched with, so getLaunchGameData can return it.
 * Activity results go first to the Play store helper, then to Play Games, and only then to the
 * default handling and the permission manager.
 */
package com.ralretia.tt.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralretia.android.AndroidPermissionManager;
import com.ralretia.android.AndroidStatsTracker;
import com.ralretia.android.NativeViewController;
import com.ralretia.android.PermissionManager;
import com.ralretia.android.PlatformUtils;
import com.ralretia.android.StatsTracker;
import com.ralretia.android.googleplay.GooglePlayNotificationsManager;
import com.ralretia.dowfoundation.AmazonStore;
import com.ralretia.dowfoundation.AmazonUser;
import com.ralretia.dowfoundation.Camera;
import com.ralretia.dowfoundation.GooglePlayGames;
import com.ralretia.dowfoundation.GooglePlayStore;
import com.ralretia.dowfoundation.GooglePlayUser;
import com.ralretia.dowfoundation.SystemUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TicketToRide extends Cocos2dxActivity
{
	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionManager.requestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("TicketToRide", "onCreate");

		if (CrashlyticsWrapper.exists()) {
        	mCrashlyticsWrapper = new CrashlyticsWrapper(this);
        }
		
		Log.i("TicketToRide", "needExpansionPack");
        boolean needExtraPack = GooglePlayDownloadActivity.needExpansionPack(this);
        // When the game data lives in an expansion file, its path is given both to the cocos2d-x
        // helper and to SystemUtils.
        if (needExtraPack) {
            String localPath = getAPKExpansionFile();
            Cocos2dxHelper.nativeSetObbPath(localPath);
            SystemUtils.setObbFilePath(localPath);
        }

		// Paired with shutdown in onDestroy; onRequestPermissionsResult and onActivityResult
		// forward results to it.
		PermissionManager.init(new AndroidPermissionManager(this));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Context context = getApplicationContext();
        
        String platform = getResources().getString(R.string.platform);
        
        PlatformUtils.setAndroidPlatformNative(platform);
        
        Log.i("TicketToRide", "Detected platform : " + platform);
        
        // Both Play variants get push messaging, the Play user, the in-app store with the app key,
        // and Play Games. Both Amazon variants get only the Amazon user and store. Every other
        // platform, Nook included, gets push messaging only.
        if (platform.equals("GooglePlay") || platform.equals("GooglePlayPlayLink")) {
        	setupGoogleCloudMessaging(context);
        	GooglePlayUser.createGooglePlayUser(this);
        	
        	final String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

        	GooglePlayStore.createGooglePlayStore(this, context, false, base64EncodedPublicKey);
        	
            GooglePlayGames.create(this, context);
        } else if (platform.equals("Amazon") || platform.equals("AmazonFreetime")) {
        	AmazonUser.createAmazonUser(context);
        	AmazonStore.createAmazonStore(context);
        } else if (platform.equals("Nook")) {
        	setupGoogleCloudMessaging(context);
        }else {
        	// Other stores
        	setupGoogleCloudMessaging(context);
        }
        
        Log.d("TicketToRide", "setMainActivity");
        
        SystemUtils.setContext(context);
        SystemUtils.setMainActivity(this);
        
    	// NativeViewController receives the activity's content frame; the assert fires only with
    	// assertions enabled, and otherwise a non-ViewGroup would fail at the cast.
    	View view = findViewById(android.R.id.content);
    	assert view instanceof ViewGroup : "content should be a view group";
    	ViewGroup contentView = (ViewGroup)view;
    	NativeViewController.setApplicationContentView(contentView);
    	
		final Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.d("TicketToRide", "onCreate DONE");
    	
		// Camera support is created only on Lollipop (API 21) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Camera.createCameraAndroid(this, context);
        }
	}
	
	private static native void nativeOnGamepadInput(int deviceId, int keyCode, int action, float x, float y);
	
	/**
	 * Implemented in the native library: onPause calls onPauseNative, onResume calls
	 * onResumeNative, and onStop calls finishNative only when finishing.
	 */
	protected native void onPauseNative();
	protected native void onResumeNative();
	protected native void finishNative();

    static {
        // Throwable is caught because a missing or incompatible library raises
        // UnsatisfiedLinkError, which is an Error; the failure is only logged, and class loading
        // goes on.
        try {
            Log.d("TicketToRide", "Loading native library");
            System.loadLibrary("t2r");
            Log.d("TicketToRide", "Loaded native library");
        } catch (Throwable ex) {
            Log.i("TicketToRide", "Native t2r library failed to load.\n" + ex);
        }
    }

    private GooglePlayNotificationsManager googlePlayNotificationManager;
    
    protected void setupGoogleCloudMessaging(Context context) {
    	// Kept in a field so onResume can recheck Play services; it stays null on the Amazon
    	// platforms, where this method is never called.
    	googlePlayNotificationManager = GooglePlayNotificationsManager.createInstance(context, this, getPreferences(context));
    	googlePlayNotificationManager.setSenderID("YOUR_GCM_SENDER_ID");

    	googlePlayNotificationManager.checkPlayServicesAndRegister();
    }
    
	/**
	 * Static so the static getLaunchGameData can read it without an activity instance; null means
	 * no notification gameID.
	 */
	private static String s_launchGameData;
    private static final String s_noGameData = "";

    //storeIntentGameID stores the gameID when we are launched from the Notification bar.
    //Do not forget to store this in onResume when we are resumed.
    public void storeIntentGameID(Intent intent)
    {
        // The gameID extra is set by the notifications service and copied along by StartActivity
        // or GooglePlayNBOActivity; any intent without it clears the stored value.
        if ((intent != null) && intent.hasExtra("com.ralretia.tickettoride.gameID")) {
            s_launchGameData = intent.getExtras().getString("com.ralretia.tickettoride.gameID");
            Log.i("TicketToRide", "Received a notification from game : " + s_launchGameData + "\n");
        }else {
        	// No notification
            s_launchGameData = null;
            Log.i("TicketToRide", "No notification\n");
        }
    }
    // Returns the gameID we were launched with, or an empty string if there is none.
    public static synchronized String getLaunchGameData()
    {
    	// Never returns null, so callers need no null check.
    	if (s_launchGameData != null) {
    		return s_launchGameData;
    	}
    	return s_noGameData;
    }

	@Override
	protected void onStart()
	{
        Log.d("TicketToRide", "onStart");
        
		super.onStart();	
        
		//Store gameID so we can later retrieve it in getLaunchGameData        
        storeIntentGameID(getIntent());
        
        // CRASH_TEST is true from onStart until onStop writes false, so a value still true when
        // read later shows that onStop was not reached after the last start.
        SharedPreferences prefs = getPreferences(getApplicationContext());
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("CRASH_TEST", true);
        	editor.commit();
        }
	    
		StatsTracker.init(new AndroidStatsTracker(this));
		
		Log.v("TicketToRide", "onStart DONE");
	}

	private CrashlyticsWrapper mCrashlyticsWrapper = null;
	
	@Override
	protected void onPause()
	{
		super.onPause();
		onPauseNative();
	}

	@Override
	protected void onStop()
	{
        SharedPreferences prefs = getPreferences(getApplicationContext());
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("CRASH_TEST", false);
        	editor.commit();
        }
	    
		super.onStop();	

		// finishNative runs only when the activity is really closing, not on a plain stop such as
		// going to the background.
		if (isFinishing()) {
			finishNative();
		}
	}
    
	@Override
    protected void onResume()
    {
        Log.d("TicketToRide", "onResume");
      
		super.onResume();

		//Store gameID so we can later retrieve it in getLaunchGameData
		storeIntentGameID(getIntent());
		// The gameID is reported once: a later start or resume without a new notification finds none.
		getIntent().removeExtra("com.ralretia.tickettoride.gameID");
		// Null on Amazon and AmazonFreetime, where setupGoogleCloudMessaging is never called.
		if (googlePlayNotificationManager != null) {
	    	googlePlayNotificationManager.checkPlayServices();
		}
        
    	// Exact match, so AmazonFreetime skips this refresh.
    	if (getResources().getString(R.string.platform).equals("Amazon")) {
    		AmazonStore.retrieveCurrentUserDigital();
    	}
        
        Log.d("TicketToRide", "onResumeNative");
        onResumeNative();
        Log.v("TicketToRide", "onResume DONE");
    }
    
    @Override
    protected void onDestroy() {
    	PermissionManager.shutdown();
        super.onDestroy();
    }

    public String getAPKExpansionFile() {
		String expansionFileName = getResources().getString(R.string.main_expansion_name);
    	// The file name comes from the main_expansion_name resource, and the download activity
    	// turns it into a path.
    	return GooglePlayDownloadActivity.getAPKExpansionFile(getApplicationContext(), expansionFileName);
    }
    
    // This is to keep things nice and centralized
    public static SharedPreferences getPreferences(Context context) {
    	// Every caller gets the same private file named "TicketToRide", whatever context it
    	// passes.
    	return context.getSharedPreferences(TicketToRide.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	GooglePlayStore googlePlayStore = GooglePlayStore.getGooglePlayStore();
    	// Each helper returns true when it consumed the result; only when neither exists or
    	// neither consumed it does the result reach the superclass and the permission manager.
    	if ((googlePlayStore == null) || !googlePlayStore.handleActivityResult(requestCode, resultCode, data)) {
        	GooglePlayGames googlePlayGames = GooglePlayGames.instance();
        	if ((googlePlayGames == null) || !googlePlayGames.handleActivityResult(requestCode, resultCode, data)) {
        		super.onActivityResult(requestCode, resultCode, data);
            	PermissionManager.activityResult(requestCode, resultCode);
        	}
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// onResume reads getIntent, so replacing the intent here lets a notification tapped while
    	// the activity runs still deliver its gameID.
    	setIntent(intent);
    	super.onNewIntent(intent);
    }
}
