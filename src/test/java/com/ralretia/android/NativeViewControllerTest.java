/*
 * Robolectric tests of the web and movie view controllers. Before each test, a TicketToRide
 * activity is fully set up so its content view exists. After each test, the store instance left by
 * that activity is disposed. The controllers post their work to the main looper, so each step that
 * changes the view is followed by Device.idle, which runs that queue, before anything is checked.
 */
package com.ralretia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.webkit.WebView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ralretia.dowfoundation.GooglePlayStore;
import com.ralretia.tt.android.Device;
import com.ralretia.tt.android.TicketToRide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NativeViewControllerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private TicketToRide game;

    @Before
    public void startGame()
    {
        // setup drives the activity through create, start and resume; the created web view is
        // later expected under this activity's android.R.id.content.
        game = Robolectric.buildActivity(TicketToRide.class).setup().get();
    }

    @After
    public void disposeStore()
    {
        // Disposing the store keeps its static instance from carrying over into the next test.
        GooglePlayStore.getGooglePlayStore().dispose();
    }

    @Test
    public void webViewOpensInTheContentViewAndLoads()
    {
        WebViewController controller = (WebViewController) WebViewController.newInstance(42);
        // The controller creates its view in a block posted from its constructor, so webView() has
        // a value only after the queue runs.
        Device.idle();
        WebView web = controller.webView();
        assertSame(game.findViewById(android.R.id.content), web.getParent());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        controller.loadUrl("file://assets/a.html");
        Device.idle();
        assertEquals("file:///android_asset/a.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("file://assets/a.html", controller.getUrl());
        // Any other URL is loaded unchanged.
        controller.loadUrl("https://example.org/b.html");
        Device.idle();
        assertEquals("https://example.org/b.html", shadowOf(web).getLastLoadedUrl());
        // The HTML holds quotes, '#' and '%'; the assertion decodes the loaded data as Base64 and
        // UTF-8, so the controller must pass the HTML Base64-encoded for it to match.
        String html = "<p style=\"color:#f00\">100% <a href=\"#end\">Hello</a></p>";
        controller.loadHTML(html);
        // Both calls are queued before one idle, and both must reach the view in order.
        controller.evaluateJavascript("start()");
        Device.idle();
        assertEquals(html, new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("start()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void movieOpensInTheYouTubeAppElseTheEmbeddedPage()
    {
        YoutubeViewController controller = (YoutubeViewController) YoutubeViewController.newInstance(7);
        controller.playMovie("abc");
        Device.idle();
        assertEquals("http://www.youtube.com/embed/abc?rel=0", shadowOf(app).getNextStartedActivity().getDataString());

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        player.activityInfo.name = "Player";
        // Registering a resolver for the standalone-player intent makes the YouTube app look
        // installed. The next playMovie then targets that package and passes the youtube_key
        // string as the developer key.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(YouTubeStandalonePlayer.createVideoIntent(game, "", "abc"), player);
        controller.playMovie("abc");
        Device.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.youtube", started.getPackage());
        assertEquals(game.getString(com.ralretia.tt.android.R.string.youtube_key), started.getStringExtra("developer_key"));
    }
}
