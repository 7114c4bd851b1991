package com.ralretia.tt.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralretia.android.googleplay.GooglePlayDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What a device gives the app under Robolectric: mounted storage, the expansion file, the storage permission. */
public final class Device
{
    public static final String PLACEHOLDER = "stubs/obb/main.6472.com.ralretia.tt.androidPlayLink.obb";

    public static byte[] placeholder() throws IOException
    {
        return Files.readAllBytes(Paths.get(PLACEHOLDER));
    }

    /** Puts the file where GooglePlayDownloadActivity.getAPKExpansionFile looks. */
    public static File placeExpansionFile(byte[] contents) throws IOException
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + BuildConfig.APPLICATION_ID);
        dir.mkdirs();
        File file = new File(dir, new File(PLACEHOLDER).getName());
        Files.write(file.toPath(), contents);
        return file;
    }

    public static void grantStorage()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates the download service, which a screen's bindService then reaches, as on a device. */
    public static ServiceController<GooglePlayDownloadService> bindDownloadService()
    {
        ServiceController<GooglePlayDownloadService> service = Robolectric.buildService(GooglePlayDownloadService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GooglePlayDownloadService.class), service.get().onBind(null));
        return service;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's screen that was last asked for, as the system would; null when none was. */
    public static Activity next()
    {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // System screens, such as the permission request, are not followed.
        while (intent != null && intent.getComponent() == null)
        {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) return null;
        try
        {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            idle();
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
