/*
 * Handles Firebase Cloud Messaging events. New registration tokens are saved through the
 * notifications manager. Incoming data messages are turned into a localized text that subclasses
 * display through sendNotification. The text is looked up by key in a per-language strings asset,
 * which is read as key = value tokens. If the device language yields nothing, the English file is
 * tried, with a localized or hard-coded fallback.
 */
package com.ralretia.tt.android;

import android.util.Log;

import com.ralretia.android.googleplay.GooglePlayNotificationsManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractGooglePlayNotificationsListenerService extends FirebaseMessagingService {

    public static final String TAG = "AbstractGooglePlayNotificationsListenerService";

    public final static int INVITATION_ID = 1;
    public final static int YOUR_TURN_ID = 2;

    /**
     * Maps a Locale language code to an asset path. A code not in the map passes null to
     * getAssets().open, which throws, so the lookup returns its default.
     */
    private Map<String, String> languages = new HashMap<>( 5 );
    private static final String DEFAULT_LANGUAGE = "en";

    public AbstractGooglePlayNotificationsListenerService() {
        languages.put( "en", "en.lproj/Localizable.strings" );
        languages.put( "fr", "fr.lproj/Localizable.strings" );
        languages.put( "de", "de.lproj/Localizable.strings" );
        languages.put( "it", "it.lproj/Localizable.strings" );
        languages.put( "es", "es.lproj/Localizable.strings" );
    }

    @Override
    public void onNewToken(String token) {
        // Called when a new token for the default Firebase project is
        // generated.

        super.onNewToken( token );

        GooglePlayNotificationsManager.saveRegistrationId( token );

        Log.i( TAG, "Firebase Cloud Messaging Token: " + token );
    }

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        Log.d( TAG, remoteMessage.toString() );

        Map<String, String> data = remoteMessage.getData();
        String actionKey = data.get( "action_key" );
        String messageKey = data.get( "localized_key" );
        String gameID = data.get( "from" );
        String async = data.get( "async" );

        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();

        // A null default lets a miss in the device language be detected below.
        String message = getLocalizedMessage( messageKey, currentLanguage, null );
        // For example, with device language "ja": the first lookup returns null, the
        // DEFAULT_MESSAGE lookup also fails and yields the literal text, and the English lookup of
        // messageKey falls back to that literal if the key is absent there.
        if( null == message ) {
            String defaultMessage = getLocalizedMessage(
                    "DEFAULT_MESSAGE",
                    currentLanguage,
                    "TicketToRide requires your attention" );

            message = getLocalizedMessage(
                    messageKey,
                    DEFAULT_LANGUAGE,
                    defaultMessage );
        }

        sendNotification( actionKey, message, gameID, async );
    }

    private String getLocalizedMessage( String messageKey, String languageCode, String defaultValue ) {
        try( BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            getAssets().open( languages.get( languageCode ) ),
                            Charset.defaultCharset() ) ) ) {

            StreamTokenizer st = new StreamTokenizer( reader );

            while( StreamTokenizer.TT_EOF != st.nextToken() ) {
                // Skips every token until a word or quoted string equals the key.
                if( st.sval == null || !st.sval.equals( messageKey ) ) continue;
                // The token after the key passes if it carries no text, as a lone '=' character
                // does, or if its text is exactly "=".
                if( StreamTokenizer.TT_EOF == st.nextToken()
                        || st.sval != null && !st.sval.equals( "=" ) ) {
                    throw new Exception( "expected '=' after key " + messageKey );
                }
                if( StreamTokenizer.TT_EOF == st.nextToken() ) {
                    throw new Exception( "expected value after key " + messageKey );
                }
                // Returns the text of the value token, which is a quoted string or word.
                return st.sval;
            }
        } catch( Exception e ) {
            Log.i( TAG, "st.nextToken() unsuccessful", e );
        }

        return defaultValue;
    }

    /**
     * The async field from the message is passed as data.
     */
    protected abstract void sendNotification( String actionKey, String message, String gameID, String data );
}
