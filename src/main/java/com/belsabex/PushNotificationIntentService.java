/*
 * Receives Google Cloud Messaging intents and turns each data message into a system notification.
 * onHandleIntent runs on the IntentService worker thread. It reads the numeric fields t, x, z and
 * s plus the message text from the extras, re-encodes them as a JSON string with Gson and parses
 * that string into a PushNotification. sendNotification then posts a notification whose tap opens
 * SplashScreenActivity carrying the same JSON string.
 */
package com.belsabex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PushNotificationIntentService extends IntentService
{
    public static final int NOTIFICATION_ID = 1;
 
    NotificationCompat.Builder builder;

	/**
	 * For showing notification
	 */
	private NotificationManager mNotificationManager;
	
	/**
	 * The constructor for PushNotificationIntentService
	 */
	public PushNotificationIntentService()
	{
		// The name passed to the superclass labels the worker thread on which IntentService
		// handles queued intents one at a time.
		super("PushNotificationIntentService");
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);

		// Only the MESSAGE_TYPE_MESSAGE branch below posts a notification.
		String messageType = googleCloudMessaging.getMessageType(intent);
		
		if (!extras.isEmpty())
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				// Each of t, x, z and s must arrive as a decimal string, so "7" becomes 7;
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
				// which ends handling before any notification is posted.
				int 	t 	= Integer.parseInt( extras.getString("t") ),
						x 	= Integer.parseInt( extras.getString("x") ),
						z 	= Integer.parseInt( extras.getString("z") ),
						s 	= Integer.parseInt( extras.getString("s") );
						
				String 	msg = extras.getString("message");
				
				Map<String, Object> map = new HashMap<String, Object>();
					map.put("message", msg);
					map.put("t", t);
					map.put("x", x);
					map.put("z", z);
					map.put("s", s);
				
				Gson gson = new Gson();
				
				// Serialising the map and parsing it back yields both the typed PushNotification
				// used for the notification text and the raw JSON attached to the tap intent, so
				// both carry identical values.
				String payload = gson.toJson(map);
				
				PushNotification pushNotification = gson.fromJson(payload, PushNotification.class);
				
				// Post notification of received message.
					sendNotification(payload, pushNotification);
			}
		}
	}
	
	/**
	 * Dispatches a new notification with the {@link PushNotification} information.
	 * 
	 * @param payload
	 * 			The notification payload
	 * @param pushNotification
	 * 			The object parsed from the payload
	 */
	private void sendNotification(String payload, PushNotification pushNotification) 
	{
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
 
		Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
		notificationIntent.removeExtra("notification");
		notificationIntent.putExtra("notification", payload);

		// Tapping the notification fires this PendingIntent, which starts SplashScreenActivity
		// with the JSON under the "notification" extra.
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		// The message text feeds the ticker, the collapsed content text and the expanded big-text
		// style, so a long message stays readable when expanded.
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.football_fortune_logo_icon)
				.setContentTitle( getText( R.string.app_name ) )
				.setStyle(new NotificationCompat.BigTextStyle().bigText( pushNotification.message ))
				.setTicker(pushNotification.message)
				.setPriority(Notification.PRIORITY_HIGH)
				.setLights(420, 3000, 1000)
				.setContentText(pushNotification.message);

		mBuilder.setContentIntent(intent);
		
		Random random = new Random();

		// A random id is used instead of NOTIFICATION_ID so that successive messages normally
		// appear as separate notifications rather than replacing one another.
		mNotificationManager.notify(random.nextInt(), mBuilder.build());
	}
}
