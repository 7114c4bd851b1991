package com.ralretia.dowfoundation;

import android.content.Context;

/**
 * Stand-in: Amazon sign-in is not part of this build.
 */
public class AmazonUser
{
	private static AmazonUser sInstance;

	public static AmazonUser createAmazonUser(Context iContext)
	{
		sInstance = new AmazonUser();
		return sInstance;
	}
}
