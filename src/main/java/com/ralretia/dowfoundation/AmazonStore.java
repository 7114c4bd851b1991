package com.ralretia.dowfoundation;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the Amazon Appstore is not part of this build, so no user and no purchase is known.
 */
public class AmazonStore
{
	private static AmazonStore sInstance;

	public static AmazonStore createAmazonStore(Context iContext)
	{
		sInstance = new AmazonStore();
		return sInstance;
	}

	public static void retrieveCurrentUserDigital()
	{
		Log.i("AmazonStore", "The Amazon Appstore is not available in this build");
	}
}
