package com.ralretia.dowfoundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in: the Google Play games service is not part of this build. It starts no screen of its
 * own, so it claims no activity result.
 */
public class GooglePlayGames
{
	private static GooglePlayGames sInstance;

	public static GooglePlayGames create(Activity iActivity, Context iContext)
	{
		sInstance = new GooglePlayGames();
		return sInstance;
	}

	public static GooglePlayGames instance()
	{
		return sInstance;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
