package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android player API (not served): an intent for the YouTube app to play
 * one video.
 */
public class YouTubeStandalonePlayer
{
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("developer_key", developerKey);
        return intent;
    }
}
