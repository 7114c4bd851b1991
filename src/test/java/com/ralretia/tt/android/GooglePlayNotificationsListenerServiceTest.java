/*
 * Tests the messaging listener service under Robolectric. A new token must land in the game's
 * preferences, and a received message's localized_key must become notification text chosen by the
 * device language, with English and then a default as fallbacks. Tapping a posted notification
 * must lead through StartActivity into TicketToRide with the game ID and data it carried. The
 * helpers switch the JVM-wide default locale and read posted notifications back from the shadow
 * NotificationManager.
 */
package com.ralretia.tt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.ralretia.dowfoundation.GooglePlayStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayNotificationsListenerServiceTest
{
    /**
     * JUnit builds a new instance for each test, so each test gets its own created service and a
     * fresh capture of the device locale.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale deviceLocale = Locale.getDefault();
    private final GooglePlayNotificationsListenerService service =
            Robolectric.buildService(GooglePlayNotificationsListenerService.class).create().get();

    /**
     * Locale.setDefault changes the whole JVM, so the captured locale is put back after every
     * test; the store is disposed only when a test created one.
     */
    @After
    public void restore()
    {
        Locale.setDefault(deviceLocale);
        if (GooglePlayStore.getGooglePlayStore() != null) GooglePlayStore.getGooglePlayStore().dispose();
    }

    /**
     * The locale is set before onMessageReceived because the text comes out in that language: "fr"
     * gives French, "ja" falls back to English.
     */
    private Notification receive(String action, String key, String language)
    {
        Locale.setDefault(new Locale(language));
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("action_key", action)
                .addData("localized_key", key).addData("from", "g7").addData("async", "1").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the app's tag and an ID that depends on the action:
        // YT_INVITE_ACTION is read from ID 1 and every other action from ID 2, so a YT_TURN_ACTION
        // message is read from ID 2.
        return shadowOf(nm).getNotification("com.ralretia.tickettoride", "YT_INVITE_ACTION".equals(action) ? 1 : 2);
    }

    private static String text(Notification n)
    {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newTokenIsKeptInTheGamesPreferences()
    {
        Robolectric.buildActivity(TicketToRide.class).setup();
        service.onNewToken("token-1");
        assertEquals("token-1", TicketToRide.getPreferences(app).getString("registration_id", null));
    }

    @Test
    public void textFollowsTheDeviceLanguageThenEnglishThenTheDefault()
    {
        // An invite key with French available gives French text, and the title is the app name
        // whatever the language.
        Notification invite = receive("YT_INVITE_ACTION", "INVITATION_MESSAGE", "fr");
        assertEquals(app.getString(R.string.app_name), invite.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Vous êtes invité à une partie", text(invite));
        // Japanese has no entry for this key, so the English text is expected.
        assertEquals("It is your turn to play", text(receive("YT_TURN_ACTION", "YOUR_TURN_MESSAGE", "ja")));
        // An unknown key still gives text: a French default when the device is French, and below
        // an English default for Japanese, checked only by its ending.
        assertEquals("Le jeu a besoin de vous", text(receive("YT_TURN_ACTION", "NO_SUCH_KEY", "fr")));
        assertTrue(text(receive("YT_TURN_ACTION", "NO_SUCH_KEY", "ja")).endsWith("requires your attention"));
    }

    @Test
    public void tappingOpensTheGameWithItsGameId() throws Exception
    {
        // FCM leaves the reserved key "from" out of getData, so the game ID is handed on here directly.
        service.sendNotification("YT_INVITE_ACTION", "You are invited to a game", "g7", "1");
        service.sendNotification("YT_TURN_ACTION", "It is your turn to play", "g8", "0");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification("com.ralretia.tickettoride", 1);
        // With the placeholder expansion file, storage granted and the download service bound,
        // StartActivity goes on past the download screen into the game, as StartActivityTest
        // shows.
        Device.placeExpansionFile(Device.placeholder());
        Device.grantStorage();
        Device.bindDownloadService();
        // getSavedIntent gives the Intent wrapped in the notification's PendingIntent, so
        // StartActivity starts as if the notification were tapped.
        Robolectric.buildActivity(StartActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        // The first screen Device.next gives is the download screen, which is passed over; the
        // second is the game.
        Device.next();
        TicketToRide game = (TicketToRide) Device.next();
        // The game ID is reported through getLaunchGameData, while the fourth argument to
        // sendNotification arrives as the gameData extra of the game's Intent.
        assertEquals("g7", TicketToRide.getLaunchGameData());
        assertEquals("1", game.getIntent().getStringExtra("com.ralretia.tickettoride.gameData"));
    }
}
