/*
 * Tests TicketToRide under Robolectric: the platform services its onCreate sets up, how the
 * reported launch game data follows the Intents the activity receives across its lifecycle, the
 * CRASH_TEST flag it keeps in preferences between start and stop, and how activity results are
 * split between the store and the permission manager. Every test builds the activity, which
 * creates the static store that the @After method disposes.
 */
package com.ralretia.tt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralretia.android.PermissionManager;
import com.ralretia.dowfoundation.AppStoreItem;
import com.ralretia.dowfoundation.GooglePlayGames;
import com.ralretia.dowfoundation.GooglePlayStore;
import com.ralretia.dowfoundation.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TicketToRideTest
{
    /**
     * The Intent extra that carries the game ID reported by getLaunchGameData.
     */
    private static final String GAME_ID = "com.ralretia.tickettoride.gameID";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The store is held statically and every test here creates one through onCreate, so it is
     * disposed each time to keep it out of the next test.
     */
    @After
    public void disposeStore()
    {
        GooglePlayStore.getGooglePlayStore().dispose();
    }

    @Test
    public void onCreateSetsUpThisPlatformsServices() throws Exception
    {
        // placeExpansionFile returns the file it placed, whose path the activity must report as
        // the OBB path.
        File obb = Device.placeExpansionFile(Device.placeholder());
        TicketToRide game = Robolectric.buildActivity(TicketToRide.class).setup().get();
        assertNotNull(GooglePlayStore.getGooglePlayStore());
        assertNotNull(GooglePlayGames.instance());
        assertSame(app, SystemUtils.getContext());
        assertSame(game, SystemUtils.getMainActivity());
        assertEquals(obb.getPath(), SystemUtils.getObbFilePath());
        // This device has no Google Play services: messaging says so and does not register.
        assertTrue(ShadowLog.getLogsForTag("GooglePlayNotificationsManager").stream()
                .anyMatch(l -> l.msg.contains("does not have Google Play services")));
    }

    @Test
    public void launchGameDataFollowsTheLatestIntent()
    {
        ActivityController<TicketToRide> c = Robolectric.buildActivity(TicketToRide.class,
                new Intent(app, TicketToRide.class).putExtra(GAME_ID, "g1")).setup();
        assertEquals("g1", TicketToRide.getLaunchGameData());
        // Back from recents with no new notification: that game was already reported.
        c.pause().stop().restart().resume();
        assertEquals("", TicketToRide.getLaunchGameData());
        // An Intent delivered while paused replaces the earlier one, so after resume "g2" is
        // reported.
        c.pause().newIntent(new Intent(app, TicketToRide.class).putExtra(GAME_ID, "g2")).resume();
        assertEquals("g2", TicketToRide.getLaunchGameData());
        // A new Intent without the extra clears the report to an empty string rather than keeping
        // "g2".
        c.pause().newIntent(new Intent(app, TicketToRide.class)).resume();
        assertEquals("", TicketToRide.getLaunchGameData());
    }

    @Test
    public void crashTestIsSetBetweenStartAndStop()
    {
        ActivityController<TicketToRide> c = Robolectric.buildActivity(TicketToRide.class).setup();
        SharedPreferences prefs = TicketToRide.getPreferences(app);
        // The defaults are the opposite of what is expected, true here and false below, so a
        // missing key fails both assertions.
        assertTrue(prefs.getBoolean("CRASH_TEST", false));
        c.pause().stop();
        assertFalse(prefs.getBoolean("CRASH_TEST", true));
    }

    @Test
    public void storeClaimsItsResultAndTheRestReachesThePermissionManager()
    {
        TicketToRide game = Robolectric.buildActivity(TicketToRide.class).setup().get();
        // buyProduct launches a purchase flow; with the billing stub it records the request code
        // and ends unpaid.
        GooglePlayStore.getGooglePlayStore().buyProduct(new AppStoreItem(0, "Europe"));
        // The test relies on 10002 being the store's purchase request code: the store claims this
        // result, so the permission manager never asks for anything.
        game.onActivityResult(10002, Activity.RESULT_OK, null);
        assertNull(shadowOf(game).getLastRequestedPermission());

        // Back from the app's settings without storage: the permission manager asks for it again.
        PermissionManager.openAppSettings(1002);
        // Code 12 is not the store's, so the result reaches the permission manager, which requests
        // storage again under the code given to openAppSettings.
        game.onActivityResult(12, Activity.RESULT_OK, null);
        assertEquals(1002, shadowOf(game).getLastRequestedPermission().requestCode);
    }
}
