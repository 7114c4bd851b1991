/*
 * Maps the game's permission codes to Android permission names and answers PermissionManager's
 * calls through the Activity given at construction. A permission request uses the permission code
 * itself as its request code, so the platform's answer carries that code back. Sending the user to
 * the app's settings screen stores the code in fSettingsCode and starts the screen for a result
 * with APP_SETTINGS_REQUEST. _activityResult then checks that stored code again on return, so it
 * relies on _openAppSettings having run first.
 */
package com.ralretia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class AndroidPermissionManager extends PermissionManager
{
    /**
     * The only code permissionName knows. It is also the request code passed to
     * requestPermissions, and the tests expect 1002.
     */
    public static final int WRITE_EXTERNAL_STORAGE = 1002;
    // The app's settings screen is opened for a result with this request code.
    public static final int APP_SETTINGS_REQUEST = 12;

    private final Activity fActivity;
    /**
     * Code of the permission last sent to the settings screen, read back by _activityResult.
     * Before any _openAppSettings call it is 0, which permissionName rejects.
     */
    private int fSettingsCode;

    public AndroidPermissionManager(Activity iActivity)
    {
        fActivity = iActivity;
    }

    /**
     * Any code other than WRITE_EXTERNAL_STORAGE throws IllegalArgumentException, so every
     * override below fails the same way for an unmapped code.
     */
    private static String permissionName(int iCode)
    {
        switch (iCode)
        {
            case WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("Unknown permission code " + iCode);
        }
    }

    @Override
    protected boolean _hasPermission(int iCode)
    {
        return fActivity.checkSelfPermission(permissionName(iCode)) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected boolean _shouldShowRationale(int iCode)
    {
        return fActivity.shouldShowRequestPermissionRationale(permissionName(iCode));
    }

    @Override
    protected void _askForPermission(int iCode)
    {
        // The permission code doubles as the request code, so the grant result's request code can
        // be reported as the permission code.
        fActivity.requestPermissions(new String[] { permissionName(iCode) }, iCode);
    }

    @Override
    protected void _openAppSettings(int iCode)
    {
        fSettingsCode = iCode;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fActivity.getPackageName(), null));
        fActivity.startActivityForResult(intent, APP_SETTINGS_REQUEST);
    }

    /**
     * Back from the settings screen with RESULT_OK, the permission is checked again: granted is
     * reported, otherwise it is asked for.
     */
    @Override
    protected void _activityResult(int iRequestCode, int iResultCode)
    {
        // Other request codes and a cancelled or failed return are ignored, and nothing is
        // reported for them.
        if (iRequestCode == APP_SETTINGS_REQUEST && iResultCode == Activity.RESULT_OK)
        {
            if (_hasPermission(fSettingsCode))
            {
                permissionResult(fSettingsCode, true);
            }
            else
            {
                // Still refused after the settings screen, so the permission is requested again;
                // its answer then arrives through the permission-request path.
                _askForPermission(fSettingsCode);
            }
        }
    }
}
