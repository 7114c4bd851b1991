/*
 * Plays YouTube videos for a native owner by launching a separate activity rather than embedding a
 * view, which is why _createView returns null. playMovie queues work through the controller's
 * asyncExecute. That work then posts to SystemUtils.asyncExecute, where an intent for the
 * standalone YouTube player is built using the API key from resources. If no installed activity
 * can handle that intent, a plain view intent for the web embed page is started instead.
 */
package com.ralretia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.ralretia.dowfoundation.SystemUtils;
import com.ralretia.tt.android.R;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class YoutubeViewController extends NativeViewController
{

    public static NativeViewController newInstance(long iOwner)
    {
        return new YoutubeViewController(iOwner);
    }
    
    protected YoutubeViewController(long iOwner)
    {
        super(iOwner);
    }
    
    protected static String apiKey()
    {
        // The key is read from the youtube_key string resource each time an intent is built.
        return SystemUtils.getContext().getResources().getString(R.string.youtube_key);
    }
    
    public View _createView(Context iContext)
    {
        // YoutubeViews are handled differently in Android.
        // We are always launching a separate activity when asked to play a movie
        return null;
    }
    
    public void playMovie(String iMovieID)
    {
        class Block implements Runnable
        {
            private String fMovieID;
            
            Block(String iMovieID)
            {
                fMovieID = iMovieID;
            }
            
            @Override
            public void run()
            {
                YoutubeViewController.playMovieInSeparateActivity(fMovieID);
            }
        }
        Block block = new Block(iMovieID);
        asyncExecute(block);
    }
    
    public static void playMovieInSeparateActivity(final String iMovieId)
    {
        SystemUtils.asyncExecute(new Runnable() {

            public void run()
            {
                // The current Cocos2dx context is cast to Activity, because the intent is started
                // from it.
                Activity currentActivity = (Activity)Cocos2dxActivity.getContext();
                Intent intent = YouTubeStandalonePlayer.createVideoIntent( currentActivity, apiKey(), iMovieId );

                // MATCH_DEFAULT_ONLY counts only activities that accept the default category,
                // which is what startActivity would resolve to.
                List<ResolveInfo> list = currentActivity.getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );

                if ( list.size() == 0 )
                {
                    // YouTube App not available: fall back to the embedded player page
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( "http://www.youtube.com/embed/" + iMovieId + "?rel=0" ) );
                }

                currentActivity.startActivity( intent );
            }
        });
    }
}
