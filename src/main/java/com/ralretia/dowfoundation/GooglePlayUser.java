package com.ralretia.dowfoundation;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in: the Google Play sign-in service is not part of this build, so no user signs in.
 */
public class GooglePlayUser
{
	private static GooglePlayUser sInstance;
	private final Activity fActivity;

	private GooglePlayUser(Activity iActivity)
	{
		fActivity = iActivity;
	}

	public static GooglePlayUser createGooglePlayUser(Activity iActivity)
	{
		Log.i("GooglePlayUser", "Google Play sign-in is not available in this build");
		sInstance = new GooglePlayUser(iActivity);
		return sInstance;
	}
}
