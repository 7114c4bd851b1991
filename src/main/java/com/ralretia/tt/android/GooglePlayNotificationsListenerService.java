package com.ralretia.tt.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

/**
 * Displays received messages as notifications in the notification bar.
 *
 */
public class GooglePlayNotificationsListenerService  extends AbstractGooglePlayNotificationsListenerService
{

	public static final String NOTIFICATION_TAG_T2R2 = "com.ralretia.tickettoride";

	/** we have the alert to display string, and the gameID to decide which game to launch */
    /** Put the notification into the notification bar */
    @Override
	protected void sendNotification(String msgType, String msg, String gameID, String additionalData)
    {
    	// Invites use INVITATION_ID and all other messages use YOUR_TURN_ID. A new message
    	// therefore replaces the last one of its kind instead of stacking.
    	int notificationID = YOUR_TURN_ID;
    	if ("YT_INVITE_ACTION".equals(msgType)) {
    		notificationID = INVITATION_ID;
    	}
    	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Intent targetIntent = new Intent(this, StartActivity.class);
        targetIntent.putExtra("com.ralretia.tickettoride.gameID", gameID);
        targetIntent.putExtra("com.ralretia.tickettoride.gameData", additionalData);
        // The request code is the notification ID, so each kind has its own PendingIntent, whose
        // extras FLAG_UPDATE_CURRENT replaces with those of the latest message of that kind.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationID, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder =
                new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notify_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(msg);
        // Notification channels are required from Android O onward. Creating a channel that
        // already exists only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	String channelId = "TicketToRide";
            String channelName = "TicketToRide";
            NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }
        mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
        mBuilder.setTicker(msg);
		notificationManager.notify(NOTIFICATION_TAG_T2R2, notificationID, mBuilder.getNotification());           
    }
}
