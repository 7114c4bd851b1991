/*
 * Static front that forwards each permission call to the manager last passed to init. The
 * forwarding calls need a non-null sInstance, so they work only between init and shutdown and
 * throw NullPointerException outside that window. Grant answers reach the native permissionResult
 * keyed by request code. AndroidPermissionManager makes that request code equal to the permission
 * code.
 */
package com.ralretia.android;

import android.content.pm.PackageManager;

/**
 * Permissions that the game asks for by code (see AndroidPermissionManager.WRITE_EXTERNAL_STORAGE).
 * init sets the platform's manager and shutdown drops it; answers go back to the native side.
 */
public abstract class PermissionManager
{
    private static PermissionManager sInstance;

    public static void init(PermissionManager iManager)
    {
        sInstance = iManager;
    }

    public static void shutdown()
    {
        sInstance = null;
    }

    public static boolean hasPermission(int iCode)
    {
        return sInstance._hasPermission(iCode);
    }

    public static boolean shouldShowRationale(int iCode)
    {
        return sInstance._shouldShowRationale(iCode);
    }

    public static void askForPermission(int iCode)
    {
        sInstance._askForPermission(iCode);
    }

    public static void openAppSettings(int iCode)
    {
        sInstance._openAppSettings(iCode);
    }

    /**
     * Does not touch sInstance, so it still reports after shutdown.
     */
    public static void requestPermissionsResult(int iRequestCode, String[] iPermissions, int[] iGrantResults)
    {
        // Each request asks for one permission, so only the first result is read. An empty result
        // array reports nothing.
        if (iGrantResults.length > 0)
        {
            permissionResult(iRequestCode, iGrantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void activityResult(int iRequestCode, int iResultCode)
    {
        sInstance._activityResult(iRequestCode, iResultCode);
    }

    protected abstract boolean _hasPermission(int iCode);
    protected abstract boolean _shouldShowRationale(int iCode);
    protected abstract void _askForPermission(int iCode);
    protected abstract void _openAppSettings(int iCode);
    protected abstract void _activityResult(int iRequestCode, int iResultCode);

    /**
     * Implemented on the native side; receives the permission code and whether it was granted.
     */
    protected static native void permissionResult(int iCode, boolean iGranted);
}
