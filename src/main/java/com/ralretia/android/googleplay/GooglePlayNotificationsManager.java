/*
 * Checks whether the Google Play services package is installed and, if so, asks Firebase Messaging
 * for the device token. It stores the token in the SharedPreferences given to createInstance.
 * createInstance must run first, because the token is saved through the static instance and not
 * through the object that asked for it. Getting the token is asynchronous, and only a successful
 * result is stored, under PROPERTY_REG_ID.
 */
package com.ralretia.android.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers the device for push notifications when Google Play services are on it, and keeps the
 * Firebase token in the preferences it was given.
 */
public class GooglePlayNotificationsManager
{
    private static final String TAG = "GooglePlayNotificationsManager";
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Replaced by each createInstance call, so the preferences of the latest instance receive
     * every saved token.
     */
    private static GooglePlayNotificationsManager sInstance;
    private final Context mContext;
    private final Activity mActivity;
    private final SharedPreferences mPreferences;
    /**
     * Read only for the registration log line.
     */
    private String mSenderID;

    private GooglePlayNotificationsManager(Context context, Activity activity, SharedPreferences preferences) {
        mContext = context;
        mActivity = activity;
        mPreferences = preferences;
    }

    public static GooglePlayNotificationsManager createInstance(Context context, Activity activity, SharedPreferences preferences) {
        sInstance = new GooglePlayNotificationsManager(context, activity, preferences);
        return sInstance;
    }

    public void setSenderID(String senderID) {
        mSenderID = senderID;
    }

    public boolean checkPlayServices() {
        try {
            // Flags 0 ask for basic package info; NameNotFoundException means the services package
            // is not installed.
            mContext.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "This device does not have Google Play services: no push notifications.");
            return false;
        }
    }

    public void checkPlayServicesAndRegister() {
        if (checkPlayServices()) {
            Log.i(TAG, "Registering with Firebase for sender " + mSenderID);
            // The listener runs later, on success only, so this method returns before any token is
            // stored.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    saveRegistrationId(token);
                }
            });
        }
    }

    /**
     * Static so the token callback and the messaging service can call it without a manager
     * reference.
     */
    public static void saveRegistrationId(String registrationId) {
        // The messaging service may get a token while no game has set up the manager.
        if (sInstance == null) {
            Log.w(TAG, "No preferences to keep the registration ID in yet");
            return;
        }
        SharedPreferences.Editor editor = sInstance.mPreferences.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
