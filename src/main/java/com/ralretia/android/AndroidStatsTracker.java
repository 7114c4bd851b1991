/*
 * Android statistics tracker that keeps the Activity it was built with.
 */
package com.ralretia.android;

import android.app.Activity;

public class AndroidStatsTracker extends StatsTracker
{
    private final Activity fActivity;

    public AndroidStatsTracker(Activity iActivity)
    {
        fActivity = iActivity;
    }
}
