/*
 * Robolectric tests of GooglePlayDownloadActivity: the storage permission prompt, the rationale
 * and settings paths, a refused licence, the crash-test SHA-1 check of the expansion file and its
 * cancel, and the progress display. JUnit builds a new instance per test, so the download service
 * is created and bound anew before each activity. Device helpers grant storage, place the
 * expansion file and run the main looper. Each test builds its own activity with setup.
 */
package com.ralretia.tt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.ralretia.android.googleplay.GooglePlayDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayDownloadActivityTest
{
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Runs before any activity is built, so the screen's bindService already finds this service.
     */
    private final ServiceController<GooglePlayDownloadService> service = Device.bindDownloadService();

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void asksForStorageThenLeadsToSettingsWhenRefusedForGood()
    {
        GooglePlayDownloadActivity a = Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup().get();
        // 1002 is AndroidPermissionManager.WRITE_EXTERNAL_STORAGE, used as the request code.
        assertEquals(1002, shadowOf(a).getLastRequestedPermission().requestCode);

        // A denial with no rationale pending is treated as refused for good: the text and the
        // start button now point to the settings screen.
        a.onRequestPermissionsResult(1002, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(a.getString(R.string.google_permission_write_external_storage_settings), text(a, R.id.permissionText));
        assertEquals(a.getString(R.string.google_button_settings), text(a, R.id.startButton));
        a.findViewById(R.id.startButton).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        // Other screens may have been started for a result first, so intents are skipped until the
        // settings one.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()))
        {
            settings = shadowOf(a).getNextStartedActivityForResult();
        }
        // 12 is AndroidPermissionManager.APP_SETTINGS_REQUEST.
        assertEquals(12, settings.requestCode);

        // Allowed in the settings screen: back with RESULT_OK, the check runs again and the download starts.
        Device.grantStorage();
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void showsStartDownloadWhenARationaleIsDue()
    {
        // With a rationale due, the screen shows its permission dashboard and offers to start the
        // download.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        GooglePlayDownloadActivity a = Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.permissionDashboard).getVisibility());
        assertEquals(a.getString(R.string.google_button_start_download), text(a, R.id.startButton));
        assertEquals(a.getString(R.string.google_permission_write_external_storage_start_download), text(a, R.id.permissionText));
    }

    @Test
    public void refusedLicenceShowsTheUnlicensedState()
    {
        Device.grantStorage();
        // With storage granted, the screen starts the download service and shows the failed-state
        // text until the service reports.
        GooglePlayDownloadActivity a = Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup().get();
        assertEquals(a.getString(R.string.google_download_failed_state), text(a, R.id.permissionText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.permissionDashboard).getVisibility());

        // The system runs the service that the screen started; the screen, bound since its start, follows it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GooglePlayDownloadService.class.getName(), started.getComponent().getClassName());
        // Runs the service's start command. Its licence check ends unlicensed here, and the bound
        // screen shows that state with a resume button.
        service.startCommand(0, 1);
        Device.idle();
        assertEquals(a.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(a, R.id.statusText));
        assertEquals(a.getString(R.string.google_button_resume), text(a, R.id.pauseButton));
    }

    @Test
    public void crashTestChecksTheSha1BeforeTheGame() throws Exception
    {
        // AsyncTasks run inline, so hashing finishes during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.grantStorage();
        // The CRASH_TEST preference makes the screen check the expansion file's SHA-1 before the
        // game starts.
        TicketToRide.getPreferences(app).edit().putBoolean(GooglePlayDownloadActivity.CRASH_TEST, true).commit();
        Device.placeExpansionFile(Device.placeholder());
        Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup();
        Device.idle();
        // The intact placeholder passes, and the next screen started is the game.
        assertTrue(Device.next() instanceof TicketToRide);

        byte[] damaged = Device.placeholder();
        // Flipping the lowest bit of the middle byte changes the file's hash. The screen then
        // reports a failed validation at 100%, with a cancel button that finishes it.
        damaged[damaged.length / 2] ^= 1;
        Device.placeExpansionFile(damaged);
        GooglePlayDownloadActivity a = Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup().get();
        Device.idle();
        assertEquals(a.getString(R.string.google_validation_failed), text(a, R.id.statusText));
        assertEquals("100%", text(a, R.id.progressAsPercentage));
        Button cancel = a.findViewById(R.id.pauseButton);
        assertEquals(a.getString(android.R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        assertTrue(a.isFinishing());

        // Cancel verification stops the hashing: the intact file is then not taken as checked.
        List<Runnable> hashing = new ArrayList<>();
        // Hashing tasks are now collected instead of run, so Cancel is pressed while the check is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(hashing::add);
        Device.placeExpansionFile(Device.placeholder());
        GooglePlayDownloadActivity b = Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup().get();
        b.findViewById(R.id.pauseButton).performClick();
        // Running the hashing after the cancel still ends in a failed validation, though this file
        // is intact.
        hashing.forEach(Runnable::run);
        Device.idle();
        assertEquals(b.getString(R.string.google_validation_failed), text(b, R.id.statusText));
    }

    @Test
    public void progressReachesTheBarAndTexts()
    {
        GooglePlayDownloadActivity a = Robolectric.buildActivity(GooglePlayDownloadActivity.class).setup().get();
        // Total 2 MiB (2097152 bytes), done 1 MiB. The bar works in units of 256 bytes: 2097152 /
        // 256 = 8192 for the maximum, 1048576 / 256 = 4096 for the progress. That gives 50%, and
        // 1.00MB / 2.00MB with MB as 2^20 bytes.
        a.onDownloadProgress(new DownloadProgressInfo(2L << 20, 1L << 20, 0, 1));
        ProgressBar bar = a.findViewById(R.id.progressBar);
        assertEquals(8192, bar.getMax());
        assertEquals(4096, bar.getProgress());
        assertEquals("50%", text(a, R.id.progressAsPercentage));
        assertEquals("1.00MB / 2.00MB", text(a, R.id.progressAsFraction));
    }
}
