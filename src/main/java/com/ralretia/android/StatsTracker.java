package com.ralretia.android;

/**
 * The game's statistics tracker: init sets the platform's tracker.
 */
public abstract class StatsTracker
{
    private static StatsTracker sInstance;

    public static void init(StatsTracker iTracker)
    {
        sInstance = iTracker;
    }
}
