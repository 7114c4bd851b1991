/*
 * Tests PS4Discover against a shadow that records each native foundDevice call as "handle@address"
 * instead of calling native code. Before browsing, the test puts the loopback address in the
 * companionutil.consoles property. It then expects that address reported once with the handle
 * given to init. After browsing stops, no further reports may arrive.
 */
package com.ralretia.dowfoundation;

import static org.junit.Assert.assertEquals;

import com.playstation.companionutil.CompanionUtilDiscoveryResult;
import com.playstation.companionutil.CompanionUtilServerData;
import com.ralretia.tt.android.Device;
import com.ralretia.tt.android.TicketToRide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PS4DiscoverTest.ShadowPS4Discover.class)
public class PS4DiscoverTest
{
    /** Records what PS4Discover hands to the native side. */
    @Implements(className = "com.ralretia.dowfoundation.PS4Discover", isInAndroidSdk = false)
    public static class ShadowPS4Discover
    {
        /**
         * Static and never cleared in cleanUp, so its contents build up over the whole class run.
         */
        static final List<String> found = new ArrayList<>();

        @Implementation
        protected static void foundDevice(long iNativeHandle, String iIpAddress)
        {
            found.add(iNativeHandle + "@" + iIpAddress);
        }
    }

    @After
    public void cleanUp()
    {
        System.clearProperty("companionutil.consoles");
        // The activity set up by the test leaves a store instance, disposed here.
        GooglePlayStore.getGooglePlayStore().dispose();
    }

    @Test
    public void consolesFoundReachTheNativeSideUntilBrowsingStops()
    {
        Robolectric.buildActivity(TicketToRide.class).setup();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        System.setProperty("companionutil.consoles", loopback);
        PS4Discover discover = PS4Discover.instance();
        // Handle 99 is the native handle that appears before "@" in each recorded entry.
        discover.init(99);
        discover.startBrowse("client", "secret");
        // Discovery results reach the native side through the main looper, so they are recorded
        // only after idle.
        Device.idle();
        assertEquals(Collections.singletonList("99@" + loopback), ShadowPS4Discover.found);

        // A further result and a restarted browse, both stopped before the queue runs, must add
        // nothing: the count stays at 1.
        discover.notifyDiscover(new CompanionUtilDiscoveryResult(1,
                Collections.singletonList(new CompanionUtilServerData(loopback))));
        discover.startBrowse("client", "secret");
        discover.stopBrowse();
        Device.idle();
        assertEquals(1, ShadowPS4Discover.found.size());
    }
}
