package com.ralretia.dowfoundation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralretia.tt.android.BuildConfig;

/**
 * What the native side asks of the system: the context, the main activity, the expansion file's
 * path, the UI thread and the app's build settings.
 */
public class SystemUtils
{
	private static Context sContext;
	private static Activity sMainActivity;
	private static String sObbFilePath;

	public static void setObbFilePath(String iPath)
	{
		sObbFilePath = iPath;
	}

	public static String getObbFilePath()
	{
		return sObbFilePath;
	}

	public static void setContext(Context iContext)
	{
		sContext = iContext;
	}

	public static Context getContext()
	{
		return sContext;
	}

	public static void setMainActivity(Activity iActivity)
	{
		sMainActivity = iActivity;
	}

	public static Activity getMainActivity()
	{
		return sMainActivity;
	}

	// Runs the block on the UI thread, after what is already queued there.
	public static void asyncExecute(Runnable iBlock)
	{
		new Handler(Looper.getMainLooper()).post(iBlock);
	}

	// The value of a field of the app's BuildConfig, or null when there is none by that name.
	public static Object getBuildConfigValue(String iName)
	{
		try
		{
			return BuildConfig.class.getField(iName).get(null);
		}
		catch (ReflectiveOperationException e)
		{
			Log.e("SystemUtils", "No BuildConfig value " + iName);
			return null;
		}
	}
}
