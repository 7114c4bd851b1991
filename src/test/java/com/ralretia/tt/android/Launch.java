/*
 * Walks the app's start-up as a console transcript rather than checking anything. System
 * properties can first prepare the device; then each screen is idled, its visible views are
 * printed as an indented list, any permission request is reported, and Device.next gives the
 * following screen until it gives null.
 */
package com.ralretia.tt.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command (README), not a test: launches StartActivity as the launcher does under
 * Robolectric, follows each screen it opens and prints what that screen shows.
 * -Dobb=true puts the placeholder expansion file in place; -Dgrant=true grants storage.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        // AsyncTask work then runs at once on the calling thread, so screens that load in the
        // background have their results before they are printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.bindDownloadService();
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case; unset leaves the step out.
        if (Boolean.getBoolean("obb")) Device.placeExpansionFile(Device.placeholder());
        if (Boolean.getBoolean("grant")) Device.grantStorage();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        // setup() takes StartActivity through create, start and resume with the launcher Intent,
        // as a tap on the home screen would.
        Activity screen = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        while (screen != null)
        {
            // Pending main-looper work is run first so the printed views show the screen's settled
            // state.
            Device.idle();
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            print(screen.getWindow().getDecorView(), screen);
            // getLastRequestedPermission holds this screen's latest permission request, or null
            // when it made none.
            if (shadowOf(screen).getLastRequestedPermission() != null)
            {
                System.out.println("  asks for " + String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
            }
            screen = Device.next();
        }
    }

    private static void print(View view, Activity screen)
    {
        // isShown is false when the view or any ancestor is not visible, so a hidden container
        // hides its whole subtree.
        if (!view.isShown()) return;
        // Views without a resource ID have a non-positive ID (View.NO_ID is -1) and are printed
        // without a name prefix, as in "  [button] Quit" instead of "  quitButton: [button] Quit".
        String id = view.getId() > 0 ? screen.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof ProgressBar)
        {
            ProgressBar bar = (ProgressBar) view;
            System.out.println("  " + id + bar.getProgress() + " of " + bar.getMax());
        }
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + id + (view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
