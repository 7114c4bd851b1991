package com.ralretia.dowfoundation;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in: the device's camera is not driven in this build.
 */
public class Camera
{
	private static Camera sInstance;

	public static Camera createCameraAndroid(Activity iActivity, Context iContext)
	{
		sInstance = new Camera();
		return sInstance;
	}
}
