/*
 * Checks under Robolectric that GooglePlayNBOActivity, once on screen, shows checkLicenseButton
 * disabled and an empty status_text, and that its quit button finishes it.
 */
package com.ralretia.tt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayNBOActivityTest
{
    @Test
    public void playLinkBuildRunsNoCheckAndQuitCloses()
    {
        // setup() drives create, start and resume, so the views checked below are in the state a
        // user would first see.
        GooglePlayNBOActivity a = Robolectric.buildActivity(GooglePlayNBOActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.checkLicenseButton).isEnabled());
        assertEquals("", ((TextView) a.findViewById(R.id.status_text)).getText().toString());
        // performClick runs the button's listener at once, so isFinishing already reports whether
        // that listener called finish().
        a.findViewById(R.id.quitButton).performClick();
        assertTrue(a.isFinishing());
    }
}
