/*
 * Checks that StartActivity opens the download screen when no expansion file is present, and that
 * with the placeholder file and storage granted it opens the download screen and then the game.
 */
package com.ralretia.tt.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
    @Test
    public void opensDownloadScreenThenTheGameOnceTheExpansionFileIsThere() throws Exception
    {
        Device.bindDownloadService();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(Device.next() instanceof GooglePlayDownloadActivity);

        // Both preconditions are needed for the second launch to reach TicketToRide.
        Device.placeExpansionFile(Device.placeholder());
        Device.grantStorage();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(Device.next() instanceof GooglePlayDownloadActivity);
        assertTrue(Device.next() instanceof TicketToRide);
    }
}
